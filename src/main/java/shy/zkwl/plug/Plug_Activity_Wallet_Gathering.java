/*
 * Implements the wallet screen that collects and pays money by QR code. Tapping generate encodes
 * the entered amount and the stored token as a comma-separated QR image. Tapping scan registers a
 * callback with QrCaptureActivity_Back and opens the scanner. The scanned text is then routed one
 * of two ways: type 3 goes to an order-payment flow that may end in a WeChat SDK payment, and any
 * other type goes to a password-checked transfer. The transfer amount and recipient are kept in
 * fields between the password check and the transfer request, and a broadcast receiver for the
 * WeChat SDK stays registered until the next payment or until the screen is destroyed.
 */
package shy.zkwl.plug;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.Dialog_Sheet_PassSecurity;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.qr.QrCaptureActivity;
import com.meltenex.base.manage.qr.QrCaptureActivity_Back;
import com.meltenex.base.manage.qr.QrCodeHelper;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.JKSPUtils;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;
import java.util.Date;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the back button, the generate button and the scan button;
 * every network callback below posts UI work back to this activity with runOnUiThread.
 */
public class Plug_Activity_Wallet_Gathering extends ActivityBase implements View.OnClickListener {

    TextView generateQr;
    TextView qrButton;
    ImageView iv_qr_code;
    EditText money;
    /**
     * Amount of the pending transfer, filled from the scanned QR just before the password sheet
     * opens and read later by submitRoll; it keeps "0" until a scan reaches that point.
     */
    String outMoney = "0";
    /**
     * Recipient id of the pending transfer, taken from the third field of the scanned QR and sent
     * by submitRoll as toUserId.
     */
    String outUserId = "";
    String data;
    /**
     * At most one receiver is held here: it is unregistered before being replaced in the WeChat
     * payment path and unregistered again in onDestroy.
     */
    BroadcastReceiver wxRefreshReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_wallet_gathering);
        // From Lollipop onward the translucent status bar flag is cleared so the window can paint
        // a solid white status bar itself; older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.white));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

        }
        // The header views are fields inherited from ActivityBase; the right-hand image is hidden
        // and the right-hand text shows a label instead.
        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText("收付款");

        base_right_message_img = (TextView) findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_right_message = (TextView) findViewById(R.id.base_right_message);
        base_right_message.setText("二维码收款");

        base_left = (ViewGroup) findViewById(R.id.base_left);
        base_left.setOnClickListener(this);

        generateQr = (TextView) findViewById(R.id.generateQr);
        qrButton = (TextView) findViewById(R.id.qrButton);
        money = (EditText) findViewById(R.id.money);
        generateQr.setOnClickListener(this);
        qrButton.setOnClickListener(this);

        iv_qr_code = (ImageView) findViewById(R.id.iv_qr_code);
        // Extras may be absent, so the bundle is null-checked before the "data" string is read.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            data = bundle.getString("data");
            if ((data != null) && (!data.equals(""))) {

            }
        }

    }

    @Override
    protected void onDestroy() {
        // The receiver is registered only after a WeChat payment starts, so the null check avoids
        // unregistering one that was never registered; clearing the field keeps it from being
        // unregistered twice.
        if (wxRefreshReceiver != null) {
            context.unregisterReceiver(wxRefreshReceiver);
            wxRefreshReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The three id checks are separate ifs rather than else-ifs, but a view has one id, so at
        // most one branch runs per click.
        int id = view.getId();
        if (id == R.id.base_left) {
            finish();
        }
        if (id == R.id.generateQr) {
            // Only an empty amount is rejected here; any other text, even one that is not a
            // number, is passed on to the QR builder unchanged.
            if (!money.getText().toString().equals("")) {
                doCreateQrCode();
            } else {
                Util_Toast.show("请输入需要转账金额");
            }
        }
        if (id == R.id.qrButton) {
            // The callback is registered on the shared QrCaptureActivity_Back instance before the
            // scanner is started, so it is in place when the scanner returns its result.
            QrCaptureActivity_Back.getInstance().setOnBack(new QrCaptureActivity_Back.OnBackData() {
                @Override
                public void back(Intent data) {
                    String scanResult = data.getStringExtra("SCAN_RESULT");
                    // The result may be a link that carries its payload as a query value; removing
                    // that fixed prefix leaves just the comma-separated payload, and plain
                    // payloads pass through unchanged.
                    scanResult = scanResult.replace("http://www.fleet-pay.example/miniprogram?param=", "");
                    // Example: payload "3,ORD9" splits into type 3 and order id ORD9, while
                    // "1,20,u7" splits into type 1, amount 20 and recipient u7.
                    String[] parts = scanResult.split(",");
                    Integer type;
                    try {
                        type = new Integer(parts[0]);
                    } catch (NumberFormatException e) {
                        type = null;
                    }
                    // split always returns at least one element, so parts[0] is safe to parse; a
                    // non-numeric first field such as "" or "abc" becomes null here, and a payload
                    // with no comma fails the length test.
                    if (type == null || parts.length < 2) {
                        Util_Toast.show("无法识别的二维码");
                        return;
                    }
                    final String orderId = parts[1];
                    // Type 3 is an order to pay through the server; every other numeric type is
                    // treated as a direct transfer of the amount in the second field.
                    if (type == 3) {
                        getOrderInfo2(orderId);
                    } else {
                        // The button order sets the index the callback receives: "0" for the first
                        // entry put here and "1" for the second.
                        @SuppressWarnings("serial")
                        JSONArray buttonList = new JSONArray() {
                            {
                                put("取消");
                                put("确定");
                            }
                        };
                        // The payload is split again so the anonymous callbacks below can read the
                        // amount at index 1 and the recipient at index 2 from a final local.
                        final String[] strings = scanResult.split(",");
                        Dialog_Tool.getInstance(context).showDialog("示例货运", "是否确认付款" + strings[1] + "元", buttonList, new Dialog_Tool.OnBackButton() {
                            @Override
                            public void Onback(String index, JSONArray buttons) {
                                // Only the second button continues; the first button, or any other
                                // index, closes the dialog with no further action.
                                if (index.equals("1")) {
                                    // An empty stored payment password means none has been set, so
                                    // the user is offered the password setup screen instead of the
                                    // password sheet.
                                    if (JKSPUtils.getString("payPassword").equals("")) {
                                        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                                .setTitleText("示例货运")
                                                .setContentText("未设置支付密码，请设置")
                                                .setConfirmText("  确定  ")
                                                .setCancelText("  取消  ")
                                                .showCancelButton(true)
                                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        sweetAlertDialog.cancel();
                                                    }
                                                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                sweetAlertDialog.cancel();
                                                //跳转至设置支付密码
                                                Intent intent = new Intent();
                                                // The "isAdd" extra set to "1" opens the password
                                                // screen in its add mode; no transfer is kept
                                                // pending after this.
                                                intent.setClass(context, Plug_Activity_Setting_Play_Pass_Update.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("isAdd", "1");
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                            }
                                        }).show();
                                    } else {
                                        // The amount and recipient are copied into the fields
                                        // before the sheet opens, because submitRoll runs later
                                        // from a network callback and reads them from there.
                                        final Dialog_Sheet_PassSecurity dialogSheetPassSecurity = new Dialog_Sheet_PassSecurity(context);
                                        outMoney = strings[1];
                                        outUserId = strings[2];
                                        dialogSheetPassSecurity.setMessage(outMoney);
                                        dialogSheetPassSecurity.setOnDialogBack(new Dialog_Sheet_PassSecurity.OnDialog_SheetBack() {
                                            @Override
                                            public void back(String str, View view) {
                                                // The callback can fire while the password is still
                                                // being typed; only a full 6-character entry
                                                // triggers verification, and the sheet is closed
                                                // right after the request is sent.
                                                if (str.length() == 6) {
                                                    //验证输入的支付密码是否正确
                                                    rightPass(str);
                                                    dialogSheetPassSecurity.dismiss();
                                                }
                                            }
                                        });
                                        dialogSheetPassSecurity.show();
                                    }
                                }
                            }
                        });
                    }
                }
            });
            // The scan result arrives later through the callback registered above, not through
            // onActivityResult.
            startActivity(new Intent(context, QrCaptureActivity.class));
        }
    }

    /**
     * Builds a 200×200 QR bitmap whose text holds type 1, the typed amount and the stored token,
     * and shows it in the image view; nothing is shown if the builder returns null.
     */
    private void doCreateQrCode() {
        String token = Util_Shared_Manage.getString(context, "Token");
        String tradeCode = money.getText().toString();
        if (!TextUtils.isEmpty(tradeCode)) {
            BitmapFactory.decodeResource(getResources(), R.drawable.id_card);
            QrCodeHelper.Builder builder = new QrCodeHelper.Builder();
            // Example: amount "50" with token "abc" encodes "1,50,abc", which the scan branch
            // above reads as a transfer of 50 to recipient "abc".
            builder.setText("1," + tradeCode + "," + token);//类型，金额，ID
            builder.setSize(200, 200);
            Bitmap mBitmap = builder.bulid().createQrCodeBitmap();

            if (mBitmap != null) {
                iv_qr_code.setImageBitmap(mBitmap);
                iv_qr_code.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the entered password with the stored timestamp to the verify endpoint; only a response
     * code of 0 moves on to submitRoll, which runs on the UI thread.
     */
    private void rightPass(String password) {
        // The timestamp is read from shared storage, not from the clock, and is sent beside the
        // password exactly as stored.
        String time = Util_Shared_Manage.getString(context, "timestamp");
        JSONObject request = new JSONObject();
        try {
            request.put("payPwd", password);
            request.put("timestamp", time);
        } catch (JSONException e) {
        }
        // getHttp is inherited from ActivityBase; its callbacks arrive off the UI thread, which is
        // why the success path posts submitRoll through runOnUiThread.
        getHttp(BaseManage.URL_v1_driver_finace_verifyPayPwd, request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("请求错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                try {
                    JSONObject reponse = new JSONObject(json);
                    int result = reponse.optInt("code");
                    // Every response code is first passed to Plug_Tool.forLogin before this screen
                    // acts on it.
                    Plug_Tool.forLogin(context, result);
                    if (result == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //验证成功->可以支付
                                submitRoll();
                            }
                        });
                    } else {
                        Util_Toast.show(reponse.optString("msg"));
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Posts the pending amount and recipient held in the fields to the receive-money endpoint;
     * code 0 shows a success toast and closes the screen, and any other code shows the server
     * message.
     */
    private void submitRoll() {
        String toUserId = outUserId;
        JSONObject request = new JSONObject();
        try {
            request.put("money", outMoney);
            request.put("toUserId", toUserId);
        } catch (JSONException e) {
        }
        // A request that fails or returns invalid JSON leaves the screen open with the fields
        // unchanged.
        AppUtil.postHttp(BaseManage.URL_v1_driver_finace_receiveMoney, request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("请求错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String json = response.body().string();
                try {
                    JSONObject reponse = new JSONObject(json);
                    int code = reponse.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "转账成功", Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                    } else {
                        Util_Toast.show("转账失败 " + reponse.optString("msg"));
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Looks up order payment for a scanned type-3 order and handles three outcomes: code 0 means
     * already paid, code 3 means WeChat must cover a remainder, and any other code shows the
     * server message.
     */
    private void getOrderInfo2(String orderId) {
        //显示加载进度
        final KProgressHUD hud = KProgressHUD.create(context)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setAnimationSpeed(2)
                .setDimAmount(0.5f)
                .setCancellable(true).show();

        JSONObject request = new JSONObject();
        try {
            request.put("orderId", orderId);
        } catch (JSONException e) {
        }
        // The progress HUD shown above is dismissed in both the failure and the response
        // callbacks.
        AppUtil.postHttp(BaseManage.URL_v1_WxOrderPay, request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (hud.isShowing()) {
                            hud.dismiss();
                        }
                        Util_Toast.show("请求错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (hud.isShowing()) {
                    hud.dismiss();
                }
                String returnStrong = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(returnStrong);
                    final int code = bodyObj.optInt("code");
                    // The final locals bodyObj and code let the UI runnable below read the parsed
                    // response after this callback returns.
                    Plug_Tool.forLogin(context, code);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            switch (code) {
                                case 0: //支付已完成
                                    // The breakdown text is used only when both "coupon" and
                                    // "wallet" are present; "saved" is read with optString, so if
                                    // it is missing it shows as an empty string.
                                    if (bodyObj.has("coupon") && bodyObj.has("wallet")) {
                                        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                                .setTitleText("支付成功")
                                                .setContentText("" +
                                                        "卡券支付" + bodyObj.optString("coupon") + "元，" +
                                                        "余额支付" + bodyObj.optString("wallet") + "元，" +
                                                        "优惠" + bodyObj.optString("saved") + "元")
                                                .setConfirmText("  确定  ")
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        sweetAlertDialog.cancel();
                                                    }
                                                })
                                                .show();
                                    } else {
                                        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                                .setTitleText("支付成功")
                                                .setContentText("")
                                                .setConfirmText("  确定  ")
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        sweetAlertDialog.cancel();
                                                    }
                                                })
                                                .show();
                                    }
                                    break;
                                case 3: //卡券+余额+微信
                                    try {
                                        // getJSONObject throws if "map" is missing or not an
                                        // object; the catch below then prints the trace and no
                                        // dialog appears.
                                        final JSONObject mapObject = bodyObj.getJSONObject("map");
                                        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                                .setTitleText("示例车辆")
                                                .setContentText("卡券支付" + mapObject.optString("couponMoney") + "元，" +
                                                        "余额支付" + mapObject.optString("walletMoney") + "元，" +
                                                        "优惠" + mapObject.optString("toDriver") + "元。\n还需微信支付" + mapObject.optString("weixinMoney") + "元")
                                                .setConfirmText("  确定  ")
                                                .setCancelText("  取消  ")
                                                .showCancelButton(true)
                                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        sweetAlertDialog.cancel();
                                                    }
                                                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                //关闭当前弹窗
                                                sweetAlertDialog.cancel();
                                                //前往微信支付
                                                JSONObject request = new JSONObject();
                                                // The stored token is used as the payer id in
                                                // attach; for example, order ORD9 with token abc
                                                // gives "2,ORD9,abc".
                                                String toUserId = Util_Shared_Manage.getString(context, "Token");
                                                try {
                                                    request.put("total", mapObject.optString("weixinMoney"));
                                                    //例子:类型+订单ID+付款人ID
                                                    request.put("attach", "2,"+orderId+","+toUserId);
                                                } catch (JSONException e) {
                                                }
                                                // Asks the server to create a WeChat prepay order
                                                // for the remaining weixinMoney; the app is launched
                                                // only when the reply has both return_code SUCCESS
                                                // and return_msg OK.
                                                AppUtil.postHttp(BaseManage.URL_wxPay_order, request, new Callback() {
                                                    @Override
                                                    public void onFailure(Call call, IOException e) {
                                                        Util_Toast.show("请求错误");
                                                    }
                                                    @Override
                                                    public void onResponse(Call call, Response response) throws IOException {
                                                        final String json = response.body().string();
                                                        try {
                                                            final JSONObject payObject = new JSONObject(json);
                                                            String return_code = payObject.optString("return_code");
                                                            String return_msg = payObject.optString("return_msg");
                                                            // Any other reply, or one that is not valid JSON, is
                                                            // dropped without a message to the user.
                                                            if (return_code.equals("SUCCESS") && return_msg.equals("OK")) {
                                                                runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Seconds since the epoch via integer division; for
                                                                        // example, 12,345 ms becomes 12.
                                                                        Long dataTime = new Date().getTime() / 1000; //时间戳
                                                                        // Holds the same field values that go into the
                                                                        // PayReq below, under the parameter names used for
                                                                        // signing; the put calls run in the initializer
                                                                        // after the map-based constructor.
                                                                        JSONObject map = new JSONObject(new TreeMap<String, Object>()) {
                                                                            {
                                                                                try {
                                                                                    put("appid", payObject.optString("appid"));
                                                                                    put("partnerid", payObject.optString("mch_id"));
                                                                                    put("prepayid", payObject.optString("prepay_id"));
                                                                                    put("package", "Sign=WXPay");
                                                                                    put("noncestr", payObject.optString("nonce_str"));
                                                                                    put("timestamp", dataTime.toString());
                                                                                } catch (JSONException e1) {

                                                                                }
                                                                            }
                                                                        };
                                                                        // The signature is taken from the "sign" field of
                                                                        // the object that AppUtil.MD5_WeChart returns for
                                                                        // these fields, and is then set on the request.
                                                                        String sign = AppUtil.MD5_WeChart(context, map).optString("sign");
                                                                        IWXAPI api = WXAPIFactory.createWXAPI(context, BaseManage.WEIXIN_APP_ID);
                                                                        api.registerApp(BaseManage.WEIXIN_APP_ID);
                                                                        // A receiver left from an earlier payment attempt is
                                                                        // unregistered first, so repeated payments never
                                                                        // leave more than one registered.
                                                                        if (wxRefreshReceiver != null) {
                                                                            context.unregisterReceiver(wxRefreshReceiver);
                                                                        }
                                                                        // When the SDK's refresh broadcast arrives, the app
                                                                        // is registered again with the same app id.
                                                                        wxRefreshReceiver = new BroadcastReceiver() {
                                                                            @Override
                                                                            public void onReceive(Context context, Intent intent) {
                                                                                api.registerApp(BaseManage.WEIXIN_APP_ID);
                                                                            }
                                                                        };
                                                                        // This receiver is unregistered in onDestroy or when
                                                                        // the next payment replaces it.
                                                                        context.registerReceiver(wxRefreshReceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

                                                                        // Every field is copied from the prepay reply or
                                                                        // from the values that were signed, so the request
                                                                        // matches the signed map.
                                                                        PayReq request = new PayReq();

                                                                        request.appId = payObject.optString("appid");
                                                                        request.partnerId = payObject.optString("mch_id");
                                                                        request.prepayId = payObject.optString("prepay_id");
                                                                        request.nonceStr = payObject.optString("nonce_str");
                                                                        // dataTime is reused rather than read from the clock
                                                                        // again, so the timestamp sent is the same string
                                                                        // that was signed.
                                                                        request.timeStamp = dataTime.toString();
                                                                        request.packageValue = "Sign=WXPay";
                                                                        request.sign = sign;
                                                                        Toast.makeText(context, "正常调起支付", Toast.LENGTH_SHORT).show();
                                                                        //在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                                                                        api.sendReq(request);
                                                                    }
                                                                });
                                                            }
                                                        } catch (JSONException e) {
                                                        }

                                                    }
                                                });
                                            }
                                        }).show();
                                    } catch (JSONException e) {
                                        // Only the "map" lookup is guarded here; a failure shows
                                        // nothing to the user.
                                        e.printStackTrace();
                                    }
                                    break;
                                // Any code other than 0 or 3 shows the server's "msg" text.
                                default:
                                    Util_Toast.show(bodyObj.optString("msg"));
                                    break;
                            }
                        }
                    });
                } catch (JSONException e) {
                    Util_Toast.show("请求错误");
                }
            }
        });
    }
}
