/*
 * Shows the TOP100 application screen, fades its content in, and gates the join button on the
 * stored permission value. Users with permission "C" get a dismiss-only notice; everyone else goes
 * to the article publish screen with resource type "TOP100".
 */
package com.minotia.activity;

import android.content.DialogInterface;
import android.view.View;
import android.view.animation.AlphaAnimation;

import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.util.DialogUtils;

/**
 * 申请成为TOP100
 * */
public class JoinTOP100Activity extends CustomActivity {

	private View top100Layout;
	
	private View joinTop100Btn;
	
	
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_join_top100, true);
		setToolbarTitle(getString(R.string.personal_welcome_join_top100));
	}

	@Override
	protected void initViews() {
		
		top100Layout = findViewById(R.id.top100Layout);
		joinTop100Btn = findViewById(R.id.joinTop100Btn);
		
		// The fade runs from alpha 0 to 1 over 1000 ms; setAnimation with no explicit start time
		// begins it on the view's first drawn frame, so it plays as the screen appears.
		AlphaAnimation alphaAnimation = new AlphaAnimation(0f,1f);
		alphaAnimation.setDuration(1000);
		top100Layout.setAnimation(alphaAnimation);
		joinTop100Btn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				// "C" 表示非企业用户
				if(SharedPreferencesManager.getPermission(mContext).equals("C")){
				
					showPermissionDialog();
				}else{
					
					IntentBuilder.startPublishArticleActivity(JoinTOP100Activity.this, "TOP100");
				}
			}
			
		});
	}
	
	private void showPermissionDialog(){
		
		DialogUtils.showConfirmDialog(JoinTOP100Activity.this, 
				"当前处于非企业用户，可参考用户须知获取权限!", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
			
		});
	}

}
