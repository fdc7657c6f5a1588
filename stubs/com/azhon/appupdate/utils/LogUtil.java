// Stand-in for AppUpdate's LogUtil (azhon, not served): error log lines under the AppUpdate tag.
package com.azhon.appupdate.utils;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void e(String tag, String msg) {
        Log.e("AppUpdate." + tag, msg);
    }
}
