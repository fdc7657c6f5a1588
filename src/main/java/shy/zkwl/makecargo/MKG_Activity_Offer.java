/*
 * Lets the user quote a price for a goods record passed in as JSON, choosing one of their own
 * vehicles from a list. On start it parses the "data" extra into dataObject and fetches the
 * vehicle list into the recycler. Tapping a row's box toggles a single selection, kept in
 * select_obj and select_view. Tapping submit first asks AmapUtil for the current location and
 * writes its area code, coordinates and address into the shared object. Only then does it check
 * the price and selection and post the quote, closing the screen when the server answers with code
 * 0.
 */
package shy.zkwl.makecargo;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plug.shy.amap.AmapUtil;

import shy.zkwl.plug.Plug_Tool;

public class MKG_Activity_Offer extends ActivityBase implements View.OnClickListener{


    TextView submit_button;
    ShyRecyclerListView shyRecyclerListView;

    /**
     * Request body for the quote. Each submit tap replaces it with a fresh object, the location
     * callback fills in location fields, and the quote fields are added before posting.
     */
    JSONObject object = new JSONObject();
    EditText money;

    /**
     * Goods record parsed from the "data" extra; it stays null when the extra is absent, empty or
     * not valid JSON.
     */
    JSONObject dataObject;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_activity_offer);
        findViewById(R.id.base_left).setOnClickListener(this);

        base_center_title = (TextView)findViewById(R.id.base_center_title);
        base_center_title.setText("报价");
        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        shyRecyclerListView = (ShyRecyclerListView)findViewById(R.id.shyRecyclerListView);
        submit_button = (TextView)findViewById(R.id.submit_button);
        submit_button.setOnClickListener(this);
        money = (EditText)findViewById(R.id.money);

        Bundle b = getIntent().getExtras();
        if(b!=null){
            String data = b.getString("data");
            if(data!=null&&!data.equals("")){
                try {
                    dataObject  = new JSONObject(data);
                } catch (JSONException e) {

                }
            }
        }

        getfindMyVehicles();
        setShyRecyclerListView();
    }

    /**
     * Row view and data object of the current selection; both are null when nothing is selected.
     */
    View select_view;
    JSONObject select_obj;
    private void setShyRecyclerListView(){
        shyRecyclerListView.setItemView(R.layout.mkg_userdriver_find_vehicles, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(final View view, int position, JSONArray dataArray) {
                final JSONObject object = dataArray.optJSONObject(position);
                Plug_Tool.setText(view.findViewById(R.id.name),object,"name");
                Plug_Tool.setText(view.findViewById(R.id.vehicleNumber),"("+object.optString("vehicleNumber")+")");

                final ImageView offer_button_img = (ImageView)view.findViewById(R.id.offer_button_img);
                // Selection is stored on the row's own JSON as select_stata (1 means selected), so
                // a recycled view draws the right box when it is rebound.
                offer_button_img.setBackground(getResources().getDrawable(object.optInt("select_stata")==1?R.drawable.select_cube:R.drawable.select_un_cube));
                // Identity check: when a recycled view is rebound to the selected object,
                // select_view is pointed at it so the next tap on another row clears the box that
                // is actually shown.
                if(object==select_obj) select_view = view;
                // The position tag lets the click handler tell the selected row apart from the
                // tapped one.
                view.setTag(position);

                view.findViewById(R.id.offer_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        try {
                            // Tapping a different row first clears the previous row's flag and
                            // box, so only one row stays selected.
                            if(select_view!=null&&select_view.getTag()!=view1.getTag()){
                                if(select_obj!=object) select_obj.put("select_stata",0);
                                ImageView offer_button_img1 = (ImageView)select_view.findViewById(R.id.offer_button_img);
                                offer_button_img1.setBackground(getResources().getDrawable(R.drawable.select_un_cube));
                            }
                            // Then the tapped row is toggled: a selected row is cleared and the
                            // selection emptied; otherwise it becomes the selection.
                            if(object.optInt("select_stata")==1){
                                offer_button_img.setBackground(getResources().getDrawable(R.drawable.select_un_cube));
                                object.put("select_stata",0);
                                select_view = null;
                                select_obj = null;
                            }else{
                                offer_button_img.setBackground(getResources().getDrawable(R.drawable.select_cube));
                                object.put("select_stata",1);
                                select_view = view;
                                select_obj = object;

                            }
                        } catch (JSONException e) {

                        }
                    }
                });
            }
        },null,new ShyRecyclerListView.OnRefresh(){

            @Override
            public void Refresh() {
                getfindMyVehicles();
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if(view.getId()==R.id.submit_button){//提交报价
            // Each submit starts from an empty body so fields from an earlier attempt do not carry
            // over.
            object = new JSONObject();
            AmapUtil amapUtil = new AmapUtil();
            amapUtil.getAmapLocation(context, new AmapUtil.OnAmapLocation() {
                @Override
                public void back(JSONObject jsonObject) {
                    // A null result means no location was obtained, and nothing is sent.
                    if(jsonObject==null||jsonObject.equals("")){
                        Util_Toast.show("请重新获取位置信息,打开相应权限");
                        return ;
                    }
                    //错误码
                    if(jsonObject.optInt("errorCode")==12){
                        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText(jsonObject.optString("errorInfo"))
                                .setContentText(jsonObject.optString("locationDetail"))
                                .setConfirmText("  确定  ")
                                .showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.cancel();
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivityForResult(intent, 1);
                                    }
                                })
                                .show();
                        return;
                    }
                    // Any other non-zero code only shows the error info and detail; a zero code
                    // falls through to build and send the quote.
                    if(jsonObject.optInt("errorCode")!=0){
                        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText(jsonObject.optString("errorInfo"))
                                .setContentText(jsonObject.optString("locationDetail"))
                                .setConfirmText("  确定  ")
                                .showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        sDialog.cancel();
                                    }
                                })
                                .show();
                        return ;
                    }

                    // Location values are copied as strings; optString yields an empty string for
                    // a missing key.
                    try {
                        object.put("areaCode",jsonObject.optString("adcode"));
                        object.put("latitude",jsonObject.optString("lat"));
                        object.put("location",jsonObject.optString("address"));
                        object.put("longitude",jsonObject.optString("lon"));
                    } catch (JSONException e) {

                    }
                    URL_driver_bargain_create();
                }
            });
        }
    }

    /**
     * Returns false and shows a toast when the price box is empty or no vehicle is selected; the
     * price text is not checked any further.
     */
    private boolean getUIParame(){
        if(money.getText().toString().equals("")){
            Util_Toast.show("请填写报价金额");
            return false;
        }

        if(select_obj==null){
            Util_Toast.show("请选择货运司机");
            return false;
        }
        return true;
    }

    /**
     * Loads the user's vehicles with an empty request; a failed call, a non-zero code or an
     * unparseable body leaves the list unchanged.
     */
    private void getfindMyVehicles(){
        JSONObject object = new JSONObject();
        getHttp(BaseManage.URL_v1_driver_userDriver_findMyVehicles, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp callback thread; only the adapter update is
                // posted to the UI thread.
                final String body = response.body().string();
                final JSONObject obj;
                try {
                    obj = new JSONObject(body);
                    final int code = obj.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray data = obj.optJSONArray("data");
                                shyRecyclerListView.getShyAdapte().setDataArray(data);
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * 创建报价
     */
    private void URL_driver_bargain_create(){
        // Checking happens here, after the location lookup, so a missing price or vehicle is
        // reported only once a location has been obtained.
        if(!getUIParame())
                return;
        try {
            // The put on consignorId that follows replaces the value for that key, so the request
            // carries the goods record's yardmanId there. Driver and vehicle fields come from the
            // selected row, freight is the raw price text, and sinoivoMoney and type are fixed at
            // "0".
            object = Plug_Tool.setParam(object,"consignorId",dataObject.optString("consignorId"))
                    .put("consignorId",dataObject.optString("yardmanId"))
                    .put("driverId",select_obj.optString("userId"))
                    .put("driverName",select_obj.optString("name"))//司机名称
                    .put("driverPhone",select_obj.optString("phone"))//司机电话
                    .put("freight",money.getText().toString())
                    .put("goodsId",dataObject.optString("id"))
                    .put("sinoivoMoney","0")
                    .put("type","0")
                    .put("vehicleNumber",select_obj.optString("vehicleNumber"));
        } catch (JSONException e) {

        }
        postHttp(BaseManage.URL_v1_driver_bargain_create, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("网络异常,报价失败");

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                final JSONObject obj;
                try {
                    obj = new JSONObject(body);
                    final int code = obj.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    // Only code 0 shows success and closes the screen; other codes leave it open
                    // with no message.
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util_Toast.show("报价成功");
                                finish();
                            }
                        });
                    }

                } catch (JSONException e) {
                    // Reached when the reply body is not valid JSON.
                    Util_Toast.show("报价失败,请重试");
                }
            }
        });
    }

}
