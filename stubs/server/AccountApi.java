// Stand-in backend (package server): user / auth / account.
package server;

import org.json.JSONObject;

import java.util.Random;

final class AccountApi {
    private AccountApi() {
    }

    private static final Random RND = new Random();

    static void register(FreightServer s) {
        s.route("/v1/user/login", AccountApi::login);
        s.route("/v1/user/isPassword", r -> J.o("payPassword", r.me().optString("payPwd").isEmpty() ? "" : "******"));
        s.route("/v1/user/findPayPwd", r -> {
            JSONObject u = r.me();
            checkCaptcha(r.store, u.optString("phone"), r.str("phoneCaptcha"));
            J.put(u, "payPwd", r.need("pwd", "密码").toUpperCase());
            return null;
        });
        s.route("/v1/user/findUserByPhone", r -> {
            JSONObject u = r.store.userByPhone(r.need("account", "手机号"));
            if (u == null) throw new ApiError(1, "该手机号未注册");
            return J.o("id", u.optString("id"), "name", u.optString("name"), "account", u.optString("phone"), "type", shownType(u.optInt("type")),
                    "isAudit", u.optInt("isAudit"), "headIcon", u.optString("headIcon"));
        });
        s.route("/v1/user/uploadInfo", r -> {
            JSONObject u = r.me();
            for (String k : new String[]{"hardware", "appVersion", "lon", "lat", "areaCode", "areaName", "areaNameFull", "adr"})
                if (r.has(k)) J.put(u, k, r.str(k));
            J.put(u, "locTime", System.currentTimeMillis());
            return null;
        });
        s.route("/v1/logout", r -> {
            JSONObject u = r.me();
            if (u.optDouble("availableBalance", 0) >= 0.01) throw new ApiError(1, "账户还有余额，请先转出");
            J.put(u, "cancelled", true);
            return null;
        });
        s.route("/v1/consignor/auth/register", r -> register(r, 1));
        s.route("/v1/driver/auth/register", r -> register(r, 2));
        s.route("/v1/driver/auth/captcha", r -> {
            String phone = phone(r);
            String code = String.format("%06d", RND.nextInt(1000000));
            r.store.captchas.put(phone, code);
            System.out.println("[server] captcha for " + phone + ": " + code);
            return null;
        });
        s.route("/v1/driver/auth/phone", r -> {
            if (r.store.userByPhone(phone(r)) == null) throw new ApiError(201, "该手机号未注册");
            return Reply.ok("该手机号已注册", null);
        });
        s.route("/v1/driver/auth/forgetPassword", r -> {
            JSONObject u = r.store.userByPhone(phone(r));
            if (u == null) throw new ApiError(201, "该手机号未注册");
            checkCaptcha(r.store, u.optString("phone"), r.str("phoneCaptcha"));
            J.put(u, "password", r.need("pwd", "密码").toUpperCase());
            return null;
        });
        s.route("/v1/consignor/auth/updPassword", AccountApi::updPassword);
        s.route("/v1/driver/auth/updPassword", AccountApi::updPassword);
        s.route("/v1/consignor/editUser/phone", AccountApi::editPhone);
        s.route("/v1/driver/editUser/phone", AccountApi::editPhone);
        s.route("/v1/driver/auth/replyToInvite", AccountApi::replyToInvite);
    }

    /** findUserByPhone's type: 1 货主, 2 司机, 3 公司员工. */
    static int shownType(int type) {
        return type == 9 ? 3 : type == 1 || type == 3 ? type : 2;
    }

    static boolean consignor(JSONObject u) {
        int t = u.optInt("type");
        return t == 1 || t == 3 || t == 9;
    }

    private static String phone(Req r) {
        String p = r.need("phone", "手机号");
        if (!p.matches("1\\d{10}")) throw new ApiError(1, "手机号格式不正确");
        return p;
    }

    static void checkCaptcha(Store st, String phone, String code) {
        String c = st.captchas.get(phone);
        if (c == null || code.isEmpty() || !c.equals(code.trim())) throw new ApiError(1, "验证码错误");
        st.captchas.remove(phone);
    }

    private static Object login(Req r) {
        JSONObject u = r.store.userByPhone(r.need("account", "账号"));
        if (u == null) throw new ApiError(1, "账号不存在");
        if (!u.optString("password").equalsIgnoreCase(r.str("password"))) throw new ApiError(1, "密码错误");
        String ts = String.valueOf(System.currentTimeMillis());
        J.put(u, "timestamp", ts);
        JSONObject profile = J.o("id", u.optString("id"), "name", u.optString("name"), "phone", u.optString("phone"), "type", u.optInt("type"),
                "companyId", u.optString("companyId"), "companyName", u.optString("companyName"), "headIcon", u.optString("headIcon"),
                "isAudit", u.optInt("isAudit"));
        JSONObject o = J.merge(J.o("code", 0, "msg", "登录成功", "token", u.optString("id"), "timestamp", ts), profile);
        J.put(o, "data", profile);
        return Reply.json(o);
    }

    private static Object register(Req r, int type) {
        String phone = phone(r);
        if (r.store.userByPhone(phone) != null) throw new ApiError(1, "该手机号已注册");
        checkCaptcha(r.store, phone, r.str("phoneCaptcha"));
        JSONObject u = r.store.newUser(phone, r.need("pwd", "密码").toUpperCase(), type);
        String code = r.str("InvitationCode");
        if (!code.isEmpty()) {
            JSONObject inviter = r.store.users.get(code) != null ? r.store.users.get(code) : r.store.userByPhone(code);
            J.put(u, "invitationCode", code);
            if (inviter != null) J.put(u, "inviterId", inviter.optString("id"));
        }
        return Reply.ok("注册成功", null);
    }

    private static Object updPassword(Req r) {
        JSONObject u = r.me();
        if (!u.optString("password").equalsIgnoreCase(r.str("oldPwd"))) throw new ApiError(201, "原密码错误");
        J.put(u, "password", r.need("newPwd", "新密码").toUpperCase());
        return null;
    }

    private static Object editPhone(Req r) {
        JSONObject u = r.me();
        String phone = phone(r);
        JSONObject other = r.store.userByPhone(phone);
        if (other != null && other != u) throw new ApiError(1, "该手机号已被其他账号使用");
        checkCaptcha(r.store, phone, r.str("phoneCaptcha"));
        J.put(u, "phone", phone);
        return phone;
    }

    /** A company (carrier) invitation, message code 10: agree keeps the driver in the inviter's familiar cars, refuse removes it. */
    private static Object replyToInvite(Req r) {
        JSONObject u = r.me();
        String inviter = r.str("inviterId");
        boolean agree = r.num("isAgree", 0) == 1;
        JSONObject m = r.store.messages.get(r.str("messageId"));
        if (m == null) m = r.store.messages.first(x -> x.optString("userId").equals(u.optString("id")) && x.optString("sendUserId").equals(inviter)
                && x.optInt("handle") == 0 && x.optString("extra").contains("\"code\":10"));
        if (m == null || !m.optString("userId").equals(u.optString("id"))) throw new ApiError(1, "邀请不存在");
        if (m.optInt("handle") != 0) throw new ApiError(1, "该邀请已处理");
        J.put(m, "handle", agree ? 1 : 2);
        JSONObject car = r.store.actualCars.first(c -> c.optString("carrierId").equals(inviter) && c.optString("driverId").equals(u.optString("id")));
        if (car != null) {
            if (agree) J.put(car, "confirmed", true);
            else r.store.actualCars.remove(car.optString("id"));
        }
        r.store.notify(inviter, u.optString("id"), "邀请回复", u.optString("name", u.optString("phone")) + (agree ? "已同意" : "已拒绝") + "您的邀请", null, false);
        return null;
    }
}
