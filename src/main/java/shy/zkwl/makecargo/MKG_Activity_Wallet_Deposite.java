/*
 * Lets the user pay a deposit of 500 to 1000 after confirming the amount and entering a six-digit
 * payment password. Submitting validates the typed amount and shows a confirm dialog. From there
 * it either sends the user to set a payment password, if none is stored, or opens the password
 * sheet. A six-character entry goes to rightPass, which checks it with the server; only on code 0
 * does submitRoll post the amount to the driver or consignor deposit endpoint, chosen from the
 * stored "UserNameType". Network results are reported through toasts on the UI thread.
 */
package shy.zkwl.makecargo;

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

import shy.zkwl.plug.MKG_Activity_User_InvoiceInfo_Back;
import shy.zkwl.plug.Plug_Activity_Setting_Play_Pass_Update;
import shy.zkwl.plug.Plug_Tool;

public class MKG_Activity_Wallet_Deposite extends ActivityBase implements View.OnClickListener {
    Util_Dialog util_dialog;
    EditText money;
    /**
     * Account type code kept as a string from shared storage. It is parsed to an int only when
     * submitRoll chooses the endpoint.
     */
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(shy.zkwl.plug.R.layout.plug_activity_deposite);
        base_left = (ViewGroup) findViewById(shy.zkwl.plug.R.id.base_left);
        base_left.setOnClickListener(this);
        base_right_message_img = (TextView) findViewById(shy.zkwl.plug.R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_center_title = (TextView) findViewById(shy.zkwl.plug.R.id.base_center_title);
        base_center_title.setText("保证金");
        TextView submit = (TextView) findViewById(shy.zkwl.plug.R.id.submit);
        submit.setOnClickListener(this);
        money = (EditText) findViewById(shy.zkwl.plug.R.id.money);
        ImageView imageView = (ImageView) findViewById(R.id.bg);
        imageView.setImageDrawable(getResources().getDrawable(R.drawable.deposit_driver));
        type = Util_Shared_Manage.getString(context, "UserNameType");
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == shy.zkwl.plug.R.id.submit) {
            int parsed;
            // Non-numeric or empty input becomes -1 so it falls into the out-of-range branch. For
            // example, "800" passes, while "1200", "abc" and "" all show the range toast.
            try {
                parsed = Integer.parseInt(money.getText().toString());
            } catch (NumberFormatException e) {
                parsed = -1;
            }
            final int pay = parsed;
            if (pay >= 500 && pay <= 1000) {
                Dialog_Tool dialog_tool = Dialog_Tool.getInstance(context);
                // Button labels in order. The callback below continues only for "1", which is the
                // index of 确定 in this array.
                JSONArray array = new JSONArray() {
                    {
                        put("取消");
                        put("确定");
                    }
                };
                dialog_tool.showDialog("速达货运", "是否确认付款" + pay + "元", array, new Dialog_Tool.OnBackButton() {
                    @Override
                    public void Onback(String button, JSONArray array) {
                        if (button.equals("1")) {
                            // An empty stored payPassword means none is set. The user is offered
                            // the setting screen with isAdd "1" and the payment flow stops here,
                            // so the deposit has to be submitted again afterwards.
                            if (AppUtil.isEmpty(JKSPUtils.getString("payPassword"))) {
                                new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                        .setTitleText("速达货运")
                                        .setContentText("未设置支付密码，请设置")
                                        .setConfirmText("  确定  ")
                                        .setCancelText("  取消  ")
                                        .showCancelButton(true)
                                        .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.cancel();
                                            }
                                        })
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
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
                                return;
                            }
                            final Dialog_Sheet_PassSecurity dialog_sheet_passSecurity = new Dialog_Sheet_PassSecurity(context);
                            // The sheet shows the raw typed text, the same text that was parsed
                            // into pay.
                            dialog_sheet_passSecurity.setMessage(money.getText().toString());
                            dialog_sheet_passSecurity.setOnDialogBack(new Dialog_Sheet_PassSecurity.OnDialog_SheetBack() {
                                @Override
                                public void back(String back, View view) {
                                    // Only a six-character entry is sent for checking and closes
                                    // the sheet; shorter partial entries are ignored.
                                    if (back.length() == 6) {
                                        rightPass(back);
                                        dialog_sheet_passSecurity.dismiss();
                                    }
                                }
                            });
                            dialog_sheet_passSecurity.show();
                        }
                    }
                });
            } else {
                Util_Toast.show("保证金额范围500-1000");
            }

        }


    }

    /**
     * Sends the entered password to the verify endpoint. On code 0 it starts the deposit payment;
     * on any other code it shows the server's msg. In both cases the activity finishes, so a
     * rejected password means reopening this screen. A parse failure or a network failure only
     * shows a toast and keeps the screen open.
     */
    private void rightPass(String pass) {
        JSONObject parms = new JSONObject();
        try {
            parms.put("payPwd", pass);
        } catch (JSONException e) {

        }
        getHttp(BaseManage.URL_v1_driver_finace_verifyPayPwd, parms, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(json);
                    final int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                // submitRoll reads the amount and builds its request before
                                // finish() runs, so the typed value is captured before the
                                // activity closes.
                                submitRoll();
                                finish();
                            } else {
                                Toast.makeText(context, bodyObj.optString("msg"), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    });
                } catch (JSONException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "数据解析失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    /**
     * Posts the typed amount to the deposit endpoint for the account type; a type that is neither
     * driver nor consignor leaves url empty. On code 0 it shows a success toast and notifies the
     * shared back-data listener; otherwise it shows the server message. Both of those paths finish
     * the activity.
     */
    private void submitRoll() {
        JSONObject parms = new JSONObject();
        try {
            parms.put("money", money.getText().toString());
        } catch (JSONException e) {

        }

        String url = "";
        if (Plug_Tool.getAccountType(Integer.parseInt(type)).equals(Plug_Tool.DRIVERTYPE)) {
            url = BaseManage.URL_v1_driver_finace_payDeposit;
        } else if (Plug_Tool.getAccountType(Integer.parseInt(type)).equals(Plug_Tool.CONSIGNORTYPE)) {
            url = BaseManage.URL_v1_consignor_finace_payDeposit;
        }
        AppUtil.postHttp(url, parms, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Unlike rightPass, a JSON parse error here shows no toast.
                String json = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(json);
                    final int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                Toast.makeText(context, "保证金缴缴纳成功", Toast.LENGTH_SHORT).show();
                                // The listener is looked up on the shared instance at this point
                                // and called only when one is set, with an empty JSON object. The
                                // success path therefore works even when no screen is waiting for
                                // the result.
                                if (MKG_Activity_User_InvoiceInfo_Back.getInstance().getOnBackData() != null) {
                                    MKG_Activity_User_InvoiceInfo_Back.getInstance().getOnBackData().back(new JSONObject());
                                }
                                finish();


                            } else {
                                Toast.makeText(context, bodyObj.optString("msg"), Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        }
                    });
                } catch (JSONException e) {
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A network failure keeps the screen open, so the user can submit again.
                        Toast.makeText(context, "网络连接失败，保证金未缴纳", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

}
