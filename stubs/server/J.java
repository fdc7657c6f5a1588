// Stand-in backend (package server): small org.json helpers that do not throw checked exceptions.
package server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Iterator;

final class J {
    private J() {
    }

    /** An object from key, value pairs; null values are left out. */
    static JSONObject o(Object... kv) {
        JSONObject o = new JSONObject();
        for (int i = 0; i + 1 < kv.length; i += 2) put(o, (String) kv[i], kv[i + 1]);
        return o;
    }

    static JSONObject put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }

    /** The named fields of o (missing ones as ""), optionally renamed as "from>to". */
    static JSONObject pick(JSONObject o, String... keys) {
        JSONObject r = new JSONObject();
        for (String k : keys) {
            String from = k, to = k;
            int i = k.indexOf('>');
            if (i > 0) {
                from = k.substring(0, i);
                to = k.substring(i + 1);
            }
            Object v = o == null ? null : o.opt(from);
            put(r, to, v == null ? "" : v);
        }
        return r;
    }

    /** Copies every field of from into to. */
    static JSONObject merge(JSONObject to, JSONObject from) {
        if (from == null) return to;
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String k = it.next();
            put(to, k, from.opt(k));
        }
        return to;
    }

    static JSONObject copy(JSONObject o) {
        return merge(new JSONObject(), o);
    }

    static JSONArray arr(Collection<?> items) {
        JSONArray a = new JSONArray();
        for (Object x : items) a.put(x);
        return a;
    }

    static JSONObject parse(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    static JSONArray parseArray(String text) {
        try {
            return new JSONArray(text);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
