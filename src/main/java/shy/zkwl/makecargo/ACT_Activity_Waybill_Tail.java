/*
 * Shows the extra records attached to one waybill, each as a titled section of the page. onCreate
 * reads waybillId from the intent extras and requests the record list with it. On a code 0 reply,
 * each record is passed on the main thread to addOther_list. addOther_list appends a section with
 * a one-row list showing the record's createDate, content and image thumbnails. Records whose type
 * is not 1 to 12 are not shown.
 */
package shy.zkwl.makecargo;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.Util_Display;
import com.meltenex.base.manage.util.Util_Project;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

/**
 * 附加信息
 */
public class ACT_Activity_Waybill_Tail extends ActivityBase implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_activity_waybill_taildetail);
        findViewById(R.id.base_left).setOnClickListener(this);
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("附加信息");

        base_right = findViewById(R.id.base_right);
        base_right.setVisibility(View.GONE);

        // With no extras, or a waybillId that is null or empty, no request is sent and the page
        // stays empty.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String waybillId = bundle.getString("waybillId");
            if (waybillId != null && !waybillId.equals("")) {
                URL_v1_driver_waybillTail_list(waybillId);
            }
        }
    }

    //追加其他信息
    private void addOther_list(String title, final JSONObject obj) {
        // Every call inflates a new section and appends it to other_view, so sections follow the
        // order of the data array, and a record passed twice is shown twice.
        View view = getLayoutInflater().inflate(R.layout.mkg_activity_way_bill_info_item, null);
        ShyRecyclerListView shyRecyclerListView = view.findViewById(R.id.shyRecyclerList);
        // The binder fills one row from the element at position: the time from createDate, one
        // thumbnail per entry of imgs, then the content text.
        shyRecyclerListView.setItemView(R.layout.plug_activity_wallet_card_purchas_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View holder, int position, final JSONArray dataArray) {
                try {
                    JSONObject obj = dataArray.optJSONObject(position);
                    Plug_Tool.setText(holder.findViewById(R.id.time), obj.optString("createDate"));
                    LinearLayout images = (LinearLayout) holder.findViewById(R.id.images);
                    JSONArray array = obj.optJSONArray("imgs");
                    WeakReference reference = new WeakReference(context);
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            // If getString throws, the catch below ends binding for this row, so
                            // the remaining thumbnails and the content text are left unset.
                            final String imagePath = array.getString(i);
                            ImageView imageView = new ImageView((Context) reference.get());
                            // Each thumbnail is a 60 dp square with a 10 px right margin, and
                            // tapping it opens the image through Plug_Tool.setImageBrowse.
                            int size = Util_Project.dip2px((Context) reference.get(), 60);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
                            layoutParams.rightMargin = 10;
                            imageView.setLayoutParams(layoutParams);
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            images.addView(imageView);
                            Plug_Tool.setImageBrowse(context, imageView, imagePath);
                        }
                    } else {
                        // A missing or empty imgs array hides the whole image strip rather than
                        // leaving a blank gap.
                        holder.findViewById(R.id.imagesScroll).setVisibility(View.GONE);
                    }
                    Plug_Tool.setText(holder.findViewById(R.id.content), obj, "content");
                } catch (JSONException e) {

                }
            }
        }, null, null);

        // The list's height is set explicitly below, so it is marked fixed-size and does not
        // scroll on its own inside the page.
        shyRecyclerListView.recyclerView.setHasFixedSize(true);
        shyRecyclerListView.recyclerView.setNestedScrollingEnabled(false);

        // The list's data holds only this one record, so each section has exactly one row.
        JSONArray array = new JSONArray() {
            {
                put(obj);
            }
        };
        shyRecyclerListView.getShyAdapte().setDataArray(array);

        // The row height is 64 dp without images and 132 dp with them, multiplied by the row count
        // and converted to pixels. For example, a record with two images gives 132 × 1 = 132 dp.
        int h = 0;
        if (obj.optJSONArray("imgs") == null || obj.optJSONArray("imgs").length() == 0) {
            h = 64;
        } else {
            h = 132;
        }

        h = h * array.length();
        h = Util_Display.dip2px(h);
        shyRecyclerListView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h));
        LinearLayout linearLayout = findViewById(R.id.other_view);

        // The section's title comes from the record type chosen by the caller, not from the record
        // itself.
        TextView textView = view.findViewById(R.id.title);
        textView.setText(title);
        linearLayout.addView(view);
    }

    //获取信息
    private void URL_v1_driver_waybillTail_list(String waybillId) {
        JSONObject params = new JSONObject();
        try {
            params.put("waybillId", waybillId);
        } catch (JSONException e) {

        }
        // A network failure only shows a toast, and it is posted through runOnUiThread so it runs
        // on the main thread whatever thread calls back.
        getHttp(BaseManage.URL_v1_Actual_Waybill_TailDetail, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ACT_Activity_Waybill_Tail.this, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Every reply code is passed to Plug_Tool.forLogin first. A non-zero code, or a
                // body that is not valid JSON, adds no sections.
                final String body = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(body);
                    final int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        // Sections are built inside runOnUiThread because addOther_list inflates
                        // and adds views.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each record's type picks its section title. The type checks do
                                // not overlap, so a record is added at most once, and any other
                                // type value is skipped.
                                JSONArray array = bodyObj.optJSONArray("data");
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject obj = array.optJSONObject(i);
                                    int type = obj.optInt("type");
                                    if (type == 1) {
                                        addOther_list("装车前", obj);
                                    }
                                    if (type == 2) {
                                        addOther_list("装车后", obj);
                                    }
                                    if (type == 3) {
                                        addOther_list("卸车前", obj);
                                    }
                                    if (type == 4) {
                                        addOther_list("卸车后", obj);
                                    }
                                    if (type == 5) {
                                        addOther_list("催单记录", obj);
                                    }
                                    if (type == 6) {
                                        addOther_list("回单记录", obj);
                                    }
                                    if (type == 7) {
                                        addOther_list("货损原因", obj);
                                    }
                                    if (type == 8) {
                                        addOther_list("取消原因", obj);
                                    }
                                    if (type == 9) {
                                        addOther_list("垫付信息", obj);
                                    }
                                    if (type == 10) {
                                        addOther_list("货主通知", obj);
                                    }
                                    if (type == 11) {
                                        addOther_list("申诉原因", obj);
                                    }
                                    if (type == 12) {
                                        addOther_list("扣款信息", obj);
                                    }


                                }
                            }
                        });
                    }
                } catch (JSONException e) {

                }
            }
        });

    }
}
