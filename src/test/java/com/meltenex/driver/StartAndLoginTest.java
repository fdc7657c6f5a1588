package com.meltenex.driver;

import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.meltenex.base.manage.dataForever.Util_Shared_Manage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


import jiguang.chat.utils.photovideo.takevideo.utils.SPUtils;
import server.ServerAccess;
import shy.zkwl.consignor.CSN_Activity_Main;
import shy.zkwl.makecargo.ACT_Activity_Main;
import shy.zkwl.makecargo.MKG_Activity_Main;
import shy.zkwl.plug.CustomHorizontalProgresWithNum;
import shy.zkwl.plug.Plug_Activity_Login;
import shy.zkwl.plug.Plug_Activity_Splash;
import shy.zkwl.plug.PrivacyDialog;
import shy.zkwl.plug.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** S1 first start (privacy, update), S2 auto-login, S3 log in; and the resource pipeline. */
public class StartAndLoginTest extends JobTestBase {

    @Test
    public void firstCommitLayoutInflatesThroughLinkedResources() {
        View v = LayoutInflater.from(app).inflate(R.layout.plug_activity_login, null);
        assertNotNull(v.findViewById(R.id.login_button));
    }

    private Plug_Activity_Splash splash() {
        Plug_Activity_Splash s = launch(Plug_Activity_Splash.class, new Intent(app, Plug_Activity_Splash.class));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        return s;
    }

    private void acceptedPrivacyBefore() {
        SPUtils.put(app, "sp_privacy", true);
        SPUtils.put(app, "sp_version_code", 1L);
    }

    @Test
    public void firstStartAcceptsPrivacyThenOpensLogin() {
        splash();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d instanceof PrivacyDialog);
        assertTrue(d.findViewById(R.id.btn_enter).performClick());
        next(Plug_Activity_Login.class);
        assertEquals(true, SPUtils.get(app, "sp_privacy", false));
    }

    @Test
    public void refusingPrivacyExits() {
        Plug_Activity_Splash s = splash();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_exit).performClick();
        assertTrue(s.isFinishing());
        assertEquals(false, SPUtils.get(app, "sp_privacy", true));
    }

    @Test
    public void newerServerVersionOffersTheDownload() throws Exception {
        acceptedPrivacyBefore();
        ServerAccess.sys(server).put("app_version", "9.9.9");
        Plug_Activity_Splash s = splash();
        waitFor("update dialog", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("9.9.9"));
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "升级");
        CustomHorizontalProgresWithNum progress = s.findViewById(R.id.customProgress);
        waitFor("download finished", () -> progress.getProgress() == 100);
    }

    @Test
    public void savedTokenLogsInToEachAccountTypesMainScreen() {
        acceptedPrivacyBefore();
        Class<?>[] mains = {CSN_Activity_Main.class, MKG_Activity_Main.class, ACT_Activity_Main.class};
        String[] types = {"1", "2", "7"};
        String[] tokens = {"1001", "1002", "1004"};
        for (int i = 0; i < 3; i++) {
            Util_Shared_Manage.addData(app, "Token", tokens[i]);
            Util_Shared_Manage.addData(app, "timestamp", "1");
            Util_Shared_Manage.addData(app, "UserNameType", types[i]);
            splash();
            next(mains[i].asSubclass(android.app.Activity.class));
        }
    }

    @Test
    public void loginOpensTheMainScreenOfTheAccountType() {
        login(CONSIGNOR, PASSWORD);
        next(CSN_Activity_Main.class);
        login(DRIVER, PASSWORD);
        next(MKG_Activity_Main.class);
        login(CARRIER, PASSWORD);
        next(ACT_Activity_Main.class);
        assertEquals("7", Util_Shared_Manage.getString(app, "UserNameType"));
        assertEquals("", Util_Shared_Manage.getString(app, "Password"));
        assertTrue(!Util_Shared_Manage.getString(app, "UserNameList").contains(PASSWORD));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndEmptyFieldsAreRefused() {
        login(CONSIGNOR, "654321");
        waitFor("server message", () -> toast() != null && toast().contains("密码"));
        login("", PASSWORD);
        assertEquals("请输入手机号", toast());
    }

    static void clickText(View root, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no view with text " + text, !found.isEmpty());
        found.get(0).performClick();
    }
}
