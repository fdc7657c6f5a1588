/*
 * Shows one gas station's details. The header comes from the JSON passed in the "data" extra, and
 * two lists, one of the station's products and one of its coupon rates, are each fetched by
 * shopId. onCreate parses the extra into dataObject and shopId before starting both requests, so
 * the request bodies and the map button depend on that parse. Responses arrive on a background
 * thread and are applied through runOnUiThread, where each list's height is set from its row
 * count. Tapping a product's button sends its priceId to getShopproductCouponRate, which shows
 * either a toast or a dialog depending on the returned array.
 */
package shy.zkwl.makecargo;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.Util_Dialog;
import com.meltenex.base.manage.util.Util_Dialog_Map;
import com.meltenex.base.manage.util.Util_Display;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plug.shy.amap.AmapUtil;

import shy.zkwl.plug.Plug_Tool;

/**
 * 加油
 */
public class MKG_Activity_Gas_Info extends ActivityBase implements View.OnClickListener{
    /**
     * shyRecyclerListView shows the products from getListData; productList shows the "data" array
     * from getShopListData.
     */
    ShyRecyclerListView shyRecyclerListView,productList;
    /**
     * Taken from the "id" of the passed JSON and sent as "shopId" in both list requests; it stays
     * null if the extra is missing or does not parse.
     */
    String shopId;
    View location_info;
    /**
     * Holds the most recently built coupon dialog, so its buttons can dismiss it.
     */
    Util_Dialog util_dialog;
    /**
     * Parsed "data" extra; the map click reads latitude and longitude from it, so it must have
     * been set in onCreate.
     */
    JSONObject dataObject= null;

    @Override
    public void onClick(View v) {
        // Fetches the device position first. It then passes four values to Util_Dialog_Map in a
        // fixed order: device lat, device lon, shop latitude, shop longitude.
        if (v.getId()==R.id.location_info){
            new AmapUtil().getAmapLocation(context, new AmapUtil.OnAmapLocation() {
                @Override
                public void back(JSONObject jsonObject) {
                    ArrayList<Double> amap_message=new ArrayList<>();
                    Double lat=jsonObject.optDouble("lat");
                    Double lon=jsonObject.optDouble("lon");
                    Double latitude=dataObject.optDouble("latitude");
                    Double longitude=dataObject.optDouble("longitude");
                    amap_message.add(lat);
                    amap_message.add(lon);
                    amap_message.add(latitude);
                    amap_message.add(longitude);
                    Util_Dialog_Map.getInstance(context,amap_message).show();
                }
            });

        }
        // Every click, including location_info, still reaches the base class.
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        //绘制系统栏背景并使用浅色状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(getResources().getColor(R.color.zk_blue));//设置状态栏颜色
        }
        setContentView(R.layout.mkg_activity_gas_info);

        base_center_title=findViewById(R.id.base_center_title);
        base_center_title.setText("加油站产品");

        base_left=findViewById(R.id.base_left);
        base_left.setOnClickListener(this);

        base_right_message_img=findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);

        location_info=findViewById(R.id.location_info);
        location_info.setOnClickListener(this);

        // Both adapters are set up before the requests start, so the response callbacks find them
        // ready.
        setShyRecyclerListView();

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            String data = bundle.getString("data");
            if (data!=null&&!data.equals("")){
                try {
                    // A string that fails to parse leaves dataObject null and shopId unset, and
                    // initForm is skipped; the two requests below still run.
                    dataObject=new JSONObject(data);
                    shopId=dataObject.optString("id");
                    initForm();
                } catch (JSONException e) {
                }
            }
        }

        // The two requests fill separate lists, so either may answer first.
        getListData();
        getShopListData();
    }

    /**
     * Fills the header image, name and address text from dataObject; it is called only after a
     * successful parse.
     */
    private void initForm(){
        Plug_Tool.setImageBrowse(context,findViewById(R.id.img),dataObject,"img");

        Plug_Tool.setText(findViewById(R.id.shopName),dataObject,"shopName");
        Plug_Tool.setText(findViewById(R.id.location),dataObject,"location");
    }

    private void setShyRecyclerListView(){
        shyRecyclerListView=findViewById(R.id.shyRecyclerListView);
        // Nested scrolling is turned off for both lists, and each list's height is set explicitly
        // from its row count once data arrives.
        shyRecyclerListView.recyclerView.setHasFixedSize(true);
        shyRecyclerListView.recyclerView.setNestedScrollingEnabled(false);
        shyRecyclerListView.setItemView(R.layout.mkg_activity_gas_info_item1, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View itemView, int i, JSONArray list) {
                JSONObject jsonObject=list.optJSONObject(i);
                Plug_Tool.setText(itemView.findViewById(R.id.productName),jsonObject,"productName");
                Plug_Tool.setText(itemView.findViewById(R.id.productUnit),jsonObject,"productUnit");
                Plug_Tool.setText(itemView.findViewById(R.id.price),jsonObject,"price");

                TextView shou_prodact=((TextView)itemView.findViewById(R.id.shou_prodact));
                shou_prodact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row's "priceId" is what getShopproductCouponRate sends under the key
                        // "productId".
                        String priceId=jsonObject.optString("priceId");
                        getShopproductCouponRate(priceId);
                    }
                });
            }
        },null,null);

        productList=findViewById(R.id.productList);
        productList.recyclerView.setHasFixedSize(true);
        productList.recyclerView.setNestedScrollingEnabled(false);
        productList.setItemView(R.layout.mkg_activity_gas_info_item2, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View itemView, int i, JSONArray list) {
                JSONObject jsonObject=list.optJSONObject(i);
                ((TextView)itemView.findViewById(R.id.page)).setText(""+(i+1));
                Plug_Tool.setText(itemView.findViewById(R.id.threshold),jsonObject,"threshold");
                Plug_Tool.setText(itemView.findViewById(R.id.value),jsonObject,"value");
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            }
        },null,null);
    }


    /** 获取加油站产品列表*/
    private void getListData(){
        String Token= Util_Shared_Manage.getString(context,"Token");
        String timestamp=Util_Shared_Manage.getString(context,"timestamp");
        JSONObject jsonObject=new JSONObject();
        try {
            // With shopId null, org.json's put removes the key, so the body becomes {}.
            jsonObject.put("shopId",shopId);
        } catch (JSONException e) {
        }
        getHttp(BaseManage.URL_v1_wxUser_shop_productList2, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // This is the one request here that tells the user when the network call fails.
                Util_Toast.show("网络请求失败");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read off the main thread; the parsed object is captured by the runnable posted
                // to the UI thread.
                String string = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    int code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The product list is applied as soon as the response arrives.
                                    // The response must carry a "list" array; its length drives
                                    // the height below.
                                    JSONArray list=jsonObject.optJSONArray("list");
                                    // A response without "list" leaves the list and its height
                                    // untouched.
                                    if (list==null) return;

                                    shyRecyclerListView.getShyAdapte().setDataArray(list);


                                    // Each product row is given 150dp, so 3 products give 450dp,
                                    // which dip2px converts to pixels; an empty array gives height
                                    // 0.
                                    int size=list.length()*150;
                                    int data_height=Util_Display.dip2px(size);
                                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,data_height);
                                    // Replaces the list's layout params on every response, using
                                    // LinearLayout.LayoutParams with full width and the computed
                                    // height.
                                    shyRecyclerListView.setLayoutParams(linearParams);

                                    shyRecyclerListView.getShyAdapte().notifyDataSetChanged();

                        }
                    });
                } catch (JSONException e) { }
            }
        });
    }


    /** 获取加油站参数*/
    private void getShopListData(){
        String Token= Util_Shared_Manage.getString(context,"Token");
        String timestamp=Util_Shared_Manage.getString(context,"timestamp");
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("shopId",shopId);
        } catch (JSONException e) {
        }
        getHttp(BaseManage.URL_v1_wxUser_shop_shopCouponRate, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    int code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                                    // Coupon rates come in the "data" array, not in "list" as the
                                    // products do.
                                    JSONArray list=jsonObject.optJSONArray("data");
                                    if (list==null) return;
                                    productList.getShyAdapte().setDataArray(list);

                                    // Each rate row gets 30dp, so 4 rates give 120dp before
                                    // conversion to pixels.
                                    int size=list.length()*30;
                                    int data_height=Util_Display.dip2px(size);
                                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.MATCH_PARENT,data_height);
                                    productList.setLayoutParams(linearParams);

                                    productList.getShyAdapte().notifyDataSetChanged();

                        }
                    });
                } catch (JSONException e) { }
            }
        });
    }

    /**  通过ID获取专属优惠和返还优惠*/
    private void getShopproductCouponRate(String productId){
        String Token= Util_Shared_Manage.getString(context,"Token");
        String timestamp=Util_Shared_Manage.getString(context,"timestamp");
        JSONObject jsonObject=new JSONObject();
        try {
            // The priceId passed in from a product row is sent under the key "productId".
            jsonObject.put("productId",productId);
        } catch (JSONException e) {
        }
        getHttp(BaseManage.URL_v1_wxUser_shop_productCouponRate, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    int code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    // Only code 0 leads to a toast or dialog; any other code stops after forLogin.
                    if (code==0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray dataArray=jsonObject.optJSONArray("data");
                                // An empty "data" array shows a toast instead of a dialog.
                                if (dataArray.length()==0){
                                    Util_Toast.show("没有更多的优惠");
                                }else{
                                    // A new dialog is built for each tap and stored in
                                    // util_dialog, which both of its buttons dismiss.
                                    util_dialog=new Util_Dialog(context, R.layout.mkg_activity_gas_info_dialog, new Util_Dialog.Onback() {
                                        @Override
                                        public void back(View dialog_v) {
                                            TextView title1=dialog_v.findViewById(R.id.title1);
                                            TextView title2=dialog_v.findViewById(R.id.title2);

                                            int data_int=Math.round(10000.0F);
                                            int power=data_int/100;

                                            String msg="实际支付金额>"+dataArray.toString()+"元返还"+power+"%优惠券";
                                            title2.setText(msg);


                                            TextView cancel=dialog_v.findViewById(R.id.cancel);
                                            TextView sure=dialog_v.findViewById(R.id.sure);
                                            cancel.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    util_dialog.dismiss();
                                                }
                                            });
                                            // 确定 only closes the dialog as well; no request
                                            // follows it.
                                            sure.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    util_dialog.dismiss();
                                                }
                                            });


                                        }
                                    });
                                    util_dialog.show();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    Util_Toast.show("数据解析失败");
                }
            }
        });
    }

}
