package com.minotia.activity;

import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;

import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;

/**
 * 闹钟铃声: started by the reminder screen (AlarmViewActivity), it plays the default alarm sound
 * until it is stopped or closed.
 */
public class AlarmMusicActivity extends CustomActivity {

	private Ringtone mRingtone;

	@Override
	protected void setContentView() {
		setContentView(R.layout.activity_alarm_music, true);
		setToolbarTitle(getString(R.string.note_alarm_music));
	}

	@Override
	protected void initViews() {
		findViewById(R.id.stopBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initData() {
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		mRingtone = RingtoneManager.getRingtone(this, uri);
		if (mRingtone != null) {
			mRingtone.play();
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
