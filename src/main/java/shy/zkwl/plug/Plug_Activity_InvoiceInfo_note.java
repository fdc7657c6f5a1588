/*
 * Shows the note records of one invoice application in a paged list that supports refresh and
 * load-more. The application object arrives as a JSON string extra, and its id goes into every
 * request together with the page counter page1 and a limit of 30. Load-more raises page1 and
 * refresh resets it to 0 before each fetch, and a failed fetch steps it back. Each reply is
 * checked against page1: stale replies are dropped, a page-0 reply replaces the list, and later
 * pages append.
 */
package shy.zkwl.plug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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

//票据
public class Plug_Activity_InvoiceInfo_note extends ActivityBase implements View.OnClickListener {

    /**
     * Paged list whose adapter holds the rows that replies replace or extend.
     */
    ShyRecyclerListView shyRecyclerListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_invoiceinfo_note);

        findViewById(R.id.base_left).setOnClickListener(this);
        shyRecyclerListView = findViewById(R.id.shyRecyclerListView);

        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("票据");

        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // data holds a JSON object whose id is sent as invoiceApplicationId. A parse failure
            // keeps the empty object the field starts with.
            data = extras.getString("data");
            try {
                dataObject = new JSONObject(data);
            } catch (JSONException e) {
            }
        }


        // The three callbacks bind rows, load the next page and refresh; load and refresh only
        // adjust page1 and then reuse the same request method.
        shyRecyclerListView.setItemView(R.layout.plug_activity_invoiceinfo_note_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View itemView, int position, JSONArray jsonArray) {
                JSONObject object = jsonArray.optJSONObject(position);
                Plug_Tool.setText(itemView.findViewById(R.id.title), object, "title");
                Plug_Tool.setText(itemView.findViewById(R.id.tel), object, "tel");
                Plug_Tool.setText(itemView.findViewById(R.id.bank), object, "bank");
                Plug_Tool.setText(itemView.findViewById(R.id.account), object, "account");
                Plug_Tool.setText(itemView.findViewById(R.id.address), object, "address");
                Plug_Tool.setText(itemView.findViewById(R.id.taxpayerCode), object, "taxpayerCode");
                Plug_Tool.setText(itemView.findViewById(R.id.money), object, "money");
                Plug_Tool.setDataTime(itemView.findViewById(R.id.createDate), object, "createDate", "yyyy-MM-dd HH:mm:ss");
                Plug_Tool.setImageBrowse(context,itemView.findViewById(R.id.pic), object, "pic");
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int page) {
                // page1 is raised before the request so it is sent as the new offset; for example,
                // after the first page it goes from 0 to 1.
                page1++;
                Url_consignor_invoiceInfo_note();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                // Resetting to 0 makes the reply replace the list and makes replies still pending
                // for higher pages stale.
                page1 = 0;
                Url_consignor_invoiceInfo_note();
            }
        });

        // Initial fetch with page1 still at 0.
        Url_consignor_invoiceInfo_note();

    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Reuses this screen's intent, so its extras, including data, reach the add screen.
        Intent intent = getIntent();
        if (v.getId() == R.id.base_right_message) {
            intent.setClass(context, Plug_Activity_InvoiceInfo_Add.class);
            context.startActivity(intent);
        }
    }


    /**
     * Field initializers run before onCreate, so without extras data stays "" and dataObject stays
     * empty, and requests send an empty invoiceApplicationId.
     */
    String data = "";
    JSONObject dataObject = new JSONObject();
    /**
     * Changed by load, refresh and the failure handler, and compared with each reply's captured
     * page.
     */
    int page1 = 0;



    //发货人的开票-票据列表
    private void Url_consignor_invoiceInfo_note()
    {
        // Snapshot of page1 at send time, compared with page1 again when the reply arrives.
        final int page = page1;
        JSONObject sendData = new JSONObject();
        try {
            sendData.put("invoiceApplicationId", dataObject.optString("id"));
            // offset carries the page counter itself, so the second load sends offset 1 with limit
            // 30.
            sendData.put("offset", page1);
            sendData.put("limit", 30);
        } catch (JSONException e) {
        }

        getHttp(BaseManage.Url_v1_consignor_invoiceInfo_note, sendData, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stepping back on failure lets the next load-more ask for the same page
                        // again; page1 never goes below 0.
                        if (page1 > 0) page1--;
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String s = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(context, code);

                    // A non-zero code leaves the list unchanged, and page1 keeps its current
                    // value.
                    if (code == 0)
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run()
                            {
                                // page is the value of page1 when the request was sent. A reply
                                // outdated by a later refresh is dropped. A value of 0 replaces
                                // the list; anything else appends.
                                if (page > page1)
                                {
                                    return;
                                }
                                if (page == 0)
                                {
                                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                                    shyRecyclerListView.getShyAdapte().setDataArray(jsonArray);
                                }
                                else
                                {
                                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                                    shyRecyclerListView.getShyAdapte().addDataArray(jsonArray);
                                }

                                // Notified after either branch so the list redraws with the new
                                // rows.
                                shyRecyclerListView.getShyAdapte().notifyDataSetChanged();
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }
        });
    }
}
