/*
 * Runs a long-lived service that schedules or clears one daily RTC_WAKEUP alarm, whose broadcast
 * goes to AlarmReceiver. onCreate passes the service to Daemon.run and then calls grayGuard to put
 * it in the foreground. A start command whose boolean extra com.minotia.updateAlarm is true goes
 * to openAlarm, which sets the first 21:00 on or after the given day. Any other start goes to
 * cancelAlarm. Both build the same broadcast PendingIntent under ALARM_CODE, and that is how a
 * cancel finds the alarm openAlarm set.
 */
package com.minotia.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.coolerfall.daemon.Daemon;
import com.minotia.consts.GlobalConsts;
import com.minotia.log.MyLog;
import com.minotia.receiver.AlarmReceiver;

import java.util.Calendar;

/**
 * 定时闹钟服务
 */

public class AlarmService extends Service {

    private static final String LOG_TAG = "AlarmService";

    @Override
    public void onCreate() {
        super.onCreate();
        Daemon.run(this, AlarmService.class, 60);
        grayGuard();
    }

    /**
     * Both branches call startForeground with a bare Notification under GRAY_SERVICE_ID. From API
     * 18 on, it first starts DaemonInnerService, which posts under that same id and then stops
     * itself.
     */
    private void grayGuard() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(GlobalConsts.ServiceCode.GRAY_SERVICE_ID, new Notification());
        } else {
            Intent innerIntent = new Intent(this, DaemonInnerService.class);
            startService(innerIntent);
            startForeground(GlobalConsts.ServiceCode.GRAY_SERVICE_ID, new Notification());
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent and a missing or false flag both lead to cancelAlarm, which does nothing
        // for a null intent.
        if (intent != null && intent.getBooleanExtra("com.minotia.updateAlarm", false)) {
            openAlarm(intent);
        } else {
            cancelAlarm(intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 生成定时广播发送者
     */
    private void openAlarm(Intent intent) {
        AlarmManager aManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int y = 0, m = 0, d = 0;
        // Expects year-month-day as three integers separated by '-'. Fewer parts or a non-number
        // part throws here. A month of 5 is stored as Calendar.MONTH 4, because Calendar months
        // count from zero.
        String reminderTime = intent.getStringExtra("com.minotia.reminderTime");
        if (!TextUtils.isEmpty(reminderTime)) {
            String[] times = reminderTime.split("-");
            y = Integer.valueOf(times[0]);
            m = Integer.valueOf(times[1]);
            d = Integer.valueOf(times[2]);
            calendar.set(Calendar.YEAR, y);
            calendar.set(Calendar.MONTH, m - 1);
            calendar.set(Calendar.DAY_OF_MONTH, d);
        } else {
            // Setting each field to its own current value keeps today's date.
            calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
            calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
            calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
        }
        // Called at 21:30 with no reminderTime, today's 21:00 has passed, so the loop below moves
        // the first firing to tomorrow at 21:00.
        calendar.set(Calendar.HOUR_OF_DAY, 21);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // A time already past would fire at once: the daily alarm starts on the next 21:00 instead.
        while (calendar.getTimeInMillis() <= System.currentTimeMillis()) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        Intent aIntent = new Intent(this, AlarmReceiver.class);
        // When no reminderTime is given, these three extras stay 0.
        aIntent.putExtra("com.minotia.alarmYear", y);
        aIntent.putExtra("com.minotia.alarmMonth", m);
        aIntent.putExtra("com.minotia.alarmDay", d);
        // FLAG_CANCEL_CURRENT drops any earlier matching PendingIntent under this request code, so
        // the receiver gets these new extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(this, GlobalConsts.RequestCode.ALARM_CODE, aIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // Fires at the computed 21:00 and then repeats every INTERVAL_DAY, which is 24 hours.
        aManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /**
     * 取消一个定时任务
     */
    private void cancelAlarm(Intent intent) {
        if (intent != null) {
            AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            // 与openAlarm中的广播Intent一致才能匹配到已设置的闹钟
            Intent aIntent = new Intent(this, AlarmReceiver.class);
            PendingIntent pi = PendingIntent.getBroadcast(this, GlobalConsts.RequestCode.ALARM_CODE, aIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            if (am != null && pi != null) {
                am.cancel(pi);
            }
        }
    }

    /**
     * Started by grayGuard. Each start puts it in the foreground under GRAY_SERVICE_ID and then
     * stops it at once. Binding throws.
     */
    public static class DaemonInnerService extends Service {

        @Override
        public void onCreate() {
            MyLog.e(LOG_TAG, "InnerService -> onCreate");
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            MyLog.e(LOG_TAG, "InnerService -> onStartCommand");
            startForeground(GlobalConsts.ServiceCode.GRAY_SERVICE_ID, new Notification());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onDestroy() {
            MyLog.e(LOG_TAG, "InnerService -> onDestroy");
            super.onDestroy();
        }
    }
}
