package com.minotia.activity;

import android.widget.CompoundButton;

import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.ui.CustomToggleButton;

/**
 * 闹钟铃声: switches the sound of the reminder screen (AlarmViewActivity) on or off.
 */
public class AlarmMusicActivity extends CustomActivity {

	private CustomToggleButton alarmMusicBtn;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_alarm_music, true);
		setToolbarTitle(getString(R.string.note_alarm_music));
	}

	@Override
	protected void initViews() {
		alarmMusicBtn = (CustomToggleButton) findViewById(R.id.alarmMusicBtn);

		// Set before the listener, so restoring the state saves nothing.
		alarmMusicBtn.setChecked(SharedPreferencesManager.isOpenAlarm(this));
		alarmMusicBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferencesManager.saveOpenAlarm(mContext, isChecked);
			}
		});
	}
}
