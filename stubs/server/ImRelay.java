// Stand-in backend (package server): the IM relay the app's JMessage stand-in talks to (/im/*); users, sessions, messages in memory.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ImRelay {
    static final int ERROR_NOT_LOGIN = 871300;
    static final int ERROR_USER_EXISTS = 898001;
    static final int ERROR_USER_UNKNOWN = 801003;
    static final int ERROR_PASSWORD = 801004;

    /** username → password */
    private final Map<String, String> users = new HashMap<>();
    /** live session → username */
    private final Map<String, String> sessions = new HashMap<>();
    /** username → its newest session */
    private final Map<String, String> current = new HashMap<>();
    /** session → events not yet polled; an ended session keeps its queue until polled */
    private final Map<String, List<JSONObject>> events = new HashMap<>();
    private final List<JSONObject> messages = new ArrayList<>();

    private ImRelay() {
    }

    static void register(FreightServer s) {
        ImRelay im = new ImRelay();
        s.route("/im/register", im::register);
        s.route("/im/login", im::login);
        s.route("/im/send", im::send);
        s.route("/im/conversations", im::conversations);
        s.route("/im/messages", im::messages);
        s.route("/im/poll", im::poll);
    }

    private Object register(Req r) {
        String name = r.need("username", "用户名");
        if (users.containsKey(name)) throw new ApiError(ERROR_USER_EXISTS, "用户已存在");
        users.put(name, r.need("password", "密码"));
        return J.o("username", name);
    }

    /** A login of a user who already has a session ends the older one: it gets {"event":"user_logout"} on its next poll. */
    private Object login(Req r) {
        String name = r.need("username", "用户名");
        String password = users.get(name);
        if (password == null) throw new ApiError(ERROR_USER_UNKNOWN, "用户不存在");
        if (!password.equals(r.str("password"))) throw new ApiError(ERROR_PASSWORD, "密码错误");
        String old = current.get(name);
        if (old != null) {
            sessions.remove(old);
            events.computeIfAbsent(old, k -> new ArrayList<>()).add(J.o("event", "user_logout"));
        }
        String session = UUID.randomUUID().toString();
        sessions.put(session, name);
        current.put(name, session);
        return J.o("username", name, "session", session);
    }

    private String me(Req r) {
        String name = sessions.get(r.str("session"));
        if (name == null) throw new ApiError(ERROR_NOT_LOGIN, "未登录");
        return name;
    }

    private Object send(Req r) {
        String from = me(r);
        JSONObject m = J.o("id", messages.size() + 1, "from", from, "to", r.need("to", "接收人"),
                "text", r.need("text", "消息"), "time", System.currentTimeMillis());
        messages.add(m);
        return m;
    }

    /** One entry per other user, {username, latest}, newest first. */
    private Object conversations(Req r) {
        String me = me(r);
        Map<String, JSONObject> latest = new LinkedHashMap<>();
        for (int i = messages.size() - 1; i >= 0; i--) {
            JSONObject m = messages.get(i);
            String other = me.equals(m.optString("from")) ? m.optString("to") : me.equals(m.optString("to")) ? m.optString("from") : null;
            if (other != null && !latest.containsKey(other)) latest.put(other, m);
        }
        JSONArray a = new JSONArray();
        for (Map.Entry<String, JSONObject> e : latest.entrySet()) a.put(J.o("username", e.getKey(), "latest", e.getValue()));
        return a;
    }

    /** The messages between the caller and `with`, oldest first. */
    private Object messages(Req r) {
        String me = me(r);
        String with = r.need("with", "对方");
        JSONArray a = new JSONArray();
        for (JSONObject m : messages) {
            String from = m.optString("from"), to = m.optString("to");
            if (me.equals(from) && with.equals(to) || with.equals(from) && me.equals(to)) a.put(m);
        }
        return a;
    }

    /** The session's queued events, emptying the queue; an ended session with nothing queued is not logged in. */
    private Object poll(Req r) {
        String session = r.str("session");
        List<JSONObject> q = events.remove(session);
        if (q != null) return J.arr(q);
        me(r);
        return new JSONArray();
    }
}
