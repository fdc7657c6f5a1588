/*
 * Screen that searches vehicle drivers, filters them by one vehicle type and one vehicle length,
 * lets the user tick rows and posts the ticked drivers' ids to the add-car endpoint. Search-box
 * events, pull-to-refresh, load-more and picker results all reset or advance the shared page
 * counter offset, then call the single list request. That request replaces the rows on page 1 and
 * appends them on later pages. Ticked rows collect in select_Driver, which every page-1 reload
 * clears. When a search returns nothing, the screen checks whether the phone number is registered
 * and offers to invite the driver or to open driver registration. A successful registration
 * reloads the list.
 */
package shy.zkwl.consignor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.AppManager;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.base.activitylauncher.ActivityLauncher;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;
import com.meltenex.base.manage.util.View_Query;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Activity_Select_Car_Type;
import shy.zkwl.plug.Plug_Activity_Select_Car_Type_Back;
import shy.zkwl.plug.Plug_Tool;

//添加熟车
public class CSN_Activity_Cooked_Car_Add extends ActivityBase implements View.OnClickListener {
    /**
     * Search box whose text, read through getPhone, becomes the searchVal of each list request and
     * the phone number used for the registration check, the invite and the registration screen.
     */
    View_Query view_query;
    /**
     * One-based page number. Each request sends (offset - 1) * 30 with limit 30, so page 3 asks
     * for rows starting at 60. Page 1 also tells the response handler to replace the rows instead
     * of appending them and to clear the selection.
     */
    int offset = 1;
    ShyRecyclerListView shyRecyclerListView;
    /**
     * Labels that show the first chosen vehicle type and length from car_type_object. Tapping
     * either one opens the same picker.
     */
    TextView car_type, car_length;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csn_activity_cooked_car_add);
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("添加熟车");
        base_right_message_img = findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_left = findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        ((TextView) findViewById(R.id.submit)).setOnClickListener(this);
        car_type = findViewById(R.id.car_type);
        car_type.setOnClickListener(this);
        car_length = findViewById(R.id.car_length);
        car_length.setOnClickListener(this);
        view_query = findViewById(R.id.view_query);
        // Clearing the search box to empty reloads page 1 at once, so deleting a search brings
        // back the unfiltered list. Other edits wait until back reports a submitted search.
        view_query.setOnBack(new View_Query.OnBack() {
            @Override
            public void editChang(String string) {
                if (string.length() == 0) {
                    offset = 1;
                    URL_consignor_commonVehicle_findPlatVehicles();
                }
            }

            @Override
            public void back(String string) {
                offset = 1;
                URL_consignor_commonVehicle_findPlatVehicles();
            }
        });
        shyRecyclerListView = findViewById(R.id.shyRecyclerListView);
        shyRecyclerListView.setItemView(R.layout.csn_view_cooked_car_add_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int i, JSONArray dataArray) {
                try {
                    // object is the live element of the adapter's array, so the status_v,
                    // vehicleType_v and select_stata values written into it stay with the row
                    // across rebinds and recycled views.
                    JSONObject object = dataArray.optJSONObject(i);
                    String id = object.optString("id");
                    int status = object.optInt("status");
                    String vehicleType = object.optString("vehicleType");
                    String vehicleLength = object.optString("vehicleLength");
                    String vehicleNumber = object.optString("vehicleNumber");
                    // A status of 1 shows as started. Any other value, including a missing one
                    // read as 0, shows as not started. The type label joins type and length, so
                    // type "A" with length "9.6" shows "A/9.6".
                    object.put("status_v", status == 1 ? "开工" : "未开工");
                    object.put("vehicleType_v", vehicleType + "/" + vehicleLength);
                    Plug_Tool.setText(view.findViewById(R.id.count), "合作" + Plug_Tool.optInt(object,"count") + "次");
                    Plug_Tool.setText(view.findViewById(R.id.driverName), object, "driverName");
                    Plug_Tool.setText(view.findViewById(R.id.status), object, "status_v");
                    Plug_Tool.setText(view.findViewById(R.id.vehicleNumber), object, "vehicleNumber");
                    Plug_Tool.setText(view.findViewById(R.id.vehicleType), object, "vehicleType_v");
                    Plug_Tool.setImage(CSN_Activity_Cooked_Car_Add.this.context, view.findViewById(R.id.driverHeadIcon), object, "driverHeadIcon");
                    ImageView offer_button_img = view.findViewById(R.id.offer_button_img);
                    View allcation_view = view.findViewById(R.id.allcation_view);
                    // Every bind sets the check image from the select_stata the row object holds
                    // and hides allcation_view.
                    offer_button_img.setBackground(getResources().getDrawable(object.optInt("select_stata") == 1 ? R.drawable.select_cube : R.drawable.select_un_cube));
                    allcation_view.setVisibility(View.GONE);
                    view.findViewById(R.id.phone_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Plug_Tool.usePhone(CSN_Activity_Cooked_Car_Add.this.context, object.optString("driverPhone"), "");
                        }
                    });
                    // Toggling flips select_stata on the row object and adds or removes the row in
                    // select_Driver under its position as a string, so a row at position 4 is
                    // stored under "4". This keeps the check image, the stored flag and the set
                    // that gets submitted in step.
                    view.findViewById(R.id.offer_button).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                if (object.optInt("select_stata") == 1) {
                                    offer_button_img.setBackground(getResources().getDrawable(R.drawable.select_un_cube));
                                    object.put("select_stata", 0);
                                    select_Driver.remove("" + i);
                                } else {
                                    offer_button_img.setBackground(getResources().getDrawable(R.drawable.select_cube));
                                    object.put("select_stata", 1);
                                    select_Driver.put("" + i, object);
                                }
                            } catch (JSONException e) {
                            }
                        }
                    });
                    // Tapping anywhere else on the row opens the driver detail screen. It passes
                    // the whole row as a JSON string under "data" and its id under "driverId".
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("data", object + "");
                            bundle.putString("driverId", Plug_Tool.optString(object,"id"));
                            intent.putExtras(bundle);
                            intent.setClass(CSN_Activity_Cooked_Car_Add.this.context, CSN_Activity_Driver_Info.class);
                            startActivity(intent);
                        }
                    });
                } catch (JSONException e) {
                }
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int offest) {
                // The position argument is ignored. The next page number comes from this
                // activity's own counter, and the response handler appends that page.
                offset++;
                URL_consignor_commonVehicle_findPlatVehicles();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                offset = 1;
                URL_consignor_commonVehicle_findPlatVehicles();
            }
        });
        // The first load uses page 1 and the default filters in car_type_object, both 不限, so it
        // sends empty type and length filters.
        URL_consignor_commonVehicle_findPlatVehicles();
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        // The callback captures v so that it can tell which label opened the picker.
        if (v.getId() == R.id.car_type || v.getId() == R.id.car_length) {
            Intent intent = new Intent();
            // The callback is set on the shared Plug_Activity_Select_Car_Type_Back instance before
            // the picker starts. Its result replaces car_type_object and is read with the keys
            // vehicleType and vehicleLength.
            Plug_Activity_Select_Car_Type_Back.getInstance().setOnBack(new Plug_Activity_Select_Car_Type_Back.OnBackData() {
                @Override
                public void back(JSONObject object) {
                    car_type_object = object;
                    String car_type_p = "";
                    // Joins every entry of every array, each followed by a comma. For example,
                    // {"vehicleType":["A"],"vehicleLength":["9.6"]} gives "A,9.6," or "9.6,A,"
                    // depending on key order.
                    Iterator iterator = car_type_object.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next() + "";
                        JSONArray v = car_type_object.optJSONArray(key);
                        if (v != null && v.length() > 0) {
                            for (int i = 0; i < v.length(); i++) {
                                car_type_p += v.optString(i) + ",";
                            }
                        }
                    }
                    if (v.getId() == R.id.car_type) {
                        ((TextView) findViewById(R.id.car_type)).setText(car_type_p);
                    }
                    if (v.getId() == R.id.car_length) {

                    }
                    // Both labels are then set from the first entry of each array. When a vehicle
                    // type exists, this overwrites the joined text written to car_type just above.
                    if (car_type_object.length() > 0) {
                        JSONArray vehicleLengths = car_type_object.optJSONArray("vehicleLength");
                        if (vehicleLengths.length() > 0) {
                            car_length.setText(vehicleLengths.optString(0));
                        }
                        JSONArray vehicleTypes = car_type_object.optJSONArray("vehicleType");
                        if (vehicleTypes.length() > 0) {
                            car_type.setText(vehicleTypes.optString(0));
                        }
                    }
                    // A changed filter restarts at page 1, so the replaced rows and the cleared
                    // selection match the new query.
                    offset = 1;
                    URL_consignor_commonVehicle_findPlatVehicles();
                }
            });
            intent.setClass(context, Plug_Activity_Select_Car_Type.class);
            Bundle bundle = new Bundle();
            // The current choice goes in as "data" so the picker opens with it. Each category
            // allows one choice (max 1), offers an extra 不限 entry, and has its edit-other flag set
            // to 1.
            bundle.putString("data", car_type_object.toString());
            bundle.putString("VehicleType", Plug_Activity_Select_Car_Type.VehicleType);
            bundle.putInt("VehicleType_max", 1);
            bundle.putString("VehicleType_other_array", new JSONArray() {
                {
                    put("不限");
                }
            }.toString());
            bundle.putInt("VehicleType_isEditother", 1);
            bundle.putString("VehicleLength", Plug_Activity_Select_Car_Type.VehicleLength);
            bundle.putInt("VehicleLength_max", 1);
            bundle.putString("VehicleLength_other_array", new JSONArray() {
                {
                    put("不限");
                }
            }.toString());
            bundle.putInt("VehicleLength_isEditother", 1);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        // Submitting needs at least one ticked row. With none, only a toast is shown and no
        // request is sent.
        if (v.getId() == R.id.submit) {
            if (select_Driver.size() == 0) {
                Util_Toast.show("至少选择一个熟车");
            } else {
                URL_consignor_commonVehicle_addCar();
            }
        }
    }

    /**
     * Active filters, one array per category, read by position 0 only. Both default to 不限, which
     * the list request turns into empty filter strings.
     */
    JSONObject car_type_object = new JSONObject() {
        {
            try {
                put("vehicleType", new JSONArray() {
                    {
                        put("不限");
                    }
                });
                put("vehicleLength", new JSONArray() {
                    {
                        put("不限");
                    }
                });
            } catch (JSONException e) {
            }
        }
    };

    /**
     * 查找平台车辆
     */
    private void URL_consignor_commonVehicle_findPlatVehicles() {
        // Builds the query parameters: the page window, the two filters, the search text and the
        // current time in milliseconds as createdate.
        JSONObject object = new JSONObject();
        try {
            object.put("limit", 30);
            object.put("offset", (offset - 1) * 30);
            if (car_type_object.length() > 0) {
                JSONArray vehicleLengths = car_type_object.optJSONArray("vehicleLength");
                if (vehicleLengths.length() > 0) {

                    // 不限 is sent as an empty string. Any other first entry is sent as the filter
                    // value, and entries after the first are not sent.
                    if (vehicleLengths.optString(0).equals("不限")) {
                        object.put("vehicleLength", "");
                    } else {
                        object.put("vehicleLength", vehicleLengths.optString(0));
                    }
                }
                JSONArray vehicleTypes = car_type_object.optJSONArray("vehicleType");
                if (vehicleTypes.length() > 0) {

                    if (vehicleTypes.optString(0).equals("不限")) {
                        object.put("vehicleType", "");
                    } else {
                        object.put("vehicleType", vehicleTypes.optString(0));
                    }
                }
            }
            object.put("searchVal", view_query.getPhone());
            object.put("createdate", new Date().getTime());
        } catch (JSONException e) {
        }
        getHttp(BaseManage.URL_v1_consignor_commonVehicle_findPlatVehicles, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed inside the HTTP callback. Views and select_Driver
                // are only changed inside runOnUiThread, after Plug_Tool.forLogin has seen the
                // response code.
                String string = response.body().string();
                try {
                    JSONObject object = new JSONObject(string);
                    final int code = object.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    final JSONObject finalObject = object;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                // With code 0, page 1 replaces the rows, later pages append, and an
                                // empty later page only shows a toast.
                                    JSONArray dataArray = finalObject.optJSONArray("data");
                                    // The selection is cleared together with the row replacement
                                    // because select_Driver keys are list positions, which would
                                    // point at different rows after the replace.
                                    if (offset == 1) {
                                        select_Driver.clear();
                                        shyRecyclerListView.getShyAdapte().setDataArray(dataArray);
                                    } else {
                                        if (dataArray.length() == 0) {
                                            Util_Toast.show("没有更多的数据");
                                        } else {
                                            shyRecyclerListView.getShyAdapte().addDataArray(dataArray);
                                        }
                                    }


                            } else if (code == 1) {
                                // Code 1 clears the list and the selection first. An empty result
                                // with a phone-number search goes to the registration check. An
                                // empty result with any other search shows the not-registered
                                // dialog directly.
                                shyRecyclerListView.clearDataArray();
                                select_Driver.clear();
                                JSONArray dataArray = finalObject.optJSONArray("data");
                                if (dataArray.length() == 0) {
                                    boolean isMobile = Util_Project.isMobileNO(view_query.getPhone());
                                    if (isMobile) {
                                        phoneIsPrecence(view_query.getPhone());
                                    } else {
                                        // In this branch isMobile is false, so button id "1" only
                                        // shows the toast asking for a phone number. Id "2" opens
                                        // registration with the search text and waits for its
                                        // result.
                                        Dialog_Tool.getInstance(AppManager.getAppManager().currentActivity()).showDialog("提示", "用户未注册", new JSONArray() {
                                            {
                                                put("取消");
                                                put("邀请");
                                                put("注册司机");
                                            }
                                        }, new Dialog_Tool.OnBackButton() {
                                            @Override
                                            public void Onback(String id, JSONArray data) {
                                                if (id.equals("1")) {
                                                    if (isMobile) {
                                                        URL_consignor_record_commit();
                                                    } else {
                                                        Util_Toast.show("邀请司机，搜索必须为手机号");
                                                    }
                                                }
                                                if (id.equals("2")) {
                                                    Intent intent = new Intent();
                                                    intent.setClass(context, CSN_Activity_Registered_Add_Car.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("phone", view_query.getPhone());
                                                    intent.putExtras(bundle);
                                                    ActivityLauncher.init(CSN_Activity_Cooked_Car_Add.this).startActivityForResult(intent, new ActivityLauncher.Callback() {
                                                        @Override
                                                        public void onActivityResult(int requestCode, Intent result) {
                                                            // On RESULT_OK, the search box is cleared before
                                                            // page 1 reloads, so the list comes back unfiltered.
                                                            if (requestCode == RESULT_OK) {
                                                                view_query.setPhone("");
                                                                offset = 1;
                                                                URL_consignor_commonVehicle_findPlatVehicles();
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        });
                                    }
                                } else if (dataArray.length() == 1) {
                                    // A single returned row is shown together with the server's
                                    // msg. Other non-empty counts leave the list cleared.
                                    Util_Toast.show(finalObject.optString("msg"));
                                    shyRecyclerListView.getShyAdapte().setDataArray(dataArray);
                                }
                            } else {
                                Util_Toast.show(finalObject.optString("msg"));
                            }
                        }
                    });
                } catch (JSONException e) {
                }
            }
        });
    }

    //添加选中的熟车
    private void URL_consignor_commonVehicle_addCar() {
        // Builds a comma-separated id list with a trailing comma. For example, selected ids 5 and
        // 8 give "5,8," or "8,5,", because HashMap iteration order is not defined.
        String driverIds = "";
        for (String key : select_Driver.keySet()) {
            JSONObject d = select_Driver.get(key);
            driverIds += d.optString("id") + ",";
        }
        if (select_Driver.size() > 0) {
            driverIds.split(",", driverIds.lastIndexOf(","));
        }
        JSONObject object = new JSONObject();
        try {
            object.put("driverIds", driverIds);
        } catch (JSONException e) {
        }
        postHttp(BaseManage.URL_v1_consignor_commonVehicle_addCar, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    final JSONObject object = new JSONObject(string);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final int code = object.optInt("code");
                            Plug_Tool.forLogin(context, code);
                            // On success, the server's msg is shown in a dialog. Any button sets
                            // RESULT_OK and finishes, which returns the result to the screen that
                            // started this one.
                            if (code == 0) {
                                String msg = object.optString("msg");
                                Dialog_Tool.getInstance(context).showDialog("示例物流", msg, new JSONArray() {
                                    {
                                        put("确定");
                                    }
                                }, new Dialog_Tool.OnBackButton() {
                                    @Override
                                    public void Onback(String id, JSONArray data) {
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                });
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

    //邀请司机
    private void URL_consignor_record_commit() {
        // Invites the number currently in the search box. The outcome is only reported by a toast,
        // and the list is not reloaded.
        JSONObject object = new JSONObject();
        try {
            object.put("phone", view_query.getPhone());
        } catch (JSONException e) {
        }
        postHttp(BaseManage.URL_v1_consignor_invite, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    final JSONObject object = new JSONObject(string);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final int code = object.optInt("code");
                            Plug_Tool.forLogin(context, code);
                            if (code == 0) {
                                Util_Toast.show("发送成功");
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

    /**
     * 选中的司机，以列表位置为键
     */
    HashMap<String, JSONObject> select_Driver = new HashMap<>();

    //判断用户是否存在
    private void phoneIsPrecence(final String phone) {
        // The request parameters are replaced by what AppUtil.MD5 returns for this URL and the
        // phone parameter before they are sent.
        JSONObject object = new JSONObject();
        try {
            object.put("phone", phone);
            object = AppUtil.MD5(context, BaseManage.URL_v1_driver_auth_phone, object);
        } catch (JSONException e) {
        }
        getHttp(BaseManage.URL_v1_driver_auth_phone, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    final JSONObject object = new JSONObject(string);
                    final int code = object.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    // Code 0 means the number is already registered and only shows a toast. Code
                    // 201 opens the invite-or-register dialog. Any other code shows the server's
                    // msg.
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util_Toast.show("账号已存在");
                            }
                        });
                    } else {
                        if (code == 201) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Dialog_Tool.getInstance(AppManager.getAppManager().currentActivity()).showDialog("提示", "用户未注册", new JSONArray() {
                                        {
                                            put("取消");
                                            put("邀请");
                                            put("注册司机");
                                        }
                                    }, new Dialog_Tool.OnBackButton() {
                                        @Override
                                        public void Onback(String id, JSONArray data) {
                                            // Id "1" invites directly, because this method is only
                                            // reached after the search text passed
                                            // Util_Project.isMobileNO.
                                            if (id.equals("1")) {
                                                URL_consignor_record_commit();
                                            }
                                            if (id.equals("2")) {
                                                Intent intent = new Intent();
                                                intent.setClass(context, CSN_Activity_Registered_Add_Car.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("phone", view_query.getPhone());
                                                intent.putExtras(bundle);
                                                ActivityLauncher.init(CSN_Activity_Cooked_Car_Add.this).startActivityForResult(intent, new ActivityLauncher.Callback() {
                                                    @Override
                                                    public void onActivityResult(int requestCode, Intent result) {
                                                        // Unlike the dialog in the list handler, this path
                                                        // keeps the search text when it reloads page 1 after
                                                        // registration returns RESULT_OK.
                                                        if (requestCode == RESULT_OK) {
                                                            offset = 1;
                                                            URL_consignor_commonVehicle_findPlatVehicles();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    });
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Util_Toast.show(object.optString("msg"));
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                }
            }
        });
    }
}
