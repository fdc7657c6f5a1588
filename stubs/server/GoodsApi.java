// Stand-in backend (package server): goods / cargo sources, dictionaries, familiar consignors, quotes.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class GoodsApi {
    private GoodsApi() {
    }

    /** goods.status: 0 发货中, 1 已完成 (fully dispatched), 2 已取消. */
    static final int OPEN = 0, DONE = 1, CANCELLED = 2;

    static final String[][] GOODS_TYPES = {{"0100", "煤炭及制品"}, {"0200", "石油、天然气及制品"}, {"0300", "金属矿石"}, {"0400", "钢铁"},
            {"0500", "矿建材料"}, {"0600", "水泥"}, {"0700", "木材"}, {"0800", "非金属矿石"}, {"0900", "化肥及农药"}, {"1000", "盐"},
            {"1100", "粮食"}, {"1200", "机械、设备、电器"}, {"1300", "轻工原料及制品"}, {"1400", "有色金属"}, {"1500", "轻工医药产品"},
            {"1601", "鲜活农产品"}, {"1602", "冷藏冷冻货物"}, {"1700", "商品汽车"}, {"1800", "其他"}};
    static final String[] PACKAGE_TYPES = {"纸箱", "木箱", "托盘", "袋装", "桶装", "散装", "裸装"};
    static final String[] VEHICLE_TYPES = {"平板", "高栏", "厢式", "冷藏", "自卸", "集装箱", "罐式", "危险品"};
    static final String[] VEHICLE_LENGTHS = {"4.2米", "5.2米", "6.8米", "7.6米", "9.6米", "12.5米", "13米", "13.7米", "16米", "17.5米"};
    static final String[] HANDLING = {"一装一卸", "一装两卸", "两装一卸", "两装两卸"};
    static final String[][] WLHY_VEHICLE_TYPES = {{"H01", "重型普通货车"}, {"H02", "重型厢式货车"}, {"H04", "重型罐式货车"}, {"H05", "重型平板货车"},
            {"H06", "重型集装厢车"}, {"H07", "重型自卸货车"}, {"H09", "重型仓栅式货车"}, {"H11", "中型普通货车"}, {"H12", "中型厢式货车"},
            {"H31", "轻型普通货车"}, {"H32", "轻型厢式货车"}, {"Q11", "重型半挂牵引车"}, {"Z11", "重型集装箱半挂车"}};

    private static final String[] GOODS_FIELDS = {"carType", "goodsType", "goodsTypeCode", "packageType", "vehicleType", "vehicleLength",
            "handlingMode", "goodsName", "loadingName", "loadingPhone", "unloadingName", "unloadingPhone", "loadingAreaCode", "unloadingAreaCode",
            "loadingArea", "unloadingArea", "loadingTime", "unloadingTime", "agreement", "innerNum", "invoiceId", "invoiceCopyTitle"};

    static void register(FreightServer s) {
        s.route("/v1/consignor/goods/list", r -> Req.list(r.page(filtered(r, openGoods(r.store)), g -> driverRow(r.store, g, ""))));
        s.route("/v1/consignor/goods/publishGoodsList", r -> J.o("records", consignorPage(r, OPEN)));
        s.route("/v1/consignor/goods/historyGoodsList", r -> J.o("records", consignorPage(r, -1)));
        s.route("/v1/consignor/goods/sendGoods", GoodsApi::sendGoods);
        s.route("/v1/consignor/goods/cnacel", r -> {
            JSONObject g = mine(r, r.str("goodsId"));
            if (g.optInt("status") != OPEN) throw new ApiError(3, "该货源已" + (g.optInt("status") == DONE ? "完成" : "取消") + "，不能取消");
            J.put(g, "status", CANCELLED);
            for (JSONObject b : r.store.bargains.find(b -> b.optString("goodsId").equals(g.optString("id")) && b.optInt("status") == 1))
                J.put(b, "status", 3);
            return Reply.ok("已取消", null);
        });
        s.route("/v1/consignor/basicDictgoodsDict", r -> {
            JSONArray gt = new JSONArray();
            for (String[] t : GOODS_TYPES) gt.put(J.o("code", t[0], "name", t[1]));
            return J.o("goodsType", gt, "packageType", names(PACKAGE_TYPES), "vehicleType", names(VEHICLE_TYPES),
                    "vehicleLength", names(VEHICLE_LENGTHS), "handlingType", names(HANDLING));
        });
        s.route("/v1/driver/basicDict/list", r -> {
            JSONArray a = new JSONArray();
            if (r.str("dictType").equals("VEHICLE_LENGTH")) for (String l : VEHICLE_LENGTHS) a.put(J.o("label", l, "value", l));
            else if (r.str("dictType").equals("WLHY_VEHICLE_TYPE")) for (String[] t : WLHY_VEHICLE_TYPES) a.put(J.o("label", t[1], "value", t[0]));
            else throw new ApiError(1, "未知的字典类型: " + r.str("dictType"));
            return a;
        });
        s.prefix("/v1/driver/goods/", GoodsApi::driverGoods);
        s.route("/v1/driver/goodslist", r -> {
            String me = r.uid();
            List<JSONObject> rows = openGoods(r.store);
            if (r.has("consignorId")) rows.removeIf(g -> !g.optString("consignorId").equals(r.str("consignorId")) || g.optString("id").equals(r.str("id")));
            rows.removeIf(g -> !visibleTo(g, me));
            return Req.list(r.page(filtered(r, rows), g -> driverRow(r.store, g, me)));
        });
        s.route("/v1/driver/goods/familiar", r -> {
            String me = r.uid();
            List<JSONObject> rows = openGoods(r.store);
            rows.removeIf(g -> !visibleTo(g, me) || r.store.familiarConsignors.first(f -> f.optString("driverId").equals(me)
                    && f.optString("consignorId").equals(g.optString("consignorId"))) == null);
            return Req.list(r.page(filtered(r, rows), g -> driverRow(r.store, g, me)));
        });
        s.route("/v1/driver/goods/familiarList", r -> {
            String me = r.uid();
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject f : r.store.familiarConsignors.find(f -> f.optString("driverId").equals(me))) {
                JSONObject c = r.store.users.get(f.optString("consignorId"));
                if (c != null) rows.add(c);
            }
            return r.page(rows, c -> familiarRow(r.store, c));
        });
        s.route("/v1/driver/goods/selectConsignorList", r -> {
            String name = r.str("name");
            List<JSONObject> rows = r.store.users.find(u -> AccountApi.consignor(u) && !u.optBoolean("cancelled")
                    && (name.isEmpty() || u.optString("name").contains(name) || u.optString("companyName").contains(name) || u.optString("phone").equals(name)));
            String me = r.uid();
            // A consignor not yet familiar has an empty id (the app then offers 添加).
            return r.page(rows, c -> r.store.familiarConsignors.first(f -> f.optString("driverId").equals(me) && f.optString("consignorId").equals(c.optString("id"))) != null
                    ? familiarRow(r.store, c) : J.put(familiarRow(r.store, c), "id", ""));
        });
        s.route("/v1/driver/goods/addFamiliar", r -> {
            String me = r.uid();
            JSONObject c = r.store.users.need(r.str("consignorId"));
            if (!AccountApi.consignor(c)) throw new ApiError(1, "该用户不是货主");
            if (r.store.familiarConsignors.first(f -> f.optString("driverId").equals(me) && f.optString("consignorId").equals(c.optString("id"))) != null)
                throw new ApiError(1, "已是熟货主");
            r.store.familiarConsignors.add(J.o("driverId", me, "consignorId", c.optString("id")));
            return Reply.ok("添加成功", null);
        });
        s.route("/v1/driver/goods/delFamiliar", r -> {
            String me = r.uid();
            JSONObject f = r.store.familiarConsignors.first(x -> x.optString("driverId").equals(me) && x.optString("consignorId").equals(r.str("id")));
            if (f == null) throw new ApiError(1, "熟货主不存在");
            r.store.familiarConsignors.remove(f.optString("id"));
            return Reply.ok("删除成功", null);
        });
        s.route("/v1/driver/relevance/contact", r -> {
            JSONObject g = r.store.goods.need(r.str("goodsId"));
            touch(r.store, g, r.uid(), 1);
            return null;
        });
        s.route("/v1/consignor/relevance/list", r -> {
            String me = r.uid();
            JSONObject g = mine(r, r.str("goodsId"));
            int type = r.num("type", 1);
            JSONArray a = new JSONArray();
            for (JSONObject x : r.store.relevance.find(x -> x.optString("goodsId").equals(g.optString("id")) && x.optInt("type") == type)) {
                JSONObject d = r.store.users.get(x.optString("driverId"));
                if (d != null) a.put(J.put(driverListRow(r.store, d, me, g), "count", x.optInt("count")));
            }
            return Req.list(a);
        });
        s.route("/v1/consignor/bargain/list", r -> bargains(r, mine(r, r.str("goodsId"))));
        s.route("/v1/consignor/bargain/isThrough", GoodsApi::isThrough);
        s.route("/v1/driver/bargain/create", GoodsApi::bargainCreate);
        s.route("/v1/Actual/getCompanys", r -> {
            r.me();
            Map<String, JSONObject> m = new LinkedHashMap<>();
            for (JSONObject g : openGoods(r.store)) {
                JSONObject c = r.store.users.get(g.optString("consignorId"));
                if (c != null) m.putIfAbsent(companyKey(c), J.o("id", companyKey(c), "name", c.optString("companyName").isEmpty() ? c.optString("name") : c.optString("companyName")));
            }
            return J.arr(m.values());
        });
        s.route("/v1/Actual/goodslist", r -> {
            r.me();
            String company = r.str("companyId");
            boolean regular = r.str("isRegular").equals("1");
            List<JSONObject> rows = openGoods(r.store);
            rows.removeIf(g -> {
                JSONObject c = r.store.users.get(g.optString("consignorId"));
                return c == null || !companyKey(c).equals(company) || regular == g.optString("loadingTime").isEmpty();
            });
            return r.page(rows, g -> actualRow(r.store, g));
        });
        s.route("/v1/Actual/goods/detail", r -> {
            r.me();
            JSONObject g = r.store.goods.need(r.str("goodsId"));
            return J.merge(actualRow(r.store, g), J.pick(g, "carType", "goodsType", "vehicleType", "vehicleLength", "agreement", "freight",
                    "loadingAreaCode", "unloadingAreaCode", "loadingName", "loadingPhone", "unloadingName", "unloadingPhone", "consignorId"));
        });
    }

    static JSONArray names(String[] a) {
        JSONArray out = new JSONArray();
        for (String n : a) out.put(n);
        return out;
    }

    /** The "company" a consignor publishes under: its companyId, or its own id. */
    static String companyKey(JSONObject c) {
        return c.optString("companyId").isEmpty() ? c.optString("id") : c.optString("companyId");
    }

    static List<JSONObject> openGoods(Store st) {
        return st.goods.find(g -> g.optInt("status") == OPEN);
    }

    static boolean visibleTo(JSONObject g, String driverId) {
        String ids = g.optString("driverIds");
        return ids.isEmpty() || ("," + ids + ",").contains("," + driverId + ",");
    }

    /** The caller's own goods, or code 1. */
    static JSONObject mine(Req r, String goodsId) {
        JSONObject g = r.store.goods.need(goodsId);
        if (!g.optString("consignorId").equals(r.uid())) throw new ApiError(1, "不是您发布的货源");
        return g;
    }

    /** An area code filter: 370300 (city) matches 370303 (district); 370000 the whole province. */
    static boolean areaMatch(String filter, String code) {
        String f = filter.trim();
        if (f.isEmpty()) return true;
        while (f.length() > 2 && f.endsWith("00")) f = f.substring(0, f.length() - 2);
        return code.startsWith(f);
    }

    static boolean optionMatch(String filter, String value) {
        if (filter.isEmpty() || filter.equals("不限")) return true;
        if (value.isEmpty() || value.equals("不限")) return true;
        for (String f : filter.split(",")) if (!f.isEmpty() && (value.equals(f) || value.contains(f))) return true;
        return false;
    }

    static List<JSONObject> filtered(Req r, List<JSONObject> rows) {
        rows.removeIf(g -> !areaMatch(r.str("loadingAreaCode"), g.optString("loadingAreaCode"))
                || !areaMatch(r.str("unloadingAreaCode"), g.optString("unloadingAreaCode"))
                || !optionMatch(r.str("carType"), g.optString("carType"))
                || !optionMatch(r.str("vehicleLength"), g.optString("vehicleLength"))
                || !optionMatch(r.str("vehicleType"), g.optString("vehicleType")));
        return rows;
    }

    static String mask(String phone) {
        return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
    }

    /** A goods row as the driver lists and detail read it. */
    static JSONObject driverRow(Store st, JSONObject g, String driverId) {
        JSONObject c = st.users.get(g.optString("consignorId"));
        boolean shield = g.optInt("isShieldConsignor") == 1;
        boolean taken = !driverId.isEmpty() && st.waybills.first(w -> w.optString("goodsId").equals(g.optString("id"))
                && w.optString("driverId").equals(driverId) && w.optInt("status") != 0) != null;
        JSONObject o = J.pick(g, "id", "consignorId", "loadingArea", "unloadingArea", "loadingAreaCode", "unloadingAreaCode", "goodsName", "goodsType",
                "weight", "volume", "freight", "handlingMode", "carType", "vehicleType", "vehicleLength", "packageType", "agreement", "freshTime",
                "createDate", "loadingDate", "loadingTime", "unloadingDate", "unloadingTime", "isShieldConsignor", "loadingName", "loadingPhone",
                "unloadingName", "unloadingPhone", "innerNum", "status");
        String phone = c == null ? "" : c.optString("phone");
        J.merge(o, J.o("yardmanId", g.optString("consignorId"), "consignor", c == null ? "" : c.optString("name"),
                "consignorName", c == null ? "" : c.optString("name"), "consignorHeadIcon", c == null ? "" : c.optString("headIcon"),
                "consignorPhone", shield ? "" : phone, "consignorPhoneR", taken ? phone : "",
                "consignorDeposit", c == null ? 0 : c.optDouble("deposit", 0), "companyId", c == null ? "" : c.optString("companyId"),
                "companyName", c == null ? "" : c.optString("companyName"),
                "isInvoice", g.optString("invoiceId").isEmpty() ? 0 : 1, "isAppoint", g.optString("driverIds").isEmpty() ? 0 : 1));
        return o;
    }

    /** A goods row of the consignor's own lists (publish / history): counts computed from waybills, bargains and relevance. */
    static JSONObject consignorRow(Store st, JSONObject g) {
        String id = g.optString("id");
        JSONObject o = J.copy(g);
        o.remove("driverIds");
        double w = 0, v = 0, sum = 0;
        int n = 0, b = 0;
        for (JSONObject x : st.waybills.find(x -> x.optString("goodsId").equals(id) && x.optInt("status") != 0)) {
            n++;
            w += x.optDouble("weight", 0);
            v += x.optDouble("volume", 0);
        }
        for (JSONObject x : st.bargains.find(x -> x.optString("goodsId").equals(id))) {
            b++;
            sum += x.optDouble("freight", 0);
        }
        int look = 0, contact = 0;
        for (JSONObject x : st.relevance.find(x -> x.optString("goodsId").equals(id))) {
            if (x.optInt("type") == 1) contact += x.optInt("count");
            else look += x.optInt("count");
        }
        return J.merge(o, J.o("order", n, "orderWeight", Store.round(w), "orderVolume", Store.round(v), "bargain", b, "bargainSum", Store.round(sum),
                "look", look, "contact", contact));
    }

    private static JSONArray consignorPage(Req r, int status) {
        String me = r.uid();
        long before = r.has("createDate") ? Store.parseDate(r.str("createDate")) : 0;
        List<JSONObject> rows = r.store.goods.find(g -> g.optString("consignorId").equals(me)
                && (status >= 0 ? g.optInt("status") == status : g.optInt("status") != OPEN)
                && (before <= 0 || g.optLong("createDate") <= before));
        return r.pageNo(rows, g -> consignorRow(r.store, g), "page", 1);
    }

    /** A familiar-consignor row (driver side). */
    static JSONObject familiarRow(Store st, JSONObject c) {
        String cid = c.optString("id");
        return J.o("id", cid, "consignorId", cid, "headIcon", c.optString("headIcon"), "name", c.optString("name"), "companyName", c.optString("companyName"),
                "phone", c.optString("phone"), "count", st.goods.count(g -> g.optString("consignorId").equals(cid) && g.optInt("status") == OPEN));
    }

    /** A driver row for the consignor's per-goods lists: id is the driver id; count = waybills with this consignor. */
    static JSONObject driverListRow(Store st, JSONObject d, String consignorId, JSONObject g) {
        String did = d.optString("id");
        JSONObject v = ProfileApi.vehicleOf(st, did);
        JSONObject w = g == null ? null : st.waybills.first(x -> x.optString("goodsId").equals(g.optString("id")) && x.optString("driverId").equals(did));
        JSONObject c = st.users.get(consignorId);
        return J.merge(J.pick(v, "vehicleNumber", "vehicleLength", "vehicleType"), J.o("id", did, "driverId", did, "headIcon", d.optString("headIcon"),
                "name", d.optString("name"), "phone", d.optString("phone"), "location", d.optString("adr", d.optString("areaName")),
                "consignorPhone", c == null ? "" : c.optString("phone"),
                "count", st.waybills.count(x -> x.optString("driverId").equals(did) && x.optString("consignorId").equals(consignorId)),
                "status", w == null ? 0 : Math.min(4, w.optInt("status")), "waybillId", w == null ? "" : w.optString("id")));
    }

    static JSONObject actualRow(Store st, JSONObject g) {
        JSONObject c = st.users.get(g.optString("consignorId"));
        return J.merge(J.pick(g, "id", "loadingArea", "unloadingArea", "goodsName", "weight", "volume", "handlingMode", "freshTime", "goodsType",
                        "carType", "vehicleType", "vehicleLength", "loadingTime", "loadingDate"),
                J.o("consignorName", c == null ? "" : c.optString("name"), "consignorPhone", c == null ? "" : c.optString("phone")));
    }

    /** Counts a driver's view (type 2) or call (type 1) of a goods. */
    static void touch(Store st, JSONObject g, String driverId, int type) {
        JSONObject x = st.relevance.first(o -> o.optString("goodsId").equals(g.optString("id")) && o.optString("driverId").equals(driverId) && o.optInt("type") == type);
        if (x == null) st.relevance.add(J.o("goodsId", g.optString("id"), "driverId", driverId, "type", type, "count", 1));
        else J.put(x, "count", x.optInt("count") + 1);
    }

    /** A new goods from the publish form fields, owned by the consignor. */
    static JSONObject newGoods(Req r, JSONObject consignor, JSONObject from) {
        JSONObject g = new JSONObject();
        for (String k : GOODS_FIELDS) J.put(g, k, from.optString(k));
        if (g.optString("agreement").isEmpty()) J.put(g, "agreement", from.optString("agreement-panel"));
        if (g.optString("goodsName").isEmpty()) throw new ApiError(1, "请填写货物名称");
        if (g.optString("loadingArea").isEmpty() || g.optString("unloadingArea").isEmpty()) throw new ApiError(1, "请选择装卸货地址");
        double weight = from.optDouble("weight", 0), volume = from.optDouble("volume", 0);
        if (Double.isNaN(weight)) weight = 0;
        if (Double.isNaN(volume)) volume = 0;
        if (weight <= 0 && volume <= 0) throw new ApiError(1, "请填写重量或体积");
        double freight = from.optDouble("freight", 0);
        long now = System.currentTimeMillis();
        long ld = Store.parseDate(from.optString("loadingDate")), ud = Store.parseDate(from.optString("unloadingDate"));
        J.merge(g, J.o("consignorId", consignor.optString("id"), "weight", weight, "volume", volume, "freight", Double.isNaN(freight) ? 0 : freight,
                "isShieldConsignor", from.optInt("isShieldConsignor", 0), "loadingDate", ld > 0 ? ld : now, "unloadingDate", ud > 0 ? ud : now,
                "status", OPEN, "freshTime", now, "driverIds", ""));
        return r.store.goods.add(g);
    }

    private static Object sendGoods(Req r) {
        JSONObject me = r.me();
        if (!AccountApi.consignor(me)) throw new ApiError(1, "只有货主可以发货");
        JSONObject from = new JSONObject();
        for (Map.Entry<String, String> e : r.params.entrySet()) J.put(from, e.getKey(), e.getValue());
        JSONObject g = newGoods(r, me, from);
        List<String> drivers = r.ids("driverIds");
        if (!drivers.isEmpty()) {
            J.put(g, "driverIds", String.join(",", drivers));
            for (String d : drivers)
                r.store.notify(d, me.optString("id"), "指定货源", me.optString("name") + "向您指定了货源：" + g.optString("loadingArea") + "—" + g.optString("unloadingArea")
                        + " " + g.optString("goodsName"), J.o("code", 0, "goodsId", g.optString("id")), false);
        }
        return Reply.ok("发货成功", new JSONArray().put(g.optString("id")));
    }

    private static Object driverGoods(Req r) {
        String me = r.uid();
        JSONObject g = r.store.goods.need(r.rest);
        if (r.user != null && !AccountApi.consignor(r.user)) touch(r.store, g, me, 2);
        return driverRow(r.store, g, me);
    }

    private static JSONArray bargains(Req r, JSONObject g) {
        JSONArray a = new JSONArray();
        for (JSONObject b : r.store.bargains.find(b -> b.optString("goodsId").equals(g.optString("id")))) {
            JSONObject d = r.store.users.get(b.optString("driverId"));
            a.put(J.merge(J.pick(b, "id", "driverId", "driverName", "driverPhone", "vehicleNumber", "createDate", "location", "freight", "status", "goodsId"),
                    J.o("headIcon", d == null ? "" : d.optString("headIcon"))));
        }
        return a;
    }

    private static Object bargainCreate(Req r) {
        JSONObject me = r.me();
        JSONObject g = r.store.goods.need(r.str("goodsId"));
        if (g.optInt("status") != OPEN) throw new ApiError(1, "该货源已下架");
        if (!visibleTo(g, me.optString("id"))) throw new ApiError(1, "该货源为指定司机货源");
        double freight = r.dbl("freight");
        if (freight <= 0) throw new ApiError(1, "请输入报价金额");
        String driverId = r.has("driverId") ? r.str("driverId") : me.optString("id");
        JSONObject d = r.store.users.get(driverId);
        if (d == null) throw new ApiError(1, "司机不存在");
        JSONObject v = ProfileApi.vehicleOf(r.store, driverId);
        JSONObject b = r.store.bargains.add(J.o("goodsId", g.optString("id"), "consignorId", g.optString("consignorId"), "driverId", driverId,
                "driverName", r.has("driverName") ? r.str("driverName") : d.optString("name"), "driverPhone", r.has("driverPhone") ? r.str("driverPhone") : d.optString("phone"),
                "vehicleNumber", r.has("vehicleNumber") ? r.str("vehicleNumber") : v == null ? "" : v.optString("vehicleNumber"),
                "freight", freight, "location", r.str("location"), "areaCode", r.str("areaCode"), "latitude", r.str("latitude"), "longitude", r.str("longitude"),
                "offeredBy", me.optString("id"), "status", 1));
        r.store.notify(g.optString("consignorId"), driverId, "新的报价", b.optString("driverName") + "对" + g.optString("goodsName") + "报价" + Store.yuan(freight) + "元",
                J.o("code", 14, "goodsId", g.optString("id")), true);
        return Reply.ok("报价成功", null);
    }

    private static Object isThrough(Req r) {
        JSONObject me = r.me();
        int status = r.num("status", 0);
        if (status != 2 && status != 3) throw new ApiError(1, "status应为2(同意)或3(拒绝)");
        JSONArray out = new JSONArray();
        JSONObject g = null;
        for (String id : r.ids("bargainIds")) {
            JSONObject b = r.store.bargains.need(id);
            g = mine(r, b.optString("goodsId"));
            if (b.optInt("status") != 1) throw new ApiError(1, "该报价已处理");
            J.put(b, "status", status);
            if (status == 2) {
                if (g.optInt("status") != OPEN) throw new ApiError(1, "该货源已下架");
                JSONObject w = WaybillApi.create(r.store, g, b.optString("driverId"), b.optDouble("freight", 0), g.optDouble("weight", 0), g.optDouble("volume", 0), 0, me.optString("id"));
                J.put(b, "waybillId", w.optString("id"));
                WaybillApi.takeWeight(r.store, g);
            } else {
                r.store.notify(b.optString("driverId"), me.optString("id"), "报价被拒绝", "您对" + g.optString("goodsName") + "的报价未被采纳", null, false);
            }
        }
        return g == null ? out : bargains(r, g);
    }

    /** Marks goods fully dispatched and refuses its pending quotes. */
    static void closeGoods(Store st, JSONObject g) {
        J.put(g, "status", DONE);
        for (JSONObject b : st.bargains.find(b -> b.optString("goodsId").equals(g.optString("id")) && b.optInt("status") == 1)) J.put(b, "status", 3);
    }
}
