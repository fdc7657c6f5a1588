/*
 * Shows the invoice records as a paged server list, 30 per request, with pull-to-refresh and
 * load-more. Each row shows title, formatted invoice time, status text and amount. button0 opens
 * the inventory screen, and button2, visible only for status 2, opens the note screen, both
 * passing the row's JSON as "data". Url_consignor_invoiceInfo_record builds the request from page1
 * and the stored user data, remembers which page it asked for, and on success replaces or appends
 * rows on the UI thread. On failure it steps page1 back and shows a toast.
 */
package shy.zkwl.plug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.ApplicationBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_InvoiceInfo_Record extends ActivityBase implements View.OnClickListener {
    ShyRecyclerListView shyRecyclerListView;
    /**
     * The offset sent to the server, counted in pages, not rows: load-more raises it, refresh sets
     * it to 0, and a failed request lowers it while above 0.
     */
    int page1 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.plug_activity_invoiceinfo_record);

        findViewById(R.id.base_left).setOnClickListener(this);
        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText("开票记录");
        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);

        shyRecyclerListView = findViewById(R.id.shyRecyclerListView);
        shyRecyclerListView.setItemView(R.layout.plug_activity_invoiceinfo_record_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray datas) {
                final JSONObject object = datas.optJSONObject(position);


                Plug_Tool.setText(view.findViewById(R.id.Area), object, "title");

                // invoiceTime is formatted as milliseconds since the epoch in the device's default
                // time zone, so 0 shows as 1970-01-01 00:00:00 only on a UTC device.
                long invoiceTime = Plug_Tool.optLong(object, "invoiceTime");
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Plug_Tool.setText(view.findViewById(R.id.date), format.format(invoiceTime));

                //状态：0-未开票；1-开票中；2-已开票
                int status = Plug_Tool.optInt(object, "status");
                // A status other than 0, 1 or 2 runs no branch, so the status text and button2
                // visibility are left untouched for this row.
                if (status == 0) {
                    Plug_Tool.setText(view.findViewById(R.id.status), "未开票");
                    // INVISIBLE hides the button but keeps its space in the layout.
                    view.findViewById(R.id.button2).setVisibility(View.INVISIBLE);
                } else if (status == 1) {
                    Plug_Tool.setText(view.findViewById(R.id.status), "开票中");
                    view.findViewById(R.id.button2).setVisibility(View.INVISIBLE);
                } else if (status == 2) {
                    Plug_Tool.setText(view.findViewById(R.id.status), "已开票");
                    view.findViewById(R.id.button2).setVisibility(View.VISIBLE);
                }

                Plug_Tool.setText(view.findViewById(R.id.invoiceMoney), object, "invoiceMoney");

                // One listener serves both buttons and tells them apart by view id.
                View.OnClickListener buttonListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.button0) {
                            // Reuses the launching Intent, so its other extras travel to the
                            // inventory screen with the row.
                            Intent intent = getIntent();
                            intent.setClass(context, Plug_Activity_InvoiceInfo_Inventory.class);

                            Bundle bundle = new Bundle();
                            bundle.putString("data", object.toString());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }


                        if (v.getId() == R.id.button2) {
                            Intent intent = getIntent();
                            intent.setClass(context, Plug_Activity_InvoiceInfo_note.class);

                            Bundle bundle = new Bundle();
                            bundle.putString("data", object.toString());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }


                    }
                };


                view.findViewById(R.id.button2).setOnClickListener(buttonListener);
                view.findViewById(R.id.button0).setOnClickListener(buttonListener);
                view.findViewById(R.id.button0).setOnClickListener(buttonListener);

                // A row tap starts the Intent that launched this activity, with "data" set to the
                // row's JSON.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        bundle.putString("data", object + "");
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                });
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int type) {
                // Advances the page before requesting, and a failed request undoes this increment.
                page1++;
                Url_consignor_invoiceInfo_record();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                // Refresh asks for page 0 so the response replaces every row.
                page1 = 0;
                Url_consignor_invoiceInfo_record();

            }
        });


        Url_consignor_invoiceInfo_record();


    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
    }


    private void Url_consignor_invoiceInfo_record() {
        // The stored token is used as companyId when the user data has none.
        String Token = Util_Shared_Manage.getString(context, "Token");

        JSONObject object = new JSONObject();
        try {

            // If the stored user data is not valid JSON, the catch skips every put and the request
            // goes out with an empty object.
            JSONObject userinfo = new JSONObject(Util_Shared_Manage
                    .getString(ApplicationBase.get(), "UserData"));
            String companyId = Plug_Tool.optString(userinfo, "companyId");


            // offset is the page number and limit is fixed at 30, so load-more from page 0 sends
            // offset 1 with limit 30.
            object.put("offset", page1);
            object.put("limit", 30);
            // Sends the companyId from the user data when non-empty, otherwise the token in its
            // place.
            if (!AppUtil.isEmpty(companyId)) {
                object.put("companyId", companyId);
            } else {
                object.put("companyId", Token);
            }

        } catch (JSONException e) {
        }

        // Snapshot of the requested page, so the response handler can compare it with page1 at the
        // time it arrives.
        final int requestPage = page1;
        getHttp(BaseManage.Url_v1_consignor_invoiceInfo_record, object, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Stepping back lets the next load-more ask for the same page again, and
                        // the guard keeps page1 from going below 0.
                        if (page1 > 0) page1--;
                        Toast.makeText(context, "网络请求失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's callback thread, and the body is read and parsed before
                // anything is posted to the UI thread.
                String resultData = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(resultData);
                    final int code = bodyObj.optInt("code");
                    // Every parsed code is passed to Plug_Tool.forLogin before the success check.
                    Plug_Tool.forLogin(context, code);

                    // Only code 0 changes the list. Other codes, and bodies that are not valid
                    // JSON, leave the rows as they are.
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The page is taken from when the request was sent. Page 0
                                // replaces the rows and any later page appends. A later page's
                                // response that arrives after a refresh is dropped.
                                if (requestPage > page1) return;
                                // Example: load-more raises page1 to 1, then a refresh sets it
                                // back to 0. When the page-1 response arrives, requestPage 1 is
                                // greater than page1 0, so it is dropped.
                                if (requestPage == 0) {
                                    JSONArray array = bodyObj.optJSONArray("data");
                                    shyRecyclerListView.getShyAdapte().setDataArray(array);
                                } else {
                                    JSONArray array = bodyObj.optJSONArray("data");
                                    shyRecyclerListView.getShyAdapte().addDataArray(array);
                                }
                                // Redraws the list after its data array has been replaced or
                                // extended.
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
