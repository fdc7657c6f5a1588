/*
 * Shows a paged list of drivers and vehicles fetched from the server, lets the user tick one or
 * more rows and adjust each row's weight and freight, then submits the ticked rows as one waybill
 * for the goods record passed in the intent's "data" extra. onCreate parses that extra into
 * default weight and freight values, then setList sets up the recycler and makes the first fetch.
 * Search, pull-to-refresh and load-more all go through the same fetch method, steered by the
 * shared page and searchVal fields. The row binder records ticked rows in select_Views and
 * select_Driver, which a page-0 response clears. The submit button reads those two maps to build
 * the request.
 */
package shy.zkwl.makecargo;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.MyEditText;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;
import com.meltenex.base.manage.util.View_Query;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jiguang.chat.utils.CommonUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

public class ACT_Activity_Goods_SelectDriver extends ActivityBase implements View.OnClickListener {
    /**
     * Paged recycler list; its adapter holds the rows that the fetch method sets or appends.
     */
    ShyRecyclerListView shyRecyclerListView;
    View_Query view_query;
    /**
     * Raw JSON text of the goods record from the intent extras; it keeps its initial value when no
     * bundle is present.
     */
    String data = "";
    /**
     * Parsed goods record; its "id" becomes goodsId on submit, and it stays null if the extra is
     * missing or fails to parse.
     */
    JSONObject dataObject;
    /**
     * Zero-based page index; each page is 30 rows, so page 2 requests offset 60.
     */
    int page = 0;
    /**
     * Allocation panel of each ticked row, keyed by the row id as a string; submit iterates these
     * keys to decide which drivers to send.
     */
    HashMap<String, View> select_Views = new HashMap<>();
    /**
     * Row JSON of each ticked row, under the same keys as select_Views; it holds the same object
     * the adapter binds, so later weight and freight edits reach the submit payload.
     */
    JSONObject select_Driver = new JSONObject();
    /**
     * Default weight from the goods record, "0" when absent; it is stamped onto every fetched row.
     */
    String weight_v;
    String freight_v;
    /**
     * Last committed search text; it is cleared when the query box is emptied.
     */
    String searchVal = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_activity_goods_selectdriver);
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("分配司机");
        base_right = findViewById(R.id.base_right);
        base_right.setVisibility(View.GONE);
        base_left = findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);
        view_query = findViewById(R.id.view_query);
        view_query.sethint("请输入手机号、车牌号");
        // editChang runs on each text change but reloads only when the box becomes empty,
        // resetting to the first page; back commits the typed value as a new search from page 0.
        view_query.setOnBack(new View_Query.OnBack() {
            @Override
            public void editChang(String val) {
                if (val.length() == 0) {
                    searchVal = "";
                    page = 0;
                    URL_consignor_commonVehicle_getPullLoading();
                }
            }

            @Override
            public void back(String val) {
                searchVal = val;
                page = 0;
                URL_consignor_commonVehicle_getPullLoading();
            }
        });
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            data = bundle.getString("data");
            if (data != null && !data.equals("")) {
                try {
                    dataObject = new JSONObject(data);
                    Log.e("dataObject", dataObject.toString());
                    // For example, a goods record with no "weight" key gives weight_v "0"; if
                    // parsing throws, weight_v and freight_v stay null.
                    weight_v = TextUtils.isEmpty(dataObject.optString("weight")) ? "0" : dataObject.optString("weight");
                    freight_v = !TextUtils.isEmpty(dataObject.optString("freight")) ? dataObject.optString("freight") : "0";
                } catch (JSONException e) {

                }
            }
        }
        // setList both configures the list and issues the first request, so it must run after
        // weight_v and freight_v are set, because fetched rows copy them.
        setList();
    }

    private void setList() {
        shyRecyclerListView = findViewById(R.id.shyRecyclerListView);
        // Binds one row, writing derived and edited fields back into the row object itself, so
        // state such as select_stata survives when the same object is bound again.
        shyRecyclerListView.setItemView(R.layout.act_activity_driver_allcation_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(final View view, final int posion, JSONArray jsonArray) {
                try {
                    final JSONObject item = jsonArray.optJSONObject(posion);
                    final String id = item.optString("id");
                    int status = item.optInt("userState");
                    String vehicleType = item.optString("vehicleType");
                    String vehicleLength = item.optString("vehicleLength");
                    // userState 1 and 0 each map to their own label, and any other value,
                    // including a missing key (optInt gives 0), uses the third label.
                    item.put("status_v", (status == 1 ? "开工" : status == 0 ? "休假" : "休息"));
                    // Combines type and length into one display field, e.g. type "A" and length
                    // "9.6" become "A/9.6".
                    item.put("vehicleType_v", vehicleType + "/" + vehicleLength);
                    Plug_Tool.setText(view.findViewById(R.id.driverName), item, "name");
                    Plug_Tool.setText(view.findViewById(R.id.status), item, "status_v");
                    Plug_Tool.setText(view.findViewById(R.id.vehicleNumber), item, "vehicleNumber");
                    Plug_Tool.setText(view.findViewById(R.id.vehicleType), item, "vehicleType_v");
                    Plug_Tool.setImage(context, view.findViewById(R.id.driverHeadIcon), item, "headIcon");

                    final TextView money = view.findViewById(R.id.money);
                    final TextView weight = view.findViewById(R.id.weight);
                    Plug_Tool.setText(weight, item.optString("weight"));
                    Plug_Tool.setText(money, item.optString("freight"));
                    final ImageView offer_button_img = view.findViewById(R.id.offer_button_img);
                    final View allcation_view = view.findViewById(R.id.allcation_view);

                    // Views are recycled, so both branches must set the tick image and panel
                    // visibility; otherwise a reused view would show another row's selection.
                    if (item.optInt("select_stata") == 1) {
                        offer_button_img.setBackground(getResources().getDrawable(R.drawable.select_cube));
                        allcation_view.setVisibility(View.VISIBLE);
                    } else {
                        offer_button_img.setBackground(getResources().getDrawable(R.drawable.select_un_cube));
                        allcation_view.setVisibility(View.GONE);
                    }

                    // Dials the row's phone number through the project utility.
                    view.findViewById(R.id.phone_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String phone = item.optString("phone");
                            Util_Project.usePhone(context, phone);
                        }
                    });


                    // Opens a dialog to edit this row's freight and weight together, prefilled
                    // from the row object.
                    money.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            View view = LayoutInflater.from(context).inflate(shy.zkwl.plug.R.layout.dialog_weightmoney, null, false);
                            final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
                            final EditText freight_edit = view.findViewById(shy.zkwl.plug.R.id.freight_edit);
                            final EditText weight_edit = view.findViewById(shy.zkwl.plug.R.id.weight_edit);
                            // Each edit box gets a MyEditText watcher configured with the decimal
                            // type and 2.
                            freight_edit.addTextChangedListener(new MyEditText(MyEditText.Type.decimal, 2));
                            freight_edit.setText(item.optString("freight"));

                            weight_edit.addTextChangedListener(new MyEditText(MyEditText.Type.decimal, 2));
                            weight_edit.setText(item.optString("weight"));
                            Button cancelBtn = view.findViewById(shy.zkwl.plug.R.id.cancelBtn);
                            Button submitBtn = view.findViewById(shy.zkwl.plug.R.id.submitBtn);
                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            submitBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Blank entries are replaced with "0", so the row object never
                                    // stores an empty weight or freight.
                                    if (TextUtils.isEmpty(freight_edit.getText().toString())) {
                                        freight_edit.setText("0");
                                    }
                                    if (TextUtils.isEmpty(weight_edit.getText().toString())) {
                                        weight_edit.setText("0");
                                    }
                                    try {
                                        // Updating the row object also updates the payload,
                                        // because select_Driver holds this same object when the
                                        // row is ticked.
                                        item.put("freight",freight_edit.getText().toString());
                                        item.put("weight",weight_edit.getText().toString());
                                        money.setText(freight_edit.getText().toString());
                                        weight.setText(weight_edit.getText().toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            // The width is applied after show(), at four fifths of the screen,
                            // e.g. 1080 px gives (1080/5)*4 = 864 px.
                            dialog.getWindow().setLayout((CommonUtils.getScreenWidth(context) / 5) * 4, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    });


                    // Tapping the weight opens the same edit dialog as tapping the freight, with
                    // identical save behaviour.
                    weight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            View view = LayoutInflater.from(context).inflate(shy.zkwl.plug.R.layout.dialog_weightmoney, null, false);
                            final AlertDialog dialog = new AlertDialog.Builder(context).setView(view).create();
                            final EditText freight_edit = view.findViewById(shy.zkwl.plug.R.id.freight_edit);
                            final EditText weight_edit = view.findViewById(shy.zkwl.plug.R.id.weight_edit);
                            freight_edit.addTextChangedListener(new MyEditText(MyEditText.Type.decimal, 2));
                            freight_edit.setText(item.optString("freight"));

                            weight_edit.addTextChangedListener(new MyEditText(MyEditText.Type.decimal, 2));
                            weight_edit.setText(item.optString("weight"));
                            Button cancelBtn = view.findViewById(shy.zkwl.plug.R.id.cancelBtn);
                            Button submitBtn = view.findViewById(shy.zkwl.plug.R.id.submitBtn);
                            cancelBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            submitBtn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (TextUtils.isEmpty(freight_edit.getText().toString())) {
                                        freight_edit.setText("0");
                                    }
                                    if (TextUtils.isEmpty(weight_edit.getText().toString())) {
                                        weight_edit.setText("0");
                                    }
                                    try {
                                        item.put("freight",freight_edit.getText().toString());
                                        item.put("weight",weight_edit.getText().toString());
                                        money.setText(freight_edit.getText().toString());
                                        weight.setText(weight_edit.getText().toString());
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                            dialog.getWindow().setLayout((CommonUtils.getScreenWidth(context) / 5) * 4, ViewGroup.LayoutParams.WRAP_CONTENT);
                        }
                    });

                    // Toggles selection. Ticking stores the row's panel and row object under the
                    // id key, and unticking removes both, so the two maps keep matching keys.
                    view.findViewById(R.id.offer_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                if (item.optInt("select_stata") == 1) {
                                    offer_button_img.setBackground(getResources().getDrawable(R.drawable.select_un_cube));
                                    item.put("select_stata", 0);
                                    allcation_view.setVisibility(View.GONE);
                                    select_Views.remove("" + id);
                                    select_Driver.remove(id + "");
                                } else {
                                    offer_button_img.setBackground(getResources().getDrawable(R.drawable.select_cube));
                                    item.put("select_stata", 1);
                                    allcation_view.setVisibility(View.VISIBLE);
                                    select_Views.put("" + id, allcation_view);
                                    select_Driver.put("" + id, item);
                                }
                            } catch (JSONException e) {

                            }
                        }
                    });
                } catch (JSONException e) {

                }

            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int index) {
                // Load-more advances the page before fetching; a failed request rolls it back.
                page++;
                URL_consignor_commonVehicle_getPullLoading();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                // Refresh restarts from the first page, which also clears the current selection
                // when the response arrives.
                page = 0;
                URL_consignor_commonVehicle_getPullLoading();
            }
        });
        // Initial load using the page and search values set so far.
        URL_consignor_commonVehicle_getPullLoading();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.submit) {
            URL_consignor_waybill_createWaybill();
        }
    }

    /**
     * 获取常用车辆
     */
    private void URL_consignor_commonVehicle_getPullLoading() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Offset is derived from the page, e.g. page 1 gives offset 30, limit 30.
            jsonObject.put("offset", page * 30);
            jsonObject.put("limit", 30);
            // With no committed search, both filters are sent as empty strings. A non-empty value
            // read from the query view below then replaces one of them.
            if (searchVal.equals("")) {
                jsonObject.put("driverPhone", searchVal);
                jsonObject.put("vehicleNumber", searchVal);
            }
            String val = view_query.getPhone();
            if (!val.equals("")) {
                // A value that passes the mobile-number check filters by driver phone, and any
                // other value filters by vehicle number.
                if (Util_Project.isMobileNO(val)) {
                    jsonObject.put("driverPhone", val);
                } else {
                    jsonObject.put("vehicleNumber", val);
                }
            }
        } catch (JSONException e) {

        }
        // OkHttp callbacks run off the main thread, so every UI change is posted through
        // runOnUiThread.
        getHttp(BaseManage.URL_v1_Actual_familiarcars, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Undoes the load-more increment so the next scroll asks for the same page
                        // again; page 0 is never decremented below zero.
                        if (page > 0) {
                            page--;
                        }
                        Util_Toast.show("请求失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here on the callback thread before any parsing; a non-JSON body
                // is dropped silently.
                String body = response.body().string();
                Log.e("列表", body);
                try {
                    final JSONObject bodyObj = new JSONObject(body);
                    int state = bodyObj.optInt("code");
                    // The response code is passed to Plug_Tool.forLogin before the success check.
                    Plug_Tool.forLogin(context, state);
                    if (state == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Every row gets the goods-level default weight and freight,
                                // replacing any values the server sent under those keys.
                                JSONArray jsonArray = bodyObj.optJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject object = jsonArray.optJSONObject(i);
                                    try {
                                        object.put("weight", weight_v);
                                        object.put("freight", freight_v);
                                        jsonArray.put(i, object);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // A first-page response replaces the whole list, so selections are
                                // cleared because they point at objects and views no longer shown.
                                // Later pages are appended and keep existing selections.
                                if (page == 0) {
                                    select_Views.clear();
                                    select_Driver = new JSONObject();
                                    shyRecyclerListView.getShyAdapte().setDataArray(jsonArray);
                                } else {
                                    shyRecyclerListView.getShyAdapte().addDataArray(jsonArray);
                                }

                            }
                        });
                    }
                } catch (JSONException e) {

                }
            }
        });
    }


    private void URL_consignor_waybill_createWaybill() {
        // Nothing is sent when no row is ticked.
        if (select_Driver.length() == 0) {
            Util_Toast.show("未选择车辆");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        // Requester identity comes from shared preferences under the keys "Token", "UserName" and
        // "UserAccount".
        String personId = Util_Shared_Manage.getString(context, "Token");
        String personName = Util_Shared_Manage.getString(context, "UserName");
        String personPhone = Util_Shared_Manage.getString(context, "UserAccount");

        // select_Views decides which drivers are included, and each key's row data is read from
        // select_Driver.
        Iterator<Map.Entry<String, View>> entries = select_Views.entrySet().iterator();
        while (entries.hasNext()) {
            Map.Entry<String, View> entry = entries.next();
            JSONObject drvierObject = select_Driver.optJSONObject(entry.getKey());
            JSONObject ve = new JSONObject();
            try {
                // getString throws when a key is missing, so a row lacking weight, freight,
                // driverId or vehicleId is left out of the vehicles array without notice.
                ve.put("weight", drvierObject.getString("weight"));
                ve.put("freight", drvierObject.getString("freight"));
                ve.put("driverId", drvierObject.getString("driverId"));
                ve.put("vehicleId", drvierObject.getString("vehicleId"));
                array.put(ve);
            } catch (JSONException e) {

            }
        }
        try {
            jsonObject.put("vehicles", array);
            jsonObject.put("personId", personId);
            jsonObject.put("personName", personName);
            jsonObject.put("personPhone", personPhone);
            // Goods id from the parsed intent record; if it is absent, the JSONException is
            // swallowed and the request is sent without goodsId.
            jsonObject.put("goodsId", dataObject.getString("id"));
        } catch (JSONException e) {

        }
        // Posts the waybill; the result is shown only through a dialog or toast, and the selection
        // is not cleared.
        postHttp(BaseManage.URL_v1_Actual_MakeCargo, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util_Toast.show("请求失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread before switching, and the UI thread then
                // parses it.
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject object = new JSONObject(body);
                            int state = object.optInt("code");
                            Plug_Tool.forLogin(context, state);
                            if (state == 0) {
                                String data = object.optString("data");
                                // When the server returns no message in "data", a default success
                                // text is shown.
                                if (TextUtils.isEmpty(data)) {
                                    data = "分配成功";
                                }
                                // Single-button dialog; its button callback does nothing, so the
                                // screen stays open after success.
                                Dialog_Tool.getInstance(context).showDialog("掌控车联网", data, new JSONArray() {
                                    {
                                        put("确定");
                                    }
                                }, new Dialog_Tool.OnBackButton() {
                                    @Override
                                    public void Onback(String tag, JSONArray jsonArray) {

                                    }
                                });

                            } else {
                                // Non-zero codes show the server's "msg" text as a toast.
                                Util_Toast.show(object.optString("msg"));
                            }
                        } catch (JSONException e) {

                        }

                    }
                });
            }
        });
    }
}
