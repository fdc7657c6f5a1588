/*
 * Runs the order payment screen. It loads an order by the id passed in the intent, pre-fills the
 * coupon and wallet deductions, and works out the remaining amount, a handling fee and a tiered
 * gift amount, then shows them all. The flow is URL_driver_order, then initAmount, then mathFeilv,
 * then setData(double,double), then setForm, and the two EditText watchers re-enter it through
 * setData whenever the user edits an amount. These steps share the order, thresholds, rechargeRate
 * and computed money fields. On submit, a positive weixinMoney starts a WeChat app payment;
 * otherwise the order is settled with coupon and wallet money alone.
 */
package shy.zkwl.plug;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Util_CashierInputFilter;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_MiniProgram extends ActivityBase implements View.OnClickListener {

    /**
     * Taken from the "orderId" extra. It is used in the detail URL, in the WeChat attach string
     * and in the pay request body. It stays empty when the intent has no extras, and then no
     * detail request is made.
     */
    String orderId = "";
    TextView marQuee, couponMoney_button, walletMoney_button;
    EditText couponMoney_edit, walletMoney_edit;

    TextView restMoney_view;

    /**
     * A fraction, not a percentage: the marquee multiplies it by 100 for display, and the fee
     * formula in setData uses it directly.
     */
    double rechargeRate = 0.00;
    /**
     * Guard for the text watchers. Code clears it before calling setText so that its own writes
     * don't trigger another clamp-and-recompute pass, then sets it back to true.
     */
    boolean edit = true;
    /**
     * Gift tiers from the detail response, each with "threshold" and "value". Index 0 is read as
     * the lowest threshold, and setData scans from the last index down.
     */
    JSONArray thresholds;

    boolean showFee = false;
    boolean showGift = false;
    /**
     * fee, giftMoney, restMoney and weixinMoney are filled in by setData and setForm. weixinMoney
     * (restMoney plus fee, in cents) decides which payment path onClick takes.
     */
    double fee = 0.00;
    double giftMoney = 0.00;
    double restMoney = 0.00;
    double weixinMoney = 0.00;
    /**
     * Cent-rounded copies of the deductions last passed to setData(double,double); setForm shows
     * them on the two buttons.
     */
    double couponMoney_d = 0.00;
    double walletMoney_d = 0.00;

    /**
     * The "data" object of the detail response. It stays null until that response is handled,
     * which is why both watchers check it before touching the amounts.
     */
    JSONObject order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_qr);
        base_center_title = (TextView)findViewById(R.id.base_center_title);
        base_center_title.setText("订单支付");
        findViewById(R.id.submit_btn).setOnClickListener(this);//提交订单
        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);//右上角隐藏
        findViewById(R.id.base_left).setOnClickListener(this);//左上角点击

        marQuee = (TextView) findViewById(R.id.marQuee);
        marQuee.setSelected(true);

        couponMoney_edit = (EditText) findViewById(R.id.couponMoney_edit);
        walletMoney_edit = (EditText) findViewById(R.id.walletMoney_edit);
        // One filter array is shared by both amount fields.
        InputFilter[] filters = {new Util_CashierInputFilter()};
        couponMoney_edit.setFilters(filters);
        walletMoney_edit.setFilters(filters);
        restMoney_view = (TextView) findViewById(R.id.restMoney);
        couponMoney_button = (TextView) findViewById(R.id.couponMoney_button);
        walletMoney_button = (TextView) findViewById(R.id.walletMoney_button);
        couponMoney_button.setOnClickListener(this);
        walletMoney_button.setOnClickListener(this);

        couponMoney_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field is skipped here, so clearing a field doesn't recompute until a
                // character is typed again.
                if (s.length() > 0) {
                    if (edit && order != null) {
                        String couponAmount = Plug_Tool.optString(order, "couponAmount");
                        // Caps the coupon field at the order's couponAmount and keeps coupon plus
                        // wallet at or below realAmount. The amounts are then read back from both
                        // fields, so the recompute uses the clamped values.
                        setData(couponMoney_edit, walletMoney_edit, Double.valueOf(couponAmount));
                        double couponMoney = amountOf(couponMoney_edit);
                        double walletMoney = amountOf(walletMoney_edit);

                        setData(couponMoney, walletMoney);
                    }

                }
            }
        });

        walletMoney_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    if (edit && order != null) {
                        String availableBalance = Plug_Tool.optString(order, "availableBalance");
                        // Same flow as the coupon watcher, except that the wallet field is capped
                        // at availableBalance and the coupon field is the fixed partner.
                        setData(walletMoney_edit, couponMoney_edit, Double.valueOf(availableBalance));
                        double couponMoney = amountOf(couponMoney_edit);
                        double walletMoney = amountOf(walletMoney_edit);

                        setData(couponMoney, walletMoney);
                    }

                }
            }
        });

        // The order is only fetched when extras exist. Without it, order stays null and every
        // amount handler does nothing.
        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            orderId = extras.getString("orderId");
            URL_driver_order(orderId);
        }


    }

    /**
     * Clamps edit1 in two steps while edit is false. Example with realAmount 50 and maxEdit1 30:
     * typing 40 sets edit1 to "30.0" with the cursor at the end. If edit2 holds 25, then 30+25 ≥
     * 50, so edit1 becomes 50−25 = "25.0". edit2 is never changed here.
     */
    void setData(EditText edit1, EditText edit2, double maxEdit1) {
        double realAmount = order.optDouble("realAmount");
        double edit1_double = amountOf(edit1);
        double edit2_double = amountOf(edit2);
        // The first clamp moves the cursor to the end so typing continues after the replaced text;
        // the second clamp leaves the cursor where setText puts it.
        if (edit1_double + 0 >= maxEdit1) {
            edit = false;
            edit1_double = maxEdit1;
            edit1.setText(edit1_double + "");
            Editable etext = edit1.getText();
            Selection.setSelection(etext, etext.length());
            edit = true;
        }
        // When the sum exactly equals realAmount, this still rewrites edit1 with the same value.
        if (edit1_double + edit2_double >= realAmount) {
            edit = false;
            edit1_double = realAmount - edit2_double;
            // Rounds to cents so the text doesn't show float residue such as 24.999999.
            long edit1_Long = Math.round(edit1_double * 100);
            edit1_double = (double) edit1_Long;
            edit1_double = edit1_double / 100;
            edit1.setText(String.valueOf(edit1_double));
            edit = true;
        }
    }

    /**
     * Treats an empty field or a lone "." as 0, because a partial entry like "." can't be parsed
     * as a double.
     */
    private double amountOf(EditText editText) {
        String text = editText.getText().toString();
        return text.length() == 0 || text.equals(".") ? 0 : Double.valueOf(text);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.submit_btn) {
            // weixinMoney is the value from the last setForm call, so the choice reflects the
            // amounts currently on screen.
            if (weixinMoney > 0) {
                loadWeixinOrderData();
            } else {
                loadOrderPayData();
            }
        }
    }

    /**
     * Renders the order and the computed money fields. It also rounds restMoney to cents and
     * derives weixinMoney from restMoney plus fee, so it must run after setData has set them.
     */
    void setForm() {
        String productUnit = Plug_Tool.optString(order, "productUnit");
        String productQuantity = Plug_Tool.optString(order, "productQuantity");
        String productPrice = Plug_Tool.optString(order, "productPrice");
        String couponAmount = Plug_Tool.optString(order, "couponAmount");
        String availableBalance = Plug_Tool.optString(order, "availableBalance");

        String shopName = Plug_Tool.optString(order, "shopName") + "(" + Plug_Tool.optString(order, "brandName") + ")";
        String productQuantity_unit = productQuantity + productUnit;
        String productPrice_unit = productPrice + productUnit;
        Plug_Tool.setText(findViewById(R.id.shopName), shopName);
        Plug_Tool.setText(findViewById(R.id.productName), order, "productName");
        Plug_Tool.setText(findViewById(R.id.productPrice_unit), productPrice_unit);
        Plug_Tool.setText(findViewById(R.id.productQuantity_unit), productQuantity_unit);
        Plug_Tool.setText(findViewById(R.id.amount), order, "amount");

        findViewById(R.id.fee).setVisibility(showFee ? View.VISIBLE : View.GONE);
        findViewById(R.id.giftMoney).setVisibility(showGift ? View.VISIBLE : View.GONE);

        Plug_Tool.setText(findViewById(R.id.couponAmount), "(可用¥" + couponAmount + ")");
        Plug_Tool.setText(findViewById(R.id.availableBalance), "(可用¥" + availableBalance + ")");
        // The ternary mixes a String and an int, so a non-positive amount is shown as "0" and a
        // positive one as "¥ " followed by the raw double.
        Plug_Tool.setText(findViewById(R.id.fee), (fee > 0 ? "¥ " + fee : 0) + "");
        Plug_Tool.setText(findViewById(R.id.giftMoney), (giftMoney > 0 ? "¥ " + giftMoney : 0) + "");
        long restMoneylong = Math.round(restMoney * 100);
        restMoney = (double) (restMoneylong);
        restMoney = restMoney / 100;
        Plug_Tool.setText(findViewById(R.id.restMoney), (restMoney > 0 ? "¥ " + restMoney : 0) + "");
        // Example: restMoney 20 and fee 0.12 give round(2012) / 100 = 20.12, which is what the
        // submit button will send to WeChat Pay.
        long weixinMonelong = Math.round((restMoney + fee) * 100);
        weixinMoney = (double) (weixinMonelong);
        weixinMoney = weixinMoney / 100;
        Plug_Tool.setText(findViewById(R.id.weixinMoney), (weixinMoney > 0 ? "¥ " + weixinMoney : 0) + "");
        couponMoney_button.setText(couponMoney_d + "");
        walletMoney_button.setText(walletMoney_d + "");
    }

    //--------------------------------------------------网络请求--------------------------------------------------\\

    //  网络 订单详情
    private void URL_driver_order(String orderid) {
        JSONObject j = new JSONObject();
        // The OkHttp callbacks run off the UI thread, so the body is read there and the view work
        // is posted with runOnUiThread.
        AppUtil.getHttp(BaseManage.URL_v1_driver_order + orderid, j, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("网络请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject obj = new JSONObject(body);
                            if (obj.optInt("code") == 0) {
                                String rechargeRateStr = obj.optString("rechargeRate");
                                // An absent or empty rechargeRate keeps the previous value, which
                                // is 0.00 on a fresh screen.
                                if (rechargeRateStr.length() > 0) rechargeRate = new Double(rechargeRateStr);
                                String marQueeString = "支付手续费为" + (rechargeRate * 100) + "%,实付金额≤100元时，直接从支付金额中扣除,'实付金额>100元时，从所赠优惠金额中扣除。";
                                marQuee.setText(marQueeString);

                                // thresholds and order must be assigned before initAmount and
                                // mathFeilv, since both read order and setData reads thresholds.
                                thresholds = obj.optJSONArray("thresholds");
                                order = obj.optJSONObject("data");
                                initAmount();
                                mathFeilv();
                            }
                        } catch (JSONException e) {
                            Util_Toast.show("数据解析失败");
                        }
                    }
                });
            }
        });
    }

    /**
     * Writes the default amounts into the two fields while edit is false, so the watchers don't
     * clamp or recompute. Example: realAmount 100, coupon 30, balance 50 gives coupon "30.0"; the
     * remaining 70 exceeds 50, so wallet becomes "50.0". With balance 80, wallet is "70.0" and the
     * rest view shows "0".
     */
    void initAmount() {
        double realAmount = order.optDouble("realAmount");
        double couponAmount = order.optDouble("couponAmount");
        double availableBalance = order.optDouble("availableBalance");
        if (realAmount >= couponAmount) {
            edit = false;
            couponMoney_edit.setText(String.valueOf(couponAmount));//初始化优惠券金额设为优惠券最大额
            realAmount = realAmount - couponAmount; //真实金额    减去   优惠券金额
            if (realAmount <= availableBalance) {     //如果  （真实金额  减去  优惠券金额）<= 可用余额
                // The remainder is rounded to cents before display, because subtracting two
                // doubles can leave a long fraction.
                long walletM_Double = Math.round(realAmount * 100);
                edit = false;
                walletMoney_edit.setText(String.valueOf(walletM_Double / 100.0));//初始化钱包金额设为  剩余金额
                restMoney_view.setText("0");
                edit = true;
            } else {
                edit = false;
                walletMoney_edit.setText(String.valueOf(availableBalance));//钱包金额设为  全部可用余额
                edit = true;
            }
        } else {
            // The coupon alone covers the order, so the coupon is set to the full realAmount and
            // no wallet money is used.
            edit = false;
            restMoney_view.setText("0");
            couponMoney_edit.setText(String.valueOf(realAmount));
            walletMoney_edit.setText(String.valueOf(0));
            edit = true;
        }
    }


    // 按订单金额计算默认的优惠券与钱包抵扣金额
    void mathFeilv() {


        // Recomputes the same defaults as initAmount and feeds them to setData. Example:
        // realAmount 100, coupon 30, balance 50 gives coupon 30; the wallet would be 70 but is
        // capped at 50, so restMoney becomes 20.
        double realAmount = order.optDouble("realAmount");
        double couponAmount = order.optDouble("couponAmount");
        double realAmount_couponSum = realAmount > couponAmount ? couponAmount : realAmount;

        double walletAmount = Math.round((realAmount - realAmount_couponSum) * 100);
        // The exact comparison yields 0 when the coupon covers the whole order; otherwise the
        // cent-rounded remainder is used.
        walletAmount = realAmount_couponSum == realAmount ? 0 : walletAmount / 100;


        double availableBalance = order.optDouble("availableBalance");
        walletAmount = walletAmount > availableBalance ? availableBalance : walletAmount;

        setData(realAmount_couponSum, walletAmount);
    }


    // 计算实付金额、手续费与赠送金额，并刷新界面
    void setData(double couponAmount, double walletAmount) {
        // Stores the deductions first; they are rounded to cents at the end, just before setForm
        // reads them.
        couponMoney_d = couponAmount;
        walletMoney_d = walletAmount;
        double realAmount = order.optDouble("realAmount");
        restMoney = realAmount - couponAmount - walletAmount;
        //求费率--start-----------------
        if (restMoney != 0) {
            double firstThreshold = 0.00;
            if (thresholds.length() > 0) firstThreshold = thresholds.optJSONObject(0).optDouble("threshold");
            // Below the lowest tier, or when there are no tiers, the fee is computed and rounded
            // to cents, and no gift is given.
            if (thresholds.length() == 0 || (restMoney + walletAmount) < firstThreshold) {//   如果  实付金额加钱包金额  小于  优惠门槛
                showFee = true;
                // Example with restMoney 20 and rate 0.006: (0.12 + 20) × 0.006 = 0.12072, and
                // ×100 rounded is 12, which gives a fee of 0.12. A result that rounds to 0 is
                // raised to the 0.01 minimum.
                fee = Math.round((restMoney * rechargeRate + restMoney) * rechargeRate * 100);  //求得  费率
                fee = fee / 100;
                fee = fee == 0 ? 0.01 : fee;
                showGift = false;
                giftMoney = 0.00;
            } else {
                // Same formula as above but not rounded, apart from the 0.01 floor, so the fee
                // display can show more than two decimals.
                double thresholdFee = rechargeRate * (restMoney + restMoney * rechargeRate);
                if (thresholdFee < 0.01) thresholdFee = 0.01;
                // Scanning from the last tier down picks the highest-index tier whose threshold is
                // met. This branch is only reached when rest plus wallet is at least tier 0's
                // threshold, so the loop always sets the fee.
                for (int i = thresholds.length() - 1; i >= 0; i--) {
                    double threshold = thresholds.optJSONObject(i).optDouble("threshold");    //门槛金额
                    double value = thresholds.optJSONObject(i).optDouble("value");     //赠送

                    if (restMoney + walletAmount >= threshold) {
                        // The gift is based on rest plus wallet, rounded to cents. Example: 150 ×
                        // 0.05 gives 7.50.
                        double gift = Math.round((restMoney + walletAmount) * value * 100);     //赠送
                        gift = gift / 100;
                        giftMoney = gift;
                        if (giftMoney == 0) {
                            showGift = false;
                        } else {
                            showGift = true;
                        }
                        fee = thresholdFee;
                        showFee = true;
                        break;
                    }

                }
            }
        } else {//如果订单没有实付金额  不需要实付金额和手续费----start----------------
            // With nothing left to pay through WeChat, the fee is zero and the gift depends on the
            // wallet amount alone.
            fee = 0.00;
            showFee = false;
            double firstThreshold = 0.00;
            if (thresholds.length() > 0) firstThreshold = thresholds.optJSONObject(0).optDouble("threshold");
            if (thresholds.length() == 0 || walletAmount < firstThreshold) {
                showGift = false;
                giftMoney = 0.00;
            } else {
                for (int i = thresholds.length() - 1; i >= 0; i--) {
                    double threshold = thresholds.optJSONObject(i).optDouble("threshold");    //门槛金额
                    double value = thresholds.optJSONObject(i).optDouble("value");     //赠送

                    if (walletAmount >= threshold) {

                        // This gift is not rounded to cents, unlike the one in the branch above.
                        giftMoney = walletAmount * value;
                        if (giftMoney == 0) {
                            showGift = false;
                        } else {
                            showGift = true;
                        }
                        break;
                    }

                }
            }
        }
        //--------end--------------------------如果订单没有实付金额  不需要实付金额和手续费
        //求费率--end--------------
        long walletM_Double = Math.round(walletMoney_d * 100);
        walletMoney_d = (double) (walletM_Double);
        walletMoney_d = walletMoney_d / 100;

        // Both deductions are rounded to cents just before setForm shows them on the buttons.
        long couponMoney_long = Math.round(couponMoney_d * 100);
        couponMoney_d = (double) (couponMoney_long);
        couponMoney_d = couponMoney_d / 100;
        setForm();
    }

    /**
     * Asks the server for a WeChat prepay order for weixinMoney. On a SUCCESS/OK reply, it signs
     * the returned fields and hands a PayReq to the WeChat app. The payment result is not handled
     * in this method.
     */
    void loadWeixinOrderData() {
        final String sessionToken = Util_Shared_Manage.getString(context, "Token");
        Util_Shared_Manage.getString(context, "timestamp");


        JSONObject j = new JSONObject();
        try {
            // A comma-joined attach string carrying the source code "2", the order id, the session
            // token and the raw texts of the coupon and wallet fields.
            String attach = "" +
                    ("2") + "," +//支付来源
                    (orderId) + "," +
                    (sessionToken) + "," +
                    (couponMoney_edit.getText().toString()) + "," +
                    (walletMoney_edit.getText().toString());

            j.put("attach", attach);
            j.put("total", weixinMoney);
        } catch (JSONException e) {
        }
        postHttp(BaseManage.URL_wxPay_order, j, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    final String body = response.body().string();
                    JSONObject bodyJson = new JSONObject(body);
                    String return_code = bodyJson.optString("return_code");
                    final String return_msg = bodyJson.optString("return_msg");
                    // Nothing happens unless both return_code is "SUCCESS" and return_msg is "OK".
                    // Any other reply or a parse error is dropped silently.
                    if (return_code.equals("SUCCESS") && return_msg.equals("OK")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                final JSONObject bodyObj = bodyJson;
                                Date d = new Date();
                                // The timestamp is in seconds. The same dataTime value goes into
                                // both the signed fields and the PayReq, so the signature matches
                                // the request fields.
                                final Long dataTime = d.getTime() / 1000;
                                Map<String, String> paramToSign = new TreeMap<String, String>();
                                // An instance initializer fills the six payment fields that are
                                // passed to AppUtil.MD5_WeChart; its "sign" output becomes
                                // req.sign.
                                JSONObject signOrder = new JSONObject(paramToSign) {
                                    {
                                        try {
                                            this.put("appid", bodyObj.optString("appid"));
                                            this.put("partnerid", bodyObj.optString("mch_id"));
                                            this.put("prepayid", bodyObj.optString("prepay_id"));
                                            this.put("package", "Sign=WXPay");
                                            this.put("noncestr", bodyObj.optString("nonce_str"));
                                            this.put("timestamp", dataTime.toString());
                                        } catch (JSONException e) {
                                        }
                                    }
                                };
                                String sign = AppUtil.MD5_WeChart(context, signOrder).optString("sign");

                                // The app is registered with the WeChat API now, and a receiver is
                                // registered to repeat this on every refresh broadcast from
                                // WeChat. A new receiver is added on each successful prepay reply.
                                final IWXAPI msgApi = WXAPIFactory.createWXAPI(context, BaseManage.WEIXIN_APP_ID);
                                //将应用的appId注册到微信
                                msgApi.registerApp(BaseManage.WEIXIN_APP_ID);

                                //建议动态监听微信启动广播进行注册到微信
                                registerReceiver(new BroadcastReceiver() {

                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                        // 将该app注册到微信
                                        msgApi.registerApp(BaseManage.WEIXIN_APP_ID);
                                    }
                                }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));

                                // These fields must carry the same values that were signed above;
                                // if any of them differs, the signature no longer matches.
                                PayReq req = new PayReq();
                                req.appId = bodyObj.optString("appid");
                                req.partnerId = bodyObj.optString("mch_id");
                                req.prepayId = bodyObj.optString("prepay_id");
                                req.nonceStr = bodyObj.optString("nonce_str");
                                req.timeStamp = dataTime.toString();
                                req.packageValue = "Sign=WXPay";
                                req.sign = sign;
                                Toast.makeText(context, "正常调起支付", Toast.LENGTH_SHORT).show();
                                // 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
                                msgApi.sendReq(req);
                            }
                        });
                    }
                } catch (JSONException e) {
                }

            }
        });
    }

    /**
     * Settles the order using only the typed coupon and wallet texts. This path is taken when
     * weixinMoney is not positive.
     */
    void loadOrderPayData() {
        JSONObject j = new JSONObject();
        try {
            j.put("id", orderId);
            j.put("walletMoney", walletMoney_edit.getText().toString());
            j.put("cardMoney", couponMoney_edit.getText().toString());
        } catch (JSONException e) {
        }

        postHttp(BaseManage.URL_v1_driver_order_pay, j, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("网络请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseBody = response.body().string();
                try {
                    final JSONObject obj = new JSONObject(responseBody);
                    // Any code other than 0 is treated as a failure, and the server's "msg" is
                    // shown instead.
                    boolean s = obj.optInt("code") == 0;
                    if (s) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                        .setTitleText("支付成功")
                                        .setContentText("")
                                        .setConfirmText("确定")
                                        .showCancelButton(true)
                                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                            @Override
                                            public void onClick(SweetAlertDialog sDialog) {
                                                sDialog.cancel();
                                                // Confirming the success dialog closes the payment
                                                // screen.
                                                finish();
                                            }
                                        })
                                        .show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util_Toast.show(obj.optString("msg"));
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
