// Stand-in backend (package server): all data in memory, seeded with one demo account of each type.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class Store {
    private long seq = 1000;

    final Table users = new Table(this, "用户");
    final Table vehicles = new Table(this, "车辆");
    final Table goods = new Table(this, "货源");
    final Table bargains = new Table(this, "报价");
    final Table relevance = new Table(this, "记录");
    final Table waybills = new Table(this, "运单");
    final Table tails = new Table(this, "运单记录");
    final Table familiarConsignors = new Table(this, "熟货主");
    final Table commonVehicles = new Table(this, "熟车");
    final Table actualCars = new Table(this, "熟车");
    final Table emptyCargo = new Table(this, "空车信息");
    final Table lines = new Table(this, "线路");
    final Table cards = new Table(this, "银行卡");
    final Table withdrawRecords = new Table(this, "转账记录");
    final Table financials = new Table(this, "交易记录");
    final Table messages = new Table(this, "消息");
    final Table invoiceInfos = new Table(this, "发票信息");
    final Table invoiceApps = new Table(this, "开票申请");
    final Table comments = new Table(this, "评价");
    final Table navModels = new Table(this, "导航模板");
    final Table navPoints = new Table(this, "导航点");
    final Table coupons = new Table(this, "卡券");
    final Table userCoupons = new Table(this, "卡券");
    final Table shops = new Table(this, "加油站");
    final Table products = new Table(this, "商品");
    final Table orders = new Table(this, "订单");
    final Table receivers = new Table(this, "代收账户");
    final Table complaints = new Table(this, "投诉");
    final Table locations = new Table(this, "位置");
    final Table investProducts = new Table(this, "理财产品");
    final Table investments = new Table(this, "投资");
    final Table payOrders = new Table(this, "支付单");
    final Table couponLogs = new Table(this, "卡券记录");

    /** Captchas by phone (generated on request, logged, no SMS). */
    final Map<String, String> captchas = new HashMap<>();
    /** Object store: key → bytes. */
    final Map<String, byte[]> oss = new HashMap<>();
    /** System parameters (sysParam/all and friends). */
    final JSONObject sys = J.o("withdraw_fee", 2, "recharge_rate", "0.006", "location_fee", 0.1, "min_deposit", 100,
            "app_version", "0.0.0", "app_update_log", "", "information_rate", 0.03);

    /** The seeded demo accounts: phone, plain password, type. */
    static final String[][] DEMO = {
            {"13800000001", "123456", "1", "货主 张货主"},
            {"13800000002", "123456", "2", "司机/车主 李司机"},
            {"13800000008", "123456", "8", "车主名下司机 王司机"},
            {"13800000007", "123456", "7", "承运人 赵承运"},
    };

    Store() {
        seed();
    }

    synchronized String nextId() {
        return String.valueOf(++seq);
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02X", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(ms));
    }

    /** A date the app sent: ms, "EEE MMM d yyyy hh:mm:ss Z" (US), or yyyy-MM-dd[ HH:mm[:ss]]; 0 when unreadable. */
    static long parseDate(String s) {
        s = s == null ? "" : s.trim();
        if (s.isEmpty()) return 0;
        if (s.matches("\\d{10,13}")) return s.length() == 10 ? Long.parseLong(s) * 1000 : Long.parseLong(s);
        String[] fmts = {"EEE MMM d yyyy HH:mm:ss Z", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy年MM月dd日"};
        for (String f : fmts) {
            try {
                return new SimpleDateFormat(f, Locale.US).parse(s).getTime();
            } catch (java.text.ParseException e) {
                // next format
            }
        }
        return 0;
    }

    /** An amount as text: 3000 → "3000", 12.5 → "12.5". */
    static String yuan(double v) {
        return new java.math.BigDecimal(String.valueOf(round(v))).stripTrailingZeros().toPlainString();
    }

    static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    JSONObject userByPhone(String phone) {
        return users.first(u -> u.optString("phone").equals(phone) && !u.optBoolean("cancelled"));
    }

    /** A new account (type as the app sends it), with an empty wallet and no pay password. */
    JSONObject newUser(String phone, String md5Pwd, int type) {
        return users.add(J.o("phone", phone, "password", md5Pwd, "type", type, "name", "", "headIcon", "", "idNumber", "",
                "identityCardPic", "", "businessAddress", "", "companyId", "", "companyName", "", "isAudit", 0,
                "availableBalance", 0.0, "deposit", 0.0, "payPwd", "", "userState", 1, "ownerId", "", "fadada", false));
    }

    /** Books a wallet change: positive adds, negative takes (code 1 余额不足 when it would go below 0). */
    JSONObject money(JSONObject user, double amount, String category, String remark) {
        double bal = round(user.optDouble("availableBalance", 0) + amount);
        if (bal < 0) throw new ApiError(1, "余额不足");
        J.put(user, "availableBalance", bal);
        long now = System.currentTimeMillis();
        return financials.add(J.o("userId", user.optString("id"), "category", category, "remark", remark,
                "amount", round(amount), "realAmount", round(amount), "riqi", date(now), "balance", bal));
    }

    /** Stores a message for the user's message centre and queues the matching push. */
    JSONObject notify(String userId, String fromId, String title, String content, JSONObject extra, boolean custom) {
        JSONObject m = messages.add(J.o("userId", userId, "sendUserId", fromId, "title", title, "content", content,
                "extra", extra == null ? "" : extra.toString(), "handle", 0));
        JSONObject ex = extra == null ? J.o("code", 0) : J.copy(extra);
        J.put(ex, "title", title);
        J.put(ex, "msg", content);
        J.put(ex, "messageId", m.optString("id"));
        Push.queue(userId, J.o("kind", custom ? "message" : "notification", "title", title, "content", content, "extras", ex.toString()));
        return m;
    }

    /** A push that only asks screens to reload (code 4 waybills, 2 profile, 14 bargains). */
    static void poke(String userId, int code, String title) {
        if (userId == null || userId.isEmpty()) return;
        Push.queue(userId, J.o("kind", "message", "title", title, "content", title, "extras", J.o("code", code, "title", title, "msg", title).toString()));
    }

    private void seed() {
        long now = System.currentTimeMillis();
        JSONObject csn = newUser(DEMO[0][0], md5(DEMO[0][1]), 1);
        J.merge(csn, J.o("name", "张货主", "idNumber", "370303198001011234", "businessAddress", "山东省淄博市张店区华光路1号",
                "isAudit", 2, "availableBalance", 10000.0, "payPwd", md5("123456")));
        JSONObject drv = newUser(DEMO[1][0], md5(DEMO[1][1]), 2);
        J.merge(drv, J.o("name", "李司机", "idNumber", "370303198502021238", "isAudit", 2, "availableBalance", 2000.0, "payPwd", md5("123456"),
                "driverLicense", "", "businessAddress", "山东省淄博市临淄区"));
        JSONObject sub = newUser(DEMO[2][0], md5(DEMO[2][1]), 8);
        J.merge(sub, J.o("name", "王司机", "idNumber", "370303199003031233", "isAudit", 2, "availableBalance", 500.0, "payPwd", md5("123456"),
                "ownerId", drv.optString("id")));
        JSONObject act = newUser(DEMO[3][0], md5(DEMO[3][1]), 7);
        J.merge(act, J.o("name", "赵承运", "idNumber", "370303198804041234", "isAudit", 2, "availableBalance", 3000.0, "payPwd", md5("123456"),
                "companyName", "淄博示范物流有限公司", "area", "山东省淄博市"));
        vehicles.add(J.o("vehicleNumber", "鲁C12345", "vehicleLength", "9.6米", "vehicleType", "重型厢式货车", "vehicleTypeCode", "H02",
                "vehicleTonnage", "18", "vehicleWeight", "31000", "vehicleColor", "2", "vehicleEnergyType", "B", "vehicleTransportCode", "370303000001",
                "owner", "李司机", "useCharacter", "货运", "vin", "LZZ1BLSJ5KD000001", "issuingOrganizations", "淄博市公安局交通警察支队",
                "registerDate", "2019-05-01", "issueDate", "2019-05-01", "engineNumber", "E000001", "isAudit", 2,
                "ownerId", drv.optString("id"), "driverId", drv.optString("id")));
        vehicles.add(J.o("vehicleNumber", "鲁C67890", "vehicleLength", "6.8米", "vehicleType", "重型普通货车", "vehicleTypeCode", "H01",
                "vehicleTonnage", "10", "vehicleWeight", "18000", "vehicleColor", "2", "vehicleEnergyType", "B", "vehicleTransportCode", "370303000002",
                "owner", "李司机", "useCharacter", "货运", "vin", "LZZ1BLSJ5KD000002", "issuingOrganizations", "淄博市公安局交通警察支队",
                "registerDate", "2020-06-01", "issueDate", "2020-06-01", "engineNumber", "E000002", "isAudit", 2,
                "ownerId", drv.optString("id"), "driverId", sub.optString("id")));
        commonVehicles.add(J.o("consignorId", csn.optString("id"), "driverId", drv.optString("id")));
        actualCars.add(J.o("carrierId", act.optString("id"), "driverId", sub.optString("id"), "confirmed", true));
        userCoupons.add(J.o("userId", drv.optString("id"), "type", 1, "money", 500.0, "couponNumber", "KQ" + nextId(), "shopName", "中石化淄博张店加油站",
                "brand", "中国石化"));
        cards.add(J.o("userId", act.optString("id"), "cardHolder", "赵承运", "idNum", "370303198804041234", "cardNum", "6222020200112233446",
                "bank", "中国工商银行", "bankName", "中国工商银行", "logo", ""));
        for (String[] c : new String[][]{{"1", "加油卡100元", "100"}, {"1", "加油卡500元", "500"}, {"2", "轮胎券200元", "200"}, {"3", "配件券50元", "50"}, {"4", "通用券20元", "20"}})
            coupons.add(J.o("type", Integer.parseInt(c[0]), "name", c[1], "money", Double.parseDouble(c[2]), "price", Double.parseDouble(c[2]),
                    "shopName", "中石化淄博站", "brand", "中国石化"));
        JSONObject shop = shops.add(J.o("type", 1, "shopName", "中石化淄博张店加油站", "img", "", "location", "山东省淄博市张店区人民西路",
                "lat", 36.8131, "lon", 118.0549, "latitude", 36.8131, "longitude", 118.0549, "brandName", "中国石化"));
        JSONObject shop2 = shops.add(J.o("type", 1, "shopName", "中石油淄博临淄加油站", "img", "", "location", "山东省淄博市临淄区齐兴路",
                "lat", 36.8266, "lon", 118.3097, "latitude", 36.8266, "longitude", 118.3097, "brandName", "中国石油"));
        for (JSONObject s : new JSONObject[]{shop, shop2}) {
            products.add(J.o("shopId", s.optString("id"), "productName", "0号柴油", "productUnit", "升", "price", 7.35));
            products.add(J.o("shopId", s.optString("id"), "productName", "92号汽油", "productUnit", "升", "price", 7.62));
            J.put(s, "thresholds", new JSONArray().put(J.o("threshold", 200, "value", 10)).put(J.o("threshold", 500, "value", 30)));
        }
        investProducts.add(J.o("name", "运费代付7天", "days", 7, "rate", 0.035, "createDate", now));
        System.out.println("[server] seeded demo accounts (phone / password / type):");
        for (String[] d : DEMO) System.out.println("[server]   " + d[0] + " / " + d[1] + " / type " + d[2] + " (" + d[3] + ")");
    }
}
