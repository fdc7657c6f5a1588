/*
 * Lets the user enter a recharge amount, pick one of two payment rows and start a payment through
 * the WeChat OpenSDK, and shows a fee rate fetched at startup. onCreate wires the views and calls
 * getSysParamAll, which fills the fee label once its reply arrives. Each click on submit or on
 * either row calls setWalletMoney, which posts an order built from the amount and the selected
 * row. A reply whose return_code is SUCCESS and return_msg is OK becomes a signed PayReq on the UI
 * thread and is sent to the SDK. select_index is the state shared between the click handler and
 * the order request.
 */
package shy.zkwl.makecargo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;

import java.io.IOException;
import java.util.Date;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MKG_Activity_Wallet_Recharge extends ActivityBase implements View.OnClickListener {

    LinearLayout wechat,zhifubao;
    ImageView wechat_select,zhifubao_select;
    TextView submit;
    /**
     * 0 selects the wechat row and 1 the zhifubao row; setWalletMoney reads it to decide which
     * order fields are sent.
     */
    int select_index=0;
    String data;
    EditText money;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_wallet_recharge);
        base_right_message = (TextView) findViewById(R.id.base_right_message);
        base_right_message.setText("充值");
        base_left = (ViewGroup) findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        submit = (TextView) findViewById(R.id.submit);
        submit.setOnClickListener(this);
        wechat=(LinearLayout)findViewById(R.id.wechat);
        zhifubao=(LinearLayout)findViewById(R.id.zhifubao);
        wechat.setOnClickListener(this);
        zhifubao.setOnClickListener(this);
        money=(EditText)findViewById(R.id.money);
        wechat_select=(ImageView)findViewById(R.id.wechat_select);
        zhifubao_select=(ImageView)findViewById(R.id.zhifubao_select);

        Bundle arguments = getIntent().getExtras();
        if(arguments!=null){
            data=arguments.getString("data");
            if(data!=null){
                if(data.equals("")){
                    
                }
            }
        }
        
        // The rate is fetched in the background, so the screen shows before the fee label is
        // filled from the reply.
        getSysParamAll();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.base_left) {
            finish();
        }
        if (v.getId() == R.id.submit) {
            setWalletMoney();
        }
        // Picking a row swaps both check images so only one shows as selected, then submits at
        // once with that row, so an empty amount gives the same prompt as pressing submit.
        if(v.getId()==R.id.wechat){
            select_index=0;
            wechat_select.setImageDrawable(getResources().getDrawable(R.drawable.select));
            zhifubao_select.setImageDrawable(getResources().getDrawable(R.drawable.select_un));
            setWalletMoney();
        }
        if(v.getId()==R.id.zhifubao){
            select_index=1;
            wechat_select.setImageDrawable(getResources().getDrawable(R.drawable.select_un));
            zhifubao_select.setImageDrawable(getResources().getDrawable(R.drawable.select));
            setWalletMoney();
        }
    }
    private void setWalletMoney(){
        // An empty amount only shows a prompt and sends nothing; any other text is passed on as
        // typed, with no numeric check here.
        if(money.getText().toString().equals("")){
            Toast.makeText(context,"请填写金额",Toast.LENGTH_SHORT).show();
        }else{
            // For row 0, attach carries "0," followed by the stored Token and total carries the
            // amount text, e.g. token abc and amount 50 give attach "0,abc" and total "50".
            String access_token = Util_Shared_Manage.getString(context, "Token");
            String timestamp = Util_Shared_Manage.getString(context, "timestamp");
            JSONObject json = new JSONObject();
            try {
                if(select_index==0){
                    json.put("attach", "0,"+access_token);
                    json.put("total", money.getText().toString());
                }
                // Row 1 sends fixed channel, terminal, event and quantity values and no amount.
                if(select_index==1){
                    json.put("channel", "01");
                    json.put("terminal", "1");
                    json.put("event", "1  ");
                    json.put("quantity", "1");
                }
            } catch (JSONException ignored) {

            }
            // Both rows post to the same order URL; a network failure leaves the screen unchanged.
            postHttp(BaseManage.URL_wxPay_order, json, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // An OkHttp body can be read only once, so it is kept in result before
                    // parsing; a body that is not JSON lands in the empty catch with no feedback.
                    String result = response.body().string();
                    try {
                        final JSONObject bodyObj=new JSONObject(result);
                        final String return_code = bodyObj.optString("return_code");
                        final String return_msg = bodyObj.optString("return_msg");
                        // Any other return_code or return_msg leaves the screen unchanged.
                        if(return_code.equals("SUCCESS")&&return_msg.equals("OK")){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Seconds since the epoch, computed once so the signed fields
                                    // and the PayReq carry the same value; e.g. 12,345,678 ms
                                    // gives 12345.
                                    final Long dataTime = new Date().getTime()/1000;
                                    // The fields to sign use the SDK's parameter names, with
                                    // partnerid and prepayid taken from the reply's mch_id and
                                    // prepay_id; AppUtil.MD5_WeChart returns an object whose sign
                                    // field goes on the request.
                                    JSONObject mj= new JSONObject(new TreeMap()){
                                        {
                                            try {
                                                put("appid",bodyObj.optString("appid"));
                                                put("partnerid", bodyObj.optString("mch_id"));
                                                put("prepayid", bodyObj.optString("prepay_id"));
                                                put("package", "Sign=WXPay");
                                                put("noncestr", bodyObj.optString("nonce_str"));
                                                put("timestamp", String.valueOf(dataTime));
                                            } catch (JSONException e) {
                                                
                                            }
                                        }
                                    };
                                    String sign= AppUtil.MD5_WeChart(context,mj).optString("sign");
                                    // The SDK handle is registered with the app id now and again
                                    // whenever the refresh broadcast arrives; a new receiver is
                                    // registered on each successful order.
                                    final IWXAPI api =  WXAPIFactory.createWXAPI(context, BaseManage.WEIXIN_APP_ID);
                                    api.registerApp(BaseManage.WEIXIN_APP_ID);
                                    registerReceiver(new BroadcastReceiver() {
                                        @Override
                                        public void onReceive(Context context, Intent intent) {
                                            api.registerApp(BaseManage.WEIXIN_APP_ID);
                                        }
                                    }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
                                    // Each PayReq field mirrors one signed field, so changing one
                                    // side without the other makes the sign stop matching the
                                    // fields sent.
                                    PayReq payReq=new PayReq();
                                    payReq.appId				=  bodyObj.optString("appid");
                                    payReq.partnerId			=  bodyObj.optString("mch_id");
                                    payReq.prepayId			    =  bodyObj.optString("prepay_id");
                                    payReq.nonceStr			    =  bodyObj.optString("nonce_str");
                                    payReq.timeStamp			=  String.valueOf(dataTime);
                                    payReq.packageValue		    =  "Sign=WXPay";
                                    payReq.sign				    =  sign;
                                    Toast.makeText(context,"正常调起支付",Toast.LENGTH_SHORT).show();
                                    api.sendReq(payReq);
                                }
                            });
                        }

                        
                    } catch (JSONException ignored) {
                        
                    }
                }
            });
        }
    }

    /**
     * Only recharge_rate is used from this reply, scaled from a fraction to a percent, e.g. "0.5"
     * becomes 50.0 and the label reads 手续费50.0%.
     */
    private void getSysParamAll(){
        getHttp(BaseManage.URL_v1_sysParam_all, null, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    // Parsing happens on the callback thread; only the view change is posted to
                    // the UI thread.
                    final JSONObject bodyObj=new JSONObject(result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A reply without the rate, such as an error reply, leaves the label as it is.
                            if (!bodyObj.has("recharge_rate")) return;
                            Float recharge_rate=new Float(bodyObj.optString("recharge_rate"))*100;
                            TextView Service_Charge=findViewById(R.id.Service_Charge);
                            Service_Charge.setText("手续费"+recharge_rate+"%");
                        }
                    });
                } catch (JSONException e) {

                }
            }
        });
    }

    /**
     * Uses the same rate handling as getSysParamAll but queries the driver information URL,
     * passing a fixed attach and a total of 1 to getHttp.
     */
    private void getInformation(){
        JSONObject json=new JSONObject();
        try {
            json.put("attach","0,YOUR_TOKEN");
            json.put("total", 1);
        }catch (JSONException e){

        }

        getHttp(BaseManage.URL_v1_driver_userDriver_getInformation, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) { }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    final JSONObject bodyObj=new JSONObject(result);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A reply without the rate, such as an error reply, leaves the label as it is.
                            if (!bodyObj.has("recharge_rate")) return;
                            Float recharge_rate=new Float(bodyObj.optString("recharge_rate"))*100;
                            TextView Service_Charge=findViewById(R.id.Service_Charge);
                            Service_Charge.setText("手续费"+recharge_rate+"%");
                        }
                    });
                } catch (JSONException e) { }
            }
        });
    }

}
