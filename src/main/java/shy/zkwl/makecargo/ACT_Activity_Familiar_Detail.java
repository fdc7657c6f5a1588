/*
 * Shows one driver's details and lets the user add that driver or remove an existing entry through
 * three HTTP calls. onCreate reads driverId, mainId and isEdit from the intent extras, starts the
 * details request and shows either the add button or the remove button. The details response fills
 * the route list and then initDataForm, which also stores driverPhone for the call button. A
 * successful add or remove notifies the listener in ACT_Activity_Familiar_CallBack with an empty
 * JSONObject and closes the screen. Network callbacks run off the main thread, so each UI update
 * is posted with runOnUiThread.
 */
package shy.zkwl.makecargo;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_ImageBrowse;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;

import jiguang.chat.pickerimage.utils.StringUtil;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

public class ACT_Activity_Familiar_Detail extends ActivityBase  implements View.OnClickListener {
    /**
     * Stays "" until initDataForm runs, so tapping btn_phone before the details arrive passes an
     * empty number to usePhone.
     */
    String driverPhone = "";
    String driverId = "";
    /**
     * Used only by removeCar, where it is sent as commonVehicleId. driverId drives the details
     * request and the add request.
     */
    String mainId = "";
    ShyRecyclerListView shyRecyclerListView;


    TextView btn_submit;
    TextView btn_remove;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_activity_familiar_detail);
        TextView base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("熟车详情");

        findViewById(R.id.base_left).setOnClickListener(this);
        base_right = findViewById(R.id.base_right);
        // base_right is a field inherited from ActivityBase and is hidden on this screen.
        base_right.setVisibility(View.GONE);

        findViewById(R.id.btn_phone).setOnClickListener(this);

        shyRecyclerListView = findViewById(R.id.shyRecyclerListView);
        // Each row shows loading_area--unloading_area from one element of the data array. The
        // array is supplied later by the details response.
        shyRecyclerListView.setItemView(R.layout.mkg_activity_driver_info_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View holder, int position, JSONArray dataArray) {
                JSONObject overJson = dataArray.optJSONObject(position);
                TextView textView = holder.findViewById(R.id.line);
                textView.setText(overJson.optString("loading_area")+"--"+overJson.optString("unloading_area"));
            }
        }, null, null);

        btn_submit = findViewById(R.id.btn_submit);
        btn_remove = findViewById(R.id.btn_remove);
        btn_submit.setOnClickListener(this);
        btn_remove.setOnClickListener(this);
        // Without extras, no request is made and both buttons keep the visibility set in the
        // layout.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            driverId = bundle.getString("driverId");
            mainId = bundle.getString("mainId");
            boolean isEdit = bundle.getBoolean("isEdit",false);
            // finish() does not return from onCreate, so the button visibility below is still set
            // when driverId is empty.
            if(!StringUtil.isEmpty(driverId)){
                URL_consignor_userDriver_getDetails(driverId);
            }else{
                Util_Toast.show("数据有误");
                finish();
            }

            // isEdit defaults to false, which shows only the add button. true shows only the
            // remove button.
            if(!isEdit){
                btn_submit.setVisibility(View.VISIBLE);
                btn_remove.setVisibility(View.GONE);
            }else {
                btn_submit.setVisibility(View.GONE);
                btn_remove.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // base_left has no branch below, so any handling for it comes from the superclass call.
        super.onClick(v);
        if (v.getId() == R.id.btn_phone) {//拨打电话
            Util_Project.usePhone(context,driverPhone);
        } else if (v.getId() == R.id.btn_submit) {
            if(!StringUtil.isEmpty(driverId)){
                addCar(driverId);
            }
        } else if (v.getId() == R.id.btn_update) {

        } else if (v.getId() == R.id.btn_remove) {
            if(!StringUtil.isEmpty(mainId)) {
                removeCar(mainId);
            }
        }
    }
    /**
     * createDate is read as an epoch-millisecond string, turned into a Long and formatted as
     * yyyy-MM-dd in the device time zone. The result is written back into the same object as
     * createDate_v so Plug_Tool.setText can read it by key. The guard only skips "", the literal
     * "null" and a missing key, because optString returns "" for a missing key.
     */
    public void initDataForm(JSONObject jsonObject){
        String createDate = jsonObject.optString("createDate");
        if(createDate!=null&&!createDate.equals("")&&!createDate.equals("null")){
            Long intTime = new Long(createDate);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String strTime = sdf.format(intTime);
            try {
                jsonObject.put("createDate_v",strTime);
            } catch (JSONException e) {}
        }
        Plug_Tool.setText(findViewById(R.id.createDate),jsonObject,"createDate_v");
        // Only isAudit == 2 counts as verified. A missing key reads as 0 and shows the unverified
        // label.
        if(jsonObject.optInt("isAudit")==2){
            Plug_Tool.setText(findViewById(R.id.userState),"实名认证");
        }else {
            Plug_Tool.setText(findViewById(R.id.userState),"未实名认证");
        }
        Plug_Tool.setText(findViewById(R.id.name),jsonObject,"name");
        // Kept in the field so the btn_phone branch of onClick can dial it later.
        driverPhone = jsonObject.optString("phone");
        Plug_Tool.setText(findViewById(R.id.vehicleNumber),jsonObject,"vehicleNumber");
        Plug_Tool.setText(findViewById(R.id.vehicleType),jsonObject,"vehicleType");
        Plug_Tool.setText(findViewById(R.id.vehicleLength),jsonObject,"vehicleLength");
        Plug_Tool.setImageBrowse(context,findViewById(R.id.headIcon),jsonObject,"headIcon");
        ImageView headIcon = findViewById(R.id.headIcon);
        headIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A one-element array holding the headIcon value, so index 0 passed to BrowseImage
                // opens that image.
                JSONArray arrayHead = new JSONArray(){
                    {
                        put(Plug_Tool.optString(jsonObject,"headIcon"));
                    }
                };
                Util_ImageBrowse.BrowseImage(context,"查看",arrayHead , 0).show();
            }
        });
    }
    /**
     * Requests the driver's details with driverId as the only parameter. The response supplies
     * both the route list and the form fields.
     */
    private void URL_consignor_userDriver_getDetails(String driverId){
        JSONObject json = new JSONObject();
        try {
            json.put("driverId", driverId);
        } catch (JSONException e) {}

        getHttp(BaseManage.URL_v1_Actual_Familiar_CarInfo, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util_Toast.show("请求失败");
                    }
                });
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed on the HTTP callback thread. Only the UI work is
                // posted to the main thread.
                String body = response.body().string();
                try {
                    JSONObject bodyObj = new JSONObject(body);
                    int code = bodyObj.optInt("code");
                    // forLogin receives the code before it is checked, so it sees error codes as
                    // well as 0.
                    Plug_Tool.forLogin(context,code);
                    // A nonzero code, or a body that fails to parse (the catch below is empty),
                    // leaves the screen unchanged with no message.
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If data is absent, the adapter is given null. Otherwise it gets
                                // commonLines, which is null when that key is missing.
                                JSONArray orderLineList = bodyObj.optJSONObject("data") != null
                                        ? bodyObj.optJSONObject("data").optJSONArray("commonLines") : null;//线路
                                JSONObject driverJson = bodyObj.optJSONObject("data");

                                shyRecyclerListView.getShyAdapte().setDataArray(orderLineList);

                                // With no data object, a one-button dialog is shown, and pressing
                                // the button closes the screen instead of filling the form.
                                if(driverJson==null||driverJson.equals("null")||driverJson.equals("")) {
                                    Dialog_Tool.getInstance(context).showDialog("示例应用", "当前司机信息为空,确定返回", new JSONArray() {{
                                        put("确定");
                                    }}, new Dialog_Tool.OnBackButton() {
                                        @Override
                                        public void Onback(String click, JSONArray other) {
                                            finish();
                                        }
                                    });
                                }else{
                                    //填充表单详情
                                    initDataForm(driverJson);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }
        });
    }
    //添加收藏
    private void addCar(String driverId){
        JSONObject json = new JSONObject();
        try {
            json.put("driverId", driverId);
        } catch (JSONException e) {
        }
        // Sends driverId to the save endpoint. The response code decides between the success path
        // and showing the server's msg.
        postHttp(BaseManage.URL_v1_Actual_familiarcars_save, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util_Toast.show("请求失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                Log.e("body：",body);
                try {
                    JSONObject bodyObj = new JSONObject(body);
                    int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    // code is effectively final here and is captured by the Runnable. bodyObj is
                    // captured the same way for the error message.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(code==0){
                                Util_Toast.show("添加成功");
                                // Notifies the listener held by the ACT_Activity_Familiar_CallBack
                                // singleton before the screen closes.
                                ACT_Activity_Familiar_CallBack.getInstance().getOnBackData().back(new JSONObject());
                                finish();
                            }else {
                                Util_Toast.show(bodyObj.optString("msg"));
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A body that is not valid JSON shows the same failure toast as a network
                    // error.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Util_Toast.show("请求失败");
                        }
                    });
                }
            }
        });
    }
    /**
     * Sends mainId (passed in as commonVehicleId) to the remove endpoint and handles the result in
     * the same way as addCar.
     */
    private void removeCar(String commonVehicleId){
        JSONObject json = new JSONObject();
        try {
            json.put("commonVehicleId", commonVehicleId);
        } catch (JSONException e) {
        }
        postHttp(BaseManage.URL_v1_Actual_familiarcars_remove, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // This toast is shown directly from the callback thread, with no runOnUiThread
                // wrapper.
                Util_Toast.show("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body().string();
                Log.e("body：",body);
                try {
                    JSONObject bodyObj = new JSONObject(body);
                    int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Success notifies the same callback singleton and closes the screen.
                            // Any other code shows the server's msg field.
                            if(code==0){
                                Util_Toast.show("删除成功");
                                ACT_Activity_Familiar_CallBack.getInstance().getOnBackData().back(new JSONObject());
                                finish();
                            }else {
                                Util_Toast.show(bodyObj.optString("msg"));
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A parse failure shows the failure toast from the callback thread, not
                    // through runOnUiThread.
                    Util_Toast.show("请求失败");
                }
            }
        });
    }

}
