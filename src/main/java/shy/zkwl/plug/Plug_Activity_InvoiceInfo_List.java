/*
 * Shows the user's saved invoice details as a list fetched from the server, and reloads it
 * whenever a screen it opened returns or the back callback fires. In onCreate it sets up the
 * header, a right-side add action, a callback on Plug_Activity_InvoiceInfo_Back, and the recycler
 * list with row binding and pull-to-refresh. Each of these paths ends in
 * Url_consignor_invoiceInfo_list. Rows can open Plug_Activity_InvoiceInfo_Add in update, create or
 * info mode, always with request code 1, or delete the row by id. page1 decides whether a response
 * replaces or appends rows, and in this class it is only ever set to 0.
 */
package shy.zkwl.plug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.Util_Dialog_Sheet;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_InvoiceInfo_List extends ActivityBase implements View.OnClickListener {
    ShyRecyclerListView shyRecyclerListView;
    /**
     * When 0, the next list response replaces the adapter's rows, and any other value appends
     * them. It is reset to 0 on refresh and after a successful delete.
     */
    int page1 = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.plug_activity_make_bill_info_list);


        findViewById(R.id.base_left).setOnClickListener(this);
        shyRecyclerListView = findViewById(R.id.shyRecyclerListView);
        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText("发票信息");


        JSONObject userinfo = null;
        try {
            userinfo = new JSONObject(Util_Shared_Manage
                    .getString(context, "UserData"));
        } catch (JSONException e) {
            e.printStackTrace();
        }


        {
            // The header's right text becomes the add action. Its clicks reach this activity's
            // onClick, which opens the add screen in create mode, and the header image beside it
            // is hidden.
            final TextView base_right_message = findViewById(R.id.base_right_message);
            base_right_message.setVisibility(View.VISIBLE);
            base_right_message.setText("新增");
            base_right_message.setOnClickListener(this);
            findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        }


        // Registers with the instance from getInstance so that each delivery re-fetches the whole
        // list. The JSONObject passed in is not read.
        Plug_Activity_InvoiceInfo_Back.getInstance().setOnBack(new Plug_Activity_InvoiceInfo_Back.OnBackData() {
            @Override
            public void back(JSONObject data) {
                Url_consignor_invoiceInfo_list();
            }
        });


        shyRecyclerListView.setItemView(R.layout.plug_activity_invoiceinfo_list_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray datas) {
                // Each row reads title, recipient and phone from the JSON object at its own
                // position, and missing keys come back from optString as empty text.
                JSONObject object = datas.optJSONObject(position);
                Plug_Tool.setText(view.findViewById(R.id.title), object.optString("title"));
                Plug_Tool.setText(view.findViewById(R.id.name), "收  件  人：" + object.optString("recipient"));
                Plug_Tool.setText(view.findViewById(R.id.phone), "联系电话：" + object.optString("phone"));


                view.findViewById(R.id.offer_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The sheet entries are matched by index below: 1 update, 2 delete, 3 add.
                        // Position 0 matches no branch and does nothing, so reordering these
                        // entries changes which action runs.
                        Util_Dialog_Sheet.getInstance(context).showDialog(new JSONArray() {{
                            put("取消");
                            put("修改");
                            put("删除");
                            put("新增");
                        }}, new Util_Dialog_Sheet.OnBack() {
                            @Override
                            public void back(int position, String text, JSONArray data) {
                                if (position == 1) {//Update
                                    // Reuses the Intent that started this activity, so any extras
                                    // it already carries go along. The "data" and "type" keys put
                                    // here overwrite earlier values.
                                    Intent intent = getIntent();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("data", object.toString());

                                    bundle.putInt("type", Plug_Activity_InvoiceInfo_Add.Type_Update);
                                    intent.putExtras(bundle);
                                    intent.setClass(context, Plug_Activity_InvoiceInfo_Add.class);
                                    startActivityForResult(intent, 1);
                                }
                                if (position == 2) {//delete
                                    // Wraps the single id in an array, and the delete method reads
                                    // only index 0.
                                    Url_consignor_invoiceInfo_delete(new JSONArray() {{
                                        put(object.optString("id"));
                                    }});
                                }
                                if (position == 3) {//add
                                    Intent intent = getIntent();
                                    // The reused Intent may still hold a row from an earlier
                                    // update or info launch. Removing "data" keeps create mode
                                    // from receiving that stale row.
                                    intent.removeExtra("data");
                                    Bundle bundle = new Bundle();
                                    bundle.putInt("type", Plug_Activity_InvoiceInfo_Add.Type_Create);
                                    intent.putExtras(bundle);
                                    intent.setClass(context, Plug_Activity_InvoiceInfo_Add.class);
                                    startActivityForResult(intent, 1);
                                }
                            }
                        });
                    }
                });


                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        // Concatenating with an empty string gives the same text as
                        // object.toString().
                        bundle.putString("data", object + "");
                        bundle.putInt("type", Plug_Activity_InvoiceInfo_Add.Type_Info);
                        intent.putExtras(bundle);
                        intent.setClass(context, Plug_Activity_InvoiceInfo_Add.class);
                        startActivityForResult(intent, 1);
                    }
                });
            }
        }, new ShyRecyclerListView.OnLoading() {
            // Load-more does nothing here, so only refresh, callbacks and returning screens
            // re-fetch.
            @Override
            public void Loading(int type) {
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                // Resetting page1 to 0 makes the coming response replace the rows rather than
                // append them.
                page1 = 0;
                Url_consignor_invoiceInfo_list();
            }
        });


        Url_consignor_invoiceInfo_list();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        Bundle bundle;
        Intent intent = getIntent();
        // Only the header's add text is handled here. Other clicks, such as the left header area,
        // are left to super.onClick.
        if (v.getId() == R.id.base_right_message) {
            // Removes any stale row, the same way the sheet's add option does.
            intent.removeExtra("data");
            bundle = new Bundle();
            bundle.putInt("type", Plug_Activity_InvoiceInfo_Add.Type_Create);
            intent.putExtras(bundle);
            intent.setClass(context, Plug_Activity_InvoiceInfo_Add.class);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Re-fetches on every return, whatever the request or result code, so a cancelled edit
        // also reloads the list.
        Url_consignor_invoiceInfo_list();
    }


    private void Url_consignor_invoiceInfo_list() {
        String Token = Util_Shared_Manage.getString(context, "Token");
        String timestamp = Util_Shared_Manage
                .getString(context, "timestamp");

        // The list request sends an empty JSON object as its parameters.
        JSONObject object = new JSONObject();

        getHttp(BaseManage.Url_v1_consignor_invoiceInfo_list, object, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's callback thread, so the body is read and parsed here and only
                // the adapter update is posted to the UI thread.
                String resultData = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(resultData);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            JSONArray array = bodyObj.optJSONArray("data");
                            // page1 is read when the response is handled, not when the request was
                            // sent.
                            if (page1 == 0) {
                                shyRecyclerListView.getShyAdapte().setDataArray(array);

                            } else {
                                shyRecyclerListView.getShyAdapte().addDataArray(array);

                            }

                        }
                    });

                } catch (JSONException e) {
                    // A body that is not valid JSON leaves the current rows unchanged.
                    return;
                }

            }
        });
    }


    private void Url_consignor_invoiceInfo_delete(JSONArray datas) {
        final JSONObject object = new JSONObject();
        try {
            // The request carries only the first id in the array, under the key "id".
            object.put("id", datas.optString(0));
        } catch (JSONException e) {
        }
        postHttp(BaseManage.Url_v1_consignor_invoiceInfo_delete, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resultData = response.body().string();
                try {
                    JSONObject bodyObj = new JSONObject(resultData);
                    int code = bodyObj.optInt("code");
                    // Only code 0 reloads the list. Any other code, or a failed request, leaves
                    // the deleted row on screen.
                    if (code == 0) {
                        page1 = 0;
                        Url_consignor_invoiceInfo_list();
                    }

                } catch (JSONException e) {
                }
            }
        });

    }
}
