// Stand-in backend (package server): waybills (consignor, driver incl. weighbridge, actual carrier).
// status: 0 取消, 1 运输中, 2 已送达, 3 未支付 (payment applied), 4 已支付, 5 开票中, 6 已开票.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class WaybillApi {
    private WaybillApi() {
    }

    private static final String[] GOODS_COPY = {"goodsId>goodsId", "loadingName", "loadingPhone", "unloadingName", "unloadingPhone", "loadingArea",
            "unloadingArea", "loadingAreaCode", "unloadingAreaCode", "loadingDate", "loadingTime", "unloadingDate", "unloadingTime", "carType",
            "handlingMode", "goodsName", "goodsType", "goodsTypeCode", "packageType", "agreement", "innerNum", "vehicleType>goodsVehicleType",
            "vehicleLength>goodsVehicleLength"};

    static void register(FreightServer s) {
        s.route("/v1/consignor/waybill", r -> consignorDetail(r.store, consignorWaybill(r, r.str("id"))));
        s.prefix("/v1/file/multi/", r -> consignorDetail(r.store, consignorWaybill(r, r.rest)));
        s.route("/v1/consignor/waybill/list", r -> {
            String me = r.uid();
            String text = r.str("textVal");
            List<JSONObject> rows = r.store.waybills.find(w -> w.optString("consignorId").equals(me) && inTab(w, r.num("status", 1))
                    && (text.isEmpty() || matches(w, text)));
            return Req.list(r.page(rows, w -> consignorRow(r.store, w)));
        });
        s.route("/v1/consignor/waybill/arrived", r -> {
            JSONObject w = consignorWaybill(r, r.str("waybillId"));
            arrive(r.store, w, r.num("checkStatus", 0), "");
            return Reply.ok("成功", null);
        });
        s.route("/v1/consignor/waybill/checkWaybill", r -> {
            JSONObject w = consignorWaybill(r, r.str("id"));
            if (w.optInt("status") != 1) throw new ApiError(1, "运单不在运输中");
            JSONObject d = r.store.users.get(w.optString("driverId"));
            String at = d == null ? "" : d.optString("areaCode");
            if (!at.isEmpty() && GoodsApi.areaMatch(w.optString("unloadingAreaCode"), at))
                throw new ApiError(600, "车辆已到达卸货地(" + d.optString("adr", d.optString("areaName")) + ")，确认送达？");
            throw new ApiError(601, "车辆" + (at.isEmpty() ? "位置未知" : "当前不在卸货地(" + d.optString("adr", d.optString("areaName")) + ")") + "，是否仍确认送达？");
        });
        s.route("/v1/consignor/waybill/prePay", r -> {
            pay(r.store, consignorWaybill(r, r.str("waybillId")), r.me(), r.dbl("amount"));
            return Reply.ok("操作成功", null);
        });
        s.route("/v1/consignor/waybill/applyPay", r -> {
            JSONObject w = consignorWaybill(r, r.str("waybillId"));
            if (w.optInt("status") != 2) throw new ApiError(1, "运单未送达或已申请");
            J.merge(w, J.o("status", 3, "payApplyDate", System.currentTimeMillis(), "payApplyCompanyId", r.str("companyId")));
            event(r.store, w, "运单已申请支付");
            return Reply.ok("申请成功", null);
        });
        s.route("/v1/consignor/waybill/newWaybillBalance", r -> ProfileApi.owed(consignorWaybill(r, r.str("waybillId"))));
        s.route("/v1/consignor/waybill/returnDeposit", r -> {
            JSONObject w = consignorWaybill(r, r.str("waybillId"));
            refundDeposit(r.store, w);
            return Reply.ok("退订成功", null);
        });
        s.route("/v1/consignor/waybill/createWaybill", r -> createFor(r, null));
        s.route("/v1/consignor/waybill/createWaybill/goodsId", r -> createFor(r, GoodsApi.mine(r, r.str("goodsId"))));
        s.route("/v1/consignor/waybill/getDriverDetailsList", r -> {
            String me = r.uid();
            JSONObject g = r.has("goodsId") ? GoodsApi.mine(r, r.str("goodsId")) : null;
            JSONArray a = new JSONArray();
            for (JSONObject w : r.store.waybills.find(w -> w.optString("consignorId").equals(me) && (g == null || w.optString("goodsId").equals(g.optString("id"))))) {
                JSONObject d = r.store.users.get(w.optString("driverId"));
                if (d != null) a.put(J.merge(GoodsApi.driverListRow(r.store, d, me, null), J.o("status", Math.min(4, w.optInt("status")),
                        "waybillId", w.optString("id"), "vehicleNumber", w.optString("vehicleNumber"))));
            }
            return Req.list(a);
        });
        s.route("/v1/consignor/WaybillEdit", WaybillApi::edit);
        s.route("/v1/consignor/waybillTail/list", r -> tails(r.store, consignorWaybill(r, r.str("waybillId")), false));
        s.route("/v1/consignor/waybillTail/cancelWaybill", r -> {
            JSONObject w = consignorWaybill(r, r.str("waybillId"));
            if (w.optInt("status") != 1) throw new ApiError(1, "只有运输中的运单可以取消");
            if (r.str("content").isEmpty()) throw new ApiError(1, "请填写取消原因");
            addTail(r.store, w, r.uid(), 8, r.str("content"), r.str("imgUrls"));
            J.merge(w, J.o("status", 0, "checkStatus", r.num("checkStatus", 0), "cancelDate", System.currentTimeMillis()));
            if (w.optInt("isRefund") == 0 && w.optDouble("deposit", 0) > 0) refundDeposit(r.store, w);
            JSONObject g = r.store.goods.get(w.optString("goodsId"));
            if (g != null) takeWeight(r.store, g);
            event(r.store, w, "运单已被货主取消：" + r.str("content"));
            return Reply.ok("成功", null);
        });
        s.route("/v1/consignor/waybillTail/goodsDamage", r -> {
            JSONObject w = consignorWaybill(r, r.str("waybillId"));
            double amount = r.dbl("amount");
            if (w.optInt("status") < 1 || w.optInt("status") > 3) throw new ApiError(1, "该运单状态不能上报货损");
            if (amount < 0 || amount > ProfileApi.owed(w)) throw new ApiError(1, "货损金额不能超过剩余运费" + Store.yuan(ProfileApi.owed(w)) + "元");
            addTail(r.store, w, r.uid(), 7, r.str("content"), r.str("imgUrls"));
            J.put(w, "goodsDamage", Store.round(w.optDouble("goodsDamage", 0) + amount));
            event(r.store, w, "货主上报货损" + Store.yuan(amount) + "元");
            return Reply.ok("货损信息已提交", null);
        });

        s.prefix("/v1/driver/waybill/", r -> driverDetail(r.store, driverWaybill(r, r.rest)));
        s.route("/v1/driver/waybill/list", r -> {
            String me = r.uid();
            return Req.list(r.page(r.store.waybills.find(w -> w.optString("driverId").equals(me) && inTab(w, r.num("status", 1))), w -> driverRow(r.store, w)));
        });
        s.route("/v1/driver/waybill/fleetWaybillList", r -> {
            String me = r.uid();
            return Req.list(r.page(r.store.waybills.find(w -> w.optString("ownerId").equals(me) && inTab(w, r.num("status", 1))), w -> driverRow(r.store, w)));
        });
        s.route("/v1/driver/waybill/loaded", r -> {
            JSONObject w = driverWaybill(r, r.str("waybillId"));
            if (w.optInt("status") != 1) throw new ApiError(1, "运单不在运输中");
            if (w.optInt("isLoaded") == 1) throw new ApiError(1, "已确认装车");
            J.merge(w, J.o("isLoaded", 1, "loadLal", r.str("loadLal"), "loadedDate", System.currentTimeMillis()));
            event(r.store, w, "司机已确认装车");
            return Reply.ok("装车成功", null);
        });
        s.route("/v1/driver/waybill/arrived", r -> {
            JSONObject w = driverWaybill(r, r.str("waybillId"));
            arrive(r.store, w, 0, r.str("unloadLal"));
            return Reply.ok("成功", null);
        });
        s.route("/v1/driver/waybill/create", WaybillApi::grab);
        s.route("/v1/driver/waybill/waybillProof", r -> {
            JSONObject w = consignorWaybill(r, r.str("waybillId"));
            if (r.str("imgs").isEmpty() && r.str("content").isEmpty()) throw new ApiError(1, "请上传佐证");
            addTail(r.store, w, r.uid(), r.num("type", 14), r.str("content"), r.str("imgs"));
            return Reply.ok("上传成功", null);
        });
        s.route("/v1/driver/waybill/canWaybillLocation", r -> {
            String me = r.uid();
            JSONArray a = new JSONArray();
            for (JSONObject w : r.store.waybills.find(w -> w.optString("driverId").equals(me) && w.optInt("status") == 1))
                if (!w.optString("vehicleNumber").isEmpty()) a.put(w.optString("vehicleNumber"));
            return a;
        });
        s.route("/v1/driver/waybillTail/list", r -> tails(r.store, driverWaybill(r, r.str("waybillId")), false));
        s.route("/v1/driver/waybillTail/create", r -> {
            JSONObject w = driverWaybill(r, r.str("waybillId"));
            int type = r.num("type", 0);
            if (type < 1 || type > 12) throw new ApiError(1, "记录类型不正确");
            if (r.str("imgUrls").isEmpty() && r.str("content").isEmpty()) throw new ApiError(1, "请上传图片或填写说明");
            addTail(r.store, w, r.uid(), type, r.str("content"), r.str("imgUrls"));
            String[] flags = {"", "isLoadingBefore", "isLoadingAfter", "isUnloadingBefore", "isUnloadingAfter"};
            if (type <= 4) J.put(w, flags[type], 0);
            String[] names = {"", "装车前照片", "装车后照片", "卸车前照片", "卸车后照片", "催单", "回单", "货损原因", "取消原因", "垫付信息", "货主通知", "申诉", "申诉记录"};
            r.store.notify(w.optString("consignorId"), r.uid(), "运单" + names[type], "运单" + w.optString("billNum") + "：" + names[type]
                    + (r.str("content").isEmpty() ? "" : "，" + r.str("content")), J.o("code", 4, "waybillId", w.optString("id")), false);
            return Reply.ok("上传成功", null);
        });
        s.route("/v1/driver/waybillTail/newDriverPrePay", r -> {
            JSONObject w = driverWaybill(r, r.str("waybillId"));
            double amount = r.dbl("amount");
            if (amount <= 0) throw new ApiError(1, "请输入垫付金额");
            if (w.optInt("status") < 1 || w.optInt("status") > 3) throw new ApiError(1, "该运单状态不能垫付");
            addTail(r.store, w, r.uid(), 9, r.str("content"), r.str("imgUrls"));
            J.put(w, "driverPrePay", Store.round(w.optDouble("driverPrePay", 0) + amount));
            event(r.store, w, "司机垫付" + Store.yuan(amount) + "元");
            return Reply.ok("成功", null);
        });
        s.route("/v1/driver/autoPoundsRoomGoods", WaybillApi::poundsRoom);
        s.route("/v1/driver/autowaybill/create", WaybillApi::autoLoad);
        s.route("/v1/driver/autoarrived/create", WaybillApi::autoArrive);

        s.route("/v1/Actual/Waybill", r -> {
            String me = r.uid();
            int st = r.num("status", -1);
            return r.page(r.store.waybills.find(w -> w.optString("carrierId").equals(me) && (st < 0 || (st == 1 ? w.optInt("status") == 1 : w.optInt("status") >= 2))),
                    w -> J.merge(J.pick(w, "id", "driverName", "driverPhone", "driverHeadIcon", "loadingArea", "unloadingArea", "goodsName", "weight", "volume",
                            "handlingMode", "vehicleLength", "vehicleType", "vehicleNumber", "status", "freight", "billNum"), J.o()));
        });
        s.route("/v1/Actual/Waybill/Detail", r -> {
            JSONObject w = carrierWaybill(r, r.str("waybillId"));
            return J.merge(J.pick(w, "id", "loadingArea", "unloadingArea", "dealTime", "driverName", "driverPhone", "billNum", "innerNum", "carType", "goodsName",
                    "weight", "volume", "freight", "vehicleLength", "vehicleType", "vehicleNumber", "handlingMode", "status", "agreement"),
                    J.o("waybillTailTotal", r.store.tails.count(t -> t.optString("waybillId").equals(w.optString("id")))));
        });
        s.route("/v1/Actual/Waybill/TailDetail", r -> tails(r.store, carrierWaybill(r, r.str("waybillId")), true));
        s.route("/v1/Actual/Waybill/TailsSave", r -> {
            JSONObject w = carrierWaybill(r, r.str("waybillId"));
            if (r.str("imgs").isEmpty() && r.str("content").isEmpty()) throw new ApiError(1, "请上传图片或填写说明");
            addTail(r.store, w, r.uid(), r.num("type", 6), r.str("content"), r.str("imgs"));
            return Reply.ok("上传成功", null);
        });
        s.route("/v1/Actual/MakeCargo", WaybillApi::makeCargo);
    }

    /** The consignor/driver list tabs: 1 运输中, 3 未支付 (送达/申请支付), 2 已支付 (incl. invoicing), 0 已取消. */
    static boolean inTab(JSONObject w, int tab) {
        int st = w.optInt("status");
        switch (tab) {
            case 1: return st == 1;
            case 3: return st == 2 || st == 3;
            case 2: return st >= 4;
            default: return st == 0;
        }
    }

    static boolean matches(JSONObject w, String text) {
        for (String k : new String[]{"driverName", "driverPhone", "vehicleNumber", "goodsName", "billNum", "loadingArea", "unloadingArea", "innerNum"})
            if (w.optString(k).contains(text)) return true;
        return false;
    }

    static JSONObject consignorWaybill(Req r, String id) {
        JSONObject w = r.store.waybills.need(id);
        if (!w.optString("consignorId").equals(r.uid())) throw new ApiError(1, "不是您的运单");
        return w;
    }

    static JSONObject driverWaybill(Req r, String id) {
        JSONObject w = r.store.waybills.need(id);
        String me = r.uid();
        if (!w.optString("driverId").equals(me) && !w.optString("ownerId").equals(me)) throw new ApiError(1, "不是您的运单");
        return w;
    }

    static JSONObject carrierWaybill(Req r, String id) {
        JSONObject w = r.store.waybills.need(id);
        String me = r.uid();
        if (!w.optString("carrierId").equals(me) && !w.optString("driverId").equals(me)) throw new ApiError(1, "不是您的运单");
        return w;
    }

    /** Creates a waybill (status 运输中) for a driver on a goods. */
    static JSONObject create(Store st, JSONObject g, String driverId, double freight, double weight, double volume, double deposit, String byUserId) {
        JSONObject d = st.users.get(driverId);
        if (d == null) throw new ApiError(1, "司机不存在");
        JSONObject v = ProfileApi.vehicleOf(st, driverId);
        if (v == null) throw new ApiError(1, "司机" + d.optString("name") + "还没有车辆");
        JSONObject c = st.users.get(g.optString("consignorId"));
        long now = System.currentTimeMillis();
        JSONObject w = J.o("goodsId", g.optString("id"), "consignorId", g.optString("consignorId"), "driverId", driverId, "ownerId", v.optString("ownerId"),
                "vehicleId", v.optString("id"), "vehicleNumber", v.optString("vehicleNumber"), "vehicleLength", v.optString("vehicleLength"),
                "vehicleType", v.optString("vehicleType"), "vehiclePlateColor", v.optString("vehicleColor"),
                "vehicleOperationLicense", v.optString("vehicleTransportCode"), "driverName", d.optString("name"), "driverPhone", d.optString("phone"),
                "driverHeadIcon", d.optString("headIcon"), "driverCompanyId", d.optString("companyId"),
                "companyId", c == null ? "" : c.optString("companyId"), "consignorCompany", c == null ? "" : c.optString("companyName"),
                "freight", freight > 0 ? freight : g.optDouble("freight", 0), "contractPrice", freight > 0 ? freight : g.optDouble("freight", 0),
                "weight", weight, "volume", volume, "deposit", deposit, "isRefund", 0, "prePayFreight", 0.0, "driverPrePay", 0.0, "goodsDamage", 0.0,
                "cutPayment", 0.0, "status", 1, "isLoaded", 0, "isPoundsRoom", 0, "invoiceStatus", 0, "dealTime", now, "createdBy", byUserId,
                "container", "", "spec", "", "invoiceCopyTitle", g.optString("invoiceCopyTitle"), "invoiceCopyId", g.optString("invoiceId"),
                "isLoadingBefore", 1, "isLoadingAfter", 1, "isUnloadingBefore", 1, "isUnloadingAfter", 1);
        for (String k : GOODS_COPY) {
            String[] p = k.split(">");
            J.put(w, p.length > 1 ? p[1] : k, k.startsWith("goodsId") ? g.optString("id") : g.opt(p[0]) == null ? "" : g.opt(p[0]));
        }
        st.waybills.add(w);
        String id = w.optString("id");
        J.put(w, "billNum", "YD" + new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date(now)) + id);
        J.put(w, "trustCode", "91370300MA3" + String.format("%07d", Long.parseLong(id)));
        JSONObject ex = J.o("code", 4, "waybillId", id, "targetId", Long.parseLong(id));
        st.notify(driverId, g.optString("consignorId"), "新运单", "您有新的运单" + w.optString("billNum") + "：" + g.optString("loadingArea") + "—" + g.optString("unloadingArea"), ex, false);
        Store.poke(g.optString("consignorId"), 4, "新运单");
        return w;
    }

    /** Recounts dispatched weight/volume on a goods: closes it when nothing is left (整车: at the first waybill), reopens it after a cancel. */
    static void takeWeight(Store st, JSONObject g) {
        double w = 0, v = 0;
        int n = 0;
        for (JSONObject x : st.waybills.find(x -> x.optString("goodsId").equals(g.optString("id")) && x.optInt("status") != 0)) {
            w += x.optDouble("weight", 0);
            v += x.optDouble("volume", 0);
            n++;
        }
        double gw = g.optDouble("weight", 0), gv = g.optDouble("volume", 0);
        boolean full = n > 0 && (g.optString("carType").equals("整车") || (gw > 0 ? w >= gw - 0.0001 : v >= gv - 0.0001));
        if (full && g.optInt("status") == GoodsApi.OPEN) GoodsApi.closeGoods(st, g);
        else if (!full && g.optInt("status") == GoodsApi.DONE) J.merge(g, J.o("status", GoodsApi.OPEN, "freshTime", System.currentTimeMillis()));
    }

    /** Tells both sides a waybill changed (message + list reload push). */
    static void event(Store st, JSONObject w, String text) {
        JSONObject ex = J.o("code", 4, "waybillId", w.optString("id"), "targetId", Long.parseLong(w.optString("id")));
        st.notify(w.optString("driverId"), w.optString("consignorId"), "运单动态", "运单" + w.optString("billNum") + "：" + text, ex, false);
        Store.poke(w.optString("consignorId"), 4, text);
        if (!w.optString("carrierId").isEmpty()) Store.poke(w.optString("carrierId"), 4, text);
    }

    static void arrive(Store st, JSONObject w, int checkStatus, String unloadLal) {
        if (w.optInt("status") != 1) throw new ApiError(1, "运单不在运输中");
        J.merge(w, J.o("status", 2, "checkStatus", checkStatus, "arrivedDate", System.currentTimeMillis()));
        if (!unloadLal.isEmpty()) J.put(w, "unloadLal", unloadLal);
        event(st, w, "已送达");
    }

    /** Who collects a driver's freight: the bound collection (代收) account, or the driver. */
    static JSONObject payee(Store st, JSONObject w) {
        JSONObject rec = st.receivers.first(x -> x.optString("driverId").equals(w.optString("driverId")));
        JSONObject u = rec == null ? null : st.users.get(rec.optString("userId"));
        return u != null ? u : st.users.get(w.optString("driverId"));
    }

    /** The consignor pays (part of) the remaining freight into the payee's wallet. */
    static void pay(Store st, JSONObject w, JSONObject payer, double amount) {
        int s = w.optInt("status");
        if (s == 0 || s >= 4) throw new ApiError(1, "该运单不需要支付");
        if (amount <= 0) throw new ApiError(1, "请输入支付金额");
        double owed = ProfileApi.owed(w);
        if (amount > owed + 0.0001) throw new ApiError(1, "支付金额不能超过剩余运费" + Store.yuan(owed) + "元");
        JSONObject to = payee(st, w);
        st.money(payer, -amount, "运费支付", "支付运单" + w.optString("billNum") + "运费");
        st.money(to, amount, "运费收入", "运单" + w.optString("billNum") + "运费");
        J.put(w, "prePayFreight", Store.round(w.optDouble("prePayFreight", 0) + amount));
        if (s >= 2 && ProfileApi.owed(w) <= 0.0001) J.merge(w, J.o("status", 4, "payDate", System.currentTimeMillis()));
        event(st, w, "收到运费" + Store.yuan(amount) + "元" + (w.optInt("status") == 4 ? "，运费已结清" : ""));
    }

    static void refundDeposit(Store st, JSONObject w) {
        double dep = w.optDouble("deposit", 0);
        if (dep <= 0) throw new ApiError(1, "该运单没有定金");
        if (w.optInt("isRefund") == 1) throw new ApiError(1, "定金已退还");
        JSONObject payer = st.users.get(w.optString("depositBy", w.optString("driverId")));
        if (payer != null) st.money(payer, dep, "定金退还", "运单" + w.optString("billNum") + "定金退还");
        J.put(w, "isRefund", 1);
    }

    static JSONObject addTail(Store st, JSONObject w, String by, int type, String content, String imgs) {
        List<String> urls = new ArrayList<>();
        for (String u : imgs.split(",")) if (!u.trim().isEmpty()) urls.add(u.trim());
        return st.tails.add(J.o("waybillId", w.optString("id"), "type", type, "content", content, "imgs", J.arr(urls), "createdBy", by));
    }

    /** Tail records; imgUrls [{imgUrl}] for consignor/driver, imgs [url] and a text date for the carrier. */
    static JSONArray tails(Store st, JSONObject w, boolean actual) {
        JSONArray a = new JSONArray();
        for (JSONObject t : st.tails.find(t -> t.optString("waybillId").equals(w.optString("id")))) {
            JSONArray imgs = t.optJSONArray("imgs"), urls = new JSONArray();
            for (int i = 0; imgs != null && i < imgs.length(); i++) urls.put(J.o("imgUrl", imgs.optString(i)));
            String date = Store.date(t.optLong("createDate"));
            a.put(actual ? J.o("id", t.optString("id"), "type", t.optInt("type"), "createDate", date, "imgs", imgs, "content", t.optString("content"))
                    : J.o("id", t.optString("id"), "type", t.optInt("type"), "createDate", t.optLong("createDate"), "createDate_v", date,
                    "imgUrls", urls, "content", t.optString("content")));
        }
        return a;
    }

    static JSONObject consignorRow(Store st, JSONObject w) {
        return J.merge(J.pick(w, "id", "driverId", "driverName", "driverPhone", "driverHeadIcon", "driverCompanyId", "loadingArea", "unloadingArea",
                "goodsName", "weight", "volume", "freight", "vehicleType", "vehicleLength", "driverPrePay", "goodsDamage", "cutPayment", "prePayFreight",
                "status", "companyId", "vehicleNumber", "billNum", "dealTime", "goodsId", "invoiceStatus"), J.o("cvehicleType", w.optString("goodsVehicleType")));
    }

    /** The consignor detail: nested waybill/goods/smr/vat, with the same fields also flat at the top (Navigation_List). */
    static JSONObject consignorDetail(Store st, JSONObject w) {
        JSONObject wb = J.copy(w);
        J.put(wb, "isComment", w.optInt("csnComment"));
        JSONObject card = st.cards.get(w.optString("ballanceCardId"));
        if (card != null) J.merge(wb, J.o("balanceCardHolder", card.optString("cardHolder"), "balanceCardNum", card.optString("cardNum")));
        JSONObject goods = J.pick(w, "goodsId>id", "loadingName", "loadingPhone", "unloadingName", "unloadingPhone", "loadingArea", "unloadingArea",
                "loadingAreaCode", "unloadingAreaCode", "loadingDate", "loadingTime", "unloadingDate", "unloadingTime", "carType", "handlingMode", "goodsName",
                "goodsType", "goodsTypeCode", "packageType", "goodsVehicleType>vehicleType", "goodsVehicleLength>vehicleLength", "weight", "volume", "freight",
                "innerNum", "invoiceCopyTitle", "agreement");
        JSONObject g = st.goods.get(w.optString("goodsId"));
        if (g != null) J.merge(goods, J.pick(g, "weight", "volume", "freight", "invoiceId"));
        JSONObject out = J.merge(J.merge(new JSONObject(), goods), wb);
        J.put(out, "waybill", wb);
        J.put(out, "goods", goods);
        JSONObject rec = st.receivers.first(x -> x.optString("driverId").equals(w.optString("driverId")));
        JSONObject ru = rec == null ? null : st.users.get(rec.optString("userId"));
        if (ru != null) J.put(out, "smr", J.o("collectDriverName", ru.optString("name", ru.optString("phone"))));
        J.put(out, "vat", w.optDouble("vat", 0));
        return out;
    }

    static JSONObject driverRow(Store st, JSONObject w) {
        JSONObject c = st.users.get(w.optString("consignorId"));
        return J.merge(J.pick(w, "id", "goodsId", "driverId", "driverName", "vehicleNumber", "status", "isLoaded", "isPoundsRoom", "trustCode",
                "vehiclePlateColor", "vehicleOperationLicense", "loadingArea", "unloadingArea", "loadingAreaCode", "unloadingAreaCode", "goodsName",
                "weight", "volume", "freight", "loadingDate", "unloadingDate", "loadingTime", "unloadingTime", "createDate", "billNum", "consignorId"),
                J.o("money", Store.round(w.optDouble("freight", 0) - w.optDouble("goodsDamage", 0) - w.optDouble("cutPayment", 0) + w.optDouble("driverPrePay", 0)),
                        "consignorName", c == null ? "" : c.optString("name"), "consignorCompanyName", c == null ? "" : c.optString("companyName"),
                        "consignorPhone", c == null ? "" : c.optString("phone"), "consignorHeadIcon", c == null ? "" : c.optString("headIcon"),
                        "freshTime", w.optLong("createDate")));
    }

    static JSONObject driverDetail(Store st, JSONObject w) {
        JSONObject c = st.users.get(w.optString("consignorId"));
        JSONObject o = J.copy(w);
        J.merge(o, J.o("yardman", c == null ? "" : c.optString("name"), "yardmanPhone", c == null ? "" : c.optString("phone"),
                "consignor", c == null ? "" : c.optString("name"), "consignorName", c == null ? "" : c.optString("name"),
                "consignorPhone", c == null ? "" : c.optString("phone"),
                "consignorCompany", c == null ? "" : c.optString("companyName"),
                "headIcon", c == null ? "" : c.optString("headIcon"), "prePayFreight1", w.optDouble("prePayFreight", 0),
                "isComment", w.optInt("drvComment"), "isLoadingBefore", w.optInt("isLoadingBefore"), "isLoadingAfter", w.optInt("isLoadingAfter"),
                "isUnloadingBefore", w.optInt("isUnloadingBefore"), "isUnloadingAfter", w.optInt("isUnloadingAfter"),
                "isRefund", String.valueOf(w.optInt("isRefund"))));
        return o;
    }

    private static Object edit(Req r) {
        JSONObject e = J.parse(r.str("editWaybill"));
        if (e == null) throw new ApiError(1, "修改内容有误");
        JSONObject w = consignorWaybill(r, e.optString("id"));
        if (w.optInt("status") != 1 && w.optInt("status") != 2) throw new ApiError(1, "该运单状态不能修改");
        for (String k : new String[]{"goodsName", "innerNum", "container", "spec"}) if (e.has(k)) J.put(w, k, e.optString(k));
        for (String k : new String[]{"freight", "contractPrice", "weight", "volume"})
            if (e.has(k) && !e.optString(k).isEmpty()) {
                double v = e.optDouble(k, -1);
                if (v < 0) throw new ApiError(1, k + "格式不正确");
                J.put(w, k, v);
            }
        if (ProfileApi.owed(w) < 0) throw new ApiError(1, "运费不能少于已支付金额");
        if (e.has("invoiceTitle")) {
            JSONObject inv = r.store.invoiceInfos.get(e.optString("invoiceTitle"));
            J.put(w, "invoiceCopyTitle", inv == null ? e.optString("invoiceTitle") : inv.optString("title"));
            if (inv != null) J.put(w, "invoiceCopyId", inv.optString("id"));
        }
        if (e.has("ballanceCardId")) J.put(w, "ballanceCardId", e.optString("ballanceCardId"));
        J.merge(w, J.o("updateUser", r.has("operatorName") ? r.str("operatorName") : e.optString("operatorName"), "updateDate", System.currentTimeMillis()));
        event(r.store, w, "货主修改了运单");
        return Reply.ok("修改成功", null);
    }

    /** createWaybill (goods from the form) and createWaybill/goodsId (an existing goods): one waybill per chosen driver. */
    private static Object createFor(Req r, JSONObject goods) {
        JSONObject me = r.me();
        JSONArray drivers = r.array("drivers");
        if (drivers.length() == 0) throw new ApiError(1, "请选择司机");
        JSONObject g = goods;
        if (g == null) {
            JSONObject from = new JSONObject();
            for (Map.Entry<String, String> e : r.params.entrySet()) J.put(from, e.getKey(), e.getValue());
            double tw = 0, tv = 0, tf = 0;
            for (int i = 0; i < drivers.length(); i++) {
                tw += drivers.optJSONObject(i).optDouble("weight", 0);
                tv += drivers.optJSONObject(i).optDouble("volume", 0);
                tf += drivers.optJSONObject(i).optDouble("freight", 0);
            }
            if (from.optDouble("weight", 0) <= 0 && from.optDouble("volume", 0) <= 0) J.merge(from, J.o("weight", tw, "volume", tv));
            if (from.optDouble("freight", 0) <= 0) J.put(from, "freight", tf);
            g = GoodsApi.newGoods(r, me, from);
        } else if (g.optInt("status") != GoodsApi.OPEN) throw new ApiError(1, "该货源已下架");
        for (int i = 0; i < drivers.length(); i++) {
            JSONObject d = drivers.optJSONObject(i);
            String did = d.optString("driverId", d.optString("id"));
            if (d.has("id") && r.store.users.get(d.optString("id")) != null) did = d.optString("id");
            double f = d.optDouble("freight", 0);
            if (Double.isNaN(f) || f <= 0) throw new ApiError(1, "请填写司机" + d.optString("driverName") + "的运费");
            create(r.store, g, did, f, d.optDouble("weight", 0), d.optDouble("volume", 0), 0, me.optString("id"));
        }
        if (goods == null) GoodsApi.closeGoods(r.store, g);
        else takeWeight(r.store, g);
        return Reply.ok("操作成功", null);
    }

    /** A driver takes a goods, paying the deposit (定金) into escrow. */
    private static Object grab(Req r) {
        JSONObject me = r.me();
        JSONObject g = r.store.goods.need(r.str("goodsId"));
        if (g.optInt("status") != GoodsApi.OPEN) throw new ApiError(1, "该货源已被抢或已下架");
        String driverId = r.has("driverId") ? r.str("driverId") : me.optString("id");
        JSONObject d = r.store.users.get(driverId);
        if (d == null || (!driverId.equals(me.optString("id")) && !d.optString("ownerId").equals(me.optString("id")))) throw new ApiError(1, "只能为自己或名下司机接单");
        if (!GoodsApi.visibleTo(g, driverId)) throw new ApiError(1, "该货源为指定司机货源");
        if (g.optInt("isShieldConsignor") == 1) throw new ApiError(1, "该货源需要报价");
        JSONObject v = ProfileApi.vehicleOf(r.store, driverId);
        if (v == null || v.optInt("isAudit") != 2) throw new ApiError(1, "您还没有认证车辆或认证司机");
        double deposit = r.dbl("deposit"), min = r.store.sys.optDouble("min_deposit", 0);
        if (deposit > 0 && (deposit < min || deposit > 1000)) throw new ApiError(1, "定金应在" + (int) min + "-1000元之间");
        if (deposit > 0) r.store.money(me, -deposit, "定金", "货源" + g.optString("goodsName") + "定金");
        JSONObject w = create(r.store, g, driverId, r.dbl("freight"), g.optDouble("weight", 0), g.optDouble("volume", 0), deposit, me.optString("id"));
        J.put(w, "depositBy", me.optString("id"));
        takeWeight(r.store, g);
        return Reply.ok("接单成功，运单号" + w.optString("billNum"), J.o("id", w.optString("id"), "billNum", w.optString("billNum")));
    }

    /** The drivers the caller acts for (self, plus drivers under an owner). */
    static List<JSONObject> myDrivers(Store st, JSONObject me) {
        List<JSONObject> out = new ArrayList<>();
        out.add(me);
        out.addAll(st.users.find(u -> u.optString("ownerId").equals(me.optString("id")) && !u.optBoolean("cancelled")));
        return out;
    }

    /** Weighbridge QR: a pounds room is the loading site of one consignor (its id); open goods of that consignor can be loaded there. */
    private static Object poundsRoom(Req r) {
        JSONObject me = r.me();
        String room = r.need("poundsRoomId", "磅房");
        JSONObject owner = r.store.users.get(room);
        if (owner == null || !AccountApi.consignor(owner)) throw new ApiError(1, "磅房不存在");
        JSONArray roomGoods = new JSONArray();
        for (JSONObject g : r.store.goods.find(g -> g.optString("consignorId").equals(room) && g.optInt("status") == GoodsApi.OPEN))
            roomGoods.put(poundGoods(g, owner));
        JSONArray a = new JSONArray();
        for (JSONObject d : myDrivers(r.store, me)) {
            String did = d.optString("id");
            JSONArray vl = new JSONArray();
            for (JSONObject v : r.store.vehicles.find(v -> v.optString("driverId").equals(did)))
                vl.put(J.o("vehicleId", v.optString("id"), "vehicleNumber", v.optString("vehicleNumber")));
            JSONObject busy = r.store.waybills.first(w -> w.optString("driverId").equals(did) && w.optInt("status") == 1);
            int status;
            JSONArray goods = roomGoods;
            if (busy == null) status = roomGoods.length() == 0 ? -2 : 0;
            else if (busy.optInt("isPoundsRoom") == 2 && !busy.optString("poundsRoomId").equals(room)) {
                status = 1;
                JSONObject g = r.store.goods.get(busy.optString("goodsId"));
                goods = new JSONArray().put(J.put(poundGoods(g == null ? busy : g, r.store.users.get(busy.optString("consignorId"))), "waybillId", busy.optString("id")));
            } else status = -1;
            JSONObject def = vl.length() > 0 ? vl.optJSONObject(0) : null;
            a.put(J.o("driverId", did, "driverName", d.optString("name"), "vehicleNumber", def == null ? "" : def.optString("vehicleNumber"),
                    "status", status, "vehicleList", vl, "defaultVehicle", def, "poundsRoomGoodsList", goods));
        }
        return a;
    }

    private static JSONObject poundGoods(JSONObject g, JSONObject owner) {
        return J.o("goodsId", g.optString("goodsId", g.optString("id")), "freight", g.optDouble("freight", 0), "weight", g.optDouble("weight", 0),
                "goodsName", g.optString("goodsName"), "companyName", owner == null ? "" : owner.optString("companyName", owner.optString("name")),
                "loadingArea", g.optString("loadingArea"), "unloadingArea", g.optString("unloadingArea"),
                "loadingAreaCode", g.optString("loadingAreaCode"), "unloadingAreaCode", g.optString("unloadingAreaCode"));
    }

    private static Object autoLoad(Req r) {
        JSONObject me = r.me();
        JSONObject g = r.store.goods.need(r.str("goodsId"));
        if (g.optInt("status") != GoodsApi.OPEN) throw new ApiError(1, "该货源已下架");
        String did = r.has("driverId") ? r.str("driverId") : me.optString("id");
        if (r.store.waybills.first(w -> w.optString("driverId").equals(did) && w.optInt("status") == 1) != null) throw new ApiError(1, "司机有运输中的运单");
        double weight = r.dbl("weight");
        JSONObject w = create(r.store, g, did, r.dbl("freight"), weight > 0 ? weight : g.optDouble("weight", 0), g.optDouble("volume", 0), 0, me.optString("id"));
        JSONObject v = r.store.vehicles.get(r.str("vehicleId"));
        if (v != null) J.merge(w, J.o("vehicleId", v.optString("id"), "vehicleNumber", v.optString("vehicleNumber"),
                "vehiclePlateColor", v.optString("vehicleColor"), "vehicleOperationLicense", v.optString("vehicleTransportCode")));
        J.merge(w, J.o("isPoundsRoom", 2, "poundsRoomId", g.optString("consignorId"), "isLoaded", 1, "isLoadingAfter", 0, "loadLal", r.str("loadLal"),
                "loadingAreaName", r.str("loadingAreaName"), "loadingAreaAddress", r.str("loadingAreaAddress"), "loadedDate", System.currentTimeMillis()));
        addTail(r.store, w, me.optString("id"), 2, "磅房装车 " + r.str("loadingAreaName"), r.str("image"));
        takeWeight(r.store, g);
        return Reply.ok("操作成功", w.toString());
    }

    private static Object autoArrive(Req r) {
        JSONObject me = r.me();
        String did = r.has("driverId") ? r.str("driverId") : me.optString("id");
        JSONObject w = r.has("waybillId") ? driverWaybill(r, r.str("waybillId"))
                : r.store.waybills.first(x -> x.optString("driverId").equals(did) && x.optString("goodsId").equals(r.str("goodsId")) && x.optInt("status") == 1);
        if (w == null) throw new ApiError(1, "没有运输中的运单");
        arrive(r.store, w, 1, r.str("unloadLal"));
        J.merge(w, J.o("isUnloadingAfter", 0, "unloadingAreaName", r.str("unloadingAreaName"), "unloadingAreaAddress", r.str("unloadingAreaAddress")));
        addTail(r.store, w, me.optString("id"), 4, "磅单 " + r.str("unloadingAreaName"), r.str("image"));
        return Reply.ok("操作成功", w.toString());
    }

    /** The carrier assigns a goods to its familiar drivers. */
    private static Object makeCargo(Req r) {
        JSONObject me = r.me();
        JSONObject g = r.store.goods.need(r.str("goodsId"));
        if (g.optInt("status") != GoodsApi.OPEN) throw new ApiError(1, "该货源已下架");
        JSONArray vs = r.array("vehicles");
        if (vs.length() == 0) throw new ApiError(1, "请选择司机");
        int n = 0;
        for (int i = 0; i < vs.length(); i++) {
            JSONObject x = vs.optJSONObject(i);
            String did = x.optString("driverId");
            if (r.store.actualCars.first(c -> c.optString("carrierId").equals(me.optString("id")) && c.optString("driverId").equals(did)) == null)
                throw new ApiError(1, "司机" + did + "不在您的熟车中");
            JSONObject w = create(r.store, g, did, x.optDouble("freight", 0), x.optDouble("weight", 0), 0, 0, me.optString("id"));
            JSONObject v = r.store.vehicles.get(x.optString("vehicleId"));
            if (v != null) J.merge(w, J.o("vehicleId", v.optString("id"), "vehicleNumber", v.optString("vehicleNumber")));
            J.merge(w, J.o("carrierId", me.optString("id"), "personName", r.str("personName"), "personPhone", r.str("personPhone")));
            n++;
        }
        takeWeight(r.store, g);
        return Reply.ok("ok", "分配成功，共生成" + n + "个运单");
    }
}
