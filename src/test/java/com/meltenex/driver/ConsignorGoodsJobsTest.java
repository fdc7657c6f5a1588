package com.meltenex.driver;

import android.Manifest;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zyyoona7.wheel.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Scanner;

import com.meltenex.base.manage.BaseManage;

import shy.zkwl.consignor.CSN_Activity_Goods_Ship;
import shy.zkwl.consignor.CSN_Activity_Main;
import shy.zkwl.consignor.R;
import shy.zkwl.plug.Plug_Activity_Select_Car_Type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Consignor jobs C1–C10: profile, publishing goods, offers, drivers, cancelling. */
public class ConsignorGoodsJobsTest extends JobTestBase {

    /** Logs in as the consignor and opens the main screen (tab 货源). */
    CSN_Activity_Main home() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        login(CONSIGNOR, PASSWORD);
        return next(CSN_Activity_Main.class);
    }

    /** Lays the tree out and clicks the (nearest clickable holder of the) view showing exactly this text. */
    static void tap(View root, String text) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (!((TextView) v).getText().toString().equals(text)) continue;
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            v.performClick();
            ShadowLooper.idleMainLooper();
            return;
        }
        throw new AssertionError("no view with text " + text + " in:\n" + texts(root));
    }

    /** Lays the activity out and returns all the texts it shows. */
    static String screen(android.app.Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return texts(root);
    }

    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d.getWindow().getDecorView();
    }

    static void tapDialog(String text) {
        tap(dialog(), text);
    }

    /** Picks province → city → district in the open city picker. */
    static void pickArea(String... names) {
        ShadowLooper.idleMainLooper();
        for (String n : names) {
            ListView list = find(dialog(), ListView.class);
            int pos = -1;
            for (int i = 0; i < list.getAdapter().getCount(); i++) if (n.equals(list.getAdapter().getItem(i))) pos = i;
            assertTrue("no area " + n, pos >= 0);
            list.performItemClick(null, pos, pos);
            ShadowLooper.idleMainLooper();
        }
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    /** Picks a day (0 today) and time slot (2 = 下午12:00-18:00) in the open date-time sheet. */
    static void pickDateTime(int day, int slot) {
        View d = dialog();
        ((WheelView<?>) d.findViewById(R.id.date_list)).setSelectedItemPosition(day);
        ((WheelView<?>) d.findViewById(R.id.time_list)).setSelectedItemPosition(slot);
        d.findViewById(R.id.sure).performClick();
    }

    /** Calls the server as the given user would (form POST with its token); seeds what another account's app does. */
    JSONObject api(String token, String path, String... kv) throws Exception {
        StringBuilder b = new StringBuilder("token=" + token);
        for (int i = 0; i < kv.length; i += 2) b.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL(BaseManage.URL_P + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream o = c.getOutputStream()) {
            o.write(b.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
    }

    /** Fills the ship form up to submit: areas, goods type (dictionary), weight, name, freight, dates. */
    CSN_Activity_Goods_Ship fillShipForm(CSN_Activity_Main main) {
        click(main, R.id.deliveryBtn);
        CSN_Activity_Goods_Ship ship = next(CSN_Activity_Goods_Ship.class);
        click(ship, R.id.loadingArea);
        pickArea("山东省", "淄博市", "张店区");
        click(ship, R.id.unloadingArea);
        pickArea("山东省", "青岛市", "市南区");
        click(ship, R.id.goods_car);
        Plug_Activity_Select_Car_Type types = next(Plug_Activity_Select_Car_Type.class);
        waitFor("goods dictionary", () -> texts(types.findViewById(R.id.goodsType)).contains("钢铁"));
        tap(types.findViewById(R.id.goodsType), "钢铁");
        click(types, R.id.base_right_message);
        assertTrue(types.isFinishing());
        type(ship, R.id.weight, "30");
        type(ship, R.id.goodsName, "螺纹钢");
        type(ship, R.id.freight, "3000");
        click(ship, R.id.loadingDateTime);
        pickDateTime(1, 2);
        click(ship, R.id.unloadingDateTime);
        pickDateTime(2, 2);
        return ship;
    }

    @Test
    public void c3PublishesGoodsWithPickedAreasGoodsTypeAndAfternoonLoadingTime() throws Exception {
        CSN_Activity_Main main = home();
        CSN_Activity_Goods_Ship ship = fillShipForm(main);
        click(ship, R.id.submit);
        waitFor("deposit prompt", () -> ShadowDialog.getLatestDialog() != null && texts(dialog()).contains("继续"));
        tapDialog("继续");
        waitForToast("发货成功");
        JSONObject list = api("1001", BaseManage.URL_v1_consignor_goods_publishGoodsList, "page", "1");
        JSONObject g = list.getJSONObject("data").getJSONArray("records").getJSONObject(0);
        assertEquals("山东省淄博市张店区", g.getString("loadingArea"));
        assertEquals("370303", g.getString("loadingAreaCode"));
        assertEquals("山东省青岛市市南区", g.getString("unloadingArea"));
        assertEquals("钢铁", g.getString("goodsType"));
        assertEquals("螺纹钢", g.getString("goodsName"));
        assertEquals(0, g.optInt("isShieldConsignor"));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(g.getLong("loadingDate"));
        assertEquals(18, c.get(Calendar.HOUR_OF_DAY));
        assertTrue(ship.isFinishing());
        waitFor("list shows the goods", () -> screen(main).contains("山东省淄博市张店区——山东省青岛市市南区"));
    }
}
