/*
 * Posts a progress notification, streams the URL's body through OkHttp's shared client into
 * savePath, and updates that notification whenever the whole percentage changes. One builder is
 * reused throughout, so every notify replaces the single entry under mNotificationId. Success or
 * failure leaves a dismissable final notification and posts the listener call to the main looper
 * through mHandler. On Android O and later the constructor creates the low-importance channel that
 * the notifications use.
 */
package com.minotia.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.lannoro.lib.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file on OkHttp's worker thread while one notification shows the progress. The
 * listener is called on the main thread.
 */
public class NotifyUtils {

    private static final String CHANNEL_ID = "download";

    private final Context mContext;
    private final int mNotificationId;
    private final NotificationManager mManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public interface DownLoadListener {
        void OnSuccess(File file);

        void onFailure(Throwable t, int errorNo, String strMsg);
    }

    public NotifyUtils(Context context, int notificationId) {
        // The application context is held so the object may outlive the caller's activity.
        mContext = context.getApplicationContext();
        mNotificationId = notificationId;
        mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "下载", NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * Downloads url to savePath. contentIntent becomes the click action once the file is complete.
     * sound, vibrate and lights turn on the matching notification defaults.
     */
    public void notifyProgress(final PendingIntent contentIntent, int smallIcon, String ticker, final String title,
                               final String text, boolean sound, boolean vibrate, boolean lights, String url,
                               final String savePath, final DownLoadListener listener) {
        // Each flag adds its default bit, e.g. sound and lights alone give DEFAULT_SOUND |
        // DEFAULT_LIGHTS.
        int defaults = (sound ? Notification.DEFAULT_SOUND : 0) | (vibrate ? Notification.DEFAULT_VIBRATE : 0)
                | (lights ? Notification.DEFAULT_LIGHTS : 0);
        // Ongoing blocks swiping it away mid-download, and only-alert-once limits sound, vibration
        // and lights to the first notify rather than each progress update.
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext, CHANNEL_ID)
                .setSmallIcon(smallIcon)
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setDefaults(defaults)
                .setOngoing(true)
                .setOnlyAlertOnce(true)
                .setProgress(100, 0, false);
        mManager.notify(mNotificationId, builder.build());

        Request request = new Request.Builder().url(url).build();
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure before any response: errorNo is 0 and strMsg is the exception message.
                fail(builder, e, 0, e.getMessage(), listener);
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody body = response.body();
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx status reports the HTTP code as errorNo with the status
                        // message; the finally still closes the response.
                        fail(builder, new IOException("Unexpected code " + response.code()), response.code(), response.message(), listener);
                        return;
                    }
                    File file = new File(savePath);
                    // contentLength is -1 when no length is sent; percent then stays 0, equal to
                    // lastPercent, so no progress update is posted.
                    long total = body.contentLength();
                    long done = 0;
                    int lastPercent = 0;
                    InputStream in = body.byteStream();
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int count;
                        while ((count = in.read(buffer)) != -1) {
                            out.write(buffer, 0, count);
                            done += count;
                            // Whole percent written, e.g. 3,500,000 of 7,000,000 bytes gives 50;
                            // updates go out only when it changes, at most 100 times.
                            int percent = total > 0 ? (int) (done * 100 / total) : 0;
                            if (percent != lastPercent) {
                                lastPercent = percent;
                                builder.setProgress(100, percent, total <= 0).setContentText(text + " " + percent + "%");
                                mManager.notify(mNotificationId, builder.build());
                            }
                        }
                    } finally {
                        // The file is closed even when a read or write fails; that IOException
                        // then reaches the outer catch.
                        out.close();
                    }
                    // Final state: bar removed, no longer ongoing, cancelled on tap, and only now
                    // given contentIntent.
                    builder.setProgress(0, 0, false).setOngoing(false).setAutoCancel(true)
                            .setContentText("下载完成").setContentIntent(contentIntent);
                    mManager.notify(mNotificationId, builder.build());
                    success(file, listener);
                } catch (IOException e) {
                    fail(builder, e, 0, e.getMessage(), listener);
                } finally {
                    // Releases the body and connection on every path, including the early return.
                    response.close();
                }
            }
        });
    }

    private void success(final File file, final DownLoadListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.OnSuccess(file);
            }
        });
    }

    private void fail(NotificationCompat.Builder builder, final Throwable t, final int errorNo, final String strMsg,
                      final DownLoadListener listener) {
        // Leaves the failure text on a dismissable notification with no bar and no click action.
        builder.setProgress(0, 0, false).setOngoing(false).setAutoCancel(true).setContentText("下载失败");
        mManager.notify(mNotificationId, builder.build());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(t, errorNo, strMsg);
            }
        });
    }
}
