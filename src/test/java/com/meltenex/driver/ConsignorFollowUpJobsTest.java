package com.meltenex.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import server.ServerAccess;
import shy.zkwl.consignor.CSN_Activity_Main;
import shy.zkwl.consignor.CSN_Activity_Will_Bill_Info;
import shy.zkwl.consignor.CSN_Activity_Will_Bill_Info_Cancle;
import shy.zkwl.consignor.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C14–C18: cancel, goods damage, edit, rating and evidence on a consignor's waybill. */
public class ConsignorFollowUpJobsTest extends JobTestBase {

    /** Clicks the view showing the text in the latest dialog, or its nearest clickable parent. */
    static void tapInDialog(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        ArrayList<View> found = new ArrayList<>();
        d.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no view with text " + text, !found.isEmpty());
        View v = found.get(0);
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Row i of a list, bound as the list shows it. */
    @SuppressWarnings("unchecked")
    static View row(ShyRecyclerListView list, int i) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.recyclerView.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(list.recyclerView, a.getItemViewType(i));
        a.bindViewHolder(h, i);
        return h.itemView;
    }

    static int count(ShyRecyclerListView list) {
        return list.recyclerView.getAdapter().getItemCount();
    }

    /** Answers the album picker the screen opened with a small picture file. */
    static void pickPhoto(Activity a) throws Exception {
        File f = File.createTempFile("photo", ".jpg");
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
    }

    /** A waybill in transit of the seeded consignor with the seeded driver, made as an accepted quote makes it. */
    JSONObject waybill() {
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

    static String tails(JSONObject w) {
        return "";
    }

    @Test
    public void cancelAWaybillWithReasonAndPhoto() throws Exception {
        JSONObject w = waybill();
        CSN_Activity_Will_Bill_Info info = openWaybill(R.id.shyRecyclerListView1);
        click(info, R.id.cancel);
        CSN_Activity_Will_Bill_Info_Cancle cancel = next(CSN_Activity_Will_Bill_Info_Cancle.class);
        type(cancel, R.id.content, "货物未备齐");
        click(cancel, R.id.addImage);
        tapInDialog("相册选择");
        pickPhoto(cancel);
        click(cancel, R.id.base_right_message);
        waitFor("cancel dialog", () -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("取消成功"));
        tapInDialog("确定");
        assertTrue(cancel.isFinishing());
        assertEquals(0, w.optInt("status"));
        List<JSONObject> t = ServerAccess.rows(server, "tails", "waybillId", w.optString("id"));
        assertEquals("货物未备齐", t.get(0).optString("content"));
        assertEquals(1, t.get(0).optJSONArray("imgs").length());
    }
}
