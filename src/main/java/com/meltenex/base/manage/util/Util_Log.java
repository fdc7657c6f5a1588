package com.meltenex.base.manage.util;

import android.util.Log;

import com.meltenex.base.manage.BaseManage;

/**
 * Logcat output that can be switched off for release builds.
 */
public class Util_Log {

    private static final String TAG = "Util_Log";
    private static boolean debug = BaseManage.DEBUG;

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        if (debug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
