/*
 * Displays the user's bill list, one row per financial record with title, message and amount,
 * loaded 30 at a time from the driver finance endpoint. setList attaches the row binder plus
 * load-more and pull-to-refresh hooks to the list view. Each hook adjusts the shared page counter
 * before calling getDataList. getDataList sends the paging request off the main thread and, on a
 * zero response code, replaces the list for page 0 or appends to it for later pages. onCreate runs
 * setList before the first getDataList so the list view exists when the first response arrives.
 */
package shy.zkwl.makecargo;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

public class MKG_Activity_Wallet_Bill_Money extends ActivityBase implements View.OnClickListener {
    ShyRecyclerListView shyRecyclerListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_activity_bill_money);
        base_left = (ViewGroup) findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        base_right_message_img = (TextView) findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText("账单");
        setList();
        getDataList();
    }

    /**
     * Zero-based page index shared by the list hooks and the request. Page 0 means a fresh list,
     * and any higher page appends.
     */
    int page = 0;

    private void setList() {
        shyRecyclerListView = (ShyRecyclerListView) findViewById(R.id.shyRecyclerListView);
        shyRecyclerListView.setItemView(R.layout.mkg_activity_bill_money_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View convertView, int position, JSONArray array) {
                JSONObject item = array.optJSONObject(position);
                Plug_Tool.setText(convertView.findViewById(R.id.title), item, "");
                Plug_Tool.setText(convertView.findViewById(R.id.message), item, "");
                Plug_Tool.setText(convertView.findViewById(R.id.money), item, "");

            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int position) {
                // Load-more advances one page before requesting. For example, going from page 0 to
                // page 1 requests offset 30.
                page++;
                getDataList();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                // Refresh starts over from page 0 so the response replaces the rows instead of
                // appending to them.
                page = 0;
                getDataList();
            }
        });

    }

    private void getDataList() {
        String token = Util_Shared_Manage.getString(context, "Token");
        JSONObject parms = new JSONObject();
        try {
            parms.put("limit", 30);
            // Offset is the page times the page size of 30, so page 2 asks for records 60 to 89.
            parms.put("offset", page * 30);
            parms.put("flag", token);
            parms.put("freshTime", token);


        } catch (JSONException e) {

        }

        getHttp(BaseManage.URL_v1_driver_finace_findFinancialsByMobile, parms, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed on the OkHttp callback thread; only the list update
                // is posted to the UI thread.
                String json = response.body().string();
                try {
                    JSONObject bodyObj = new JSONObject(json);
                    final int code = bodyObj.optInt("code");
                    // The code goes to the login helper before the success check, so every
                    // response code reaches it. A non-zero code otherwise leaves the list
                    // unchanged.
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray dataAry = bodyObj.optJSONObject("data").optJSONArray("list");
                                // page is read when this Runnable runs, not when the request was
                                // sent.
                                if (page == 0) {
                                    shyRecyclerListView.getShyAdapte().setDataArray(dataAry);
                                } else {
                                    shyRecyclerListView.getShyAdapte().addDataArray(dataAry);
                                }

                            }
                        });
                    }

                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed load-more goes back to the previous page so it is requested again.
                        if (page > 0) {
                            page--;
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

    }
}
