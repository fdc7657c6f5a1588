package com.meltenex.driver;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;

import java.util.ArrayList;

import server.ServerAccess;
import shy.zkwl.makecargo.MKG_Activity_Earnest_Money;
import shy.zkwl.makecargo.MKG_Activity_Main;
import shy.zkwl.makecargo.MKG_Activity_Offer;
import shy.zkwl.makecargo.MKG_Activity_Source_Goods_Info;
import shy.zkwl.plug.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** D1–D10: the driver's profile, state, goods, consignors, routes, offers and orders. */
public class DriverGoodsJobsTest extends JobTestBase {

    /** Publishes goods of the seeded consignor (1001). */
    JSONObject goods(String name, String from, String fromCode, Object... more) {
        Object[] f = {"goodsName", name, "loadingArea", from, "loadingAreaCode", fromCode, "unloadingArea", "北京市东城区",
                "unloadingAreaCode", "110101", "weight", "20", "freight", "3000", "carType", "整车", "vehicleLength", "9.6米",
                "vehicleType", "厢式", "handlingMode", "一装一卸"};
        Object[] all = java.util.Arrays.copyOf(f, f.length + more.length);
        System.arraycopy(more, 0, all, f.length, more.length);
        return ServerAccess.publish(server, "1001", all);
    }

    /** Puts the device in Zibo (淄博市张店区), logs in and opens the driver's main screen. */
    MKG_Activity_Main mainAs(String phone) {
        app.getSharedPreferences("device_location", Context.MODE_PRIVATE).edit().putString("lat", "36.8131")
                .putString("lng", "118.0549").putString("city", "淄博市").putString("province", "山东省")
                .putString("district", "张店区").putString("adCode", "370303").commit();
        login(phone, PASSWORD);
        return next(MKG_Activity_Main.class);
    }

    static void tab(Activity main, int index) {
        ViewGroup tabs = main.findViewById(R.id.tabs);
        View t = main.findViewById(index);
        assertTrue(t.performClick());
    }

    /** Lays the screen out and clicks the list row showing this text (or a view with this id in that row). */
    static View row(Activity a, String text) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 5000);
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            View r = v;
            while (r.getParent() instanceof View && !(r.getParent() instanceof RecyclerView)) r = (View) r.getParent();
            if (r.getParent() instanceof RecyclerView && r.isShown()) return r;
        }
        throw new AssertionError("no row with " + text + " in\n" + texts(root));
    }

    String shown(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    @Test
    public void d4FindGoodsNearbyAndOpenOne() throws Exception {
        goods("钢卷", "山东省淄博市张店区", "370303");
        goods("水泥", "广东省深圳市南山区", "440305");
        MKG_Activity_Main main = mainAs(DRIVER);
        waitFor("Zibo goods", () -> shown(main).contains("钢卷"));
        assertFalse(shown(main).contains("水泥"));
        assertTrue(row(main, "钢卷").performClick());
        MKG_Activity_Source_Goods_Info info = next(MKG_Activity_Source_Goods_Info.class);
        waitFor("detail", () -> shown(info).contains("钢卷"));
    }
    /** Opens goods from the 货源 tab's list on its detail screen. */
    MKG_Activity_Source_Goods_Info openGoods(String phone, String name) {
        MKG_Activity_Main main = mainAs(phone);
        waitFor("goods " + name, () -> shown(main).contains(name));
        assertTrue(row(main, name).performClick());
        MKG_Activity_Source_Goods_Info info = next(MKG_Activity_Source_Goods_Info.class);
        waitFor("detail", () -> info.findViewById(R.id.play_button).isShown() || info.findViewById(R.id.offer_button).isShown());
        return info;
    }

    @Test
    public void d8OfferAPriceWithAVehicle() throws Exception {
        JSONObject g = goods("钢卷", "山东省淄博市张店区", "370303", "isShieldConsignor", "1");
        MKG_Activity_Source_Goods_Info info = openGoods(DRIVER, "钢卷");
        click(info, R.id.offer_button);
        MKG_Activity_Offer offer = next(MKG_Activity_Offer.class);
        waitFor("vehicles", () -> shown(offer).contains("鲁C12345"));
        click(offer, R.id.submit_button);
        waitForToast("请填写报价金额");
        type(offer, R.id.money, "2800");
        assertTrue(row(offer, "鲁C12345").findViewById(R.id.offer_button).performClick());
        click(offer, R.id.submit_button);
        waitForToast("报价成功");
        JSONObject b = ServerAccess.rows(server, "bargains", "goodsId", g.optString("id")).get(0);
        assertEquals(2800, b.optInt("freight"));
        assertEquals("鲁C12345", b.optString("vehicleNumber"));
        assertEquals("1002", b.optString("driverId"));
    }

    @Test
    public void d9GrabAnOrderPayingTheDeposit() throws Exception {
        JSONObject g = goods("钢卷", "山东省淄博市张店区", "370303");
        MKG_Activity_Source_Goods_Info info = openGoods(DRIVER, "钢卷");
        click(info, R.id.play_button);
        MKG_Activity_Earnest_Money earnest = next(MKG_Activity_Earnest_Money.class);
        waitFor("vehicles and minimum deposit", () -> shown(earnest).contains("鲁C12345") && earnest.<EditText>findViewById(R.id.dingjin).getHint().toString().contains("100"));
        type(earnest, R.id.dingjin, "200");
        click(earnest, R.id.submit);
        waitFor("order taken", () -> toast() != null && toast().startsWith("接单成功"));
        JSONObject w = ServerAccess.rows(server, "waybills", "goodsId", g.optString("id")).get(0);
        assertEquals("1002", w.optString("driverId"));
        assertEquals(200, w.optInt("deposit"));
        assertEquals(1800, ServerAccess.rows(server, "users", "id", "1002").get(0).optInt("availableBalance"));
    }

    @Test
    public void grabRefusesALowDepositAnUntickedAgreementAndAnUnverifiedDriver() throws Exception {
        goods("钢卷", "山东省淄博市张店区", "370303");
        MKG_Activity_Source_Goods_Info info = openGoods(DRIVER, "钢卷");
        click(info, R.id.play_button);
        MKG_Activity_Earnest_Money earnest = next(MKG_Activity_Earnest_Money.class);
        waitFor("minimum deposit", () -> earnest.<EditText>findViewById(R.id.dingjin).getHint() != null
                && earnest.<EditText>findViewById(R.id.dingjin).getHint().toString().contains("100"));
        type(earnest, R.id.dingjin, "50");
        click(earnest, R.id.submit);
        assertEquals("定金不能小于100", toast());
        click(earnest, R.id.agreement_select);
        click(earnest, R.id.submit);
        assertEquals("请仔细阅读协议并确认勾选", toast());
        ServerAccess.rows(server, "vehicles", "driverId", "1002").get(0).put("isAudit", 1);
        click(earnest, R.id.agreement_select);
        type(earnest, R.id.dingjin, "");
        click(earnest, R.id.submit);
        waitForToast("您还没有认证车辆或认证司机");
        assertTrue(ServerAccess.rows(server, "waybills", "driverId", "1002").isEmpty());
    }
}
