/*
 * Shows a paged list of goods sources, filtered by loading area, unloading area and vehicle type.
 * Each filter change, pull-to-refresh or location result sets page to 0 and calls getListData.
 * getListData asks for 30 rows at offset page * 30 through the hosting activity's getHttp. On the
 * UI thread, a page-0 reply replaces the list and any later page is appended, while refreshSeq and
 * the captured page drop replies that are out of date. At startup the loading area comes from a
 * stored GPS location, or else from a fresh AmapUtil fix. While the view is attached, a Timer
 * rebinds the rows every 30 seconds.
 */
package shy.zkwl.makecargo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.ApplicationBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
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

import plug.shy.amap.AmapUtil;

import shy.zkwl.plug.Plug_Activity_Select_Area;
import shy.zkwl.plug.Plug_Activity_Select_Area_Back;
import shy.zkwl.plug.Plug_Activity_Select_Car_Type;
import shy.zkwl.plug.Plug_Activity_Select_Car_Type_Back;
import shy.zkwl.plug.Plug_Tool;

public class MKG_View_Center extends MKG_View_Base implements View.OnClickListener {
    //自定义列表
    ShyRecyclerListView shyRecyclerListView;
    //json数据
    JSONObject sheng_load = new JSONObject();
    /**
     * Together with sheng_load, these hold the province, city and district last returned by the
     * area picker for the loading side. They are sent back to the picker so it reopens with that
     * choice, and a null from the picker is stored as an empty object so toString() stays valid.
     */
    JSONObject shi_load = new JSONObject();
    JSONObject qu_load = new JSONObject();
    /**
     * The unloading-side counterparts of the three loading-side objects above, filled and reused
     * the same way.
     */
    JSONObject sheng_unload = new JSONObject();
    JSONObject shi_unload = new JSONObject();
    JSONObject qu_unload = new JSONObject();
    /**
     * Each of the three keys starts as ["不限"], so getListData sends empty carType, vehicleType and
     * vehicleLength until the car-type picker returns. The picker's result then replaces this
     * whole object.
     */
    JSONObject car_type_object = new JSONObject() {{
        try {
            put("userCar", new JSONArray() {{
                put("不限");
            }});
            put("vehicleType", new JSONArray() {{
                put("不限");
            }});
            put("vehicleLength", new JSONArray() {{
                put("不限");
            }});
        } catch (JSONException e) {
        }
    }};
    //控件
    TextView loadingArea, type;
    /**
     * Zero-based page index; the offset sent is page * 30. Load-more increments it, a failed
     * request decrements it (never below 0), and any refresh or filter change resets it to 0.
     */
    int page = 0;
    // Counts page-0 requests, so that the reply to an older one is dropped.
    int refreshSeq = 0;
    /**
     * Created in setTime on each attach and cancelled on detach.
     */
    Timer timer;

    //构造函数
    public MKG_View_Center(Context context) {
        super(context);
        init(context);
    }

    public MKG_View_Center(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MKG_View_Center(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The context passed to any constructor must be an ActivityBase, or the cast in init throws
     * ClassCastException. HTTP calls, runOnUiThread and startActivity all go through get().
     */
    WeakReference<ActivityBase> weakReference;

    /**
     * These are the last chosen area objects, read for their "area" and "code" keys. Null, an
     * empty area or an area containing 全国 all mean no filter for that side.
     */
    JSONObject unloadingArea_v;
    JSONObject loadingArea_v;

    /**
     * Wires the header and filter views, registers the list callbacks, sends a first unfiltered
     * request, then presets the loading area from a stored or live location.
     */
    private void init(Context context) {
        weakReference = new WeakReference<ActivityBase>((ActivityBase) context);

        // The view is inflated without a parent, so layout params are set explicitly before it is
        // added, making it fill this view.
        View view = LayoutInflater.from(context).inflate(R.layout.mkg_fragment_source_goods, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.addView(view);

        //本页头部部局赋值
        base_left = (ViewGroup) view.findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        base_center_title = (TextView) view.findViewById(R.id.base_center_title);
        base_center_title.setText("熟货");
        base_right = (ViewGroup) view.findViewById(R.id.base_right);
        base_right.setOnClickListener(this);
        base_left_back_img = (TextView) view.findViewById(R.id.base_left_back_img);
        base_left_back_img.setBackground(getResources().getDrawable(R.drawable.add));
        base_left_back_img.setVisibility(View.VISIBLE);
        base_right = (ViewGroup) view.findViewById(R.id.base_right);
        base_right.setOnClickListener(this);

        //本页除头部所有控件赋值
        loadingArea = (TextView) view.findViewById(R.id.loadingArea);
        loadingArea.setOnClickListener(this);
        loadingArea.setText("起:全国");
        TextView unloadingArea = (TextView) view.findViewById(R.id.unloadingArea);
        unloadingArea.setOnClickListener(this);
        unloadingArea.setText("止:全国");
        type = (TextView) view.findViewById(R.id.type);
        type.setOnClickListener(this);

        //初始化列表
        shyRecyclerListView = (ShyRecyclerListView) view.findViewById(R.id.shyRecyclerListView);
        // Registers row binding, load-more and refresh before any request, so replies have
        // callbacks and an adapter to land in.
        addListItem();

        // This first request goes out with no area filter. When a stored location exists, a second
        // page-0 request follows at once; refreshSeq then makes any reply to the first one that
        // arrives later get dropped.
        getListData();
        // The stored value is a JSON string. When it is absent or empty, a live location is
        // requested instead, and that request reloads the list on success.
        String Gps_Location = Util_Shared_Manage.getString(context, "Gps_Location");
        if (Gps_Location == null || Gps_Location.equals("")) {
            refreshLocation();
        } else {
            try {
                JSONObject Gps_Location_object = new JSONObject(Gps_Location);
                final String AMAP_Adcode = Gps_Location_object.optString("AMAP_Adcode");
                final String AMAP_City = Gps_Location_object.optString("AMAP_City");
                if (!AMAP_Adcode.equals("")) {
                    // Replaces the last two digits with "00" to get a city-level code; for example
                    // "330106" becomes "330100". AMAP_City is paired with it as the label and the
                    // filter area.
                    final String shiCodeTemp = AMAP_Adcode.substring(0, AMAP_Adcode.length() - 2) + "00";
                    JSONObject temp = new JSONObject() {{
                        put("code", shiCodeTemp);
                        put("area", AMAP_City);
                    }};
                    weakReference.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingArea.setText("起:" + AMAP_City);
                        }
                    });
                    loadingArea_v = temp;
                }
                //刷新列表
                page = 0;
                getListData();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks AmapUtil for the current position. A usable city and adcode become the loading filter,
     * the label is updated and page 0 is reloaded on the UI thread.
     */
    public void refreshLocation() {
        AmapUtil Util_Amap = new AmapUtil();
        Util_Amap.getAmapLocation(weakReference.get(), new AmapUtil.OnAmapLocation() {
            @Override
            public void back(JSONObject jsonObject) {
                if (jsonObject == null || jsonObject.equals("")) {
                    Util_Toast.show("请重新获取位置信息,打开相应权限");
                    return;
                }
                String lon = jsonObject.optString("lon");
                String city = jsonObject.optString("city");
                // A longitude of "0.0" with no city is treated as no fix, and the result is
                // ignored without a message.
                if (lon.equals("0.0") && city.equals("")) {
                    return;
                }
                final JSONObject temp = new JSONObject();
                try {
                    String AMAP_Adcode = jsonObject.optString("adcode");
                    // Keeps the first four digits and appends "00"; for example "330106" gives
                    // "330100". Adcodes of four characters or fewer leave temp empty, so nothing
                    // below changes.
                    if (AMAP_Adcode.length() > 4) {
                        temp.put("code", AMAP_Adcode.substring(0, 4) + "00");
                        temp.put("area", jsonObject.optString("city"));
                        loadingArea_v = temp;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                final String area = temp.optString("area");
                // Only a non-empty area updates the label and reloads; otherwise the current
                // filter and list stay as they are.
                if (!area.equals("")) {
                    weakReference.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingArea.setText("起:" + area);
                            //刷新列表
                            page = 0;
                            getListData();
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onClick(final View v) {
        super.onClick(v);
        if (v.getId() == R.id.loadingArea || v.getId() == R.id.unloadingArea) {
            Intent intent = new Intent();
            Plug_Activity_Select_Area_Back.getInstance().setOnBack(new Plug_Activity_Select_Area_Back.OnBackData() {
                @Override
                public void back(JSONObject sheng, JSONObject shi, JSONObject qu, JSONObject all) {
                    TextView textView = (TextView) v;
                    if (v.getId() == R.id.loadingArea) {
                        loadingArea_v = all;
                        sheng_load = sheng == null ? new JSONObject() : sheng;
                        shi_load = shi == null ? new JSONObject() : shi;
                        qu_load = qu == null ? new JSONObject() : qu;
                        String area = all.optString("area");
                        // The label falls back to 全国 when the chosen area is empty or itself
                        // contains 全国, matching the no-filter rule in getListData.
                        if (all == null || area.equals("") || area.contains("全国")) {
                            textView.setText("起:全国");
                        } else {
                            textView.setText("起:" + area);
                        }
                    }
                    if (v.getId() == R.id.unloadingArea) {
                        unloadingArea_v = all;
                        sheng_unload = sheng == null ? new JSONObject() : sheng;
                        shi_unload = shi == null ? new JSONObject() : shi;
                        qu_unload = qu == null ? new JSONObject() : qu;
                        String area = all.optString("area");
                        if (all == null || area.equals("") || area.contains("全国")) {
                            textView.setText("止:全国");
                        } else {
                            textView.setText("止:" + area);
                        }
                    }
                    //刷新列表
                    page = 0;
                    getListData();
                }
            });
            intent.setClass(getContext(), Plug_Activity_Select_Area.class);
            Bundle bundle = new Bundle();
            // The picker is opened with limitQu and countrywide set to 1, plus the clicked side's
            // saved province, city and district so it starts from the current choice.
            bundle.putString("limit", Plug_Activity_Select_Area.limitQu);
            bundle.putInt("countrywide", 1);
            if (v.getId() == R.id.loadingArea) {
                bundle.putString("sheng", sheng_load.toString());
                bundle.putString("shi", shi_load.toString());
                bundle.putString("qu", qu_load.toString());
            }
            if (v.getId() == R.id.unloadingArea) {
                bundle.putString("sheng", sheng_unload.toString());
                bundle.putString("shi", shi_unload.toString());
                bundle.putString("qu", qu_unload.toString());
            }
            intent.putExtras(bundle);
            weakReference.get().startActivity(intent);
        }
        //车型控件监听
        if (v.getId() == R.id.type) {
            //选择车型
            Intent intent = new Intent();
            // Joins every string of every array in the returned object, each followed by a space.
            // For example, arrays ["不限"], ["A"] and ["9.6"] give "不限 A 9.6 ", in the key order
            // JSONObject.keys() yields.
            Plug_Activity_Select_Car_Type_Back.getInstance().setOnBack(new Plug_Activity_Select_Car_Type_Back.OnBackData() {
                @Override
                public void back(JSONObject all) {
                    car_type_object = all;
                    String temp1 = "";
                    Iterator<String> iterator = car_type_object.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        JSONArray jsonArray = car_type_object.optJSONArray(key);
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                temp1 += jsonArray.optString(i) + " ";
                            }
                        }
                    }
                    type.setText(temp1);
                    //刷新列表
                    page = 0;
                    getListData();
                }
            });
            intent.setClass(weakReference.get(), Plug_Activity_Select_Car_Type.class);
            Bundle bundle = new Bundle();
            // The current selection goes under "data". Each of the three lists allows one choice;
            // vehicle type and length also offer "不限" as an extra option, and user car allows no
            // extra edits.
            bundle.putString("data", car_type_object.toString());
            bundle.putString("GoodsType", null);
            bundle.putString("UserCar", Plug_Activity_Select_Car_Type.UserCar);//查询用户车型参数
            bundle.putInt("UserCar_max", 1);//查询用户车型最多选择数量
            bundle.putInt("UserCar_isEditother", 0);//不准编辑其他
            bundle.putString("VehicleType", Plug_Activity_Select_Car_Type.VehicleType);//获取车型列表参数
            bundle.putInt("VehicleType_max", 1);//获取车型列表最多选择数量
            bundle.putString("VehicleType_other_array", new JSONArray() {{
                put("不限");
            }}.toString());//获取车型列表其他选项
            bundle.putInt("VehicleType_isEditother", 1);
            bundle.putString("VehicleLength", Plug_Activity_Select_Car_Type.VehicleLength);//获取车型长度列表参数
            bundle.putInt("VehicleLength_max", 1);//获取车型长度列表最多选择数量
            bundle.putString("VehicleLength_other_array", new JSONArray() {{
                put("不限");
            }}.toString());//获取车长列表其他选项
            bundle.putInt("VehicleLength_isEditother", 1);
            intent.putExtras(bundle);
            weakReference.get().startActivity(intent);
        }
    }

    /**
     * Supplies the row binder and the load-more and pull-to-refresh callbacks to the list.
     */
    protected void addListItem() {
        shyRecyclerListView.setItemView(R.layout.mkg_view_center_item, new ShyRecyclerListView.OnShyRecyclerListBack() {//列表刷新回调
            @Override
            public void onBindViewHolder(View itemView, int position, final JSONArray data) {
                try {
                    final JSONObject object = data.getJSONObject(position);
                    String isAppoint = Plug_Tool.optString(object, "isAppoint");
                    // The appointed badge shows only when the row's isAppoint equals the stored
                    // Token.
                    if (Util_Shared_Manage.getString(ApplicationBase.get(), "Token").equals(isAppoint)) {
                        itemView.findViewById(R.id.isAppoint).setVisibility(View.VISIBLE);
                    } else {
                        itemView.findViewById(R.id.isAppoint).setVisibility(View.GONE);
                    }
                    //显示线路
                    String loadingArea = Plug_Tool.optString(object, "loadingArea");
                    String unloadingArea = Plug_Tool.optString(object, "unloadingArea");
                    TextView area = (TextView) itemView.findViewById(R.id.Area);
                    area.getPaint().setFakeBoldText(true);//加粗
                    Plug_Tool.setText(area, loadingArea + " → " + unloadingArea);
                    //商品名
                    Plug_Tool.setText(itemView.findViewById(R.id.goodsName), object, "goodsName");
                    //吨数,方数
                    double weight = Plug_Tool.optDouble(object, "weight", 0.0);
                    double volume = Plug_Tool.optDouble(object, "volume", 0.0);
                    // Formats with at most three decimals, so 12.5 gives "12.5", 3.0 gives "3" and
                    // 0.0004 rounds to "0". A result of "0" hides that unit's text entirely.
                    DecimalFormat decimalFormat = new DecimalFormat("##0.###");
                    String weightText = decimalFormat.format(weight);
                    String volumeText = decimalFormat.format(volume);
                    if (!weightText.equals("0")) {
                        weightText = weightText + "吨";
                    } else {
                        weightText = "";
                    }
                    if (!volumeText.equals("0")) {
                        volumeText = volumeText + "方";
                    } else {
                        volumeText = "";
                    }
                    Plug_Tool.setText(itemView.findViewById(R.id.weight), weightText);
                    Plug_Tool.setText(itemView.findViewById(R.id.volume), volumeText);
                    //人工,机械
                    Plug_Tool.setText(itemView.findViewById(R.id.handlingMode), object, "handlingMode");
                    //货主
                    Plug_Tool.setText(itemView.findViewById(R.id.consignorName), object, "consignor");
                    //头像
                    Plug_Tool.setImageBrowse(weakReference.get(), itemView.findViewById(R.id.consignorHeadIcon), object, "consignorHeadIcon", true, 10);
                    //时间
                    String freshTime = object.optString("freshTime");
                    // Skips rows whose freshTime is absent or JSON null. Otherwise the value is
                    // parsed as a long and compared with the current time in milliseconds to
                    // produce the elapsed-time text.
                    if (!freshTime.equals("") && !freshTime.equals("null")) {
                        Plug_Tool.setText(itemView.findViewById(R.id.time), Util_Project.mathDataDistanceDetails(new Date().getTime(), new Long(freshTime)));
                    }
                    //是否显示"免"
                    if (!Plug_Tool.optDouble(object, "consignorDeposit").equals("0")) {
                        itemView.findViewById(R.id.isShieldConsignor).setVisibility(View.VISIBLE);
                    } else {
                        itemView.findViewById(R.id.isShieldConsignor).setVisibility(View.GONE);
                    }
                    //是否显示"企"
                    String companyId = Plug_Tool.optString(object, "companyId");
                    if (companyId == null || companyId.equals("")) {
                        itemView.findViewById(R.id.company).setVisibility(View.GONE);
                    } else {
                        itemView.findViewById(R.id.company).setVisibility(View.VISIBLE);
                    }
                    //是否显示"电话"or"报价"
                    if (object.optInt("isShieldConsignor") == 0) {//保证金是否未交
                        itemView.findViewById(R.id.phone_button).setVisibility(View.VISIBLE);
                        itemView.findViewById(R.id.offer_button).setVisibility(View.GONE);
                    } else {
                        itemView.findViewById(R.id.phone_button).setVisibility(View.GONE);
                        itemView.findViewById(R.id.offer_button).setVisibility(View.VISIBLE);
                    }
                    // Listeners are set again on every bind and capture this row's object, so a
                    // recycled item view always acts on the data it currently shows.
                    itemView.findViewById(R.id.offer_button).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(weakReference.get(), MKG_Activity_Offer.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("data", object.toString());
                            intent.putExtras(bundle);
                            weakReference.get().startActivity(intent);
                        }
                    });
                    itemView.findViewById(R.id.phone_button).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String phoneNumber = object.optString("consignorPhone");
                            String id = object.optString("id");
                            // Falls back to consignorPhoneR when consignorPhone is empty or the
                            // text "null".
                            if (phoneNumber == null || phoneNumber.equals("") || phoneNumber.equals("null")) {
                                phoneNumber = object.optString("consignorPhoneR");
                            }
                            Plug_Tool.usePhone(weakReference.get(), phoneNumber, id);
                        }
                    });
                    //点击事件
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(weakReference.get(), MKG_Activity_Source_Goods_Info.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("data", object.toString());
                            intent.putExtras(bundle);
                            weakReference.get().startActivity(intent);
                        }
                    });
                } catch (JSONException e) {
                }
            }
        }, new ShyRecyclerListView.OnLoading() {//加载更多
            @Override
            public void Loading(int page) {
                // The page argument from the list is ignored; the view's own counter is advanced
                // and the next page is requested.
                MKG_View_Center.this.page++;
                getListData();
            }
        }, new ShyRecyclerListView.OnRefresh() {//下拉刷新
            @Override
            public void Refresh() {
                page = 0;
                getListData();
            }
        });
    }

    /**
     * Builds the query from page, both areas and the car-type selection, sends it, and applies the
     * reply to the list.
     */
    private void getListData() {
        JSONObject param = new JSONObject();
        try {
            // For example, page 2 asks for rows 60 to 89.
            param.put("offset", page * 30);
            param.put("limit", 30);
            if (loadingArea_v != null) {
                String area = loadingArea_v.optString("area");
                // An empty area, or one containing 全国, sends an empty code, which leaves that side
                // unfiltered.
                if (area == null || area.contains("全国") || area.equals("")) {
                    param.put("loadingAreaCode", "");//始发地区code前四位
                } else {
                    param.put("loadingAreaCode", loadingArea_v.optString("code"));//始发地区code前四位
                }
            } else {
                param.put("loadingAreaCode", "");//始发地区code前四位
            }
            if (unloadingArea_v != null) {
                String area = unloadingArea_v.optString("area");
                if (area == null || area.contains("全国") || area.equals("")) {
                    param.put("unloadingAreaCode", "");//目的地区code前四位
                } else {
                    param.put("unloadingAreaCode", unloadingArea_v.optString("code"));//目的地区code前四位
                }
            } else {
                param.put("unloadingAreaCode", "");//目的地区code前四位
            }
            // Only the first entry of each array is sent, and "不限" is sent as an empty string.
            if (car_type_object.length() > 0) {
                JSONArray carType_array = car_type_object.optJSONArray("userCar");//用户车辆类型参数
                JSONArray vehicleLength_array = car_type_object.optJSONArray("vehicleLength");//车长参数名称(车长参数id)
                JSONArray vehicleType_array = car_type_object.optJSONArray("vehicleType");//获取车型列表参数名称(车型参数id)
                if (carType_array.length() > 0) {
                    String temp = carType_array.optString(0).equals("不限") ? "" : carType_array.optString(0);
                    param.put("carType", temp);
                }
                if (vehicleLength_array.length() > 0) {
                    String temp = vehicleLength_array.optString(0).equals("不限") ? "" : vehicleLength_array.optString(0);
                    param.put("vehicleLength", temp);
                }
                if (vehicleType_array.length() > 0) {
                    String temp = vehicleType_array.optString(0).equals("不限") ? "" : vehicleType_array.optString(0);
                    param.put("vehicleType", temp);
                }
            }
        } catch (JSONException e) {
        }
        // Captured at send time, because page and refreshSeq may change before the reply arrives.
        final int requestPage = page;
        // A page-0 request starts a new generation; later pages carry the current one. For
        // example, a refresh is sent with seq 3 and a filter change then sends seq 4. The seq-3
        // reply arrives afterwards, fails 3 == 4 and is dropped. A load-more sent under seq 3 is
        // dropped too.
        final int requestSeq = page == 0 ? ++refreshSeq : refreshSeq;
        weakReference.get().getHttp(BaseManage.URL_v1_driver_goods_familiar, param, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                weakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rolls page back so the next load-more asks for the same page again. The
                        // decrement happens whichever page the failed request was for, and page 0
                        // stays 0.
                        if (page > 0) page--;
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed on OkHttp's callback thread; only the list update is
                // posted to the UI thread.
                final String temp = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(temp);
                    final int code = bodyObj.optInt("code");
                    // Every reply code is passed to Plug_Tool.forLogin before checking it; only
                    // code 0 touches the list.
                    Plug_Tool.forLogin(getContext(), code);
                    if (code == 0) {
                        // requestPage > page means page has since been reset or rolled back below
                        // the request's page. For example, a load-more for page 2 is sent and a
                        // refresh then sets page to 0, so 2 > 0 drops the late reply.
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The page the request was sent for decides: page 0 replaces the
                                // list and any other page is appended. A reply to a request sent
                                // before a later page-0 request is dropped.
                                if (requestPage > page || requestSeq != refreshSeq) return;
                                if (requestPage == 0) {//刷新
                                    JSONArray jsonArray = bodyObj.optJSONObject("data").optJSONArray("list");
                                    shyRecyclerListView.getShyAdapte().setDataArray(jsonArray);
                                } else {
                                    JSONArray jsonArray = bodyObj.optJSONObject("data").optJSONArray("list");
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

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach creates a new Timer, so the periodic rebinding runs only while the view is
        // in a window.
        setTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the periodic rebinding started by setTime.
        timer.cancel();
    }

    //定时刷新
    private void setTime() {
        // Runs at once and then every 30 seconds, rebinding the rows so that elapsed-time texts
        // are recomputed from freshTime. TimerTask runs on the Timer's own thread, so the adapter
        // call is posted to the UI thread.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Once the activity has been collected, the timer cancels itself instead of
                // posting work.
                if (weakReference.get() == null) {
                    timer.cancel();
                    return;
                }
                weakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        shyRecyclerListView.getShyAdapte().notifyDataSetChanged();
                    }
                });
            }
        }, 0, 1000 * 30);
    }

}
