/*
 * Shows two pageable driver lists on one screen, switched by header tabs: a cooked-car list of the
 * consignor's regular vehicles and an empty-car list of posted free capacity. The loading-area,
 * unloading-area and vehicle type/length filters are picked in separate plug activities, which
 * report back through singleton callbacks. Those callbacks update the shared filter fields and
 * reload the cooked list from page zero. Both list loaders build the same filter body from these
 * fields and send it with getHttp; on code 0, on the UI thread, they replace the adapter data when
 * their page index is zero and append otherwise. Each cooked row also offers calling, a detail
 * screen, long-press deletion and a location lookup that chains up to three POST requests,
 * possibly through a fee confirmation dialog.
 */
package shy.zkwl.consignor;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.noober.menu.FloatMenu;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.base.activitylauncher.ActivityLauncher;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;
import com.meltenex.base.manage.util.View_Head_Select_Button;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Activity_Select_Area;
import shy.zkwl.plug.Plug_Activity_Select_Area_Back;
import shy.zkwl.plug.Plug_Activity_Select_Car_Type;
import shy.zkwl.plug.Plug_Activity_Select_Car_Type_Back;
import shy.zkwl.plug.Plug_Tool;

/**
 * Activity that is also the click listener for the header add button, the back area and the three
 * filter fields; every click it receives goes to ActivityBase.onClick before its own checks.
 */
public class CSN_View_Car extends ActivityBase implements View.OnClickListener {

    /**
     * Header holding the two tab labels and the add button; its child views are looked up inside
     * it rather than in the whole layout.
     */
    View_Head_Select_Button view_head_selectButton;
    /**
     * Only one of the two lists is visible at a time; the tab callback toggles them.
     */
    ShyRecyclerListView car_cooked;
    ShyRecyclerListView car_empty;
    /**
     * Last area object returned by the picker for the loading field; its area text decides whether
     * its code is sent, and null means no area has been chosen yet.
     */
    JSONObject loadingArea_v;
    /**
     * Same as the loading area, for the unloading field.
     */
    JSONObject unloadingArea_v;
    TextView loadingArea;
    TextView unloadingArea;
    TextView type;
    /**
     * Page index of the empty-car list; each request asks for 30 rows at offset offset_empty * 30,
     * so index 2 fetches rows 60 to 89, and zero makes the response replace the list instead of
     * appending.
     */
    int offset_empty = 0;
    /**
     * Page index of the cooked list, with the same 30-row rule; every filter change and every
     * deletion resets it to zero before reloading.
     */
    int page = 0;
    /**
     * Current vehicle type and length selection, one JSONArray per key. Starting both arrays with
     * 不限 lets the first request find both keys and send empty strings for them, and this same
     * object is handed back to the type picker as its preset.
     */
    JSONObject car_type_object = new JSONObject() {{
        try{
            put("vehicleType", new JSONArray(){{
                put("不限");
            }});
            put("vehicleLength", new JSONArray(){{
                put("不限");
            }});
        }catch(JSONException e){ }
    }};
    /**
     * Last sheng, shi and qu objects picked for the loading field, kept only to be passed back to
     * the area picker on its next open.
     */
    JSONObject sheng_load = new JSONObject();
    JSONObject shi_load = new JSONObject();
    JSONObject qu_load = new JSONObject();
    /**
     * Same three objects for the unloading field.
     */
    JSONObject sheng_unload = new JSONObject();
    JSONObject shi_unload = new JSONObject();
    JSONObject qu_unload = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csn_view_cooked_car);
        // All view wiring and the first two requests happen in init, after the layout is set so
        // findViewById can resolve the ids.
        init();
    }
    /**
     * Wires the header, tabs, filter fields and both lists, then starts the first load of each
     * list; the list callbacks registered here move the page indexes on scroll and on
     * pull-to-refresh.
     */
    private void init() {
        view_head_selectButton = (View_Head_Select_Button)findViewById(R.id.view_head_two);
        // base_right_message and base_left are fields inherited from ActivityBase; here they are
        // pointed at views inside this header.
        base_right_message = (TextView) view_head_selectButton.findViewById(R.id.base_right_message);
        base_right_message.setText("添加");
        // Its clicks reach this class's onClick, which opens the add-vehicle screen.
        base_right_message.setOnClickListener(this);
        base_right_message.setVisibility(View.VISIBLE);
        // The image variant of the right-side button is hidden so only the text shows.
        view_head_selectButton.findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        base_left = (ViewGroup) view_head_selectButton.findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        car_cooked = (ShyRecyclerListView)findViewById(R.id.car_cooked);
        car_empty = (ShyRecyclerListView)findViewById(R.id.car_empty);
        // Tabs are matched by label text, so the strings passed here must equal those compared in
        // the callback; the add button is shown only with the cooked list, which is the list
        // reloaded after a successful add.
        view_head_selectButton.AddTextViews(new JSONArray(){{
            put("熟车");
            put("空车");
        }}, new View_Head_Select_Button.OnBack() {
            @Override
            public void back(String str) {
                if(str.equals("熟车")){
                    car_cooked.setVisibility(View.VISIBLE);
                    car_empty.setVisibility(View.GONE);
                    base_right_message.setVisibility(View.VISIBLE);
                }
                if(str.equals("空车")){
                    car_cooked.setVisibility(View.GONE);
                    car_empty.setVisibility(View.VISIBLE);
                    base_right_message.setVisibility(View.GONE);
                }
            }
        });
        type = (TextView)findViewById(R.id.type);
        type.setOnClickListener(this);
        loadingArea = (TextView)findViewById(R.id.loadingArea);
        loadingArea.setOnClickListener(this);
        unloadingArea = (TextView)findViewById(R.id.unloadingArea);
        unloadingArea.setOnClickListener(this);

        // Cooked-list row binding plus its load-more and refresh hooks; three display keys are
        // written into each row's JSONObject before the texts are set from it.
        car_cooked.setItemView(R.layout.csn_view_cooked_car_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, final JSONArray data) {
                final JSONObject obj = data.optJSONObject(position);
                // status 1 gives 开工, and any other value gives 未开工, including a missing one, which
                // optInt reads as 0; count is read with "0" passed as its fallback, so a row
                // without it shows 合作0次.
                int status = obj.optInt("status");
                String count = Plug_Tool.optString(obj,"count","0");
                String vehicleType = obj.optString("vehicleType");
                String vehicleLength = obj.optString("vehicleLength");
                Plug_Tool.setText(view.findViewById(R.id.areaName),obj,"areaName");
                try{
                    obj.put("status_v",status == 1 ? "开工" : "未开工");
                    // Type and length are joined with a slash, so type A and length B become A/B;
                    // a missing key reads as an empty string, giving A/.
                    obj.put("vehicleType_v",vehicleType + "/" + vehicleLength);
                    obj.put("count_v","合作"+count+"次");
                }catch(JSONException e){ }
                Plug_Tool.setText(view.findViewById(R.id.count),obj,"count_v");
                Plug_Tool.setText(view.findViewById(R.id.driverName),obj,"driverName");
                Plug_Tool.setText(view.findViewById(R.id.status),obj,"status_v");
                Plug_Tool.setText(view.findViewById(R.id.vehicleNumber),obj,"vehicleNumber");
                Plug_Tool.setText(view.findViewById(R.id.vehicleType),obj,"vehicleType_v");
                Plug_Tool.setText(view.findViewById(R.id.recentDate),obj,"recentDate");
                Plug_Tool.setText(view.findViewById(R.id.areaName),obj,"areaName","暂无定位");
                Plug_Tool.setImageBrowse(context,view.findViewById(R.id.driverHeadIcon),obj,"driverHeadIcon");

                view.findViewById(R.id.carLocationBtn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Starts the location chain: the pay check decides whether to locate
                        // directly, to query the fee settings first, or only to show the server
                        // message.
                        URL_consignor_sinoivoPay(obj);
                    }
                });
                view.findViewById(R.id.phone_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dials the driverPhone of the row bound at this position, captured
                        // through the final obj.
                        String phone = obj.optString("driverPhone");
                        String sys_clienuser_id = obj.optString("id");//用户id；
                        Plug_Tool.usePhone(context,phone,sys_clienuser_id);
                    }
                });
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // The whole row travels as its JSON text under data, together with its id
                        // field as driverId, so the detail screen receives the row without another
                        // request.
                        bundle.putString("data",obj + "");
                        bundle.putString("driverId",Plug_Tool.optString(obj,"id"));
                        intent.putExtras(bundle);
                        intent.setClass(context,CSN_Activity_Driver_Info.class);
                        startActivity(intent);
                    }
                });

                //为View定义长按事件
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        //创建悬浮菜单对象
                        FloatMenu floatMenu = new FloatMenu(CSN_View_Car.this);
                        //构建菜单内容
                        floatMenu.items("删除");
                        //显示菜单
                        floatMenu.show(point);
                        // The menu has one item, so the clicked position is ignored; deletion uses
                        // the row's driverId field, not the id field used for calling and for the
                        // detail screen.
                        floatMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
                            @Override
                            public void onClick(View v, int position) {
                                String driverId = Plug_Tool.optString(obj,"driverId");
                                URL_consignor_commonVehicle_removeCar(driverId);
                            }
                        });
                        // Returning true consumes the long press, so the plain click handler does
                        // not also fire.
                        return true;
                    }
                });
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int position) {
                // The page is advanced before the request, and a nonzero page makes the response
                // append; an empty later page only shows a toast.
                page += 1;
                URL_consignor_commonVehicle_getPullLoading();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                // Zero makes the response replace the whole list.
                page = 0;
                URL_consignor_commonVehicle_getPullLoading();
            }
        });
        // Empty-car row binding; this list has no long-press menu and no location button.
        car_empty.setItemView(R.layout.csn_view_emptycar_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, final JSONArray data) {
                final JSONObject obj = data.optJSONObject(position);
                // The route text is the two area strings joined by a dash.
                String address = Plug_Tool.optString(obj,"loadingArea") + " - " + Plug_Tool.optString(obj,"unloadingArea");
                Plug_Tool.setText(view.findViewById(R.id.address),address);

                String weight = Plug_Tool.optString(obj,"weight");
                String volume = Plug_Tool.optString(obj,"volume");
                String vehicleType = Plug_Tool.optString(obj,"vehicleType");
                String vehicleLength = Plug_Tool.optString(obj,"vehicleLength");
                // Joins only the nonempty parts, each followed by a comma except the length; for
                // example, weight 10, no volume, type A and no length give "10 吨,A,".
                String statas_all = "";
                if(!weight.equals("")){
                    statas_all += weight + " 吨,";
                }
                if(!volume.equals("")){
                    statas_all +=  volume + ",";
                }
                if(!vehicleType.equals("")){
                    statas_all +=  vehicleType + ",";
                }
                if(!vehicleLength.equals("")){
                    statas_all +=  vehicleLength;
                }

                Plug_Tool.setText(view.findViewById(R.id.statas_all),statas_all);
                Plug_Tool.setImageBrowse(context,view.findViewById(R.id.headIcon),obj,"headIcon");
                String name_vehicleNumber = Plug_Tool.optString(obj,"name") + Plug_Tool.optString(obj,"vehicleNumber");
                Plug_Tool.setText(view.findViewById(R.id.name_vehicleNumber),name_vehicleNumber);

                String createDate = Plug_Tool.optString(obj,"createDate");
                if(!createDate.equals("")){
                    // createDate is parsed as a long and passed with the current Date.getTime
                    // value, in milliseconds, to Util_Project.mathDataDistanceDetails, whose text
                    // is shown; an empty createDate skips this step.
                    long long_now_ = new Date().getTime();
                    long long_create_ = new Long(createDate);
                    String day = Util_Project.mathDataDistanceDetails(long_now_,long_create_);
                    Plug_Tool.setText(view.findViewById(R.id.recentDate_v),day);
                }
                view.findViewById(R.id.phone_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the cooked list, the number here comes from the phone field.
                        String phone = obj.optString("phone");
                        String sys_clienuser_id = obj.optString("id");//用户id；
                        Plug_Tool.usePhone(context,phone,sys_clienuser_id);
                    }
                });

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        // Only the row's JSON text is passed; no driverId extra is added for this
                        // screen.
                        bundle.putString("data",obj + "");
                        intent.putExtras(bundle);
                        intent.setClass(context,CSN_Activity_EmptyCar_Info.class);
                        startActivity(intent);
                    }
                });
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int position) {
                // Appends whatever comes back, even an empty list, with no end-of-data toast.
                offset_empty += 1;
                URL_consignor_emptyCargo_list();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                // Reset to zero so the next response replaces the list.
                offset_empty = 0;
                URL_consignor_emptyCargo_list();
            }
        });
        // Both lists load at once on start; each response goes to its own list, and both indexes
        // are zero here, so each response replaces its list's data.
        URL_consignor_commonVehicle_getPullLoading();
        URL_consignor_emptyCargo_list();
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        if(v.getId() == R.id.loadingArea || v.getId() == R.id.unloadingArea) {
            // v is captured so one callback can tell the two area fields apart and write into the
            // TextView that was tapped.
            Plug_Activity_Select_Area_Back.getInstance().setOnBack(new Plug_Activity_Select_Area_Back.OnBackData() {
                @Override
                public void back(JSONObject sheng, JSONObject shi, JSONObject qu, JSONObject obj) {
                    TextView textView = (TextView) v;

                    if(v.getId() == R.id.loadingArea){
                        loadingArea_v = obj;
                        // A null level is stored as an empty object so that its toString can be
                        // sent to the picker next time.
                        sheng_load = sheng == null ? new JSONObject() : sheng;
                        shi_load = shi == null ? new JSONObject() : shi;
                        qu_load = qu == null ? new JSONObject() : qu;
                    }
                    if(v.getId() == R.id.unloadingArea){
                        unloadingArea_v = obj;
                        sheng_unload = sheng == null ? new JSONObject() : sheng;
                        shi_unload = shi == null ? new JSONObject() : shi;
                        qu_unload = qu == null ? new JSONObject() : qu;
                    }
                    // An empty area or 全国 is shown as 全国; the request builders apply the same test
                    // and then send an empty code.
                    String area = obj.optString("area");
                    if(obj == null || area.equals("") || area.equals("全国"))
                        textView.setText("全国");
                    else
                        textView.setText(area);
                    // Only the cooked list is reloaded after an area change; the empty-car list
                    // picks up the new filter on its next refresh or load, since its builder reads
                    // the same fields.
                    page = 0;
                    URL_consignor_commonVehicle_getPullLoading();
                }
            });
            Intent intent = new Intent();
            intent.setClass(context, Plug_Activity_Select_Area.class);
            Bundle bundle = new Bundle();
            // limit and countrywide are picker options taken from Plug_Activity_Select_Area; the
            // previous sheng, shi and qu for the tapped field are sent along.
            bundle.putString("limit", Plug_Activity_Select_Area.limitQu);
            bundle.putInt("countrywide",1);
            if(v.getId() == R.id.loadingArea){
                bundle.putString("sheng", sheng_load.toString());
                bundle.putString("shi",shi_load.toString());
                bundle.putString("qu",qu_load.toString());
            }
            if(v.getId() == R.id.unloadingArea){
                bundle.putString("sheng", sheng_unload.toString());
                bundle.putString("shi", shi_unload.toString());
                bundle.putString("qu", qu_unload.toString());
            }
            intent.putExtras(bundle);
            startActivity(intent);
        }

        if(v.getId() == R.id.type) {
            Intent intent = new Intent();
            // The callback replaces the whole selection and rebuilds the type label from it.
            Plug_Activity_Select_Car_Type_Back.getInstance().setOnBack(new Plug_Activity_Select_Car_Type_Back.OnBackData() {
                @Override
                public void back(JSONObject data) {
                    car_type_object = data;
                    // Builds a comma-led string from every value that is not 不限. A key holding
                    // only 不限 sets the string to 不限 when nothing has been collected yet, and a
                    // later real value drops that 不限 again. Example: if keys() yields vehicleType
                    // [不限] and then vehicleLength [B], the string goes from "" to 不限 to ",B", and
                    // replaceFirst leaves B; two real values A and B give ",A,B" and then A,B.
                    Iterator iterator = car_type_object.keys();
                    String typeLengthArrayStr = "";
                    while (iterator.hasNext()) {
                        String key = (String) iterator.next();
                        JSONArray obj = car_type_object.optJSONArray(key);
                        if (obj != null && obj.length() > 0) {
                            for (int i = 0; i < obj.length(); i++) {
                                String str = obj.optString(i);
                                if (!str.equals("不限")) {
                                    typeLengthArrayStr = (typeLengthArrayStr.equals("不限") ? "" : typeLengthArrayStr) + "," + str;
                                }
                            }
                            if (typeLengthArrayStr.equals("")) {
                                typeLengthArrayStr = "不限";
                            }
                        }
                    }
                    // An empty result means no key held a nonempty array, so the label and the
                    // list are left unchanged.
                    if(!typeLengthArrayStr.equals("")){
                        typeLengthArrayStr = typeLengthArrayStr.replaceFirst(",","");
                        type.setText(typeLengthArrayStr);
                        page = 0;
                        URL_consignor_commonVehicle_getPullLoading();
                    }
                }
            });
            intent.setClass(context, Plug_Activity_Select_Car_Type.class);
            Bundle bundle = new Bundle();
            bundle.putString("data", car_type_object.toString());
            bundle.putString("VehicleType", Plug_Activity_Select_Car_Type.VehicleType);
            // Each side allows one choice, which matches the request builders because they read
            // only index 0 of each array; 不限 is passed as the extra option.
            bundle.putInt("VehicleType_max", 1);
            bundle.putString("VehicleType_other_array", new JSONArray(){{put("不限");}}.toString());
            bundle.putInt("VehicleType_isEditother",1);

            bundle.putString("VehicleLength", Plug_Activity_Select_Car_Type.VehicleLength);
            bundle.putInt("VehicleLength_max", 1);
            bundle.putString("VehicleLength_other_array", new JSONArray(){{put("不限");}}.toString());
            bundle.putInt("VehicleLength_isEditother",1);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        if(v.getId() == R.id.base_right_message){
            // ActivityLauncher delivers the add screen's result to this callback; only RESULT_OK
            // reloads the cooked list, and page is left as it is.
            ActivityLauncher.init(this).startActivityForResult(CSN_Activity_Cooked_Car_Add.class, new ActivityLauncher.Callback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    if (resultCode == RESULT_OK){
                        URL_consignor_commonVehicle_getPullLoading();
                    }
                }
            });
        }
    }

    /**
     * Loads one 30-row page of the cooked list using the current area and vehicle filters; the
     * response is replaced or appended according to page as read on the UI thread.
     */
    private void URL_consignor_commonVehicle_getPullLoading(){
        JSONObject object = new JSONObject();
        try{
            // The offset is page * 30, so page 1 asks for rows 30 to 59.
            object.put("offset",page * 30);
            object.put("limit", 30);
            // An unset area, or one whose area text is empty or 全国, sends an empty
            // loadingAreaCode; otherwise the picker object's code is sent.
            if(loadingArea_v != null){
                String loadingAreaName = loadingArea_v.optString("area");
                if(loadingAreaName != null && !loadingAreaName.equals("全国") && !loadingAreaName.equals(""))
                    object.put("loadingAreaCode",loadingArea_v.optString("code"));
                else
                    object.put("loadingAreaCode","");
            }else {
                object.put("loadingAreaCode","");
            }
            if(unloadingArea_v != null){
                String unloadingAreaName = unloadingArea_v.optString("area");
                if(unloadingAreaName != null && !unloadingAreaName.equals("全国") && !unloadingAreaName.equals(""))
                    object.put("unloadingAreaCode",unloadingArea_v.optString("code"));
                else
                    object.put("unloadingAreaCode","");
            }else {
                object.put("unloadingAreaCode","");
            }

            // Only the first element of each array is sent, with 不限 turned into an empty string;
            // for example, vehicleLength [B] sends B, and vehicleType [不限] sends an empty
            // vehicleType.
            if(car_type_object.length() > 0){
                JSONArray vehicleLengthArray = car_type_object.optJSONArray("vehicleLength");
                if(vehicleLengthArray.length() > 0){
                    String vehicle = vehicleLengthArray.optString(0);
                    object.put("vehicleLength",vehicle.equals("不限") ? "" : vehicle);
                }
                JSONArray vehicleTypeArray = car_type_object.optJSONArray("vehicleType");
                if(vehicleTypeArray.length() > 0){
                    String vehicle = vehicleTypeArray.optString(0);
                    object.put("vehicleType",vehicle.equals("不限") ? "" : vehicle);
                }
            }

        }catch(JSONException e){ }
        // getHttp is inherited; onFailure is empty, nonzero codes skip the list update, and
        // adapter changes are posted with runOnUiThread.
        getHttp(BaseManage.URL_v1_consignor_commonVehicle_getPullLoading, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try{
                    final JSONObject obj = new JSONObject(string);
                    int code = obj.optInt("code");
                    // Every code is handed to Plug_Tool.forLogin before the success check.
                    Plug_Tool.forLogin(context,code);
                    if(code == 0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Page 0 replaces the adapter data and any later page appends; an
                                // empty later page shows only the end-of-data toast.
                                if(page == 0){
                                    JSONArray array = obj.optJSONObject("data").optJSONArray("list");
                                    car_cooked.getShyAdapte().setDataArray(array);
                                }else {
                                    JSONArray array = obj.optJSONObject("data").optJSONArray("list");
                                    if(array.length() == 0){
                                        Util_Toast.show("没有更多的数据");
                                    }else {
                                        car_cooked.getShyAdapte().addDataArray(array);
                                    }
                                }
                            }
                        });
                    }
                }catch(JSONException e){ }
            }
        });
    }

    /**
     * Same filter body and paging as the cooked-list loader, but driven by offset_empty and
     * applied to the empty-car list.
     */
    private void URL_consignor_emptyCargo_list(){
        JSONObject object = new JSONObject();
        try{
            object.put("limit", 30);
            // offset_empty 3 asks for rows 90 to 119.
            object.put("offset",offset_empty * 30);
            if(loadingArea_v != null){
                String loadingAreaName = loadingArea_v.optString("area");
                if(loadingAreaName != null && !loadingAreaName.equals("全国") && !loadingAreaName.equals(""))
                    object.put("loadingAreaCode",loadingArea_v.optString("code"));
                else
                    object.put("loadingAreaCode","");
            }else {
                object.put("loadingAreaCode","");
            }
            if(unloadingArea_v != null){
                String unloadingAreaName = unloadingArea_v.optString("area");
                if(unloadingAreaName != null && !unloadingAreaName.equals("全国") && !unloadingAreaName.equals(""))
                    object.put("unloadingAreaCode",unloadingArea_v.optString("code"));
                else
                    object.put("unloadingAreaCode","");
            }else {
                object.put("unloadingAreaCode","");
            }
            // The vehicle filters come from the same shared selection as the cooked list: first
            // element only, with 不限 sent as empty.
            if(car_type_object.length() > 0){
                JSONArray vehicleLengthArray = car_type_object.optJSONArray("vehicleLength");
                if(vehicleLengthArray.length() > 0){
                    String vehicle = vehicleLengthArray.optString(0);
                    object.put("vehicleLength",vehicle.equals("不限") ? "" : vehicle);
                }
                JSONArray vehicleTypeArray = car_type_object.optJSONArray("vehicleType");
                if(vehicleTypeArray.length() > 0){
                    String vehicle = vehicleTypeArray.optString(0);
                    object.put("vehicleType",vehicle.equals("不限") ? "" : vehicle);
                }
            }

        }catch(JSONException e){ }
        getHttp(BaseManage.URL_v1_consignor_emptyCargo_list, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try{
                    final JSONObject obj = new JSONObject(string);
                    int code = obj.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    if(code == 0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Zero replaces the list; later pages append even when they are
                                // empty.
                                if(offset_empty == 0){
                                    JSONArray array = obj.optJSONObject("data").optJSONArray("list");
                                    car_empty.getShyAdapte().setDataArray(array);
                                }else {
                                    JSONArray array = obj.optJSONObject("data").optJSONArray("list");
                                    car_empty.getShyAdapte().addDataArray(array);
                                }
                            }
                        });
                    }
                }catch(JSONException e){ }
            }
        });
    }

    /**
     * First step of the location lookup: posts the row's vehicleNumber to the pay check and
     * branches on the returned code on the UI thread.
     */
    private void URL_consignor_sinoivoPay(final JSONObject obj) {
        JSONObject object = new JSONObject();
        try {
            object.put("vehicleNumber", obj.optString("vehicleNumber"));
        } catch (JSONException e) {
        }
        postHttp("/v1/location/getSinoivoPay", object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(string);
                    final int code =bodyObj.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Code 0 locates at once, with the lbsMoney from this response; 201 or
                            // 202 show the message and then query the fee settings; any other code
                            // only shows the message.
                            if (code == 0) {
                                URL_consignor_locateNow(obj, bodyObj.optString("lbsMoney"));
                            } else if (code == 201 || code == 202) {
                                Util_Toast.show(bodyObj.optString("msg"));
                                URL_consignor_sysparam(obj);
                            } else {
                                Util_Toast.show(bodyObj.optString("msg"));
                            }
                        }
                    });

                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Final step: posts vehicleNumber, driverId and the amount to charge, and on code 0 shows the
     * reported position in a one-button dialog.
     */
    private void URL_consignor_locateNow(final JSONObject obj, final String lbsMoney) {
        JSONObject object = new JSONObject();
        try {
            // obj here is the cooked-list row, so driverId comes from its driverId field; lbsMoney
            // is whatever string the caller passed, such as 0 from the free path.
            object.put("vehicleNumber", obj.optString("vehicleNumber"));
            object.put("driverId", obj.optString("driverId"));
            object.put("lbsMoney", lbsMoney);
        } catch (JSONException e) {
        }
        postHttp("/v1/location/locateNow", object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    // This obj shadows the row parameter and holds the parsed response.
                    final JSONObject obj = new JSONObject(string);
                    final int code =obj.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                JSONObject object = null;
                                try{
                                    object = obj.getJSONObject("data");
                                }catch(JSONException e){ e.printStackTrace(); }
                                // The content is createDate formatted as yyyy-MM-dd HH:mm followed
                                // directly by the adr text, both read from the data object.
                                new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                        .setTitleText("车辆位置")
                                        .setContentText(AppUtil.timeStampToDate(object.optLong("createDate"), "yyyy-MM-dd HH:mm") + object.optString("adr"))
                                        .setConfirmText("确定")
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.dismissWithAnimation();
                                            }
                                        })
                                        .show();

                            } else {
                                Util_Toast.show(obj.optString("msg"));
                            }
                        }
                    });

                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Fee step, reached on codes 201 and 202: posts the driver's phone and id to the
     * system-parameter query, then uses location_fee to decide whether to ask before locating.
     */
    private void URL_consignor_sysparam(final JSONObject obj) {
        JSONObject object = new JSONObject();
        try {
            object.put("phone", obj.optString("driverPhone"));
            object.put("driverId", obj.optString("driverId"));
        } catch (JSONException e) {
        }
        postHttp("/v1/sysParam/all", object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(string);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(bodyObj == null){
                                Util_Toast.show(bodyObj.optString("数据有误，请联系管理员"));
                            }else {
                                // A missing location_fee, or one that is not a positive number,
                                // locates at once with 0; optDouble gives NaN for a non-numeric
                                // value, and NaN > 0 is false, so that case also goes free. For
                                // example, 0.5 opens the confirm dialog stating 0.5 per lookup,
                                // while 0 skips the dialog.
                                if (bodyObj.isNull("location_fee") || !(bodyObj.optDouble("location_fee") > 0)) {
                                    URL_consignor_locateNow(obj, "0");
                                } else
                                    new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                            .setTitleText("掌控车联网平台")
                                            .setContentText("采用基站定位，每次扣费" + bodyObj.optString("location_fee") + "元")
                                            .setConfirmText("  确定  ")
                                            .setCancelText("  取消  ")
                                            .showCancelButton(true)
                                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismissWithAnimation();
                                                    // Confirming passes the fee text unchanged as
                                                    // lbsMoney; cancelling only closes the dialog.
                                                    URL_consignor_locateNow(obj, bodyObj.optString("location_fee"));
                                                }
                                            })
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                    sweetAlertDialog.dismissWithAnimation();
                                                }
                                            })
                                            .show();
                            }
                        }
                    });

                } catch (JSONException e) {
                }
            }
        });
    }


    /**
     * Screen coordinates of the latest finger-down, used as the anchor of the long-press menu.
     */
    private Point point = new Point();
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Recorded before dispatch on every ACTION_DOWN, so when a long press fires the point
        // holds where that press began.
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            point.x = (int) event.getRawX();
            point.y = (int) event.getRawY();
        }
        // The event still goes through normal dispatch; this override only observes it.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Deletes a regular vehicle by driverId; on success it shows a toast, resets page to 0 and
     * reloads, so the removed row drops out of a fresh first page.
     */
    private void URL_consignor_commonVehicle_removeCar(String driverId){
        JSONObject object = new JSONObject();
        try{
            object.put("driverId",driverId);
        }catch(JSONException e){ }
        postHttp(BaseManage.URL_v1_consignor_commonVehicle_removeCar, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // This toast is the only feedback when the request does not complete.
                Util_Toast.show("请求失败");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try{
                    final JSONObject obj = new JSONObject(string);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Here the code is read and forLogin is called on the UI thread,
                            // unlike in the other handlers.
                            int code = obj.optInt("code");
                            Plug_Tool.forLogin(context,code);
                            if(code == 0){
                                Util_Toast.show("操作成功");
                                page = 0;
                                URL_consignor_commonVehicle_getPullLoading();
                            }else {
                                String msg = obj.optString("msg");
                                Util_Toast.show(msg);
                            }
                        }
                    });
                }catch(JSONException e){ }
            }
        });

    }
}
