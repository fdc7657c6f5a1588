// Stand-in backend (package server): a user's coupon (卡券) balance by type, used by the wallet and fleet endpoints.
package server;

import org.json.JSONObject;

final class Coupons {
    private Coupons() {
    }

    static double total(Store st, String userId, int type) {
        double t = 0;
        for (JSONObject c : st.userCoupons.find(c -> c.optString("userId").equals(userId) && c.optInt("type") == type)) t += c.optDouble("money", 0);
        return t;
    }

    /** Takes money from the user's coupons of a type (oldest first), logging each use. */
    static void use(Store st, String userId, int type, double money, String remark) {
        double left = money;
        for (JSONObject c : st.userCoupons.find(c -> c.optString("userId").equals(userId) && c.optInt("type") == type)) {
            if (left <= 0.0001) break;
            double take = Math.min(left, c.optDouble("money", 0));
            J.put(c, "money", Store.round(c.optDouble("money", 0) - take));
            left -= take;
            st.couponLogs.add(J.o("userId", userId, "type", type, "couponNumber", c.optString("couponNumber"), "shopName", c.optString("shopName"),
                    "brand", c.optString("brand"), "money", Store.round(-take), "remark", remark));
            if (c.optDouble("money", 0) <= 0) st.userCoupons.remove(c.optString("id"));
        }
    }
}
