// Stand-in for the JMessage IM SDK (not served; remote IM service): registers, logs in and exchanges text messages through the stand-in server's /im relay.
package cn.jpush.im.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.api.callback.RequestCallback;
import cn.jpush.im.android.api.content.TextContent;
import cn.jpush.im.android.api.event.LoginStateChangeEvent;
import cn.jpush.im.android.api.model.Conversation;
import cn.jpush.im.android.api.model.Message;
import cn.jpush.im.android.api.model.UserInfo;
import cn.jpush.im.api.BasicCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class JMessageClient {
    public static final int ERROR_NOT_LOGIN = 871300;
    public static final int ERROR_NETWORK = 871310;
    private static final long POLL_INTERVAL_MS = 2000;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "JMessageClient");
        t.setDaemon(true);
        return t;
    });
    private static final List<Object> receivers = new CopyOnWriteArrayList<>();
    private static volatile String session;
    private static volatile UserInfo myInfo;

    public static void init(Context context, boolean msgRoaming) {
    }

    public static void setDebugMode(boolean debug) {
    }

    // The stand-in shows no notifications.
    public static void setNotificationFlag(int flag) {
    }

    public static void registerEventReceiver(Object receiver) {
        if (!receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public static void register(String username, String password, BasicCallback callback) {
        call("/im/register", form("username", username, "password", password), (code, msg, data) -> callback.gotResult(code, msg));
    }

    public static void login(String username, String password, BasicCallback callback) {
        call("/im/login", form("username", username, "password", password), (code, msg, data) -> {
            if (code == 0) {
                JSONObject obj = (JSONObject) data;
                myInfo = new UserInfo(obj.optString("username"), null);
                session = obj.optString("session");
                startPolling(session);
            }
            callback.gotResult(code, msg);
        });
    }

    public static void logout() {
        session = null;
        myInfo = null;
    }

    public static UserInfo getMyInfo() {
        return myInfo;
    }

    // The relay keeps no profile data, so the nickname stays on the local UserInfo.
    public static void updateMyInfo(UserInfo.Field field, UserInfo info, BasicCallback callback) {
        int code = session != null && info != null ? 0 : ERROR_NOT_LOGIN;
        mainHandler.post(() -> callback.gotResult(code, code == 0 ? "ok" : "not logged in"));
    }

    public static void updateUserAvatar(File avatar, BasicCallback callback) {
        UserInfo info = myInfo;
        int code = session != null && info != null && avatar != null && avatar.exists() ? 0 : ERROR_NOT_LOGIN;
        if (code == 0) {
            info.setAvatarFile(avatar);
        }
        mainHandler.post(() -> callback.gotResult(code, code == 0 ? "ok" : "not logged in or no file"));
    }

    public static void getConversationList(RequestCallback<List<Conversation>> callback) {
        String s = session;
        if (s == null) {
            mainHandler.post(() -> callback.gotResult(ERROR_NOT_LOGIN, "not logged in", new ArrayList<>()));
            return;
        }
        call("/im/conversations?" + form("session", s), null, (code, msg, data) -> {
            List<Conversation> list = new ArrayList<>();
            JSONArray array = data instanceof JSONArray ? (JSONArray) data : new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                list.add(new Conversation(obj.optString("username"), toMessage(obj.optJSONObject("latest"))));
            }
            callback.gotResult(code, msg, list);
        });
    }

    public static void getMessages(String username, RequestCallback<List<Message>> callback) {
        String s = session;
        if (s == null) {
            mainHandler.post(() -> callback.gotResult(ERROR_NOT_LOGIN, "not logged in", new ArrayList<>()));
            return;
        }
        call("/im/messages?" + form("session", s, "with", username), null, (code, msg, data) -> {
            List<Message> list = new ArrayList<>();
            JSONArray array = data instanceof JSONArray ? (JSONArray) data : new JSONArray();
            for (int i = 0; i < array.length(); i++) {
                list.add(toMessage(array.optJSONObject(i)));
            }
            callback.gotResult(code, msg, list);
        });
    }

    public static void sendMessage(Message message) {
        BasicCallback callback = message.getOnSendCompleteCallback();
        String s = session;
        if (s == null) {
            if (callback != null) {
                mainHandler.post(() -> callback.gotResult(ERROR_NOT_LOGIN, "not logged in"));
            }
            return;
        }
        call("/im/send", form("session", s, "to", message.getTargetID(), "text", message.getContent().getText()), (code, msg, data) -> {
            if (callback != null) {
                callback.gotResult(code, msg);
            }
        });
    }

    private static Message toMessage(JSONObject obj) {
        if (obj == null) {
            return null;
        }
        return new Message(obj.optLong("id"), new UserInfo(obj.optString("from"), null), obj.optString("to"),
                new TextContent(obj.optString("text")), obj.optLong("time"));
    }

    private static void startPolling(String pollSession) {
        executor.execute(() -> {
            while (pollSession.equals(session)) {
                try {
                    JSONObject answer = request("/im/poll?" + form("session", pollSession), null);
                    if (answer.optInt("code", -1) != 0) {
                        return;
                    }
                    JSONArray events = answer.optJSONArray("data");
                    for (int i = 0; events != null && i < events.length(); i++) {
                        if ("user_logout".equals(events.optJSONObject(i).optString("event"))) {
                            UserInfo info = myInfo;
                            mainHandler.post(() -> {
                                if (pollSession.equals(session)) {
                                    post(new LoginStateChangeEvent(LoginStateChangeEvent.Reason.user_logout, info));
                                }
                            });
                            return;
                        }
                    }
                } catch (Exception e) {
                    // server not reachable: try again on the next round
                }
                try {
                    Thread.sleep(POLL_INTERVAL_MS);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
    }

    // Events go to each registered receiver's onEventMainThread(<event type>), on the main thread.
    private static void post(Object event) {
        for (Object receiver : receivers) {
            for (Method m : receiver.getClass().getMethods()) {
                if (m.getName().equals("onEventMainThread") && m.getParameterTypes().length == 1
                        && m.getParameterTypes()[0].isInstance(event)) {
                    try {
                        m.invoke(receiver, event);
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        }
    }

    private interface Result {
        void done(int code, String msg, Object data);
    }

    private static void call(String path, String postForm, Result result) {
        executor.execute(() -> {
            int code;
            String msg;
            Object data = null;
            try {
                JSONObject answer = request(path, postForm);
                code = answer.optInt("code", -1);
                msg = answer.optString("msg");
                data = answer.opt("data");
            } catch (Exception e) {
                code = ERROR_NETWORK;
                msg = String.valueOf(e);
            }
            int c = code;
            String m = msg;
            Object d = data;
            mainHandler.post(() -> result.done(c, m, d));
        });
    }

    private static JSONObject request(String path, String postForm) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        if (postForm != null) {
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(postForm.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; in != null && (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return new JSONObject(bytes.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }

    private static String form(String... pairs) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1] == null ? "" : pairs[i + 1], "UTF-8"));
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }

    // The app's base URL, read from the static field com.meltenex.base.manage.BaseManage.URL_P at each call (as the push stand-in does).
    private static String baseUrl() {
        try {
            return String.valueOf(Class.forName("com.meltenex.base.manage.BaseManage").getField("URL_P").get(null));
        } catch (Exception e) {
            return "http://localhost:18080";
        }
    }
}
