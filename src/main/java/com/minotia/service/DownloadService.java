/*
 * Downloads an APK from the URL in the extra com.minotia.download to minotia.apk at the SD card
 * root, and shows progress through NotifyUtils under notification id 0. The notification gets a
 * PendingIntent that opens the package installer on that file path. Without an SD card it shows a
 * toast and does nothing else. A successful download stops the service.
 */
package com.minotia.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.lannoro.lib.util.SDCardUtils;
import com.minotia.R;
import com.minotia.consts.GlobalConsts;
import com.minotia.util.NotifyUtils;

import java.io.File;

/**
 * 下载服务
 */

public class DownloadService extends Service {

    private static final int NOTIFICATION_ID = 0;
    private NotifyUtils currentNotify;
    private String savePath;
    private File mFile;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            download(intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void download(Intent intent) {
        if (SDCardUtils.isSDCardEnable()) {
            savePath = SDCardUtils.getSDCardPath() + "/minotia.apk";
        } else {
            Toast.makeText(this, "请检查是否插入sd卡", Toast.LENGTH_SHORT).show();
            return;
        }
        mFile = new File(savePath);
        String url = intent.getStringExtra("com.minotia.download");
        // getPendingIntent is given mFile as built from savePath, before the download has written
        // the file.
        NotifyUtils notifyUtils = new NotifyUtils(DownloadService.this, NOTIFICATION_ID);
        notifyUtils.notifyProgress(getPendingIntent(mFile), R.mipmap.ic_launcher, "正在更新小镇说", "小镇说升级程序", "正在下载中", false, false, false, url, savePath, new NotifyUtils.DownLoadListener() {
            @Override
            public void OnSuccess(File file) {
                mFile = file;
                stopSelf();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {

            }
        });
        currentNotify = notifyUtils;
    }

    private PendingIntent getPendingIntent(File file) {
        Intent installIntent = new Intent();
        installIntent.setAction(Intent.ACTION_VIEW);
        installIntent.setDataAndType(Uri.fromFile(file),
                "application/vnd.android.package-archive");
        // FLAG_UPDATE_CURRENT keeps a matching existing PendingIntent under NOTIFICATION_CODE
        // instead of creating a second one.
        return PendingIntent.getActivity(this,
                GlobalConsts.RequestCode.NOTIFICATION_CODE, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
