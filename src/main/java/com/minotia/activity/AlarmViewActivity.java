package com.minotia.activity;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.WindowManager;

import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;

/**
 * 定时提醒页面: started by AlarmReceiver and WakeReceiver. It shows over the lock screen, plays
 * the default alarm sound when the alarm music is on, and leads to writing the notes summary.
 */
public class AlarmViewActivity extends CustomActivity {

	private View closeBtn;
	private View writeNotesBtn;

	private Ringtone mRingtone;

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
		// The switch is set in AlarmMusicActivity.
		if (SharedPreferencesManager.isOpenAlarm(this)) {
			Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
			if (uri == null) {
				uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
			mRingtone = RingtoneManager.getRingtone(this, uri);
			if (mRingtone != null) {
				mRingtone.play();
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (mRingtone != null) {
			mRingtone.stop();
		}
		super.onDestroy();
	}
}
