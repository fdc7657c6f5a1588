/*
 * Shows a paged list of transaction records loaded from the server 30 at a time. The page field is
 * shared by the load-more and refresh listeners and by the request callbacks: refresh resets it to
 * 0, load-more bumps it, and a failed request steps it back. Each request captures its own page so
 * that its response either replaces the list (page 0), appends to it, or is dropped when a refresh
 * has reset page in the meantime. Each row shows remark, date and a signed amount.
 */
package shy.zkwl.plug;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.MathUtil;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_Freight_Paid_List extends ActivityBase{
    String data;
    ShyRecyclerListView shyRecyclerListView;

    /**
     * The value sent as offset; it counts pages, not rows, and is only changed on the main thread.
     */
    int page=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_freight_paid_list);

        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("交易记录");

        base_right_message_img = findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);

        base_left = findViewById(R.id.base_left);
        base_left.setOnClickListener(this);

        shyRecyclerListView = findViewById(R.id.shyRecyclerListView);
        shyRecyclerListView.setItemView(R.layout.plug_activity_freight_list_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray jsonArray) {
                try {
                    JSONObject item = jsonArray.getJSONObject(position);
                    Plug_Tool.setText(view.findViewById(R.id.remark), item, "remark");
                    Plug_Tool.setText(view.findViewById(R.id.riqi), item, "riqi");
                    TextView amount = view.findViewById(R.id.amount);
                    // category 2 rows get a plus sign and category 1 rows a dash.
                    if (item.optInt("category") == 2) { //流入
                        // realAmount is shown when positive, otherwise amount; for example
                        // realAmount 0 with amount 8 displays the amount field.
                        if (item.optDouble("realAmount") > 0){
                            amount.setText(" + " + MathUtil.persist(item.optDouble("realAmount"),2));
                        }else{
                            amount.setText(" + " + MathUtil.persist(item.optDouble("amount"),2));
                        }
                    }else if(item.optInt("category") == 1){//流出
                        if (item.optDouble("realAmount") > 0){
                            amount.setText(" — " + MathUtil.persist(item.optDouble("realAmount"),2));
                        }else{
                            amount.setText(" — " + MathUtil.persist(item.optDouble("amount"),2));
                        }
                    }
                } catch (JSONException e) {
                }
            }

        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int limit) {
                // The counter is advanced before the request, and the request's counter decides
                // between append and replace.
                page++;
                URL_v1_driver_finace_findFinancialsByMobile();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                page = 0;
                URL_v1_driver_finace_findFinancialsByMobile();
            }
        });
        // The first load runs with page 0, so its response replaces the list.
        URL_v1_driver_finace_findFinancialsByMobile();
    }

    /*******
     * 获取历史收益记录
     **********************************************************************************************
     **/
    private void URL_v1_driver_finace_findFinancialsByMobile() {
        JSONObject object = new JSONObject();
        try {
            // offset carries the page number: the second load-more after a refresh sends offset 2
            // with limit 30.
            object.put("limit",30);
            object.put("offset",page);
            object.put("flag",1);
        } catch (JSONException e) {
        }

        // Captures the page this request was made for, since page may change before the response
        // arrives.
        final int requestPage = page;
        getHttp(BaseManage.URL_v1_driver_finace_findFinancialsByMobile, object, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // Run on the main thread so the rollback does not race the listeners that change
                // page there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes a load-more's increment so the next load asks for the same offset
                        // again; at 0 there is nothing to undo.
                        if (page > 0) page--;
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(string);
                    final int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context, code);

                    // A non-zero code leaves the list and page unchanged with no message.
                    if (code == 0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Assumes a successful body has data with a list array; length is
                                // read on the append path.
                                JSONArray data = bodyObj.optJSONObject("data").optJSONArray("list");
                                // An empty later page only shows a toast. page stays advanced, so
                                // the next load asks for the following offset. A later page's
                                // response that arrives after a refresh is dropped.
                                if (requestPage > page) return;
                                // Example: refresh sets page to 0, and a still-pending request
                                // made for page 2 then returns with requestPage 2 above 0, so it
                                // is discarded before this point.
                                if (requestPage == 0) {
                                    //刷新数据
                                    shyRecyclerListView.getShyAdapte().setDataArray(data);
                                } else {
                                    //添加数据
                                    if (data.length() == 0) {
                                        Util_Toast.show("没有更多的数据");
                                    } else {
                                        shyRecyclerListView.getShyAdapte().addDataArray(data);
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
    /**********************************************************************************************
     * 获取历史收益记录
     **********************************************************************************************
     **/

}
