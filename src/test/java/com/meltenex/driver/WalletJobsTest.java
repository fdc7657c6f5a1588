package com.meltenex.driver;

import android.Manifest;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltenex.base.manage.dataForever.Util_Shared_Manage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.ServerAccess;
import shy.zkwl.consignor.CSN_Activity_Main;
import shy.zkwl.consignor.CSN_Activity_Wallet;
import shy.zkwl.makecargo.MKG_Activity_Main;
import shy.zkwl.makecargo.MKG_Activity_Wallet;
import shy.zkwl.plug.Plug_Activity_Freight_Paid;
import shy.zkwl.plug.Plug_Activity_Freight_Paid_List;
import shy.zkwl.plug.Plug_Activity_Freight_Paid_Remit;
import shy.zkwl.plug.Plug_Activity_Freight_Paid_Roll;
import shy.zkwl.plug.Plug_Activity_Wallet_BankCard;
import shy.zkwl.plug.Plug_Activity_Wallet_BankCard_Add;
import shy.zkwl.plug.Plug_Activity_Wallet_Cash_Money;
import shy.zkwl.plug.Plug_Activity_Wallet_Recharge;
import shy.zkwl.plug.Plug_Activity_Wallet_Roll;
import shy.zkwl.plug.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S20–S24: wallet recharge, transfer, withdraw, bank cards, transaction records. */
public class WalletJobsTest extends JobTestBase {
    static final String CARD = "6222020200112233446";

    /** Lays the view tree out, then taps the clickable view (or nearest clickable parent) whose text is exactly this. */
    static void tap(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (!v.isShown() || !((TextView) v).getText().toString().trim().equals(text)) continue;
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            v.performClick();
            ShadowLooper.idleMainLooper();
            return;
        }
        throw new AssertionError("no view shows " + text + " in " + texts(root));
    }

    static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    static void tapInDialog(String text) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Enters the pay password on the latest pay-password sheet. */
    static void payPassword(String digits) {
        for (char c : digits.toCharArray()) tapInDialog(String.valueOf(c));
    }

    /** The shown view with this id (pages of a main screen repeat ids). */
    static View shown(View v, int id) {
        if (v.getId() == id && v.isShown()) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = shown(((ViewGroup) v).getChildAt(i), id);
                if (f != null) return f;
            }
        return null;
    }

    /** Logs in (permissions granted) and opens the account type's main screen. */
    <T extends Activity> T main(String phone, Class<T> main) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        login(phone, PASSWORD);
        return next(main);
    }

    /** Logs in and opens the main screen's 我的 tab. */
    <T extends Activity> T me(String phone, Class<T> main) {
        T m = main(phone, main);
        tap(m, "我的");
        return m;
    }

    /** Consignor wallet grid. */
    CSN_Activity_Wallet csnWallet() {
        tap(me(CONSIGNOR, CSN_Activity_Main.class), "钱包");
        return next(CSN_Activity_Wallet.class);
    }

    JSONObject user(String id) {
        return rowsOf("users", "id", id).get(0);
    }

    java.util.List<JSONObject> rowsOf(String table, String key, String value) {
        try {
            return ServerAccess.rows(server, table, key, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void rechargeMakesAnUnpaidWeChatOrder() throws Exception {
        tap(csnWallet(), "充值");
        Plug_Activity_Wallet_Recharge r = next(Plug_Activity_Wallet_Recharge.class);
        waitFor("fee", () -> texts(r.findViewById(R.id.Service_Charge)).contains("0.6%"));
        click(r, R.id.submit);
        assertEquals("请填写金额", toast());
        type(r, R.id.money, "100");
        assertTrue(texts(r.findViewById(R.id.Service_Charge)).contains("实际到账：99.40元"));
        click(r, R.id.submit);
        waitFor("pay order", () -> rowsOf("payOrders", "userId", "1001").size() == 1);
        JSONObject order = rowsOf("payOrders", "userId", "1001").get(0);
        assertEquals("NOTPAY", order.optString("status"));
        assertEquals("0,1001", order.optString("attach"));
        waitFor("hand-off to WeChat", () -> toast() != null);
        click(r, R.id.zhifubao);
        click(r, R.id.submit);
        waitFor("Alipay order", () -> rowsOf("payOrders", "channel", "alipay").size() == 1);
        assertEquals(10000.0, user("1001").optDouble("availableBalance"), 0.001);
    }

    @Test
    public void rechargeWithoutAConfiguredRateShowsTheWholeAmount() throws Exception {
        ServerAccess.sys(server).remove("recharge_rate");
        tap(csnWallet(), "充值");
        Plug_Activity_Wallet_Recharge r = next(Plug_Activity_Wallet_Recharge.class);
        type(r, R.id.money, "100");
        click(r, R.id.submit);
        waitFor("pay order", () -> rowsOf("payOrders", "userId", "1001").size() == 1);
        waitFor("hand-off to WeChat", () -> toast() != null);
        assertEquals("实际到账：100元", ((TextView) r.findViewById(R.id.Service_Charge)).getText().toString());
    }

    @Test
    public void transferFromTheQuickMenuPaysAUserByPhone() throws Exception {
        CSN_Activity_Main m = me(CONSIGNOR, CSN_Activity_Main.class);
        shown(m.getWindow().getDecorView(), R.id.base_left).performClick();
        tapInDialog("转账");
        Plug_Activity_Wallet_Roll roll = next(Plug_Activity_Wallet_Roll.class);
        waitFor("balance", () -> texts(roll.findViewById(R.id.moneyall)).startsWith("10000"));
        type(roll, R.id.phone_edit, DRIVER);
        waitFor("recipient", () -> texts(roll.findViewById(R.id.user_info)).contains("李司机"));
        type(roll, R.id.money, "50");
        click(roll, R.id.submit);
        payPassword(PASSWORD);
        waitForToast("转账成功");
        assertEquals(9950.0, user("1001").optDouble("availableBalance"), 0.001);
        assertEquals(2050.0, user("1002").optDouble("availableBalance"), 0.001);
        tap(roll, "转到银行卡");
        type(roll, R.id.bank_user, "张货主");
        type(roll, R.id.bank_card, CARD);
        type(roll, R.id.money, "100");
        ShadowToast.reset();
        click(roll, R.id.submit);
        waitFor("pay sheet", () -> ShadowDialog.getLatestDialog() != null && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("100"));
        payPassword(PASSWORD);
        waitForToast("转账成功");
        assertEquals(9850.0, user("1001").optDouble("availableBalance"), 0.001);
        assertEquals("中国工商银行", rowsOf("withdrawRecords", "cardNo", CARD).get(0).optString("bankName"));
    }

    @Test
    public void transferChecksFieldsBalanceCardAndPayPassword() throws Exception {
        tap(csnWallet(), "转账");
        Plug_Activity_Wallet_Roll roll = next(Plug_Activity_Wallet_Roll.class);
        waitFor("balance", () -> texts(roll.findViewById(R.id.moneyall)).startsWith("10000"));
        type(roll, R.id.money, "50");
        click(roll, R.id.submit);
        assertEquals("请输入手机号", toast());
        type(roll, R.id.phone_edit, DRIVER);
        type(roll, R.id.money, ".");
        click(roll, R.id.submit);
        assertEquals("请输入正确的金额", toast());
        type(roll, R.id.money, "20000");
        click(roll, R.id.submit);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("余额不足"));
        tapInDialog("确定");
        next(Plug_Activity_Wallet_Recharge.class);
        type(roll, R.id.money, "50");
        click(roll, R.id.submit);
        payPassword("654321");
        waitForToast("密码错误");
        tap(roll, "转到银行卡");
        type(roll, R.id.bank_user, "张货主");
        type(roll, R.id.bank_card, "6222020200112233445");
        click(roll, R.id.submit);
        waitForToast("银行卡号格式错误");
        assertEquals(10000.0, user("1001").optDouble("availableBalance"), 0.001);
    }

    @Test
    public void withdrawToTheChosenCard() throws Exception {
        ServerAccess.add(server, "cards", "userId", "1001", "cardHolder", "张货主", "cardNum", CARD, "bank", "中国工商银行", "bankName", "中国工商银行");
        ServerAccess.add(server, "cards", "userId", "1001", "cardHolder", "张货主", "cardNum", "6222020200112230001", "bank", "中国银行", "bankName", "中国银行");
        CSN_Activity_Wallet wallet = csnWallet();
        tap(wallet, "提现");
        Plug_Activity_Wallet_Cash_Money cash = next(Plug_Activity_Wallet_Cash_Money.class);
        waitFor("both cards", () -> texts(cash.getWindow().getDecorView()).contains("尾号:0001的银行卡\n尾号:3446的银行卡"));
        waitFor("fee", () -> texts(cash.getWindow().getDecorView()).contains("手续费:2"));
        tap(cash, "尾号:3446的银行卡");
        click(cash, R.id.submit);
        assertEquals("提现金额不能为空", toast());
        type(cash, R.id.money, "100");
        click(cash, R.id.submit);
        payPassword(PASSWORD);
        waitForToast("提现成功");
        assertEquals(9900.0, user("1001").optDouble("availableBalance"), 0.001);
        assertEquals(CARD, rowsOf("withdrawRecords", "userId", "1001").get(0).optString("cardNo"));
        // The session expires while the wallet is open: the account answer has no data, and the screen must not crash.
        Util_Shared_Manage.addData(app, "Token", "9999");
        tap(wallet, "提现");
        Plug_Activity_Wallet_Cash_Money again = next(Plug_Activity_Wallet_Cash_Money.class);
        waitFor("fee", () -> texts(again.getWindow().getDecorView()).contains("手续费:2"));
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertTrue(!again.isFinishing());
    }

    @Test
    public void withdrawWithoutACardOffersToAddOne() {
        tap(csnWallet(), "提现");
        Plug_Activity_Wallet_Cash_Money cash = next(Plug_Activity_Wallet_Cash_Money.class);
        waitFor("balance", () -> texts(cash.findViewById(R.id.availableBalance)).contains("10000"));
        click(cash, R.id.submit);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("请先添加银行卡"));
        tapInDialog("添加");
        next(Plug_Activity_Wallet_BankCard_Add.class);
    }

    @Test
    public void driverAddsAndDeletesABankCard() {
        tap(me(DRIVER, MKG_Activity_Main.class), "钱包");
        tap(next(MKG_Activity_Wallet.class), "银行卡");
        Plug_Activity_Wallet_BankCard cards = next(Plug_Activity_Wallet_BankCard.class);
        click(cards, R.id.add_button);
        Plug_Activity_Wallet_BankCard_Add add = next(Plug_Activity_Wallet_BankCard_Add.class);
        waitFor("prefill", () -> texts(add.findViewById(R.id.username)).equals("李司机\n"));
        type(add, R.id.bank_id, CARD);
        click(add, R.id.add_button);
        waitForToast("银行卡保存成功");
        assertTrue(add.isFinishing());
        assertEquals("中国工商银行", rowsOf("cards", "userId", "1002").get(0).optString("bank"));
        shadowOf(cards).receiveResult(new android.content.Intent(cards, Plug_Activity_Wallet_BankCard_Add.class), Activity.RESULT_OK, null);
        waitFor("card row", () -> texts(cards.getWindow().getDecorView()).contains("3446的储蓄卡"));
        shown(cards.getWindow().getDecorView(), R.id.delegete_button).performClick();
        tapInDialog("确定");
        waitForToast("删除成功");
        assertEquals(0, rowsOf("cards", "userId", "1002").size());
    }

    @Test
    public void addingACardChecksFieldsAndDuplicates() throws Exception {
        ServerAccess.add(server, "cards", "userId", "1001", "cardHolder", "张货主", "cardNum", CARD, "bank", "中国工商银行", "bankName", "中国工商银行");
        tap(csnWallet(), "银行卡");
        click(next(Plug_Activity_Wallet_BankCard.class), R.id.add_button);
        Plug_Activity_Wallet_BankCard_Add add = next(Plug_Activity_Wallet_BankCard_Add.class);
        waitFor("prefill", () -> texts(add.findViewById(R.id.username)).equals("张货主\n"));
        click(add, R.id.add_button);
        assertEquals("请填写银行卡", toast());
        type(add, R.id.bank_id, CARD);
        click(add, R.id.add_button);
        waitForToast("银行卡已经存在");
        assertEquals(1, rowsOf("cards", "userId", "1001").size());
    }

    @Test
    public void transactionRecordsShowInAndOutflows() throws Exception {
        ServerAccess.add(server, "financials", "userId", "1001", "category", "转账", "remark", "转给李司机", "amount", -50.0, "realAmount", -50.0, "riqi", "2026-01-02 10:00:00");
        ServerAccess.add(server, "financials", "userId", "1001", "category", "转账", "remark", "来自王司机", "amount", 20.0, "realAmount", 20.0, "riqi", "2026-01-03 10:00:00");
        tap(csnWallet(), "交易记录");
        Plug_Activity_Freight_Paid_List list = next(Plug_Activity_Freight_Paid_List.class);
        waitFor("rows", () -> texts(list.getWindow().getDecorView()).contains("来自王司机"));
        String shown = texts(list.getWindow().getDecorView());
        assertTrue(shown, shown.contains(" — 50.00"));
        assertTrue(shown, shown.contains(" + 20.00"));
    }

    @Test
    public void s33InvestFromTheMeGridThenTakePartOut() {
        tap(me(CONSIGNOR, CSN_Activity_Main.class), "投资");
        Plug_Activity_Freight_Paid paid = next(Plug_Activity_Freight_Paid.class);
        waitFor("account", () -> texts(paid.findViewById(R.id.yesterdayIntrest)).startsWith("0"));
        click(paid, R.id.capital_in);
        Plug_Activity_Freight_Paid_Remit in = next(Plug_Activity_Freight_Paid_Remit.class);
        waitFor("limit", () -> String.valueOf(((android.widget.EditText) in.findViewById(R.id.availableBalance)).getHint()).contains("10000"));
        type(in, R.id.availableBalance, "1000");
        type(in, R.id.daybunber, "7");
        click(in, R.id.submit);
        waitForToast("操作成功");
        assertEquals(9000.0, user("1001").optDouble("availableBalance"), 0.001);
        click(paid, R.id.capital_out);
        Plug_Activity_Freight_Paid_Roll out = next(Plug_Activity_Freight_Paid_Roll.class);
        waitFor("principal", () -> texts(out.findViewById(R.id.all_money)).startsWith("1000"));
        type(out, R.id.money_captil_out, "2000");
        click(out, R.id.submit);
        waitFor("refused", () -> toast().contains("不能超过"));
        type(out, R.id.money_captil_out, "300");
        click(out, R.id.submit);
        waitForToast("转出成功");
        assertEquals(9300.0, user("1001").optDouble("availableBalance"), 0.001);
    }

    @Test
    public void investWithNoProductOnSaleOrNoConnectionSaysSo() throws Exception {
        for (JSONObject p : rowsOf("investProducts", "name", "运费代付7天")) ServerAccess.remove(server, "investProducts", p.optString("id"));
        CSN_Activity_Main m = me(CONSIGNOR, CSN_Activity_Main.class);
        tap(m, "投资");
        Plug_Activity_Freight_Paid paid = next(Plug_Activity_Freight_Paid.class);
        waitFor("account", () -> texts(paid.findViewById(R.id.yesterdayIntrest)).startsWith("0"));
        click(paid, R.id.capital_in);
        Plug_Activity_Freight_Paid_Remit in = next(Plug_Activity_Freight_Paid_Remit.class);
        type(in, R.id.availableBalance, "1000");
        type(in, R.id.daybunber, "7");
        click(in, R.id.submit);
        assertEquals("产品信息未加载，请稍后再试", toast());
        click(paid, R.id.capital_out);
        Plug_Activity_Freight_Paid_Roll out = next(Plug_Activity_Freight_Paid_Roll.class);
        type(out, R.id.money_captil_out, "300");
        click(out, R.id.submit);
        waitForToast("转出失败");
        server.stop();
        tap(m, "投资");
        Plug_Activity_Freight_Paid offline = next(Plug_Activity_Freight_Paid.class);
        waitForToast("获取数据失败");
        click(offline, R.id.capital_in);
        assertEquals("获取数据失败", toast());
    }
}
