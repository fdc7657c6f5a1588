package jiguang.chat.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 聊天模块的本地缓存（IM_Manage.init 中指定文件名）
 */
public class SharePreferenceManager {
    private static SharedPreferences sp;

    private static final String KEY_CACHED_USERNAME = "jchat_cached_username";
    private static final String KEY_CACHED_PSW = "jchat_cached_psw";
    private static final String KEY_CACHED_AVATAR_PATH = "jchat_cached_avatar_path";
    private static final String KEY_CACHED_FIX_PROFILE_FLAG = "fixProfileFlag";
    private static final String KEY_REGISTER_NAME = "register_name";
    private static final String KEY_REGISTER_PASS = "register_pass";
    private static final String KEY_USER_ENTRY = "user_entry_";

    public static void init(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void putString(String key, String value) {
        if (sp != null) {
            sp.edit().putString(key, value).apply();
        }
    }

    public static void setCachedUsername(String username) {
        putString(KEY_CACHED_USERNAME, username);
    }

    public static void setCachedPsw(String psw) {
        putString(KEY_CACHED_PSW, psw);
    }

    public static void setCachedAvatarPath(String path) {
        putString(KEY_CACHED_AVATAR_PATH, path);
    }

    public static void setCachedFixProfileFlag(boolean value) {
        if (sp != null) {
            sp.edit().putBoolean(KEY_CACHED_FIX_PROFILE_FLAG, value).apply();
        }
    }

    public static void setRegisterName(String name) {
        putString(KEY_REGISTER_NAME, name);
    }

    public static void setRegistePass(String pass) {
        putString(KEY_REGISTER_PASS, pass);
    }

    /**
     * 本地用户记录（UserEntry），以 appKey 和用户名为键
     */
    public static void setUserEntry(String userName, String appKey) {
        putString(KEY_USER_ENTRY + appKey + "_" + userName, userName);
    }

    public static boolean hasUserEntry(String userName, String appKey) {
        return sp != null && sp.contains(KEY_USER_ENTRY + appKey + "_" + userName);
    }
}
