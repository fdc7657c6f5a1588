package com.meltenex.base.manage.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.meltenex.base.manage.base.ApplicationBase;

/**
 * 提示信息
 */

public class Util_Toast {

    private Util_Toast() {
    }

    /**
     * Holds the last toast so a new one replaces it instead of queueing behind it.
     */
    private static Toast sToast;


    /**
     * Show Toast.
     *
     * @param msg message.
     */

    public static void show(final String msg) {
        // Null or empty messages are ignored silently.
        if (msg != null && !msg.equals("")) {
            // From another thread, such as an HTTP callback's, the toast is posted to the main thread.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        show(msg);
                    }
                });
                return;
            }
            // Uses the application context, so this works without an Activity.
            showToast(Toast.makeText(ApplicationBase.get(), msg, Toast.LENGTH_LONG));
        }
    }


    public static void show(Context context, String msg) {
        if (msg != null && !msg.equals("")) {
            showToast(Toast.makeText(context, msg, Toast.LENGTH_LONG));
        }
    }

    /**
     * Show Toast with Context and toast duration.
     *
     * @param context  context.
     * @param message  message.
     * @param duration toast duration.
     */

    public static void show(Context context, String message, int duration) {
        if (message != null && !message.equals("")) {
            showToast(Toast.makeText(context, message, duration));
        }
    }

    /**
     * Actual show toast.
     *
     * @param toast toast.
     */
    public static void showToast(Toast toast) {
        // Cancel the previous toast so only the latest stays visible.
        if (sToast != null) {
            sToast.cancel();
        }
        // The toast must not be null, or show() throws NullPointerException.
        sToast = toast;
        sToast.show();
    }

    /**
     * Actual cancel toast.
     */
    public static void cancelToast() {
        if (sToast != null) {
            sToast.cancel();
        }
        sToast = null;
    }
}
