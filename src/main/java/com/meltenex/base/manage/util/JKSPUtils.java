package com.meltenex.base.manage.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.meltenex.base.manage.base.ApplicationBase;

/**
 * Small string store in SharedPreferences (pay-password state).
 */
public class JKSPUtils {

    private static final String NAME = "JKSPUtils";
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static void pushString(String key, String value) {
        preferences().edit().putString(key, value).apply();
    }

    /**
     * Returns "" when the key was never stored.
     */
    public static String getString(String key) {
        return preferences().getString(key, "");
    }

    private static SharedPreferences preferences() {
        Context context = application != null ? application : ApplicationBase.get();
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
