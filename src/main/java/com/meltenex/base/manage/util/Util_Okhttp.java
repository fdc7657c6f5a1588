package com.meltenex.base.manage.util;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * Shared OkHttp client for plain image downloads. Callbacks run on OkHttp's thread.
 */
public class Util_Okhttp {

    private static Util_Okhttp instance;
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .build();

    public static synchronized Util_Okhttp getInstance() {
        if (instance == null) {
            instance = new Util_Okhttp();
        }
        return instance;
    }

    public void getImage(String url, Callback callback) {
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(callback);
    }
}
