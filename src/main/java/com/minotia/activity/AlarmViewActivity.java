package com.minotia.activity;

import android.view.View;
import android.view.WindowManager;

import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;

/**
 * 定时提醒页面: started by AlarmReceiver and WakeReceiver. It shows over the lock screen, rings
 * through AlarmMusicActivity on top of it, and leads to writing the notes summary.
 */
public class AlarmViewActivity extends CustomActivity {

	private View closeBtn;
	private View writeNotesBtn;

	@Override
	protected void setContentView() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_alarm_view);
	}

	@Override
	protected void initViews() {
		closeBtn = findViewById(R.id.closeBtn);
		writeNotesBtn = findViewById(R.id.writeNotesBtn);

		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		writeNotesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IntentBuilder.startMyNotesActivity(AlarmViewActivity.this, "");
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		IntentBuilder.startAlarmMusicActivity(this);
	}
}
