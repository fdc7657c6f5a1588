// Stand-in backend (package server): messages, complaints, app version, gas-station shop.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Comparator;
import java.util.List;

final class MiscApi {
    private MiscApi() {
    }

    static void register(FreightServer s) {
        s.route("/update/version", r -> J.o("version", r.store.sys.optString("app_version"), "updateLog", r.store.sys.optString("app_update_log"),
                "downloadUrl", r.base + "/download/zknext.apk", "name", r.str("name"), "platform", r.str("platform")));
        s.route("/v1/message/getPullRefresh", r -> Reply.top("list", r.page(mine(r), MiscApi::message)));
        s.route("/v1/driver/message/getPullRefresh", r -> Req.list(r.page(mine(r), MiscApi::message)));
        s.route("/complainRecords/saveComplainRecords", r -> {
            JSONObject c = J.o("userId", r.user == null ? "" : r.user.optString("id"));
            for (String k : new String[]{"complaint", "title", "content", "complainPeople", "complainPhone", "complainRole"}) J.put(c, k, r.str(k));
            if (c.optString("content").isEmpty() && c.optString("title").isEmpty()) throw new ApiError(1, "请填写投诉内容");
            r.store.complaints.add(c);
            return Reply.ok("投诉已提交", null);
        });
        s.route("/v1/wxUser/shop/shopList", r -> {
            int type = r.num("type", 1);
            JSONObject me = r.me();
            JSONArray a = new JSONArray();
            List<JSONObject> shops = r.store.shops.find(x -> x.optInt("type") == type);
            // Nearest first to the caller's last reported position (its uploadInfo lat/lon).
            shops.sort(Comparator.comparingDouble(x -> Math.hypot(x.optDouble("lat") - me.optDouble("lat"),
                    (x.optDouble("lon") - me.optDouble("lon")) * Math.cos(Math.toRadians(me.optDouble("lat"))))));
            for (JSONObject o : shops) a.put(J.copy(o));
            return Reply.top("list", a);
        });
        s.route("/v1/wxUser/shop/productList2", r -> {
            r.store.shops.need(r.str("shopId"));
            JSONArray a = new JSONArray();
            for (JSONObject p : r.store.products.find(x -> x.optString("shopId").equals(r.str("shopId"))))
                a.put(J.merge(J.copy(p), J.o("priceId", p.optString("id"))));
            return Reply.top("list", a);
        });
        s.route("/v1/wxUser/shop/shopCouponRate", r -> {
            JSONArray t = r.store.shops.need(r.str("shopId")).optJSONArray("thresholds");
            return t == null ? new JSONArray() : t;
        });
        s.route("/v1/wxUser/shop/productCouponRate", r -> {
            JSONObject p = r.store.products.need(r.str("productId"));
            JSONArray t = r.store.shops.need(p.optString("shopId")).optJSONArray("thresholds");
            return t == null ? new JSONArray() : t;
        });
    }

    private static List<JSONObject> mine(Req r) {
        String me = r.uid();
        return r.store.messages.find(m -> m.optString("userId").equals(me));
    }

    private static JSONObject message(JSONObject m) {
        return J.pick(m, "id", "createDate", "title", "content", "handle", "extra", "sendUserId");
    }
}
