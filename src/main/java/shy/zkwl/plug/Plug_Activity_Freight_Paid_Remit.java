/*
 * Runs a screen for moving money into an investment product. On start it reads a product id from
 * the JSON "data" extra and requests that product, and it also requests the wallet. Each
 * successful reply stores an available balance in availableBalance_v and shows it in the amount
 * field's hint. The all_button copies that stored balance into the field and refreshes the wallet.
 * Submit checks both fields and that the product has arrived, then posts the amount with the
 * product's id. Replies are parsed inside the callbacks, and view changes are posted through
 * runOnUiThread.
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
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_Freight_Paid_Remit extends ActivityBase implements View.OnClickListener {

    EditText availableBalance;
    EditText daybunber;
    TextView all_button;
    String data;
    /**
     * First object of the products reply; it stays null until that reply succeeds with a non-empty
     * array, and submitRemit refuses to post while it is null.
     */
    JSONObject investmentProducts_v;

    /**
     * Balance text last written by either the product reply or the wallet reply; before any reply
     * arrives, all_button copies this initial value.
     */
    String availableBalance_v = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.setStatusBarColor exists only from Lollipop on, so older devices keep the default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.zk_blue));
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.plug_activity_freight_paid_remit);
        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText("运费代付");
        base_right_message = (TextView) findViewById(R.id.base_right_message);
        base_right_message.setText("线下打款");
        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);


        base_left = (ViewGroup) findViewById(R.id.base_left);
        base_left.setOnClickListener(this);

        availableBalance = (EditText) findViewById(R.id.availableBalance);
        daybunber = (EditText) findViewById(R.id.daybunber);
        all_button = (TextView) findViewById(R.id.all_button);
        all_button.setOnClickListener(this);
        findViewById(R.id.submit).setOnClickListener(this);

        Intent intent = getIntent();
        Bundle bundle_1 = intent.getExtras();
        // With no extras or an empty "data" value, no product is requested, so
        // investmentProducts_v stays null and submit only shows the not-loaded toast.
        if (bundle_1 != null) {
            data = bundle_1.getString("data");
            if (data != null && !data.equals("")) {
                try {
                    JSONObject data_1 = new JSONObject(data);
                    gettProductsInfo(data_1.optString("id"));
                } catch (JSONException e) {

                }
            }
        }
        // This runs whether or not a product was requested; both replies write availableBalance_v
        // and the hint, so whichever is handled later decides what all_button copies.
        getDataInfo();
    }


    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.base_left) {
            finish();

        }
        if(i == R.id.all_button){
            // Copies the stored text as the amount; the wallet refresh that follows changes only
            // the hint and availableBalance_v, not the text just set.
            availableBalance.setText(availableBalance_v);
            getDataInfo();
        }
        if(i == R.id.submit){
            submitRemit();
        }
    }


    /**
     * Sends an empty request object to the wallet endpoint and, on code 0, takes availableBalance
     * from the reply's "data" object; failures and unparseable replies leave the field and hint as
     * they were.
     */
    private void getDataInfo() {
        JSONObject object = new JSONObject();
        getHttp(BaseManage.URL_v1_investment_wallet, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An OkHttp response body can be read only once, so the whole text is read here
                // and parsed from this string.
                final String json_str = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(json_str);
                    final int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject data = bodyObj.optJSONObject("data");
                                availableBalance_v = data.optString("availableBalance");
                                availableBalance_v = availableBalance_v==null?"":availableBalance_v;
                                // The balance text is placed between a fixed prefix and suffix; a
                                // balance of "250.00" appears as is inside the hint.
                                availableBalance.setHint("本次最多可转"+availableBalance_v+"元");
                            }
                        });
                    }
                } catch (JSONException e) {

                }
            }
        });
    }

    /**
     * Asks for the product with the given id and keeps the first entry of the "data" array, which
     * is also the only source of investmentProducts_v.
     */
    private void gettProductsInfo(String id) {
        JSONObject object = new JSONObject();
        try {
            object.put("investmentProductId", id);
        } catch (JSONException e) {

        }
        getHttp(BaseManage.URL_v1_investment_investmentProducts, object, new Callback() {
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
                                JSONArray array = bodyObj.optJSONArray("data");
                                // Only index 0 is used; a missing or empty array leaves
                                // investmentProducts_v and the hint unchanged.
                                if (array != null && array.optJSONObject(0) != null){
                                    investmentProducts_v=array.optJSONObject(0);
                                    availableBalance_v = investmentProducts_v.optString("availableBalance");
                                    availableBalance_v = availableBalance_v==null?"":availableBalance_v;
                                    availableBalance.setHint("本次最多可转"+availableBalance_v+"元");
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
     * Checks run in order (amount, days, loaded product), and the first failing one shows its
     * toast and stops before any request is built.
     */
    private void submitRemit() {
        String amount = availableBalance.getText().toString();
        if(amount.equals("")){
            Toast.makeText(context,"请你填写需要转入的资金",Toast.LENGTH_SHORT).show();
            return;
        }
        if(daybunber.getText().toString().equals("")){
            Toast.makeText(context,"请你填写到账的天数",Toast.LENGTH_SHORT).show();
            return;
        }
        if(investmentProducts_v == null){
            Toast.makeText(context,"产品信息未加载，请稍后再试",Toast.LENGTH_SHORT).show();
            return;
        }

        JSONObject object = new JSONObject();
        try {
            // The id comes from the loaded product object, not straight from the extra.
            object.put("investmentProductId",investmentProducts_v.optString("id"));
            // The amount is sent as the raw text typed into the field.
            object.put("amount",amount);
        } catch (JSONException e) {

        }

        getHttp(BaseManage.URL_v1_investment_invest, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure the screen stays open, and the message asks the user to
                // check the result before retrying.
                Util_Toast.show("网络异常，请确认转入结果后再试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json_str = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(json_str);
                    final int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    // Unlike the loaders, this reports every code: code 0 toasts and closes the
                    // screen, and any other code shows the server's "msg".
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                Util_Toast.show("操作成功");
                                finish();
                            } else {
                                Util_Toast.show(bodyObj.optString("msg"));
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A reply that is not valid JSON leaves the outcome unknown, so the user is
                    // told to check it before retrying.
                    Util_Toast.show("操作结果未知，请确认转入结果后再试");
                }
            }
        });
    }


}
