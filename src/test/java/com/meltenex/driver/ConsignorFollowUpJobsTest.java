package com.meltenex.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.Util_Dialog_Sheet;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.GregorianCalendar;
import java.util.List;

import server.ServerAccess;
import server.FreightServer;
import shy.zkwl.consignor.CSN_Activity_Appraise;
import shy.zkwl.consignor.CSN_Activity_Cooked_Car_Add;
import shy.zkwl.consignor.CSN_Activity_EmptyCar_Info;
import shy.zkwl.consignor.CSN_Activity_Main;
import shy.zkwl.consignor.CSN_Activity_Registered_Add_Car;
import shy.zkwl.consignor.CSN_Activity_Way_Bill_Evidence;
import shy.zkwl.consignor.CSN_Activity_Waybill_Edit;
import shy.zkwl.consignor.CSN_Activity_Will_Bill_Info;
import shy.zkwl.consignor.CSN_Activity_Will_Bill_Info_Cancle;
import shy.zkwl.consignor.CSN_Activity_Will_Bill_Info_GoodsLoss;
import shy.zkwl.consignor.CSN_View_Car;
import shy.zkwl.consignor.R;
import shy.zkwl.plug.MKG_Activity_User_ImproveInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.meltenex.driver.WalletJobsTest.tap;
import static org.robolectric.Shadows.shadowOf;

/** C14–C21: cancel, goods damage, edit, rating and evidence on a consignor's waybill; familiar vehicles and empty trucks. */
public class ConsignorFollowUpJobsTest extends JobTestBase {

    /** The newest showing dialog that shows the text (a loading dialog may open above it). */
    static View dialog(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View root = shown.get(i).getWindow().getDecorView();
            if (shown.get(i).isShowing() && texts(root).contains(text)) return root;
        }
        return null;
    }

    static void tapInDialog(String text) {
        View root = dialog(text);
        assertTrue("no dialog shows " + text, root != null);
        tap(root, text);
    }

    /** Row i of a list, bound as the list shows it. */
    @SuppressWarnings("unchecked")
    static View row(ShyRecyclerListView list, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.recyclerView.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(list.recyclerView, a.getItemViewType(i));
        a.bindViewHolder(h, i);
        return h.itemView;
    }

    /** Row i as the laid-out screen holds it (long presses need a row inside the window). */
    static View laidOutRow(Activity a, ShyRecyclerListView list, int i) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 2000);
        return list.recyclerView.getLayoutManager().findViewByPosition(i);
    }

    static int count(ShyRecyclerListView list) {
        return list.recyclerView.getAdapter().getItemCount();
    }

    /** Answers the album picker the screen opened with a small picture file, and returns that file. */
    static File pickPhoto(Activity a) throws Exception {
        File f = File.createTempFile("photo", ".jpg");
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
        return f;
    }

    /** Adds a picture whose file is gone by the time of sending, sends, and waits for the failed upload's message. */
    static void sendWithAFailedPicture(Activity a) throws Exception {
        click(a, R.id.addImage);
        tapInDialog("相册选择");
        pickPhoto(a).delete();
        click(a, R.id.base_right_message);
        waitForToast("图片上传失败,请重试");
    }

    /** A waybill in transit of the seeded consignor with the seeded driver, made as an accepted quote makes it. */
    static JSONObject waybill(FreightServer server) {
        return ServerAccess.waybill(server, ServerAccess.publish(server, "1001", "goodsName", "钢材", "carType", "整车", "loadingArea", "山东省淄博市张店区",
                "unloadingArea", "山东省济南市历下区", "weight", "30", "freight", "3000"), "1002");
    }

    /** Logs in as the consignor, opens tab 运单 and the first waybill of the tab's list. */
    CSN_Activity_Will_Bill_Info openWaybill(int listId) {
        login(CONSIGNOR, PASSWORD);
        CSN_Activity_Main main = next(CSN_Activity_Main.class);
        ((LinearLayout) main.findViewById(R.id.tabs)).getChildAt(1).performClick();
        ShyRecyclerListView list = main.findViewById(listId);
        waitFor("waybill list", () -> count(list) > 0);
        row(list, 0).performClick();
        CSN_Activity_Will_Bill_Info info = next(CSN_Activity_Will_Bill_Info.class);
        waitFor("waybill detail", () -> texts(info.findViewById(R.id.base_center_title)).contains("("));
        return info;
    }

    @Test
    public void cancelAWaybillWithReasonAndPhoto() throws Exception {
        JSONObject w = waybill(server);
        CSN_Activity_Will_Bill_Info info = openWaybill(R.id.shyRecyclerListView1);
        click(info, R.id.cancel);
        CSN_Activity_Will_Bill_Info_Cancle cancel = next(CSN_Activity_Will_Bill_Info_Cancle.class);
        type(cancel, R.id.content, "货物未备齐");
        sendWithAFailedPicture(cancel);
        assertEquals(1, w.optInt("status"));
        cancel.findViewById(R.id.delegate).performClick();
        click(cancel, R.id.addImage);
        tapInDialog("相册选择");
        pickPhoto(cancel);
        click(cancel, R.id.base_right_message);
        waitFor("cancel dialog", () -> dialog("取消成功") != null);
        tapInDialog("确定");
        assertTrue(cancel.isFinishing());
        assertEquals(0, w.optInt("status"));
        List<JSONObject> t = ServerAccess.rows(server, "tails", "waybillId", w.optString("id"));
        assertEquals("货物未备齐", t.get(0).optString("content"));
        assertEquals(1, t.get(0).optJSONArray("imgs").length());
    }

    /** Opens 更多 on the waybill detail and picks an entry. */
    static void more(CSN_Activity_Will_Bill_Info info, String entry) {
        click(info, R.id.base_right_message);
        tapInDialog(entry);
    }

    static JSONObject tail(FreightServer s, JSONObject w, int type) throws Exception {
        for (JSONObject t : ServerAccess.rows(s, "tails", "waybillId", w.optString("id"))) if (t.optInt("type") == type) return t;
        throw new AssertionError("no record of type " + type);
    }

    @Test
    public void reportGoodsDamageNeedsAnAmount() throws Exception {
        JSONObject w = waybill(server);
        CSN_Activity_Will_Bill_Info info = openWaybill(R.id.shyRecyclerListView1);
        more(info, "上传货损信息");
        CSN_Activity_Will_Bill_Info_GoodsLoss loss = next(CSN_Activity_Will_Bill_Info_GoodsLoss.class);
        type(loss, R.id.content, "包装破损");
        click(loss, R.id.base_right_message);
        waitForToast("请填写货损金娥");
        type(loss, R.id.amount, "200");
        click(loss, R.id.addImage);
        tapInDialog("相册选择");
        pickPhoto(loss);
        click(loss, R.id.base_right_message);
        waitFor("damage dialog", () -> dialog("货损信息已提交") != null);
        tapInDialog("确定");
        assertTrue(loss.isFinishing());
        assertEquals(200, w.optDouble("goodsDamage"), 0.001);
        assertEquals("包装破损货损金额:200", tail(server, w, 7).optString("content"));
    }

    @Test
    public void editAWaybillsGoodsAndFreight() throws Exception {
        JSONObject w = waybill(server);
        CSN_Activity_Will_Bill_Info info = openWaybill(R.id.shyRecyclerListView1);
        more(info, "修改运单");
        CSN_Activity_Waybill_Edit edit = next(CSN_Activity_Waybill_Edit.class);
        assertEquals("钢材", ((EditText) edit.findViewById(R.id.goodsNameField)).getText().toString());
        type(edit, R.id.goodsNameField, "螺纹钢");
        type(edit, R.id.freightField, "abc");
        click(edit, R.id.submit);
        waitForToast("freight格式不正确");
        type(edit, R.id.freightField, "3200");
        click(edit, R.id.submit);
        waitForToast("修改成功");
        assertTrue(edit.isFinishing());
        assertEquals("螺纹钢", w.optString("goodsName"));
        assertEquals(3200, w.optDouble("freight"), 0.001);
    }

    @Test
    public void rateTheDriverAfterDelivery() throws Exception {
        JSONObject w = waybill(server);
        ServerAccess.arrive(server, w);
        CSN_Activity_Will_Bill_Info info = openWaybill(R.id.shyRecyclerListView3);
        click(info, R.id.pingjia);
        CSN_Activity_Appraise rate = next(CSN_Activity_Appraise.class);
        ViewGroup efficiency = (ViewGroup) ((ViewGroup) ((ViewGroup) rate.findViewById(R.id.content)).getChildAt(0)).getChildAt(1);
        efficiency.getChildAt(2).performClick();
        type(rate, R.id.comments, "准时送达");
        click(rate, R.id.submit);
        waitForToast("感谢你的评价");
        JSONObject c = ServerAccess.rows(server, "comments", "commentWaybillId", w.optString("id")).get(0);
        assertEquals(3, c.optInt("efficiency"));
        assertEquals(5, c.optInt("customerSat"));
        assertEquals("1002", c.optString("fkId"));
        assertEquals("准时送达", c.optString("comments"));
    }

    @Test
    public void uploadEvidenceNeedsAPictureOrNote() throws Exception {
        JSONObject w = waybill(server);
        CSN_Activity_Will_Bill_Info info = openWaybill(R.id.shyRecyclerListView1);
        more(info, "上传佐证");
        CSN_Activity_Way_Bill_Evidence evidence = next(CSN_Activity_Way_Bill_Evidence.class);
        click(evidence, R.id.base_right_message);
        waitForToast("请上传佐证");
        type(evidence, R.id.reminder, "装车照片");
        sendWithAFailedPicture(evidence);
        assertTrue(ServerAccess.rows(server, "tails", "waybillId", w.optString("id")).isEmpty());
        evidence.findViewById(R.id.delegate).performClick();
        click(evidence, R.id.addImage);
        tapInDialog("相册选择");
        pickPhoto(evidence);
        click(evidence, R.id.base_right_message);
        waitFor("evidence dialog", () -> dialog("上传成功") != null);
        JSONObject t = tail(server, w, 14);
        assertEquals("装车照片", t.optString("content"));
        assertEquals(1, t.optJSONArray("imgs").length());
    }

    @Test
    public void aWaybillRecordShowsWhenItWasMade() throws Exception {
        JSONObject w = waybill(server);
        long made = new GregorianCalendar(2026, 2, 5, 9, 30, 15).getTimeInMillis();
        ServerAccess.add(server, "tails", "waybillId", w.optString("id"), "type", 14, "content", "装车照片", "createDate", made);
        CSN_Activity_Will_Bill_Info info = openWaybill(R.id.shyRecyclerListView1);
        waitFor("record", () -> ConsignorGoodsJobsTest.screen(info).contains("装车照片"));
        assertTrue(ConsignorGoodsJobsTest.screen(info).contains("03/05 09:30:15"));
    }

    @Test
    public void followUpsOfferedFollowTheWaybillStatus() throws Exception {
        ServerAccess.arrive(server, waybill(server));
        CSN_Activity_Will_Bill_Info info = openWaybill(R.id.shyRecyclerListView3);
        assertEquals(View.GONE, info.findViewById(R.id.cancel).getVisibility());
        assertEquals(View.VISIBLE, info.findViewById(R.id.pingjia).getVisibility());
        click(info, R.id.base_right_message);
        String menu = texts(dialog("再来一单"));
        assertTrue(menu, menu.contains("上传货损信息") && menu.contains("修改运单") && menu.contains("上传佐证"));
        assertTrue(menu, !menu.contains("预付运费"));
        Util_Dialog_Sheet.getInstance(info).dismiss();
    }

    /** Logs in as the consignor and opens 我的 → 熟车. */
    CSN_View_Car familiarVehicles() {
        login(CONSIGNOR, PASSWORD);
        CSN_Activity_Main main = next(CSN_Activity_Main.class);
        tap(main, "我的");
        tap(main, "熟车");
        return next(CSN_View_Car.class);
    }

    @Test
    public void locateAFamiliarVehicleForTheFeeThenRemoveIt() throws Exception {
        JSONObject driver = ServerAccess.rows(server, "users", "id", "1002").get(0);
        driver.put("lat", "36.81").put("lon", "118.05").put("adr", "山东省淄博市张店区").put("locTime", System.currentTimeMillis());
        CSN_View_Car cars = familiarVehicles();
        ShyRecyclerListView list = cars.findViewById(R.id.car_cooked);
        waitFor("familiar vehicles", () -> count(list) > 0);
        row(list, 0).findViewById(R.id.carLocationBtn).performClick();
        waitFor("fee dialog", () -> dialog("每次扣费0.1元") != null);
        tapInDialog("确定");
        waitFor("location dialog", () -> dialog("山东省淄博市张店区") != null);
        assertEquals(9999.9, ServerAccess.rows(server, "users", "id", "1001").get(0).optDouble("availableBalance"), 0.001);
        laidOutRow(cars, list, 0).performLongClick();
        tap(shadowOf(app).getLatestPopupWindow().getContentView(), "删除");
        waitForToast("操作成功");
        assertTrue(ServerAccess.rows(server, "commonVehicles", "consignorId", "1001").isEmpty());
    }

    @Test
    public void addAFamiliarVehicleFoundByPhone() throws Exception {
        click(familiarVehicles(), R.id.base_right_message);
        CSN_Activity_Cooked_Car_Add add = next(CSN_Activity_Cooked_Car_Add.class);
        click(add, R.id.submit);
        assertEquals("至少选择一个熟车", toast());
        type(add, R.id.query_edit, OWNED_DRIVER);
        click(add, R.id.query_submit);
        ShyRecyclerListView list = add.findViewById(R.id.shyRecyclerListView);
        waitFor("found driver", () -> count(list) == 1);
        row(list, 0).findViewById(R.id.offer_button).performClick();
        click(add, R.id.submit);
        waitFor("added dialog", () -> dialog("添加成功1辆熟车") != null);
        tapInDialog("确定");
        assertTrue(add.isFinishing());
        assertEquals(1, ServerAccess.rows(server, "commonVehicles", "driverId", "1003").size());
    }

    @Test
    public void addAFamiliarVehicleFromThePlatformList() throws Exception {
        click(familiarVehicles(), R.id.base_right_message);
        CSN_Activity_Cooked_Car_Add add = next(CSN_Activity_Cooked_Car_Add.class);
        ShyRecyclerListView list = add.findViewById(R.id.shyRecyclerListView);
        waitFor("platform vehicles", () -> count(list) == 2);
        row(list, texts(row(list, 0)).contains("王司机") ? 0 : 1).findViewById(R.id.offer_button).performClick();
        click(add, R.id.submit);
        waitFor("added dialog", () -> dialog("添加成功1辆熟车") != null);
        assertEquals(1, ServerAccess.rows(server, "commonVehicles", "driverId", "1003").size());
    }

    @Test
    public void inviteOrRegisterADriverForAnUnknownPhone() throws Exception {
        click(familiarVehicles(), R.id.base_right_message);
        CSN_Activity_Cooked_Car_Add add = next(CSN_Activity_Cooked_Car_Add.class);
        type(add, R.id.query_edit, "13900000123");
        click(add, R.id.query_submit);
        waitFor("unknown phone dialog", () -> dialog("用户未注册") != null);
        tapInDialog("邀请");
        waitForToast("发送成功");
        click(add, R.id.query_submit);
        waitFor("unknown phone dialog", () -> dialog("注册司机") != null);
        tapInDialog("注册司机");
        CSN_Activity_Registered_Add_Car reg = next(CSN_Activity_Registered_Add_Car.class);
        assertEquals("13900000123", ((EditText) reg.findViewById(R.id.phone_edit)).getText().toString());
        type(reg, R.id.phone_edit, OWNED_DRIVER);
        waitFor("registered phone", () -> texts(reg.findViewById(R.id.state)).contains("已注册"));
        click(reg, R.id.next_step);
        assertEquals("手机号已经注册", toast());
        type(reg, R.id.phone_edit, "");
        type(reg, R.id.phone_edit, "13900000123");
        click(reg, R.id.next_step);
        tapInDialog("确定");
        MKG_Activity_User_ImproveInfo form = next(MKG_Activity_User_ImproveInfo.class);
        type(form, R.id.improve_name, "孙司机");
        type(form, R.id.improve_id_number, "370303198001011234");
        ((TextView) form.findViewById(R.id.improve_vehicle_number)).setText("鲁C88888");
        for (int id : new int[]{R.id.improve_id_front, R.id.improve_id_back, R.id.improve_driver_license, R.id.improve_vehicle_license}) {
            click(form, id);
            Intent camera = shadowOf(form).getNextStartedActivityForResult().intent;
            Files.write(new File(camera.getStringExtra("outputFilePath")).toPath(), new byte[]{1, 2, 3});
            shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        }
        click(form, R.id.improve_submit);
        waitFor("submitted dialog", () -> dialog("请等待审核") != null);
        tapInDialog("确定");
        shadowOf(reg).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
        assertTrue(reg.isFinishing());
        JSONObject d = ServerAccess.rows(server, "users", "phone", "13900000123").get(0);
        assertEquals("孙司机", d.optString("name"));
        assertEquals(1, ServerAccess.rows(server, "vehicles", "vehicleNumber", "鲁C88888").size());
        assertEquals(1, ServerAccess.rows(server, "commonVehicles", "driverId", d.optString("id")).size());
    }

    @Test
    public void browseAnEmptyTruckOfferedByADriver() throws Exception {
        ServerAccess.post(server, "/v1/driver/emptyCargo/create", "token", "1002", "loadingArea", "山东省淄博市", "unloadingArea", "江苏省南京市",
                "weight", "18");
        CSN_View_Car cars = familiarVehicles();
        tap(cars, "空车");
        ShyRecyclerListView list = cars.findViewById(R.id.car_empty);
        waitFor("empty trucks", () -> count(list) > 0);
        row(list, 0).performClick();
        CSN_Activity_EmptyCar_Info truck = next(CSN_Activity_EmptyCar_Info.class);
        waitFor("truck detail", () -> texts(truck.findViewById(R.id.area)).contains("江苏省南京市"));
        assertTrue(texts(truck.getWindow().getDecorView()).contains("李司机"));
    }
}
