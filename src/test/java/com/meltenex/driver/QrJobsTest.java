package com.meltenex.driver;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.qr.QrCaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;

import server.ServerAccess;
import shy.zkwl.consignor.CSN_Activity_Complain;
import shy.zkwl.consignor.CSN_Activity_Main;
import shy.zkwl.makecargo.MKG_Activity_Complain;
import shy.zkwl.makecargo.MKG_Activity_Main;
import shy.zkwl.makecargo.MKG_Activity_Source_Goods_Info;
import shy.zkwl.plug.Plug_Activity_Share_QR;
import shy.zkwl.plug.Plug_Activity_Wallet_Gathering;
import shy.zkwl.plug.R;

import static com.meltenex.driver.WalletJobsTest.payPassword;
import static com.meltenex.driver.WalletJobsTest.shown;
import static com.meltenex.driver.WalletJobsTest.tap;
import static com.meltenex.driver.WalletJobsTest.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S19 scan dispatcher, S25 receive/pay by QR, S26 shop order by QR, S27 mini program, S28 share goods, S32 complaints, S34 invite QR. */
public class QrJobsTest extends JobTestBase {
    final WalletJobsTest wallet = new WalletJobsTest();

    <T extends android.app.Activity> T me(String phone, Class<T> main) {
        wallet.app = app;
        return wallet.me(phone, main);
    }

    <T extends android.app.Activity> T main(String phone, Class<T> main) {
        wallet.app = app;
        return wallet.main(phone, main);
    }

    JSONObject user(String id) throws Exception {
        return ServerAccess.rows(server, "users", "id", id).get(0);
    }

    /** Opens the header quick menu of the shown page and picks an entry. */
    static void quickMenu(android.app.Activity main, String entry) {
        shown(main.getWindow().getDecorView(), R.id.base_left).performClick();
        tapInDialog(entry);
    }

    /** Holds a QR code of the text in front of the scanner's camera: one NV21 preview frame. */
    static void showQr(QrCaptureActivity qr, String text) throws Exception {
        Field f = QrCaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera camera = (Camera) f.get(qr);
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height, side = Math.min(w, h) * 3 / 4;
        BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, 0, w * h, (byte) 235);
        Arrays.fill(frame, w * h, frame.length, (byte) 128);
        for (int y = 0; y < side; y++)
            for (int x = 0; x < side; x++)
                if (m.get(x, y)) frame[((h - side) / 2 + y) * w + (w - side) / 2 + x] = 16;
        shadowOf(camera).invokePreviewCallback(frame);
        ShadowLooper.idleMainLooper();
    }

    /** The text of the QR code an ImageView shows. */
    static String qrText(ImageView v) throws Exception {
        Bitmap b = ((BitmapDrawable) v.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    boolean wechatHandOff() {
        for (ShadowApplication.Wrapper r : shadowOf(app).getRegisteredReceivers())
            if (r.getIntentFilter().hasAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")) return true;
        return false;
    }

    @Test
    public void s19ScanATransferQrFromTheQuickMenuPaysItsReceiver() throws Exception {
        quickMenu(me(CONSIGNOR, CSN_Activity_Main.class), "扫一扫");
        showQr(next(QrCaptureActivity.class), "1,30,1002");
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("是否确认付款30元"));
        tapInDialog("确定");
        payPassword(PASSWORD);
        waitForToast("转账成功");
        assertEquals(9970.0, user("1001").optDouble("availableBalance"), 0.001);
        assertEquals(2030.0, user("1002").optDouble("availableBalance"), 0.001);
    }

    @Test
    public void s25ReceiveByQrThenThePayerScansIt() throws Exception {
        tap(me(DRIVER, MKG_Activity_Main.class), "收付款");
        Plug_Activity_Wallet_Gathering receive = next(Plug_Activity_Wallet_Gathering.class);
        type(receive, R.id.money, "25");
        click(receive, R.id.generateQr);
        String code = qrText(receive.findViewById(R.id.iv_qr_code));
        assertEquals("1,25,1002", code);
        tap(me(CONSIGNOR, CSN_Activity_Main.class), "收付款");
        Plug_Activity_Wallet_Gathering pay = next(Plug_Activity_Wallet_Gathering.class);
        click(pay, R.id.qrButton);
        showQr(next(QrCaptureActivity.class), code);
        tapInDialog("确定");
        payPassword(PASSWORD);
        waitForToast("转账成功");
        assertTrue(pay.isFinishing());
        assertEquals(2025.0, user("1002").optDouble("availableBalance"), 0.001);
        assertEquals(9975.0, user("1001").optDouble("availableBalance"), 0.001);
    }

    @Test
    public void qrPaymentChecksAmountPasswordAndCode() throws Exception {
        CSN_Activity_Main main = me(CONSIGNOR, CSN_Activity_Main.class);
        tap(main, "收付款");
        Plug_Activity_Wallet_Gathering receive = next(Plug_Activity_Wallet_Gathering.class);
        click(receive, R.id.generateQr);
        assertEquals("请输入需要转账金额", toast());
        click(receive, R.id.qrButton);
        showQr(next(QrCaptureActivity.class), "https://example.com/");
        assertEquals("无法识别的二维码", toast());
        quickMenu(main, "扫一扫");
        showQr(next(QrCaptureActivity.class), "https://www.example.com/");
        assertEquals("未识别二维码", toast());
        quickMenu(main, "扫一扫");
        showQr(next(QrCaptureActivity.class), "9,1");
        assertEquals("未识别二维码", toast());
        quickMenu(main, "扫一扫");
        showQr(next(QrCaptureActivity.class), "1,30,1002");
        tapInDialog("确定");
        payPassword("654321");
        waitForToast("密码错误");
        assertEquals(10000.0, user("1001").optDouble("availableBalance"), 0.001);
    }

    @Test
    public void s26ShopOrderQrIsPaidWithCouponsFirst() throws Exception {
        JSONObject order = ServerAccess.add(server, "orders", "shopName", "中石化淄博张店加油站", "productName", "0号柴油", "amount", 300.0,
                "realAmount", 300.0, "status", 0);
        quickMenu(me(DRIVER, MKG_Activity_Main.class), "扫一扫");
        showQr(next(QrCaptureActivity.class), "3," + order.optString("id"));
        waitFor("paid", () -> order.optInt("status") == 1);
        waitFor("receipt", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("卡券支付300"));
        assertEquals(2000.0, user("1002").optDouble("availableBalance"), 0.001);
    }

    @Test
    public void s26TheRestBeyondWalletAndCouponsIsHandedToWeChatUnpaid() throws Exception {
        JSONObject order = ServerAccess.add(server, "orders", "shopName", "中石化淄博张店加油站", "productName", "0号柴油", "amount", 12000.0,
                "realAmount", 12000.0, "status", 0, "shopId", rows("shops", "shopName", "中石化淄博张店加油站").get(0).optString("id"));
        quickMenu(me(CONSIGNOR, CSN_Activity_Main.class), "扫一扫");
        showQr(next(QrCaptureActivity.class), "3," + order.optString("id"));
        waitFor("rest", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("还需微信支付2000"));
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("优惠30元"));
        tapInDialog("确定");
        waitFor("WeChat order", () -> !rows("payOrders", "userId", "1001").isEmpty());
        assertEquals("2," + order.optString("id") + ",1001", rows("payOrders", "userId", "1001").get(0).optString("attach"));
        assertEquals(0, order.optInt("status"));
        assertEquals(10000.0, user("1001").optDouble("availableBalance"), 0.001);
    }

    java.util.List<JSONObject> rows(String table, String key, String value) {
        try {
            return ServerAccess.rows(server, table, key, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void s27MiniProgramEntryHandsOffToAbsentWeChat() {
        MKG_Activity_Main main = me(DRIVER, MKG_Activity_Main.class);
        quickMenu(main, "链接到小程序");
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        for (android.content.Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) assertNull(i.getComponent());
        assertTrue(!main.isFinishing());
    }

    @Test
    public void s34InviteQrFromTheMeGridIsSharedToWeChat() throws Exception {
        tap(me(DRIVER, MKG_Activity_Main.class), "分享");
        Plug_Activity_Share_QR share = next(Plug_Activity_Share_QR.class);
        assertEquals(BaseManage.URL_share_share_invitePhone, qrText(share.findViewById(R.id.iv_qr_code)));
        click(share, R.id.base_right_message);
        shareToFriend();
    }

    /** Picks 微信好友 on the share sheet: the request goes to the WeChat SDK (WeChat itself is absent). */
    void shareToFriend() {
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.findViewById(R.id.friend).performClick());
        assertTrue(!sheet.isShowing());
        assertTrue(wechatHandOff());
    }

    @Test
    public void s28DriverSharesAGoodsSource() throws Exception {
        // Loads in Beijing, where the location stand-in puts the device by default.
        JSONObject g = ServerAccess.publish(server, "1001", "goodsName", "钢卷", "loadingArea", "北京市东城区", "loadingAreaCode", "110101",
                "unloadingArea", "山东省淄博市张店区", "unloadingAreaCode", "370303", "weight", "20", "freight", "3000", "carType", "整车",
                "vehicleLength", "9.6米", "vehicleType", "厢式", "handlingMode", "一装一卸");
        MKG_Activity_Main main = main(DRIVER, MKG_Activity_Main.class);
        waitFor("goods", () -> texts(main.getWindow().getDecorView()).contains("钢卷"));
        tap(main, "钢卷");
        MKG_Activity_Source_Goods_Info info = next(MKG_Activity_Source_Goods_Info.class);
        waitFor("detail", () -> texts(info.getWindow().getDecorView()).contains("钢卷"));
        click(info, R.id.base_right_message);
        shareToFriend();
        Field shared = com.meltenex.base.manage.util.Util_WeiXin.class.getDeclaredField("url");
        shared.setAccessible(true);
        String url = (String) shared.get(null);
        assertEquals(BaseManage.public_goods + g.optString("id"), url);
        String page = new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8");
        assertTrue(page, page.contains("钢卷") && page.contains("北京市东城区"));
    }

    @Test
    public void s32ComplaintsFromBothMeGrids() throws Exception {
        tap(me(CONSIGNOR, CSN_Activity_Main.class), "投诉");
        CSN_Activity_Complain c = next(CSN_Activity_Complain.class);
        type(c, R.id.title, "运费未结");
        click(c, R.id.submit);
        assertEquals("数据填写不完整", toast());
        type(c, R.id.phone, CONSIGNOR);
        type(c, R.id.detaild, "司机说运费一直没到账");
        click(c, R.id.submit);
        waitFor("confirmation", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("24小时内"));
        tap(me(DRIVER, MKG_Activity_Main.class), "投诉");
        MKG_Activity_Complain d = next(MKG_Activity_Complain.class);
        type(d, R.id.phone, DRIVER);
        type(d, R.id.title, "运费 & 装卸费");
        type(d, R.id.detaild, "装货后要求降价 1+1");
        click(d, R.id.submit);
        waitFor("stored", () -> rows("complaints", "complainRole", "司机").size() == 1);
        JSONObject driver = rows("complaints", "complainRole", "司机").get(0);
        assertEquals("运费 & 装卸费", driver.optString("title"));
        assertEquals("装货后要求降价 1+1", driver.optString("content"));
        assertEquals("运费未结", rows("complaints", "complainRole", "货主").get(0).optString("title"));
    }
}
