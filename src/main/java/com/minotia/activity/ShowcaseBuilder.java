/*
 * Shows a one-time ShowcaseView hint over the given activity, gated by a stored preference flag.
 */
package com.minotia.activity;

import android.app.Activity;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.minotia.R;

public class ShowcaseBuilder {

	public static void showcase(Activity activity) {
		if(!SharedPreferencesManager.isAlreadyShowcase(activity)){
			new ShowcaseView.Builder(activity)
			.withHoloShowcase()
			.setStyle(R.style.CustomShowcaseTheme)
			.setContentText("向左滑动页面可以总结笔记哦!")
			.build().show();
			
			// Setting the flag right after show makes later calls skip the hint.
			SharedPreferencesManager.saveAlreadyShowcase(activity, true);
		}
	}
	
}
