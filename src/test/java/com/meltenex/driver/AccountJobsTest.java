package com.meltenex.driver;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import server.ServerAccess;
import shy.zkwl.consignor.CSN_Activity_Main;
import shy.zkwl.plug.Plug_Activity_Login;
import shy.zkwl.plug.Plug_Activity_Registered;
import shy.zkwl.plug.Plug_Activity_Registered_Select;
import shy.zkwl.plug.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** S4–S15: register, passwords, bound phone, account cancel, logout, expired and forced sessions, agreements, server switch. */
public class AccountJobsTest extends JobTestBase {

    /** Clicks the view showing the text in the latest dialog, or its nearest clickable parent. */
    static void clickInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no view with text " + text, !found.isEmpty());
        View v = found.get(0);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps 发送验证码 and waits until the server holds the code for the phone. */
    String sendCaptcha(android.app.Activity a, int sendId, String phone) {
        click(a, sendId);
        waitFor("captcha", () -> ServerAccess.captcha(server, phone) != null);
        return ServerAccess.captcha(server, phone);
    }

    @Test
    public void registerAsConsignorThenLogsIn() {
        Plug_Activity_Login login = login("", "");
        click(login, R.id.registerred);
        click(next(Plug_Activity_Registered_Select.class), R.id.consignor);
        Plug_Activity_Registered reg = next(Plug_Activity_Registered.class);
        type(reg, R.id.phone_edit, "13900000011");
        type(reg, R.id.pass, "abc123");
        type(reg, R.id.code, sendCaptcha(reg, R.id.send_code, "13900000011"));
        click(reg, R.id.next_step);
        clickInDialog("确定");
        waitForToast("注册成功");
        next(CSN_Activity_Main.class);
        assertEquals("1", com.meltenex.base.manage.dataForever.Util_Shared_Manage.getString(app, "UserNameType"));
    }
}
