/*
 * Shows the ratings a driver has received: average stars for four criteria above a list of comment
 * texts. onCreate sets up the list and reads the "driverId" and "data" extras, and sends the
 * request only if "data" parses as JSON. Url_v1_user_webGetUserComment sends driverId as userId.
 * It then averages each criterion over the returned list and rebuilds the four star rows. It hands
 * the list to the adapter and sizes the list view at 40dp per comment. Pulling to refresh in the
 * list runs the same request again.
 */
package shy.zkwl.consignor;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.Util_Display;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;
import shy.zkwl.plug.Plug_View_Appraise;

/*
查看评价
 */
public class CSN_Activity_Appraise_info extends ActivityBase implements View.OnClickListener {
    /**
     * Shows one comment per row; its adapter gets the full "list" array on each successful load.
     */
    ShyRecyclerListView shyRecyclerListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csn_activity_appraise_info);

        findViewById(R.id.base_left).setOnClickListener(this);
        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("评价详情");

        shyRecyclerListView = findViewById(R.id.shyRecyclerListView);
        setList();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String data = bundle.getString("data");
            // Replaces the "" default; Bundle.getString gives null when the key is absent.
            driverId = bundle.getString("driverId");
            if (data != null && !data.equals("")) {
                try {
                    dataObject = new JSONObject(data);
                    // The request is sent only when "data" is present and valid JSON, even though
                    // the query itself uses only driverId.
                    Url_v1_user_webGetUserComment();
                } catch (JSONException e) {
                }
            }
        }

    }

    JSONObject dataObject = null;
    String driverId = "";

    private void setList() {
        // Each item shows only the "comments" field in R.id.message; the refresh callback re-runs
        // the same request.
        shyRecyclerListView.setItemView(R.layout.csn_activity_appraise_info_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View v, int position, JSONArray datas) {
                JSONObject object = datas.optJSONObject(position);
                Plug_Tool.setText(v.findViewById(R.id.message), object, "comments");
            }
        }, null, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                Url_v1_user_webGetUserComment();
            }
        });


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Unlike the rating screen, this row gets a fractional average and an extra half-star
     * drawable. Its callback does nothing, so nothing on this screen stores a changed value.
     */
    private void addApprarise(String title, double s) {
        LinearLayout content = findViewById(R.id.content);
        Plug_View_Appraise plug_view_appraise = new Plug_View_Appraise(context);
        plug_view_appraise.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util_Project.dip2px(context, 60)));
        plug_view_appraise.setBusstons(title, 5, s, R.drawable.select_star_un, R.drawable.select_star_half, R.drawable.select_star, new Plug_View_Appraise.onBack() {
            @Override
            public void back(int s) {

            }
        });
        content.addView(plug_view_appraise);
    }


    private void Url_v1_user_webGetUserComment() {
        JSONObject json = new JSONObject();

        try {
            // The driver whose ratings are listed is queried under the key "userId".
            json.put("userId", driverId);
        } catch (JSONException e) {
        }

        getHttp(BaseManage.Url_v1_user_webGetUserComment, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("网络连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                try {
                    JSONObject json = new JSONObject(data);
                    int code = json.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                // Expects "data" and its "list" to be present when code is 0.
                                JSONObject data = json.optJSONObject("data");
                                JSONArray jsonArray = data.optJSONArray("list");
                                // The letters do not match the fields: s sums serviceQuality and q
                                // sums safeReal. e sums efficiency and c sums customerSat.
                                double e = 0;
                                double s = 0;
                                double q = 0;
                                double c = 0;
                                // Sums each criterion over all comments, e.g. efficiency values 4
                                // and 5 give e = 9 and an average of 4.5.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject self = jsonArray.optJSONObject(i);
                                    Double efficiency = new Double(Plug_Tool.optDouble(self, "efficiency"));
                                    Double serviceQuality = new Double(Plug_Tool.optDouble(self, "serviceQuality"));
                                    Double customerSat = new Double(Plug_Tool.optDouble(self, "customerSat"));
                                    Double safeReal = new Double(Plug_Tool.optDouble(self, "safeReal"));
                                    e += efficiency;
                                    s += serviceQuality;
                                    c += customerSat;
                                    q += safeReal;
                                }

                                // An empty list makes each average 0/0, which is NaN; the calls
                                // below turn that into 0 stars.
                                double efficiency = e / jsonArray.length();
                                double serviceQuality = s / jsonArray.length();
                                double customerSat = c / jsonArray.length();
                                double safeReal = q / jsonArray.length();


                                LinearLayout content = findViewById(R.id.content);
                                // Clearing first keeps a refresh from adding a second set of four
                                // rows.
                                content.removeAllViews();
                                addApprarise("运输效率", Double.isNaN(efficiency) ? 0 : efficiency);
                                addApprarise("运输安全", Double.isNaN(safeReal) ? 0 : safeReal);
                                addApprarise("服务质量", Double.isNaN(serviceQuality) ? 0 : serviceQuality);
                                addApprarise("客户满意度", Double.isNaN(customerSat) ? 0 : customerSat);
                                // With nested scrolling off, the list's height comes from the
                                // explicit layout params set below.
                                shyRecyclerListView.recyclerView.setHasFixedSize(true);
                                shyRecyclerListView.recyclerView.setNestedScrollingEnabled(false);
                                shyRecyclerListView.getShyAdapte().setDataArray(jsonArray);
                                // Height is 40dp per comment, e.g. 3 comments give 120dp,
                                // converted to pixels before it is applied.
                                int size = jsonArray.length() * 40;
                                int b = Util_Display.dip2px(size);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, b);
                                shyRecyclerListView.setLayoutParams(layoutParams);
                                // With no comments the rows show zero stars, the list collapses to
                                // zero height, and a toast explains why.
                                if (jsonArray.length() == 0) {
                                    Util_Toast.show("没有评价");
                                }
                            } else {
                                Util_Toast.show(json.optString("msg"));
                            }
                        }
                    });

                } catch (JSONException e) {
                }
            }
        });
    }
}
