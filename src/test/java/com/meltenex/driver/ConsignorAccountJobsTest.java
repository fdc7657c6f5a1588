package com.meltenex.driver;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;

import org.json.JSONObject;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import plug.shy.amap.MapDataUpdataActivity;
import plug.shy.amap.SelectNativeListActivity;
import server.ServerAccess;
import shy.zkwl.consignor.CSN_Activity_Main;
import shy.zkwl.consignor.CSN_Activity_Wallet;
import shy.zkwl.consignor.CSN_Activity_Wallet_Deposite;
import shy.zkwl.consignor.R;
import shy.zkwl.plug.Plug_Activity_InvoiceInfo_Add;
import shy.zkwl.plug.Plug_Activity_InvoiceInfo_CanApply;
import shy.zkwl.plug.Plug_Activity_InvoiceInfo_Inventory;
import shy.zkwl.plug.Plug_Activity_InvoiceInfo_List;
import shy.zkwl.plug.Plug_Activity_InvoiceInfo_Manage;
import shy.zkwl.plug.Plug_Activity_InvoiceInfo_Record;
import shy.zkwl.plug.Plug_Activity_InvoiceInfo_Record_Affirm;
import shy.zkwl.plug.Plug_Activity_InvoiceInfo_note;
import shy.zkwl.plug.Plug_Activity_Select_Company;
import shy.zkwl.plug.Plug_Activity_Statistics;

import static com.meltenex.driver.ConsignorFollowUpJobsTest.count;
import static com.meltenex.driver.ConsignorFollowUpJobsTest.dialog;
import static com.meltenex.driver.ConsignorFollowUpJobsTest.tapInDialog;
import static com.meltenex.driver.ConsignorFollowUpJobsTest.laidOutRow;
import static com.meltenex.driver.ConsignorFollowUpJobsTest.row;
import static com.meltenex.driver.ConsignorFollowUpJobsTest.waybill;
import static com.meltenex.driver.WalletJobsTest.payPassword;
import static com.meltenex.driver.WalletJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C22–C27: navigation templates, statistics, invoice info, applications and records, the consignor deposit. */
public class ConsignorAccountJobsTest extends JobTestBase {
    CSN_Activity_Main main;

    /** Logs in as the consignor, opens 我的 and taps a grid entry. */
    <T extends Activity> T grid(String title, Class<T> screen) {
        login(CONSIGNOR, PASSWORD);
        main = next(CSN_Activity_Main.class);
        tap(main, "我的");
        tap(main, title);
        return next(screen);
    }

    JSONObject user(String id) throws Exception {
        return ServerAccess.rows(server, "users", "id", id).get(0);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void navigationTemplateGetsAFencePointThenIsDeleted() throws Exception {
        SelectNativeListActivity templates = grid("导航模板", SelectNativeListActivity.class);
        click(templates, R.id.submit);
        View form = dialog("模板名称");
        ((EditText) form.findViewWithTag("name")).getText().append("一号厂区");
        ((EditText) form.findViewWithTag("desc")).getText().append("东门装货");
        tapInDialog("确定");
        MapDataUpdataActivity map = next(MapDataUpdataActivity.class);
        map.onMapClick(new LatLng(36.81, 118.05));
        click(map, R.id.determine);
        assertEquals("请完善信息", toast());
        type(map, R.id.aroud_fence_title, "东门");
        type(map, R.id.aroud_fence_radius, "200");
        type(map, R.id.aroud_fence_hint, "鸣笛进厂");
        click(map, R.id.picture);
        tapInDialog("从相册选择");
        CarrierJobsTest.photo(map, null);
        click(map, R.id.determine);
        map.onMapClick(new LatLng(36.80, 118.04));
        type(map, R.id.aroud_fence_title, "西门");
        type(map, R.id.aroud_fence_radius, "100");
        type(map, R.id.aroud_fence_hint, "慢行");
        click(map, R.id.determine);
        List<Marker> markers = map.aMap.getMapScreenMarkers();
        map.onMarkerClick(markers.get(0));
        assertEquals("东门", text(map, R.id.aroud_fence_title));
        type(map, R.id.aroud_fence_title, "东门二号");
        click(map, R.id.update);
        markers = map.aMap.getMapScreenMarkers();
        Marker fence = markers.get(0);
        fence.setPosition(new LatLng(36.82, 118.06));
        map.onMarkerDragEnd(fence);
        click(map, R.id.submit);
        tapInDialog("确定");
        waitForToast("一号厂区数据已经提交");
        String modelId = ServerAccess.rows(server, "navModels", "name", "一号厂区").get(0).optString("id");
        List<JSONObject> points = ServerAccess.rows(server, "navPoints", "modelId", modelId);
        assertEquals(2, points.size());
        JSONObject point = points.get(1); // rows come newest first: this is the first point
        assertEquals("东门二号", point.optString("name"));
        assertEquals("200", point.optString("roundFenceRadius"));
        assertEquals(36.82, point.optDouble("latitude"), 0.0001);
        String icon = point.optString("pointIcon");
        assertTrue("pointIcon " + icon, icon.startsWith(BaseManage.ToJsPath + "/") && icon.endsWith("pick.png"));
        // An icon that can no longer be fetched, on the last point, still lets the saved template load and draw.
        points.get(0).put("pointIcon", BaseManage.ToJsPath + "/gone.png");

        tap(main, "导航模板");
        SelectNativeListActivity again = next(SelectNativeListActivity.class);
        ShyRecyclerListView list = again.findViewById(R.id.shyRecyclerListView);
        waitFor("template list", () -> count(list) == 1);
        row(list, 0).performClick();
        MapDataUpdataActivity saved = next(MapDataUpdataActivity.class);
        waitFor("the template's points drawn", () -> saved.aMap.getMapScreenMarkers().size() == 2 && dialog("数据载入") == null);
        laidOutRow(again, list, 0).performLongClick();
        tapInDialog("确定");
        waitForToast("删除成功!");
        assertTrue(ServerAccess.rows(server, "navPoints", "modelId", modelId).isEmpty());
    }

    static List<BarEntry> bars(BarChart chart) throws Exception {
        Field f = BarChart.class.getDeclaredField("data");
        f.setAccessible(true);
        BarData data = (BarData) f.get(chart);
        return data == null ? null : data.getDataSets().get(0).getEntries();
    }

    @Test
    public void statisticsChartsShowTheServersMonthlyCounts() throws Exception {
        waybill(server);
        Plug_Activity_Statistics stats = grid("统计", Plug_Activity_Statistics.class);
        BarChart goods = stats.findViewById(R.id.barChart1), waybills = stats.findViewById(R.id.barChart2);
        waitFor("chart data", () -> {
            try {
                return bars(waybills) != null;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        int month = Calendar.getInstance().get(Calendar.MONTH);
        assertEquals(12, bars(waybills).size());
        assertEquals(1, bars(waybills).get(month).getY(), 0);
        assertEquals(0, bars(waybills).get((month + 1) % 12).getY(), 0);
        assertEquals(1, bars(goods).get(month).getY(), 0);
        tap(stats, "运单统计");
        assertEquals(View.VISIBLE, waybills.getVisibility());
        assertEquals(View.GONE, goods.getVisibility());
    }

    @Test
    public void invoiceInfoIsAddedThenEdited() throws Exception {
        tap(grid("开票管理", Plug_Activity_InvoiceInfo_Manage.class), "发票信息");
        Plug_Activity_InvoiceInfo_List list = next(Plug_Activity_InvoiceInfo_List.class);
        click(list, R.id.base_right_message);
        Plug_Activity_InvoiceInfo_Add add = next(Plug_Activity_InvoiceInfo_Add.class);
        click(add, R.id.submit);
        assertEquals("填写发票抬头", toast());
        type(add, R.id.title, "淄博示范物流有限公司");
        type(add, R.id.taxpayerCode, "91370300MA3C00001X");
        type(add, R.id.bank, "中国工商银行淄博分行");
        type(add, R.id.account, "1603000109200012345");
        type(add, R.id.address, "山东省淄博市张店区华光路1号");
        type(add, R.id.phone, "0533-1234567");
        type(add, R.id.recipient, "张货主");
        type(add, R.id.receiveAddress, "山东省淄博市张店区收发室");
        click(add, R.id.submit);
        waitForToast("提交成功");
        assertEquals("张货主", ServerAccess.rows(server, "invoiceInfos", "title", "淄博示范物流有限公司").get(0).optString("recipient"));
        assertEquals("山东省淄博市张店区收发室", ServerAccess.rows(server, "invoiceInfos", "title", "淄博示范物流有限公司").get(0).optString("receiveAddress"));

        ShyRecyclerListView rows = list.findViewById(R.id.shyRecyclerListView);
        waitFor("invoice row", () -> count(rows) == 1);
        row(rows, 0).findViewById(R.id.offer_button).performClick();
        tapInDialog("修改");
        Plug_Activity_InvoiceInfo_Add edit = next(Plug_Activity_InvoiceInfo_Add.class);
        waitFor("saved info", () -> text(edit, R.id.bank).equals("中国工商银行淄博分行"));
        type(edit, R.id.title, "淄博示范物流有限公司二部");
        click(edit, R.id.submit);
        waitFor("updated title", () -> {
            try {
                return ServerAccess.rows(server, "invoiceInfos", "title", "淄博示范物流有限公司二部").size() == 1;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /** An invoice title of the consignor, saved through its endpoint. */
    String invoiceInfo() throws Exception {
        return ServerAccess.post(server, "/v1/consignor/invoiceInfo/save", "token", "1001", "title", "淄博示范物流有限公司",
                "taxpayerCode", "91370300MA3C00001X", "bank", "中国工商银行", "account", "1603000109200012345", "address", "山东省淄博市",
                "phone", "0533-1234567").getJSONObject("data").getString("id");
    }

    /** A delivered waybill whose freight the consignor has paid in full. */
    JSONObject paidWaybill() throws Exception {
        JSONObject w = waybill(server);
        ServerAccess.arrive(server, w);
        ServerAccess.post(server, "/v1/consignor/waybill/prePay", "token", "1001", "waybillId", w.optString("id"), "amount", "3000");
        return w;
    }

    @Test
    public void applyForAnInvoiceOverAPaidWaybill() throws Exception {
        String info = invoiceInfo();
        JSONObject w = paidWaybill();
        tap(grid("开票管理", Plug_Activity_InvoiceInfo_Manage.class), "申请开票");
        Plug_Activity_InvoiceInfo_CanApply apply = next(Plug_Activity_InvoiceInfo_CanApply.class);
        ShyRecyclerListView list = apply.findViewById(R.id.shyRecyclerListView);
        waitFor("waybills to invoice", () -> count(list) == 1);
        row(list, 0).findViewById(R.id.select_button).performClick();
        click(apply, R.id.submit);
        assertEquals("请修改统一托运方", toast());
        click(apply, R.id.base_right_message);
        Plug_Activity_Select_Company company = next(Plug_Activity_Select_Company.class);
        ShyRecyclerListView companies = company.findViewById(R.id.shyRecyclerListView);
        waitFor("invoice titles", () -> count(companies) == 1);
        row(companies, 0).performClick();
        waitFor("title on the waybill row", () -> texts(row(list, 0)).contains("淄博示范物流有限公司"));
        assertEquals(info, w.optString("invoiceCopyId"));
        row(list, 0).findViewById(R.id.select_button).performClick();
        click(apply, R.id.submit);
        Plug_Activity_InvoiceInfo_Record_Affirm affirm = next(Plug_Activity_InvoiceInfo_Record_Affirm.class);
        waitFor("fees", () -> text(affirm, R.id.covercharge).contains("90"));
        click(affirm, R.id.submitBtn);
        waitForToast("申请成功");
        assertEquals(6, w.optInt("status"));
        assertEquals(10000 - 3000 - 90, user("1001").optDouble("availableBalance"), 0.001);
        shadowOf(apply).receiveResult(affirm.getIntent(), shadowOf(affirm).getResultCode(), null);
        click(apply, R.id.submit);
        assertEquals("请选择需要开票的运单", toast());

        waitFor("applied waybill gone", () -> count(list) == 0);
        JSONObject more = paidWaybill();
        CarrierJobsTest.search(apply.getWindow().getDecorView(), more.optString("billNum"));
        waitFor("the next paid waybill", () -> count(list) == 1);
        row(list, 0).findViewById(R.id.select_button).performClick();
        server.stop();
        click(apply, R.id.base_right_message);
        next(Plug_Activity_Select_Company.class);
        waitForToast("加载失败");
    }

    @Test
    public void invoiceRecordsShowTheInventoryAndTheBill() throws Exception {
        String info = invoiceInfo();
        JSONObject w = paidWaybill();
        ServerAccess.post(server, "/v1/consignor/invoiceInfo/updateWaybill", "token", "1001", "invoiceInfoId", info, "waybillIds", w.optString("id"));
        ServerAccess.post(server, "/v1/consignor/invoiceInfo/apply", "token", "1001", "waybillIds", w.optString("id"));
        tap(grid("开票管理", Plug_Activity_InvoiceInfo_Manage.class), "开票记录");
        Plug_Activity_InvoiceInfo_Record records = next(Plug_Activity_InvoiceInfo_Record.class);
        ShyRecyclerListView list = records.findViewById(R.id.shyRecyclerListView);
        waitFor("invoice records", () -> count(list) == 1);
        assertTrue(texts(row(list, 0)).contains("已开票"));
        assertTrue(texts(row(list, 0)).contains(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
        row(list, 0).findViewById(R.id.button0).performClick();
        Plug_Activity_InvoiceInfo_Inventory inventory = next(Plug_Activity_InvoiceInfo_Inventory.class);
        ShyRecyclerListView lines = inventory.findViewById(R.id.shyRecyclerListView);
        waitFor("inventory", () -> count(lines) == 1);
        assertTrue(texts(row(lines, 0)).contains("鲁C12345"));
        row(list, 0).findViewById(R.id.button2).performClick();
        Plug_Activity_InvoiceInfo_note note = next(Plug_Activity_InvoiceInfo_note.class);
        ShyRecyclerListView bills = note.findViewById(R.id.shyRecyclerListView);
        waitFor("bills", () -> count(bills) == 1);
        assertTrue(texts(row(bills, 0)).contains("3090"));
    }

    @Test
    public void payTheConsignorDepositWithinItsRange() throws Exception {
        tap(grid("钱包", CSN_Activity_Wallet.class), "保证金");
        CSN_Activity_Wallet_Deposite deposit = next(CSN_Activity_Wallet_Deposite.class);
        type(deposit, R.id.money, "300");
        click(deposit, R.id.submit);
        assertEquals("保证金额范围500-1000", toast());
        type(deposit, R.id.money, "600");
        click(deposit, R.id.submit);
        tapInDialog("确定");
        payPassword(PASSWORD);
        waitForToast("保证金缴缴纳成功");
        assertEquals(600, user("1001").optDouble("deposit"), 0.001);
        assertEquals(9400, user("1001").optDouble("availableBalance"), 0.001);
    }
}
