package com.meltenex.driver;

import android.Manifest;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.meltenex.base.manage.BaseManage;
import com.zyyoona7.wheel.WheelView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import server.ServerAccess;
import shy.zkwl.consignor.CSN_Activity_Appraise_info;
import shy.zkwl.consignor.CSN_Activity_Driver_Allcation;
import shy.zkwl.consignor.CSN_Activity_Driver_Assign;
import shy.zkwl.consignor.CSN_Activity_Driver_Info;
import shy.zkwl.consignor.CSN_Activity_Goods_Info;
import shy.zkwl.consignor.CSN_Activity_Goods_Info_other;
import shy.zkwl.consignor.CSN_Activity_Goods_Ship;
import shy.zkwl.consignor.CSN_Activity_Main;
import shy.zkwl.consignor.CSN_Activity_User_ImproveInfo;
import shy.zkwl.consignor.CSN_Activity_User_Info;
import shy.zkwl.consignor.CSN_View_Me;
import shy.zkwl.consignor.R;
import shy.zkwl.plug.Plug_Activity_Select_Car_Type;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Consignor jobs C1–C10: profile, publishing goods, offers, drivers, cancelling. */
public class ConsignorGoodsJobsTest extends JobTestBase {

    /** Logs in as the consignor and opens the main screen (tab 货源). */
    CSN_Activity_Main home() {
        return home(this);
    }

    static CSN_Activity_Main home(JobTestBase t) {
        shadowOf(t.app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        t.login(CONSIGNOR, PASSWORD);
        return t.next(CSN_Activity_Main.class);
    }

    /** Lays the tree out and clicks the (nearest clickable holder of the) view showing exactly this text. */
    static void tap(View root, String text) {
        layout(root);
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
        layout(root);
        return texts(root);
    }

    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    /** The newest dialog still showing (a loading spinner aside). */
    static View dialog() {
        java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).getWindow().getDecorView();
            if (shown.get(i).isShowing() && !texts(v).contains("正在加载")) return v;
        }
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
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

    /** A row of a list (ShyRecyclerListView id) that shows the text, after a layout pass; null while none does. */
    static View row(android.app.Activity a, int listId, String text) {
        return row(a, a.getWindow().getDecorView(), listId, text);
    }

    /** The same, for the list with that id inside scope (where several pages use one id). */
    static View row(android.app.Activity a, View scope, int listId, String text) {
        screen(a);
        RecyclerView rv = find(scope.findViewById(listId), RecyclerView.class);
        for (int i = 0; i < rv.getChildCount(); i++) if (texts(rv.getChildAt(i)).contains(text)) return rv.getChildAt(i);
        return null;
    }

    static View waitRow(android.app.Activity a, int listId, String text) {
        waitFor("row " + text, () -> row(a, listId, text) != null);
        return row(a, listId, text);
    }

    /** Goods of the seeded consignor as its publish form sends them; shield 1 = inquiry (drivers offer a price). */
    JSONObject goods(String name, int shield) {
        return goods(server, name, shield);
    }

    static JSONObject goods(server.FreightServer server, String name, int shield) {
        return ServerAccess.publish(server, "1001", "goodsName", name, "loadingArea", "山东省济南市历下区", "loadingAreaCode", "370102",
                "unloadingArea", "山东省青岛市市南区", "unloadingAreaCode", "370202", "weight", "30", "freight", "3000", "goodsType", "钢铁",
                "goodsTypeCode", "0400", "handlingMode", "一装一卸", "carType", "整车", "loadingName", "张货主", "loadingPhone", CONSIGNOR,
                "unloadingName", "张货主", "unloadingPhone", CONSIGNOR, "isShieldConsignor", shield);
    }

    /** A driver's price offer, as the driver's app sends it. */
    void offer(JSONObject g, String driverId, String freight) throws Exception {
        ServerAccess.post(server, "/v1/driver/bargain/create", "token", driverId, "goodsId", g.optString("id"), "freight", freight);
    }

    /** Fills the ship form up to submit: areas, goods type (dictionary), weight, name, freight, dates. */
    CSN_Activity_Goods_Ship fillShipForm(CSN_Activity_Main main) {
        click(main, R.id.deliveryBtn);
        CSN_Activity_Goods_Ship ship = next(CSN_Activity_Goods_Ship.class);
        click(ship, R.id.loadingArea);
        pickArea("山东省", "济南市", "历下区");
        click(ship, R.id.unloadingArea);
        pickArea("河南省", "郑州市", "金水区");
        click(ship, R.id.goods_car);
        Plug_Activity_Select_Car_Type types = next(Plug_Activity_Select_Car_Type.class);
        waitFor("goods dictionary", () -> texts(types.findViewById(R.id.goodsType)).contains("钢铁"));
        tap(types.findViewById(R.id.goodsType), "钢铁");
        tap(types.findViewById(R.id.vehicleLength1), "13米");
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
        JSONObject g = ServerAccess.rows(server, "goods", "goodsName", "螺纹钢").get(0);
        assertEquals("山东省济南市历下区", g.getString("loadingArea"));
        assertEquals("370102", g.getString("loadingAreaCode"));
        assertEquals("河南省郑州市金水区", g.getString("unloadingArea"));
        assertEquals("410105", g.getString("unloadingAreaCode"));
        assertEquals("钢铁", g.getString("goodsType"));
        assertEquals("13米", g.getString("vehicleLength"));
        assertEquals("螺纹钢", g.getString("goodsName"));
        assertEquals(0, g.optInt("isShieldConsignor"));
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(g.getLong("loadingDate"));
        assertEquals(18, c.get(Calendar.HOUR_OF_DAY));
        assertTrue(ship.isFinishing());
        waitFor("list shows the goods", () -> screen(main).contains("山东省济南市历下区——河南省郑州市金水区"));
    }

    @Test
    public void c3GoodsTypePickerSaysLoadFailedWhenTheDictionaryCannotBeLoaded() throws Exception {
        click(home(), R.id.deliveryBtn);
        CSN_Activity_Goods_Ship ship = next(CSN_Activity_Goods_Ship.class);
        BaseManage.Consignor_basicDictgoodsDict = null;
        server.stop();
        click(ship, R.id.goods_car);
        next(Plug_Activity_Select_Car_Type.class);
        waitForToast("加载失败");
    }

    @Test
    public void c3ShipFormRefusesMissingNameAndWrongTimesAndInquiryHidesThePhone() throws Exception {
        CSN_Activity_Goods_Ship ship = fillShipForm(home());
        type(ship, R.id.goodsName, "");
        click(ship, R.id.submit);
        assertEquals("货物名称不能为空", toast());
        type(ship, R.id.goodsName, "盘条");
        click(ship, R.id.unloadingDateTime);
        pickDateTime(0, 0);
        click(ship, R.id.quiry);
        tapDialog("确定");
        waitFor("deposit prompt", () -> texts(dialog()).contains("继续"));
        tapDialog("继续");
        waitForToast("时间设置错误,重新选择");
        assertTrue(ServerAccess.rows(server, "goods", "goodsName", "盘条").isEmpty());
        click(ship, R.id.unloadingDateTime);
        pickDateTime(2, 3);
        click(ship, R.id.quiry);
        tapDialog("确定");
        waitFor("deposit prompt", () -> texts(dialog()).contains("继续"));
        tapDialog("继续");
        waitForToast("发货成功");
        JSONObject g = ServerAccess.rows(server, "goods", "goodsName", "盘条").get(0);
        assertEquals(1, g.getInt("isShieldConsignor"));
        JSONObject seen = ServerAccess.post(server, "/v1/driver/goods/" + g.getString("id"), "token", "1002").getJSONObject("data");
        assertEquals("", seen.getString("consignorPhone"));
    }

    @Test
    public void c4RepublishesAGoodsFromItsRowWithTheFormFilled() throws Exception {
        goods("焦炭", 0);
        CSN_Activity_Main main = home();
        waitRow(main, R.id.goods_in, "焦炭").findViewById(R.id.restart).performClick();
        CSN_Activity_Goods_Ship ship = next(CSN_Activity_Goods_Ship.class);
        assertEquals("山东省济南市历下区", ((TextView) ship.findViewById(R.id.loadingArea)).getText().toString());
        assertEquals("焦炭", ((TextView) ship.findViewById(R.id.goodsName)).getText().toString());
        click(ship, R.id.submit);
        waitFor("deposit prompt", () -> ShadowDialog.getLatestDialog() != null && texts(dialog()).contains("继续"));
        tapDialog("继续");
        waitForToast("发货成功");
        assertEquals(2, ServerAccess.rows(server, "goods", "goodsName", "焦炭").size());
    }

    @Test
    public void c4RepublishingAGoodsWithoutGoodsTypeAsksForOne() throws Exception {
        ServerAccess.publish(server, "1001", "goodsName", "煤矸石", "loadingArea", "山东省济南市历下区", "loadingAreaCode", "370102",
                "unloadingArea", "山东省青岛市市南区", "unloadingAreaCode", "370202", "weight", "30", "loadingName", "张货主", "loadingPhone", CONSIGNOR,
                "unloadingName", "张货主", "unloadingPhone", CONSIGNOR);
        waitRow(home(), R.id.goods_in, "煤矸石").findViewById(R.id.restart).performClick();
        click(next(CSN_Activity_Goods_Ship.class), R.id.submit);
        assertEquals("请选择货物类型", toast());
    }

    @Test
    public void c7ShowsOffersViewsAndTheDriversWhoLooked() throws Exception {
        JSONObject g = goods("铝锭", 1);
        offer(g, "1002", "2800");
        ServerAccess.post(server, "/v1/driver/goods/" + g.getString("id"), "token", "1003");
        CSN_Activity_Main main = home();
        View r = waitRow(main, R.id.goods_in, "铝锭");
        assertTrue(texts(r), texts(r).contains("报价:1次均价2800.00") && texts(r).contains("已查看：1次"));
        r.performClick();
        CSN_Activity_Goods_Info info = next(CSN_Activity_Goods_Info.class);
        waitFor("offer count", () -> texts(info.findViewById(R.id.list0)).contains("1"));
        assertTrue(texts(info.findViewById(R.id.list3)).startsWith("已查看司机\n1次"));
        click(info, R.id.list3);
        CSN_Activity_Goods_Info_other viewed = next(CSN_Activity_Goods_Info_other.class);
        waitRow(viewed, R.id.shyRecyclerListView3, "王司机");
    }

    @Test
    public void c8AcceptsOneOfferAndRejectsAnother() throws Exception {
        JSONObject g = goods("硅铁", 1);
        offer(g, "1002", "2800");
        offer(g, "1003", "2900");
        CSN_Activity_Main main = home();
        waitRow(main, R.id.goods_in, "硅铁").findViewById(R.id.bargan).performClick();
        CSN_Activity_Goods_Info_other offers = next(CSN_Activity_Goods_Info_other.class);
        waitRow(offers, R.id.shyRecyclerListView0, "报价2800元/趟").findViewById(R.id.dispose).performClick();
        tapDialog("同意");
        waitFor("accepted", () -> texts(row(offers, R.id.shyRecyclerListView0, "报价2800元/趟")).contains("已同意"));
        assertEquals("1002", ServerAccess.rows(server, "waybills", "goodsId", g.getString("id")).get(0).getString("driverId"));
        row(offers, R.id.shyRecyclerListView0, "报价2900元/趟").findViewById(R.id.dispose).performClick();
        tapDialog("拒绝");
        waitFor("rejected", () -> texts(row(offers, R.id.shyRecyclerListView0, "报价2900元/趟")).contains("已拒绝"));
        assertEquals(1, ServerAccess.rows(server, "waybills", "goodsId", g.getString("id")).size());
    }

    @Test
    public void c9OpensADriversProfileRatingsAndCallsHim() throws Exception {
        JSONObject g = goods("石膏", 0);
        ServerAccess.post(server, "/v1/driver/goods/" + g.getString("id"), "token", "1002");
        ServerAccess.add(server, "comments", "fkId", "1002", "efficiency", 5, "serviceQuality", 5, "customerSat", 4, "safeReal", 5,
                "comments", "准时送达，货物完好", "commentUserName", "张货主");
        CSN_Activity_Main main = home();
        waitRow(main, R.id.goods_in, "石膏").performClick();
        CSN_Activity_Goods_Info info = next(CSN_Activity_Goods_Info.class);
        click(info, R.id.list3);
        CSN_Activity_Goods_Info_other viewed = next(CSN_Activity_Goods_Info_other.class);
        waitRow(viewed, R.id.shyRecyclerListView3, "李司机").performClick();
        CSN_Activity_Driver_Info driver = next(CSN_Activity_Driver_Info.class);
        waitFor("driver details", () -> texts(driver.findViewById(R.id.phone)).contains(DRIVER));
        assertTrue(screen(driver).contains("鲁C12345"));
        click(driver, R.id.base_right);
        tapDialog("电话联系");
        android.content.Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals("tel:" + DRIVER, call.getDataString());
        click(driver, R.id.appear_list);
        CSN_Activity_Appraise_info ratings = next(CSN_Activity_Appraise_info.class);
        waitRow(ratings, R.id.shyRecyclerListView, "准时送达，货物完好");
    }

    @Test
    public void c10CancelsAPublishedGoodsAndRefusesOneAlreadyDone() throws Exception {
        JSONObject g = goods("水泥", 0);
        JSONObject done = goods("石灰", 0);
        CSN_Activity_Main main = home();
        waitRow(main, R.id.goods_in, "水泥").findViewById(R.id.more_all).performClick();
        tapDialog("取消发货");
        tapDialog("确定");
        waitForToast("已取消");
        assertEquals(2, ServerAccess.rows(server, "goods", "id", g.getString("id")).get(0).getInt("status"));
        waitFor("list reloaded", () -> row(main, R.id.goods_in, "水泥") == null);
        done.put("status", 1);
        row(main, R.id.goods_in, "石灰").findViewById(R.id.more_all).performClick();
        tapDialog("取消发货");
        tapDialog("确定");
        waitForToast("该货源已完成，不能取消");
    }

    @Test
    public void c1c2EditsTheProfileWithPhotosAndShowsIt() throws Exception {
        CSN_Activity_Main main = home();
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2).performClick();
        find(main.getWindow().getDecorView(), CSN_View_Me.class).findViewById(R.id.head).performClick();
        CSN_Activity_User_Info info = next(CSN_Activity_User_Info.class);
        waitFor("profile", () -> texts(info.findViewById(R.id.name)).contains("张货主"));
        assertTrue(screen(info).contains("山东省淄博市张店区华光路1号"));
        click(info, R.id.base_right_message);
        CSN_Activity_User_ImproveInfo edit = next(CSN_Activity_User_ImproveInfo.class);
        assertEquals("张货主", ((TextView) edit.findViewById(R.id.id_name)).getText().toString());
        click(edit, R.id.submeit_button);
        assertEquals("请上传头像", toast());
        click(edit, R.id.user_head);
        tapDialog("拍照");
        android.content.Intent camera = shadowOf(app).getNextStartedActivity();
        photo(new File(((android.net.Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(edit).receiveResult(camera, android.app.Activity.RESULT_OK, new android.content.Intent());
        dialog().findViewById(R.id.sure).performClick();
        File idPhoto = takeIdPhoto(edit);
        assertEquals("张货主", ((TextView) edit.findViewById(R.id.id_name)).getText().toString());
        type(edit, R.id.id_number, "");
        click(edit, R.id.submeit_button);
        assertEquals("请补全身份证号", toast());
        type(edit, R.id.id_number, "370303198001011234");
        type(edit, R.id.id_name, "张新货主");
        idPhoto.delete();
        click(edit, R.id.submeit_button);
        waitForToast("图片上传失败,请重试");
        assertEquals("张货主", ServerAccess.rows(server, "users", "phone", CONSIGNOR).get(0).getString("name"));
        takeIdPhoto(edit);
        click(edit, R.id.submeit_button);
        waitFor("submitted", () -> ShadowDialog.getLatestDialog() != null && texts(dialog()).contains("提交成功！请等待审核"));
        JSONObject me = ServerAccess.rows(server, "users", "phone", CONSIGNOR).get(0);
        assertEquals("张新货主", me.getString("name"));
        assertEquals("山东省淄博市张店区华光路1号", me.getString("businessAddress"));
        for (String key : new String[]{"headIcon", "identityCardPic"}) {
            String url = me.getString(key);
            assertTrue(url, url.startsWith(BaseManage.ToJsPath + "/"));
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
            assertEquals(200, c.getResponseCode());
        }
        tapDialog("确定");
        assertTrue(edit.isFinishing());
    }

    /** Takes the ID card's front through the form's camera; returns the photo file. */
    File takeIdPhoto(CSN_Activity_User_ImproveInfo edit) throws Exception {
        click(edit, R.id.id_licence);
        android.content.Intent idCamera = shadowOf(app).getNextStartedActivity();
        File f = new File(idCamera.getStringExtra(CameraActivity.KEY_OUTPUT_FILE_PATH));
        photo(f);
        shadowOf(edit).receiveResult(idCamera, android.app.Activity.RESULT_OK,
                new android.content.Intent().putExtra("contentType", CameraActivity.CONTENT_TYPE_ID_CARD_FRONT));
        ShadowLooper.idleMainLooper();
        return f;
    }

    /** Writes a small JPEG where a camera would have saved its photo. */
    static void photo(File f) throws Exception {
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
    }

    @Test
    public void c5PublishesToAChosenFamiliarDriverOnly() throws Exception {
        CSN_Activity_Goods_Ship ship = fillShipForm(home());
        type(ship, R.id.agreement_panel, "回单付款");
        click(ship, R.id.designation);
        CSN_Activity_Driver_Assign assign = next(CSN_Activity_Driver_Assign.class);
        click(assign, R.id.car_type);
        ((WheelView<?>) dialog().findViewById(R.id.type_list)).setSelectedItemPosition(8);
        dialog().findViewById(R.id.cancle).performClick();
        assertEquals("", ((TextView) assign.findViewById(R.id.car_type)).getText().toString());
        assertEquals("", ((TextView) assign.findViewById(R.id.car_length)).getText().toString());
        click(assign, R.id.submit);
        assertEquals("至少选一个司机", toast());
        waitRow(assign, R.id.shyRecyclerListView, "李司机").findViewById(R.id.offer_button).performClick();
        click(assign, R.id.submit);
        waitFor("deposit prompt", () -> texts(dialog()).contains("继续"));
        tapDialog("继续");
        waitForToast("发货成功");
        assertTrue(assign.isFinishing() && ship.isFinishing());
        assertEquals("1002", ServerAccess.rows(server, "goods", "goodsName", "螺纹钢").get(0).getString("driverIds"));
        assertEquals("回单付款", ServerAccess.rows(server, "goods", "goodsName", "螺纹钢").get(0).getString("agreement"));
    }

    @Test
    public void c6DispatchesAGoodsAsAWaybillToAFamiliarDriver() throws Exception {
        JSONObject g = goods("钢坯", 0);
        CSN_Activity_Main main = home();
        waitRow(main, R.id.goods_in, "钢坯").findViewById(R.id.disignation).performClick();
        CSN_Activity_Driver_Allcation allot = next(CSN_Activity_Driver_Allcation.class);
        View r = waitRow(allot, R.id.shyRecyclerListView, "李司机");
        r.findViewById(R.id.offer_button).performClick();
        r.findViewById(R.id.money).performClick();
        type(dialog(), R.id.freight_edit, "2500");
        type(dialog(), R.id.weight_edit, "20");
        dialog().findViewById(R.id.submitBtn).performClick();
        click(allot, R.id.submit);
        waitFor("done dialog", () -> texts(dialog()).contains("操作成功"));
        JSONObject w = ServerAccess.rows(server, "waybills", "goodsId", g.getString("id")).get(0);
        assertEquals("1002", w.getString("driverId"));
        assertEquals(2500, w.getDouble("freight"), 0.001);
        assertEquals(20, w.getDouble("weight"), 0.001);
    }
}
