/*
 * Shows a freight-payment account screen: it sets up the title bar, then fires two independent
 * requests whose results fill the same summary text views on the UI thread. The account request
 * keeps the whole response so the transfer-in screen can receive it, while the products request
 * overwrites the totals with values from its own data object. Whichever response is handled last
 * decides what allAsset and allCanWithdraw show. The buttons open the record list, transfer-in and
 * transfer-out screens, each reusing the intent that started this activity.
 */
package shy.zkwl.plug;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//运费代付

public class Plug_Activity_Freight_Paid extends ActivityBase implements View.OnClickListener {
    /**
     * Whole body of a successful account response; it stays null until that response arrives,
     * which the transfer-in button checks.
     */
    String data;
    JSONObject investmentAccount_data, investmentProducts_data;
    JSONObject account;
    TextView capital_in, capital_out;

    /**
     * Both requests start at the end of onCreate, after every view they write to has been looked
     * up, so their UI callbacks always find the views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Status bar colour and light-icon flags need API 21 or newer; older devices keep the
        // default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window w = getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.setStatusBarColor(getResources().getColor(R.color.zk_blue));
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.plug_activity_freight_paid);

        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("运费代付");

        base_right_message = findViewById(R.id.base_right_message);
        base_right_message.setText("交易记录");
        base_right_message.setVisibility(View.VISIBLE);

        base_left_back_img = findViewById(R.id.base_left_back_img);
        base_left_back_img.setBackground(getResources().getDrawable(R.drawable.back_white));

        base_right_message.setOnClickListener(this);
        base_right_message_img = findViewById(R.id.base_right_message_img);
        base_right_message_img.setBackground(getResources().getDrawable(R.drawable.costerm_server_icon));
        base_right_message_img.setOnClickListener(this);

        base_left = findViewById(R.id.base_left);
        base_left.setOnClickListener(this);

        capital_in = findViewById(R.id.capital_in);
        capital_in.setOnClickListener(this);

        capital_out = findViewById(R.id.capital_out);
        capital_out.setOnClickListener(this);

        URL_v1_investment_investmentAccountNew();
        URL_investment_investmentProducts();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();

        if (id == R.id.base_right_message) {//交易记录
            // Reusing the launching intent carries its extras into the list, transfer-in and
            // transfer-out screens as well.
            Intent intent = getIntent();
            intent.setClass(context, Plug_Activity_Freight_Paid_List.class);
            startActivity(intent);
        }
        if (id == R.id.capital_in) {//资金转入
            Intent intent = getIntent();
            intent.setClass(context, Plug_Activity_Freight_Paid_Remit.class);
            Bundle bundle = new Bundle();
            // The button can be tapped before the account response arrives or after it failed;
            // then only a toast appears and nothing opens.
            if (investmentAccount_data == null) {
                Util_Toast.show("获取数据失败");
                return;
            }
            bundle.putString("data", investmentAccount_data.toString());
            intent.putExtras(bundle);
            startActivity(intent);
        }
        if (id == R.id.capital_out) {//资金转出
            Intent intent = getIntent();
            intent.setClass(context, Plug_Activity_Freight_Paid_Roll.class);
            startActivity(intent);
        }
    }

    /**
     * Called only after a successful account response; the "0" arguments are the text for missing
     * keys, and the interest fields come from the nested account object.
     */
    public void initDataForm() {
        Plug_Tool.setText(findViewById(R.id.allAsset), investmentAccount_data, "allAsset", "0");//总资产
        Plug_Tool.setText(findViewById(R.id.allCanWithdraw), investmentAccount_data, "allCanWithdraw", "0");//可提现金额
        Plug_Tool.setText(findViewById(R.id.yesterdayIntrest), account, "yesterdayIntrest", "0");
        Plug_Tool.setText(findViewById(R.id.accumulatedIntrest), account, "accumulatedIntrest", "0");
    }

    /*******
     * 获取资金账户明细
     **********************************************************************************************
     **/
    private void URL_v1_investment_investmentAccountNew() {
        JSONObject object = new JSONObject();
        // The empty JSONObject sends no parameters; the OkHttp callbacks are not on the main
        // thread, which is why the success path goes through runOnUiThread.
        getHttp(BaseManage.URL_v1_investment_investmentAccountNew, object, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("获取数据失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into a string; it cannot be read again from the response.
                String string = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(string);
                    final int code = bodyObj.optInt("code");
                    // Every parsed code, success or not, is passed to Plug_Tool.forLogin before
                    // any UI work.
                    Plug_Tool.forLogin(context, code);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Code 0 means success: the whole body and its account object are
                            // stored, then the form is filled; any other code only shows a toast.
                            if (code == 0) {
                                investmentAccount_data = bodyObj;
                                account = bodyObj.optJSONObject("account");
                                initDataForm();
                            } else {
                                String msg = bodyObj.optString("msg");
                                Util_Toast.show("获取数据失败");
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A body that is not valid JSON ends in the same toast as a network failure.
                    Util_Toast.show("获取数据失败");
                }
            }

        });
    }

    /*******
     * 获取理财产品
     **********************************************************************************************
     **/
    private void URL_investment_investmentProducts() {
        JSONObject object = new JSONObject();
        // A network failure here is ignored, leaving whatever the account request displayed.
        getHttp(BaseManage.URL_v1_investment_investmentProducts, object, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(string);
                    final int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context, code);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                // The three values are read from the data object, not from the top
                                // level as in the account request.
                                investmentProducts_data = bodyObj.optJSONObject("data");
                                Plug_Tool.setText(findViewById(R.id.allAsset), investmentProducts_data, "allAsset");
                                Plug_Tool.setText(findViewById(R.id.allCanWithdraw), investmentProducts_data, "allCanWithdraw");
                                Plug_Tool.setText(findViewById(R.id.accumulatedIntrest), investmentProducts_data, "accumulatedIntrest");
                            } else {
                                String msg = bodyObj.optString("msg");
                                Util_Toast.show("获取数据失败");
                                // A non-zero code closes the whole screen, unlike the account
                                // request, which leaves it open.
                                finish();
                            }
                        }
                    });
                } catch (JSONException e) {

                }
            }

        });
    }
    /**********************************************************************************************
     * 获取理财产品
     **********************************************************************************************
     **/
}
