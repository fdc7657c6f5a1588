/*
 * Shows a consignor-side driver profile: registration date, audit states, contact and vehicle
 * data, counts and a list of lines. onCreate sets up the list item binder, reads the intent's
 * "data" JSON and "driverId", picks the phone number and requests the driver's details. The OkHttp
 * callback hands the response to the UI thread, where the "list" array feeds the recycler and the
 * "dto" object goes to initDataForm; when dto is absent, a one-button dialog closes the screen
 * instead. Clicks either place a call or open the appraisal screen with the intent data.
 */
package shy.zkwl.makecargo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_ImageBrowse;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

public class MKG_Activity_Driver_Info_CSN extends ActivityBase implements View.OnClickListener{


    String data;
    JSONObject dataObject;

    ShyRecyclerListView shyRecyclerListView;
    /**
     * driverPhone is used for calls and for the location request, while driverId keys both
     * requests and comes straight from the intent extra.
     */
    String driverPhone = "";String driverId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_activity_driver_info_csn);
        TextView base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("司机简介");
        findViewById(R.id.appear_list).setOnClickListener(this);
        findViewById(R.id.base_left).setOnClickListener(this);

        base_right_message_img = findViewById(R.id.base_right_message_img);
        base_right_message_img.setBackground(getResources().getDrawable(R.drawable.phone_icon3));
        base_right_message_img.setOnClickListener(this);

        shyRecyclerListView = (ShyRecyclerListView) findViewById(R.id.shyRecyclerListView);
        // Each row shows only the "line" field of its item in the array the adapter holds.
        shyRecyclerListView.setItemView(R.layout.mkg_activity_driver_info_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View itemView, int position, JSONArray dataArray) {
               JSONObject object= dataArray.optJSONObject(position);
                Plug_Tool.setText(itemView.findViewById(R.id.line),object,"line");
            }
        },null,null);



        Bundle bd = getIntent().getExtras();
        if (bd!=null){
            data=bd.getString("data");
            driverId=bd.getString("driverId");

            if (data!=null&&!data.equals("")){
                try {
                    dataObject= new JSONObject(data);
                    // Prefers "driverPhone" and falls back to "phone" when it is empty, since
                    // optString returns an empty string for a missing key.
                    driverPhone= dataObject.optString("driverPhone");
                    if (driverPhone==null||driverPhone.equals("")){
                        driverPhone= dataObject.optString("phone");
                    }
                    // The details request is made only after dataObject has parsed; with no data
                    // or bad data, nothing loads and the screen stays as laid out.
                    URL_consignor_userDriver_getDetails();
                } catch (JSONException e) {

                }
            }

        }
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId()==R.id.base_right_message_img){
            // Calls use the phone chosen in onCreate and the intent data's "id", not values from
            // the details response.
            String id=Plug_Tool.optString(dataObject,"id");
            Plug_Tool.usePhone(context, driverPhone,id);
        }
        // The dataObject null check covers a screen opened without parsable data, where the
        // appraisal link does nothing.
        if (v.getId()==R.id.appear_list&&dataObject!=null){
            Intent intent=new Intent();
            intent.setClass(context,MKG_Activity_Appraise_Info.class);
            Bundle bundle=new Bundle();
            bundle.putString("data",dataObject.toString());
            // The appraisal screen gets the intent data unchanged, plus that data's "id" as
            // driverId.
            bundle.putString("driverId", Plug_Tool.optString(dataObject,"id"));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Must run on the main thread. It writes a formatted date back into the given object under
     * createDate_v before display.
     */
    public  void initDataForm(JSONObject object){
        String createDate= object.optString("createDate");
        // createDate is treated as epoch milliseconds in numeric text: new Long parses it, and
        // SimpleDateFormat prints it as year-month-day in the device's default time zone.
        if (createDate!=null&&!createDate.equals("")&&!createDate.equals("null")){
            Long date=new Long(createDate);
            SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
            String createDate_v= dateFormat.format(date);
            try {
                object.put("createDate_v",createDate_v);
            } catch (JSONException e) {

            }
        }

        Plug_Tool.setText(findViewById(R.id.createDate),object,"createDate_v");
        int isAudit=   object.optInt("isAudit");
        int visAudit=   object.optInt("visAudit");
        // isAudit maps 0, 1 and 2 to unverified, under review and verified. A missing key reads as
        // 0, and any other value leaves userState untouched.
        if (isAudit==0){
            Plug_Tool.setText(findViewById(R.id.userState),"未认证");
        }
        if (isAudit==1){
            Plug_Tool.setText(findViewById(R.id.userState),"审核中");
        }
        if (isAudit==2){
            Plug_Tool.setText(findViewById(R.id.userState),"已认证");
        }
        // Only visAudit 2 counts as vehicle-verified; every other value, including a missing one,
        // shows the unverified label.
        if (visAudit==2){
            Plug_Tool.setText(findViewById(R.id.isAudit),"车辆认证");
        }else{
            Plug_Tool.setText(findViewById(R.id.isAudit),"未车辆认证");
        }

        Plug_Tool.setText(findViewById(R.id.name),object,"name");
        Plug_Tool.setText(findViewById(R.id.phone),object,"phone");
        Plug_Tool.setText(findViewById(R.id.businessAddress),object,"businessAddress");
        Plug_Tool.setText(findViewById(R.id.vehicleNumber),object,"vehicleNumber");
        Plug_Tool.setText(findViewById(R.id.vehicleType),object,"vehicleType");
        Plug_Tool.setText(findViewById(R.id.vehicleLength),object,"vehicleLength");
        Plug_Tool.setText(findViewById(R.id.vehicleTonnage),object,"vehicleTonnage");
        Plug_Tool.setText(findViewById(R.id.count),object,"count","0");
        Plug_Tool.setText(findViewById(R.id.waybillCount),object,"waybillCount","0");
        Plug_Tool.setImageBrowse(context,findViewById(R.id.headIcon),object,"headIcon");

        ImageView headIcon=findViewById(R.id.headIcon);
        String img=object.optString("headIcon");
        // This listener replaces any click listener already on the view, so a tap opens a
        // one-image browser at index 0 with the current headIcon value.
        headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONArray array=new JSONArray(){
                    {put( Plug_Tool.optString(object,"headIcon") );}
                };
                Util_ImageBrowse.BrowseImage(context,"查看",array,0).show();
            }
        });
    }


    /**
     * 获取司机详情
     */
    private void URL_consignor_userDriver_getDetails () {
        // Sends driverId as userId. If the intent had no driverId extra, put with a null value
        // leaves userId out of the request.
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", driverId);
        } catch (JSONException e) {
        }
        getHttp(BaseManage.URL_v1_consignor_userDriver_getDetails, obj, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp calls back on a worker thread, so the failure toast is posted to the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util_Toast.show("请求失败");
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                String responses = response.body().string();
                try {
                    JSONObject bodyObj = new JSONObject(responses);

                    int code = bodyObj.optInt("code");
                    // forLogin receives every parsed code before the success check. Non-zero codes
                    // leave the screen unchanged, and an unparsable body is ignored.
                    Plug_Tool.forLogin(context,code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray work_info_list = bodyObj.optJSONObject("data").optJSONArray("list");
                                JSONObject work_info = bodyObj.optJSONObject("data").optJSONObject("dto");
                                // The list is set before dto is checked, so the rows appear even
                                // when the profile then closes.
                                shyRecyclerListView.getShyAdapte().setDataArray(work_info_list);
                                // optJSONObject gives null when dto is missing or not an object,
                                // which shows the dialog whose only button finishes the activity.
                                if (work_info==null||work_info.equals("null")||work_info.equals("")){
                                    Dialog_Tool.getInstance(context).showDialog("掌控物流", "当前司机信息为空,确定返回", new JSONArray(){{put("确定"); }}, new Dialog_Tool.OnBackButton() {
                                        @Override
                                        public void Onback(String string, JSONArray jsonArray) {
                                            finish();
                                        }
                                    });
                                }else{
                                    initDataForm(work_info);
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
     * 获取定位
     */
    private void URL_location_locateNow () {
        // Builds a location request from the driver id and phone, with lbsMoney fixed at 0.1.
        JSONObject obj = new JSONObject();
        try {
            obj.put("driverId",driverId);
            obj.put("phone",driverPhone);
            obj.put("lbsMoney",0.1);
        } catch (JSONException e) {
        }
        getHttp(BaseManage.URL_v1_location_locateNow, obj, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                    Util_Toast.show("请求失败");
            }

            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                String responses = response.body().string();
                try {
                    JSONObject bodyObj = new JSONObject(responses);

                    int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                } catch (JSONException e) {

                }
            }
        });
    }
}
