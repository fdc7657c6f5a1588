package com.meltenex.driver;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;

import org.json.JSONObject;
import org.junit.Test;

import plug.shy.amap.MapNativeLocalActivity;
import server.ServerAccess;
import shy.zkwl.makecargo.MKG_Activity_Appraise;
import shy.zkwl.makecargo.MKG_Activity_Gas;
import shy.zkwl.makecargo.MKG_Activity_Gas_Info;
import shy.zkwl.makecargo.MKG_Activity_Main;
import shy.zkwl.makecargo.MKG_Activity_Play;
import shy.zkwl.makecargo.MKG_Activity_Wallet;
import shy.zkwl.makecargo.MKG_Activity_Wallet_Deposite;
import shy.zkwl.makecargo.MKG_Activity_Will_Bill_Info;
import shy.zkwl.makecargo.MKG_Activity_DriverCarManage;
import shy.zkwl.plug.Plug_Activity_MiniProgram;
import shy.zkwl.plug.Plug_Activity_Wallet_Card_Rolls;
import shy.zkwl.plug.Plug_Activity_Wallet_Card_Rolls_Purchas;
import shy.zkwl.plug.Plug_Activity_Wallet_Conllection;
import shy.zkwl.plug.R;

import static com.meltenex.driver.FleetJobsTest.dialog;
import static com.meltenex.driver.FleetJobsTest.rowMenu;
import static com.meltenex.driver.FleetJobsTest.find;
import static com.meltenex.driver.FleetJobsTest.tap;
import static com.meltenex.driver.FleetJobsTest.waitText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D16–D19 on a waybill, D24, D26–D29, D31: collection QR, detail, navigation, rating, coupons, gas, collection account, deposit, order pay. */
public class DriverMoneyJobsTest extends JobTestBase {

    /** Logs in and opens the main screen's 我的 tab. */
    MKG_Activity_Main me(String phone) {
        login(phone, PASSWORD);
        MKG_Activity_Main main = next(MKG_Activity_Main.class);
        assertTrue(((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(4).performClick());
        waitText(main, "钱包");
        return main;
    }

    /** A waybill of the seeded consignor's goods for the driver 1002, in transit. */
    JSONObject waybill() {
        return ServerAccess.waybill(server, goods(), "1002");
    }

    /** Open goods of the seeded consignor, loaded in Zibo. */
    JSONObject goods() {
        return ServerAccess.publish(server, "1001", "goodsName", "钢卷", "loadingArea", "山东省淄博市张店区", "loadingAreaCode", "370303",
                "unloadingArea", "北京市东城区", "unloadingAreaCode", "110101", "weight", "20", "freight", "3000", "carType", "整车");
    }

    /** Driver → 运单 tab → (status tab) → the waybill's row → detail. */
    MKG_Activity_Will_Bill_Info detail(int statusTab) {
        login(DRIVER, PASSWORD);
        MKG_Activity_Main main = next(MKG_Activity_Main.class);
        assertTrue(((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(3).performClick());
        if (statusTab > 0) ((ViewGroup) main.findViewById(R.id.transit).getParent()).getChildAt(statusTab).performClick();
        String rowText = statusTab == 0 ? "钢卷20吨" : "钢卷";
        waitText(main, rowText);
        tap(main, rowText);
        MKG_Activity_Will_Bill_Info info = next(MKG_Activity_Will_Bill_Info.class);
        waitFor("detail", () -> texts(info.getWindow().getDecorView()).contains("YD"));
        return info;
    }

    /** Types a pay password on the password sheet showing now. */
    static void payPassword(String pw) {
        for (char c : pw.toCharArray()) tap(dialog(), String.valueOf(c));
    }

    @Test
    public void d17D16WaybillDetailAndItsCollectionQr() throws Exception {
        JSONObject w = waybill();
        MKG_Activity_Will_Bill_Info info = detail(0);
        String shown = texts(info.getWindow().getDecorView());
        assertTrue(shown, shown.contains("运单详情(运输中)") && shown.contains(w.optString("billNum")) && shown.contains("张货主"));
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        tap(info, "电话");
        assertEquals("tel:" + CONSIGNOR, shadowOf(app).getNextStartedActivity().getDataString());
        tap(info, "确认收款");
        MKG_Activity_Play play = next(MKG_Activity_Play.class);
        Bitmap qr = ((BitmapDrawable) ((ImageView) play.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertEquals("2," + w.optString("id") + ",1002,3000.0,李司机,鲁C12345," + w.optString("billNum"), text);
    }

    @Test
    public void d18NavigationSheetOpensTheWaybillsFenceMapOrKeepsItsFences() throws Exception {
        JSONObject w = waybill();
        JSONObject model = ServerAccess.add(server, "navModels", "userId", "1001", "name", "厂区");
        ServerAccess.add(server, "navPoints", "modelId", model.optString("id"), "latitude", "36.8131", "longitude", "118.0549", "name", "大门",
                "hint", "请走2号门", "roundFenceRadius", "100");
        MKG_Activity_Will_Bill_Info info = detail(0);
        tap(info, "导航");
        tap(dialog(), "禁止自动");
        assertTrue(Util_Shared_Manage.getString(app, "DNeedFenceList").contains(w.optString("billNum")));
        // the device comes to the point: the fence service now opens no map by itself for this waybill
        DriverGoodsJobsTest.located(app, "36.8131", "118.0549", "370303", "淄博市");
        org.robolectric.Robolectric.buildService(plug.shy.amap.gpsUpdata.ServiceFence.class).create();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            org.robolectric.shadows.ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        }
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            assertTrue(i.getComponent() == null || !i.getComponent().getClassName().equals(MapNativeLocalActivity.class.getName()));
        tap(info, "导航");
        tap(dialog(), "查看导航");
        MapNativeLocalActivity map = next(MapNativeLocalActivity.class);
        assertEquals(w.optString("id"), new JSONObject(map.getIntent().getStringExtra("data")).optString("id"));
        AMap aMap = map.aMap;
        waitFor("fence point marker", () -> !aMap.getMapScreenMarkers().isEmpty());
        // the device stands at the point: entering its fence shows the point's info window (marker_in)
        waitFor("fence entry", () -> aMap.getMapScreenMarkers().size() >= 2);
    }

    @Test
    public void d19RateTheConsignorOfADeliveredWaybill() throws Exception {
        ServerAccess.arrive(server, waybill());
        MKG_Activity_Will_Bill_Info info = detail(1);
        tap(info, "评价");
        MKG_Activity_Appraise rate = next(MKG_Activity_Appraise.class);
        type(rate, R.id.comments, "装货很快");
        click(rate, R.id.submit);
        waitForToast("感谢你的评价");
        JSONObject c = ServerAccess.rows(server, "comments", "fkId", "1001").get(0);
        assertEquals("装货很快", c.optString("comments"));
        assertEquals("1002", c.optString("commentUserId"));
        assertEquals("张货主", c.optString("fkName"));
    }

    /** Holds a QR code with this text in front of the scanner screen the app opened. */
    void scan(String text) throws Exception {
        com.meltenex.base.manage.qr.QrCaptureActivity cam = next(com.meltenex.base.manage.qr.QrCaptureActivity.class);
        java.lang.reflect.Field fw = cam.getClass().getDeclaredField("previewWidth"), fh = cam.getClass().getDeclaredField("previewHeight");
        fw.setAccessible(true);
        fh.setAccessible(true);
        if (fw.getInt(cam) == 0) {
            fw.setInt(cam, 400);
            fh.setInt(cam, 400);
        }
        int w = fw.getInt(cam), h = fh.getInt(cam);
        java.util.Map<com.google.zxing.EncodeHintType, Object> hints = new java.util.EnumMap<>(com.google.zxing.EncodeHintType.class);
        hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8");
        com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, w, h, hints);
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) frame[y * w + x] = (byte) (m.get(x, y) ? 0 : 255);
        cam.onPreviewFrame(frame, null);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    @Test
    public void d20PoundRoomQrLoadsTheRoomsGoodsAsAnAutomaticWaybill() throws Exception {
        app.getSharedPreferences("device_location", android.content.Context.MODE_PRIVATE).edit().putString("lat", "36.8131")
                .putString("lng", "118.0549").putString("city", "淄博市").putString("province", "山东省")
                .putString("district", "张店区").putString("adCode", "370303").commit();
        MKG_Activity_Main main = me(DRIVER);
        click(main, R.id.base_left);
        tap(dialog(), "扫一扫");
        scan("8,1001," + java.net.URLEncoder.encode("张店磅房", "UTF-8"));
        waitFor("driver choice", () -> !find(dialog(), "王司机(无货源)").isEmpty());
        tap(dialog(), "王司机(无货源)");
        assertEquals("此磅房无货源信息", toast());

        goods();
        click(main, R.id.base_left);
        tap(dialog(), "扫一扫");
        scan("8,1001," + java.net.URLEncoder.encode("张店磅房", "UTF-8"));
        waitFor("driver choice", () -> !find(dialog(), "王司机(空闲)").isEmpty());
        tap(dialog(), "王司机(空闲)");
        shy.zkwl.makecargo.MKG_Activity_AutoWaybill auto = next(shy.zkwl.makecargo.MKG_Activity_AutoWaybill.class);
        assertEquals("张店磅房", auto.getIntent().getStringExtra("roomName"));
        waitText(auto, "山东省淄博市张店区--北京市东城区");
        type(auto, R.id.weightEdit, "18");
        type(auto, R.id.freightEdit, "2700");
        click(auto, R.id.vehicleLayout);
        tap(dialog(), "鲁C67890");
        click(auto, R.id.submit);
        waitForToast("操作成功");
        JSONObject w = ServerAccess.rows(server, "waybills", "driverId", "1003").get(0);
        assertEquals(2, w.optInt("isPoundsRoom"));
        assertEquals(2700.0, w.optDouble("freight"), 0.001);
        assertEquals("鲁C67890", w.optString("vehicleNumber"));
        assertTrue(reported("start " + w.optString("billNum")));
    }

    @Test
    public void d29PayTheDriverDepositWithinItsRange() throws Exception {
        MKG_Activity_Main main = me(DRIVER);
        tap(main, "钱包");
        MKG_Activity_Wallet wallet = next(MKG_Activity_Wallet.class);
        tap(wallet, "保证金");
        MKG_Activity_Wallet_Deposite d = next(MKG_Activity_Wallet_Deposite.class);
        click(d, R.id.submit);
        assertEquals("保证金额范围500-1000", toast());
        type(d, R.id.money, "300");
        click(d, R.id.submit);
        assertEquals("保证金额范围500-1000", toast());
        type(d, R.id.money, "600");
        waitFor("pay password flag", () -> !com.meltenex.base.manage.util.JKSPUtils.getString("payPassword").isEmpty());
        click(d, R.id.submit);
        tap(dialog(), "确定");
        payPassword("123456");
        waitForToast("保证金缴缴纳成功");
        JSONObject u = ServerAccess.rows(server, "users", "phone", DRIVER).get(0);
        assertEquals(600.0, u.optDouble("deposit"), 0.001);
        assertEquals(1400.0, u.optDouble("availableBalance"), 0.001);
    }

    @Test
    public void d28BindAndDeleteTheCollectionAccount() throws Exception {
        MKG_Activity_Main main = me(DRIVER);
        tap(main, "钱包");
        MKG_Activity_Wallet wallet = next(MKG_Activity_Wallet.class);
        tap(wallet, "代收账户");
        Plug_Activity_Wallet_Conllection c = next(Plug_Activity_Wallet_Conllection.class);
        click(c, R.id.submit);
        assertEquals("请输入手机号", toast());
        java.lang.reflect.Field f = Plug_Activity_Wallet_Conllection.class.getDeclaredField("dataObjet");
        f.setAccessible(true);
        java.util.function.Predicate<String> lookedUp = phone -> {
            try {
                Object o = f.get(c);
                return o != null && phone.equals(((org.json.JSONObject) o).optJSONObject("data").optString("account"));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        };
        // The screen first looks up the driver's own phone; the typed number must be looked up after it.
        waitFor("own phone looked up", () -> lookedUp.test(DRIVER));
        type(c, R.id.phone_edit, OWNED_DRIVER);
        waitFor("phone looked up", () -> lookedUp.test(OWNED_DRIVER));
        // A number edited after its lookup is not bound under the earlier lookup.
        type(c, R.id.phone_edit, OWNED_DRIVER.substring(0, 10));
        click(c, R.id.submit);
        tap(dialog(), "确定");
        assertEquals("请输入正确的帐号", toast());
        type(c, R.id.phone_edit, OWNED_DRIVER);
        waitFor("phone looked up again", () -> lookedUp.test(OWNED_DRIVER));
        click(c, R.id.submit);
        tap(dialog(), "确定");
        waitForToast("添加成功");
        assertEquals("1003", ServerAccess.rows(server, "receivers", "driverId", "1002").get(0).optString("userId"));
        waitFor("bound account shown", () -> c.findViewById(R.id.delete).isShown());
        click(c, R.id.delete);
        tap(dialog(), "确定");
        waitForToast("删除成功");
        assertTrue(ServerAccess.rows(server, "receivers", "driverId", "1002").isEmpty());
    }

    @Test
    public void d27BuyACouponAndSeeItInMyCoupons() throws Exception {
        MKG_Activity_Main main = me(DRIVER);
        tap(main, "钱包");
        MKG_Activity_Wallet wallet = next(MKG_Activity_Wallet.class);
        tap(wallet, "代金券");
        Plug_Activity_Wallet_Card_Rolls rolls = next(Plug_Activity_Wallet_Card_Rolls.class);
        waitText(rolls, "500");
        tap(rolls.findViewById(R.id.buttonSelect), "轮胎");
        assertTrue(rolls.findViewById(R.id.shyRecyclerListView2).isShown());
        assertTrue(!rolls.findViewById(R.id.shyRecyclerListView1).isShown());
        click(rolls, R.id.base_right_message);
        Plug_Activity_Wallet_Card_Rolls_Purchas buy = next(Plug_Activity_Wallet_Card_Rolls_Purchas.class);
        waitText(buy, "加油卡100元  ¥100");
        // With too little balance the purchase is refused: the screen says so and stays open.
        JSONObject me = ServerAccess.rows(server, "users", "phone", DRIVER).get(0);
        me.put("availableBalance", 50.0);
        tap(buy, "加油卡100元  ¥100");
        payPassword("123456");
        waitForToast("购买失败");
        assertTrue(!buy.isFinishing());
        me.put("availableBalance", 2000.0);
        tap(buy, "加油卡100元  ¥100");
        payPassword("123456");
        waitFor("coupon bought", () -> {
            try {
                return ServerAccess.rows(server, "userCoupons", "userId", "1002").size() == 2;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(1900.0, ServerAccess.rows(server, "users", "phone", DRIVER).get(0).optDouble("availableBalance"), 0.001);
        waitForToast("转账成功");
        assertTrue(buy.isFinishing());
        tap(wallet, "代金券");
        Plug_Activity_Wallet_Card_Rolls again = next(Plug_Activity_Wallet_Card_Rolls.class);
        waitText(again, "100");
    }

    @Test
    public void d24OwnerGivesOilCouponsToADriver() throws Exception {
        MKG_Activity_Main main = me(DRIVER);
        tap(main, "车主");
        MKG_Activity_DriverCarManage m = next(MKG_Activity_DriverCarManage.class);
        waitText(m, OWNED_DRIVER);
        rowMenu(m, OWNED_DRIVER);
        tap(dialog(), "分配油卡");
        waitFor("coupon dialog", () -> texts(dialog()).contains("500"));
        EditText amount = dialog().findViewById(R.id.allocation);
        amount.setText("600");
        click(dialog(), R.id.determine);
        Thread.sleep(500);
        ShadowLooperIdle();
        assertTrue(ServerAccess.rows(server, "userCoupons", "userId", "1003").isEmpty());
        amount.setText("200");
        click(dialog(), R.id.determine);
        waitForToast("提交成功");
        assertEquals(200.0, ServerAccess.rows(server, "userCoupons", "userId", "1003").get(0).optDouble("money"), 0.001);
        assertEquals(300.0, ServerAccess.rows(server, "userCoupons", "userId", "1002").get(0).optDouble("money"), 0.001);
    }

    static void ShadowLooperIdle() {
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    static void click(android.view.View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        ShadowLooperIdle();
    }

    @Test
    public void d26GasStationsProductsDiscountsAndNavigation() throws Exception {
        DriverGoodsJobsTest.located(app, "36.81", "118.05", "370303", "淄博市");
        MKG_Activity_Main main = me(DRIVER);
        JSONObject driver = ServerAccess.rows(server, "users", "id", "1002").get(0);
        waitFor("position reported", () -> driver.optString("lat").equals("36.81"));
        tap(main, "加油站");
        MKG_Activity_Gas gas = next(MKG_Activity_Gas.class);
        waitText(gas, "中石油淄博临淄加油站");
        String listed = texts(gas.getWindow().getDecorView());
        assertTrue("nearest first", listed.indexOf("中石化淄博张店加油站") < listed.indexOf("中石油淄博临淄加油站"));
        assertTrue(listed, listed.contains("\n0.56公里\n"));
        tap(gas, "中石油淄博临淄加油站");
        MKG_Activity_Gas_Info info = next(MKG_Activity_Gas_Info.class);
        waitText(info, "0号柴油");
        String shown = texts(info.getWindow().getDecorView());
        assertTrue(shown, shown.contains("200") && shown.contains("10"));
        android.view.View row = find(info.getWindow().getDecorView(), "0号柴油").get(0);
        while (row.findViewById(R.id.shou_prodact) == null) row = (android.view.View) row.getParent();
        assertTrue(row.findViewById(R.id.shou_prodact).performClick());
        waitFor("discount dialog", () -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing() && texts(dialog()).contains("确认使用该油站？"));
        String coupon = texts(dialog());
        assertTrue(coupon, coupon.contains("实际支付金额>") && coupon.contains("元返还") && coupon.contains("%优惠券"));
        tap(dialog(), "确定");
        shadowOf(app.getPackageManager()).installPackage(packageOf("com.autonavi.minimap"));
        click(info, R.id.location_info);
        waitFor("map choice", () -> !find(dialog(), "高德地图").isEmpty());
        tap(dialog(), "高德地图");
        Intent nav;
        do nav = shadowOf(app).getNextStartedActivity(); while (nav != null && !"com.autonavi.minimap".equals(nav.getPackage()));
        assertTrue(nav != null);
        assertTrue(nav.getDataString(), nav.getDataString().contains("dlat=36.8266"));
    }

    static android.content.pm.PackageInfo packageOf(String name) {
        android.content.pm.PackageInfo p = new android.content.pm.PackageInfo();
        p.packageName = name;
        return p;
    }

    @Test
    public void d31CalculateRateMenuOpensTheOrderPayment() {
        MKG_Activity_Main main = me(DRIVER);
        tap(main, "计算费率");
        Plug_Activity_MiniProgram pay = next(Plug_Activity_MiniProgram.class);
        assertEquals("", pay.getIntent().getStringExtra("orderId"));
        click(pay, R.id.submit_btn);
        waitForToast("订单不存在");
    }

    @Test
    public void d31AnOrderAboveTheCouponsTakesCouponsAndWalletAndLeavesTheRest() throws Exception {
        JSONObject order = ServerAccess.add(server, "orders", "shopName", "中石化淄博张店加油站", "productName", "0号柴油", "amount", 3048.0,
                "realAmount", 3048.0, "status", 0);
        me(DRIVER);
        Plug_Activity_MiniProgram pay = launch(Plug_Activity_MiniProgram.class,
                new Intent(app, Plug_Activity_MiniProgram.class).putExtra("orderId", order.optString("id")));
        waitText(pay, "¥ 548.0");
        assertEquals("500.0", ((EditText) pay.findViewById(R.id.couponMoney_edit)).getText().toString());
        assertEquals("2000.0", ((EditText) pay.findViewById(R.id.walletMoney_edit)).getText().toString());
        click(pay, R.id.submit_btn);
        waitForToast("正常调起支付");
        JSONObject wx = ServerAccess.rows(server, "payOrders", "userId", "1002").get(0);
        assertEquals("2," + order.optString("id") + ",1002,500.0,2000.0", wx.optString("attach"));
        assertEquals(551.31, wx.optDouble("total"), 0.001);
        // At a station with discount thresholds: clear the coupons, pay 100 from the wallet, then take 500 coupons again.
        JSONObject atStation = ServerAccess.add(server, "orders", "shopId", ServerAccess.rows(server, "shops", "shopName", "中石化淄博张店加油站")
                .get(0).optString("id"), "shopName", "中石化淄博张店加油站", "productName", "0号柴油", "amount", 700.0, "realAmount", 700.0, "status", 0);
        Plug_Activity_MiniProgram pay2 = launch(Plug_Activity_MiniProgram.class,
                new Intent(app, Plug_Activity_MiniProgram.class).putExtra("orderId", atStation.optString("id")));
        waitText(pay2, "0号柴油");
        type(pay2, R.id.couponMoney_edit, "");
        type(pay2, R.id.walletMoney_edit, "100");
        type(pay2, R.id.couponMoney_edit, "500");
        assertEquals("¥ 100.6", texts(pay2.findViewById(R.id.weixinMoney)).trim());
    }
}
