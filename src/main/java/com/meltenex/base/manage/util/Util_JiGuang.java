package com.meltenex.base.manage.util;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Registry of push-message listeners. MyReceiver hands every custom message's extras to each
 * listener; a screen registers under its class name, so registering again replaces it.
 */
public class Util_JiGuang {

    private static Util_JiGuang instance;
    private final HashMap<String, OnBackData> onBacks = new HashMap<>();

    public static synchronized Util_JiGuang getInstance() {
        if (instance == null) {
            instance = new Util_JiGuang();
        }
        return instance;
    }

    public void addOnBack(OnBackData onBackData, String key) {
        onBacks.put(key, onBackData);
    }

    public HashMap<String, OnBackData> getOnBacks() {
        return onBacks;
    }

    public interface OnBackData {
        void back(JSONObject extra);
    }
}
