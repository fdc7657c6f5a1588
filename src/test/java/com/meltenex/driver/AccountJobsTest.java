package com.meltenex.driver;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;

import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import cn.jpush.im.android.api.JMessageClient;
import jiguang.chat.utils.photovideo.takevideo.utils.SPUtils;
import server.ServerAccess;
import shy.zkwl.consignor.CSN_Activity_Main;
import shy.zkwl.makecargo.MKG_Activity_Main;
import shy.zkwl.makecargo.MKG_Activity_UserInfo;
import shy.zkwl.plug.MKG_Activity_User_ImproveInfo;
import shy.zkwl.plug.Plug_Activity_Login;
import shy.zkwl.plug.Plug_Activity_Logout;
import shy.zkwl.plug.Plug_Activity_Logout_Affirm;
import shy.zkwl.plug.Plug_Activity_Me_EditPhone;
import shy.zkwl.plug.Plug_Activity_Pass_Forget;
import shy.zkwl.plug.Plug_Activity_Registered;
import shy.zkwl.plug.Plug_Activity_Registered_Select;
import shy.zkwl.plug.Plug_Activity_Setting;
import shy.zkwl.plug.Plug_Activity_Setting_Login_Pass_Update;
import shy.zkwl.plug.Plug_Activity_Setting_Play_Pass_Forget;
import shy.zkwl.plug.Plug_Activity_Setting_Play_Pass_Update;
import shy.zkwl.plug.Plug_Activity_Splash;
import shy.zkwl.plug.PrivacyPolicyActivity;
import shy.zkwl.plug.R;
import shy.zkwl.plug.SharedPreferencesUtil;
import shy.zkwl.plug.TermsActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S4–S15: register, passwords, bound phone, account cancel, logout, expired and forced sessions, agreements, server switch. */
public class AccountJobsTest extends JobTestBase {

    /** Taps the shown view with the text (or its nearest clickable parent) in a view tree, after a layout pass. */
    static void press(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.sort((x, y) -> Boolean.compare(!exact(x, text), !exact(y, text)));
        for (View v : found) {
            if (!v.isShown()) continue;
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            v.performClick();
            ShadowLooper.idleMainLooper();
            return;
        }
        throw new AssertionError("no view shows " + text + " in " + texts(root));
    }

    private static boolean exact(View v, String text) {
        return v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().trim().equals(text);
    }

    static void press(Activity a, String text) {
        press(a.getWindow().getDecorView(), text);
    }

    static void pressInDialog(String text) {
        press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Clicks the shown view with this id (main screens hold one header per tab). */
    static void clickShown(Activity a, int id) {
        ArrayList<View> all = new ArrayList<>();
        collect(a.getWindow().getDecorView(), id, all);
        for (View v : all) {
            if (v.isShown()) {
                assertTrue(v.performClick());
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no shown view with id " + id);
    }

    private static void collect(View v, int id, ArrayList<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    /** Logs in and opens the main screen's 我的 tab. */
    <T extends Activity> T me(String phone, String password, Class<T> main) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        login(phone, password);
        T m = next(main);
        press(m, "我的");
        return m;
    }

    /** 我的 → 设置. */
    Plug_Activity_Setting settings(String phone, Class<? extends Activity> main) {
        press(me(phone, PASSWORD, main), "设置");
        return next(Plug_Activity_Setting.class);
    }

    /** Taps 发送验证码 and waits until the server holds the code for the phone. */
    String sendCaptcha(Activity a, int sendId, String phone) {
        click(a, sendId);
        waitFor("captcha", () -> ServerAccess.captcha(server, phone) != null);
        return ServerAccess.captcha(server, phone);
    }

    JSONObject user(String id) throws Exception {
        return ServerAccess.rows(server, "users", "id", id).get(0);
    }

    /** A form POST straight to the server, as another device or party would send it. */
    static JSONObject post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BaseManage.URL_P + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static void acceptedPrivacyBefore(android.content.Context app) {
        SPUtils.put(app, "sp_privacy", true);
        SPUtils.put(app, "sp_version_code", 1L);
    }

    @Test
    public void registerAsConsignorThenLogsIn() throws Exception {
        Plug_Activity_Login login = login("", "");
        click(login, R.id.registerred);
        click(next(Plug_Activity_Registered_Select.class), R.id.consignor);
        Plug_Activity_Registered reg = next(Plug_Activity_Registered.class);
        type(reg, R.id.phone_edit, "13900000011");
        type(reg, R.id.pass, "abc123");
        type(reg, R.id.code, sendCaptcha(reg, R.id.send_code, "13900000011"));
        click(reg, R.id.next_step);
        pressInDialog("确定");
        waitForToast("注册成功");
        next(CSN_Activity_Main.class);
        assertEquals("1", Util_Shared_Manage.getString(app, "UserNameType"));
        assertEquals("", ServerAccess.rows(server, "users", "phone", "13900000011").get(0).optString("invitationCode"));
    }

    @Test
    public void registeringAsOwnerRefusesATakenPhoneAndEmptyFields() throws Exception {
        Plug_Activity_Login login = login("", "");
        click(login, R.id.registerred);
        click(next(Plug_Activity_Registered_Select.class), R.id.makecargo);
        Plug_Activity_Registered reg = next(Plug_Activity_Registered.class);
        assertEquals("车主版注册", texts(reg.findViewById(R.id.base_center_title)).trim());
        click(reg, R.id.next_step);
        assertEquals("请填写完整信息", toast());
        type(reg, R.id.phone_edit, DRIVER);
        waitFor("phone check", () -> texts(reg.findViewById(R.id.state)).contains("已注册"));
        type(reg, R.id.pass, "abc123");
        click(reg, R.id.send_code);
        assertEquals("手机号已经注册", toast());
        assertEquals(null, ServerAccess.captcha(server, DRIVER));
        type(reg, R.id.phone_edit, "1390000001");
        type(reg, R.id.phone_edit, "13900000012");
        type(reg, R.id.code, sendCaptcha(reg, R.id.send_code, "13900000012"));
        type(reg, R.id.place_code, DRIVER);
        click(reg, R.id.next_step);
        pressInDialog("确定");
        waitForToast("注册成功");
        next(MKG_Activity_Main.class);
        next(MKG_Activity_User_ImproveInfo.class);
        assertEquals("1002", ServerAccess.rows(server, "users", "phone", "13900000012").get(0).optString("inviterId"));
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() {
        click(login("", ""), R.id.forget_pass);
        Plug_Activity_Pass_Forget f = next(Plug_Activity_Pass_Forget.class);
        type(f, R.id.phone_edit, DRIVER);
        type(f, R.id.pass, "654321");
        type(f, R.id.code, sendCaptcha(f, R.id.send_code, DRIVER));
        click(f, R.id.next_step);
        waitForToast("密码已重置,请用新密码登录");
        login(DRIVER, "654321");
        next(MKG_Activity_Main.class);
    }

    @Test
    public void forgottenPasswordOfAnUnknownPhoneOffersToRegister() {
        click(login("", ""), R.id.forget_pass);
        Plug_Activity_Pass_Forget f = next(Plug_Activity_Pass_Forget.class);
        type(f, R.id.phone_edit, "13900000077");
        waitFor("phone check", () -> texts(f.findViewById(R.id.state)).contains("未注册"));
        type(f, R.id.pass, "654321");
        click(f, R.id.send_code);
        assertEquals("账号未注册或账号异常", toast());
        type(f, R.id.code, "123456");
        click(f, R.id.next_step);
        pressInDialog("确定");
        next(Plug_Activity_Registered.class);
    }

    @Test
    public void changeLoginPassword() {
        press(settings(CONSIGNOR, CSN_Activity_Main.class), "修改登录密码");
        Plug_Activity_Setting_Login_Pass_Update p = next(Plug_Activity_Setting_Login_Pass_Update.class);
        type(p, R.id.oldPwd, PASSWORD);
        type(p, R.id.newPwd, "abc123");
        type(p, R.id.newPwd_sure, "abc124");
        click(p, R.id.submit);
        assertEquals("两次输入不相同", toast());
        type(p, R.id.oldPwd, "654321");
        type(p, R.id.newPwd_sure, "abc123");
        click(p, R.id.submit);
        waitForToast("原密码错误");
        assertTrue(!p.isFinishing());
        type(p, R.id.oldPwd, PASSWORD);
        click(p, R.id.submit);
        waitForToast("修改成功");
        login(CONSIGNOR, "abc123");
        next(CSN_Activity_Main.class);
    }

    @Test
    public void changePayPassword() throws Exception {
        press(settings(DRIVER, MKG_Activity_Main.class), "修改支付密码");
        Plug_Activity_Setting_Play_Pass_Update p = next(Plug_Activity_Setting_Play_Pass_Update.class);
        type(p, R.id.oldPwd, PASSWORD);
        type(p, R.id.newPwd, PASSWORD);
        type(p, R.id.newPwd_sure, PASSWORD);
        click(p, R.id.submit);
        assertEquals("新密码不能和旧密码相同", toast());
        type(p, R.id.newPwd, "654321");
        type(p, R.id.newPwd_sure, "654321");
        click(p, R.id.submit);
        waitForToast("密码修改成功");
        assertEquals(DigestUtils.md5Hex("654321").toUpperCase(), user("1002").optString("payPwd"));
    }

    @Test
    public void forgottenPayPasswordIsResetBySmsCode() throws Exception {
        press(settings(CONSIGNOR, CSN_Activity_Main.class), "忘记支付密码");
        Plug_Activity_Setting_Play_Pass_Forget p = next(Plug_Activity_Setting_Play_Pass_Forget.class);
        click(p, R.id.send_code);
        assertEquals("请输入新密码", toast());
        type(p, R.id.newPwd, "112233");
        String code = sendCaptcha(p, R.id.send_code, CONSIGNOR);
        type(p, R.id.Code, "12345");
        click(p, R.id.submit);
        waitForToast("验证码错误");
        assertTrue(!p.isFinishing());
        type(p, R.id.Code, code);
        click(p, R.id.submit);
        waitForToast("修改成功");
        assertEquals(DigestUtils.md5Hex("112233").toUpperCase(), user("1001").optString("payPwd"));
    }

    @Test
    public void changeBoundPhone() throws Exception {
        click(me(DRIVER, PASSWORD, MKG_Activity_Main.class), R.id.head);
        MKG_Activity_UserInfo info = next(MKG_Activity_UserInfo.class);
        click(info, R.id.edit_phone);
        Plug_Activity_Me_EditPhone e = next(Plug_Activity_Me_EditPhone.class);
        click(e, R.id.submit);
        assertEquals("请输入手机号", toast());
        type(e, R.id.newPwd, "13900000099");
        type(e, R.id.Code, sendCaptcha(e, R.id.send_code, "13900000099"));
        click(e, R.id.submit);
        waitForToast("修改成功");
        assertEquals("13900000099", shadowOf(e).getResultIntent().getStringExtra("respond"));
        assertEquals("13900000099", user("1002").optString("phone"));
    }

    @Test
    public void cancelAccountMovesTheBalanceOutFirst() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        press(settings(OWNED_DRIVER, MKG_Activity_Main.class), "注销账号");
        click(next(Plug_Activity_Logout.class), R.id.submit_btn);
        Plug_Activity_Logout_Affirm a = next(Plug_Activity_Logout_Affirm.class);
        waitFor("balance", () -> texts(a.findViewById(R.id.moneyall)).contains("500"));
        type(a, R.id.bank_user, "王司机");
        type(a, R.id.bank_card, "6222021234567890128");
        type(a, R.id.money, "500");
        click(a, R.id.submit);
        waitFor("pay password sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("9"));
        for (String d : PASSWORD.split("")) pressInDialog(d);
        waitFor("注销成功", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("注销成功"));
        pressInDialog("确定");
        next(Plug_Activity_Splash.class);
        assertTrue(user("1003").optBoolean("cancelled"));
        assertEquals(0.0, user("1003").optDouble("availableBalance"), 0.001);
        assertEquals("", Util_Shared_Manage.getString(app, "Token"));
    }

    @Test
    public void logOutKeepsTheAccountForTheNextLogin() {
        acceptedPrivacyBefore(app);
        press(me(DRIVER, PASSWORD, MKG_Activity_Main.class), "退出");
        pressInDialog("确定");
        next(Plug_Activity_Splash.class);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Plug_Activity_Login l = next(Plug_Activity_Login.class);
        assertEquals("", Util_Shared_Manage.getString(app, "Token"));
        assertEquals(DRIVER, texts(l.findViewById(R.id.count)).trim());
    }

    /** Starts with an expired session and returns the main screen once its login-again prompt shows. */
    private MKG_Activity_Main mainWithTheLoginAgainPrompt() {
        acceptedPrivacyBefore(app);
        Util_Shared_Manage.addData(app, "Token", "9999");
        Util_Shared_Manage.addData(app, "timestamp", "1");
        Util_Shared_Manage.addData(app, "UserNameType", "2");
        launch(Plug_Activity_Splash.class, new Intent(app, Plug_Activity_Splash.class));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        MKG_Activity_Main main = next(MKG_Activity_Main.class);
        waitFor("login again prompt", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(com.meltenex.base.manage.R.id.submit) != null);
        return main;
    }

    @Test
    public void expiredSessionAsksToLogInAgain() {
        MKG_Activity_Main main = mainWithTheLoginAgainPrompt();
        Dialog d = ShadowDialog.getLatestDialog();
        d.findViewById(com.meltenex.base.manage.R.id.submit).performClick();
        next(Plug_Activity_Login.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void expiredSessionPromptOpensTheLoginScreenOnItsOwnFromTheUiThread() throws Exception {
        MKG_Activity_Main main = mainWithTheLoginAgainPrompt();
        // Untapped, the prompt moves on by itself after three seconds, but only on the UI thread.
        while (shadowOf(app).getNextStartedActivity() != null) ; // the main screen's own permission request
        Thread.sleep(3500);
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertFalse(main.isFinishing());
        ShadowLooper.idleMainLooper();
        next(Plug_Activity_Login.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void signingInElsewhereForcesLogout() throws Exception {
        MKG_Activity_Main main = me(DRIVER, PASSWORD, MKG_Activity_Main.class);
        waitFor("IM login", () -> JMessageClient.getMyInfo() != null && "1002".equals(JMessageClient.getMyInfo().getUserName()));
        assertEquals(0, post("/im/login", "username=1002&password=YOUR_IM_PASSWORD").optInt("code"));
        waitFor("forced logout dialog", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("帐号已登录,请重新登录"));
        pressInDialog("确定");
        next(Plug_Activity_Splash.class);
        assertEquals("", Util_Shared_Manage.getString(app, "Token"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void agreementPrivacyAndAboutPagesOpenFromSettings() throws Exception {
        Plug_Activity_Setting s = settings(CONSIGNOR, CSN_Activity_Main.class);
        click(s, R.id.agreementBtn);
        TermsActivity t = next(TermsActivity.class);
        ViewGroup c = t.findViewById(R.id.web_view_container);
        assertEquals("file:///android_asset/terms.html", shadowOf((WebView) c.getChildAt(0)).getLastLoadedUrl());
        click(s, R.id.privacyBtn);
        PrivacyPolicyActivity p = next(PrivacyPolicyActivity.class);
        ViewGroup pc = p.findViewById(R.id.web_view_container);
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf((WebView) pc.getChildAt(0)).getLastLoadedUrl());
        for (String page : new String[]{"terms.html", "privacy_policy.html"})
            try (InputStream in = app.getAssets().open(page)) {
                assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<"));
            }
        WalletJobsTest.tap(s, "关于我们");
        assertTrue(texts(next(shy.zkwl.plug.Plug_Activity_About.class).getWindow().getDecorView()).contains("1.0.0"));
    }

    @Test
    public void serverSwitchIsSavedAndUsedFromTheNextStart() {
        String test = BaseManage.URL_P;
        BaseManage.DEBUG = true; // the debug build (-Dapp.debug=true) offers the server switch
        // The list names fixed addresses: every request to them goes to the test server, as through a proxy.
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            acceptedPrivacyBefore(app);
            Plug_Activity_Setting s = settings(DRIVER, MKG_Activity_Main.class);
            assertEquals(test, texts(s.findViewById(R.id.base_center_title)).trim());
            pressInDialog("208");
            assertEquals("http://192.168.1.208:8003", SharedPreferencesUtil.getData(app, "serverup", ""));
            assertEquals("", Util_Shared_Manage.getString(app, "Token"));
            next(Plug_Activity_Splash.class);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            next(Plug_Activity_Login.class);
            BaseManage.URL_P = test;
            ((Myapplication) app).onCreate();
            assertEquals("http://192.168.1.208:8003", BaseManage.URL_P);
            assertEquals("http://192.168.1.208:8003/detectionBankCard/bankCard", BaseManage.URL_detectionBankCard_bankCard);
        } finally {
            BaseManage.DEBUG = false;
            BaseManage.setServer(test);
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }
}
