package server;

import org.json.JSONObject;

/** Lets tests look into and set the in-process stand-in server's data. */
public final class ServerAccess {
    private ServerAccess() {
    }

    public static JSONObject sys(FreightServer s) {
        return s.store.sys;
    }

    public static String captcha(FreightServer s, String phone) {
        return s.store.captchas.get(phone);
    }
}
