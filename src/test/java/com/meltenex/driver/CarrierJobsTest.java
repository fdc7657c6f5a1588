package com.meltenex.driver;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.zyyoona7.wheel.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import server.ServerAccess;
import shy.zkwl.makecargo.ACT_Activity_Familiar_Add;
import shy.zkwl.makecargo.ACT_Activity_Familiar_Detail;
import shy.zkwl.makecargo.ACT_Activity_Familiar_New;
import shy.zkwl.makecargo.ACT_Activity_Goods_Detail;
import shy.zkwl.makecargo.ACT_Activity_Goods_SelectDriver;
import shy.zkwl.makecargo.ACT_Activity_Main;
import shy.zkwl.makecargo.ACT_Activity_Waybill_Detail;
import shy.zkwl.makecargo.ACT_Activity_Waybill_Tail;
import shy.zkwl.makecargo.ACT_Activity_Waybill_Uploding;
import shy.zkwl.makecargo.MKG_Activity_Main;
import shy.zkwl.plug.Plug_Activity_Select_Condition;
import shy.zkwl.plug.Plug_Activity_Splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A1–A8: the actual carrier's goods, familiar vehicles, waybills and my page. */
public class CarrierJobsTest extends JobTestBase {
    static final String CARRIER_ID = "1004", OWNED_DRIVER_ID = "1003";

    ACT_Activity_Main carrierMain() {
        login(CARRIER, PASSWORD);
        return next(ACT_Activity_Main.class);
    }

    /** The main screen's page i, after tapping its tab. */
    static View tab(Activity main, int i) {
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(i).performClick();
        return ((ViewGroup) main.findViewById(R.id.views)).getChildAt(i);
    }

    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 6000);
    }

    /** The list's row i, laid out (null while there is none). */
    static View row(ShyRecyclerListView list, int i) {
        layout(list.recyclerView);
        RecyclerView.ViewHolder h = list.recyclerView.findViewHolderForAdapterPosition(i);
        return h == null ? null : h.itemView;
    }

    static boolean rowShows(ShyRecyclerListView list, int i, String text) {
        View r = row(list, i);
        return r != null && texts(r).contains(text);
    }

    /** Taps the view showing the text (or its nearest parent that listens for taps). */
    static void tap(View root, String text) {
        layout(root);
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(f -> !text.equals(((TextView) f).getText().toString()));
        assertTrue("no view with text " + text, !found.isEmpty());
        View v = found.get(0);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    static View dialogView() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    static void search(View screen, String text) {
        ((EditText) screen.findViewById(R.id.query_edit)).setText(text);
        screen.findViewById(R.id.query_submit).performClick();
    }

    /** Answers the photo request the screen made last with a small picture written where it asked (camera) or picked (album). */
    static void photo(Activity a, String extraPathOrNull) throws Exception {
        ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull("no photo request", req);
        String path = extraPathOrNull != null ? req.intent.getStringExtra(extraPathOrNull) : new File(a.getCacheDir(), "pick.png").getPath();
        try (FileOutputStream out = new FileOutputStream(path)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent result = new Intent().putExtra("contentType", "rectangle").setData(Uri.fromFile(new File(path)));
        shadowOf(a).receiveResult(req.intent, Activity.RESULT_OK, result);
        ShadowLooper.idleMainLooper();
    }

    JSONObject publish(String goodsName, String loadingTime) {
        return ServerAccess.publish(server, "1001", "goodsName", goodsName, "loadingArea", "山东省淄博市张店区", "unloadingArea", "河北省石家庄市",
                "weight", "30", "freight", "3000", "loadingTime", loadingTime);
    }

    /** A waybill of the owned driver that the carrier dispatched. */
    JSONObject carrierWaybill(String goodsName) throws Exception {
        return ServerAccess.waybill(server, publish(goodsName, ""), OWNED_DRIVER_ID).put("carrierId", CARRIER_ID);
    }

    List<JSONObject> rows(String table, String key, String value) throws Exception {
        return ServerAccess.rows(server, table, key, value);
    }

    /** Whether the toggle's text stands out from the colour drawn behind it (its own background or its row's). */
    static boolean readable(View goods, int id) {
        TextView t = goods.findViewById(id);
        View v = t;
        while (v.getBackground() == null) v = (View) v.getParent();
        Drawable d = v.getBackground().getCurrent();
        int behind = d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : ((GradientDrawable) d).getColor().getDefaultColor();
        return ColorUtils.calculateContrast(t.getCurrentTextColor(), behind) >= 2;
    }

    @Test
    public void browsesFixedAndRealTimeGoodsOfTheLogisticsCompanies() {
        publish("钢材", "08:00");
        publish("煤炭", "");
        View goods = tab(carrierMain(), 0);
        ShyRecyclerListView list = goods.findViewById(R.id.shyRecyclerListView);
        waitFor("fixed goods", () -> rowShows(list, 0, "钢材") && row(list, 1) == null);
        assertTrue(readable(goods, R.id.company) && readable(goods, R.id.regular) && !texts(goods).contains("常用"));
        goods.findViewById(R.id.regular).performClick();
        assertTrue(readable(goods, R.id.company) && readable(goods, R.id.regular));
        waitFor("real-time goods", () -> rowShows(list, 0, "煤炭") && row(list, 1) == null);
        row(list, 0).performClick();
        ACT_Activity_Goods_Detail d = next(ACT_Activity_Goods_Detail.class);
        waitFor("goods detail", () -> texts(d.findViewById(R.id.createUser)).contains("张货主")
                && texts(d.findViewById(R.id.goodsName)).contains("煤炭"));
    }

    @Test
    public void assignsGoodsToAFamiliarDriver() throws Exception {
        JSONObject g = publish("钢材", "08:00");
        View goods = tab(carrierMain(), 0);
        ShyRecyclerListView list = goods.findViewById(R.id.shyRecyclerListView);
        waitFor("goods", () -> rowShows(list, 0, "钢材"));
        row(list, 0).performClick();
        ACT_Activity_Goods_Detail d = next(ACT_Activity_Goods_Detail.class);
        waitFor("goods detail", () -> texts(d.findViewById(R.id.goodsName)).contains("钢材"));
        click(d, R.id.btn_loadgoods);
        ACT_Activity_Goods_SelectDriver s = next(ACT_Activity_Goods_SelectDriver.class);
        ShyRecyclerListView drivers = s.findViewById(R.id.shyRecyclerListView);
        waitFor("familiar drivers", () -> rowShows(drivers, 0, "王司机"));
        row(drivers, 0).findViewById(R.id.offer_button).performClick();
        row(drivers, 0).findViewById(R.id.money).performClick();
        ((EditText) dialogView().findViewById(R.id.freight_edit)).setText("2800");
        ((EditText) dialogView().findViewById(R.id.weight_edit)).setText("15");
        dialogView().findViewById(R.id.submitBtn).performClick();
        click(s, R.id.submit);
        waitFor("assignment dialog", () -> ShadowDialog.getLatestDialog() != null && texts(dialogView()).contains("分配成功"));
        List<JSONObject> w = rows("waybills", "goodsId", g.optString("id"));
        assertEquals(1, w.size());
        assertEquals(CARRIER_ID, w.get(0).optString("carrierId"));
        assertEquals(OWNED_DRIVER_ID, w.get(0).optString("driverId"));
        assertEquals(15, w.get(0).optDouble("weight"), 0.001);
        assertEquals(2800, w.get(0).optDouble("freight"), 0.001);
    }

    @Test
    public void listsSearchesViewsAndRemovesFamiliarVehicles() throws Exception {
        View familiar = tab(carrierMain(), 1);
        ShyRecyclerListView list = familiar.findViewById(R.id.shyRecyclerListView);
        waitFor("familiar vehicles", () -> rowShows(list, 0, "鲁C67890"));
        search(familiar, "鲁C99999");
        waitFor("no match", () -> row(list, 0) == null);
        search(familiar, OWNED_DRIVER);
        waitFor("match by phone", () -> rowShows(list, 0, "王司机"));
        row(list, 0).performClick();
        ACT_Activity_Familiar_Detail d = next(ACT_Activity_Familiar_Detail.class);
        waitFor("vehicle detail", () -> texts(d.findViewById(R.id.vehicleNumber)).contains("鲁C67890"));
        assertEquals(View.GONE, d.findViewById(R.id.btn_submit).getVisibility());
        click(d, R.id.btn_remove);
        waitForToast("删除成功");
        assertTrue(rows("actualCars", "carrierId", CARRIER_ID).isEmpty());
        waitFor("list reloaded", () -> row(list, 0) == null);
    }

    @Test
    public void findsAnOwnerByPhoneAndAddsHimToTheFamiliarVehicles() throws Exception {
        ACT_Activity_Main main = carrierMain();
        View familiar = tab(main, 1);
        ShyRecyclerListView list = familiar.findViewById(R.id.shyRecyclerListView);
        familiar.findViewById(R.id.base_right).performClick();
        ACT_Activity_Familiar_Add add = next(ACT_Activity_Familiar_Add.class);
        type(add, R.id.query_edit, DRIVER);
        waitFor("owner found", () -> add.findViewById(R.id.btn_driverInfoText).getVisibility() == View.VISIBLE);
        assertTrue(texts(add.findViewById(R.id.btn_driverInfoText)).contains("李司机"));
        click(add, R.id.btn_driverInfoText);
        ACT_Activity_Familiar_Detail d = next(ACT_Activity_Familiar_Detail.class);
        waitFor("driver detail", () -> texts(d.findViewById(R.id.name)).contains("李司机"));
        click(d, R.id.btn_submit);
        waitForToast("添加成功");
        assertEquals(1, rows("actualCars", "driverId", "1002").size());
        waitFor("list reloaded", () -> rowShows(list, 0, "李司机") || rowShows(list, 1, "李司机"));
    }

    @Test
    public void createsANewDriverWithVehicleThroughIdentityVerification() throws Exception {
        View familiar = tab(carrierMain(), 1);
        ShyRecyclerListView list = familiar.findViewById(R.id.shyRecyclerListView);
        familiar.findViewById(R.id.base_right).performClick();
        ACT_Activity_Familiar_Add add = next(ACT_Activity_Familiar_Add.class);
        click(add, R.id.btn_addcar);
        ACT_Activity_Familiar_New n = next(ACT_Activity_Familiar_New.class);
        click(n, R.id.drive_licence);
        photo(n, "outputFilePath");
        type(n, R.id.drive_name, "孙师傅");
        type(n, R.id.drive_number, "370303199001011239");
        type(n, R.id.drive_phone, "13900000021");
        type(n, R.id.vehicleClass, "A2");
        click(n, R.id.service_img);
        photo(n, "outputFilePath");
        waitFor("qualification number", () -> texts(n.findViewById(R.id.service_code)).contains("370303199001011239"));
        ((TextView) n.findViewById(R.id.travel_car_number)).setText("鲁C55555");
        click(n, R.id.vehicleTransport_img);
        photo(n, "outputFilePath");
        waitFor("transport certificate number", () -> !texts(n.findViewById(R.id.vehicleTransport_code)).isEmpty());
        click(n, R.id.travel_licence);
        photo(n, "outputFilePath");
        click(n, R.id.travel_car_type);
        Plug_Activity_Select_Condition sel = next(Plug_Activity_Select_Condition.class);
        waitFor("dictionaries", () -> {
            layout(sel.getWindow().getDecorView());
            return !texts(sel.findViewById(R.id.recyclelist_type)).isEmpty() && !texts(sel.findViewById(R.id.recyclelist_lenth)).isEmpty();
        });
        tap(sel.findViewById(R.id.recyclelist_lenth), "9.6米");
        tap(sel.findViewById(R.id.recyclelist_type), "重型厢式货车");
        click(sel, R.id.submit_button);
        type(n, R.id.vehicleWeight, "31000");
        click(n, R.id.submeit_button);
        waitFor("submitted", () -> ShadowDialog.getLatestDialog() != null && texts(dialogView()).contains("提交成功"));
        JSONObject u = rows("users", "phone", "13900000021").get(0);
        assertEquals("孙师傅", u.optString("name"));
        assertTrue(u.optString("driverLicense").startsWith(BaseManage.ToJsPath + "/"));
        JSONObject v = rows("vehicles", "vehicleNumber", "鲁C55555").get(0);
        assertEquals("H02", v.optString("vehicleTypeCode"));
        assertEquals(1, rows("actualCars", "driverId", u.optString("id")).size());
        waitFor("list shows the new vehicle", () -> rowShows(list, 0, "鲁C55555") || rowShows(list, 1, "鲁C55555"));
    }

    ACT_Activity_Waybill_Detail openWaybill(String goodsName) {
        View waybills = tab(carrierMain(), 2);
        ShyRecyclerListView list = waybills.findViewById(R.id.shyRecyclerListView0);
        waitFor("waybills", () -> rowShows(list, 0, goodsName));
        row(list, 0).performClick();
        ACT_Activity_Waybill_Detail d = next(ACT_Activity_Waybill_Detail.class);
        waitFor("waybill detail", () -> texts(d.findViewById(R.id.goodsName)).contains(goodsName));
        return d;
    }

    @Test
    public void listsWaybillsByStatusAndShowsADetail() throws Exception {
        carrierWaybill("钢材");
        ServerAccess.arrive(server, carrierWaybill("水泥"));
        View waybills = tab(carrierMain(), 2);
        ShyRecyclerListView all = waybills.findViewById(R.id.shyRecyclerListView0),
                moving = waybills.findViewById(R.id.shyRecyclerListView1), arrived = waybills.findViewById(R.id.shyRecyclerListView2);
        waitFor("all waybills", () -> row(all, 1) != null);
        tap(waybills.findViewById(R.id.view_select_button_h), "已送达");
        assertEquals(View.VISIBLE, arrived.getVisibility());
        waitFor("arrived", () -> rowShows(arrived, 0, "水泥") && row(arrived, 1) == null);
        waitFor("in transit", () -> rowShows(moving, 0, "钢材") && row(moving, 1) == null);
        row(arrived, 0).performClick();
        ACT_Activity_Waybill_Detail d = next(ACT_Activity_Waybill_Detail.class);
        waitFor("waybill detail", () -> texts(d.findViewById(R.id.goodsName)).contains("水泥"));
        assertTrue(texts(d.findViewById(R.id.dealDriver)).contains(OWNED_DRIVER));
        assertTrue(texts(d.getWindow().getDecorView()).contains("运单详情(已送达)"));
    }

    @Test
    public void uploadsAWaybillReceipt() throws Exception {
        JSONObject w = carrierWaybill("钢材");
        ACT_Activity_Waybill_Detail d = openWaybill("钢材");
        assertEquals("暂无信息", texts(d.findViewById(R.id.otherinfo)).trim());
        click(d, R.id.btn_updateList);
        ACT_Activity_Waybill_Uploding up = next(ACT_Activity_Waybill_Uploding.class);
        click(up, R.id.addImage);
        tap(dialogView(), "相册选择");
        photo(up, null);
        assertTrue(new File(up.getCacheDir(), "pick.png").delete());
        click(up, R.id.base_right_message);
        waitForToast("图片上传失败,请重试");
        assertTrue(rows("tails", "waybillId", w.optString("id")).isEmpty());
        ((ViewGroup) up.findViewById(R.id.images)).getChildAt(0).findViewById(R.id.delegate).performClick();
        click(up, R.id.addImage);
        tap(dialogView(), "相册选择");
        photo(up, null);
        type(up, R.id.reminder, "回单已签收");
        click(up, R.id.base_right_message);
        waitFor("upload dialog", () -> ShadowDialog.getLatestDialog() != null && texts(dialogView()).contains("上传成功"));
        JSONObject t = rows("tails", "waybillId", w.optString("id")).get(0);
        assertEquals(6, t.optInt("type"));
        assertEquals("回单已签收", t.optString("content"));
        assertEquals(1, t.optJSONArray("imgs").length());
        assertTrue(t.optJSONArray("imgs").optString(0).startsWith(BaseManage.ToJsPath + "/mob"));
        assertTrue("object name dated yyyyMMdd", t.optJSONArray("imgs").optString(0)
                .startsWith(BaseManage.ToJsPath + "/mob" + new SimpleDateFormat("yyyyMMdd").format(new Date())));
        tap(dialogView(), "确定");
        assertTrue(up.isFinishing());
        waitFor("detail reloaded", () -> texts(d.findViewById(R.id.otherinfo)).contains("总共1条信息"));
    }

    @Test
    public void showsAWaybillsAttachmentRecords() throws Exception {
        JSONObject w = carrierWaybill("钢材");
        ServerAccess.add(server, "tails", "waybillId", w.optString("id"), "type", 6, "content", "回单已签收", "imgs", new JSONArray());
        ACT_Activity_Waybill_Detail d = openWaybill("钢材");
        click(d, R.id.tail_layout);
        ACT_Activity_Waybill_Tail t = next(ACT_Activity_Waybill_Tail.class);
        waitFor("records", () -> texts(t.findViewById(R.id.other_view)).contains("回单记录"));
        layout(t.getWindow().getDecorView());
        assertTrue(texts(t.findViewById(R.id.other_view)).contains("回单已签收"));
    }

    @Test
    public void myPageShowsTheBankInfoAndExits() {
        ACT_Activity_Main main = carrierMain();
        View me = tab(main, 3);
        waitFor("my info", () -> texts(me.findViewById(R.id.tv_username)).contains("赵承运"));
        layout(me);
        assertEquals(1080, ((ViewGroup) me).getChildAt(0).getWidth());
        assertEquals(View.GONE, me.findViewById(R.id.btn_driver).getVisibility());
        me.findViewById(R.id.btn_bank).performClick();
        String bank = texts(dialogView());
        assertTrue(bank, bank.contains("****2233446") && bank.contains("370****1234") && bank.contains("中国工商银行"));
        me.findViewById(R.id.btn_exit).performClick();
        tap(dialogView(), "确定");
        next(Plug_Activity_Splash.class);
        assertEquals("", Util_Shared_Manage.getString(app, "Token"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void aDriverSwitchedToCarrierSwitchesBackToTheDriverRole() {
        login(OWNED_DRIVER, PASSWORD);
        MKG_Activity_Main mkg = next(MKG_Activity_Main.class);
        ((ViewGroup) mkg.findViewById(R.id.views)).getChildAt(2).findViewById(R.id.base_left).performClick();
        tap(dialogView(), "切换承运人");
        ACT_Activity_Main main = next(ACT_Activity_Main.class);
        View me = tab(main, 3);
        assertEquals(View.VISIBLE, me.findViewById(R.id.btn_driver).getVisibility());
        me.findViewById(R.id.btn_driver).performClick();
        next(MKG_Activity_Main.class);
        assertEquals("81", Util_Shared_Manage.getString(app, "UserNameType"));
    }

    @Test
    public void goodsScreenTellsWhenNoCompanyPublishesAndSwitchesCompanyThroughThePicker() throws Exception {
        View goods = tab(carrierMain(), 0);
        ShyRecyclerListView list = goods.findViewById(R.id.shyRecyclerListView);
        waitForToast("无物流公司信息");
        publish("钢材", "08:00");
        JSONObject other = ServerAccess.add(server, "users", "phone", "13900000031", "type", 1, "name", "钱货主", "companyName", "济南顺达物流");
        ServerAccess.publish(server, other.optString("id"), "goodsName", "化肥", "loadingArea", "山东省济南市", "unloadingArea", "江苏省徐州市",
                "weight", "12", "loadingTime", "09:00");
        TextView title = goods.findViewById(R.id.base_center_title);
        title.performClick();
        waitFor("first company's goods", () -> rowShows(list, 0, title.getText().equals("济南顺达物流") ? "化肥" : "钢材"));
        String first = title.getText().toString();
        title.performClick();
        ((WheelView<?>) dialogView().findViewById(R.id.date_list)).setSelectedItemPosition(1);
        tap(dialogView(), "确定");
        waitFor("other company's goods", () -> !title.getText().toString().equals(first)
                && rowShows(list, 0, first.equals("济南顺达物流") ? "钢材" : "化肥"));
    }

    @Test
    public void familiarVehicleScreensCheckWhatTheUserGives() throws Exception {
        carrierMain();
        ACT_Activity_Familiar_Add add = launch(ACT_Activity_Familiar_Add.class, new Intent(app, ACT_Activity_Familiar_Add.class));
        type(add, R.id.query_edit, "13900000099");
        waitForToast("未找到该车辆或司机");
        assertEquals(View.GONE, add.findViewById(R.id.btn_driverInfoText).getVisibility());
        ACT_Activity_Familiar_New n = launch(ACT_Activity_Familiar_New.class, new Intent(app, ACT_Activity_Familiar_New.class));
        click(n, R.id.service_img);
        assertEquals("请先补全姓名和身份证号信息", toast());
        click(n, R.id.submeit_button);
        assertEquals("请上传驾驶证", toast());
        ACT_Activity_Goods_SelectDriver s = launch(ACT_Activity_Goods_SelectDriver.class, new Intent(app, ACT_Activity_Goods_SelectDriver.class)
                .putExtra("data", publish("钢材", "").toString()));
        click(s, R.id.submit);
        assertEquals("未选择车辆", toast());
    }

    @Test
    public void aWaybillEventPushReloadsTheWaybillLists() throws Exception {
        JSONObject w = carrierWaybill("钢材");
        View waybills = tab(carrierMain(), 2);
        ShyRecyclerListView arrived = waybills.findViewById(R.id.shyRecyclerListView2);
        waitFor("in transit", () -> rowShows(waybills.findViewById(R.id.shyRecyclerListView1), 0, "钢材"));
        assertEquals(null, row(arrived, 0));
        ServerAccess.arrive(server, w);
        waitFor("arrived after the push", () -> rowShows(arrived, 0, "钢材"));
    }
}
