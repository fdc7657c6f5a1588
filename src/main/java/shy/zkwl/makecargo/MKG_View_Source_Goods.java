/*
 * A custom view shows a paged, filterable list of cargo listings and reloads it whenever the
 * origin, destination or vehicle filter changes. Filter state lives in fields (the area objects,
 * their sheng/shi/qu parts and car_type_object), and URL_driver_goodslist reads them to build each
 * request. Pull-to-refresh, a changed filter or a location fix resets page to 0 and requests
 * again, while scrolling to the end advances page and appends. Pickers are started as activities,
 * and their results come back through callbacks set on singleton back holders before each launch.
 * While the view is attached, a timer redraws the list every three seconds.
 */
package shy.zkwl.makecargo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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

import plug.shy.amap.AmapUtil;

import shy.zkwl.plug.Plug_Activity_Select_Area;
import shy.zkwl.plug.Plug_Activity_Select_Area_Back;
import shy.zkwl.plug.Plug_Activity_Select_Car_Type;
import shy.zkwl.plug.Plug_Activity_Select_Car_Type_Back;
import shy.zkwl.plug.Plug_Tool;

public class MKG_View_Source_Goods extends MKG_View_Base implements View.OnClickListener {
    /**
     * Holds the hosting activity, which must be an ActivityBase because init casts the context to
     * it; every inflation, UI-thread post, HTTP call and activity launch goes through it.
     */
    WeakReference<ActivityBase> weakReference;
    //View
    ShyRecyclerListView shyRecyclerListView;
    Button toTopBtn;
    //Data
    int page = 0;
    // Counts page-0 requests, so that the reply to an older one is dropped.
    int refreshSeq = 0;
    Timer timer;
    //起运地
    TextView loadingArea;
    /**
     * Chosen origin as an object with "code" and "area"; null or an "area" that is empty or
     * contains 全国 sends an empty loadingAreaCode.
     */
    JSONObject loadingArea_v;

    //目的地
    TextView unloadingArea;
    /**
     * Chosen destination, shaped and read the same way as loadingArea_v.
     */
    JSONObject unloadingArea_v;

    TextView type;
    JSONObject type_v;

    /**
     * Last origin picker result at each level, handed back to the picker on the next launch; null
     * results are stored as empty objects.
     */
    JSONObject sheng_load = new JSONObject();
    JSONObject shi_load = new JSONObject();
    JSONObject qu_load = new JSONObject();

    /**
     * Last destination picker result at each level, used the same way as the origin objects.
     */
    JSONObject sheng_unload = new JSONObject();
    JSONObject shi_unload = new JSONObject();
    JSONObject qu_unload = new JSONObject();

    /**
     * Vehicle filter: each key maps to an array whose first entry is sent, and 不限 is sent as an
     * empty string, so this default applies no vehicle filter.
     */
    JSONObject car_type_object = new JSONObject() {
        {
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

        }
    };

    /**
     * Each of the three constructors runs init, so the view works the same whether it is built in
     * code or inflated from XML.
     */
    public MKG_View_Source_Goods(Context context) {
        super(context);
        init(context);

    }

    public MKG_View_Source_Goods(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MKG_View_Source_Goods(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);

    }

    /**
     * Inflates the layout, wires the title bar, filter labels and list, then sends the first
     * page-0 request before any location is known. If a cached location exists, the origin is set
     * from it and a second page-0 request follows; refreshSeq lets the reply to that second
     * request win. Without a cache, refreshLocation asks for a fresh fix instead.
     */
    private void init(Context context) {

        weakReference = new WeakReference<ActivityBase>((ActivityBase) context);
        // The inflated layout gets MATCH_PARENT in both directions so it fills this view.
        View view = weakReference.get().getLayoutInflater().inflate(R.layout.mkg_fragment_source_goods, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(view);

        shyRecyclerListView = view.findViewById(R.id.shyRecyclerListView);

        base_left = view.findViewById(R.id.base_left);
        base_left.setOnClickListener(this);

        base_center_title = view.findViewById(R.id.base_center_title);
        base_center_title.setText("货源");

        base_right = view.findViewById(R.id.base_right);
        base_right.setOnClickListener(this);

        base_left_back_img = view.findViewById(R.id.base_left_back_img);
        base_left_back_img.setBackground(this.getResources().getDrawable(R.drawable.add));
        base_left_back_img.setVisibility(View.VISIBLE);


        toTopBtn = view.findViewById(R.id.toTopBtn);
        toTopBtn.setVisibility(View.GONE);

        loadingArea = view.findViewById(R.id.loadingArea);
        loadingArea.setOnClickListener(this);
        loadingArea.setText("起:全国");
        unloadingArea = view.findViewById(R.id.unloadingArea);
        unloadingArea.setOnClickListener(this);
        unloadingArea.setText("止:全国");

        type = view.findViewById(R.id.type);
        type.setOnClickListener(this);

        // The list adapter and its load and refresh callbacks must be in place before the first
        // request, because its reply calls getShyAdapte().
        addListItem();


        URL_driver_goodslist();

        // 获取并执行缓存数据
        String data = Util_Shared_Manage.getString(context,"Gps_Location");
        if (data != null && !data.equals("")) {
            try {
                JSONObject object = new JSONObject(data);
                String adcode = object.optString("AMAP_Adcode");
                String city = object.optString("AMAP_City");
                if (!adcode.equals("")){
                    // Replaces the last two characters of the cached code with 00, so an adcode of
                    // 310115 becomes 310100; the city name goes with it as the area.
                    String shiCodeTemp = adcode.substring(0,adcode.length()-2)+"00";

                    JSONObject area = new JSONObject() {
                        {
                            put("code", shiCodeTemp);
                            put("area", city);
                        }
                    };
                    // 更新起点区域
                    weakReference.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingArea.setText("起:" + city);
                        }
                    });
                    loadingArea_v = area;
                }
                // Resetting page to 0 makes this a fresh load that replaces the list, and it bumps
                // refreshSeq so the earlier page-0 reply is dropped.
                page = 0;
                URL_driver_goodslist();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // 刷新位置
            refreshLocation();
        }

    }

    // 刷新位置
    public void refreshLocation() {

        // 获取并执行新的数据
        AmapUtil amapUtil = new AmapUtil();
        // The callback builds the origin from the location result and reloads page 0 only when it
        // yields a non-empty city name.
        amapUtil.getAmapLocation(this.weakReference.get(), new AmapUtil.OnAmapLocation() {
            @Override
            public void back(JSONObject data) {
                if (data != null && !data.equals("")) {
                    // A longitude of 0.0 together with an empty city is treated as no fix, and
                    // nothing changes.
                    if (data.optString("lon").equals("0.0") && data.optString("city").equals("")){
                        return;
                    }
                    JSONObject area = new JSONObject();
                    try {
                        // Here the code keeps the first four characters and adds 00, so 440305
                        // becomes 440300; codes of four characters or fewer leave area empty and
                        // nothing further happens.
                        if (data.optString("adcode").length() > 4) {
                            area.put("code", data.optString("adcode").substring(0, 4) + "00");
                            area.put("area", data.optString("city"));
                            loadingArea_v = area;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String city = area.optString("area");
                    if (!city.equals("")) {
                        // The label update, page reset and request all run on the UI thread, so
                        // page is only changed there.
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loadingArea.setText("起:"+city);
                                page = 0;
                                URL_driver_goodslist();
                            }
                        });
                    }

                } else {
                    Util_Toast.show("请重新获取位置信息,打开相应权限");
                }

            }
        });

    }

    /**
     * Both area labels share one branch and tell origin from destination by view id, both inside
     * the result callback and when filling the bundle.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.loadingArea || v.getId() == R.id.unloadingArea) {
            Intent intent = new Intent();
            // The callback is registered on the singleton before the picker starts, and it
            // replaces any earlier one, so only the latest launch receives the result.
            Plug_Activity_Select_Area_Back.getInstance().setOnBack(new Plug_Activity_Select_Area_Back.OnBackData() {
                @Override
                public void back(JSONObject sheng, JSONObject shi, JSONObject qu, JSONObject area) {
                    TextView view1 = (TextView) v;
                    if (v.getId() == R.id.loadingArea) {
                        loadingArea_v = area;
                        sheng_load = sheng==null ? new JSONObject() : sheng ;
                        shi_load = shi==null ? new JSONObject() : shi;
                        qu_load = qu ==null ? new JSONObject() : qu;
                        String qu_area = area.optString("area");
                        // An empty area name, or one containing 全国, shows the 全国 label; this
                        // matches URL_driver_goodslist, which sends an empty code for that case.
                        if (area != null && !qu_area.equals("") && !qu_area.contains("全国")) {
                            view1.setText("起:" + qu_area);
                        } else {
                            view1.setText("起:全国");
                        }
                    }
                    if (v.getId() == R.id.unloadingArea) {
                        unloadingArea_v = area;
                        sheng_unload = sheng==null ? new JSONObject() : sheng ;
                        shi_unload = shi==null ? new JSONObject() : shi;
                        qu_unload = qu ==null ? new JSONObject() : qu;
                        String qu_area = area.optString("area");
                        if (area != null && !qu_area.equals("") && !qu_area.contains("全国")) {
                            view1.setText("止:" + qu_area);
                        } else {
                            view1.setText("止:全国");
                        }

                    }

                    // Any area result, including 全国, restarts the list at page 0.
                    page = 0;
                    URL_driver_goodslist();
                }
            });
            intent.setClass(this.getContext(), Plug_Activity_Select_Area.class);

            Bundle bundle = new Bundle();
            // The picker gets the district-level limit, countrywide set to 1, and the current
            // selection for the tapped label as JSON strings.
            bundle.putString("limit",Plug_Activity_Select_Area.limitQu);
            bundle.putInt("countrywide",1);

            if (v.getId() == R.id.loadingArea){
                bundle.putString("sheng",sheng_load.toString());
                bundle.putString("shi",shi_load.toString());
                bundle.putString("qu",qu_load.toString());
            }
            if (v.getId() == R.id.unloadingArea){
                bundle.putString("sheng",sheng_unload.toString());
                bundle.putString("shi",shi_unload.toString());
                bundle.putString("qu",qu_unload.toString());
            }
            intent.putExtras(bundle);
            weakReference.get().startActivity(intent);
        }
        if (v.getId() == R.id.type) {
            Intent intent = new Intent();
            Plug_Activity_Select_Car_Type_Back.getInstance().setOnBack(new Plug_Activity_Select_Car_Type_Back.OnBackData() {
                @Override
                public void back(JSONObject data) {
                    // The picker result fully replaces the filter object, which
                    // URL_driver_goodslist reads on the request below.
                    car_type_object = data;

                    Iterator keys = car_type_object.keys();
                    String vType = "";
                    // Builds the label by joining every value of every array, each followed by a
                    // space, in key iteration order; three arrays holding 不限 give "不限 不限 不限 ".
                    while (keys.hasNext()){
                        String key = (String) keys.next();
                        JSONArray jsonArray = car_type_object.optJSONArray(key);
                        if (jsonArray != null && jsonArray.length() > 0){
                            for (int i = 0; i < jsonArray.length(); i++) {
                                vType = vType + jsonArray.optString(i) + " ";
                            }
                        }
                    }
                    type.setText(vType);
                    page = 0;
                    URL_driver_goodslist();
                }
            });
            intent.setClass(weakReference.get(), Plug_Activity_Select_Car_Type.class);
            Bundle bundle = new Bundle();
            // The current filter is passed in so the picker starts from it; each group is capped
            // at one choice, and only the two groups with isEditother set to 1 get the 不限 extra
            // option.
            bundle.putString("data", car_type_object.toString());

            bundle.putString("GoodsType", null);

            bundle.putString("UserCar",  Plug_Activity_Select_Car_Type.UserCar);
            bundle.putInt("UserCar_max", 1);
            bundle.putInt("UserCar_isEditother", 0);

            bundle.putString("VehicleType", Plug_Activity_Select_Car_Type.VehicleType);
            bundle.putInt("VehicleType_max", 1);
            bundle.putString("VehicleType_other_array", new JSONArray() {{
                put("不限");
            }}.toString());
            bundle.putInt("VehicleType_isEditother", 1);

            bundle.putString("VehicleLength", Plug_Activity_Select_Car_Type.VehicleLength);
            bundle.putInt("VehicleLength_max", 1);
            bundle.putString("VehicleLength_other_array", new JSONArray() {{
                put("不限");
            }}.toString());
            bundle.putInt("VehicleLength_isEditother", 1);

            intent.putExtras(bundle);
            weakReference.get().startActivity(intent);
        }
    }


    /**
     * Builds the query from page and the filter fields, then fetches one page of 15 rows. The
     * reply is applied on the UI thread: page 0 replaces the adapter data and later pages append.
     */
    private void URL_driver_goodslist() {

        JSONObject parameter = new JSONObject();
        try {
            parameter.put("offset", page * 15);
            parameter.put("limit", 15);
            if (loadingArea_v != null) {
                String area = loadingArea_v.optString("area");
                if (area != null && !area.contains("全国") && !area.equals("")) {
                    parameter.put("loadingAreaCode", loadingArea_v.optString("code"));
                } else {
                    parameter.put("loadingAreaCode", "");
                }
            } else {
                parameter.put("loadingAreaCode", "");
            }

            if (unloadingArea_v != null) {
                String area = unloadingArea_v.optString("area");
                if (area != null && !area.contains("全国") && !area.equals("")) {
                    parameter.put("unloadingAreaCode", unloadingArea_v.optString("code"));
                } else {
                    parameter.put("unloadingAreaCode", "");
                }
            } else {
                parameter.put("unloadingAreaCode", "");
            }
            // Only the first entry of each vehicle array is sent, and 不限 becomes an empty string,
            // so an empty array leaves that key out of the request.
            if (car_type_object.length()>0){
                //车型
                JSONArray userCar = car_type_object.optJSONArray("userCar");
                if (userCar.length() > 0){
                    parameter.put("carType", userCar.optString(0).equals("不限")?"":userCar.optString(0));
                }
                JSONArray vehicleLength = car_type_object.optJSONArray("vehicleLength");
                if (vehicleLength.length() > 0){
                    parameter.put("vehicleLength", vehicleLength.optString(0).equals("不限")?"":vehicleLength.optString(0));
                }
                JSONArray vehicleType = car_type_object.optJSONArray("vehicleType");
                if (vehicleType.length() > 0){
                    parameter.put("vehicleType", vehicleType.optString(0).equals("不限")?"":vehicleType.optString(0));
                }
            }


        } catch (JSONException e) {
        }

        // The page and sequence are captured at send time so the reply can be checked against the
        // state it was requested for.
        final int requestPage = page;
        // Only page-0 requests start a new sequence; later pages share the current one, so a
        // refresh makes every reply still in flight stale.
        final int requestSeq = page == 0 ? ++refreshSeq : refreshSeq;
        weakReference.get().getHttp(BaseManage.URL_v1_driver_goodslist, parameter, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                weakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A failed request steps page back, so the next load-more asks for the
                        // same page again; a failed page 0 leaves page at 0.
                        if (page > 0) page--;
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获取返回的结果
                final String msg = response.body().string();
                try {
                    JSONObject jsonObject_result = new JSONObject(msg);
                    int code = jsonObject_result.optInt("code");
                    // The reply code is passed to Plug_Tool.forLogin before any data is used, and
                    // rows are shown only when the code is 0.
                    Plug_Tool.forLogin(getContext(),code);
                    if (code == 0) {
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Page 0 replaces the whole list and any later page appends to it.
                                // An empty later page only shows a toast, and page stays advanced.
                                // A reply to a request sent before a later page-0 request is dropped.
                                if (requestPage > page || requestSeq != refreshSeq) return;
                                if (requestPage == 0) {
                                    JSONArray array = jsonObject_result.optJSONObject("data").optJSONArray("list");
                                    shyRecyclerListView.getShyAdapte().setDataArray(array);
                                } else {
                                    JSONArray array = jsonObject_result.optJSONObject("data").optJSONArray("list");
                                    shyRecyclerListView.getShyAdapte().addDataArray(array);
                                    // An empty later page only shows the toast, so the next scroll
                                    // asks for the page after it.
                                    if (array.length() == 0) {
                                        Util_Toast.show("没有更多货源数据");
                                    }

                                }
                            }
                        });
                    }

                } catch (JSONException ex) {

                }
            }
        });
    }

    /**
     * Sets the row layout with its binder, a load-more callback that advances page and a refresh
     * callback that resets it, then adds the scroll-to-top handling.
     */
    protected void addListItem() {
        //ListItem
        shyRecyclerListView.setItemView(R.layout.mkg_activity_source_goods_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View itemView, int position, JSONArray array) {

                try {
                    // The item is final for the click listeners below, which send its full JSON to
                    // the detail and offer screens.
                    JSONObject item = array.getJSONObject(position);
                    //isAppoint
                    String isAppointValue = Plug_Tool.optString(item, "isAppoint");
                    String token = Util_Shared_Manage.getString(ApplicationBase.get(), "Token");
                    // The 指定 marker shows only when the item's isAppoint value equals the stored
                    // Token.
                    if (token.equals(isAppointValue)) {
                        itemView.findViewById(R.id.isAppoint).setVisibility(VISIBLE);
                    } else {
                        itemView.findViewById(R.id.isAppoint).setVisibility(View.GONE);
                    }

                    //route
                    String route1 = Plug_Tool.optString(item, "loadingArea");
                    String routeAll = route1 + " → " + Plug_Tool.optString(item, "unloadingArea");

                    TextView routeText = itemView.findViewById(R.id.Area);
                    routeText.getPaint().setFakeBoldText(true);
                    Plug_Tool.setText(routeText, routeAll);

                    //goodsName
                    Plug_Tool.setText(itemView.findViewById(R.id.goodsName), item, "goodsName");
                    double weight = Plug_Tool.optDouble(item, "weight", 0d);
                    double volume = Plug_Tool.optDouble(item, "volume", 0d);
                    // Up to three decimals with no trailing zeros: 12.5 becomes 12.5吨, and 0 or
                    // 0.0004 both format to 0 and leave the field blank.
                    NumberFormat nf = new DecimalFormat("##0.###");
                    String weightString = nf.format(weight);
                    String vString = nf.format(volume);
                    Plug_Tool.setText(itemView.findViewById(R.id.weight), weightString.equals("0") ? "" : weightString + "吨");
                    Plug_Tool.setText(itemView.findViewById(R.id.volume), vString.equals("0") ? "" : vString + "方");

                    //handlingMode
                    Plug_Tool.setText(itemView.findViewById(R.id.handlingMode), item, "handlingMode");
                    //consignorName
                    Plug_Tool.setText(itemView.findViewById(R.id.consignorName), item, "consignor");
                    //头像
                    Plug_Tool.setImageBrowse(weakReference.get(), itemView.findViewById(R.id.consignorHeadIcon), item, "consignorHeadIcon", true, 10);
                    //freshTime
                    String freshTime = item.optString("freshTime");
                    // freshTime is parsed as a long and passed with the current time to
                    // Util_Project.mathDataDistanceDetails; an empty or null value leaves the time
                    // text as it is in the reused row.
                    if (!freshTime.equals("") && !freshTime.equals("null")) {
                        Long time = Long.valueOf(freshTime);
                        Plug_Tool.setText(itemView.findViewById(R.id.time), Util_Project.mathDataDistanceDetails(new Date().getTime(), time));
                    }
                    if (!Plug_Tool.optDouble(item, "consignorDeposit").equals("0")) {
                        itemView.findViewById(R.id.isShieldConsignor).setVisibility(VISIBLE);
                    } else {
                        itemView.findViewById(R.id.isShieldConsignor).setVisibility(View.GONE);
                    }

                    // The company marker shows only for a non-empty companyId.
                    String companyId = Plug_Tool.optString(item, "companyId");
                    if (companyId != null && !companyId.equals("")) {
                        itemView.findViewById(R.id.company).setVisibility(VISIBLE);
                    } else {
                        itemView.findViewById(R.id.company).setVisibility(View.GONE);
                    }

                    // A value of 0 shows the phone button and hides the offer button. Any other
                    // value hides the phone button and shows the offer button.
                    if (item.optInt("isShieldConsignor") == 0) {
                        itemView.findViewById(R.id.phone_button).setVisibility(VISIBLE);
                        itemView.findViewById(R.id.offer_button).setVisibility(GONE);
                    } else {
                        itemView.findViewById(R.id.phone_button).setVisibility(GONE);
                        itemView.findViewById(R.id.offer_button).setVisibility(VISIBLE);
                    }

                    // Listeners are set on every bind, replacing those from the row's previous
                    // item.
                    itemView.findViewById(R.id.offer_button).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(weakReference.get(), MKG_Activity_Offer.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("data", item.toString());
                            intent.putExtras(bundle);
                            weakReference.get().startActivity(intent);
                        }
                    });


                    itemView.findViewById(R.id.phone_button).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String consignorPhone = item.optString("consignorPhone");
                            String id = item.optString("id");
                            // Falls back to consignorPhoneR when consignorPhone is empty or the
                            // text null; the item id goes to Plug_Tool.usePhone with the number.
                            if (consignorPhone == null || consignorPhone.equals("") || consignorPhone.equals("null")) {
                                consignorPhone = item.optString("consignorPhoneR");
                            }
                            Plug_Tool.usePhone(weakReference.get(), consignorPhone, id);
                        }
                    });
                    itemView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(weakReference.get(), MKG_Activity_Source_Goods_Info.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("data", item.toString());
                            intent.putExtras(bundle);
                            weakReference.get().startActivity(intent);
                        }
                    });
                } catch (JSONException e) {

                }
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int index) {
                // page is advanced before the request, and onFailure steps it back if the request
                // fails.
                page++;
                URL_driver_goodslist();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                page = 0;
                URL_driver_goodslist();
            }
        });

        // The to-top button is updated only when scrolling stops: it hides when the first row is
        // visible and otherwise shows, with a click that jumps to row 0.
        shyRecyclerListView.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // The list must use a LinearLayoutManager, since the cast here assumes it.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    if (firstVisibleItem == 0) {
                        toTopBtn.setVisibility(View.GONE);
                    } else {
                        toTopBtn.setVisibility(View.VISIBLE);
                        toTopBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                recyclerView.scrollToPosition(0);
                            }
                        });
                    }
                }

            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new timer starts on each attach and is cancelled on detach, so the redraws run only
        // while the view is on screen.
        setTime();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        timer.cancel();
    }

    // Redraws the list every 3 seconds while the view is attached to a window
    private void setTime() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // If the activity has been collected, the timer stops itself instead of posting to
                // it.
                if (weakReference.get() == null) {
                    timer.cancel();
                    return;
                }
                weakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Rebinding every row refreshes the freshTime text, which is worked out
                        // against the current time in onBindViewHolder.
                        shyRecyclerListView.getShyAdapte().notifyDataSetChanged();
                    }
                });
            }
        }, 0, 3000);
    }
}
