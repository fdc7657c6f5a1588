/*
 * Collects a deposit amount and pays it after two checks. A submit tap parses the amount, requires
 * it to be between 500 and 1000, asks for confirmation, and then either sends the user to set a
 * payment password when none is stored or opens a six-digit password sheet. A full password goes
 * to rightPass for server verification, and a zero code there starts submitRoll, which posts the
 * payment and, on success, notifies the shared OnBackData listener. Both network replies arrive
 * off the UI thread, and the screen closes on success or on insufficient balance.
 */
package shy.zkwl.consignor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.Dialog_Sheet_PassSecurity;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.JKSPUtils;
import com.meltenex.base.manage.util.Util_Dialog;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Activity_Setting_Play_Pass_Update;
import shy.zkwl.plug.Plug_Tool;

/**
 * 账户钱包--保证金提交
 */
public class CSN_Activity_Wallet_Deposite extends ActivityBase implements View.OnClickListener {
    /**
     * The field is read twice: once when validating on submit and again when building the payment
     * request, so the amount sent is whatever the field holds when submitRoll runs.
     */
    EditText money;
    Util_Dialog util_dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(shy.zkwl.plug.R.layout.plug_activity_deposite);
        base_left=(ViewGroup)findViewById(shy.zkwl.plug.R.id.base_left);
        base_left.setOnClickListener(this);
        base_right_message_img=(TextView)findViewById(shy.zkwl.plug.R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_center_title=(TextView)findViewById(shy.zkwl.plug.R.id.base_center_title);
        base_center_title.setText("保证金");
        ((TextView)findViewById(shy.zkwl.plug.R.id.submit)).setOnClickListener(this);
        money=(EditText)findViewById(shy.zkwl.plug.R.id.money);
        // This R is the consignor module's own, unlike the shy.zkwl.plug.R used for the rest of
        // the layout; it swaps the background to the goods deposit image.
        ImageView imageView = findViewById(R.id.bg);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.deposit_goods));
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == shy.zkwl.plug.R.id.submit) {
            int moneys;
            try {
                // Example: "750" passes; "499" and "1001" fail the range check; "", "12.5" and a
                // value beyond int range such as "3000000000" throw and become 0, which also
                // fails.
                moneys=new Integer(money.getText().toString());
            } catch (NumberFormatException e) {
                // empty or non-numeric input is treated as out of range
                moneys=0;
            }
            // Both bounds are inclusive, so 500 and 1000 are accepted.
            if(moneys<500||moneys>1000){
                Util_Toast.show("保证金额范围500-1000");
                return;
            }
            // The flow proceeds only when the dialog reports "1"; the buttons are added in the
            // order 取消, 确定.
            Dialog_Tool.getInstance(context).showDialog("示例货运", "是否确认付款" + moneys + "元", new JSONArray() {
                        {
                            put("取消");
                            put("确定");
                        }
                    }
                    , new Dialog_Tool.OnBackButton() {
                        @Override
                        public void Onback(String s, JSONArray  array) {
                            if (s.equals("1")) {
                                // An empty stored payPassword routes to the password setup screen
                                // with isAdd set to "1" instead of paying; nothing resumes the
                                // deposit afterwards, so the user must submit again.
                                if(AppUtil.isEmpty(JKSPUtils.getString("payPassword"))){
                                    new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                            .setTitleText("示例货运")
                                            .setContentText("未设置支付密码，请设置")
                                            .setConfirmText("  确定  ")
                                            .setCancelText("  取消  ")
                                            .showCancelButton(true)
                                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                @Override
                                                public void onClick(SweetAlertDialog sDialog) {
                                                    sDialog.cancel();
                                                }
                                            }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.cancel();
                                            Intent intent = new Intent();
                                            intent.setClass(context, Plug_Activity_Setting_Play_Pass_Update.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("isAdd", "1");
                                            intent.putExtras(bundle);
                                            startActivity(intent);
                                        }
                                    })
                                            .show();
                                }else{
                                    final Dialog_Sheet_PassSecurity dialog_sheet_passSecurity=new Dialog_Sheet_PassSecurity(context);
                                    // The sheet shows the field text as typed rather than the
                                    // parsed moneys value.
                                    dialog_sheet_passSecurity.setMessage(money.getText().toString());
                                    dialog_sheet_passSecurity.setOnDialogBack(new Dialog_Sheet_PassSecurity.OnDialog_SheetBack() {
                                        @Override
                                        public void back(String s, View view) {
                                            // Verification starts only once the input is six
                                            // characters long, and the sheet is dismissed right
                                            // after the request is started.
                                            if (s.length() == 6) {
                                                rightPass(s);
                                                dialog_sheet_passSecurity.dismiss();
                                            }
                                        }
                                    });
                                    dialog_sheet_passSecurity.show();
                                }
                            }
                        }
                    });
        }

    }
    /**
     * 校验支付密码
     */
    private void rightPass(String s){
        JSONObject jsonObject=new JSONObject();
        try {
            // The key is a non-null literal and the value a String, so the empty catch is not
            // reached here.
            jsonObject.put("payPwd",s);
        } catch (JSONException e) {
        }
        // This call only verifies the password; the payment is a separate request made afterwards.
        getHttp(BaseManage.URL_v1_driver_finace_verifyPayPwd, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("网络异常，请重试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String data = response.body().string();
                try {
                    JSONObject bodyObj=new JSONObject(data);
                    final int code=bodyObj.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    // Payment starts only after the password check returns 0. Any other code
                    // leaves this screen open and shows an error.
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // submitRoll builds its request body from the field synchronously,
                                // before finish() runs, so closing the screen here does not lose
                                // the amount; the payment reply is handled later.
                                submitRoll();
                                finish();
                            }
                        });
                    } else {
                        // Runs on the callback thread and shows the server's msg, keeping the
                        // screen open for another attempt.
                        Util_Toast.show(bodyObj.optString("msg"));
                    }
                } catch (JSONException e) {

                }
            }

        });
    }
    /**
     * 支付保证金接口
     */
    private void submitRoll(){
        JSONObject jsonObject=new JSONObject();
        try {
            // The amount is sent as the raw field text, and toUserId carries the value stored
            // under "Token".
            jsonObject.put("money",money.getText().toString());
            jsonObject.put("toUserId",Util_Shared_Manage.getString(context,"Token"));
        } catch (JSONException e) {
        }
        // Posted through AppUtil.postHttp rather than the activity's getHttp.
        AppUtil.postHttp(BaseManage.URL_v1_driver_finace_payDeposit, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("网络异常，保证金未缴纳");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                try {
                    JSONObject bodyObj=new JSONObject(data);
                    final int code=bodyObj.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    // The code is checked inside the UI runnable: 0 means paid, 1 means
                    // insufficient balance, and any other code neither closes the screen nor shows
                    // anything.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(code==0) {
                                Toast.makeText(context, "保证金缴缴纳成功", Toast.LENGTH_SHORT).show();
                                // This is the same shared listener the profile screen calls; the
                                // empty object only signals that something changed.
                                if (CSN_Activity_User_InvoiceInfo_Back.getInstance().getOnBackData() != null) {
                                    CSN_Activity_User_InvoiceInfo_Back.getInstance().getOnBackData().back(new JSONObject());
                                }
                                finish();
                            }else if(code==1){
                                Toast.makeText(context, "余额不足", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    });
                } catch (JSONException e) {

                }
            }
        });
    }
}
