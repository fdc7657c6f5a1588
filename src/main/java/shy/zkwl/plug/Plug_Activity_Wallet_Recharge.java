/*
 * Runs a wallet recharge screen: the user types an amount, taps one of two payment rows to set
 * select_index, and submit posts an order. For index 0, the reply goes to the wechat SDK as a
 * signed PayReq. For index 1, the reply's codeUrl is loaded into a WebView that hands pay-scheme
 * links to external apps. At creation it fetches the system parameters, and their recharge_rate,
 * stored in rechargeRate on the UI thread, is what the amount watcher uses to show the fee and the
 * net amount. Network replies change views only through runOnUiThread.
 */
package shy.zkwl.plug;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.meltenex.base.manage.util.MathUtil;

import java.io.IOException;
import java.util.Date;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_Wallet_Recharge extends ActivityBase implements View.OnClickListener {

    TextView submit;
    EditText money;
    LinearLayout wechat, zhifubao;
    ImageView wechat_select, zhifubao_select;

    TextView Service_Charge;

    WebView webView;

    /**
     * 0 picks the wechat channel and 1 the zhifubao channel; it starts at 0, so a submit without
     * tapping either row goes the wechat way.
     */
    int select_index = 0;

    String data;

    /**
     * Fee rate in percent, filled by getSysParamAll; 1f doubles as the no-fee marker that both the
     * amount watcher and the zero-rate reply use.
     */
    float rechargeRate = 1f;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_wallet_recharge);
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("充值");
        base_right_message_img = findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_left = findViewById(R.id.base_left);
        base_left.setOnClickListener(this);

        submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);
        wechat = findViewById(R.id.wechat);
        zhifubao = findViewById(R.id.zhifubao);
        wechat.setOnClickListener(this);
        zhifubao.setOnClickListener(this);
        money = findViewById(R.id.money);
        wechat_select = findViewById(R.id.wechat_select);
        zhifubao_select = findViewById(R.id.zhifubao_select);

        Service_Charge = findViewById(R.id.Service_Charge);

        // Extras are optional; without them data simply stays null.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            data = b.getString("data");
            if (data != null) {
                if (!data.equals("")) {

                }
            }
        }
        // Builds the WebView that aliPay later loads into, so it has to exist before any submit
        // can reach that path.
        webViewSetting();

        // Asynchronous; until the reply lands, rechargeRate keeps its 1f no-fee value.
        getSysParamAll();

        money.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // With the no-fee marker, the typed text is echoed as the received amount without
                // being parsed.
                if (rechargeRate == 1f) {
                    Service_Charge.setText("实际到账：" + money.getText().toString()+"元");
                } else {
                    String text = money.getText().toString();
                    // 金额为空时只显示手续费
                    if (text.equals("") || text.equals(".")) {
                        Service_Charge.setText("手续费：" + rechargeRate + "%");
                        return;
                    }
                    // Worked example: rate 0.6 and text "200" give a fee of 0.6*200/100 = 1.2 and
                    // a net of 198.8.
                    float f = Float.valueOf(text);
                    float sxf = rechargeRate * f / 100;
                    float z = 0f;
                    // Fees under one cent are raised to a flat 0.01: rate 0.6 on "1" gives 0.006,
                    // so the net shown is 0.99.
                    if (sxf < 0.01) {
                        z =(float)(f-0.01);
                    } else {
                        z = f - sxf;
                    }

                    Service_Charge.setText("手续费：" + rechargeRate + "%  实际到账：" + MathUtil.persistFloat(z, 2)+"元");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The ids are distinct, so at most one of these independent checks matches per click.
        if (v.getId() == R.id.base_left) {
            finish();
        }

        if (v.getId() == R.id.submit) {
            setWalletMoney();
        }

        if (v.getId() == R.id.wechat) {
            // Only the selection and the two check images change here; nothing is sent until
            // submit.
            select_index = 0;
            wechat_select.setImageDrawable(getResources().getDrawable(R.drawable.select));
            zhifubao_select.setImageDrawable(getResources().getDrawable(R.drawable.select_un));
        }

        if (v.getId() == R.id.zhifubao) {
            select_index = 1;
            wechat_select.setImageDrawable(getResources().getDrawable(R.drawable.select_un));
            zhifubao_select.setImageDrawable(getResources().getDrawable(R.drawable.select));
        }
    }

    private void setWalletMoney() {
        // Only an empty amount is rejected; otherwise the text is sent exactly as typed, in both
        // request shapes.
        if (money.getText().toString().equals("")) {
            Toast.makeText(context, "请填写金额", Toast.LENGTH_SHORT).show();
        } else {
            String Token = Util_Shared_Manage.getString(context, "Token");
            String url = "";
            JSONObject data = new JSONObject();
            try {
                if (select_index == 0) {
                    url = BaseManage.URL_wxPay_order;
                    // The wechat order carries the saved login Token in attach, prefixed with
                    // "0,", and the amount as total.
                    data.put("attach", "0," + Token);
                    data.put("total", money.getText().toString());
                }

                if (select_index == 1) {
                    // The zhifubao request sends the amount plus fixed channel, terminal, event
                    // and quantity values.
                    url = BaseManage.URL_scanPay_generate;
                    data.put("amount", money.getText().toString());
                    data.put("channel", "01");
                    data.put("terminal", "2");
                    data.put("event", "1  ");
                    data.put("quantity", "1");
                }

            } catch (JSONException e) {
            }

            // Network failures are dropped here; no toast or retry follows.
            postHttp(url, data, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        JSONObject result = new JSONObject(response.body().string());
                        // select_index is read when the reply arrives, so routing follows the row
                        // selected at that moment rather than at submit.
                        if (select_index == 0) {
                            // The whole wechat reply is handed on; weixinPay itself checks
                            // return_code and return_msg.
                            weixinPay(result);
                        }
                        if (select_index == 1) {
                            int code = result.optInt("code");
                            // Only code 0 goes on to load codeUrl; any other code ends here with
                            // no message.
                            if (code == 0) {
                                String codeUrl = result.optString("codeUrl");
                                aliPay(codeUrl);
                            }
                        }

                    } catch (JSONException e) {
                    }
                }
            });
        }
    }

    // 获取系统参数接口，获取充值手续费
    private void getSysParamAll() {
        // Sends an empty query; the parsed reply is applied inside runOnUiThread because it writes
        // the fee label.
        JSONObject data = new JSONObject();
        getHttp(BaseManage.URL_v1_sysParam_all, data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(result);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A reply without the rate, such as an error reply, leaves the label and rate as they are.
                            if (!bodyObj.has("recharge_rate")) return;
                            // The server rate is a fraction, so "0.006" becomes about 0.6 percent;
                            // a rate of "0" clears the label and restores the 1f no-fee marker, so
                            // the watcher then shows the amount unchanged.
                            if (!bodyObj.optString("recharge_rate").equals("0")) {
                                float f = (new Float(bodyObj.optString("recharge_rate"))) * 100;
                                rechargeRate = f;
                                Service_Charge.setText("手续费：" + f + "%");
                            } else {
                                Service_Charge.setText("");
                                rechargeRate = 1f;
                            }
                        }
                    });

                } catch (JSONException e) {
                }
            }
        });
    }

    // 调起微信支付
    private void weixinPay(final JSONObject object) {
        // Whole seconds since the epoch, computed once so the signed fields and PayReq.timeStamp
        // carry the same value.
        final Long dataTime = new Date().getTime() / 1000;
        // Fields to sign: app id, merchant id as partnerid, prepay id, the fixed Sign=WXPay
        // package, the nonce and the timestamp.
        JSONObject signObj = new JSONObject(new TreeMap<String, String>()) {
            {
                try {
                    put("appid", object.optString("appid"));
                    put("partnerid", object.optString("mch_id"));
                    put("prepayid", object.optString("prepay_id"));
                    put("package", "Sign=WXPay");
                    put("noncestr", object.optString("nonce_str"));
                    put("timestamp", dataTime.toString());
                } catch (JSONException e) {
                }
            }
        };
        // AppUtil.MD5_WeChart returns an object whose "sign" field is read next; the signature is
        // made before the reply status is checked.
        JSONObject resultObj = AppUtil.MD5_WeChart(context, signObj);
        final String sign = resultObj.optString("sign");

        String return_code = object.optString("return_code");
        String return_msg = object.optString("return_msg");
        // Both return_code SUCCESS and return_msg OK are required; any other reply skips the
        // payment with no message.
        if (return_code.equals("SUCCESS") && return_msg.equals("OK")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Creates the SDK client and registers the app id; the receiver below
                    // registers it again whenever the refresh broadcast arrives.
                    final IWXAPI api = WXAPIFactory.createWXAPI(context, BaseManage.WEIXIN_APP_ID);
                    api.registerApp(BaseManage.WEIXIN_APP_ID);

                    //注册广播接收器
                    registerReceiver(new BroadcastReceiver() {
                        @Override
                        public void onReceive(Context context, Intent intent) {
                            api.registerApp(BaseManage.WEIXIN_APP_ID);
                        }
                    }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

                    PayReq req = new PayReq();

                    // These fields mirror the signed fields one for one, with the same timestamp,
                    // so the computed sign covers exactly what is sent.
                    req.appId = object.optString("appid");
                    req.partnerId = object.optString("mch_id");
                    req.prepayId = object.optString("prepay_id");
                    req.nonceStr = object.optString("nonce_str");
                    req.timeStamp = dataTime.toString();
                    req.packageValue = "Sign=WXPay";
                    req.sign = sign;

                    boolean sendReq = api.sendReq(req);
                    String message = "";
                    if (sendReq) {
                        message = "正常调起支付";
                    } else {
                        message = "错误";
                    }
                    // The toast reports only sendReq's boolean result, not the outcome of the
                    // payment.
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // 支付宝扫码支付
    private void aliPay(final String url) {
        // The WebView is driven on the UI thread; the page at url then triggers the redirects
        // handled in webViewSetting.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    @SuppressWarnings("all")
    private void webViewSetting() {
        // Created in code rather than found in the layout; it is used only to follow codeUrl and
        // its redirects.
        webView = new WebView(context);

        WebSettings webSettings = webView.getSettings();
        // 设置支持Javascript脚本；默认为否false
        webSettings.setJavaScriptEnabled(true);
        // 设置默认缩放密度
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        webSettings.setAppCacheEnabled(false);//是否使用缓存
        webSettings.setBuiltInZoomControls(false);//是否显示缩放按钮，默认false
        webSettings.setUseWideViewPort(true);//是否使用 wide viewport 默认值 false
        webSettings.setLoadWithOverviewMode(true);//是否加载到与屏幕宽度一致
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置WebView支持通过Javascript打开新页面   默认为false
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // 是否自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        // 允许访问文件
        webSettings.setAllowFileAccess(true);
        //开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);

        // Every URL is consumed here by returning true: pay schemes go to external apps, web links
        // load in this same view, and anything else is dropped.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // wechat wap pay links are opened with ACTION_VIEW so the installed app takes
                // over.
                if (url.startsWith("weixin://wap/pay?")) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                    try {
                        // Opening an alipay scheme throws when no app handles it, and the catch
                        // then offers a download page in the browser.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(context)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    return true;
                } else if (url.startsWith("http") || url.startsWith("https")) {
                    // Plain web links keep loading inside the same WebView.
                    view.loadUrl(url);
                    return true;
                } else {
                    // Any other scheme is swallowed without loading.
                    return true;
                }
            }
        });
    }
}
