/*
 * Runs a screen for moving money out of an investment product. On start it takes the product id
 * from the JSON "data" extra and loads the account, showing its principal in all_money and in the
 * amount hint. Pressing submit first requests the product list with that id. Only inside that
 * reply's handler does it call submitRemit, which posts the entered amount with the returned
 * product's id to the withdraw endpoint. all_button copies the shown principal into the amount
 * field, and replies reach the views through runOnUiThread.
 */
package shy.zkwl.plug;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_Freight_Paid_Roll extends ActivityBase implements View.OnClickListener {

    EditText money_captil_out;
    TextView all_money;
    TextView all_button;
    TextView submit;
    String data;
    /**
     * Account object from the last successful account reply; its principalMoney is what all_money
     * and the hint show.
     */
    JSONObject investmentRecord_v;
    /**
     * Set only in the loadProducts reply handler; submitRemit reads its id.
     */
    JSONObject investmentProducts ;
    /**
     * Stays null when the extra is missing or empty, and loadProducts then sends its request
     * without a product id.
     */
    String productId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.zk_blue));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.plug_activity_freight_paid_roll);

        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText("运费代付");

        base_left = (ViewGroup) findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        money_captil_out = (EditText)findViewById(R.id.money_captil_out);
        Util_Project.setEdittextMone(money_captil_out);
        all_money = (TextView)findViewById(R.id.all_money);
        all_button = (TextView)findViewById(R.id.all_button);
        all_button.setOnClickListener(this);
        submit = (TextView)findViewById(R.id.submit);
        submit.setOnClickListener(this);

        base_right_message_img = (TextView)findViewById(R.id.base_right_message_img);
        base_right_message_img.setBackground(getResources().getDrawable(R.drawable.costerm_server_icon));
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();


        // With no usable extra, no account request is made, so nothing fills all_money from the
        // server.
        if (bundle != null) {
            data = bundle.getString("data");
            if (data != null && !data.equals("")) {
                try {
                    JSONObject data_1 = new JSONObject(data);
                    productId = data_1.optString("id");
                    loadAccount(productId);
                } catch (JSONException e) {
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.base_left) {
            finish();
        }
        if (i == R.id.all_button) {
            // all_money holds the principal text written by loadAccount; empty text means no
            // amount to copy, so a toast is shown instead.
            String str = all_money.getText().toString();
            if(!str.equals("")){
                money_captil_out.setText(str);
            }else{
                Toast.makeText(context,"无可用资金",Toast.LENGTH_SHORT).show();
            }
        }
        if(i == R.id.submit){
            // Submit does not post directly: it reloads the product first so that submitRemit
            // always has investmentProducts set.
            loadProducts();
        }
    }


    /**
     * The product id here comes from the first entry of the product list, which loadProducts
     * narrows to the id in the "data" extra when there is one. This must only run after
     * loadProducts has set investmentProducts.
     */
    private void submitRemit(){
        String amount = money_captil_out.getText().toString();
        // Only emptiness is checked here; the amount is not compared with the principal shown in
        // all_money.
        if(amount.equals("")){
            Toast.makeText(context,"请你填写需要转入的资金",Toast.LENGTH_SHORT).show();
            return;
        }
        JSONObject object = new JSONObject();
        try {
            object.put("investmentProductId",investmentProducts.optString("id"));
            object.put("amount",amount);
        } catch (JSONException e) {

        }

        // Posts to the withdraw endpoint; a network failure shows a toast and keeps the screen
        // open.
        getHttp(BaseManage.URL_v1_investment_withdraw, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("转出失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json_str = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(json_str);
                    final int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Code 0 toasts success and closes the screen; any other code shows a
                            // fixed prefix joined to the server's "msg".
                            if (code == 0) {
                                Util_Toast.show("转出成功");
                                finish();
                            } else {
                                Util_Toast.show("转出"+bodyObj.optString("msg"));
                            }
                        }
                    });
                } catch (JSONException e) {

                }
            }
        });
    }


    /**
     * Loads the account for the given product and, on code 0, fills all_money and the hint from
     * its principal; failures leave both unchanged.
     */
    private void loadAccount(String investmentProductId) {
        JSONObject object = new JSONObject();
        try {
            object.put("investmentProductId",investmentProductId);
        } catch (JSONException e) {

        }
        getHttp(BaseManage.URL_v1_investment_investmentAccount, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json_str = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(json_str);
                    final int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The account is read from a top-level "account" key, not from
                                // "data" as in the product replies.
                                investmentRecord_v = bodyObj.optJSONObject("account");
                                if (investmentRecord_v != null){
                                    String principalMoney = investmentRecord_v.optString("principalMoney");
                                    // Example: a principalMoney of "500" shows as "500" in
                                    // all_money, appears inside the hint, and is what all_button
                                    // then copies.
                                    all_money.setText(principalMoney);
                                    money_captil_out.setHint("本次最多可转"+principalMoney+"元");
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
     * Requests the product list, narrowed to the shown product when its id is known, and keeps
     * its first entry. Calling submitRemit inside this callback keeps the order: the product is
     * set before the withdrawal request is built.
     */
    private void loadProducts() {
        JSONObject object = new JSONObject();
        try {
            // org.json drops a key whose value is null, so a null productId leaves
            // "investmentProductId" out of the request.
            object.put("investmentProductId", productId);
        } catch (JSONException e) {

        }
        getHttp(BaseManage.URL_v1_investment_investmentProducts, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("转出失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json_str = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(json_str);
                    final int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    // Only code 0 leads on to submitRemit; other codes and unparseable replies end
                    // here with no request sent.
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray products = bodyObj.optJSONArray("data");
                                // A missing array or a missing first entry both give null here.
                                investmentProducts =   products == null ? null : products.optJSONObject(0);
                                if (investmentProducts == null) {
                                    // Stopping here ensures that submitRemit is never reached from
                                    // this path with a null product.
                                    Util_Toast.show("转出失败");
                                    return;
                                }
                                submitRemit();
                            }
                        });
                    }
                } catch (JSONException e) {

                }
            }
        });
    }

}
