// Stand-in backend (package server): an answer sent as written (a full envelope with top-level fields, or raw bytes).
package server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public final class Reply {
    final int status;
    final String type;
    final byte[] body;

    Reply(int status, String type, byte[] body) {
        this.status = status;
        this.type = type;
        this.body = body;
    }

    /** A whole JSON object as the answer (for TOP-level fields). */
    public static Reply json(JSONObject o) {
        return new Reply(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** {code:0, msg, data} with a chosen msg. */
    public static Reply ok(String msg, Object data) {
        return json(J.o("code", 0, "msg", msg, "data", data));
    }

    /** An envelope with code 0 plus the given top-level fields (key, value, key, value ...). */
    public static Reply top(Object... kv) {
        JSONObject o = J.o("code", 0, "msg", "ok");
        for (int i = 0; i + 1 < kv.length; i += 2) J.put(o, (String) kv[i], kv[i + 1]);
        return json(o);
    }

    public static Reply bytes(int status, String type, byte[] body) {
        return new Reply(status, type, body);
    }

    public static Reply html(String text) {
        return new Reply(200, "text/html; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
