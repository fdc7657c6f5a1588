/*
 * Shows a vehicle-condition picker with three grids (usage type, vehicle length and vehicle type)
 * and returns the chosen values as one JSONObject. onCreate wires each grid so that a tap writes
 * the item's label into backData under a fixed key; a type tap also writes the item's value code.
 * It then reads the preselected length and type and two flags from the launching intent, and calls
 * getCartype once per key. The usage list is built locally, while the length and type lists are
 * fetched from a dictionary endpoint, with preselected entries marked and seeded into backData. On
 * submit, backData goes to the callback held by the Plug_Activity_Select_Condition_Back_Data
 * singleton and the screen closes.
 */
package shy.zkwl.plug;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.util.AppUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用车条件筛选
 * 1.根据传递过来的数据选中车长,车型
 * 2.点击确定后通过 Plug_Activity_Select_Condition_Back_Data 返回所选数据
 */
public class Plug_Activity_Select_Condition extends ActivityBase implements View.OnClickListener {

    RecyclerView recyclelist_type, recyclelist_lenth,recyclelistuser_car;
    /**
     * These strings serve as the keys in backData. For length and type they are also sent as the
     * dictType of the fetch request; USER_CAR is only ever served from the local list.
     */
    public static String USER_CAR = "USER_CAR";
    public static String VEHICLE_TYPE = "WLHY_VEHICLE_TYPE";
    public static String VEHICLE_TYPE_CODE = "WLHY_VEHICLE_TYPE_CODE";
    public static String VEHICLE_LENGTH = "VEHICLE_LENGTH";


    /**
     * Each tap listener reads the tapped row from its own adapter's array by position, so each
     * adapter must hold exactly the array it displays.
     */
    Plug_Adapter_Select_Qurey recyclelistuser_carAdapter, recyclelist_typeAdapter, recyclelist_lenthAdapter;
    TextView center_title;
    TextView submit_button;
    /**
     * Collects the current choices. It starts empty, and a later tap or a preselection match
     * overwrites the earlier value under the same key. Submitting with no taps and no matches
     * therefore returns an empty object.
     */
    JSONObject backData = new JSONObject();
    /**
     * Labels passed in by the caller. They stay null when the extra is missing or empty, and then
     * no fetched label can equal them.
     */
    String vehicleLength;
    String vehicleType;
    /**
     * When empty, a 不限 entry is placed first in each fetched list. Any non-empty value from the
     * intent suppresses that entry.
     */
    String isLimit;

    /**
     * Overwritten by whichever of the two fetched lists is built last.
     */
    JSONArray array_length;
    LinearLayout user_car_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_select_condition);
        submit_button = findViewById(R.id.submit_button);
        center_title = findViewById(R.id.base_center_title);
        user_car_layout = findViewById(R.id.user_car_layout);
        center_title.setText("用车条件");
        base_left = findViewById(R.id.base_left);
        base_left.setOnClickListener(this);

        submit_button.setOnClickListener(this);
        base_right = findViewById(R.id.base_right);
        base_right.setVisibility(View.GONE);

        // Set before the intent is read, so the 不限 entry is added by default.
        isLimit = "";
        // 用车
        recyclelistuser_car = findViewById(R.id.recyclelistuser_car);
        recyclelistuser_car.setHasFixedSize(true);
        recyclelistuser_car.setNestedScrollingEnabled(false);
        // The usage and length grids use five columns; the type grid uses two.
        GridLayoutManager linearLayoutManageruser_car = new GridLayoutManager(context,5);
        recyclelistuser_car.setLayoutManager(linearLayoutManageruser_car);
        recyclelistuser_carAdapter = new Plug_Adapter_Select_Qurey(context);
        recyclelistuser_carAdapter.setOnRecyclerViewListener(new Plug_Adapter_Select_Qurey.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the adapter's current array directly, so when 不限 is present
                // at index 0, tapping it stores the label 不限.
                JSONObject obj = recyclelistuser_carAdapter.getArrayData().optJSONObject(position);
                try {
                    // Only the label is kept. There is no deselect path, so a choice can be
                    // replaced but not removed.
                    backData.put(USER_CAR, obj.optString("label"));
                } catch (JSONException e) {

                }

            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        recyclelistuser_car.setAdapter(recyclelistuser_carAdapter);


        // 长度
        recyclelist_lenth = findViewById(R.id.recyclelist_lenth);
        recyclelist_lenth.setHasFixedSize(true);
        recyclelist_lenth.setNestedScrollingEnabled(false);
        GridLayoutManager linearLayoutManager1 = new GridLayoutManager(context, 5);
        recyclelist_lenth.setLayoutManager(linearLayoutManager1);
        recyclelist_lenthAdapter = new Plug_Adapter_Select_Qurey(context);
        recyclelist_lenthAdapter.setOnRecyclerViewListener(new Plug_Adapter_Select_Qurey.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                JSONObject obj = recyclelist_lenthAdapter.getArrayData().optJSONObject(position);
                try {
                    backData.put(VEHICLE_LENGTH, obj.optString("label"));
                } catch (JSONException e) {

                }

            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        recyclelist_lenth.setAdapter(recyclelist_lenthAdapter);
        // 车型
        recyclelist_type = findViewById(R.id.recyclelist_type);
        recyclelist_type.setHasFixedSize(true);
        recyclelist_type.setNestedScrollingEnabled(false);
        GridLayoutManager linearLayoutManager = new GridLayoutManager(context, 2);
        recyclelist_type.setLayoutManager(linearLayoutManager);
        recyclelist_typeAdapter = new Plug_Adapter_Select_Qurey(context);
        recyclelist_typeAdapter.setOnRecyclerViewListener(new Plug_Adapter_Select_Qurey.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // Both the label and the value code are stored. The 不限 entry has no "value", so
                // tapping it stores "" as VEHICLE_TYPE_CODE, because optString returns "" for a
                // missing key.
                JSONObject obj = recyclelist_typeAdapter.getArrayData().optJSONObject(position);
                try {

                    backData.put(VEHICLE_TYPE, obj.optString("label"));
                    backData.put(VEHICLE_TYPE_CODE, obj.optString("value"));
                } catch (JSONException e) {
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                return false;
            }
        });
        recyclelist_type.setAdapter(recyclelist_typeAdapter);


        // Each string extra takes effect only when it is non-empty; otherwise the defaults set
        // above remain.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (!AppUtil.isEmpty(bundle.getString("vehicleLength"))) {
                this.vehicleLength = bundle.getString("vehicleLength");
            }
            if (!AppUtil.isEmpty(bundle.getString("vehicleType"))) {
                this.vehicleType = bundle.getString("vehicleType");
            }
            // Any non-empty "usercar" extra hides the usage section. The list is still loaded
            // below, but with no possible tap, USER_CAR never enters backData.
            if (!AppUtil.isEmpty(bundle.getString("usercar"))) {
                user_car_layout.setVisibility(View.GONE);
                recyclelistuser_car.setVisibility(View.GONE);

            }
            if (!AppUtil.isEmpty(bundle.getString("isLimit"))) {
                isLimit = bundle.getString("isLimit");

            }

        }


        // This must run after the adapters and intent values are set, because the response handler
        // reads vehicleLength, vehicleType and isLimit. USER_CAR fills synchronously, while the
        // two fetches complete later in either order.
        getCartype(USER_CAR);
        getCartype(VEHICLE_LENGTH);
        getCartype(VEHICLE_TYPE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Back closes the screen without calling the callback, so the caller receives nothing.
        if (id == R.id.base_left) {
            finish();
        }


        if (id == R.id.submit_button) {
            // The callback is looked up at submit time, so whatever was last registered on the
            // singleton receives the data. If none is registered, the selection is dropped and the
            // screen still closes.
            Plug_Activity_Select_Condition_Back_Data.OnBackData onBackData = Plug_Activity_Select_Condition_Back_Data.getInstance().getOnBackData();
            // allparam refers to the same object as backData, not a copy.
            JSONObject allparam = backData;
            if (allparam != null) {
                if (onBackData != null) {
                    onBackData.back(allparam);
                }
            }
            finish();
        }

    }

    /**
     * Fills one grid. USER_CAR is filled synchronously from getUserDataCar; any other key is
     * posted as dictType and its grid is filled when the response arrives.
     */
    public void getCartype(final String type) {

        if(type.equals(USER_CAR)){
            recyclelistuser_carAdapter.setArrayData(getUserDataCar());
            recyclelistuser_carAdapter.notifyDataSetChanged();
        }else{
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("dictType", type);
            } catch (JSONException e) {

            }
            // UI work arising from this callback (toast and adapter updates) is posted with
            // runOnUiThread.
            AppUtil.postHttp(BaseManage.URL_v1_driver_basicDict_list, jsonObject, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "获取数据失败,请检查网络后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    Log.e("type111", type);
                    // The body is read as a string once and then parsed.
                    String string = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(string);
                        final JSONArray jsonArray = jsonObject.optJSONArray("data");
                        int code = jsonObject.optInt("code");

                        // Every parsed response code is passed here, whatever its value.
                        Plug_Tool.forLogin(context, code);

                        // Only code 0 updates the grid; other codes leave it unchanged and show
                        // nothing.
                        if (code == 0) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    JSONArray arrayItem = new JSONArray();
                                    try {
                                        // For example, with vehicleLength "4.2", a fetched item
                                        // labelled "4.2" gets select_stata "1", and backData
                                        // receives VEHICLE_LENGTH "4.2". The same test runs
                                        // against both the length and the type list.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject data = jsonArray.optJSONObject(i);
                                            if (data.optString("label").equals(vehicleLength) || data.optString("label").equals(vehicleType)) {
                                                //  车长,车型的预选信息由上一页面传入
                                                if (data.optString("label").equals(vehicleLength)) {
                                                    backData.put(VEHICLE_LENGTH, vehicleLength);

                                                }
                                                if (data.optString("label").equals(vehicleType)) {
                                                    backData.put(VEHICLE_TYPE, vehicleType);
                                                    // The code comes from the matched item, because the
                                                    // caller passes only the type label.
                                                    backData.put(VEHICLE_TYPE_CODE,data.optString("value"));
                                                }
                                                data.put("select_stata", "1");
                                            }
                                            arrayItem.put(data);
                                        }

                                        // The list is built as the optional 不限 entry followed by
                                        // the fetched items in order. With 不限 present, fetched
                                        // item i ends up at position i+1, which is the index the
                                        // tap handlers read.
                                        final JSONArray new_item_ = new JSONArray();
                                        // 判断是否可以选择不限
                                        if (AppUtil.isEmpty(isLimit)) {
                                            new_item_.put(new JSONObject() {
                                                {
                                                    put("label", "不限");
                                                }
                                            });


                                        }
                                        for (int j = 0; j < arrayItem.length(); j++) {
                                            new_item_.put(arrayItem.optJSONObject(j));

                                        }


                                        // The request key decides which adapter receives the list.
                                        if (type.equals(VEHICLE_LENGTH)) {
                                            recyclelist_lenthAdapter.setArrayData(new_item_);
                                            recyclelist_lenthAdapter.notifyDataSetChanged();
                                        }

                                        if (type.equals(VEHICLE_TYPE)) {
                                            recyclelist_typeAdapter.setArrayData(new_item_);
                                            recyclelist_typeAdapter.notifyDataSetChanged();
                                        }

                                        array_length = new_item_;

                                    } catch (JSONException e) {

                                    }
                                }

                                ;

                            });

                        }
                    } catch (JSONException e) {
                        // A parse failure is only logged, and the grid keeps its previous
                        // contents.
                        e.printStackTrace();
                    }
                }
            });
        }

    }


    /**
     * Returns three fixed label-only items with 不限 first, whatever isLimit holds.
     */
    private  JSONArray getUserDataCar(){

        JSONArray jsonArray = new JSONArray () {
            {
                try {
                    put(new JSONObject() {
                        {
                            put("label", "不限");
                        }
                    });
                    put(new JSONObject() {
                        {
                            put("label", "整车");
                        }
                    });
                    put(new JSONObject() {
                        {
                            put("label", "零担");
                        }
                    });
                } catch (JSONException e) {
                }
            }
        };

        return jsonArray;
    }
}
