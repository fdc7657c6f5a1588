// Stand-in backend (package server): wallet, finance, payments, coupons, system params, investment.
// Pay passwords are kept as MD5 upper hex: updatePayPassword and verifyPayPwd send plain digits, findPayPwd sends the MD5.
// WeChat / Alipay payments are created but never confirmed (no payment provider): the wallet is not credited by them.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;
import java.util.UUID;

final class WalletApi {
    private WalletApi() {
    }

    private static final long VERIFY_WINDOW = 10 * 60 * 1000L;

    static void register(FreightServer s) {
        s.route("/v1/sysParam/all", r -> Reply.top("withdraw_fee", r.store.sys.opt("withdraw_fee"), "recharge_rate", r.store.sys.opt("recharge_rate"),
                "location_fee", r.store.sys.opt("location_fee"), "data", J.copy(r.store.sys)));
        s.route("/v1/sysParam/min/deposit", r -> Reply.top("parameter", r.store.sys.optInt("min_deposit")));
        s.route("/v1/sysParam/min_deposit", r -> Reply.top("parameter", r.store.sys.optInt("min_deposit")));
        s.route("/v1/driver/finace/verifyPayPwd", r -> {
            JSONObject u = r.me();
            if (u.optString("payPwd").isEmpty()) throw new ApiError(1, "请先设置支付密码", 1);
            if (!Store.md5(r.str("payPwd")).equals(u.optString("payPwd"))) throw new ApiError(1, "密码错误", 1);
            J.put(u, "payVerifiedAt", System.currentTimeMillis());
            return 0;
        });
        s.route("/v1/driver/finace/updatePayPassword", r -> {
            JSONObject u = r.me();
            boolean change = r.has("newPwd");
            String pwd = change ? r.str("newPwd") : r.need("pwd", "支付密码");
            if (!pwd.matches("\\d{6}")) throw new ApiError(1, "支付密码应为6位数字");
            if (change && !u.optString("payPwd").isEmpty() && !Store.md5(r.str("pwd")).equals(u.optString("payPwd"))) throw new ApiError(1, "原支付密码错误");
            if (!change && !u.optString("payPwd").isEmpty()) throw new ApiError(1, "已设置支付密码，请输入原密码修改");
            J.put(u, "payPwd", Store.md5(pwd));
            return Reply.ok("密码修改成功", null);
        });
        s.route("/v1/driver/finace/payDeposit", WalletApi::payDeposit);
        s.route("/v1/consignor/finace/payDeposit", WalletApi::payDeposit);
        s.route("/v1/driver/finace/withDraw", WalletApi::withDraw);
        s.route("/v1/driver/finace/getWithDrawRecord", r -> {
            String me = r.uid();
            JSONArray a = new JSONArray();
            for (JSONObject x : r.store.withdrawRecords.find(x -> x.optString("userId").equals(me))) a.put(J.pick(x, "id", "cardHolder", "cardNo", "bankName"));
            return a;
        });
        s.route("/v1/driver/finace/deleteWithDrawRecord", r -> {
            JSONObject x = r.store.withdrawRecords.get(r.str("id"));
            if (x == null || !x.optString("userId").equals(r.uid())) throw new ApiError(1, "记录不存在");
            r.store.withdrawRecords.remove(x.optString("id"));
            return Reply.ok("删除成功", null);
        });
        s.route("/v1/driver/finace/mobileTransfer", r -> {
            JSONObject me = verified(r);
            JSONObject to = r.store.userByPhone(r.need("toUserPhone", "对方手机号"));
            if (to == null) throw new ApiError(1, "对方账号不存在");
            transfer(r.store, me, to, r.dbl("money"));
            return Reply.ok("转账成功", null);
        });
        s.route("/v1/driver/finace/receiveMoney", r -> {
            JSONObject me = verified(r);
            JSONObject to = r.store.users.get(r.str("toUserId"));
            if (to == null) throw new ApiError(1, "收款人不存在");
            if (to == me) throw new ApiError(1, "不能向自己付款（收款人未上送）");
            transfer(r.store, me, to, r.dbl("money"));
            return Reply.ok("转账成功", null);
        });
        s.route("/v1/driver/finace/findFinancialsByMobile", r -> {
            String me = r.uid();
            return Req.list(r.flex(r.store.financials.find(f -> f.optString("userId").equals(me)),
                    f -> J.merge(J.pick(f, "id", "remark", "riqi", "balance", "createDate"), J.o("category", f.optDouble("amount") < 0 ? 1 : 2, // 1 流出, 2 流入
                            "realAmount", Math.abs(f.optDouble("realAmount")), "amount", Math.abs(f.optDouble("amount"))))));
        });
        s.route("/v1/driver/finace/getBankCardListByUserId", r -> {
            String me = r.uid();
            JSONArray a = new JSONArray();
            for (JSONObject c : r.store.cards.find(c -> c.optString("userId").equals(me))) a.put(card(c));
            return a;
        });
        s.route("/v1/driver/finace/saveBankCard", r -> {
            JSONObject me = r.me();
            String num = r.need("cardNum", "卡号").replace(" ", "");
            String[] bin = SpecialApi.bin(num);
            if (!SpecialApi.luhn(num) || bin == null) throw new ApiError(1, "银行卡号不正确");
            if (r.store.cards.first(c -> c.optString("userId").equals(me.optString("id")) && c.optString("cardNum").equals(num)) != null)
                throw new ApiError(1, "银行卡已经存在");
            if (!r.has("cardHolder")) throw new ApiError(1, "持卡人不能为空");
            r.store.cards.add(J.o("userId", me.optString("id"), "cardHolder", r.str("cardHolder"), "idNum", r.str("idNum"), "cardNum", num,
                    "bank", r.has("bank") ? r.str("bank") : bin[1], "bankName", r.has("bank") ? r.str("bank") : bin[1], "logo", r.str("logo")));
            return Reply.ok("银行卡保存成功", null);
        });
        s.route("/v1/driver/finace/deleteBankCardByIds", r -> {
            String me = r.uid();
            int n = 0;
            for (String id : r.ids("ids")) {
                JSONObject c = r.store.cards.get(id);
                if (c != null && c.optString("userId").equals(me)) {
                    r.store.cards.remove(id);
                    n++;
                }
            }
            if (n == 0) throw new ApiError(1, "银行卡不存在");
            return Reply.ok("删除成功", null);
        });
        s.route("/v1/driver/finace/findIsExitBankCard", r -> {
            String me = r.uid(), num = r.str("cardNum").replace(" ", "");
            if (r.store.cards.first(c -> c.optString("userId").equals(me) && c.optString("cardNum").equals(num)) != null) throw new ApiError(1, "银行卡已经存在");
            return Reply.ok("可以添加", null);
        });
        s.route("/v1/driver/substitutedMoneyReceiver/sava", r -> {
            JSONObject me = r.me();
            JSONObject to = r.store.users.need(r.str("userId"));
            if (to == me) throw new ApiError(1, "不能绑定自己");
            if (to.optBoolean("cancelled")) throw new ApiError(1, "该账号已注销");
            JSONObject old = receiverOf(r.store, me.optString("id"));
            if (old != null) r.store.receivers.remove(old.optString("id"));
            r.store.receivers.add(J.o("driverId", me.optString("id"), "userId", to.optString("id"), "createUser", r.str("createUser")));
            return Reply.ok("添加成功", null);
        });
        s.route("/v1/driver/substitutedMoneyReceiver/delete", r -> {
            JSONObject old = receiverOf(r.store, r.uid());
            if (old == null) throw new ApiError(1, "未绑定代收账户");
            r.store.receivers.remove(old.optString("id"));
            return Reply.ok("删除成功", null);
        });
        s.route("/v1/driver/substitutedMoneyReceiver/receiver", r -> {
            JSONObject me = r.me();
            JSONObject rec = receiverOf(r.store, me.optString("id"));
            JSONObject u = rec == null ? me : r.store.users.get(rec.optString("userId"));
            return Reply.ok("成功", J.o("id", u.optString("id"), "account", u.optString("phone"), "name", u.optString("name")));
        });
        s.route("/v1/investment/investmentAccountNew", r -> {
            JSONObject me = r.me();
            double principal = 0, acc = 0, yest = 0;
            for (JSONObject i : investments(r)) {
                principal += i.optDouble("principal", 0);
                acc += interest(r.store, i, System.currentTimeMillis());
                yest += interest(r.store, i, System.currentTimeMillis()) - interest(r.store, i, System.currentTimeMillis() - 86400000L);
            }
            JSONObject product = r.store.investProducts.first(p -> true);
            // "id" is the product the account screens pass on (Remit / Roll read it as investmentProductId).
            return Reply.top("id", product == null ? "" : product.optString("id"), "allAsset", Store.round(principal + acc), "allCanWithdraw", Store.round(principal + acc),
                    "availableBalance", me.optDouble("availableBalance", 0), "account", J.o("yesterdayIntrest", Store.round(yest), "accumulatedIntrest", Store.round(acc)));
        });
        s.route("/v1/investment/investmentProducts", r -> {
            JSONObject me = r.me();
            JSONArray a = new JSONArray();
            for (JSONObject p : r.store.investProducts.find(p -> true))
                if (!r.has("investmentProductId") || p.optString("id").equals(r.str("investmentProductId")))
                    a.put(J.merge(J.copy(p), J.o("availableBalance", me.optDouble("availableBalance", 0))));
            return a;
        });
        s.route("/v1/investment/wallet", r -> J.o("availableBalance", r.me().optDouble("availableBalance", 0)));
        s.route("/v1/investment/invest", r -> {
            JSONObject me = r.me();
            JSONObject p = r.store.investProducts.need(r.str("investmentProductId"));
            double amount = r.dbl("amount");
            if (amount <= 0) throw new ApiError(1, "请输入转入金额");
            r.store.money(me, -amount, "转入理财", "转入" + p.optString("name"));
            JSONObject i = account(r, p);
            settle(r.store, i);
            J.put(i, "principal", Store.round(i.optDouble("principal", 0) + amount));
            return Reply.ok("操作成功", null);
        });
        s.route("/v1/investment/withdraw", r -> {
            JSONObject me = r.me();
            JSONObject p = r.store.investProducts.need(r.str("investmentProductId"));
            JSONObject i = account(r, p);
            settle(r.store, i);
            double amount = r.dbl("amount");
            if (amount <= 0 || amount > i.optDouble("principal", 0) + 0.0001) throw new ApiError(1, "转出金额不能超过" + Store.yuan(i.optDouble("principal", 0)) + "元");
            J.put(i, "principal", Store.round(i.optDouble("principal", 0) - amount));
            r.store.money(me, amount, "理财转出", "从" + p.optString("name") + "转出");
            return Reply.ok("转出成功", null);
        });
        s.route("/v1/investment/investmentAccount", r -> {
            JSONObject i = account(r, r.store.investProducts.need(r.str("investmentProductId")));
            return Reply.top("account", J.o("principalMoney", Store.round(i.optDouble("principal", 0) + interest(r.store, i, System.currentTimeMillis()))));
        });
        s.route("/wxPay/order", r -> {
            JSONObject me = r.me();
            double total = r.dbl("total");
            if (total <= 0) return Reply.json(J.o("return_code", "FAIL", "return_msg", "金额不正确"));
            JSONObject o = r.store.payOrders.add(J.o("userId", me.optString("id"), "channel", "wxpay", "total", total, "attach", r.str("attach"), "status", "NOTPAY"));
            return Reply.json(J.o("return_code", "SUCCESS", "return_msg", "OK", "result_code", "SUCCESS", "appid", "wx_freight_stub", "mch_id", "1900000000",
                    "prepay_id", "wx" + o.optString("id") + Long.toHexString(o.optLong("createDate")), "nonce_str", UUID.randomUUID().toString().replace("-", ""),
                    "trade_type", "APP"));
        });
        s.route("/scanPay/generate", r -> {
            JSONObject me = r.me();
            double amount = r.dbl("amount");
            if (amount <= 0) throw new ApiError(1, "金额不正确");
            JSONObject o = r.store.payOrders.add(J.o("userId", me.optString("id"), "channel", "alipay", "total", amount, "status", "NOTPAY"));
            return Reply.top("codeUrl", r.base + "/scanPay/page?id=" + o.optString("id"));
        });
        s.route("/scanPay/page", r -> {
            JSONObject o = r.store.payOrders.need(r.str("id"));
            return Reply.html(SpecialApi.page("支付宝支付", "<p>订单号：" + o.optString("id") + "</p><p>金额：" + o.optDouble("total", 0)
                    + "元</p><p>状态：未支付（此环境无支付宝，无法完成支付）</p>"));
        });
        s.route("/shop/order/create", WalletApi::createShopOrder);
        s.route("/v1/WxOrderPay", WalletApi::wxOrderPay);
        s.prefix("/v1/driver/order/", r -> {
            JSONObject me = r.me();
            JSONObject o = r.store.orders.need(r.rest);
            JSONObject shop = r.store.shops.get(o.optString("shopId"));
            JSONObject d = J.merge(J.pick(o, "id", "amount", "realAmount", "productUnit", "productQuantity", "productPrice", "shopName", "brandName", "productName", "status"),
                    J.o("couponAmount", Store.round(Coupons.total(r.store, me.optString("id"), 1)), "availableBalance", me.optDouble("availableBalance", 0)));
            return Reply.top("rechargeRate", r.store.sys.optString("recharge_rate"), "thresholds", shop == null ? new JSONArray() : shop.optJSONArray("thresholds"), "data", d);
        });
        s.route("/v1/driver/order/pay", r -> {
            JSONObject me = r.me();
            JSONObject o = r.store.orders.need(r.str("id"));
            if (o.optInt("status") != 0) throw new ApiError(1, "订单已支付");
            double wallet = r.dbl("walletMoney"), card = r.dbl("cardMoney");
            if (wallet < 0 || card < 0) throw new ApiError(1, "金额不正确");
            if (Math.abs(wallet + card - o.optDouble("realAmount", 0)) > 0.001) throw new ApiError(1, "支付金额与订单金额" + Store.yuan(o.optDouble("realAmount", 0)) + "元不符");
            if (card > Coupons.total(r.store, me.optString("id"), 1) + 0.0001) throw new ApiError(1, "卡券余额不足");
            if (wallet > me.optDouble("availableBalance", 0) + 0.0001) throw new ApiError(1, "余额不足");
            Coupons.use(r.store, me.optString("id"), 1, card, "订单" + o.optString("id"));
            if (wallet > 0) r.store.money(me, -wallet, "加油消费", o.optString("shopName") + " " + o.optString("productName"));
            J.merge(o, J.o("status", 1, "userId", me.optString("id"), "walletMoney", wallet, "cardMoney", card, "payDate", System.currentTimeMillis()));
            return Reply.ok("支付成功", null);
        });
        s.route("/v1/driver/coupon/list", r -> {
            JSONObject me = r.me();
            if (r.params.containsKey("money") || r.has("couponId")) {
                JSONObject c = r.store.coupons.get(r.str("couponId"));
                if (c == null) throw new ApiError(1, "请选择要购买的卡券");
                r.store.money(me, -c.optDouble("price", 0), "购买卡券", c.optString("name"));
                r.store.userCoupons.add(J.o("userId", me.optString("id"), "type", c.optInt("type"), "money", c.optDouble("money", 0),
                        "couponNumber", "KQ" + r.store.nextId(), "shopName", c.optString("shopName"), "brand", c.optString("brand")));
                return Reply.ok("购买成功", null);
            }
            JSONArray a = new JSONArray();
            for (JSONObject c : r.store.coupons.find(c -> true)) a.put(J.merge(J.copy(c), J.o("couponId", c.optString("id"))));
            return a;
        });
        s.route("/v1/driver/userCoupon/list", r -> {
            String me = r.uid();
            JSONArray a = new JSONArray();
            for (JSONObject c : r.store.userCoupons.find(c -> c.optString("userId").equals(me)))
                a.put(J.pick(c, "id", "type", "couponNumber", "shopName", "brand", "money"));
            return a;
        });
        s.route("/v1/driver/userCoupon/financials", r -> {
            String me = r.uid();
            JSONArray a = new JSONArray();
            for (JSONObject c : r.store.couponLogs.find(c -> c.optString("userId").equals(me)))
                a.put(J.pick(c, "id", "type", "couponNumber", "shopName", "brand", "money", "remark", "createDate"));
            return a;
        });
        s.route("/v1/consignor/balance/list", r -> {
            String me = r.uid();
            String company = r.has("companyId") ? r.str("companyId") : me;
            JSONArray a = new JSONArray();
            for (JSONObject c : r.store.cards.find(c -> c.optString("userId").equals(company) || c.optString("userId").equals(me)))
                a.put(J.o("id", c.optString("id"), "title", c.optString("bankName"), "cardHolder", c.optString("cardHolder"), "cardNum", c.optString("cardNum")));
            return a;
        });
    }

    /** The caller, who must have passed verifyPayPwd within the last minutes. */
    static JSONObject verified(Req r) {
        JSONObject me = r.me();
        if (System.currentTimeMillis() - me.optLong("payVerifiedAt") > VERIFY_WINDOW) throw new ApiError(1, "请先验证支付密码");
        return me;
    }

    static void transfer(Store st, JSONObject from, JSONObject to, double money) {
        if (money <= 0) throw new ApiError(1, "请输入转账金额");
        if (to.optBoolean("cancelled")) throw new ApiError(1, "对方账号已注销");
        if (from == to) throw new ApiError(1, "不能给自己转账");
        st.money(from, -money, "转账", "转给" + to.optString("name", to.optString("phone")) + "(" + to.optString("phone") + ")");
        st.money(to, money, "转账", "来自" + from.optString("name", from.optString("phone")) + "(" + from.optString("phone") + ")");
        st.notify(to.optString("id"), from.optString("id"), "到账通知", "收到" + from.optString("name", from.optString("phone")) + "转账" + Store.yuan(money) + "元",
                J.o("code", 2), false);
    }

    private static JSONObject card(JSONObject c) {
        String n = c.optString("cardNum");
        return J.merge(J.pick(c, "id", "bank", "bankName", "logo", "cardNum", "cardHolder"), J.o("cardNum_sub", n.length() > 4 ? n.substring(n.length() - 4) : n));
    }

    static JSONObject receiverOf(Store st, String driverId) {
        return st.receivers.first(x -> x.optString("driverId").equals(driverId));
    }

    private static Object payDeposit(Req r) {
        JSONObject me = verified(r);
        double money = r.dbl("money");
        if (money <= 0) throw new ApiError(1, "请输入保证金金额");
        r.store.money(me, -money, "保证金", "缴纳保证金");
        J.put(me, "deposit", Store.round(me.optDouble("deposit", 0) + money));
        Store.poke(me.optString("id"), 2, "保证金已缴纳");
        return Reply.ok("保证金缴纳成功", null);
    }

    private static Object withDraw(Req r) {
        JSONObject me = verified(r);
        double money = r.dbl("money"), fee = r.store.sys.optDouble("withdraw_fee", 0);
        String no = r.need("cardNo", "卡号").replace(" ", "");
        if (!SpecialApi.luhn(no) || !no.matches("\\d{15,19}")) throw new ApiError(1, "银行卡号不正确");
        if (!r.has("cardHolder")) throw new ApiError(1, "持卡人不能为空");
        if (money <= fee) throw new ApiError(1, "提现金额须大于手续费" + Store.yuan(fee) + "元");
        r.store.money(me, -money, "提现", "提现到" + r.str("bankName") + "(" + no.substring(no.length() - 4) + ")，手续费" + Store.yuan(fee) + "元，实际到账" + Store.yuan(money - fee) + "元");
        if (r.store.withdrawRecords.first(x -> x.optString("userId").equals(me.optString("id")) && x.optString("cardNo").equals(no)) == null)
            r.store.withdrawRecords.add(J.o("userId", me.optString("id"), "cardHolder", r.str("cardHolder"), "cardNo", no, "bankName", r.str("bankName")));
        return Reply.ok("提现成功", null);
    }

    private static List<JSONObject> investments(Req r) {
        String me = r.uid();
        return r.store.investments.find(i -> i.optString("userId").equals(me));
    }

    private static JSONObject account(Req r, JSONObject p) {
        String me = r.uid();
        JSONObject i = r.store.investments.first(x -> x.optString("userId").equals(me) && x.optString("productId").equals(p.optString("id")));
        return i != null ? i : r.store.investments.add(J.o("userId", me, "productId", p.optString("id"), "principal", 0.0, "since", System.currentTimeMillis()));
    }

    /** Interest accrued on the principal since the last settlement (simple daily rate). */
    private static double interest(Store st, JSONObject i, long at) {
        JSONObject p = st.investProducts.get(i.optString("productId"));
        double days = Math.max(0, (at - i.optLong("since")) / 86400000.0);
        return i.optDouble("principal", 0) * (p == null ? 0 : p.optDouble("rate", 0)) / 365 * Math.floor(days);
    }

    private static void settle(Store st, JSONObject i) {
        J.merge(i, J.o("principal", Store.round(i.optDouble("principal", 0) + interest(st, i, System.currentTimeMillis())), "since", System.currentTimeMillis()));
    }

    /** A gas-station order (stand-in for the station's cashier / mini program): its QR text is "3,<orderId>". */
    private static Object createShopOrder(Req r) {
        JSONObject p = r.store.products.need(r.str("productId"));
        JSONObject shop = r.store.shops.need(p.optString("shopId"));
        double qty = r.dbl("quantity");
        if (qty <= 0) throw new ApiError(1, "数量不正确");
        double amount = Store.round(p.optDouble("price", 0) * qty);
        JSONObject o = r.store.orders.add(J.o("shopId", shop.optString("id"), "productId", p.optString("id"), "productName", p.optString("productName"),
                "productUnit", p.optString("productUnit"), "productPrice", p.optDouble("price", 0), "productQuantity", qty, "amount", amount, "realAmount", amount,
                "shopName", shop.optString("shopName"), "brandName", shop.optString("brandName"), "status", 0));
        return J.o("orderId", o.optString("id"), "qr", "3," + o.optString("id"), "amount", amount);
    }

    /** Pays a shop order with oil coupons first, then the wallet; any rest needs WeChat (code 3). */
    private static Object wxOrderPay(Req r) {
        JSONObject me = r.me();
        JSONObject o = r.store.orders.need(r.str("orderId"));
        if (o.optInt("status") != 0) throw new ApiError(1, "订单已支付");
        double real = o.optDouble("realAmount", 0);
        double coupon = Math.min(real, Coupons.total(r.store, me.optString("id"), 1));
        double wallet = Math.min(real - coupon, me.optDouble("availableBalance", 0));
        double weixin = Store.round(real - coupon - wallet);
        double saved = 0;
        JSONObject shop = r.store.shops.get(o.optString("shopId"));
        JSONArray th = shop == null ? null : shop.optJSONArray("thresholds");
        for (int i = 0; th != null && i < th.length(); i++)
            if (real >= th.optJSONObject(i).optDouble("threshold", 0)) saved = Math.max(saved, th.optJSONObject(i).optDouble("value", 0));
        if (weixin > 0.0001) {
            return Reply.json(J.o("code", 3, "msg", "余额不足，还需微信支付" + Store.yuan(weixin) + "元", "map", J.o("couponMoney", Store.round(coupon),
                    "walletMoney", Store.round(wallet), "toDriver", saved, "weixinMoney", weixin)));
        }
        Coupons.use(r.store, me.optString("id"), 1, coupon, "订单" + o.optString("id"));
        if (wallet > 0) r.store.money(me, -wallet, "加油消费", o.optString("shopName") + " " + o.optString("productName"));
        J.merge(o, J.o("status", 1, "userId", me.optString("id"), "walletMoney", wallet, "cardMoney", coupon, "payDate", System.currentTimeMillis()));
        if (saved > 0) r.store.userCoupons.add(J.o("userId", me.optString("id"), "type", 1, "money", saved, "couponNumber", "KQ" + r.store.nextId(),
                "shopName", o.optString("shopName"), "brand", o.optString("brandName")));
        return Reply.json(J.o("code", 0, "msg", "支付成功", "coupon", Store.round(coupon), "wallet", Store.round(wallet), "saved", saved));
    }
}
