// Stand-in backend (package server): one in-memory table of JSON rows keyed by their string id.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public final class Table {
    private final Store store;
    final String what;
    final Map<String, JSONObject> rows = new LinkedHashMap<>();

    Table(Store store, String what) {
        this.store = store;
        this.what = what;
    }

    /** Stores a new row with a fresh id and createDate (now, unless given). */
    public JSONObject add(JSONObject o) {
        String id = store.nextId();
        J.put(o, "id", id);
        if (!o.has("createDate")) J.put(o, "createDate", System.currentTimeMillis());
        rows.put(id, o);
        return o;
    }

    public JSONObject get(String id) {
        return id == null ? null : rows.get(id.trim());
    }

    /** The row, or code 1 "<what>不存在". */
    public JSONObject need(String id) {
        JSONObject o = get(id);
        if (o == null) throw new ApiError(1, what + "不存在");
        return o;
    }

    public JSONObject remove(String id) {
        return id == null ? null : rows.remove(id.trim());
    }

    /** Matching rows, newest first. */
    public List<JSONObject> find(Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : rows.values()) if (p.test(o)) out.add(o);
        out.sort(Comparator.comparingLong((JSONObject o) -> o.optLong("createDate")).thenComparingLong(o -> o.optLong("id")).reversed());
        return out;
    }

    public JSONObject first(Predicate<JSONObject> p) {
        for (JSONObject o : rows.values()) if (p.test(o)) return o;
        return null;
    }

    public int count(Predicate<JSONObject> p) {
        int n = 0;
        for (JSONObject o : rows.values()) if (p.test(o)) n++;
        return n;
    }
}
