// Stand-in backend (package server): profiles & ratings (consignor / driver / actual carrier).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;

final class ProfileApi {
    private ProfileApi() {
    }

    static void register(FreightServer s) {
        s.route("/v1/consignor/consignorInfo/detail", r -> consignorInfo(r.store, r.me()));
        s.route("/v1/consignor/consignorInfo/update", ProfileApi::updateConsignor);
        s.route("/v1/consignor/consignorInfo/updConsignor", ProfileApi::updateConsignor);
        s.route("/v1/consignor/consignorInfo/isDeposit", r -> {
            if (r.me().optDouble("deposit", 0) < 500) throw new ApiError(1, "您还未缴纳保证金");
            return Reply.ok("已缴纳保证金", null);
        });
        s.route("/v1/consignor/consignorInfo/statistic", ProfileApi::statistic);
        s.route("/v1/driver/userDriver", r -> J.pick(r.me(), "name", "idNumber", "phone"));
        s.route("/v1/driver/userDriver/getInformation", r -> driverInfo(r.store, r.me()));
        s.route("/v1/driver/userDriver/getDetails", r -> {
            JSONObject u = r.me();
            JSONObject v = vehicleOf(r.store, u.optString("id"));
            return J.merge(J.pick(u, "id", "headIcon", "identityCardPic", "identityCardBackPic", "name", "idNumber", "phone", "driverLicense"),
                    J.pick(v, "vehicleNumber", "vehicleLength", "vehicleType", "vehicleTonnage", "trailerNumber", "vehicleCertiImg"));
        });
        s.route("/v1/driver/userDriver/setState", r -> {
            int st = r.num("userState", -1);
            if (st < 0 || st > 2) throw new ApiError(1, "状态不正确");
            J.put(r.me(), "userState", st);
            return null;
        });
        s.route("/v1/Driver/fadadaAccoun", r -> r.base + "/fadada/auth?token=" + r.uid());
        s.route("/v1/Driver/getFadadaStatus", r -> {
            if (!r.me().optBoolean("fadada")) throw new ApiError(1, "未完成实名认证");
            return Reply.ok("已实名认证", null);
        });
        s.route("/v1/Driver/signContractUrl", r -> r.base + "/fadada/contract?token=" + r.uid());
        s.route("/v1/Actual/UserInfo", r -> {
            JSONObject u = r.me();
            JSONObject card = r.store.cards.first(c -> c.optString("userId").equals(u.optString("id")));
            return J.merge(J.pick(u, "id", "name", "phone", "area", "availableBalance", "idNumber", "headIcon", "companyName"),
                    J.pick(card, "cardHolder>balanceCardHolder", "bankName>balanceBank", "cardNum>balanceCardNum"));
        });
        s.route("/v1/user/webComment", ProfileApi::webComment);
        s.route("/v1/user/webGetUserComment", r -> {
            String id = r.has("userId") ? r.str("userId") : r.str("userId  ");
            if (id.isEmpty()) id = r.uid();
            final String who = id;
            JSONArray a = new JSONArray();
            for (JSONObject c : r.store.comments.find(c -> c.optString("fkId").equals(who)))
                a.put(J.pick(c, "id", "efficiency", "serviceQuality", "customerSat", "safeReal", "comments", "commentUserName", "createDate"));
            return J.o("list", a);
        });
        s.prefix("/v1/driver/consignorr/", r -> {
            String me = r.uid();
            JSONObject c = r.store.users.need(r.rest);
            String cid = c.optString("id");
            return J.o("id", cid, "headIcon", c.optString("headIcon"), "name", c.optString("name"), "createDate", c.optLong("createDate"),
                    "phone", c.optString("phone"), "companyName", c.optString("companyName"),
                    "goodsCount", r.store.goods.count(g -> g.optString("consignorId").equals(cid)),
                    "waybillCount", r.store.waybills.count(w -> w.optString("consignorId").equals(cid)),
                    "cooperationCount", r.store.waybills.count(w -> w.optString("consignorId").equals(cid) && w.optString("driverId").equals(me)));
        });
        s.route("/v1/consignor/userDriver/getDetails", r -> {
            String me = r.uid();
            JSONObject d = r.store.users.get(r.str("userId"));
            if (d == null) return J.o("list", new JSONArray());
            return J.o("list", linesOf(r.store, d.optString("id")), "dto", driverCard(r.store, d, me));
        });
    }

    /** The vehicle a driver drives (or owns), or null. */
    static JSONObject vehicleOf(Store st, String driverId) {
        JSONObject v = st.vehicles.first(x -> x.optString("driverId").equals(driverId));
        return v != null ? v : st.vehicles.first(x -> x.optString("ownerId").equals(driverId));
    }

    static JSONArray linesOf(Store st, String userId) {
        JSONArray a = new JSONArray();
        for (JSONObject l : st.lines.find(x -> x.optString("userId").equals(userId))) a.put(J.pick(l, "id", "line", "areaCode"));
        return a;
    }

    /** Freight still owed on a waybill: freight − goodsDamage − cutPayment − prePayFreight + driverPrePay. */
    static double owed(JSONObject w) {
        return Store.round(w.optDouble("freight", 0) - w.optDouble("goodsDamage", 0) - w.optDouble("cutPayment", 0)
                - w.optDouble("prePayFreight", 0) + w.optDouble("driverPrePay", 0));
    }

    private static double unpaid(Store st, String key, String id) {
        double sum = 0;
        for (JSONObject w : st.waybills.find(w -> w.optString(key).equals(id) && w.optInt("status") >= 1 && w.optInt("status") <= 3)) sum += owed(w);
        return Store.round(sum);
    }

    static JSONObject consignorInfo(Store st, JSONObject u) {
        JSONObject o = J.pick(u, "id", "name", "phone", "idNumber>identityCardNum", "businessAddress", "headIcon", "identityCardPic",
                "availableBalance", "availableBalance>available_balance", "deposit", "isAudit", "companyId", "companyName", "type");
        J.put(o, "unPayMoney", unpaid(st, "consignorId", u.optString("id")));
        return o;
    }

    static JSONObject driverInfo(Store st, JSONObject u) {
        JSONObject v = vehicleOf(st, u.optString("id"));
        JSONObject o = J.pick(u, "id", "name", "phone", "availableBalance>available_balance", "availableBalance", "deposit", "headIcon>head_icon",
                "headIcon", "userState>user_state", "isAudit>is_audit", "idNumber", "companyId", "companyName", "type");
        J.put(o, "vehicleNumber", v == null ? "" : v.optString("vehicleNumber"));
        J.put(o, "noPay", unpaid(st, "driverId", u.optString("id")));
        return o;
    }

    /** A driver's profile as the consignor screens read it (dto). */
    static JSONObject driverCard(Store st, JSONObject d, String viewerId) {
        String id = d.optString("id");
        JSONObject v = vehicleOf(st, id);
        int audit = d.optInt("isAudit");
        JSONObject o = J.merge(J.pick(d, "id", "name", "phone", "businessAddress", "headIcon", "createDate", "isAudit"),
                J.pick(v, "vehicleNumber", "vehicleType", "vehicleLength", "vehicleTonnage"));
        J.put(o, "createDate_v", Store.date(d.optLong("createDate")).substring(0, 10));
        J.put(o, "visAudit", audit);
        J.put(o, "count", st.waybills.count(w -> w.optString("driverId").equals(id) && w.optString("consignorId").equals(viewerId)));
        J.put(o, "waybillCount", st.waybills.count(w -> w.optString("driverId").equals(id)));
        return o;
    }

    /** GB 11643 identity number check (18 characters, last one the checksum). */
    static boolean idNumberOk(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static Object updateConsignor(Req r) {
        JSONObject u = r.me();
        String name = r.need("name", "姓名");
        String idn = r.need("identityCardNum", "身份证号");
        if (!idNumberOk(idn)) throw new ApiError(1, "身份证号码不正确");
        J.merge(u, J.o("name", name, "idNumber", idn, "businessAddress", r.str("businessAddress")));
        if (r.has("headIcon")) J.put(u, "headIcon", r.str("headIcon"));
        if (r.has("identityCardPic")) J.put(u, "identityCardPic", r.str("identityCardPic"));
        J.put(u, "isAudit", 2);
        Store.poke(u.optString("id"), 2, "资料审核通过");
        return Reply.ok("提交成功，资料已审核通过", null);
    }

    private static Object statistic(Req r) {
        String me = r.uid();
        int year = r.num("year", Calendar.getInstance().get(Calendar.YEAR));
        int[] g = new int[12], w = new int[12];
        Calendar c = Calendar.getInstance();
        for (JSONObject x : r.store.goods.find(x -> x.optString("consignorId").equals(me))) {
            c.setTimeInMillis(x.optLong("createDate"));
            if (c.get(Calendar.YEAR) == year) g[c.get(Calendar.MONTH)]++;
        }
        for (JSONObject x : r.store.waybills.find(x -> x.optString("consignorId").equals(me))) {
            c.setTimeInMillis(x.optLong("createDate"));
            if (c.get(Calendar.YEAR) == year) w[c.get(Calendar.MONTH)]++;
        }
        JSONArray ga = new JSONArray(), wa = new JSONArray();
        for (int i = 0; i < 12; i++) {
            ga.put(g[i]);
            wa.put(w[i]);
        }
        return J.o("year", year, "goodsCountList", ga, "waybillCountList", wa);
    }

    private static Object webComment(Req r) {
        JSONObject u = r.me();
        JSONObject w = r.store.waybills.need(r.str("commentWaybillId"));
        String me = u.optString("id");
        boolean byConsignor = w.optString("consignorId").equals(me);
        if (!byConsignor && !w.optString("driverId").equals(me)) throw new ApiError(1, "只能评价自己的运单");
        String flag = byConsignor ? "csnComment" : "drvComment";
        if (w.optInt(flag) == 1) throw new ApiError(1, "该运单已评价");
        JSONObject c = J.o("commentUserId", me, "commentUserName", r.has("commentUserName") ? r.str("commentUserName") : u.optString("name"),
                "commentWaybillId", w.optString("id"), "fkId", byConsignor ? w.optString("driverId") : w.optString("consignorId"),
                "fkName", r.str("fkName"), "comments", r.str("comments"));
        for (String k : new String[]{"efficiency", "safeReal", "serviceQuality", "customerSat"}) {
            double v = r.dbl(k);
            if (v < 0 || v > 5) throw new ApiError(1, "评分应在0-5之间");
            J.put(c, k, v);
        }
        r.store.comments.add(c);
        J.put(w, flag, 1);
        return Reply.ok("感谢你的评价", null);
    }
}
