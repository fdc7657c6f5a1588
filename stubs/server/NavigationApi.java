// Stand-in backend (package server): navigation templates, geofences, location.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

final class NavigationApi {
    private NavigationApi() {
    }

    static void register(FreightServer s) {
        s.route("/v1/navigation/findFactoryNavigationModelList", r -> {
            String me = r.uid();
            JSONArray a = new JSONArray();
            for (JSONObject m : r.store.navModels.find(m -> m.optString("userId").equals(me))) a.put(J.pick(m, "id", "name", "desc", "createDate"));
            return a;
        });
        s.route("/v1/navigation/saveFactoryNavigationModel", r -> {
            String me = r.uid();
            if (!r.has("name")) throw new ApiError(1, "模板名称不能为空");
            JSONObject m = r.store.navModels.add(J.o("userId", me, "name", r.str("name"), "desc", r.str("desc"), "platform", r.str("platform")));
            return J.pick(m, "id", "name", "desc");
        });
        s.route("/v1/navigation/deleteFactoryNavigationModel", r -> {
            JSONObject m = model(r, r.str("id"));
            r.store.navModels.remove(m.optString("id"));
            for (JSONObject p : r.store.navPoints.find(p -> p.optString("modelId").equals(m.optString("id")))) r.store.navPoints.remove(p.optString("id"));
            return Reply.ok("删除成功", null);
        });
        s.route("/v1/navigation/saveNavigationDetails", r -> {
            JSONObject m = model(r, r.str("modelId"));
            JSONArray pts = r.array("navigationDetails");
            for (JSONObject p : r.store.navPoints.find(p -> p.optString("modelId").equals(m.optString("id")))) r.store.navPoints.remove(p.optString("id"));
            for (int i = 0; i < pts.length(); i++) {
                JSONObject p = J.copy(pts.optJSONObject(i));
                if (p.has("id")) J.put(p, "customId", p.optString("customId", p.optString("id")));
                p.remove("id");
                J.merge(p, J.o("modelId", m.optString("id"), "seq", i));
                r.store.navPoints.add(p);
            }
            return Reply.ok("导航数据已经提交", pts.length());
        });
        s.route("/v1/navigation/findNatigationDetailsList", r -> {
            r.me();
            String id = r.str("modelId");
            JSONObject m = r.store.navModels.get(id);
            if (m == null) {
                JSONObject w = r.store.waybills.get(id);
                if (w != null) m = modelOfWaybill(r.store, w);
            }
            return m == null ? new JSONArray() : points(r.store, m.optString("id"));
        });
        s.route("/v1/navigation/findWaybillNavigationModelList", r -> {
            String me = r.uid();
            JSONArray a = new JSONArray();
            for (JSONObject w : r.store.waybills.find(w -> w.optString("driverId").equals(me) && w.optInt("status") == 1)) {
                JSONObject m = modelOfWaybill(r.store, w);
                if (m == null) continue;
                JSONArray pts = points(r.store, m.optString("id"));
                for (int i = 0; i < pts.length(); i++) {
                    JSONObject p = pts.optJSONObject(i);
                    J.merge(p, J.o("roundFenceRaidus", p.opt("roundFenceRadius"), "waybillId", w.optString("id")));
                    a.put(p);
                }
            }
            return a;
        });
        s.route("/v1/location/locateNow", NavigationApi::locateNow);
        s.route("/v1/location/getSinoivoPay", r -> {
            String me = r.uid();
            String plate = r.need("vehicleNumber", "车牌号");
            if (r.store.waybills.first(w -> w.optString("consignorId").equals(me) && w.optString("vehicleNumber").equals(plate) && w.optInt("status") == 1) != null)
                return Reply.top("lbsMoney", 0, "msg", "运输中车辆免费定位");
            throw new ApiError(201, "该车辆不在您的运输中运单内，定位将收取费用");
        });
        s.route("/v1/driver/location/save", r -> {
            r.me();
            JSONArray locs = r.array("locations");
            int n = 0;
            for (int i = 0; i < locs.length(); i++) {
                JSONObject l = locs.optJSONObject(i);
                if (l == null) continue;
                String plate = l.optString("vehicleNumber");
                r.store.locations.add(J.merge(J.copy(l), J.o("userId", r.uid())));
                JSONObject v = r.store.vehicles.first(x -> x.optString("vehicleNumber").equals(plate));
                JSONObject d = v == null ? r.user : r.store.users.get(v.optString("driverId"));
                if (d != null) J.merge(d, J.o("lat", l.optString("lat"), "lon", l.optString("lon"), "adr", l.optString("adr"), "areaCode", l.optString("areaCode"),
                        "areaName", l.optString("areaName"), "areaNameFull", l.optString("areaNameFull"), "locTime", System.currentTimeMillis()));
                n++;
            }
            return n;
        });
    }

    private static JSONObject model(Req r, String id) {
        JSONObject m = r.store.navModels.need(id);
        if (!m.optString("userId").equals(r.uid())) throw new ApiError(1, "导航模板不存在");
        return m;
    }

    /** A waybill's template: the one set on it, else its consignor's latest. */
    static JSONObject modelOfWaybill(Store st, JSONObject w) {
        JSONObject m = st.navModels.get(w.optString("navModelId"));
        return m != null ? m : st.navModels.first(x -> x.optString("userId").equals(w.optString("consignorId")));
    }

    static JSONArray points(Store st, String modelId) {
        JSONArray a = new JSONArray();
        for (JSONObject p : st.navPoints.find(p -> p.optString("modelId").equals(modelId))) a.put(J.copy(p));
        JSONArray sorted = new JSONArray();
        for (int i = a.length() - 1; i >= 0; i--) sorted.put(a.opt(i));
        return sorted;
    }

    private static Object locateNow(Req r) {
        JSONObject me = r.me();
        JSONObject d = r.store.users.get(r.str("driverId"));
        if (d == null && r.has("vehicleNumber")) {
            JSONObject v = r.store.vehicles.first(x -> x.optString("vehicleNumber").equals(r.str("vehicleNumber")));
            if (v != null) d = r.store.users.get(v.optString("driverId"));
        }
        if (d == null && r.has("phone")) d = r.store.userByPhone(r.str("phone"));
        if (d == null) throw new ApiError(1, "未找到该车辆");
        if (d.optString("lat").isEmpty()) throw new ApiError(1, "暂无该车辆定位信息");
        double fee = r.dbl("lbsMoney");
        if (fee > 0) r.store.money(me, -fee, "车辆定位", "定位" + r.str("vehicleNumber") + d.optString("name"));
        return J.o("createDate", d.optLong("locTime"), "adr", d.optString("adr", d.optString("areaNameFull")), "lat", d.optString("lat"), "lon", d.optString("lon"));
    }
}
