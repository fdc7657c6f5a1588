package jiguang.chat.database;

import jiguang.chat.utils.SharePreferenceManager;

/**
 * 登录过的 IM 用户的本地记录
 */
public class UserEntry {
    public final String username;
    public final String appKey;

    public UserEntry(String username, String appKey) {
        this.username = username;
        this.appKey = appKey;
    }

    public static UserEntry getUser(String userName, String appKey) {
        return SharePreferenceManager.hasUserEntry(userName, appKey) ? new UserEntry(userName, appKey) : null;
    }

    public void save() {
        SharePreferenceManager.setUserEntry(username, appKey);
    }
}
