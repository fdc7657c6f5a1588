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
    /** Rows of a store table (its field name in Store, e.g. "goods", "waybills") whose key equals value. */
    public static java.util.List<JSONObject> rows(FreightServer s, String table, String key, String value) throws Exception {
        Table t = (Table) Store.class.getDeclaredField(table).get(s.store);
        return t.find(o -> o.optString(key).equals(value));
    }

    /** Publishes goods of a consignor through the server's own goods creation (fields as the publish form sends them). */
    public static JSONObject publish(FreightServer s, String consignorId, Object... fields) {
        Req r = new Req("POST", "/v1/consignor/goods/sendGoods", new java.util.HashMap<>(), new byte[0], s.store, "");
        return GoodsApi.newGoods(r, s.store.users.get(consignorId), J.o(fields));
    }

    /** A waybill for a driver on a goods, as the consignor's acceptance of a quote creates it. */
    public static JSONObject waybill(FreightServer s, JSONObject goods, String driverId) {
        return WaybillApi.create(s.store, goods, driverId, goods.optDouble("freight"), goods.optDouble("weight"), 0, 0, goods.optString("consignorId"));
    }

    /** The consignor's confirmation that a waybill arrived (status 已送达), as its arrived endpoint does it. */
    public static void arrive(FreightServer s, JSONObject waybill) {
        WaybillApi.arrive(s.store, waybill, 0, "");
    }

    /** Adds a row (key, value, ...) to a store table (its field name in Store, e.g. "cards", "waybills"). */
    public static JSONObject add(FreightServer s, String table, Object... fields) throws Exception {
        return ((Table) Store.class.getDeclaredField(table).get(s.store)).add(J.o(fields));
    }

    /** Removes a row by its id from a store table (its field name in Store). */
    public static void remove(FreightServer s, String table, String id) throws Exception {
        ((Table) Store.class.getDeclaredField(table).get(s.store)).remove(id);
    }

    /** Posts a form to one of the server's endpoints as the app does; an answer with a code other than 0 fails. */
    public static JSONObject post(FreightServer s, String path, String... kv) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < kv.length; i += 2)
            form.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(java.net.URLEncoder.encode(kv[i + 1], "UTF-8"));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://localhost:" + s.port() + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
        JSONObject answer = new JSONObject(new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
        if (answer.optInt("code") != 0) throw new IllegalStateException(path + ": " + answer);
        return answer;
    }
}
