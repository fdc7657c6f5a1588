package com.meltenex.driver;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meltenex.base.manage.qr.QrCaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import server.ServerAccess;
import shy.zkwl.consignor.CSN_Activity_Goods_Ship;
import shy.zkwl.consignor.CSN_Activity_Main;
import shy.zkwl.consignor.CSN_Activity_Will_Bill_Info;
import shy.zkwl.consignor.CSN_View_Me;
import shy.zkwl.consignor.CSN_View_Will_Bill;
import shy.zkwl.consignor.R;

import static com.meltenex.driver.ConsignorGoodsJobsTest.dialog;
import static com.meltenex.driver.ConsignorGoodsJobsTest.find;
import static com.meltenex.driver.ConsignorGoodsJobsTest.screen;
import static com.meltenex.driver.ConsignorGoodsJobsTest.tap;
import static com.meltenex.driver.ConsignorGoodsJobsTest.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Consignor jobs C11–C13: track waybills, waybill detail and its actions, pay or prepay the freight. */
public class ConsignorWaybillJobsTest extends JobTestBase {

    /** A waybill (运输中) of the seeded consignor's goods for driver 李司机, freight 3000. */
    JSONObject waybill(String goodsName) {
        return ServerAccess.waybill(server, ConsignorGoodsJobsTest.goods(server, goodsName, 0), "1002");
    }

    /** The main screen on tab 运单. */
    CSN_Activity_Main bills() {
        CSN_Activity_Main main = ConsignorGoodsJobsTest.home(this);
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        return main;
    }

    static View row(CSN_Activity_Main main, int listId, String text) {
        return ConsignorGoodsJobsTest.row(main, find(main.getWindow().getDecorView(), CSN_View_Will_Bill.class), listId, text);
    }

    static View waitRow(CSN_Activity_Main main, int listId, String text) {
        waitFor("row " + text, () -> row(main, listId, text) != null);
        return row(main, listId, text);
    }

    /** Waits for a showing dialog with this text. */
    static void waitDialog(String text) {
        try {
            waitFor("dialog " + text, () -> ShadowDialog.getLatestDialog() != null && texts(dialog()).contains(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + ", latest: " + (ShadowDialog.getLatestDialog() == null ? "none" : texts(dialog())));
        }
    }

    /** Holds a QR code of the text in front of the scanner's camera: one NV21 preview frame. */
    static void showQr(QrCaptureActivity qr, String text) throws Exception {
        java.lang.reflect.Field f = QrCaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        android.hardware.Camera camera = (android.hardware.Camera) f.get(qr);
        android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height, side = Math.min(w, h) * 3 / 4;
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(frame, 0, w * h, (byte) 235);
        java.util.Arrays.fill(frame, w * h, frame.length, (byte) 128);
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++)
                if (m.get(x, y)) frame[((h - side) / 2 + y) * w + (w - side) / 2 + x] = 16;
        org.robolectric.Shadows.shadowOf(camera).invokePreviewCallback(frame);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    static double balance(server.FreightServer s, String phone) throws Exception {
        return ServerAccess.rows(s, "users", "phone", phone).get(0).getDouble("availableBalance");
    }

    @Test
    public void c11ListsWaybillsByTabAndSearchesThem() throws Exception {
        waybill("铁精粉");
        JSONObject other = waybill("石英砂");
        ServerAccess.arrive(server, other);
        CSN_Activity_Main main = bills();
        waitRow(main, R.id.shyRecyclerListView1, "铁精粉");
        assertTrue(row(main, R.id.shyRecyclerListView1, "李司机") != null && row(main, R.id.shyRecyclerListView1, "石英砂") == null);
        tap(main.findViewById(R.id.view_select_button_h), "未支付");
        waitRow(main, R.id.shyRecyclerListView3, "未支付 ￥3000");
        tap(main.findViewById(R.id.view_select_button_h), "运输中");
        EditText query = find(main.findViewById(R.id.view_query), EditText.class);
        query.setText("不存在的货");
        main.findViewById(R.id.view_query).findViewById(R.id.query_submit).performClick();
        waitFor("search emptied the list", () -> row(main, R.id.shyRecyclerListView1, "铁精粉") == null);
        query.setText("铁精");
        main.findViewById(R.id.view_query).findViewById(R.id.query_submit).performClick();
        waitRow(main, R.id.shyRecyclerListView1, "铁精粉");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void c12c13DetailConfirmsArrivalThenPaysTheFreight() throws Exception {
        JSONObject w = waybill("钢卷");
        CSN_Activity_Main main = bills();
        waitRow(main, R.id.shyRecyclerListView1, "钢卷").performClick();
        CSN_Activity_Will_Bill_Info info = next(CSN_Activity_Will_Bill_Info.class);
        waitFor("detail", () -> screen(info).contains("运单详情(运输中)"));
        assertTrue(DriverWaybillJobsTest.costsFit(info));
        click(info, R.id.songda);
        waitDialog("送达成功");
        tapDialog("确定");
        assertEquals(2, w.getInt("status"));
        waitFor("status shown", () -> screen(info).contains("运单详情(已送达)"));
        double before = balance(server, CONSIGNOR), driverBefore = balance(server, DRIVER);
        click(info, R.id.zhifu);
        waitDialog("剩余运费:3000.0元");
        find(dialog(), EditText.class).append("5000");
        tapDialog("确定");
        waitForToast("支付金额不能超过剩余运费3000元");
        click(info, R.id.zhifu);
        waitDialog("剩余运费:3000.0元");
        find(dialog(), EditText.class).append("3000");
        tapDialog("确定");
        waitForToast("操作成功");
        assertEquals(before - 3000, balance(server, CONSIGNOR), 0.001);
        assertEquals(driverBefore + 3000, balance(server, DRIVER), 0.001);
        assertEquals(4, w.getInt("status"));
        assertTrue(info.isFinishing());
    }

    @Test
    public void c13PrepaysPartOfTheFreightFromTheListRow() throws Exception {
        JSONObject w = waybill("煤粉");
        CSN_Activity_Main main = bills();
        View r = waitRow(main, R.id.shyRecyclerListView1, "煤粉");
        r.findViewById(R.id.button0).performClick();
        tapDialog("预付运费");
        waitDialog("预付运费");
        find(dialog(), EditText.class).append("1000");
        tapDialog("确定");
        waitForToast("操作成功");
        assertEquals(1000, w.getDouble("prePayFreight"), 0.001);
        assertEquals(9000, balance(server, CONSIGNOR), 0.001);
        assertEquals(1, w.getInt("status"));
    }

    @Test
    public void c12CompanyWaybillAppliesForPaymentInsteadOfPaying() throws Exception {
        JSONObject w = waybill("氧化铝");
        w.put("companyId", "2001");
        ServerAccess.arrive(server, w);
        CSN_Activity_Main main = bills();
        tap(main.findViewById(R.id.view_select_button_h), "未支付");
        waitRow(main, R.id.shyRecyclerListView3, "未支付 ￥3000").performClick();
        CSN_Activity_Will_Bill_Info info = next(CSN_Activity_Will_Bill_Info.class);
        waitFor("detail", () -> screen(info).contains("运单详情(已送达)"));
        assertEquals(View.GONE, info.findViewById(R.id.zhifu).getVisibility());
        click(info, R.id.shenqing);
        waitForToast("操作成功");
        assertEquals(3, w.getInt("status"));
        waitFor("status shown", () -> screen(info).contains("运单详情(未支付)"));
    }

    @Test
    public void c4RepublishesFromAWaybillWithItsFreight() throws Exception {
        JSONObject w = waybill("镍铁");
        w.put("freight", 2600.0);
        CSN_Activity_Main main = bills();
        waitRow(main, R.id.shyRecyclerListView1, "镍铁").findViewById(R.id.button1).performClick();
        CSN_Activity_Goods_Ship ship = next(CSN_Activity_Goods_Ship.class);
        waitFor("form filled", () -> "镍铁".equals(((TextView) ship.findViewById(R.id.goodsName)).getText().toString()));
        assertEquals("2600", ((TextView) ship.findViewById(R.id.freight)).getText().toString().replace(".0", ""));
        click(ship, R.id.submit);
        waitDialog("继续");
        tapDialog("继续");
        waitForToast("发货成功");
        assertEquals(2, ServerAccess.rows(server, "goods", "goodsName", "镍铁").size());
    }

    @Test
    public void c13PaysByScanningTheDriversFreightQr() throws Exception {
        JSONObject w = waybill("锰矿");
        CSN_Activity_Main main = ConsignorGoodsJobsTest.home(this);
        ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(2).performClick();
        find(main.getWindow().getDecorView(), CSN_View_Me.class).findViewById(R.id.base_left).performClick();
        tapDialog("扫一扫");
        showQr(next(QrCaptureActivity.class), "2," + w.getString("id") + ",1002,3000.0,李司机,鲁C12345," + w.getString("billNum"));
        waitDialog("运单号：" + w.getString("billNum"));
        EditText amount = dialog().findViewById(R.id.freight_edit);
        assertEquals("3000.0", amount.getText().toString());
        amount.setText("");
        dialog().findViewById(R.id.submitBtn).performClick();
        assertEquals("请填写金额", toast());
        amount.setText("1200");
        dialog().findViewById(R.id.submitBtn).performClick();
        waitForToast("操作成功");
        assertEquals(1200, w.getDouble("prePayFreight"), 0.001);
        assertEquals(8800, balance(server, CONSIGNOR), 0.001);
    }
}
