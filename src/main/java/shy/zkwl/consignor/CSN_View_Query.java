/*
 * Shows a paged list of goods fetched from the server, filtered by loading area, unloading area
 * and vehicle type. Tapping a filter label registers a callback on a singleton and then opens a
 * picker activity; the callback stores the choice, updates the label and sends a new request.
 * Requests ask for 30 rows at offset page*30; a refresh resets the page to 0 and replaces the
 * list, while loading more increments the page and appends rows. A Timer rebinds the rows every 30
 * seconds so their relative times stay current, and it follows the view's window attach and
 * detach. The host activity is reached only through a weak reference.
 */
package shy.zkwl.consignor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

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

public class CSN_View_Query extends CSN_View_Base implements View.OnClickListener  {

    View          view;
    TextView      type, loadingArea, unloadingArea;
    WeakReference<ActivityBase> weakReference;
    /**
     * car_type_object holds the arrays userCar, vehicleType and vehicleLength chosen in the car
     * type picker. The *_v area objects stay null until an area is picked, and null means no area
     * filter. The sheng/shi/qu objects for each side are sent back to the area picker so it can
     * show that side's last choice.
     */
    JSONObject car_type_object, type_v, loadingArea_v, unloadingArea_v, sheng_load, shi_load, qu_load,  sheng_unload, shi_unload, qu_unload  ;

    ShyRecyclerListView shyRecyclerListView;
    /**
     * Zero-based page index, so page 2 requests offset 60 with limit 30.
     */
    int page = 0;
    /**
     * The running refresh timer; it is null while the view is detached from the window.
     */
    Timer timer;

    public CSN_View_Query(Context context) {
        super(context);
        init(context);
    }

    public CSN_View_Query(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CSN_View_Query(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context) {
        // Each category starts as ["不限"]. The request builder sends that value as an empty string,
        // so the first request is unfiltered, and the car type picker receives the same object as
        // its current selection.
        car_type_object = new JSONObject(){{
            try {
                put("userCar", new JSONArray(){{
                    put("不限");
                }});
                put("vehicleType", new JSONArray(){{
                    put("不限");
                }});
                put("vehicleLength", new JSONArray(){{
                    put("不限");
                }});
            } catch (JSONException e) { }
        }};
        // These start as empty objects rather than null because onClick calls toString on them
        // before any area has been picked.
        sheng_load = new JSONObject();
        shi_load = new JSONObject();
        qu_load = new JSONObject();
        sheng_unload = new JSONObject();
        shi_unload = new JSONObject();
        qu_unload = new JSONObject();
        // The context must be an ActivityBase, or this cast throws ClassCastException.
        weakReference = new WeakReference<ActivityBase>((ActivityBase) context);
        view = LayoutInflater.from(context).inflate(R.layout.csn_view_goods_query, null);
        view.findViewById(R.id.base_left_back_img).setVisibility(INVISIBLE);
        addView(view);

        base_center_title = (TextView) view.findViewById(R.id.base_center_title);
        base_center_title.setText("找货");

        view.findViewById(R.id.base_left_back_img).setBackground(weakReference.get().getResources().getDrawable(R.drawable.add));

        type = (TextView) view.findViewById(R.id.type);
        type.setOnClickListener(this);
        loadingArea = (TextView) view.findViewById(R.id.loadingArea);
        loadingArea.setOnClickListener(this);
        unloadingArea = (TextView) view.findViewById(R.id.unloadingArea);
        unloadingArea.setOnClickListener(this);

        // Searches this view group, which includes the inflated layout, so the base_right control
        // from that layout gets this click listener.
        findViewById(R.id.base_right).setOnClickListener(this);

        shyRecyclerListView = (ShyRecyclerListView) view.findViewById(R.id.shyRecyclerListView);
        shyRecyclerListView.setItemView(R.layout.csn_activity_goods_query_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray dataArray) {
                // Declared final because the phone and row click listeners below capture it.
                final JSONObject object = dataArray.optJSONObject(position);
                Plug_Tool.setText(                                                 view.findViewById(R.id.goodsName),              object, "goodsName");
                Plug_Tool.setText(                                                 view.findViewById(R.id.carType),                object, "carType");
                Plug_Tool.setText(                                                 view.findViewById(R.id.handlingMode),           object, "handlingMode");
                Plug_Tool.setText(                                                 view.findViewById(R.id.loadingArea),            object, "loadingArea");
                Plug_Tool.setText(                                                 view.findViewById(R.id.unloadingArea),          object, "unloadingArea");
                Plug_Tool.setImageBrowse(context, view.findViewById(R.id.driverHeadIcon), object, "consignorHeadIcon");

                String companyId = Plug_Tool.optString(object, "companyId", "");
                // The company icon is shown only when companyId is non-empty.
                view.findViewById(R.id.companyId_icon).setVisibility(companyId.equals("") ? View.GONE : View.VISIBLE);

                double weight = Plug_Tool.optDouble(object, "weight", 0);
                double volume = Plug_Tool.optDouble(object, "volume", 0);
                double freight = Plug_Tool.optDouble(object, "freight", 0);

                // The pattern drops trailing zeros and keeps at most two decimals: 12.5 gives
                // "12.5", 3.0 gives "3", and 0 or 0.004 give "0", which leaves that part out of
                // the text. For example, weight 12.5, volume 0 and freight 800 show "12.5吨800元".
                NumberFormat fmt = new DecimalFormat("##0.##");
                String weight_str    = fmt.format(weight);
                String volume_str    = fmt.format(volume);
                String freight_str   = fmt.format(freight);

                Plug_Tool.setText(                                                 view.findViewById(R.id.w_v_f),                  (
                        (weight_str.equals("0") ? "" : weight_str + "吨")
                        + (volume_str.equals("0") ? "" :  volume_str + "方")
                        + (freight_str.equals("0") ? "" : freight_str + "元")
                ));
                String freshTime = object.optString("freshTime");
                // optString returns "" for a missing key and "null" for a JSON null, and both are
                // skipped. Any other value is parsed as a long and compared with the current time
                // in milliseconds.
                if (!freshTime.equals("") && !freshTime.equals("null")){
                    String duration = Util_Project.mathDataDistanceDetails(new Date().getTime(), new Long(freshTime));
                    Plug_Tool.setText(                                                 view.findViewById(R.id.time),                   duration);
                }
                view.findViewById(R.id.phone_button) .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The phone uses consignorPhoneR when it is set and falls back to
                        // consignorPhone when it is empty or the literal "null".
                        String phone = object.optString("consignorPhoneR");
                        if (phone == null || phone.equals("") || phone.equals("null")){
                            phone = object.optString("consignorPhone");
                        }
                        String id = object.optString("id");
                        Plug_Tool.usePhone(context, phone, id);
                    }
                });
                // The row click opens the detail activity with the row JSON as a string, and with
                // this class's simple name as "type" so the detail screen knows where it was
                // opened from.
                view .setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {  Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        bundle.putString("data", object + "");
                        bundle.putString("type", CSN_View_Query.class.getSimpleName());
                        intent.putExtras(bundle);
                        intent.setClass(context, CSN_Activity_Query_Info.class);
                        weakReference.get().startActivity(intent);
                    }
                });
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int position) {
                // The page is incremented before the request because the request builder reads the
                // field to compute its offset.
                page ++;
                URL_consignor_goods_new();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                page = 0;
                URL_consignor_goods_new();
            }
        });
        // The first load and the timer start here. onAttachedToWindow starts a timer only when
        // none exists, so this one is not duplicated.
        URL_consignor_goods_new();
        setTime();
    }

    @Override
    public void onClick(final View v) {
        // Base class click handling runs first, then the filter handling below.
        super.onClick(v);
        if (v.getId() == R.id.loadingArea || v.getId() == R.id.unloadingArea){
            // The callback is registered on the singleton before the picker starts, so the
            // picker's result can reach it. It captures v so it can tell which side was edited.
            Plug_Activity_Select_Area_Back.getInstance().setOnBack(new Plug_Activity_Select_Area_Back.OnBackData() {
                @Override
                public void back(JSONObject sheng, JSONObject shi, JSONObject qu, JSONObject areaJson) {

                    // Both area ids belong to TextViews, so the clicked view is the label to
                    // update.
                    TextView textView = (TextView) v;

                    if (v.getId() == R.id.loadingArea) {
                        loadingArea_v = areaJson;
                        // Missing parts become empty objects so the next launch of the picker can
                        // still call toString on them.
                        sheng_load = (sheng == null ? new JSONObject() : sheng);
                        shi_load = (shi == null ? new JSONObject() : shi);
                        qu_load = (qu == null ? new JSONObject() : qu);
                    }
                    if (v.getId() == R.id.unloadingArea){
                        unloadingArea_v = areaJson;
                        sheng_unload = (sheng == null ? new JSONObject() : sheng);
                        shi_unload = (shi == null ? new JSONObject() : shi);
                        qu_unload = (qu == null ? new JSONObject() : qu);
                    }
                    String area = areaJson == null ? "" : areaJson.optString("area");
                    // A missing area, an empty area or "全国" all show "全国". The request builder
                    // also sends an empty code for these cases.
                    if (areaJson == null || area.equals("") || area.equals("全国")) {
                        textView.setText("全国");
                    } else {
                        textView.setText(area);
                    }
                    URL_consignor_goods_new();
                }
            });
            Intent intent = new Intent();
            intent.setClass(weakReference.get(), Plug_Activity_Select_Area.class);
            Bundle bundle = new Bundle();
            // The bundle carries the picker's limit and countrywide options plus the selection
            // last made for this side.
            bundle.putString("limit", Plug_Activity_Select_Area.limitQu);
            bundle.putInt("countrywide", 1);
            if (v.getId() == R.id.loadingArea){
                bundle.putString("sheng", sheng_load.toString());
                bundle.putString("shi", shi_load.toString());
                bundle.putString("qu", qu_load.toString());
            }
            if (v.getId() == R.id.unloadingArea){
                bundle.putString("sheng", sheng_unload.toString());
                bundle.putString("shi", shi_unload.toString());
                bundle.putString("qu", qu_unload.toString());
            }
            intent.putExtras(bundle);
            weakReference.get().startActivity(intent);
        }
        //选择车型
        if (v.getId() == R.id.type){
            Intent intent = new Intent();
            Plug_Activity_Select_Car_Type_Back.getInstance().setOnBack(new Plug_Activity_Select_Car_Type_Back.OnBackData() {
                @Override
                public void back(JSONObject jsonObject) {
                    // Every value of every array is joined with commas, and the leading comma is
                    // removed. For example, userCar ["A"] and vehicleType ["B","C"] build
                    // ",A,B,C", which becomes "A,B,C". If every array is empty, the label becomes
                    // empty.
                    car_type_object = jsonObject;
                    String type_s = "";
                    Iterator<String> it = car_type_object.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        JSONArray arr = car_type_object.optJSONArray(key);
                        if (arr == null || arr.length() <= 0) continue;
                        for (int i = 0; i < arr.length(); i++) {
                            type_s += "," + arr.optString(i);
                        }
                    }
                    type_s = type_s.replaceFirst(",", "");
                    type.setText(type_s);
                    URL_consignor_goods_new();
                }
            });
            intent.setClass(weakReference.get(), Plug_Activity_Select_Car_Type.class);
            Bundle bundle = new Bundle();
            // The current selection is passed in as data. Each *_max is 1, so reading only index 0
            // in the request builder covers the whole selection.
            bundle.putString("data", car_type_object.toString());

            bundle.putString("UserCar", Plug_Activity_Select_Car_Type.UserCar);
            bundle.putInt("UserCar_max", 1);
            bundle.putInt("UserCar_isEditother", 0);

            bundle.putString("VehicleType", Plug_Activity_Select_Car_Type.VehicleType);
            bundle.putInt("VehicleType_max", 1);
            bundle.putString("VehicleType_other_array", new JSONArray(){{
                put("不限");
            }}.toString());
            bundle.putInt("VehicleType_isEditother", 1);

            bundle.putString("VehicleLength", Plug_Activity_Select_Car_Type.VehicleLength);
            bundle.putInt("VehicleLength_max", 1);
            bundle.putString("VehicleLength_other_array", new JSONArray(){{
                put("不限");
            }}.toString());
            bundle.putInt("VehicleLength_isEditother", 1);

            intent.putExtras(bundle);
            weakReference.get().startActivity(intent);

        }
    }

    /**
     * Builds the query from the paging state and the current filters, then posts it through the
     * activity's HTTP helper.
     */
    private void URL_consignor_goods_new() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("offset", page * 30);
            jsonObject.put("limit", 30);
            // The area code is sent only when the stored area has a real name. Null, empty and
            // "全国" all send an empty code.
            if (loadingArea_v != null){
                String area = loadingArea_v.optString("area");
                if (area != null && !area.equals("全国") && !area.equals("")){
                    jsonObject.put("loadingAreaCode", loadingArea_v.optString("code"));
                }else {
                    jsonObject.put("loadingAreaCode", "");
                }
            }else{
                jsonObject.put("loadingAreaCode", "");
            }
            if (unloadingArea_v != null){
                String area = unloadingArea_v.optString("area");
                if (area != null && !area.equals("全国") && !area.equals("")){
                    jsonObject.put("unloadingAreaCode", unloadingArea_v.optString("code"));
                }else {
                    jsonObject.put("unloadingAreaCode", "");
                }
            }else{
                jsonObject.put("unloadingAreaCode", "");
            }
            // Only the first element of each category is used, and "不限" becomes "". The userCar
            // choice is sent under the key carType.
            if (car_type_object.length() > 0){
                JSONArray arr = car_type_object.optJSONArray("vehicleLength");
                if (arr.length() > 0){
                    jsonObject.put("vehicleLength", arr.optString(0).equals("不限") ? "" : arr.optString(0));
                }else {
                    jsonObject.put("vehicleLength", "");
                }

                arr = car_type_object.optJSONArray("vehicleType");
                if (arr.length() > 0){
                    jsonObject.put("vehicleType", arr.optString(0).equals("不限") ? "" : arr.optString(0));
                }else {
                    jsonObject.put("vehicleType", "");
                }

                arr = car_type_object.optJSONArray("userCar");
                if (arr.length() > 0){
                    jsonObject.put("carType", arr.optString(0).equals("不限") ? "" : arr.optString(0));
                }else {
                    jsonObject.put("carType", "");
                }
            }
        } catch (JSONException ignored) { }

        // The page is captured at request time, so the response replaces or appends based on the
        // page that was actually requested, even if a refresh or load changes the field before it
        // returns.
        final int pageAtRequest = page;
        weakReference.get().getHttp(BaseManage.URL_v1_consignor_goods_list, jsonObject, new Callback() {
            @Override public void onFailure(Call call, IOException e) {
                showRequestError("网络请求失败");
            }
            @Override public void onResponse(Call call, Response response) throws IOException {
                final JSONObject bodyObj;
                // OkHttp delivers the response off the main thread, so every list change below is
                // posted with runOnUiThread.
                String body = response.body().string();
                try {
                    bodyObj = new JSONObject(body);
                    int code = bodyObj.optInt("code");
                    // forLogin receives the code before the success check, so it sees non-zero
                    // codes too. For a non-zero code nothing else happens here.
                    Plug_Tool.forLogin( weakReference.get(), code );
                    if (code == 0) {
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override public void run() {
                                // The first page replaces the adapter data. A later page appends
                                // its rows, and an empty later page shows a toast and leaves the
                                // list unchanged.
                                if (pageAtRequest == 0) {
                                    JSONArray jsonArray  = bodyObj .optJSONObject("data") .optJSONArray("list");
                                    shyRecyclerListView.getShyAdapte() .setDataArray(jsonArray);
                                } else {
                                    JSONArray jsonArray  = bodyObj .optJSONObject("data") .optJSONArray("list");
                                    if (jsonArray.length() == 0){
                                        Util_Toast.show("没有更多的数据");
                                    } else {
                                        shyRecyclerListView.getShyAdapte() .addDataArray(jsonArray);
                                    }
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON shows a parse-failure toast, and the list is
                    // left as it was.
                    showRequestError("数据解析失败");
                }
            }
        });
    }
    /**
     * Posts a toast on the UI thread. If the activity has already been collected, nothing is
     * shown.
     */
    private void showRequestError(final String msg) {
        final ActivityBase activity = weakReference.get();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                Util_Toast.show(msg);
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A timer is started only when none exists, which covers reattaching after
        // onDetachedFromWindow cleared the field.
        if (timer == null) {
            setTime();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            // The timer is cancelled and the field cleared together, so the next attach creates a
            // fresh timer.
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Every 30000 ms, starting at once, the list is rebound so the relative time text from
     * freshTime is recomputed. The timer cancels itself once the activity can no longer be reached
     * through the weak reference. It is also cancelled when the view leaves the window and started
     * again when the view returns.
     */
    private void setTime(){
        // The task cancels this local timer rather than the field, so it stops its own timer even
        // after the field has been replaced or cleared.
        final Timer timer = new Timer();
        this.timer = timer;
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (weakReference.get() != null){
                    weakReference.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shyRecyclerListView.getShyAdapte().notifyDataSetChanged();
                        }
                    });
                }else{
                    timer.cancel();
                }
            }
        }, 0, 30000);
    }
}
