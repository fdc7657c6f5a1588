package com.meltenex.driver.jiguang;

import android.util.Log;

public class Logger {
    /**
     * true将输出log，false将不输出。
     */
    private static final boolean LOG_ENABLE = true;

    /**
     * 输出Info级别的log。
     *
     * @param tag 标签
     * @param msg 日志内容
     */
    public static void i(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.i(tag, msg);
        }
    }

    /**
     * 输出Verbose级别的log。
     *
     * @param tag 标签
     * @param msg 日志内容
     */
    public static void v(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.v(tag, msg);
        }
    }

    /**
     * 输出Debug级别的log。
     *
     * @param tag 标签
     * @param msg 日志内容
     */
    public static void d(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.d(tag, msg);
        }
    }

    /**
     * 输出Warn级别的log。
     *
     * @param tag 标签
     * @param msg 日志内容
     */
    public static void w(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.w(tag, msg);
        }
    }

    /**
     * 输出Error级别的log。
     *
     * @param tag 标签
     * @param msg 日志内容
     */
    public static void e(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.e(tag, msg);
        }
    }
}
