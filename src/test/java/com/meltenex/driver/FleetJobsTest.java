package com.meltenex.driver;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import server.ServerAccess;
import shy.zkwl.makecargo.ACT_Activity_Main;
import shy.zkwl.makecargo.MKG_Activity_Car_Add;
import shy.zkwl.makecargo.MKG_Activity_Car_List;
import shy.zkwl.makecargo.MKG_Activity_Consiner_Info;
import shy.zkwl.makecargo.MKG_Activity_DriverCarManage;
import shy.zkwl.makecargo.MKG_Activity_Empty_Car;
import shy.zkwl.makecargo.MKG_Activity_Empty_Car_List;
import shy.zkwl.makecargo.MKG_Activity_Main;
import shy.zkwl.plug.Plug_Activity_Select_Area;
import shy.zkwl.plug.Plug_Activity_Select_Condition;
import shy.zkwl.plug.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D21–D23, D25, D30: empty trucks, the owner's fleet (vehicles, drivers), the owner's info, the carrier role. */
public class FleetJobsTest extends JobTestBase {

    /** Lays a view tree out (list rows appear only after a layout pass). */
    static void lay(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 5000);
    }

    /** Shown views whose whole text is this, after a layout pass. */
    static ArrayList<View> find(View root, String text) {
        lay(root);
        ArrayList<View> found = new ArrayList<>(), out = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) if (v.isShown() && ((TextView) v).getText().toString().trim().equals(text)) out.add(v);
        return out;
    }

    /** Taps the shown view with this text (or the nearest clickable parent, as a finger on a list row would). */
    static void tap(View root, String text) {
        ArrayList<View> found = find(root, text);
        assertTrue("no view " + text + " in\n" + texts(root), !found.isEmpty());
        View v = found.get(0);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        assertTrue(v.performClick());
        ShadowLooper.idleMainLooper();
    }

    static void tap(Activity a, String text) {
        tap(a.getWindow().getDecorView(), text);
    }

    static void waitText(Activity a, String text) {
        waitFor(text, () -> !find(a.getWindow().getDecorView(), text).isEmpty());
    }

    static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Logs in and opens the main screen's 我的 tab. */
    MKG_Activity_Main me(String phone) {
        login(phone, PASSWORD);
        MKG_Activity_Main main = next(MKG_Activity_Main.class);
        assertTrue(((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(4).performClick());
        waitText(main, "钱包");
        return main;
    }

    /** Picks 山东省 济南市 <district> in the area picker the app opened. */
    void pickArea(String district) {
        Plug_Activity_Select_Area a = next(Plug_Activity_Select_Area.class);
        tap(a, "山东省");
        tap(a, "济南市");
        assertEquals(1, find(a.getWindow().getDecorView(), "青岛市").size());
        tap(a, district);
        click(a, R.id.base_right_message);
    }

    @Test
    public void d21PublishAnEmptyTruckAndSeeItInMyList() throws Exception {
        MKG_Activity_Main main = me(DRIVER);
        tap(main, "发布空车");
        MKG_Activity_Empty_Car_List list = next(MKG_Activity_Empty_Car_List.class);
        click(list, R.id.base_right_message);
        MKG_Activity_Empty_Car form = next(MKG_Activity_Empty_Car.class);
        click(form, R.id.loading);
        pickArea("历下区");
        click(form, R.id.loading);
        Plug_Activity_Select_Area again = next(Plug_Activity_Select_Area.class);
        assertEquals("历下区", texts(again.findViewById(R.id.qu)).trim());
        click(again, R.id.base_right_message);
        click(form, R.id.unloading);
        pickArea("历城区");
        click(form, R.id.submit);
        assertEquals("请输入重量或体积", toast());
        type(form, R.id.weight, "18");
        click(form, R.id.submit);
        waitForToast("发布成功");
        JSONObject row = ServerAccess.rows(server, "emptyCargo", "userId", "1002").get(0);
        assertEquals("历下区", row.optString("loadingArea"));
        assertEquals("历城区", row.optString("unloadingArea"));
        assertTrue(form.isFinishing());
        tap(main, "发布空车");
        MKG_Activity_Empty_Car_List mine = next(MKG_Activity_Empty_Car_List.class);
        waitText(mine, "历下区-历城区");
    }

    MKG_Activity_DriverCarManage fleet() {
        MKG_Activity_Main main = me(DRIVER);
        tap(main, "车主");
        return next(MKG_Activity_DriverCarManage.class);
    }

    @Test
    public void d22OwnerListsAndDeletesFleetVehiclesAndAddingNeedsThePhotos() throws Exception {
        MKG_Activity_DriverCarManage m = fleet();
        tap(m, "车辆");
        waitText(m, "鲁C67890(已认证)");
        rowMenu(m, "鲁C67890(已认证)");
        tap(dialog(), "删除");
        waitForToast("删除成功");
        assertTrue(ServerAccess.rows(server, "vehicles", "vehicleNumber", "鲁C67890").isEmpty());
        waitFor("list without the vehicle", () -> find(m.getWindow().getDecorView(), "鲁C67890(已认证)").isEmpty());
        click(m, R.id.base_right_message);
        MKG_Activity_Car_Add add = next(MKG_Activity_Car_Add.class);
        click(add, R.id.submeit_button);
        assertEquals("请上传道路运输证", toast());
        ((TextView) add.findViewById(R.id.travel_car_number)).setText("鲁C24680");
        click(add, R.id.vehicleTransport_img);
        CarrierJobsTest.photo(add, CameraActivity.KEY_OUTPUT_FILE_PATH);
        waitFor("transport certificate number", () -> !texts(add.findViewById(R.id.vehicleTransport_code)).isEmpty());
        click(add, R.id.travel_licence);
        CarrierJobsTest.photo(add, CameraActivity.KEY_OUTPUT_FILE_PATH);
        click(add, R.id.travel_car_type);
        Plug_Activity_Select_Condition sel = next(Plug_Activity_Select_Condition.class);
        waitText(sel, "9.6米");
        waitText(sel, "重型厢式货车");
        tap(sel.findViewById(R.id.recyclelist_lenth), "9.6米");
        tap(sel.findViewById(R.id.recyclelist_type), "重型厢式货车");
        click(sel, R.id.submit_button);
        type(add, R.id.vehicleWeight, "31000");
        click(add, R.id.submeit_button);
        tap(dialog(), "确定");
        waitForToast("车辆保存成功");
        JSONObject v = ServerAccess.rows(server, "vehicles", "vehicleNumber", "鲁C24680").get(0);
        assertEquals("1002", v.optString("ownerId"));
        assertTrue(v.optString("mainVehicleImg").startsWith(BaseManage.ToJsPath + "/"));
        assertTrue(add.isFinishing());
        waitText(m, "鲁C24680(已认证)");
    }

    /** Opens the "more" menu of the fleet row showing this text. */
    static void rowMenu(Activity m, String text) {
        View row = find(m.getWindow().getDecorView(), text).get(0);
        while (row.findViewById(R.id.more_btn) == null) row = (View) row.getParent();
        assertTrue(row.findViewById(R.id.more_btn).performClick());
    }

    @Test
    public void d23OwnerAssignsAVehicleUnbindsAndInvitesADriver() throws Exception {
        MKG_Activity_DriverCarManage m = fleet();
        waitText(m, OWNED_DRIVER);
        rowMenu(m, OWNED_DRIVER);
        tap(dialog(), "分配车辆");
        MKG_Activity_Car_List cars = next(MKG_Activity_Car_List.class);
        waitText(cars, "鲁C12345(已认证)");
        tap(cars, "鲁C12345(已认证)");
        waitFor("vehicle assigned", () -> {
            try {
                return "1003".equals(ServerAccess.rows(server, "vehicles", "vehicleNumber", "鲁C12345").get(0).optString("driverId"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        rowMenu(m, OWNED_DRIVER);
        tap(dialog(), "解除司机");
        tap(dialog(), "确定");
        waitForToast("关系已经解除");
        assertEquals("", ServerAccess.rows(server, "users", "phone", OWNED_DRIVER).get(0).optString("ownerId"));

        click(m, R.id.base_right_message);
        View invite = dialog();
        EditText phone = invite.findViewById(R.id.phone);
        phone.setText("1380000");
        tap(invite, "确定");
        assertEquals("请输入完整的手机号", toast());
        phone.setText(OWNED_DRIVER);
        java.lang.reflect.Field looked = MKG_Activity_DriverCarManage.class.getDeclaredField("isAddDriverDetermine");
        looked.setAccessible(true);
        waitFor("driver looked up", () -> {
            try {
                return looked.getBoolean(m);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
        tap(invite, "确定");
        waitForToast("提交成功");
        assertEquals(1, ServerAccess.rows(server, "messages", "title", "车队邀请").size());
    }

    @Test
    public void d25DriverUnderAnOwnerSeesAndCallsTheOwner() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        MKG_Activity_Main main = me(OWNED_DRIVER);
        tap(main, "车主");
        MKG_Activity_Consiner_Info info = next(MKG_Activity_Consiner_Info.class);
        String shown = texts(info.getWindow().getDecorView());
        assertTrue(shown, shown.contains("李司机") && shown.contains(DRIVER));
        click(info, R.id.base_right);
        Intent call = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + DRIVER, call.getDataString());
    }

    @Test
    public void d30DriverUnderOwnerSwitchesToTheCarrierRole() {
        MKG_Activity_Main main = me(DRIVER);
        click(main, R.id.base_left);
        assertTrue(find(dialog(), "切换承运人").isEmpty());
        tap(dialog(), "转账");

        login(OWNED_DRIVER, PASSWORD);
        MKG_Activity_Main sub = next(MKG_Activity_Main.class);
        assertEquals("81", Util_Shared_Manage.getString(app, "UserNameType"));
        click(sub, R.id.base_left);
        tap(dialog(), "切换承运人");
        next(ACT_Activity_Main.class);
        assertEquals("82", Util_Shared_Manage.getString(app, "UserNameType"));
    }
}
