// Stand-in backend (package server): vehicles / drivers / fleets / familiar cars, empty-vehicle notices, driver lines.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class VehicleApi {
    private VehicleApi() {
    }

    private static final String PROVINCES = "京11津12冀13晋14蒙15辽21吉22黑23沪31苏32浙33皖34闽35赣36鲁37豫41鄂42湘43粤44桂45琼46渝50川51贵52云53藏54陕61甘62青63宁64新65";
    private static final String[] VEHICLE_FIELDS = {"trailerNumber", "trailerCertiImg", "vehicleImg", "vehicleCertiImg", "vehicleNumber", "vehicleTonnage",
            "vehicleLength", "vehicleType", "vehicleTypeCode", "vehicleWeight", "vehicleTransportCode", "vehicleColor", "owner", "useCharacter", "vin",
            "issuingOrganizations", "registerDate", "issueDate", "vehicleEnergyType", "engineNumber", "mainVehicleImg"};

    static void register(FreightServer s) {
        s.route("/v1/consignor/commonVehicle/getPullLoading", VehicleApi::commonVehicles);
        s.route("/v1/consignor/commonVehicle/findPlatVehicles", VehicleApi::findPlatVehicles);
        s.route("/v1/consignor/commonVehicle/addCar", r -> {
            String me = r.uid();
            int n = 0;
            for (String id : r.ids("driverIds")) {
                JSONObject d = r.store.users.need(id);
                if (!isDriver(d)) throw new ApiError(1, d.optString("name") + "不是司机");
                if (r.store.commonVehicles.first(c -> c.optString("consignorId").equals(me) && c.optString("driverId").equals(id)) != null) continue;
                r.store.commonVehicles.add(J.o("consignorId", me, "driverId", id));
                n++;
            }
            if (n == 0) throw new ApiError(1, "所选车辆已在熟车列表中");
            return Reply.ok("添加成功" + n + "辆熟车", null);
        });
        s.route("/v1/consignor/commonVehicle/removeCar", r -> {
            String me = r.uid();
            JSONObject c = r.store.commonVehicles.first(x -> x.optString("consignorId").equals(me) && x.optString("driverId").equals(r.str("driverId")));
            if (c == null) throw new ApiError(1, "熟车不存在");
            r.store.commonVehicles.remove(c.optString("id"));
            return Reply.ok("操作成功", null);
        });
        s.route("/v1/consignor/commonVehicle/lastLocation", r -> {
            r.me();
            JSONObject d = r.store.users.need(r.str("userId"));
            if (d.optString("lat").isEmpty()) throw new ApiError(1, "暂无该车辆位置");
            return J.pick(d, "lat", "lon", "adr", "areaName", "areaNameFull", "locTime");
        });
        s.route("/v1/consignor/invite", r -> {
            JSONObject me = r.me();
            String phone = r.need("phone", "手机号");
            if (!phone.matches("1\\d{10}")) throw new ApiError(1, "手机号格式不正确");
            if (r.store.userByPhone(phone) != null) throw new ApiError(1, "该手机号已注册");
            System.out.println("[server] invite SMS to " + phone + ": " + me.optString("name") + "邀请您注册成为司机，邀请码 " + me.optString("id"));
            return Reply.ok("发送成功", null);
        });
        s.route("/v1/driver/ownerManager/drivers", r -> {
            String me = r.uid();
            String q = r.str("searchText");
            List<JSONObject> rows = r.store.users.find(u -> u.optString("ownerId").equals(me) && !u.optBoolean("cancelled")
                    && (q.isEmpty() || u.optString("name").contains(q) || u.optString("phone").contains(q)));
            return r.pageNo(rows, u -> fleetDriver(r.store, u), "page", 1);
        });
        s.route("/v1/driver/ownerManager/vehicles", r -> {
            String me = r.uid();
            String q = r.str("searchText");
            List<JSONObject> rows = r.store.vehicles.find(v -> v.optString("ownerId").equals(me) && (q.isEmpty() || v.optString("vehicleNumber").contains(q)));
            return r.pageNo(rows, v -> {
                JSONObject d = r.store.users.get(v.optString("driverId"));
                return J.o("vehicleId", v.optString("id"), "vehicleIsAudit", v.optInt("isAudit"), "vehicleNumber", v.optString("vehicleNumber"),
                        "vehicleImg", v.optString("vehicleImg"), "vehicleLength", v.optString("vehicleLength"), "vehicleType", v.optString("vehicleType"),
                        "driverId", v.optString("driverId"), "name", d == null ? "" : d.optString("name"), "phone", d == null ? "" : d.optString("phone"));
            }, "page", 1);
        });
        s.route("/v1/driver/ownerManager/vehicle", VehicleApi::saveVehicle);
        s.route("/v1/driver/ownerManager/previewInfo", r -> {
            r.me();
            JSONObject v = r.store.vehicles.get(r.str("vehicleId"));
            JSONObject d = r.store.users.get(r.str("driverId"));
            if (d == null && r.has("driverPhone")) d = r.store.userByPhone(r.str("driverPhone"));
            if (d == null && v != null) d = r.store.users.get(v.optString("driverId"));
            if (v == null && d != null) v = ProfileApi.vehicleOf(r.store, d.optString("id"));
            if (d == null && v == null) throw new ApiError(1, "未找到司机或车辆");
            if (d != null && !isDriver(d)) throw new ApiError(1, "该用户不是司机");
            JSONObject o = J.pick(v, VEHICLE_FIELDS);
            J.merge(o, J.o("vehicleId", v == null ? "" : v.optString("id"), "ownerId", v == null ? (d == null ? "" : d.optString("ownerId")) : v.optString("ownerId")));
            return J.merge(o, J.merge(J.pick(d, "id>userId", "name", "phone", "idNumber", "headIcon", "idImg", "driverLicense"), J.o()));
        });
        s.route("/v1/driver/ownerManager/inviteDriver", r -> {
            JSONObject me = r.me();
            JSONObject d = r.store.userByPhone(r.need("driverPhone", "司机手机号"));
            if (d == null) throw new ApiError(1, "该手机号未注册");
            if (!isDriver(d) || d == me) throw new ApiError(1, "只能邀请司机");
            if (d.optString("ownerId").equals(me.optString("id"))) throw new ApiError(1, "该司机已在您的车队");
            if (!d.optString("ownerId").isEmpty()) throw new ApiError(1, "该司机已加入其他车队");
            r.store.notify(d.optString("id"), me.optString("id"), "车队邀请", "车主" + me.optString("name") + "(" + me.optString("phone") + ")邀请您加入车队",
                    J.o("code", 22, "ownerId", me.optString("id")), true);
            return Reply.ok("提交成功", null);
        });
        s.route("/v1/driver/ownerManager/inviteProcessor", r -> {
            JSONObject me = r.me();
            String owner = r.str("ownerId");
            JSONObject m = r.store.messages.first(x -> x.optString("userId").equals(me.optString("id")) && x.optString("sendUserId").equals(owner)
                    && x.optString("extra").contains("\"code\":22") && x.optInt("handle") == 0);
            if (m == null) throw new ApiError(1, "邀请不存在或已处理");
            if (!me.optString("ownerId").isEmpty() && !me.optString("ownerId").equals(owner)) throw new ApiError(1, "您已加入其他车队");
            J.put(m, "handle", 1);
            J.merge(me, J.o("ownerId", owner, "type", 8));
            r.store.notify(owner, me.optString("id"), "邀请已同意", me.optString("name", me.optString("phone")) + "已加入您的车队", null, false);
            return Reply.ok("添加成功", null);
        });
        s.route("/v1/driver/ownerManager/distribution", r -> {
            String me = r.uid();
            JSONObject v = ownVehicle(r, r.str("vehicleId"));
            JSONObject d = fleetMember(r, r.str("driverId"));
            for (JSONObject x : r.store.vehicles.find(x -> x.optString("driverId").equals(d.optString("id")) && x != v)) J.put(x, "driverId", me);
            J.put(v, "driverId", d.optString("id"));
            JSONArray a = new JSONArray();
            for (JSONObject u : r.store.users.find(u -> u.optString("ownerId").equals(me))) a.put(fleetDriver(r.store, u));
            return a;
        });
        s.route("/v1/driver/ownerManager/delVehicle", r -> {
            JSONObject v = ownVehicle(r, r.str("vehicleId"));
            if (r.store.waybills.first(w -> w.optString("vehicleId").equals(v.optString("id")) && w.optInt("status") == 1) != null)
                throw new ApiError(1, "车辆有运输中的运单，不能删除");
            r.store.vehicles.remove(v.optString("id"));
            return Reply.ok("删除成功", null);
        });
        s.route("/v1/driver/ownerManager/unbindDriver", r -> {
            String me = r.uid();
            JSONObject d = fleetMember(r, r.str("driverId"));
            J.merge(d, J.o("ownerId", "", "type", 2));
            for (JSONObject v : r.store.vehicles.find(v -> v.optString("driverId").equals(d.optString("id")) && v.optString("ownerId").equals(me)))
                J.put(v, "driverId", me);
            r.store.notify(d.optString("id"), me, "车队通知", "您已被移出车队", null, false);
            return Reply.ok("关系已经解除", null);
        });
        s.route("/v1/driver/ownerManager/isDriver", r -> {
            JSONObject o = r.store.users.get(r.me().optString("ownerId"));
            return o == null ? "" : J.pick(o, "id", "headIcon", "name", "phone", "idNumber");
        });
        s.route("/v1/driver/ownerManager/couponAmount", r -> Store.round(Coupons.total(r.store, r.uid(), r.num("type", 1))));
        s.route("/v1/driver/ownerManager/distributionCoupon", r -> {
            String me = r.uid();
            JSONObject d = fleetMember(r, r.str("driverId"));
            double money = r.dbl("money");
            int type = r.num("type", 1);
            if (money <= 0) throw new ApiError(1, "请输入金额");
            if (money > Coupons.total(r.store, me, type) + 0.0001) throw new ApiError(1, "卡券余额不足");
            JSONObject from = r.store.userCoupons.first(c -> c.optString("userId").equals(me) && c.optInt("type") == type);
            String shop = from == null ? "" : from.optString("shopName"), brand = from == null ? "" : from.optString("brand");
            Coupons.use(r.store, me, type, money, "分配给司机" + d.optString("name"));
            r.store.userCoupons.add(J.o("userId", d.optString("id"), "type", type, "money", money, "couponNumber", "KQ" + r.store.nextId(),
                    "shopName", shop, "brand", brand, "fromUserId", me));
            return Reply.ok("提交成功", null);
        });
        s.route("/v1/driver/userDriver/findMyVehicles", r -> {
            JSONArray a = new JSONArray();
            for (JSONObject d : WaybillApi.myDrivers(r.store, r.me())) {
                JSONObject v = r.store.vehicles.first(x -> x.optString("driverId").equals(d.optString("id")));
                if (v != null) a.put(J.o("userId", d.optString("id"), "name", d.optString("name"), "phone", d.optString("phone"), "vehicleId", v.optString("id"),
                        "vehicleNumber", v.optString("vehicleNumber"), "isAudit", Math.min(v.optInt("isAudit"), d.optInt("isAudit"))));
            }
            return a;
        });
        s.route("/v1/driver/userDriver/checkVehicleNumber", r -> {
            r.me();
            String plate = r.str("vehicleNumber");
            return plateOk(plate) && rtcNo(r.store, plate, r.str("vco")).equals(r.str("rtcNo"));
        });
        s.route("/v1/driver/userDriver/getvQueryRTCNo", r -> {
            r.me();
            String plate = r.str("vehicleNumber");
            if (!plateOk(plate)) throw new ApiError(1, "车牌号格式不正确");
            return rtcNo(r.store, plate, r.str("vco"));
        });
        s.route("/v1/driver/userDriver/getQualificationInfo", r -> {
            r.me();
            return ProfileApi.idNumberOk(r.str("idNumber")) && r.has("personName") ? r.str("idNumber").toUpperCase() : "";
        });
        s.route("/v1/Actual/familiarcars", r -> {
            String me = r.uid();
            String phone = r.str("driverPhone"), plate = r.str("vehicleNumber");
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject c : r.store.actualCars.find(c -> c.optString("carrierId").equals(me))) {
                JSONObject row = actualCar(r.store, c);
                if ((phone.isEmpty() && plate.isEmpty()) || (!phone.isEmpty() && row.optString("phone").contains(phone))
                        || (!plate.isEmpty() && row.optString("vehicleNumber").contains(plate))) rows.add(row);
            }
            return Req.slice(rows, null, Math.max(0, r.num("offset", 0)), r.limit());
        });
        s.route("/v1/app/practical/platform/cars/search", VehicleApi::searchCar);
        s.route("/v1/Actual/Familiarcars/Search", VehicleApi::searchCar);
        s.route("/v1/Actual/familiarcars/save", r -> {
            JSONObject me = r.me();
            JSONObject d = r.store.users.need(r.str("driverId"));
            if (!isDriver(d)) throw new ApiError(1, "该用户不是司机");
            if (r.store.actualCars.first(c -> c.optString("carrierId").equals(me.optString("id")) && c.optString("driverId").equals(d.optString("id"))) != null)
                throw new ApiError(1, "该车辆已在熟车列表中");
            JSONObject c = r.store.actualCars.add(J.o("carrierId", me.optString("id"), "driverId", d.optString("id")));
            JSONObject m = r.store.notify(d.optString("id"), me.optString("id"), "合作邀请", (me.optString("companyName").isEmpty() ? me.optString("name") : me.optString("companyName"))
                    + "将您添加为熟车，是否同意合作？", J.o("code", 10, "extras", J.o("companyId", me.optString("id"), "inviterId", me.optString("id"))), true);
            J.put(m, "extra", J.o("code", 10, "extras", J.o("companyId", me.optString("id"), "inviterId", me.optString("id"), "messageId", m.optString("id"))).toString());
            J.put(c, "messageId", m.optString("id"));
            return Reply.ok("添加成功", null);
        });
        s.route("/v1/Actual/familiarcars/remove", r -> {
            String me = r.uid();
            JSONObject c = r.store.actualCars.get(r.str("commonVehicleId"));
            if (c == null || !c.optString("carrierId").equals(me)) throw new ApiError(1, "熟车不存在");
            r.store.actualCars.remove(c.optString("id"));
            return Reply.ok("删除成功", null);
        });
        s.route("/v1/Actual/Familiar/CarInfo", r -> {
            r.me();
            JSONObject d = r.store.users.need(r.str("driverId"));
            String did = d.optString("id");
            Set<String> seen = new LinkedHashSet<>();
            JSONArray lines = new JSONArray();
            for (JSONObject w : r.store.waybills.find(w -> w.optString("driverId").equals(did)))
                if (seen.add(w.optString("loadingArea") + "|" + w.optString("unloadingArea")))
                    lines.put(J.o("loading_area", w.optString("loadingArea"), "unloading_area", w.optString("unloadingArea")));
            for (JSONObject l : r.store.lines.find(l -> l.optString("userId").equals(did))) {
                String[] p = l.optString("line").split("-", 2);
                if (seen.add(l.optString("line"))) lines.put(J.o("loading_area", p[0], "unloading_area", p.length > 1 ? p[1] : ""));
            }
            JSONObject o = ProfileApi.driverCard(r.store, d, r.uid());
            J.put(o, "commonLines", lines);
            return o;
        });
        s.route("/v1/Actual/Familiar/CarAdd", VehicleApi::carAdd);

        s.prefix("/v1/consignor/emptyCargo/", r -> {
            r.me();
            return emptyRow(r.store, r.store.emptyCargo.need(r.rest));
        });
        s.route("/v1/consignor/emptyCargo/list", r -> {
            r.me();
            List<JSONObject> rows = r.store.emptyCargo.find(e -> GoodsApi.areaMatch(r.str("loadingAreaCode"), e.optString("loadingAreaCode"))
                    && GoodsApi.areaMatch(r.str("unloadingAreaCode"), e.optString("unloadingAreaCode"))
                    && GoodsApi.optionMatch(r.str("vehicleLength"), e.optString("vehicleLength"))
                    && GoodsApi.optionMatch(r.str("vehicleType"), e.optString("vehicleType")));
            return Req.list(r.page(rows, e -> emptyRow(r.store, e)));
        });
        s.route("/v1/driver/emptyCargo/create", r -> {
            JSONObject me = r.me();
            if (!isDriver(me)) throw new ApiError(1, "只有司机可以发布空车");
            if (!r.has("loadingArea") || !r.has("unloadingArea")) throw new ApiError(1, "请选择出发地和目的地");
            if (r.dbl("weight") <= 0 && r.dbl("volume") <= 0) throw new ApiError(1, "请填写可载重量或体积");
            JSONObject v = ProfileApi.vehicleOf(r.store, me.optString("id"));
            long ld = Store.parseDate(r.str("loadingDate"));
            r.store.emptyCargo.add(J.o("userId", me.optString("id"), "loadingAreaCode", r.str("loadingAreaCode"), "loadingArea", r.str("loadingArea"),
                    "unloadingAreaCode", r.str("unloadingAreaCode"), "unloadingArea", r.str("unloadingArea"), "weight", r.dbl("weight"), "volume", r.dbl("volume"),
                    "loadingDate", ld > 0 ? ld : System.currentTimeMillis(), "loadingTime", r.str("loadingTime"), "agreement", r.str("agreement"),
                    "vehicleNumber", v == null ? "" : v.optString("vehicleNumber"), "vehicleLength", v == null ? "" : v.optString("vehicleLength"),
                    "vehicleType", v == null ? "" : v.optString("vehicleType"), "trailerNumber", v == null ? "" : v.optString("trailerNumber"),
                    "freshTime", System.currentTimeMillis(), "handlingMode", ""));
            return Reply.ok("发布成功", null);
        });
        s.route("/v1/driver/emptyCargo/list", r -> {
            String me = r.uid();
            return Req.list(r.page(r.store.emptyCargo.find(e -> e.optString("userId").equals(me)), e -> emptyRow(r.store, e)));
        });

        s.route("/v1/driver/line/add", r -> {
            String me = r.uid();
            String[] codes = r.str("areaCode").split(",");
            if (codes.length != 2 || codes[0].isEmpty() || codes[1].isEmpty()) throw new ApiError(1, "请选择起点和终点");
            if (!r.has("line")) throw new ApiError(1, "线路名称不能为空");
            if (r.store.lines.first(l -> l.optString("userId").equals(me) && l.optString("areaCode").equals(r.str("areaCode"))) != null)
                throw new ApiError(1, "该线路已存在");
            r.store.lines.add(J.o("userId", me, "areaCode", r.str("areaCode"), "line", r.str("line")));
            return Reply.ok("线路增加成功", null);
        });
        s.route("/v1/driver/line/del", r -> {
            String me = r.uid();
            JSONObject l = r.store.lines.get(r.str("Id"));
            if (l == null || !l.optString("userId").equals(me)) throw new ApiError(1, "线路不存在");
            r.store.lines.remove(l.optString("id"));
            return Reply.ok("删除成功", null);
        });
        s.route("/v1/driver/line/list", r -> Reply.top("list", ProfileApi.linesOf(r.store, r.uid())));
    }

    static boolean isDriver(JSONObject u) {
        int t = u.optInt("type");
        return t == 2 || t == 8;
    }

    static boolean plateOk(String plate) {
        return plate.matches("[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-HJ-NP-Z0-9]{5,6}挂?");
    }

    /** The road transport certificate number on record for a plate (a stored vehicle's, else derived from plate and colour). */
    static String rtcNo(Store st, String plate, String color) {
        JSONObject v = st.vehicles.first(x -> x.optString("vehicleNumber").equals(plate) && !x.optString("vehicleTransportCode").isEmpty());
        if (v != null) return v.optString("vehicleTransportCode");
        int i = PROVINCES.indexOf(plate.isEmpty() ? "?" : plate.substring(0, 1));
        String prov = i < 0 ? "99" : PROVINCES.substring(i + 1, i + 3);
        return prov + "0300" + String.format("%06d", Math.abs((plate + "/" + color).hashCode()) % 1000000);
    }

    private static JSONObject fleetDriver(Store st, JSONObject u) {
        JSONObject v = st.vehicles.first(x -> x.optString("driverId").equals(u.optString("id")));
        return J.o("userId", u.optString("id"), "name", u.optString("name"), "userIsAudit", u.optInt("isAudit"), "phone", u.optString("phone"),
                "vehicleNumber", v == null ? "" : v.optString("vehicleNumber"), "vehicleId", v == null ? "" : v.optString("id"), "headIcon", u.optString("headIcon"));
    }

    private static JSONObject ownVehicle(Req r, String id) {
        JSONObject v = r.store.vehicles.need(id);
        if (!v.optString("ownerId").equals(r.uid())) throw new ApiError(1, "不是您的车辆");
        return v;
    }

    private static JSONObject fleetMember(Req r, String id) {
        JSONObject d = r.store.users.need(id);
        if (!d.optString("ownerId").equals(r.uid()) && !d.optString("id").equals(r.uid())) throw new ApiError(1, "该司机不在您的车队");
        return d;
    }

    /** A consignor's familiar-car row: id and driverId are the driver's id. */
    static JSONObject commonRow(Store st, JSONObject d, String consignorId) {
        String did = d.optString("id");
        JSONObject v = ProfileApi.vehicleOf(st, did);
        int n = st.waybills.count(w -> w.optString("driverId").equals(did) && w.optString("consignorId").equals(consignorId));
        String vt = v == null ? "" : v.optString("vehicleType"), vl = v == null ? "" : v.optString("vehicleLength");
        return J.o("id", did, "driverId", did, "userId", did, "status", d.optInt("userState"), "status_v", d.optInt("userState") == 1 ? "开工" : "未开工",
                "count", n, "count_v", "合作" + n + "次", "vehicleType", vt, "vehicleLength", vl, "vehicleType_v", vt + "/" + vl,
                "vehicleNumber", v == null ? "" : v.optString("vehicleNumber"), "vehicleId", v == null ? "" : v.optString("id"),
                "areaName", d.optString("areaName"), "recentDate", d.has("locTime") ? Store.date(d.optLong("locTime")) : "",
                "driverName", d.optString("name"), "driverHeadIcon", d.optString("headIcon"), "driverPhone", d.optString("phone"));
    }

    private static boolean driverFilter(Req r, JSONObject row, JSONObject d) {
        String q = r.str("searchVal");
        if (!q.isEmpty() && !row.optString("driverName").contains(q) && !row.optString("driverPhone").contains(q) && !row.optString("vehicleNumber").contains(q))
            return false;
        if (!GoodsApi.optionMatch(r.str("vehicleType"), row.optString("vehicleType")) || !GoodsApi.optionMatch(r.str("vehicleLength"), row.optString("vehicleLength")))
            return false;
        String lc = r.str("loadingAreaCode"), uc = r.str("unloadingAreaCode");
        if (lc.isEmpty() && uc.isEmpty()) return true;
        if (uc.isEmpty() && GoodsApi.areaMatch(lc, d.optString("areaCode"))) return true;
        for (JSONObject l : r.store.lines.find(l -> l.optString("userId").equals(d.optString("id")))) {
            String[] p = l.optString("areaCode").split(",");
            if (p.length == 2 && GoodsApi.areaMatch(lc, p[0]) && GoodsApi.areaMatch(uc, p[1])) return true;
        }
        return false;
    }

    private static Object commonVehicles(Req r) {
        String me = r.uid();
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject c : r.store.commonVehicles.find(c -> c.optString("consignorId").equals(me))) {
            JSONObject d = r.store.users.get(c.optString("driverId"));
            if (d == null || d.optBoolean("cancelled")) continue;
            JSONObject row = commonRow(r.store, d, me);
            if (driverFilter(r, row, d)) rows.add(row);
        }
        return Req.list(r.flex(rows, null));
    }

    private static Object findPlatVehicles(Req r) {
        String me = r.uid();
        String q = r.str("searchVal");
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject d : r.store.users.find(u -> isDriver(u) && !u.optBoolean("cancelled"))) {
            if (ProfileApi.vehicleOf(r.store, d.optString("id")) == null) continue;
            JSONObject row = commonRow(r.store, d, me);
            if (driverFilter(r, row, d)) rows.add(row);
        }
        JSONArray page = r.page(rows, null);
        if (q.matches("1\\d{10}")) {
            JSONObject hit = page.length() == 1 ? page.optJSONObject(0) : null;
            boolean known = hit != null && r.store.commonVehicles.first(c -> c.optString("consignorId").equals(me) && c.optString("driverId").equals(hit.optString("id"))) != null;
            throw new ApiError(1, hit == null ? "该手机号未注册司机" : known ? "该司机已在您的熟车中" : "已找到该司机", page);
        }
        return page;
    }

    private static Object saveVehicle(Req r) {
        JSONObject me = r.me();
        if (!isDriver(me)) throw new ApiError(1, "只有车主可以添加车辆");
        String plate = r.str("vehicleNumber");
        if (!plateOk(plate)) throw new ApiError(1, "车牌号格式不正确");
        JSONObject v = r.has("id") ? ownVehicle(r, r.str("id")) : null;
        JSONObject same = r.store.vehicles.first(x -> x.optString("vehicleNumber").equals(plate));
        if (same != null && same != v) throw new ApiError(1, "该车辆已被添加");
        if (v == null) v = r.store.vehicles.add(J.o("ownerId", me.optString("id"), "driverId",
                r.store.vehicles.first(x -> x.optString("driverId").equals(me.optString("id"))) == null ? me.optString("id") : ""));
        for (String k : VEHICLE_FIELDS) if (r.params.containsKey(k)) J.put(v, k, r.str(k));
        if (!r.params.containsKey("trailerNumber")) J.merge(v, J.o("trailerNumber", "", "trailerCertiImg", ""));
        J.put(v, "isAudit", rtcNo(r.store, plate, v.optString("vehicleColor")).equals(v.optString("vehicleTransportCode")) || same == v ? 2 : 1);
        return Reply.ok(v.optInt("isAudit") == 2 ? "车辆保存成功" : "车辆已提交，道路运输证待核验", J.o("vehicleId", v.optString("id")));
    }

    private static JSONObject actualCar(Store st, JSONObject c) {
        JSONObject d = st.users.get(c.optString("driverId"));
        JSONObject v = d == null ? null : ProfileApi.vehicleOf(st, d.optString("id"));
        String vt = v == null ? "" : v.optString("vehicleType"), vl = v == null ? "" : v.optString("vehicleLength");
        return J.o("id", c.optString("id"), "driverId", c.optString("driverId"), "vehicleId", v == null ? "" : v.optString("id"),
                "name", d == null ? "" : d.optString("name"), "phone", d == null ? "" : d.optString("phone"), "vehicleNumber", v == null ? "" : v.optString("vehicleNumber"),
                "vehicleType", vt, "vehicleLength", vl, "vehicleType_v", vt + "|" + vl, "userState", d == null ? 0 : d.optInt("userState"),
                "status", d == null ? 0 : d.optInt("userState"), "status_v", d != null && d.optInt("userState") == 1 ? "开工" : "未开工",
                "driverHeadIcon", d == null ? "" : d.optString("headIcon"), "headIcon", d == null ? "" : d.optString("headIcon"), "confirmed", c.optBoolean("confirmed"));
    }

    private static Object searchCar(Req r) {
        r.me();
        String plate = r.str("vehicleNumber"), phone = r.str("driverPhone");
        JSONObject d = phone.isEmpty() ? null : r.store.userByPhone(phone);
        if (d == null && !plate.isEmpty()) {
            JSONObject v = r.store.vehicles.first(x -> x.optString("vehicleNumber").equals(plate));
            if (v != null) d = r.store.users.get(v.optString("driverId"));
        }
        if (d == null || !isDriver(d)) throw new ApiError(1, "未找到该车辆或司机");
        JSONObject v = ProfileApi.vehicleOf(r.store, d.optString("id"));
        return J.o("id", d.optString("id"), "driverId", d.optString("id"), "name", d.optString("name"), "phone", d.optString("phone"),
                "vehicleNumber", v == null ? "" : v.optString("vehicleNumber"), "vehicleId", v == null ? "" : v.optString("id"),
                "vehicleType", v == null ? "" : v.optString("vehicleType"), "vehicleLength", v == null ? "" : v.optString("vehicleLength"),
                "headIcon", d.optString("headIcon"), "userState", d.optInt("userState"));
    }

    /** Creates (or completes) a driver with a vehicle: the carrier's new familiar car, or the caller's own profile. */
    private static Object carAdd(Req r) {
        JSONObject me = r.me();
        String phone = r.need("phone", "手机号");
        if (!phone.matches("1\\d{10}")) throw new ApiError(1, "手机号格式不正确");
        String name = r.need("name", "姓名");
        String idn = r.str("idNumber");
        if (!ProfileApi.idNumberOk(idn)) throw new ApiError(1, "身份证号码不正确");
        String plate = r.str("vehicleNumber");
        if (!plateOk(plate)) throw new ApiError(1, "车牌号格式不正确");
        JSONObject d = r.store.userByPhone(phone);
        boolean self = d == me;
        if (d != null && !self) throw new ApiError(1, "该手机号已注册，请搜索添加");
        if (d == null) {
            d = r.store.newUser(phone, Store.md5(phone.substring(5)), 2);
            System.out.println("[server] new driver " + phone + " created by " + me.optString("phone") + ", password " + phone.substring(5));
        }
        J.merge(d, J.o("name", name, "idNumber", idn.toUpperCase(), "isAudit", 2));
        for (String k : new String[]{"headIcon", "driverLicense", "vehicleClass", "issuingOrganizations", "validPeriodFrom", "validPeriodTo",
                "serviceCodeImg", "transportServiceCode", "idImg", "identityCardPic", "identityCardBackPic"}) if (r.has(k)) J.put(d, k, r.str(k));
        JSONObject v = r.store.vehicles.first(x -> x.optString("vehicleNumber").equals(plate));
        final String did = d.optString("id");
        if (v != null && !v.optString("driverId").equals(did) && !v.optString("ownerId").equals(did)) throw new ApiError(1, "该车辆已被其他司机绑定");
        if (v == null) v = r.store.vehicles.add(J.o("ownerId", did, "driverId", did));
        for (String k : VEHICLE_FIELDS) if (r.params.containsKey(k)) J.put(v, k, r.str(k));
        if (r.has("vehicleIssuingOrganizations")) J.put(v, "issuingOrganizations", r.str("vehicleIssuingOrganizations"));
        J.put(v, "isAudit", rtcNo(r.store, plate, v.optString("vehicleColor")).equals(v.optString("vehicleTransportCode")) ? 2 : 1);
        if (!self && me.optInt("type") == 7 && r.store.actualCars.first(c -> c.optString("carrierId").equals(me.optString("id")) && c.optString("driverId").equals(did)) == null)
            r.store.actualCars.add(J.o("carrierId", me.optString("id"), "driverId", did, "confirmed", true));
        if (!self && AccountApi.consignor(me)) r.store.commonVehicles.add(J.o("consignorId", me.optString("id"), "driverId", did));
        return Reply.ok("提交成功", J.o("userId", did, "vehicleId", v.optString("id")));
    }

    private static JSONObject emptyRow(Store st, JSONObject e) {
        JSONObject d = st.users.get(e.optString("userId"));
        return J.merge(J.pick(e, "id", "loadingArea", "unloadingArea", "loadingAreaCode", "unloadingAreaCode", "weight", "volume", "vehicleType", "vehicleLength",
                        "vehicleNumber", "trailerNumber", "createDate", "freshTime", "agreement", "handlingMode", "loadingDate", "loadingTime"),
                J.o("createUser", d == null ? "" : d.optString("name"), "name", d == null ? "" : d.optString("name"), "headIcon", d == null ? "" : d.optString("headIcon"),
                        "phone", d == null ? "" : d.optString("phone"), "driverId", e.optString("userId")));
    }
}
