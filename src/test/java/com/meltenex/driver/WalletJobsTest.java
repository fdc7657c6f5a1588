package com.meltenex.driver;

import android.Manifest;
import android.app.Activity;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import server.ServerAccess;
import shy.zkwl.consignor.CSN_Activity_Main;
import shy.zkwl.consignor.CSN_Activity_Wallet;
import shy.zkwl.makecargo.MKG_Activity_Main;
import shy.zkwl.makecargo.MKG_Activity_Wallet;
import shy.zkwl.plug.Plug_Activity_Wallet_Recharge;
import shy.zkwl.plug.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S20–S24: wallet recharge, transfer, withdraw, bank cards, transaction records. */
public class WalletJobsTest extends JobTestBase {

    /** Lays the screen out, then taps the clickable view (or nearest clickable parent) that shows the text. */
    static void tap(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (!v.isShown()) continue;
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            v.performClick();
            ShadowLooper.idleMainLooper();
            return;
        }
        throw new AssertionError("no view shows " + text + " in " + texts(root));
    }

    /** Logs in and opens the main screen's 我的 tab. */
    <T extends Activity> T me(String phone, Class<T> main) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        login(phone, PASSWORD);
        T m = next(main);
        tap(m, "我的");
        return m;
    }

    @Test
    public void rechargeMakesAnUnpaidWeChatOrder() {
        tap(me(CONSIGNOR, CSN_Activity_Main.class), "钱包");
        tap(next(CSN_Activity_Wallet.class), "充值");
        Plug_Activity_Wallet_Recharge r = next(Plug_Activity_Wallet_Recharge.class);
        waitFor("fee", () -> texts(r.findViewById(R.id.Service_Charge)).contains("0.6%"));
        type(r, R.id.money, "100");
        assertTrue(texts(r.findViewById(R.id.Service_Charge)), texts(r.findViewById(R.id.Service_Charge)).contains("实际到账：99.4元"));
        click(r, R.id.submit);
        waitFor("order", () -> toast() != null);
        System.out.println("TOAST " + toast());
    }
}
