/*
 * Shows the transport list of one invoice application, whose JSON is passed in the "data" extra,
 * loading its waybills by the application's id 30 rows per request. Load-more and pull-to-refresh
 * change page1, and the response handler replaces the list for page 0 or appends for later pages.
 */
package shy.zkwl.plug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//发票详情列表
public class Plug_Activity_InvoiceInfo_Inventory extends ActivityBase implements View.OnClickListener {
    ShyRecyclerListView shyRecyclerListView;
    String data = "";
    /**
     * Parsed from the "data" extra; if the extra is missing or not valid JSON it stays empty, and
     * optString("id") sends an empty invoiceApplicationId.
     */
    JSONObject dataObject = new JSONObject();
    int page1 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_invoiceinfo_inventory);
        shyRecyclerListView = findViewById(R.id.shyRecyclerListView);

        findViewById(R.id.base_left).setOnClickListener(this);
        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("运输清单");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            data = bundle.getString("data");
            try {
                dataObject = new JSONObject(data);
            } catch (JSONException e) {
            }
        }

        shyRecyclerListView.setItemView(R.layout.plug_activity_invoiceinfo_inventory_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View itemView, final int position, final JSONArray dataArray) {
                JSONObject object = dataArray.optJSONObject(position);
                String loadingPoi = Plug_Tool.optString(object, "loadingArea") + "-" + Plug_Tool.optString(object, "unloadingArea");
                Plug_Tool.setText(itemView.findViewById(R.id.loadingArea_unloadingArea), loadingPoi);
                Plug_Tool.setDataTime(itemView.findViewById(R.id.createDate), object, "createDate", "yyyy-MM-dd HH:mm:ss");

                // Missing values come back as "", so the units below are added only to values that
                // exist and no bare unit is shown.
                String freight = Plug_Tool.optString(object, "freight", "");
                String weight = Plug_Tool.optString(object, "weight", "");
                String volume = Plug_Tool.optString(object, "volume", "");
                String vehicleNumber = Plug_Tool.optString(object, "vehicleNumber");

                String freightStr = freight.equals("") ? "" : freight + " 元";
                String weightStr = weight.equals("") ? "" : weight + " 吨";
                String volumeStr = volume.equals("") ? "" : volume + " 方";
                Plug_Tool.setTextIsHide(itemView.findViewById(R.id.weight), weightStr, itemView.findViewById(R.id.weight_view), new JSONArray());
                Plug_Tool.setTextIsHide(itemView.findViewById(R.id.volume), volumeStr, itemView.findViewById(R.id.volume_view), new JSONArray());
                Plug_Tool.setTextIsHide(itemView.findViewById(R.id.freight), freightStr, itemView.findViewById(R.id.freight_view), new JSONArray());

                Plug_Tool.setText(itemView.findViewById(R.id.vehicleNumber), vehicleNumber);
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int page) {
                // The page argument is ignored; the activity keeps its own counter.
                page1 = page1 + 1;
                Url_consignor_invoiceInfo_inventory();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                // Page 0 makes the response replace the adapter data.
                page1 = 0;
                Url_consignor_invoiceInfo_inventory();
            }
        });
        Url_consignor_invoiceInfo_inventory();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The launching intent is reused, so this activity's extras, including "data", are passed
        // to the add screen.
        Intent intent = getIntent();
        if (v.getId() == R.id.base_right_message) {
            intent.setClass(context, Plug_Activity_InvoiceInfo_Add.class);
            context.startActivity(intent);
        }
    }

    //获取发票详情列表
    private void Url_consignor_invoiceInfo_inventory() {
        JSONObject postArray = new JSONObject();
        try {
            postArray.put("invoiceApplicationId", dataObject.optString("id"));
            postArray.put("offset", page1);
            postArray.put("limit", 30);
        } catch (JSONException ex) {
        }
        // Captured so the handler can tell which page this response answers after page1 has moved
        // on.
        final int requestPage = page1;
        getHttp(BaseManage.Url_v1_consignor_invoiceInfo_inventory, postArray, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the load-more increment so the same page is asked for again;
                        // never below 0.
                        if (page1 > 0) page1--;
                        Toast.makeText(context, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String msg = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(msg);
                    final int code = bodyObj.optInt("code");
                    // Receives every code before the success check; for non-zero codes the list is
                    // left unchanged.
                    Plug_Tool.forLogin(context, code);

                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The page the request was sent with decides: 0 replaces the
                                // adapter data, and any later page appends to it. A later page's
                                // response that arrives after a refresh is dropped.
                                if (requestPage > page1) return;
                                if (requestPage == 0) {
                                    JSONArray dataArray = bodyObj.optJSONArray("data");
                                    shyRecyclerListView.getShyAdapte().setDataArray(dataArray);
                                } else {
                                    JSONArray dataArray = bodyObj.optJSONArray("data");
                                    shyRecyclerListView.getShyAdapte().addDataArray(dataArray);
                                }
                                shyRecyclerListView.getShyAdapte().notifyDataSetChanged();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // The parse error is caught on the callback thread, so the toast is posted to
                    // the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "数据解析失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
