// Stand-in for the Baidu OCR SDK (not published; native + remote recognition service): the SDK's logger, here android.util.Log.
package com.baidu.ocr.sdk.utils;

import android.util.Log;

public class LogUtil {

    public static void e(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
