/*
 * Displays one consignor waybill and drives the actions on it: reporting delivery, cancelling,
 * repeating the order, pre-paying freight and reporting cargo loss. onCreate fetches the waybill
 * by id, and the success callback stores the JSON in dataObject on the UI thread before
 * initDataForm fills the views and picks the title suffix and visible buttons from "status". The
 * delivery path is two requests in order: checkWaybill records the server's 600 or 601 reply in
 * checkStatus and asks for confirmation, then waybill_arrived sends that checkStatus and reloads
 * the waybill so the screen redraws. All requests go through getHttp with OkHttp callbacks, and
 * each reply is parsed off the UI thread before any view work is posted back with runOnUiThread.
 */
package shy.zkwl.consignor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.ApplicationBase;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_Dialog_Sheet;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

/**
 * Shows one waybill to the consignor. dataObject holds the waybill JSON from the server, and every
 * button handler reads its "id", so dataObject must be loaded before any button is tapped. It is
 * loaded at start for the "waybillId" extra, the key the waybill detail screen reads.
 */
public class CSN_Activity_Navigation_List extends ActivityBase implements View.OnClickListener {
    /**
     * Waybill id sent by URL_consignor_waybill and appended to the file request's URL; it starts
     * from the launch extra and is set again from dataObject after a successful delivery report.
     */
    String id_2;
    String data;
    JSONObject dataObject;
    /**
     * Carries the result of the delivery check into the arrival request: 0 after a reset, 1 after
     * a 600 reply, 2 after a 601 reply.
     */
    int checkStatus=0;
    /** Set when the file reply arrives, so the redraw it causes doesn't ask for the files again. */
    boolean filesLoaded;
    /**
     * Binds the layout and the back, deliver and cancel listeners, hides the message icon, then
     * starts the waybill fetch; the views stay unfilled until that reply arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csn_activity_will_bill_info);
        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText("导航模板");
        findViewById(R.id.base_left).setOnClickListener(this);//返回
        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        findViewById(R.id.songda).setOnClickListener(this);//卸货送达
        findViewById(R.id.cancel).setOnClickListener(this);//取消收货
        id_2 = getIntent().getStringExtra("waybillId");
        URL_consignor_waybill();
    }

    /**
     * Dispatches on the tapped view's id after the base class has handled the click; the deliver
     * and cancel branches and the sheet's actions all read the "id" of the loaded waybill.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if(view.getId() == R.id.songda){
            Url_location_waybill_checkWaybill();
        }
        if(view.getId() == R.id.base_right_message){
            // The sheet's callback matches on the item text, so each label put here must stay
            // identical to the string its branch below compares against.
            Util_Dialog_Sheet.getInstance(context).showDialog(new JSONArray(){
                {
                    put("再来一单");
                    put("预付运费");
                    put("上传货损信息");
                    put("设置装货导航");
                }
            }, new Util_Dialog_Sheet.OnBack() {
                @Override
                public void back(int index, String item, JSONArray dataList) {
                    if(item.equals("再来一单")){
                        // Reuses the launching intent, so its original extras, including
                        // "waybillId", go along with the new "data" extra holding the whole
                        // waybill JSON as a string.
                        Intent intent = getIntent();
                        intent.setClass(context, CSN_Activity_Goods_Ship.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("data",dataObject.toString());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                    if(item.equals("预付运费")){
                        // Opens a form dialog with one input field described by the JSON spec;
                        // only the callback that receives the button "1" goes on to send the
                        // pre-payment.
                        Dialog_Tool.getInstance(context).showDialog("预付运费", "", new JSONArray() {
                                    {
                                        put("取消");
                                        put("确定");
                                    }
                                },
                                new JSONArray() {
                                    {
                                        put(new JSONObject() {
                                            {
                                                try {
                                                    put("title", "运费");
                                                    put("type", "8194");
                                                    put("key", "amount");
                                                    put("hint", "请填写金额");
                                                } catch (JSONException e) {
                                                }
                                            }
                                        });
                                    }
                                }, new Dialog_Tool.OnBackButtonOrValue() {
                                    @Override
                                    public void Onback(String Button, JSONArray checkIndex, JSONObject value) {
                                        if (Button.equals("1")) {
                                            // The entered value is read back under "amount", the
                                            // same key given in the field spec above; an empty
                                            // field yields an empty string from optString.
                                            String mount = value.optString("amount");
                                            Url_consignor_waybill_prePay(mount);
                                        }
                                    }
                                }
                        );
                    }
                    if(item.equals("上传货损信息")){
                        // A fresh intent, unlike the other two branches, so only the waybill id is
                        // passed to the cargo-loss screen.
                        Intent intent = new Intent();
                        intent.setClass(context,CSN_Activity_Will_Bill_Info_GoodsLoss.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("waybillId",dataObject.optString("id"));
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                    }
                    if(item.equals("设置装货导航")){

                    }

                }
            });
        }
        if(view.getId() == R.id.cancel){
            // Again reuses the launching intent and overwrites its "waybillId" extra with the id
            // from the loaded waybill, which is the value the cancel screen receives.
            Intent intent = getIntent();
            intent.setClass(context,CSN_Activity_Will_Bill_Info_Cancle.class);
            Bundle bundle = new Bundle();
            bundle.putString("waybillId",Plug_Tool.optString(dataObject,"id"));
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    /**
     * Fills every detail view from dataObject through Plug_Tool helpers, then sets the title
     * suffix and the visibility of the deliver, cancel and apply buttons from "status". It runs on
     * the UI thread after each waybill or file reply, so it must tolerate being called again on
     * the same views.
     */
    public void initDataForm(){
        // Vehicle length and type share one view, joined by a single space, for example "9.6 厢式".
        String vehicleLength = Plug_Tool.optString(dataObject,"vehicleLength")+" "+Plug_Tool.optString(dataObject,"vehicleType");
        Plug_Tool.setText(findViewById(R.id.vehicleLength_vehicleType),vehicleLength);//厢长车型
        Plug_Tool.setText(findViewById(R.id.driverName),dataObject,"driverName");
        Plug_Tool.setText(findViewById(R.id.vehicleNumber),dataObject,"vehicleNumber");
        Plug_Tool.setText(findViewById(R.id.billNum),dataObject,"billNum");

        Plug_Tool.setDataTime(findViewById(R.id.dealTime),dataObject,"dealTime","yyyy年MM月dd HH:mm:ss");
        Plug_Tool.setText(findViewById(R.id.freight),dataObject,"freight");

        Plug_Tool.setText(findViewById(R.id.deposit),dataObject,"deposit");
        Plug_Tool.setText(findViewById(R.id.loadingArea),dataObject,"loadingArea");
        Plug_Tool.setText(findViewById(R.id.unloadingArea),dataObject,"unloadingArea");

        // The date field is formatted with the given pattern and the separate time string is
        // passed alongside it, so one view shows the loading date together with its time; the
        // unloading line does the same.
        Plug_Tool.setDataInsert(findViewById(R.id.loadingTime),dataObject,"loadingDate","yyyy年MM月dd","",Plug_Tool.optString(dataObject,"loadingTime"));//装货时间
        Plug_Tool.setDataInsert(findViewById(R.id.unloadingTime),dataObject,"unloadingDate","yyyy年MM月dd","",Plug_Tool.optString(dataObject,"unloadingTime"));
        Plug_Tool.setText(findViewById(R.id.carType),dataObject,"carType");
        Plug_Tool.setText(findViewById(R.id.weight),dataObject,"weight");
        Plug_Tool.setText(findViewById(R.id.handlingMode),dataObject,"handlingMode");
        Plug_Tool.setText(findViewById(R.id.weight),dataObject,"weight");
        Plug_Tool.setImageBrowse(context,findViewById(R.id.headIcon),dataObject,"driverHeadIcon");

        // optInt returns 0 when "status" is absent, so a reply without it is handled as the
        // cancelled case below.
        int status = dataObject.optInt("status");
        dataObject.optInt("checkStatus");
        dataObject.optInt("invoiceStatus");
        // Resetting the title before any suffix is added keeps suffixes from piling up across
        // repeated calls; for status 1 the result is "导航模板(运输中)".
        base_center_title.setText("导航模板");
        if(status == 0){
            // The suffix is appended to the title's current text, which is reset just above,
            // so each call shows a single suffix.
            base_center_title.setText(base_center_title.getText()+"(已取消)");
            findViewById(R.id.songda).setVisibility(View.GONE);
            findViewById(R.id.cancel).setVisibility(View.GONE);
            findViewById(R.id.shenqing).setVisibility(View.GONE);
            // Its success handler replaces dataObject with the file response's "data" and calls
            // initDataForm again, which then sends no second file request.
            if(!filesLoaded) URL_file_multi();
        }
        // In transit is the only state that shows both the deliver and cancel buttons, and it
        // hides the apply button.
        if(status == 1){
            base_center_title.setText(base_center_title.getText()+"(运输中)");
            findViewById(R.id.songda).setVisibility(View.VISIBLE);
            findViewById(R.id.cancel).setVisibility(View.VISIBLE);
            findViewById(R.id.shenqing).setVisibility(View.GONE);
        }
        // Statuses 2 and 3 get the same suffix and the same button layout: only the apply button
        // is shown.
        if(status == 2){
            base_center_title.setText(base_center_title.getText()+"(未支付)");
            findViewById(R.id.songda).setVisibility(View.GONE);
            findViewById(R.id.cancel).setVisibility(View.GONE);
            findViewById(R.id.shenqing).setVisibility(View.VISIBLE);
        }
        if(status == 3){
            base_center_title.setText(base_center_title.getText()+"(未支付)");
            findViewById(R.id.songda).setVisibility(View.GONE);
            findViewById(R.id.cancel).setVisibility(View.GONE);
            findViewById(R.id.shenqing).setVisibility(View.VISIBLE);
        }
        // Invoicing keeps the apply button visible and hides deliver and cancel.
        if(status == 4){
            base_center_title.setText(base_center_title.getText()+"(开票中)");
            findViewById(R.id.songda).setVisibility(View.GONE);
            findViewById(R.id.cancel).setVisibility(View.GONE);
            findViewById(R.id.shenqing).setVisibility(View.VISIBLE);

        }
        // Paid hides all three action buttons. A status outside 0 to 5 leaves the plain title and
        // whatever visibility the buttons already had.
        if(status == 5){
            base_center_title.setText(base_center_title.getText()+"(已支付)");
            findViewById(R.id.songda).setVisibility(View.GONE);
            findViewById(R.id.cancel).setVisibility(View.GONE);
            findViewById(R.id.shenqing).setVisibility(View.GONE);
        }

    }
    /**
     * Loads the waybill for id_2. On code 0 it replaces dataObject with the reply's "data" and
     * redraws. Other codes show nothing beyond what forLogin does, a parse error is dropped, and a
     * network failure shows a toast.
     */
    private void URL_consignor_waybill() {
        JSONObject paramObj = new JSONObject();
        try {
            paramObj.put("id", id_2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getHttp(BaseManage.URL_v1_consignor_waybill,paramObj, new Callback() {
            @Override
            public void onFailure( Call call,  IOException e) {
                Util_Toast.show("请求失败");
            }
            @Override
            public void onResponse( Call call,  Response response) throws IOException {
                // The body is read to a string here on OkHttp's callback thread, before any switch
                // to the UI thread.
                final String str = response.body().string();
                JSONObject bodyObj = null;
                try {
                    bodyObj = new JSONObject(str);
                    final int code = bodyObj.optInt("code");
                    // forLogin sees every parsed code, not only failures, before the success
                    // check.
                    Plug_Tool.forLogin(context, code);
                    if(code == 0){
                        final JSONObject finalBodyObj = bodyObj;
                        // Views may only be touched on the main thread, so both the dataObject
                        // assignment and the redraw are posted there together, and initDataForm
                        // never sees a half-updated object.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dataObject = finalBodyObj.optJSONObject("data");
                                initDataForm();
                            }
                        });

                    }
                } catch (JSONException e) {
                }
            }
        });
    }
    /**
     * Requested only from the cancelled-status branch. On success it sets filesLoaded first and
     * then replaces the whole waybill object with the file reply's "data" before redrawing.
     */
    private void URL_file_multi() {
        JSONObject paramObj = new JSONObject();
        // The waybill id goes in the URL path, and the parameter object is sent empty.
        getHttp(BaseManage.URL_v1_file_multi+id_2,paramObj, new Callback() {
            @Override
            public void onFailure( Call call,  IOException e) {
                Util_Toast.show("请求失败");
            }
            @Override
            public void onResponse( Call call,  Response response) throws IOException {
                final String str = response.body().string();
                JSONObject bodyObj = null;
                try {
                    bodyObj = new JSONObject(str);
                    final int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    if(code == 0){
                        final JSONObject finalBodyObj = bodyObj;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                filesLoaded = true;
                                dataObject = finalBodyObj.optJSONObject("data");
                                initDataForm();
                            }
                        });

                    }
                } catch (JSONException e) {
                }
            }
        });
    }
    /**
     * First step of the delivery report. It clears checkStatus, sends the waybill id with the
     * saved "timestamp", and opens a confirmation dialog only for reply codes 600 or 601.
     */
    private void Url_location_waybill_checkWaybill(){
        checkStatus = 0;
        // Read from shared storage under the key "timestamp"; this screen never writes that value
        // itself.
        String timestamp = Util_Shared_Manage.getString(ApplicationBase.get(), "timestamp");
        JSONObject paramObj = new JSONObject();

        try {
            paramObj.put("id",dataObject.optString("id"));
            paramObj.put("timestamp",timestamp);
        } catch (JSONException e) {
        }
        getHttp(BaseManage.Url_v1_consignor_waybill_checkWaybill, paramObj, new Callback() {
            @Override
            public void onFailure( Call call,  IOException e) {
            }
            @Override
            public void onResponse( Call call, final Response response) throws IOException {
                final String str = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(str);
                    final int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    // Posted for every parsed reply, but only codes 600 and 601 act, so any other
                    // code, including 0, ends the delivery flow without a message.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Example: a 600 reply sets checkStatus to 1, and tapping confirm
                            // sends the arrival with checkStatus 1.
                            if(code == 600) {
                                checkStatus = 1;
                                String msg = bodyObj.optString("msg");
                                Dialog_Tool.getInstance(context).showDialog("掌控车联网", msg, new JSONArray() {
                                            {
                                                put("取消");
                                                put("确定");
                                            }
                                        },
                                        new Dialog_Tool.OnBackButton() {
                                            @Override
                                            public void Onback(String Button, JSONArray checkIndex) {
                                                if(Button.equals("1")){
                                                    Url_consignor_waybill_arrived();
                                                }
                                            }
                                        }
                                );
                            }
                            // Same dialog as for 600, but it records 2, so a confirmed arrival
                            // after a 601 reply carries checkStatus 2.
                            if(code == 601) {
                                checkStatus = 2;
                                String msg = bodyObj.optString("msg");
                                Dialog_Tool.getInstance(context).showDialog("掌控车联网", msg, new JSONArray() {
                                            {
                                                put("取消");
                                                put("确定");
                                            }
                                        },
                                        new Dialog_Tool.OnBackButton() {
                                            @Override
                                            public void Onback(String Button, JSONArray checkIndex) {
                                                if(Button.equals("1")){
                                                    Url_consignor_waybill_arrived();
                                                }
                                            }
                                        }
                                );
                            }
                        }
                    });
                } catch (JSONException e) {
                }

            }
        });
    }
    /**
     * Second step of the delivery report, reached only from a confirm button in the check dialogs,
     * so checkStatus still holds that check's result. On code 0 it reloads the waybill and shows
     * the server message after "送达"; other codes and failures show nothing.
     */
    private void Url_consignor_waybill_arrived(){
        JSONObject paramObj = new JSONObject();
        try {
            paramObj.put("waybillId",dataObject.optString("id"));
            // The arrival request sends a fixed status of 2 along with the check result.
            paramObj.put("status",2);
            paramObj.put("checkStatus",checkStatus);
        } catch (JSONException e) {
        }
        getHttp(BaseManage.Url_v1_consignor_waybill_arrived, paramObj, new Callback() {
            @Override
            public void onFailure( Call call,  IOException e) {
            }
            @Override
            public void onResponse( Call call, final Response response) throws IOException {
                final String str = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(str);
                    final int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(code == 0) {
                                // id_2 is taken from the loaded waybill before the reload, so the
                                // refresh fetches the waybill that was just marked delivered.
                                id_2 = dataObject.optString("id");
                                URL_consignor_waybill();
                                String msg = bodyObj.optString("msg");
                                Dialog_Tool.getInstance(context).showDialog("掌控车联网", "送达"+msg, new JSONArray() {
                                            {
                                                put("确定");
                                            }
                                        },
                                        new Dialog_Tool.OnBackButton() {
                                            @Override
                                            public void Onback(String Button, JSONArray checkIndex) {
                                            }
                                        }
                                );
                            }
                        }
                    });
                } catch (JSONException e) {
                }

            }
        });
    }
    /**
     * Sends a pre-payment of the given amount for the loaded waybill and reports the outcome in a
     * toast: "操作成功" on code 0, otherwise the server's "msg".
     */
    private void Url_consignor_waybill_prePay(String mount){
        JSONObject paramObj = new JSONObject();
        try {
            Plug_Tool.setParam(paramObj,"waybillId",dataObject.optString("id"));
            // The amount is sent as the string typed in the dialog, with no numeric parsing or
            // range check on this side.
            paramObj.put("amount",mount);
        } catch (JSONException e) {
        }
        getHttp(BaseManage.Url_v1_consignor_waybill_prePay, paramObj, new Callback() {
            @Override
            public void onFailure( Call call,  IOException e) {
            }
            @Override
            public void onResponse( Call call, final Response response) throws IOException {
                final String str = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(str);
                    final int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any code other than 0 shows the server's "msg", which optString
                            // turns into an empty toast when the reply has none.
                            if(code == 0){
                                Util_Toast.show("操作成功");
                            }else{
                                Util_Toast.show(bodyObj.optString("msg"));
                            }


                        }
                    });
                } catch (JSONException e) {
                }

            }
        });
    }
}
