package com.meltenex.driver;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import jiguang.chat.IM_Manage;
import jiguang.chat.activity.ChatActivity;
import server.Push;
import server.ServerAccess;
import shy.zkwl.consignor.CSN_Activity_Driver_Info;
import shy.zkwl.consignor.CSN_Activity_Main;
import shy.zkwl.consignor.CSN_Activity_Will_Bill_Info;
import shy.zkwl.makecargo.MKG_Activity_Main;
import shy.zkwl.makecargo.MKG_Activity_Way_Bill_User_Info;
import shy.zkwl.makecargo.MKG_Activity_Will_Bill_Info;
import shy.zkwl.plug.Plug_Activity_Message;
import shy.zkwl.plug.Plug_Activity_Message_list;
import shy.zkwl.plug.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S16 message centre, S17 chat reached from both profile screens, S18 push received and clicked. */
public class MessageJobsTest extends JobTestBase {

    <T extends Activity> T main(String phone, Class<T> main) {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE);
        login(phone, PASSWORD);
        return next(main);
    }

    static View row(ShyRecyclerListView list, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.recyclerView.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(list.recyclerView, a.getItemViewType(i));
        a.bindViewHolder(h, i);
        return h.itemView;
    }

    static int count(ShyRecyclerListView list) {
        return list.recyclerView.getAdapter().getItemCount();
    }

    /** The carrier adds the driver to its familiar cars: a code-10 invitation in the driver's messages. */
    void carrierInvitesDriver() throws Exception {
        assertEquals(0, AccountJobsTest.post("/v1/Actual/familiarcars/save", "token=1004&driverId=1002").optInt("code"));
    }

    JSONObject waybill() {
        return ServerAccess.waybill(server, ServerAccess.publish(server, "1001", "goodsName", "钢材", "carType", "整车", "loadingArea", "山东省淄博市张店区",
                "unloadingArea", "山东省济南市历下区", "weight", "30", "freight", "3000"), "1002");
    }

    Plug_Activity_Message_list systemMessages(MKG_Activity_Main main) {
        AccountJobsTest.clickShown(main, R.id.base_right);
        Plug_Activity_Message m = next(Plug_Activity_Message.class);
        click(m, R.id.app_message);
        Plug_Activity_Message_list l = next(Plug_Activity_Message_list.class);
        ShyRecyclerListView list = l.findViewById(R.id.shyRecyclerListView);
        waitFor("messages", () -> count(list) > 0);
        return l;
    }

    @Test
    public void messageCentreAnswersAnInvitation() throws Exception {
        carrierInvitesDriver();
        Push.take("1002");
        Plug_Activity_Message_list l = systemMessages(main(DRIVER, MKG_Activity_Main.class));
        View invitation = row(l.findViewById(R.id.shyRecyclerListView), 0);
        assertTrue(texts(invitation).contains("合作邀请"));
        invitation.performClick();
        AccountJobsTest.pressInDialog("同意");
        waitForToast("操作成功");
        JSONObject m = ServerAccess.rows(server, "messages", "userId", "1002").get(0);
        assertEquals(1, m.optInt("handle"));
        assertTrue(ServerAccess.rows(server, "actualCars", "driverId", "1002").get(0).optBoolean("confirmed"));
    }

    @Test
    public void answeredInvitationShowsItsStateAndOpensNoDialog() throws Exception {
        carrierInvitesDriver();
        Push.take("1002");
        JSONObject m = ServerAccess.rows(server, "messages", "userId", "1002").get(0);
        m.put("handle", 2);
        Plug_Activity_Message_list l = systemMessages(main(DRIVER, MKG_Activity_Main.class));
        View invitation = row(l.findViewById(R.id.shyRecyclerListView), 0);
        assertTrue(texts(invitation).contains("(已拒绝)"));
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        invitation.performClick();
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    @Test
    public void chatIsReachedFromBothProfileScreens() {
        waybill();
        CSN_Activity_Main csn = main(CONSIGNOR, CSN_Activity_Main.class);
        ((LinearLayout) csn.findViewById(R.id.tabs)).getChildAt(1).performClick();
        ShyRecyclerListView list = csn.findViewById(R.id.shyRecyclerListView1);
        waitFor("waybill list", () -> count(list) > 0);
        row(list, 0).performClick();
        CSN_Activity_Will_Bill_Info info = next(CSN_Activity_Will_Bill_Info.class);
        waitFor("waybill detail", () -> texts(info.findViewById(R.id.base_center_title)).contains("("));
        click(info, R.id.userinfo);
        CSN_Activity_Driver_Info driver = next(CSN_Activity_Driver_Info.class);
        click(driver, R.id.base_right);
        AccountJobsTest.pressInDialog("发信息");
        assertEquals("1002", next(ChatActivity.class).getIntent().getStringExtra(IM_Manage.TARGET_ID));

        MKG_Activity_Main mkg = main(DRIVER, MKG_Activity_Main.class);
        ((LinearLayout) mkg.findViewById(R.id.tabs)).getChildAt(3).performClick();
        ShyRecyclerListView bills = mkg.findViewById(R.id.shyRecyclerListView1);
        waitFor("driver waybill list", () -> count(bills) > 0);
        row(bills, 0).performClick();
        MKG_Activity_Will_Bill_Info bill = next(MKG_Activity_Will_Bill_Info.class);
        click(bill, R.id.user_info);
        MKG_Activity_Way_Bill_User_Info consignor = next(MKG_Activity_Way_Bill_User_Info.class);
        click(consignor, R.id.contact_user);
        AccountJobsTest.pressInDialog("发信息");
        assertEquals("1001", next(ChatActivity.class).getIntent().getStringExtra(IM_Manage.TARGET_ID));
    }

    @Test
    public void pushNotificationOpensItsWaybill() throws Exception {
        JSONObject w = waybill();
        main(DRIVER, MKG_Activity_Main.class);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        List<Notification> all = shadowOf(nm).getAllNotifications();
        Notification n = all.get(all.size() - 1);
        assertTrue(shadowOf(n).getContentText().toString().contains(w.optString("billNum")));
        n.contentIntent.send();
        MKG_Activity_Will_Bill_Info bill = next(MKG_Activity_Will_Bill_Info.class);
        waitFor("waybill shown", () -> texts(bill.findViewById(R.id.billNum)).contains(w.optString("billNum")));
        click(bill, R.id.user_info);
        next(MKG_Activity_Way_Bill_User_Info.class);
    }

    @Test
    public void pushedInvitationIsRefusedInItsDialogAndANoticeOpensMessages() throws Exception {
        carrierInvitesDriver();
        main(DRIVER, MKG_Activity_Main.class);
        waitFor("invitation dialog", () -> ShadowDialog.getLatestDialog() != null
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("邀请处理"));
        AccountJobsTest.pressInDialog("拒绝");
        waitForToast("操作成功");
        assertEquals(2, ServerAccess.rows(server, "messages", "userId", "1002").get(0).optInt("handle"));
        assertTrue(ServerAccess.rows(server, "actualCars", "driverId", "1002").isEmpty());
        Push.queue("1002", new JSONObject().put("kind", "notification").put("title", "系统消息").put("content", "您有新消息")
                .put("extras", new JSONObject().put("code", 0).toString()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("notification", () -> !shadowOf(nm).getAllNotifications().isEmpty());
        shadowOf(nm).getAllNotifications().get(0).contentIntent.send();
        next(Plug_Activity_Message.class);
    }
}
