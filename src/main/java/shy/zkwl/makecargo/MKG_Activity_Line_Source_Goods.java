/*
 * Shows freight listings for a route, filtered by loading area, unloading area and vehicle
 * conditions. onCreate reads an areaCode pair and a line label from the "data" extra, seeds the
 * picker state and labels from them, wires the list, and loads page one. The area and condition
 * labels open picker screens through singleton callbacks. Each pick stores the choice, resets page
 * to 1 and calls getListData, which builds the filter, fetches 30 rows per page, and replaces or
 * appends rows on the UI thread. Each row can open an offer screen, start a phone call or open a
 * details screen.
 */
package shy.zkwl.makecargo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.Util_Project;

import java.io.IOException;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Activity_Select_Area;
import shy.zkwl.plug.Plug_Activity_Select_Area_Back;
import shy.zkwl.plug.Plug_Activity_Select_Condition;
import shy.zkwl.plug.Plug_Activity_Select_Condition_Back_Data;
import shy.zkwl.plug.Plug_Tool;

/** @Desc 线路货源
 */
public class MKG_Activity_Line_Source_Goods extends ActivityBase implements View.OnClickListener {

    /**
     * Raw JSON from the "data" extra. It is expected to hold "areaCode" as two ids joined by a
     * comma and "line" as two names joined by a hyphen.
     */
    String data = null;
    ShyRecyclerListView shyRecyclerListView;
    TextView loadingArea;
    TextView unloadingArea;
    TextView type;

    /**
     * The comma-joined loading and unloading ids from the extra; getListData falls back to these
     * for either side the user has not picked on this screen.
     */
    String areaCode;
    String lineStr;

    @Override
    public void onClick(View v) {
        super.onClick(v);

        Intent intent = this.getIntent();
        // Unlike the add-route screen, this callback writes no area_id or area_value keys;
        // getListData reads the picked object's "code" and "name" instead. Each pick also restarts
        // paging at page 1, so the new filter's results replace the list.
        if (v.getId() == R.id.loadingArea || v.getId() == R.id.unloadingArea) {

            //Plug_Activity_Select_Area_Back创建回调 获取其中的值
            Plug_Activity_Select_Area_Back.getInstance().setOnBack(new Plug_Activity_Select_Area_Back.OnBackData() {
                @Override
                public void back(JSONObject sheng, JSONObject shi, JSONObject qu, JSONObject all) {
                    // v is the clicked label captured from onClick, so the chosen name shows on
                    // whichever label opened the picker.
                    TextView tv = (TextView) v;

                    String sheng_area = "";
                    if (sheng != null) {
                        sheng_area = sheng.optString("name");
                    }
                    String shi_area = "";
                    if (shi != null) {
                        shi_area = shi.optString("name");
                    }
                    String qu_area = "";
                    if (qu != null) {
                        qu_area = qu.optString("name");
                    }

                    // The most specific non-empty level wins: district, then city, then province.
                    // If all three are empty, the side gets null and getListData falls back to
                    // areaCode for it.
                    String area = "";
                    JSONObject areaV = null;
                    if (qu_area == null || qu_area.equals("")) {
                        if (shi_area == null || shi_area.equals("")) {
                            if (sheng_area == null || sheng_area.equals("")) {
                            } else {
                                area = sheng_area;
                                areaV = sheng;
                            }
                        } else {
                            area = shi_area;
                            areaV = shi;
                        }
                    } else {
                        area = qu_area;
                        areaV = qu;
                    }

                    tv.setText(area);

                    // Null levels become empty objects before being stored, so reopening the
                    // picker can always call toString on the remembered side.
                    if (v.getId() == R.id.loadingArea) {
                        loadingArea_v = areaV;

                        if (sheng == null) {
                            sheng = new JSONObject();
                        }
                        sheng_load = sheng;
                        if (shi == null) {
                            shi = new JSONObject();
                        }
                        shi_load = shi;
                        if (qu == null) {
                            qu = new JSONObject();
                        }
                        qu_load = qu;
                    }
                    if (v.getId() == R.id.unloadingArea) {
                        unloadingArea_v = areaV;

                        if (sheng == null) {
                            sheng = new JSONObject();
                        }
                        sheng_unload = sheng;
                        if (shi == null) {
                            shi = new JSONObject();
                        }
                        shi_unload = shi;
                        if (qu == null) {
                            qu = new JSONObject();
                        }
                        qu_unload = qu;
                    }

                    page = 1;
                    getListData();
                }
            });

            intent.setClass(context, Plug_Activity_Select_Area.class);//1.设置传值Activity
            Bundle bundle = new Bundle();
            bundle.putString("limit", Plug_Activity_Select_Area.limitQu);//选择区
            // countrywide is 1 here, while the add-route screen passes 0. A pick whose name is 全国
            // is sent by getListData as an empty code.
            bundle.putInt("countrywide", 1);

            // Each label sends its own side's remembered levels, which onCreate may have seeded
            // from areaCode, so the picker opens on the current filter.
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
            this.startActivity(intent);
        }
        // The condition picker returns one object whose keys getListData reads for car type,
        // length and vehicle type. A new pick replaces type_v wholly and reloads from page 1.
        if(v.getId()==R.id.type){
            Plug_Activity_Select_Condition_Back_Data.getInstance().setOnBack(new Plug_Activity_Select_Condition_Back_Data.OnBackData() {
                @Override
                public void back(JSONObject object) {
                    type_v = object;
                    page = 1;
                    getListData();
                }
            });
            intent.setClass(context,Plug_Activity_Select_Condition.class);
            this.startActivity(intent);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.mkg_activity_line_source_goods);

        base_center_title = this.findViewById(R.id.base_center_title);
        base_center_title.setText("线路");

        {
            this.findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        }

        this.findViewById(R.id.base_left).setOnClickListener(this);
        shyRecyclerListView = this.findViewById(R.id.shyRecyclerListView);
        loadingArea = this.findViewById(R.id.loadingArea);
        loadingArea.setOnClickListener(this);
        unloadingArea = this.findViewById(R.id.unloadingArea);
        unloadingArea.setOnClickListener(this);
        type = this.findViewById(R.id.type);
        type.setOnClickListener(this);

        // areaCode, lineStr, the labels and the remembered area objects are only filled when the
        // extra holds a non-empty data string.
        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
            data = bundle.getString("data");
            if (data != null && !data.equals("")) {
                try {
                    JSONObject jo = new JSONObject(data);
                    areaCode = jo.optString("areaCode");
                    lineStr = jo.optString("line");

                    // Each id is read as three two-character levels; "00" means that level is
                    // skipped. Example: "123456" gives CountryId "120000", ProvinceId "123400",
                    // CityId "123456". CityId goes into qu_load. Ids shorter than six characters throw
                    // StringIndexOutOfBoundsException, which the JSONException catch does not
                    // handle.
                    if (areaCode.split(",").length > 1) {
                        String area1 = areaCode.split(",")[0];
                        String area2 = areaCode.split(",")[1];
                        if (!area1.substring(0, 2).equals("00")) {
                            sheng_load.put("CountryId", area1.substring(0, 2) + "0000");
                        }
                        if (!area1.substring(2, 4).equals("00")) {
                            shi_load.put("ProvinceId", area1.substring(0, 4) + "00");
                        }
                        if (!area1.substring(4, 6).equals("00")) {
                            qu_load.put("CityId", area1);
                        }
                        if (!area2.substring(0, 2).equals("00")) {
                            sheng_unload.put("CountryId", area2.substring(0, 2) + "0000");
                        }
                        if (!area2.substring(2, 4).equals("00")) {
                            shi_unload.put("ProvinceId", area2.substring(0, 4) + "00");
                        }
                        if (!area2.substring(4, 6).equals("00")) {
                            qu_unload.put("CityId", area2);
                        }
                    }
                    // Example: line "X-Y" puts X on the loading label and Y on the unloading
                    // label. Only the first two pieces are used, and text without a hyphen leaves
                    // both labels unchanged.
                    if (lineStr.split("-").length > 1) {
                        loadingArea.setText(lineStr.split("-")[0]);
                        unloadingArea.setText(lineStr.split("-")[1]);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // The list is wired before the first request, so its adapter exists when the page-one
        // response arrives.
        addListItem();
        getListData();
    }

    /**
     * Registers the row binder and the list's paging hooks. Load-more advances page and fetches;
     * pull-to-refresh resets page to 1 and fetches. The position p passed to Loading is not used.
     */
    protected void addListItem() {
        shyRecyclerListView.setItemView(R.layout.mkg_activity_line_source_goods_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(final View view, int position, JSONArray list) {
                try {
                    // item is final so the click listeners below can pass this row's JSON on to
                    // the next screen.
                    final JSONObject item = list.getJSONObject(position);
                    {
                        String loadingAreaV = Plug_Tool.optString(item, "loadingArea");
                        String unloadingAreaV = Plug_Tool.optString(item, "unloadingArea");
                        Plug_Tool.setText(view.findViewById(R.id.Area), loadingAreaV + "-" + unloadingAreaV);
                    }
                    Plug_Tool.setText(view.findViewById(R.id.goodsName), item, "goodsName");

                    Plug_Tool.setTextInsert(view.findViewById(R.id.weight), item, "weight", "", "吨");
                    Plug_Tool.setTextInsert(view.findViewById(R.id.volume), item, "volume", "", "方");
                    // freshTime is parsed with new Long, so a value that is not a whole number
                    // throws NumberFormatException, which the JSONException catch does not handle.
                    // Empty or "null" text leaves the time view untouched.
                    String freshTime = item.optString("freshTime");
                    if (!freshTime.equals("") && !freshTime.equals("null")) {
                        String timeV = Util_Project.mathDataDistanceDetails(new Long(new Date().getTime()), new Long(freshTime));
                        Plug_Tool.setText(view.findViewById(R.id.time), timeV);
                    }
                    {
                        Plug_Tool.setText(view.findViewById(R.id.handlingMode), item, "handlingMode");
                    }
                    {
                        Plug_Tool.setImageBrowse(context, view.findViewById(R.id.consignorHeadIcon), item, "consignorHeadIcon");
                    }
                    {
                        // Only 0 and 1 are handled; optInt also gives 0 for a missing key, which
                        // shows the view. Any other value leaves baozhengjin_view as it was.
                        int isInvoice = item.optInt("isInvoice");
                        if (isInvoice == 0) {//未缴纳保证金
                            view.findViewById(R.id.baozhengjin_view).setVisibility(View.VISIBLE);
                        }
                        if (isInvoice == 1) {//已缴纳保证金
                            view.findViewById(R.id.baozhengjin_view).setVisibility(View.GONE);
                        }
                    }
                    {
                        int isShieldConsignor = item.optInt("isShieldConsignor");
                        View offer_button = view.findViewById(R.id.offer_button);
                        View phone_button = view.findViewById(R.id.phone_button);
                        // Exactly one of the two buttons is visible. A value of 0, which optInt
                        // also returns for a missing key, shows the phone button; any other value
                        // shows the offer button.
                        if (isShieldConsignor == 0) {
                            phone_button.setVisibility(View.VISIBLE);
                            offer_button.setVisibility(View.GONE);
                        } else {
                            phone_button.setVisibility(View.GONE);
                            offer_button.setVisibility(View.VISIBLE);
                        }
                        // Both listeners are set on every bind whichever button is visible; the
                        // offer screen receives the whole row JSON as "data".
                        offer_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setClass(context, MKG_Activity_Offer.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("data", item.toString());
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        });
                        phone_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the consignor's phone and the row id together to
                                // Plug_Tool.usePhone.
                                String phone = item.optString("consignorPhone");
                                String orderId = item.optString("id");
                                Plug_Tool.usePhone(context, phone, orderId);//拨打电话
                            }
                        });
                    }

                    // Tapping the row itself opens the details screen with the same row JSON as
                    // "data".
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setClass(context, MKG_Activity_Source_Goods_Info.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("data", item.toString());
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                } catch (JSONException e) {

                }
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int p) {
                page++;
                getListData();
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                page = 1;
                getListData();
            }
        });
    }

    /**
     * Choices from the area and condition pickers. They stay null until the user picks, and a null
     * area side makes getListData use the id from areaCode.
     */
    JSONObject loadingArea_v;
    JSONObject unloadingArea_v;
    JSONObject type_v;
    /**
     * A 1-based page number; each request sends offset (page-1)*30 and limit 30, so page 3 asks
     * for 30 rows starting at row 60.
     */
    int page = 1;
    /**
     * Builds the filter from the current page, area and condition state and fetches one page. The
     * result is applied on the UI thread only for code 0; network failures and unparsable bodies
     * change nothing and show no message.
     */
    private void getListData() {
        JSONObject param = new JSONObject();
        try {


            param.put("offset",(page-1)*30);
            param.put("limit",30);
            // With an area picked, its "code" is sent unless its "name" is empty or "全国", in which
            // case an empty code is sent. Before any pick, the id from areaCode is used.
            if(loadingArea_v!=null){
                String loadingAreaName = loadingArea_v.optString("name");
                if(loadingAreaName!=null && !loadingAreaName.equals("全国") && !loadingAreaName.equals("")){
                    param.put("loadingAreaCode",loadingArea_v.optString("code"));
                }else{
                    param.put("loadingAreaCode","");
                }
            }else{
                param.put("loadingAreaCode",areaCode.split(",")[0]);
            }
            if(unloadingArea_v!=null){
                String unloadingAreaName = unloadingArea_v.optString("name");
                if(unloadingAreaName != null && !unloadingAreaName.equals("全国")&& !unloadingAreaName.equals("")){
                    param.put("unloadingAreaCode",unloadingArea_v.optString("code"));
                }else{
                    param.put("unloadingAreaCode","");
                }
            }else{
                param.put("unloadingAreaCode",areaCode.split(",")[1]);
            }
            // optString yields "" for a missing key. A value of "" or "不限" leaves that filter out
            // of the request entirely rather than sending it empty.
            if(type_v!=null){
                String carTypeV = "";
                if(type_v.optString("USER_CAR")!=null){
                    carTypeV = type_v.optString("USER_CAR");
                }
                String vehicleLengthV = "";
                if(type_v.optString("VEHICLE_LENGTH")!=null){
                    vehicleLengthV = type_v.optString("VEHICLE_LENGTH");
                }
                String vehicleTypeV = "";
                if(type_v.optString(Plug_Activity_Select_Condition.VEHICLE_TYPE)!=null){
                    vehicleTypeV = type_v.optString(Plug_Activity_Select_Condition.VEHICLE_TYPE);
                }


                if(!carTypeV.equals("")&&!carTypeV.equals("不限")){
                    param.put("carType",carTypeV);
                }
                if(!vehicleLengthV.equals("")&&!vehicleLengthV.equals("不限")){
                    param.put("vehicleLength",vehicleLengthV);
                }
                if(!vehicleTypeV.equals("")&&!vehicleTypeV.equals("不限")){
                    param.put("vehicleType",vehicleTypeV);
                }
            }
        } catch (JSONException e) {
        }

        // The page number is copied at send time, so the response handler can compare it with
        // page, which later picks, refreshes or load-more calls may have changed.
        final int requestPage = page;
        getHttp(BaseManage.URL_v1_driver_goodslist, param, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String resultStr = response.body().string();

                try {
                    final JSONObject obj = new JSONObject(resultStr);

                    int code = obj.optInt("code");

                    // Every response code is handed to Plug_Tool.forLogin before the success
                    // check.
                    Plug_Tool.forLogin(context, code);

                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A later page's response that arrives after a refresh is
                                // dropped. Page 1 replaces the list and later pages
                                // append. A code-0 response without a "data" object throws
                                // NullPointerException here.
                                if (requestPage > page) {
                                    return;
                                }
                                if (requestPage == 1) {
                                    JSONArray listData = obj.optJSONObject("data").optJSONArray("list");
                                    shyRecyclerListView.getShyAdapte().setDataArray(listData);
                                } else {
                                    JSONArray listData = obj.optJSONObject("data").optJSONArray("list");
                                    shyRecyclerListView.getShyAdapte().addDataArray(listData);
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
     * The remembered province, city and district for each side, sent to the area picker as JSON
     * strings. They start empty, onCreate may seed them with CountryId, ProvinceId and CityId from
     * areaCode, and each pick replaces them with the picker's objects.
     */
    JSONObject sheng_load = new JSONObject();
    JSONObject shi_load = new JSONObject();
    JSONObject qu_load = new JSONObject();

    JSONObject sheng_unload = new JSONObject();
    JSONObject shi_unload = new JSONObject();
    JSONObject qu_unload = new JSONObject();
}
