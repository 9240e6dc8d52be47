/*
 * Opens AlarmViewActivity for broadcasts whose action equals GRAY_WAKE_ACTION and ignores every
 * other broadcast.
 */
package com.minotia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.minotia.activity.AlarmViewActivity;

/**
 * 收到唤醒广播后打开提醒页面
 */

public class WakeReceiver extends BroadcastReceiver {

    public static final String GRAY_WAKE_ACTION = "com.minotia.grayWakeAction";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the exact action string matches, compared case-sensitively; the intent is expected
        // to carry an action.
        if (intent.getAction().equals(GRAY_WAKE_ACTION)) {
            Intent nIntent = new Intent(context, AlarmViewActivity.class);
            nIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(nIntent);
        }
    }
}
