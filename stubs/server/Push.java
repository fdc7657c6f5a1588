// Stand-in backend (package server): the push queue the app's JPush stand-in polls (GET /push/poll?alias=).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Push {
    private static final Map<String, List<JSONObject>> QUEUES = new HashMap<>();

    private Push() {
    }

    /** Queues {"kind":"message"|"notification","title","content","extras":"<JSON text>"} for an alias (a user id). */
    public static synchronized void queue(String alias, JSONObject push) {
        QUEUES.computeIfAbsent(alias, k -> new ArrayList<>()).add(push);
    }

    /** Everything queued for the alias, emptying its queue. */
    public static synchronized JSONArray take(String alias) {
        List<JSONObject> q = QUEUES.remove(alias);
        return q == null ? new JSONArray() : J.arr(q);
    }

    /** Drops every queue (a new server starts with none). */
    static synchronized void clear() {
        QUEUES.clear();
    }

    static void register(FreightServer s) {
        clear();
        s.route("/push/poll", r -> take(r.str("alias")));
    }
}
