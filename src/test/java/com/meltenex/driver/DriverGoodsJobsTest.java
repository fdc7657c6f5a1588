package com.meltenex.driver;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import server.FreightServer;
import server.ServerAccess;
import shy.zkwl.makecargo.MKG_Activity_Agreement;
import shy.zkwl.makecargo.MKG_Activity_Appraise_Info;
import shy.zkwl.makecargo.MKG_Activity_Center_GoodsUser;
import shy.zkwl.makecargo.MKG_Activity_Earnest_Money;
import shy.zkwl.makecargo.MKG_Activity_Line_Add;
import shy.zkwl.makecargo.MKG_Activity_Line_Source_Goods;
import shy.zkwl.makecargo.MKG_Activity_Main;
import shy.zkwl.makecargo.MKG_Activity_Offer;
import shy.zkwl.makecargo.MKG_Activity_Source_Goods_Info;
import shy.zkwl.makecargo.MKG_Activity_UserInfo;
import shy.zkwl.makecargo.MKG_Activity_Way_Bill_User_Info;
import shy.zkwl.makecargo.MKG_Activity_Will_Bill_Info;
import shy.zkwl.plug.MKG_Activity_User_ImproveInfo;
import shy.zkwl.plug.Plug_Activity_Registered;
import shy.zkwl.plug.Plug_Activity_Registered_Select;
import shy.zkwl.plug.Plug_Activity_Select_Area;
import shy.zkwl.plug.Plug_Activity_Select_Condition;
import shy.zkwl.plug.Plug_Activity_WebView_JSBack;
import shy.zkwl.plug.Plug_Tool;
import shy.zkwl.plug.R;
import shy.zkwl.plug.SharedPreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D1–D10: the driver's profile, state, goods, consignors, routes, offers and orders. */
public class DriverGoodsJobsTest extends JobTestBase {

    /** Publishes goods of the seeded consignor (1001). */
    static JSONObject goods(FreightServer server, String name, String from, String fromCode, Object... more) {
        Object[] f = {"goodsName", name, "loadingArea", from, "loadingAreaCode", fromCode, "unloadingArea", "北京市东城区",
                "unloadingAreaCode", "110101", "weight", "20", "freight", "3000", "carType", "整车", "vehicleLength", "9.6米",
                "vehicleType", "厢式", "handlingMode", "一装一卸"};
        Object[] all = java.util.Arrays.copyOf(f, f.length + more.length);
        System.arraycopy(more, 0, all, f.length, more.length);
        return ServerAccess.publish(server, "1001", all);
    }

    /** Puts the device in Zibo (淄博市张店区, 370303), logs in and opens the driver's main screen. */
    static MKG_Activity_Main mainAs(JobTestBase t, String phone) {
        located(t.app, "36.8131", "118.0549", "370303", "淄博市");
        t.login(phone, PASSWORD);
        return t.next(MKG_Activity_Main.class);
    }

    /** Sets the device position the location stand-in reports. */
    static void located(Context app, String lat, String lng, String adCode, String city) {
        app.getSharedPreferences("device_location", Context.MODE_PRIVATE).edit().putString("lat", lat)
                .putString("lng", lng).putString("city", city).putString("adCode", adCode).commit();
    }

    /** Taps the main screen's tab (0 熟货, 1 线路, 2 货源, 3 运单, 4 我的; each tab's view id is its index). */
    static void tab(Activity main, int index) {
        assertTrue(main.findViewById(index).performClick());
    }

    /** The shown list row with this text. */
    static View row(Activity a, String text) {
        View r = findRow(a, text);
        if (r == null) throw new AssertionError("no row with " + text + " in\n" + texts(a.getWindow().getDecorView()));
        return r;
    }

    static View findRow(Activity a, String text) {
        return findRow(a, text, false);
    }

    /** The first (or last) shown list row with this text. */
    static View findRow(Activity a, String text, boolean last) {
        View root = laidOut(a.getWindow().getDecorView());
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View row = null;
        for (View v : found) {
            View r = v;
            while (r.getParent() instanceof View && !(r.getParent() instanceof RecyclerView)) r = (View) r.getParent();
            if (!(r.getParent() instanceof RecyclerView) || !r.isShown()) continue;
            row = r;
            if (!last) break;
        }
        return row;
    }

    /** The texts of the screen laid out on a tall display, so list rows below the fold show too. */
    static String shown(Activity a) {
        return texts(laidOut(a.getWindow().getDecorView()));
    }

    static View laidOut(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 5000);
        return root;
    }

    /** Opens goods from the 货源 tab's list on its detail screen. */
    MKG_Activity_Source_Goods_Info openGoods(String phone, String name) {
        MKG_Activity_Main main = mainAs(this, phone);
        waitFor("goods " + name, () -> shown(main).contains(name));
        assertTrue(row(main, name).performClick());
        MKG_Activity_Source_Goods_Info info = next(MKG_Activity_Source_Goods_Info.class);
        waitFor("detail", () -> info.findViewById(R.id.play_button).isShown() || info.findViewById(R.id.offer_button).isShown()
                || info.findViewById(R.id.connection).isShown());
        return info;
    }

    /** Clicks the shown view with just this text (or its nearest clickable parent). */
    static void press(View root, String text) {
        laidOut(root);
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (!v.isShown() || !((TextView) v).getText().toString().trim().equals(text)) continue;
            while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
            assertTrue(v.performClick());
            ShadowLooper.idleMainLooper();
            return;
        }
        throw new AssertionError("no view with " + text + " in\n" + texts(root));
    }

    /** Clicks this text in the newest showing dialog that holds it (a push may open another dialog meanwhile). */
    static void pressInDialog(String text) {
        View root = dialogWith(text);
        if (root == null) throw new AssertionError("no dialog with " + text);
        press(root, text);
    }

    /** The newest showing dialog holding this text, or null. */
    static View dialogWith(String text) {
        java.util.List<android.app.Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View root = dialogs.get(i).getWindow().getDecorView();
            if (dialogs.get(i).isShowing() && texts(root).contains(text)) return root;
        }
        return null;
    }

    /** Takes a photo for the form's photo slot: the camera screen answers with a picture at the asked path. */
    static void photo(Activity a, int slotId) throws Exception {
        click(a, slotId);
        camera(a);
    }

    /** The camera the screen started answers with a picture at the path it asked for. */
    static void camera(Activity a) throws Exception {
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        android.net.Uri out = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        java.io.File file = new java.io.File(out != null ? out.getPath() : camera.intent.getStringExtra("outputFilePath"));
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2});
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
    }

    /** Clicks the shown view with this id (the main screen holds one header per tab). */
    static void clickShown(Activity a, int id) {
        View found = shownById(a.getWindow().getDecorView(), id);
        assertTrue("no shown view " + id, found != null && found.performClick());
        ShadowLooper.idleMainLooper();
    }

    /** Rows in the shown list of the screen. */
    static int listSize(Activity a) {
        return ((ShyRecyclerListView) shownById(a.getWindow().getDecorView(), R.id.shyRecyclerListView)).recyclerView.getAdapter().getItemCount();
    }

    static View shownById(View v, int id) {
        if (!v.isShown()) return null;
        if (v.getId() == id) return v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            View f = shownById(((ViewGroup) v).getChildAt(i), id);
            if (f != null) return f;
        }
        return null;
    }

    /** Picks province, city and district in the area picker the click opened, and confirms. */
    void pickArea(String... names) {
        Plug_Activity_Select_Area picker = next(Plug_Activity_Select_Area.class);
        for (String n : names) assertTrue(findRow(picker, n, true).performClick());
        click(picker, R.id.base_right_message);
    }

    @Test
    public void d1AfterRegisteringTheDriverCompletesTheProfile() throws Exception {
        click(login("", ""), R.id.registerred);
        click(next(Plug_Activity_Registered_Select.class), R.id.makecargo);
        Plug_Activity_Registered reg = next(Plug_Activity_Registered.class);
        type(reg, R.id.phone_edit, "13900000021");
        type(reg, R.id.pass, "abc123");
        click(reg, R.id.send_code);
        waitFor("captcha", () -> ServerAccess.captcha(server, "13900000021") != null);
        type(reg, R.id.code, ServerAccess.captcha(server, "13900000021"));
        click(reg, R.id.next_step);
        pressInDialog("确定");
        MKG_Activity_Main main = next(MKG_Activity_Main.class);
        MKG_Activity_User_ImproveInfo form = next(MKG_Activity_User_ImproveInfo.class);
        assertEquals(Plug_Tool.REGISTER, form.getIntent().getIntExtra("page_type", -1));
        click(form, R.id.improve_submit);
        assertEquals("请补全姓名", toast());
        type(form, R.id.improve_name, "孙司机");
        type(form, R.id.improve_id_number, "370303199201011233");
        for (int id : new int[]{R.id.improve_id_front, R.id.improve_id_back, R.id.improve_driver_license, R.id.improve_vehicle_license}) photo(form, id);
        form.<TextView>findViewById(R.id.improve_vehicle_number).setText("鲁C55555");
        click(form, R.id.improve_submit);
        waitFor("submitted", () -> dialogWith("请等待审核") != null);
        JSONObject u = ServerAccess.rows(server, "users", "phone", "13900000021").get(0);
        assertEquals("孙司机", u.optString("name"));
        assertTrue(u.optString("driverLicense").contains("/oss/"));
        assertTrue(u.optString("identityCardPic").contains("/oss/") && u.optString("identityCardBackPic").contains("/oss/"));
        assertEquals(u.optString("id"), ServerAccess.rows(server, "vehicles", "vehicleNumber", "鲁C55555").get(0).optString("driverId"));
        pressInDialog("确定");
        click(main, R.id.head);
        MKG_Activity_UserInfo info = next(MKG_Activity_UserInfo.class);
        waitFor("profile", () -> shown(info).contains("孙司机"));
        click(info, R.id.base_right_message);
        MKG_Activity_User_ImproveInfo edit = next(MKG_Activity_User_ImproveInfo.class);
        type(edit, R.id.improve_name, "孙师傅");
        click(edit, R.id.improve_submit);
        waitFor("name edited with the stored photos", () -> u.optString("name").equals("孙师傅"));
    }

    @Test
    public void d1MeOffersTheProfileFormWhileNoNameIsStored() throws Exception {
        ServerAccess.rows(server, "users", "id", "1002").get(0).put("name", "");
        MKG_Activity_Main main = mainAs(this, DRIVER);
        tab(main, 4);
        waitFor("完善资料", () -> main.findViewById(R.id.user_info_view2).isShown());
        click(main, R.id.user_info_view2);
        MKG_Activity_User_ImproveInfo form = next(MKG_Activity_User_ImproveInfo.class);
        type(form, R.id.improve_name, "李司机");
        click(form, R.id.improve_submit);
        assertEquals("请补全身份证号", toast());
    }

    @Test
    public void d2RealNameVerificationInTheWebPage() throws Exception {
        MKG_Activity_Main main = mainAs(this, DRIVER);
        tab(main, 4);
        waitFor("profile", () -> shown(main).contains("李司机"));
        click(main, R.id.realname_text);
        Plug_Activity_WebView_JSBack web = next(Plug_Activity_WebView_JSBack.class);
        WebView view = web.findViewById(R.id.webView);
        String url = shadowOf(view).getLastLoadedUrl();
        assertEquals(BaseManage.URL_P + "/fadada/auth?token=1002", url);
        // The page's form, as the user confirms it there; its success page then loads the checked image.
        new java.net.URL(BaseManage.URL_P + "/fadada/auth/confirm?token=1002").openStream().close();
        shadowOf(view).getWebViewClient().onLoadResource(view, BaseManage.URL_P + "/fadada/checked.24cb2e73.png");
        waitFor("real-name flag", () -> (boolean) SharedPreferencesUtil.getData(app, Plug_Tool.ISREALAUDIT, false));
    }

    @Test
    public void d3SetTheWorkingState() throws Exception {
        MKG_Activity_Main main = mainAs(this, DRIVER);
        tab(main, 4);
        waitFor("state", () -> main.<TextView>findViewById(R.id.user_state).getText().toString().equals("开工"));
        click(main, R.id.user_state);
        pressInDialog("休息");
        waitFor("state shown", () -> main.<TextView>findViewById(R.id.user_state).getText().toString().equals("休息"));
        assertEquals(2, ServerAccess.rows(server, "users", "id", "1002").get(0).optInt("userState"));
    }

    @Test
    public void d4FindGoodsNearbyAndOpenOne() throws Exception {
        goods(server, "钢卷", "山东省淄博市张店区", "370303");
        goods(server, "水泥", "广东省深圳市南山区", "440305");
        goods(server, "钢管", "山东省淄博市张店区", "370303", "unloadingArea", "上海市黄浦区", "unloadingAreaCode", "310101");
        MKG_Activity_Main main = mainAs(this, DRIVER);
        waitFor("Zibo goods", () -> shown(main).contains("钢卷") && shown(main).contains("钢管"));
        assertFalse(shown(main).contains("水泥"));
        clickShown(main, R.id.unloadingArea);
        pickArea("上海市", "上海市", "黄浦区");
        waitFor("goods to Shanghai", () -> !shown(main).contains("钢卷"));
        assertTrue(row(main, "钢管").performClick());
        MKG_Activity_Source_Goods_Info info = next(MKG_Activity_Source_Goods_Info.class);
        waitFor("detail", () -> shown(info).contains("钢管"));
    }

    @Test
    public void d5GoodsFromFamiliarConsignors() throws Exception {
        ServerAccess.add(server, "familiarConsignors", "driverId", "1003", "consignorId", "1001");
        goods(server, "钢卷", "山东省淄博市张店区", "370303", "isShieldConsignor", "1");
        JSONObject pipe = goods(server, "钢管", "山东省淄博市张店区", "370303", "unloadingArea", "上海市黄浦区", "unloadingAreaCode", "310101",
                "isShieldConsignor", "1");
        MKG_Activity_Main main = mainAs(this, OWNED_DRIVER);
        tab(main, 0);
        waitFor("familiar goods", () -> shown(main).contains("钢卷") && shown(main).contains("钢管"));
        assertFalse(row(main, "钢管").findViewById(R.id.phone_button).isShown());
        // The consignor stops shielding: after a filter change the reused row offers the phone again.
        ServerAccess.rows(server, "goods", "id", pipe.optString("id")).get(0).put("isShieldConsignor", 0);
        clickShown(main, R.id.unloadingArea);
        pickArea("上海市", "上海市", "黄浦区");
        waitFor("familiar goods to Shanghai", () -> !shown(main).contains("钢卷"));
        assertTrue(row(main, "钢管").findViewById(R.id.phone_button).isShown());
        assertFalse(row(main, "钢管").findViewById(R.id.offer_button).isShown());
        assertTrue(row(main, "钢管").performClick());
        next(MKG_Activity_Source_Goods_Info.class);
    }

    @Test
    public void d6AddAndDeleteAFamiliarConsignor() throws Exception {
        MKG_Activity_Main main = mainAs(this, OWNED_DRIVER);
        tab(main, 0);
        clickShown(main, R.id.base_left);
        pressInDialog("货主列表");
        MKG_Activity_Center_GoodsUser list = next(MKG_Activity_Center_GoodsUser.class);
        type(list, R.id.phone, "张货主");
        click(list, R.id.query);
        waitFor("search result", () -> findRow(list, "张货主") != null);
        assertTrue(row(list, "张货主").findViewById(R.id.add).performClick());
        waitFor("familiar", () -> row(list, "张货主").findViewById(R.id.deleget).isShown());
        assertEquals("1001", ServerAccess.rows(server, "familiarConsignors", "driverId", "1003").get(0).optString("consignorId"));
        assertTrue(row(list, "张货主").findViewById(R.id.deleget).performClick());
        waitFor("removed", () -> findRow(list, "张货主") == null);
        assertTrue(ServerAccess.rows(server, "familiarConsignors", "driverId", "1003").isEmpty());
    }

    @Test
    public void d7AddARouteSeeItsGoodsAndDeleteIt() throws Exception {
        goods(server, "面粉", "山东省济南市历下区", "370102");
        goods(server, "钢卷", "山东省淄博市张店区", "370303");
        goods(server, "玉米", "山东省济南市市中区", "370103", "vehicleType", "重型厢式货车");
        goods(server, "大豆", "山东省济南市市中区", "370103");
        MKG_Activity_Main main = mainAs(this, DRIVER);
        tab(main, 1);
        clickShown(main, R.id.add_button);
        MKG_Activity_Line_Add add = next(MKG_Activity_Line_Add.class);
        click(add, R.id.start_area);
        pickArea("山东省", "济南市", "历下区");
        click(add, R.id.end_area);
        pickArea("北京市", "北京市", "东城区");
        click(add, R.id.button);
        waitForToast("线路增加成功");
        assertEquals("370102,110101", ServerAccess.rows(server, "lines", "userId", "1002").get(0).optString("areaCode"));
        waitFor("route listed", () -> findRow(main, "历下区") != null);
        assertTrue(row(main, "历下区").performClick());
        MKG_Activity_Line_Source_Goods onRoute = next(MKG_Activity_Line_Source_Goods.class);
        waitFor("goods on the route", () -> findRow(onRoute, "面粉") != null);
        assertTrue(findRow(onRoute, "钢卷") == null);
        click(onRoute, R.id.loadingArea);
        pickArea("山东省", "济南市", "市中区");
        waitFor("goods from the picked start", () -> findRow(onRoute, "玉米") != null);
        click(onRoute, R.id.type);
        Plug_Activity_Select_Condition sel = next(Plug_Activity_Select_Condition.class);
        FleetJobsTest.waitText(sel, "重型厢式货车");
        FleetJobsTest.tap(sel.findViewById(R.id.recyclelist_type), "重型厢式货车");
        click(sel, R.id.submit_button);
        waitFor("goods of the picked vehicle type", () -> findRow(onRoute, "大豆") == null);
        assertTrue(findRow(onRoute, "玉米") != null);
        assertTrue(row(main, "历下区").findViewById(R.id.delegate).performClick());
        pressInDialog("确定");
        waitForToast("删除成功");
        assertTrue(ServerAccess.rows(server, "lines", "userId", "1002").isEmpty());
    }

    @Test
    public void d8OfferAPriceWithAVehicle() throws Exception {
        JSONObject g = goods(server, "钢卷", "山东省淄博市张店区", "370303", "isShieldConsignor", "1");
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
        JSONObject g = goods(server, "钢卷", "山东省淄博市张店区", "370303");
        MKG_Activity_Source_Goods_Info info = openGoods(DRIVER, "钢卷");
        click(info, R.id.play_button);
        MKG_Activity_Earnest_Money earnest = next(MKG_Activity_Earnest_Money.class);
        waitFor("vehicles and minimum deposit", () -> shown(earnest).contains("鲁C12345") && earnest.<EditText>findViewById(R.id.dingjin).getHint().toString().contains("100"));
        type(earnest, R.id.dingjin, "200");
        click(earnest, R.id.agreement);
        MKG_Activity_Agreement agreement = next(MKG_Activity_Agreement.class);
        waitFor("agreement of the goods", () -> shown(agreement).contains("货物名称:钢卷") && shown(agreement).contains("车号:鲁C12345"));
        click(earnest, R.id.submit);
        waitFor("order taken", () -> toast() != null && toast().startsWith("接单成功"));
        JSONObject w = ServerAccess.rows(server, "waybills", "goodsId", g.optString("id")).get(0);
        assertEquals("1002", w.optString("driverId"));
        assertEquals(200, w.optInt("deposit"));
        assertEquals(1800, ServerAccess.rows(server, "users", "id", "1002").get(0).optInt("availableBalance"));
    }

    @Test
    public void grabRefusesALowDepositAnUntickedAgreementAndAnUnverifiedDriver() throws Exception {
        goods(server, "钢卷", "山东省淄博市张店区", "370303");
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

    @Test
    public void grabWithNoVehicleLeftAsksForOneInsteadOfCrashing() throws Exception {
        JSONObject g = goods(server, "钢卷", "山东省淄博市张店区", "370303");
        mainAs(this, OWNED_DRIVER);
        ServerAccess.rows(server, "vehicles", "driverId", "1003").get(0).put("driverId", "");
        MKG_Activity_Earnest_Money earnest = launch(MKG_Activity_Earnest_Money.class,
                new android.content.Intent(app, MKG_Activity_Earnest_Money.class).putExtra("data", g.toString()));
        waitFor("minimum deposit", () -> earnest.<EditText>findViewById(R.id.dingjin).getHint() != null
                && earnest.<EditText>findViewById(R.id.dingjin).getHint().toString().contains("100"));
        click(earnest, R.id.agreement);
        assertEquals("请选择车辆", toast());
        click(earnest, R.id.submit);
        assertEquals("请选择车辆", toast());
        assertTrue(ServerAccess.rows(server, "waybills", "goodsId", g.optString("id")).isEmpty());
    }

    @Test
    public void d10ConsignorsProfileGoodsRatingsAndCall() throws Exception {
        goods(server, "钢卷", "山东省淄博市张店区", "370303");
        goods(server, "面粉", "山东省淄博市张店区", "370303");
        ServerAccess.add(server, "comments", "fkId", "1001", "comments", "装货很快", "efficiency", 5, "safeReal", 5, "serviceQuality", 5, "customerSat", 5);
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        MKG_Activity_Source_Goods_Info info = openGoods(DRIVER, "钢卷");
        click(info, R.id.head_info);
        MKG_Activity_Way_Bill_User_Info profile = next(MKG_Activity_Way_Bill_User_Info.class);
        waitFor("profile and the other goods", () -> shown(profile).contains("张货主") && listSize(profile) == 1);
        assertTrue(shown(profile).contains("面粉"));
        click(profile, R.id.appear_list);
        MKG_Activity_Appraise_Info ratings = next(MKG_Activity_Appraise_Info.class);
        waitFor("ratings", () -> shown(ratings).contains("装货很快"));
        click(profile, R.id.contact_user);
        pressInDialog("电话联系");
        android.content.Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals("tel:" + CONSIGNOR, call.getDataString());
        waitFor("call counted", () -> {
            try {
                return ServerAccess.rows(server, "relevance", "type", "1").size() == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void d10CallTheConsignorFromAWaybill() throws Exception {
        ServerAccess.waybill(server, goods(server, "钢卷", "山东省淄博市张店区", "370303"), "1002");
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        MKG_Activity_Main main = mainAs(this, DRIVER);
        tab(main, 3);
        waitFor("waybill", () -> findRow(main, "钢卷") != null);
        assertTrue(row(main, "钢卷").performClick());
        click(next(MKG_Activity_Will_Bill_Info.class), R.id.user_info);
        MKG_Activity_Way_Bill_User_Info profile = next(MKG_Activity_Way_Bill_User_Info.class);
        click(profile, R.id.contact_user);
        pressInDialog("电话联系");
        assertEquals("tel:" + CONSIGNOR, shadowOf(app).getNextStartedActivity().getDataString());
    }
}
