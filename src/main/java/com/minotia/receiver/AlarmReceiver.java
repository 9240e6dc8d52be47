/*
 * Opens AlarmViewActivity each time its broadcast arrives, whatever the intent's action or extras.
 */
package com.minotia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minotia.activity.AlarmViewActivity;

/**
 * 收到定时广播后打开提醒页面
 */

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent nIntent = new Intent(context, AlarmViewActivity.class);
        // A receiver's Context is not an Activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(nIntent);
    }
}
