// Stand-in backend (package server): one request (method, path, merged query + form params, caller from `token`).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class Req {
    public final String method;
    public final String path;
    public final Map<String, String> params;
    public final byte[] body;
    public final Store store;
    /** The user whose id equals the `token` param, or null. */
    public final JSONObject user;
    /** The part of the path after a prefix route (the id), "" for exact routes. */
    public String rest = "";
    /** scheme://host:port as the client addressed this server. */
    public final String base;

    Req(String method, String path, Map<String, String> params, byte[] body, Store store, String base) {
        this.method = method;
        this.path = path;
        this.params = params;
        this.body = body;
        this.store = store;
        this.base = base;
        JSONObject u = store.users.get(params.get("token"));
        this.user = u == null || u.optBoolean("cancelled") ? null : u;
    }

    public String str(String k) {
        String v = params.get(k);
        return v == null ? "" : v.trim();
    }

    public boolean has(String k) {
        return !str(k).isEmpty() && !str(k).equals("null");
    }

    /** A required param: missing → code 1 with the label. */
    public String need(String k, String label) {
        if (!has(k)) throw new ApiError(1, label + "不能为空");
        return str(k);
    }

    public double dbl(String k) {
        try {
            return Double.parseDouble(str(k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int num(String k, int def) {
        try {
            return (int) Double.parseDouble(str(k));
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** The caller; an unknown or missing token gives code -2 (login again). */
    public JSONObject me() {
        if (user == null) throw new ApiError(-2, "登录已过期");
        return user;
    }

    public String uid() {
        return me().optString("id");
    }

    /** Ids sent as a JSON array text or comma-joined. */
    public List<String> ids(String k) {
        List<String> out = new ArrayList<>();
        String v = str(k);
        JSONArray a = v.startsWith("[") ? J.parseArray(v) : null;
        if (a != null) {
            for (int i = 0; i < a.length(); i++) {
                Object x = a.opt(i);
                String s = x instanceof JSONObject ? ((JSONObject) x).optString("id") : String.valueOf(x);
                if (!s.isEmpty()) out.add(s);
            }
        } else {
            for (String s : v.split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        }
        return out;
    }

    /** A JSON array param (sent as its text); an absent or bad one is empty. */
    public JSONArray array(String k) {
        JSONArray a = J.parseArray(str(k));
        return a == null ? new JSONArray() : a;
    }

    public int limit() {
        int l = num("limit", 30);
        return l <= 0 ? 30 : l;
    }

    /** Rows from `offset` (a row count) and `limit`; with a `page` param, pages of `limit` counted from 1. */
    public JSONArray page(List<JSONObject> rows, Function<JSONObject, JSONObject> view) {
        if (has("page")) return pageNo(rows, view, "page", 1);
        return slice(rows, view, Math.max(0, num("offset", 0)), limit());
    }

    /** Rows where `key` holds a page number counted from base. */
    public JSONArray pageNo(List<JSONObject> rows, Function<JSONObject, JSONObject> view, String key, int base) {
        int size = has("limit") ? limit() : key.equals("page") && num("offset", 0) > 0 ? num("offset", 30) : 30;
        return slice(rows, view, Math.max(0, (num(key, base) - base) * size), size);
    }

    /** `offset` as rows when it is a multiple of `limit`, else as a page number from 0 (callers send both). */
    public JSONArray flex(List<JSONObject> rows, Function<JSONObject, JSONObject> view) {
        int limit = limit(), off = Math.max(0, num("offset", 0));
        return slice(rows, view, off % limit == 0 ? off : off * limit, limit);
    }

    static JSONArray slice(List<JSONObject> rows, Function<JSONObject, JSONObject> view, int start, int size) {
        JSONArray a = new JSONArray();
        for (int i = start; i < rows.size() && i < start + size; i++) a.put(view == null ? rows.get(i) : view.apply(rows.get(i)));
        return a;
    }

    /** A list answer shaped {list:[...]} (data.list callers). */
    public static JSONObject list(JSONArray a) {
        return J.o("list", a);
    }
}
