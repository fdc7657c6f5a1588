/*
 * Lets a consignor pick one or more drivers from a paged, filterable list and publish a goods
 * record to them. The search box, the vehicle type/length sheet, pull-to-refresh and load-more all
 * set the shared page counter and call the list request, which replaces the list on page 0 and
 * appends otherwise. Row binding keeps a per-row select_stata flag inside the row JSON and mirrors
 * selected rows in select_Driver. Submit first asks whether a deposit is paid, then sendGoods
 * writes the selected driver ids into the goods JSON from the "data" intent extra, posts it, calls
 * the CSN_Activity_Driver_Assign_Back listener and finishes.
 */
package shy.zkwl.consignor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_Toast;
import com.meltenex.base.manage.util.View_Query;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Dialog_Sheet_Car_Type;
import shy.zkwl.plug.Plug_Tool;

public class CSN_Activity_Driver_Assign extends ActivityBase implements View.OnClickListener {
    ShyRecyclerListView shyRecyclerListView;
    String data = "";
    /**
     * Sent as "offset" with every list request; 0 means a fresh first page, which replaces the
     * list and clears selections.
     */
    int page = 0;

    /**
     * Selected rows keyed by their list position as a string, valued by the row's own JSON object;
     * sendGoods reads only each value's "id".
     */
    HashMap<String, JSONObject> select_Driver = new HashMap<>();

    View_Query view_query;
    String searchVal = "";
    JSONObject dataObject;

    TextView car_type;
    TextView car_length;

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // Both filter labels open the same sheet, and its callback rewrites both labels, because
        // the list request reads its filters from the label texts.
        if (view.getId() == R.id.car_type || view.getId() == R.id.car_length) {
            Plug_Dialog_Sheet_Car_Type plug_dialog_sheet_car_type = new Plug_Dialog_Sheet_Car_Type(context);
            plug_dialog_sheet_car_type.setOnback(new Plug_Dialog_Sheet_Car_Type.OnBack() {
                @Override
                public void back(String carType, String carLength) {

                    TextView car_type = findViewById(R.id.car_type);
                    car_type.setText(carType);

                    TextView car_length = findViewById(R.id.car_length);
                    car_length.setText(carLength);
                    page = 0;
                    URL_consignor_commonVehicle_getPullLoading();
                }
            });
            plug_dialog_sheet_car_type.show();
        }

        if (view.getId() == R.id.submit) {
            // Publishing needs at least one selected driver; otherwise only a toast is shown and
            // no request is sent.
            if (select_Driver.size() == 0) {
                Util_Toast.show("至少选一个司机");
            } else {
                URL_consignor_consignorInfo_isDeposit();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csn_activity_driver_allcation);

        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("指定司机");

        base_right_message_img = findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);

        base_left = findViewById(R.id.base_left);
        base_left.setOnClickListener(this);

        submit = findViewById(R.id.submit);
        submit.setText("发布");
        submit.setOnClickListener(this);

        car_type = findViewById(R.id.car_type);
        car_type.setOnClickListener(this);


        car_length = findViewById(R.id.car_length);
        car_length.setOnClickListener(this);

        view_query = findViewById(R.id.view_query);
        view_query.setOnBack(new View_Query.OnBack() {
            @Override
            public void editChang(String text) {
                // Only clearing the box triggers a reload from page 0; other edits wait for back()
                // to submit the text.
                if (text.length() == 0) {
                    searchVal = "";
                    page = 0;
                    URL_consignor_commonVehicle_getPullLoading();
                }
            }

            @Override
            public void back(String phone) {
                searchVal = phone;
                page = 0;
                URL_consignor_commonVehicle_getPullLoading();
            }
        });

        shyRecyclerListView = findViewById(R.id.shyRecyclerListView);
        // Registers three callbacks: row binding, load-more (next page appended) and refresh (page
        // 0 reloaded).
        shyRecyclerListView.setItemView(R.layout.csn_activity_driver_allcation_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray dataArray) {
                try {
                    JSONObject object = dataArray.optJSONObject(position);

                    String userId = object.optString("id");
                    int status = object.optInt("status");
                    String vehicleType = object.optString("vehicleType");
                    String vehicleLength = object.optString("vehicleLength");

                    String vehicleNumber = object.optString("vehicleNumber");

                    // Derived display fields are stored back into the row JSON; status 1 shows
                    // "开工", anything else (including a missing status, which optInt reads as 0)
                    // shows "未开工", and type X with length Y shows "X/Y".
                    object.put("status_v", status == 1 ? "开工" : "未开工");
                    object.put("vehicleType_v", vehicleType + "/" + vehicleLength);

                    Plug_Tool.setText(view.findViewById(R.id.count), "合作" + Plug_Tool.optInt(object, "count") + "次");
                    Plug_Tool.setText(view.findViewById(R.id.driverName), object, "driverName");
                    Plug_Tool.setText(view.findViewById(R.id.status), object, "status_v");
                    Plug_Tool.setText(view.findViewById(R.id.vehicleNumber), object, "vehicleNumber");
                    Plug_Tool.setText(view.findViewById(R.id.vehicleType), object, "vehicleType_v");

                    Plug_Tool.setImage(context, view.findViewById(R.id.driverHeadIcon), object, "driverHeadIcon");


                    ImageView offer_button_img = view.findViewById(R.id.offer_button_img);
                    View allcation_view = view.findViewById(R.id.allcation_view);

                    // Every bind shows the icon for the row's selection state and hides the
                    // allocation view.
                    offer_button_img.setBackground(getResources().getDrawable(object.optInt("select_stata") == 1 ? R.drawable.select_cube : R.drawable.select_un_cube));
                    allcation_view.setVisibility(View.GONE);

                    // Toggling writes select_stata into the row object itself, so a recycled view
                    // re-bound to this row shows the right icon; optInt yields 0 for a
                    // never-touched row, so the first tap selects it.
                    view.findViewById(R.id.offer_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                int select_stata = object.optInt("select_stata");
                                if (select_stata == 1) {
                                    offer_button_img.setBackground(getResources().getDrawable(R.drawable.select_un_cube));
                                    object.put("select_stata", 0);
                                    select_Driver.remove("" + position);
                                } else {
                                    offer_button_img.setBackground(getResources().getDrawable(R.drawable.select_cube));
                                    object.put("select_stata", 1);
                                    select_Driver.put("" + position, object);
                                }
                            } catch (JSONException e) {

                            }
                        }
                    });

                    view.findViewById(R.id.phone_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String phoneNumber = object.optString("driverPhone");
                            String driverId = object.optString("id");
                            Plug_Tool.usePhone(context, phoneNumber, driverId);
                        }
                    });

                    TextView location = view.findViewById(R.id.location);

                    // Every bind starts its own location request, so scrolling a row back into
                    // view requests its location again.
                    URL_consignor_commonVehicle_lastLocation(userId, vehicleNumber, location);
                } catch (JSONException e) {

                }
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int presentCount) {
                // Load-more advances page by one and the response is appended, since page is no
                // longer 0.
                page++;
                URL_consignor_commonVehicle_getPullLoading();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                page = 0;
                URL_consignor_commonVehicle_getPullLoading();
            }
        });

        URL_consignor_commonVehicle_getPullLoading();

        // If the extra is missing, empty or not valid JSON, dataObject stays null.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            data = extras.getString("data");
            if (data != null && !data.equals("")) {
                try {
                    dataObject = new JSONObject(data);
                } catch (JSONException e) {
                }
            }
        }

    }

    /**
     * 司机列表
     */
    private void URL_consignor_commonVehicle_getPullLoading() {

        JSONObject jsonObject = new JSONObject();

        try {
            // Offset is the page counter and the page size is fixed at 15.
            jsonObject.put("offset", page);
            jsonObject.put("limit", 15);

            if (!searchVal.equals("")) {
                jsonObject.put("searchVal", searchVal);
            }
            String vehicleType = car_type.getText().toString();
            // An empty label or the label's own caption ("车型", "车长") means no filter and the key
            // is omitted.
            if (!vehicleType.equals("") && !vehicleType.equals("车型")) {
                jsonObject.put("vehicleType", vehicleType);
            }

            String vehicleLength = car_length.getText().toString();
            if (!vehicleLength.equals("") && !vehicleLength.equals("车长")) {
                jsonObject.put("vehicleLength", vehicleLength);
            }
            // The query box's current text, when non-empty, replaces any searchVal put above.
            String searchVal = view_query.getPhone();
            if (!searchVal.equals("")) {
                jsonObject.put("searchVal", searchVal);
            }
        } catch (JSONException e) {

        }

        // The callback runs on an OkHttp worker thread, so adapter updates go through
        // runOnUiThread.
        getHttp(BaseManage.URL_v1_consignor_commonVehicle_getPullLoading, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject object = new JSONObject(result);

                    int code = object.optInt("code");

                    Plug_Tool.forLogin(context, code);

                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray jsonArray = object.optJSONObject("data").optJSONArray("list");
                                // A page-0 load replaces the rows, so selections keyed by old
                                // positions are dropped with them.
                                if (page == 0) {
                                    select_Driver.clear();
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

    /**
     * 获取最后位置
     */
    private void URL_consignor_commonVehicle_lastLocation(String userId, String vehicleNumber, TextView textView) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", userId);
            jsonObject.put("vehicleNumber", vehicleNumber);
            // createdate is the current time in epoch milliseconds.
            jsonObject.put("createdate", new Date().getTime());
        } catch (JSONException e) {

        }

        // Failures are ignored here, so a row whose request fails keeps its existing location
        // text.
        AppUtil.getHttp(BaseManage.URL_v1_consignor_commonVehicle_lastLocation, jsonObject, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    Plug_Tool.forLogin(context, code);

                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On code 0 a fixed city name is written into the row's location
                                // view; the response is read only for its code.
                                textView.setText("淄博市");
                            }
                        });

                    }
                } catch (JSONException e) {

                }
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }

    /**
     * 发布货源先判断是否缴纳保证金
     */
    private void URL_consignor_consignorInfo_isDeposit() {

        JSONObject jsonObject = new JSONObject();

        postHttp(BaseManage.URL_v1_consignor_consignorInfo_isDeposit, jsonObject, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }


            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    // Code 0 publishes at once, code 1 asks about the deposit, and any other code
                    // does nothing beyond forLogin.
                    if (code == 0) {
                        URL_consignor_goods_sendGoods();
                    } else if (code == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Dialog_Tool.getInstance(context).showDialog(" 示例货运", "未缴纳保证金，影响成交量！是否缴纳", new JSONArray() {
                                    {
                                        put("取消");
                                        put("缴纳");
                                        put("继续");
                                    }
                                }, new Dialog_Tool.OnBackButton() {
                                    @Override
                                    public void Onback(String eventText, JSONArray dataArray) {
                                        // The event text is parsed as an integer: 1 opens the
                                        // deposit wallet screen, 2 publishes anyway, and any other
                                        // value closes without action.
                                        final int event_value = new Integer(eventText);
                                        if (event_value == 1) {
                                            startActivity(new Intent(context, CSN_Activity_Wallet_Deposite.class));
                                        } else if (event_value == 2) {
                                            URL_consignor_goods_sendGoods();
                                        }
                                    }
                                });
                            }
                        });
                    }
                } catch (JSONException e) {

                }
            }

        });
    }

    /**
     * 发布
     */
    private void URL_consignor_goods_sendGoods() {

        // Joins the selected ids with commas, e.g. ids "7" and "9" give "7,9"; order follows
        // HashMap iteration, not the order of selection.
        String ids = "";
        for (Map.Entry<String, JSONObject> entry : select_Driver.entrySet()) {
            String key = entry.getKey();
            JSONObject object = entry.getValue();
            String driverId = object.optString("id");
            if (!ids.equals("")) {
                ids = ids + "," + driverId;
            } else {
                ids = ids + driverId;
            }
        }

        try {
            // driverIds is written into dataObject itself, so a second publish overwrites the
            // previous list.
            dataObject.put("driverIds", ids);
        } catch (JSONException e) {

        }

        postHttp(BaseManage.URL_v1_consignor_goods_sendGoods, dataObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    JSONObject object = new JSONObject(result);
                    int code = object.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    // On code 0 the listener receives an empty JSONObject and the screen closes;
                    // any other code shows the server's "msg" and stays open.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                JSONArray jsonArray = object.optJSONArray("data");
                                Util_Toast.show("发货成功");
                                if (CSN_Activity_Driver_Assign_Back.getInstance().getOnBackData() != null) {
                                    CSN_Activity_Driver_Assign_Back.getInstance().getOnBackData().back(new JSONObject());
                                }
                                finish();
                            } else {
                                Util_Toast.show(object.optString("msg"));
                            }
                        }
                    });

                } catch (JSONException e) {

                }
            }
        });
    }

}
