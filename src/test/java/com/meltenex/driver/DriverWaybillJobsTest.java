package com.meltenex.driver;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import server.ServerAccess;
import shy.zkwl.makecargo.MKG_Activity_Main;
import shy.zkwl.makecargo.MKG_Activity_UpdatePoundage;
import shy.zkwl.makecargo.MKG_Activity_Way_Bill_DianFu;
import shy.zkwl.makecargo.MKG_Activity_Way_Bill_Uploding;
import shy.zkwl.makecargo.MKG_Activity_Will_Bill_Info;
import shy.zkwl.plug.R;

import static com.meltenex.driver.DriverGoodsJobsTest.camera;
import static com.meltenex.driver.DriverGoodsJobsTest.clickShown;
import static com.meltenex.driver.DriverGoodsJobsTest.dialogWith;
import static com.meltenex.driver.DriverGoodsJobsTest.findRow;
import static com.meltenex.driver.DriverGoodsJobsTest.goods;
import static com.meltenex.driver.DriverGoodsJobsTest.laidOut;
import static com.meltenex.driver.DriverGoodsJobsTest.located;
import static com.meltenex.driver.DriverGoodsJobsTest.mainAs;
import static com.meltenex.driver.DriverGoodsJobsTest.press;
import static com.meltenex.driver.DriverGoodsJobsTest.pressInDialog;
import static com.meltenex.driver.DriverGoodsJobsTest.row;
import static com.meltenex.driver.DriverGoodsJobsTest.shown;
import static com.meltenex.driver.DriverGoodsJobsTest.shownById;
import static com.meltenex.driver.DriverGoodsJobsTest.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** D11–D15: the driver's waybills, loading and unloading, photos, receipt, urging, weighbridge slip and advances. */
public class DriverWaybillJobsTest extends JobTestBase {

    /** A waybill of the driver (id) on new goods from Zibo (370303) to Beijing (110101). */
    JSONObject waybill(String goodsName, String driverId) {
        return ServerAccess.waybill(server, goods(server, goodsName, "山东省淄博市张店区", "370303"), driverId);
    }

    /** Logs in and opens the 运单 tab, waiting for the row of the goods. */
    MKG_Activity_Main waybills(String phone, String goodsName) {
        MKG_Activity_Main main = mainAs(this, phone);
        tab(main, 3);
        waitFor("waybill " + goodsName, () -> findRow(main, goodsName) != null);
        return main;
    }

    static void confirm() {
        pressInDialog("确定");
    }

    /** Opens the waybill's detail from its row. */
    MKG_Activity_Will_Bill_Info detail(String goodsName) {
        MKG_Activity_Main main = waybills(DRIVER, goodsName);
        assertTrue(row(main, goodsName).performClick());
        return next(MKG_Activity_Will_Bill_Info.class);
    }

    JSONObject stored(JSONObject w) throws Exception {
        return ServerAccess.rows(server, "waybills", "id", w.optString("id")).get(0);
    }

    JSONObject tail(JSONObject w, int type) throws Exception {
        for (JSONObject t : ServerAccess.rows(server, "tails", "waybillId", w.optString("id")))
            if (t.optInt("type") == type) return t;
        return null;
    }

    /** Whether the detail lists cost rows (运费, 垫付 …), each showing its title and value whole (text is measured in NATIVE graphics). */
    static boolean costsFit(Activity detail) {
        ViewGroup costs = detail.findViewById(R.id.cost_view);
        laidOut(detail.getWindow().getDecorView());
        for (int i = 0; i < costs.getChildCount(); i++)
            for (int id : new int[]{R.id.title, R.id.value}) {
                TextView t = costs.getChildAt(i).findViewById(id);
                if (t.getHeight() < t.getLineHeight() || t.getBottom() > costs.getChildAt(i).getHeight()) return false;
            }
        return costs.getChildCount() > 0;
    }

    @Test
    public void d11PersonalAndFleetWaybills() {
        waybill("钢卷", "1002");
        waybill("面粉", "1003");
        MKG_Activity_Main owner = waybills(DRIVER, "钢卷");
        View decor = owner.getWindow().getDecorView();
        assertTrue(shownById(decor, R.id.shyRecyclerListView1) != null && shownById(decor, R.id.shyRecyclerListView2) == null
                && shownById(decor, R.id.shyRecyclerListView3) == null && shownById(decor, R.id.shyRecyclerListView4) == null);
        assertEquals(owner.getResources().getColor(R.color.zk_blue), ((TextView) shownById(decor, R.id.transit)).getCurrentTextColor());
        assertFalse(shown(owner).contains("面粉"));
        press(owner.getWindow().getDecorView(), "车队");
        waitFor("fleet waybills", () -> findRow(owner, "面粉") != null);
        row(owner, "面粉").findViewById(R.id.already_fit_on).performClick();
        confirm();
        waitForToast("装车成功");
        waitFor("fleet list reloaded", () -> ((TextView) row(owner, "面粉").findViewById(R.id.already_fit_on)).getText().toString().equals("卸车"));
        MKG_Activity_Main driver = waybills(OWNED_DRIVER, "面粉");
        assertFalse(shown(driver).contains("车队"));
        assertFalse(shown(driver).contains("钢卷"));
    }

    @Test
    public void d12LoadAtTheLoadingPlaceAndUnloadOnlyAtTheUnloadingPlace() throws Exception {
        JSONObject w = waybill("钢卷", "1002");
        MKG_Activity_Main main = waybills(DRIVER, "钢卷");
        TextView button = row(main, "钢卷").findViewById(R.id.already_fit_on);
        assertEquals("装车", button.getText().toString());
        button.performClick();
        confirm();
        waitForToast("装车成功");
        assertEquals(1, stored(w).optInt("isLoaded"));
        assertTrue(reported("start " + w.optString("billNum")));
        assertEquals("118.0549,36.8131", stored(w).optString("loadLal"));
        waitFor("unload button", () -> ((TextView) row(main, "钢卷").findViewById(R.id.already_fit_on)).getText().toString().equals("卸车"));
        row(main, "钢卷").findViewById(R.id.already_fit_on).performClick();
        confirm();
        waitForToast("车辆未在卸车范围");
        assertEquals(1, stored(w).optInt("status"));
        located(app, "39.9088", "116.3974", "110101", "北京市");
        row(main, "钢卷").findViewById(R.id.already_fit_on).performClick();
        confirm();
        waitFor("arrived", () -> {
            try {
                return stored(w).optInt("status") == 2;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("116.3974,39.9088", stored(w).optString("unloadLal"));
        assertTrue(reported("stop " + w.optString("billNum")));
    }

    /** Adds one camera photo on an upload screen (its add button, then 拍照). */
    static void addPhoto(Activity a) throws Exception {
        click(a, R.id.addImage);
        pressInDialog("拍照");
        camera(a);
    }

    @Test
    public void d13UploadTheReceiptAndUrge() throws Exception {
        JSONObject w = waybill("钢卷", "1002");
        MKG_Activity_Will_Bill_Info info = detail("钢卷");
        waitFor("detail", () -> shown(info).contains(w.optString("billNum")));
        click(info, R.id.base_right_message);
        pressInDialog("上传装车前");
        MKG_Activity_Way_Bill_Uploding before = next(MKG_Activity_Way_Bill_Uploding.class);
        addPhoto(before);
        click(before, R.id.base_right_message);
        waitFor("photo uploaded", () -> dialogWith("上传成功") != null);
        confirm();
        assertEquals(0, stored(w).optInt("isLoadingBefore"));
        assertEquals(1, stored(w).optInt("isLoadingAfter"));
        click(info, R.id.base_right_message);
        pressInDialog("回单");
        MKG_Activity_Way_Bill_Uploding receipt = next(MKG_Activity_Way_Bill_Uploding.class);
        click(receipt, R.id.addImage);
        pressInDialog("相册选择");
        CarrierJobsTest.photo(receipt, null);
        assertTrue(new File(receipt.getCacheDir(), "pick.png").delete());
        click(receipt, R.id.base_right_message);
        waitForToast("图片上传失败,请重试");
        assertEquals(null, tail(w, 6));
        ((ViewGroup) receipt.findViewById(R.id.images)).getChildAt(0).findViewById(R.id.delegate).performClick();
        addPhoto(receipt);
        type(receipt, R.id.reminder, "回单已签");
        click(receipt, R.id.base_right_message);
        waitFor("uploaded", () -> dialogWith("上传成功") != null);
        confirm();
        JSONObject t = tail(w, 6);
        assertEquals("回单已签", t.optString("content"));
        assertTrue(t.optJSONArray("imgs").optString(0).contains("/oss/"));
        click(info, R.id.cuidan);
        MKG_Activity_Way_Bill_Uploding urge = next(MKG_Activity_Way_Bill_Uploding.class);
        type(urge, R.id.reminder, "请尽快付款");
        click(urge, R.id.base_right_message);
        waitFor("urged", () -> {
            try {
                return tail(w, 5) != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("请尽快付款", tail(w, 5).optString("content"));
    }

    @Test
    public void d14WeighbridgeSlipRecordsTheArrival() throws Exception {
        JSONObject w = waybill("钢卷", "1002");
        w.put("isPoundsRoom", 2).put("isLoaded", 1);
        MKG_Activity_Main main = waybills(DRIVER, "钢卷");
        located(app, "39.9088", "116.3974", "110101", "北京市");
        assertTrue(row(main, "钢卷").findViewById(R.id.updatepound_button).performClick());
        MKG_Activity_UpdatePoundage pound = next(MKG_Activity_UpdatePoundage.class);
        addPhoto(pound);
        click(pound, R.id.submit);
        waitForToast("操作成功");
        assertEquals(2, stored(w).optInt("status"));
        assertTrue(tail(w, 4).optJSONArray("imgs").optString(0).contains("/oss/"));
        assertTrue(reported("stop " + w.optString("billNum")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void d15RecordMoneyTheDriverAdvanced() throws Exception {
        JSONObject w = waybill("钢卷", "1002");
        MKG_Activity_Will_Bill_Info info = detail("钢卷");
        waitFor("detail", () -> shown(info).contains(w.optString("billNum")));
        assertTrue(costsFit(info));
        click(info, R.id.base_right_message);
        pressInDialog("垫付信息");
        MKG_Activity_Way_Bill_DianFu advance = next(MKG_Activity_Way_Bill_DianFu.class);
        click(advance, R.id.base_right_message);
        assertEquals("请填写垫付金额", toast());
        type(advance, R.id.amount, "150");
        type(advance, R.id.reminder, "过路费");
        addPhoto(advance);
        click(advance, R.id.base_right_message);
        waitFor("advance recorded", () -> dialogWith("垫付成功") != null);
        assertEquals(150, stored(w).optInt("driverPrePay"));
        assertTrue(tail(w, 9).optString("content").startsWith("过路费"));
        assertTrue(tail(w, 9).optJSONArray("imgs").optString(0).contains("/oss/"));
    }
    @Test
    public void d13AppealADeliveredWaybill() throws Exception {
        JSONObject w = waybill("钢卷", "1002");
        ServerAccess.arrive(server, w);
        JSONObject undated = waybill("面粉", "1002");
        ServerAccess.arrive(server, undated);
        undated.remove("createDate");
        MKG_Activity_Main main = mainAs(this, DRIVER);
        tab(main, 3);
        clickShown(main, R.id.wait_pay);
        waitFor("delivered waybills", () -> findRow(main, "钢卷") != null && findRow(main, "面粉") != null);
        assertTrue(row(main, "钢卷").findViewById(R.id.appeal_b).performClick());
        MKG_Activity_Way_Bill_Uploding appeal = next(MKG_Activity_Way_Bill_Uploding.class);
        type(appeal, R.id.reminder, "运费少算一吨");
        click(appeal, R.id.base_right_message);
        waitFor("appealed", () -> {
            try {
                return tail(w, 12) != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals("运费少算一吨", tail(w, 12).optString("content"));
    }

    @Test
    public void loadingAndTheSlipAreRefusedOutsideTheirAreasOrWithoutTheAgreement() throws Exception {
        JSONObject w = waybill("钢卷", "1002");
        waybill("面粉", "1002").put("isPoundsRoom", 2).put("isLoaded", 1);
        waybill("水泥", "1002").put("trustCode", "");
        MKG_Activity_Main main = waybills(DRIVER, "水泥");
        assertFalse(row(main, "水泥").findViewById(R.id.already_fit_on).isShown());
        located(app, "39.9088", "116.3974", "110101", "北京市");
        row(main, "钢卷").findViewById(R.id.already_fit_on).performClick();
        confirm();
        waitForToast("车辆未在装车范围");
        assertEquals(0, stored(w).optInt("isLoaded"));
        located(app, "36.8131", "118.0549", "370303", "淄博市");
        assertTrue(row(main, "面粉").findViewById(R.id.updatepound_button).performClick());
        MKG_Activity_UpdatePoundage pound = next(MKG_Activity_UpdatePoundage.class);
        click(pound, R.id.agreement_select);
        click(pound, R.id.submit);
        assertEquals("请仔细阅读协议并确认勾选", toast());
        click(pound, R.id.agreement_select);
        addPhoto(pound);
        click(pound, R.id.submit);
        waitForToast("车辆未在卸车范围");
        assertTrue(pound.isFinishing());
        assertTrue(ServerAccess.rows(server, "waybills", "status", "2").isEmpty());
    }
}
