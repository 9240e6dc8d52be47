package com.lannoro.lib.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * External storage helpers.
 */
public class SDCardUtils {

    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The storage root, without a trailing slash.
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * subDir under the app's own data folder, external when mounted, else internal: "cache" is the
     * app's cache directory and "cache/upload" a folder in it. The directory is created; null if
     * that fails.
     */
    public static File getCacheDir(Context context, String subDir) {
        File cacheDir = isSDCardEnable() ? context.getExternalCacheDir() : null;
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        File dir = new File(cacheDir.getParentFile(), subDir);
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }
}
