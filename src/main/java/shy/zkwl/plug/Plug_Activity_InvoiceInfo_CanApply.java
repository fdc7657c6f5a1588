/*
 * Lists the waybills that can be invoiced, 30 per page and filtered by the search box, and lets
 * the user tick rows into select_object. page1, view_query_str and select_object are shared by the
 * search callbacks, the list's load-more and refresh hooks, and the two actions. The submit action
 * checks that all ticked rows share one non-empty invoice title and a positive total freight, then
 * opens the confirm screen. The right-hand title button opens a company picker and posts the
 * ticked ids with the chosen company's id. A confirmed application, or any response to the bulk
 * change, clears the selection and reloads page 0.
 */
package shy.zkwl.plug;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.base.activitylauncher.ActivityLauncher;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Util_Dialog;
import com.meltenex.base.manage.util.Util_Toast;
import com.meltenex.base.manage.util.View_Query;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//可开票运单列表
public class Plug_Activity_InvoiceInfo_CanApply extends ActivityBase implements View.OnClickListener {
    /**
     * Its adapter holds the rows on screen: a page-0 response replaces them and any later page is
     * appended.
     */
    ShyRecyclerListView shyRecyclerListView;
    View_Query view_query;
    /**
     * Zero-based page index; each request sends offset page1 * 30. Load-more increments it and a
     * network failure steps it back.
     */
    int page1 = 0;
    /**
     * select_object maps each waybill id to its full row object. Because it is keyed by id, a
     * selection survives paging, refresh and new searches. It is only replaced after a bulk-update
     * response or an accepted invoice application.
     */
    JSONObject select_company = new JSONObject();
    JSONObject select_object = new JSONObject();
    /**
     * Sent as searchText on every list request; set by the search box's back callback and reset to
     * empty when the box is cleared.
     */
    String view_query_str = "";
    Util_Dialog sort_dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_invoiceinfo_canapply);

        findViewById(R.id.base_left).setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);

        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("可开票运单");
        view_query = findViewById(R.id.view_query);
        view_query.sethint("请输入提单号、运单号、托运方");

        TextView base_right_message = findViewById(R.id.base_right_message);
        base_right_message.setVisibility(View.VISIBLE);
        base_right_message.setText("批量修改");
        base_right_message.setOnClickListener(this);
        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);

        // The response handler is posted to the UI thread, so it runs after onCreate returns and
        // initList has already set up the adapter.
        Url_consignor_invoiceInfo_canApply();
        initList();

        view_query.setOnBack(new View_Query.OnBack() {
            @Override
            public void editChang(String str) {
                // Only clearing the box reloads while typing; non-empty text waits for back(), so
                // the list is not re-fetched on every keystroke.
                if (str.length() == 0) {
                    view_query_str = "";
                    page1 = 0;
                    Url_consignor_invoiceInfo_canApply();
                }
            }

            @Override
            public void back(String str) {
                // A new search restarts at page 0 so the response replaces the rows instead of
                // appending; ticked rows stay in select_object.
                view_query_str = str;
                page1 = 0;
                Url_consignor_invoiceInfo_canApply();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.submit) {
            Url_consignor_invoiceInfo_apply();
        }
        if (v.getId() == R.id.base_right_message) {
            // The bulk change acts on every ticked row, including ticked rows no longer visible
            // after a new search.
            Url_v1_consignor_invoiceInfo_updateWaybill(select_object);
        }
    }

    void initList() {
        shyRecyclerListView = (ShyRecyclerListView) findViewById(R.id.shyRecyclerListView);
        shyRecyclerListView.setItemView(R.layout.plug_activity_invoiceinfo_canapply_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View itemView, final int position, final JSONArray dataArray) {
                // The same row object is stored in select_object when ticked, so apply later reads
                // its freight, contractPrice, rateMoney and invoiceCopyId from it.
                final JSONObject object = dataArray.optJSONObject(position);
                //运单数据
                String Area = Plug_Tool.optString(object, "loadingArea") + "-" + Plug_Tool.optString(object, "unloadingArea");
                View ui_Area = itemView.findViewById(R.id.Area);
                Plug_Tool.setText(ui_Area, Area);

                View ui_goodsName = itemView.findViewById(R.id.goodsName);
                Plug_Tool.setText(ui_goodsName, object, "goodsName");

                View ui_billNum = itemView.findViewById(R.id.billNum);
                Plug_Tool.setText(ui_billNum, object, "billNum");

                View ui_innerNum = itemView.findViewById(R.id.innerNum);
                Plug_Tool.setText(ui_innerNum, object, "innerNum");

                View ui_invoiceTitle = itemView.findViewById(R.id.invoiceTitle);
                Plug_Tool.setText(ui_invoiceTitle, object, "invoiceCopyTitle");

                View ui_driverName = itemView.findViewById(R.id.driverName);
                Plug_Tool.setText(ui_driverName, object, "driverName");

                // Plug_Tool.optDouble returns a String here, which is shown as-is.
                String freight = Plug_Tool.optDouble(object, "freight");
                View ui_freight = itemView.findViewById(R.id.freight);
                Plug_Tool.setText(ui_freight, freight);

                final ImageView imageView = itemView.findViewById(R.id.select_button_img);
                final String id = object.optString("id");

                // Views are rebound as the list scrolls, so the tick icon is recomputed from
                // select_object on every bind rather than kept in the view.
                if (select_object.optJSONObject(id) == null) {
                    imageView.setBackground(getResources().getDrawable(R.drawable.select_un_cube));
                } else {
                    imageView.setBackground(getResources().getDrawable(R.drawable.select_cube));
                }

                itemView.findViewById(R.id.select_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Ticking stores id to row and unticking removes it; the icon changes
                            // in the same branch so it always matches the map.
                            if (select_object.optJSONObject(id) == null) {
                                select_object.put(id, object);
                                imageView.setBackground(getResources().getDrawable(R.drawable.select_cube));
                            } else {
                                select_object.remove(id);
                                imageView.setBackground(getResources().getDrawable(R.drawable.select_un_cube));
                            }
                        } catch (JSONException E) {
                        }
                    }
                });
                // Tapping the row body does nothing; only the select button toggles the selection.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int page) {
                // The page argument is ignored; the activity advances its own counter, and the
                // request offset follows from it.
                page1 = page1 + 1;
                Url_consignor_invoiceInfo_canApply();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                // Back to page 0, so the response replaces the adapter data instead of appending.
                page1 = 0;
                Url_consignor_invoiceInfo_canApply();
            }
        });
    }


    /**
     * Returns true only if something is ticked and every ticked row has the same non-empty
     * invoiceCopyTitle. Otherwise it shows a toast and returns false. Example: titles A, A, B fail
     * on the third row. Titles A, A pass. A first row with an empty title fails at once.
     */
    private boolean getUIParame() {
        if (select_object.length() == 0) {
            Util_Toast.show("请选择需要开票的运单");
            return false;
        } else {
            if (select_object.length() >= 1) {
                // The first key's title is the reference; the loop below compares every row,
                // including that first one, against it.
                String one = Plug_Tool.optString(
                        select_object.optJSONObject(
                                select_object.keys().next()
                        ), "invoiceCopyTitle"
                );
                if (!one.equals("")) {
                    for (Iterator<String> it = select_object.keys(); it.hasNext(); ) {
                        final String object_Key = it.next();
                        String two = Plug_Tool.optString(
                                select_object.optJSONObject(
                                        object_Key
                                ), "invoiceCopyTitle"
                        );
                        if (!two.equals(one)) {
                            Util_Toast.show("请修改统一托运方");
                            return false;
                        }
                        // Reached only when two equals one, so the reference value does not
                        // change.
                        one = two;
                    }
                } else {
                    Util_Toast.show("请修改统一托运方");
                    return false;
                }
            }
        }
        return true;
    }

    //获取可开票运单列表
    private void Url_consignor_invoiceInfo_canApply() {
        // Example: page1 = 2 gives offset 60 and limit 30, that is, rows 61 to 90.
        JSONObject postArray = new JSONObject();
        try {
            postArray.put("searchText", view_query_str);
            postArray.put("offset", page1 * 30);
            postArray.put("limit", 30);
        } catch (JSONException ex) {
        }
        // Captured so the handler knows which page this response belongs to even if page1 has
        // changed since.
        final int requestPage = page1;
        getHttp(BaseManage.Url_v1_consignor_invoiceInfo_canApply, postArray, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the load-more increment so the next load-more asks for the same
                        // page again; it never goes below 0.
                        if (page1 > 0) page1--;
                        Util_Toast.show("网络异常，请稍后重试");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String msg = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(msg);
                    final int code = bodyObj.optInt("code");
                    // Called with every code before the success check; for non-zero codes nothing
                    // else in this method runs.
                    Plug_Tool.forLogin(context, code);

                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The page is taken from when the request was made. 0 replaces
                                // the list and anything else appends to it. A later page's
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
                    Util_Toast.show("数据解析失败，请稍后重试");
                }
            }
        });
    }

    private void Url_consignor_invoiceInfo_apply() {
        if (getUIParame()) {
            // param_Array carries one object per ticked row for the confirm screen, and waybillIds
            // carries only the ids in the same order.
            JSONArray param_Array = new JSONArray();
            JSONArray waybillIds = new JSONArray();
            double moneyApply = 0;
            for (Iterator<String> it = select_object.keys(); it.hasNext(); ) {
                final String object_Key = it.next();
                JSONObject runObject = select_object.optJSONObject(object_Key);
                waybillIds.put(runObject.optString("id"));
                JSONObject object = new JSONObject();
                try {
                    object.put("waybillId", runObject.optString("id"));
                    // Empty amounts are sent as "0" so every entry has all three amount fields.
                    object.put("freight", AppUtil.isEmpty(runObject.optString("freight")) ? "0" : runObject.optString("freight"));
                    object.put("contractPrice", AppUtil.isEmpty(runObject.optString("contractPrice")) ? "0" : runObject.optString("contractPrice"));
                    object.put("rateMoney", AppUtil.isEmpty(runObject.optString("rateMoney")) ? "0" : runObject.optString("rateMoney"));
                    object.put("invoiceId", runObject.optString("invoiceCopyId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                param_Array.put(object);

                String invoiceTitleOwnerCompanyId = runObject.optString("invoiceCopyId");

                String freight = AppUtil.isEmpty(runObject.optString("freight")) ? "0" : runObject.optString("freight");//运费
                // Running total of freight, with empty counted as 0. Example: freights "120.5" and
                // "" give 120.5.
                moneyApply += Double.valueOf(freight);
            }

            // All ticked rows share a title, but a total of zero or less still blocks the
            // application.
            if (moneyApply <= 0) {
                Util_Toast.show("开票金额必须大于0元");
                return;
            }

            // The launching intent is reused, so any extras it already carries go to the confirm
            // screen along with the two new ones.
            Intent intent = getIntent();
            Bundle bundle = new Bundle();
            bundle.putString("waybillData", String.valueOf(param_Array));
            bundle.putString("waybillIds", String.valueOf(waybillIds));
            intent.putExtras(bundle);
            intent.setClass(context, Plug_Activity_InvoiceInfo_Record_Affirm.class);
            ActivityLauncher.init(this).startActivityForResult(intent, new ActivityLauncher.Callback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    // Only RESULT_OK clears the selection and reloads from the first page.
                    if (resultCode == RESULT_OK) {
                        select_object = new JSONObject();
                        page1 = 0;
                        Url_consignor_invoiceInfo_canApply();
                    }
                }
            });
        }
    }


    /**
     * An empty map only shows a toast. Otherwise a callback is registered on the picker's shared
     * back object and the picker is opened. When a company comes back, the ids of all ticked
     * waybills are posted with that company's id as invoiceInfoId.
     */
    void Url_v1_consignor_invoiceInfo_updateWaybill(final JSONObject dataObjects) {
        if (dataObjects.length() == 0) {
            Util_Toast.show("请选择需要修改的运单");
        } else {
            // Registered before the picker starts so it is in place when the picker delivers the
            // chosen company.
            Plug_Activity_Select_Company_Back.getInstance().setOnBack(new Plug_Activity_Select_Company_Back.OnBackData() {
                @Override
                public void back(JSONObject company) {
                    select_company = company;
                    try {
                        final JSONArray array = new JSONArray();
                        for (Iterator<String> it = dataObjects.keys(); it.hasNext(); ) {
                            final String object_Key = it.next();
                            JSONObject dataObject = dataObjects.optJSONObject(object_Key);
                            array.put(dataObject.optString("id"));
                        }
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("invoiceInfoId", select_company.optString("id"));
                        jsonObject.put("waybillIds", array);

                        // companyId comes from the stored UserData, falling back to the stored
                        // token when empty. If UserData is not valid JSON, the JSONException is
                        // swallowed and nothing is posted.
                        String 全局token = Util_Shared_Manage.getString(context, "Token");
                        String 全局UserData = Util_Shared_Manage.getString(context, "UserData");
                        JSONObject userObject = new JSONObject(全局UserData);
                        String 全局companyId = Plug_Tool.optString(userObject, "companyId");
                        if (AppUtil.isEmpty(全局companyId)) {
                            jsonObject.put("companyId", 全局token);
                        } else {
                            jsonObject.put("companyId", 全局companyId);
                        }
                        postHttp(BaseManage.Url_v1_consignor_invoiceInfo_updateWaybill, jsonObject, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // A failed request is only logged; the selection and the list stay
                                // as they were.
                                Log.e("exception", e.getMessage());
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String body = response.body().string();
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs for any response regardless of its code: the
                                        // selection is cleared and page 0 reloads.
                                        select_object = new JSONObject();
                                        page1 = 0;
                                        Url_consignor_invoiceInfo_canApply();
                                    }
                                });
                            }
                        });
                    } catch (JSONException e) {
                    }
                }
            });
            startActivity(new Intent(context, Plug_Activity_Select_Company.class));
        }
    }
}
