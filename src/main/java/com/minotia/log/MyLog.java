/*
 * Forwards tagged messages to android.util.Log at verbose, debug, info and error levels, but only
 * while GlobalConsts.DEBUG is true; otherwise every call does nothing.
 */
package com.minotia.log;

import android.util.Log;

import com.minotia.consts.GlobalConsts;

/**
 * Logging gated by GlobalConsts.DEBUG. A null message is logged as "null".
 */
public class MyLog {

    public static void v(String tag, String msg) {
        if (GlobalConsts.DEBUG) {
            Log.v(tag, String.valueOf(msg));
        }
    }

    public static void d(String tag, String msg) {
        if (GlobalConsts.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (GlobalConsts.DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (GlobalConsts.DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    /**
     * Passes tr on to Log.e, so its stack trace is logged after the message.
     */
    public static void e(String tag, String msg, Throwable tr) {
        if (GlobalConsts.DEBUG) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }
}
