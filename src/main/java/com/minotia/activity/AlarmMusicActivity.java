package com.minotia.activity;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;

import com.minotia.R;
import com.minotia.activity.lib.CustomActivity;
import com.minotia.log.MyLog;

import java.io.IOException;

/**
 * 闹钟铃声: started by the reminder screen (AlarmViewActivity), it plays the default alarm sound
 * on the alarm stream, over and over, until it is stopped or closed.
 */
public class AlarmMusicActivity extends CustomActivity {

	private MediaPlayer mPlayer;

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
		mPlayer = new MediaPlayer();
		mPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
		mPlayer.setLooping(true);
		try {
			mPlayer.setDataSource(this, uri);
			mPlayer.prepare();
			mPlayer.start();
		} catch (IOException e) {
			MyLog.e(LOG_TAG, "alarm sound error....", e);
		}
	}

	@Override
	protected void onDestroy() {
		if (mPlayer != null) {
			mPlayer.release();
		}
		super.onDestroy();
	}
}
