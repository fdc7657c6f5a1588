/*
 * Shows a paged message list: getListData requests 15 items at offset page*15 and fills a
 * ShyRecyclerListView. Pull-to-refresh resets page to 0, and load-more advances it. Each request
 * keeps the page it asked for, so a late answer can be matched to the current state: page 0
 * replaces the list, and later pages append. A failed request or an unparsable body steps page
 * back, so the same page is requested on the next load.
 */
package shy.zkwl.consignor;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.AppUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

public class CSN_Activity_Message_list extends ActivityBase implements View.OnClickListener {
    ShyRecyclerListView shyRecyclerListView;
    /**
     * Page of the latest request; Refresh, Loading and rollBackPage all change it.
     */
    int page = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_message_list);
        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText("消息");
        base_right_message_img = (TextView) findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_left = (ViewGroup) findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        setShylist();
        getListData();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.base_left) {
            finish();
        }
    }

    private void setShylist() {
        shyRecyclerListView = (ShyRecyclerListView) findViewById(R.id.shyRecyclerListView);
        // Binds the time, title and message views of each item from that item's JSON object.
        shyRecyclerListView.setItemView(R.layout.plug_activity_message_list_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View itemView, int index, JSONArray listarry) {
                JSONObject json = listarry.optJSONObject(index);
                Plug_Tool.setText(itemView.findViewById(R.id.time), json, "");
                Plug_Tool.setText(itemView.findViewById(R.id.title), json, "");
                Plug_Tool.setText(itemView.findViewById(R.id.message), json, "");
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int index) {
                // Advances before requesting, so a failure must undo the step through
                // rollBackPage.
                page++;
                getListData();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                page = 0;
                getListData();
            }
        });
    }

    private void getListData() {
        JSONObject param = new JSONObject();
        // Captured so the callbacks compare against the page this request was for, even after page
        // has moved.
        final int reqPage = page;
        try {
            // Example: page 2 gives offset 30 and limit 15, which covers items 30 to 44.
            param.put("offset", page * 15);
            param.put("limit", 15);
        } catch (JSONException e) {
        }
        AppUtil.getHttp(BaseManage.URL_v1_driver_message_getPullRefresh, param, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                rollBackPage(reqPage);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject bodyObj = new JSONObject(result);
                    int code = bodyObj.optInt("code");
                    // The response code is passed to Plug_Tool.forLogin before it is checked for
                    // success.
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        // List updates go to the UI thread, where page is also read and changed.
                        CSN_Activity_Message_list.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // the page of the request is used; a later page that answers
                                // after a refresh is dropped. Page 0 replaces the adapter data,
                                // any other page appends.
                                if (reqPage > page) {
                                    return;
                                }
                                if (reqPage == 0) {
                                    JSONArray arr = bodyObj.optJSONObject("data").optJSONArray("list");
                                    shyRecyclerListView.getShyAdapte().setDataArray(arr);
                                } else {
                                    JSONArray arr = bodyObj.optJSONObject("data").optJSONArray("list");
                                    shyRecyclerListView.getShyAdapte().addDataArray(arr);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is handled the same way as a network failure.
                    rollBackPage(reqPage);
                }
            }
        });
    }

    private void rollBackPage(final int reqPage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Decrements only for a load-more page that is still current: if a refresh set
                // page to 0 or another load moved it, page is left alone, and page 0 never goes
                // below 0. Running on the UI thread keeps this check in step with the result
                // handling.
                if (reqPage > 0 && page == reqPage) {
                    page--;
                }
            }
        });
    }
}
