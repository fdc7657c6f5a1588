/*
 * Lets the user buy coupons: a four-tab bar switches between four lists filled from one
 * coupon-list request and split by type. Tapping a row stores that coupon and opens a pay-password
 * sheet. The entered password goes to a verify request, and only a zero code from it leads to
 * submitRoll, which sends the coupon's price and id and closes the screen on success. Every
 * network step runs on OkHttp's callback thread and posts UI work back to the main thread,
 * including error toasts through showError. selectCoupon is the state carried from the row tap to
 * the final submit.
 */
package shy.zkwl.plug;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.Dialog_Sheet_PassSecurity;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_Wallet_Card_Rolls_Purchas extends ActivityBase implements View.OnClickListener{
    LinearLayout buttons ;
    Plug_View_ButtonSelect buttonSelect ;
    JSONArray buttonsArray = new JSONArray(){
        {
            // Tab titles. Position i selects list i in arrayList, and the fourth list also
            // collects every record whose type is not 1, 2 or 3.
            put("加油卡");put("轮胎");put("配件");put("通用");
        }
    };
    int selectButton = 0 ;
    ArrayList<ShyRecyclerListView>arrayList = new ArrayList<>();
    ShyRecyclerListView shyRecyclerListView1,shyRecyclerListView2,shyRecyclerListView3,shyRecyclerListView4;
    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.base_right_message){
            startActivity(getIntent().setClass(context, Plug_Activity_Wallet_Card_Rolls_Purchas.class));
        }
        // All clicks, including those on base_left, reach the base class handler.
        super.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_wallet_card_purchas);
        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText("购买 卡券");
        base_right_message_img = (TextView) findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_left = (ViewGroup) findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        shyRecyclerListView1 = (ShyRecyclerListView) findViewById(R.id.shyRecyclerListView1);
        shyRecyclerListView2 = (ShyRecyclerListView) findViewById(R.id.shyRecyclerListView2);
        shyRecyclerListView3 = (ShyRecyclerListView) findViewById(R.id.shyRecyclerListView3);
        shyRecyclerListView4 = (ShyRecyclerListView) findViewById(R.id.shyRecyclerListView4);
        arrayList.add(shyRecyclerListView1);
        arrayList.add(shyRecyclerListView2);
        arrayList.add(shyRecyclerListView3);
        arrayList.add(shyRecyclerListView4);
        buttons = (LinearLayout) findViewById(R.id.buttons);
        buttonSelect = (Plug_View_ButtonSelect) findViewById(R.id.buttonSelect);
        // setBusstons receives colour resources for the bar. A tab switch only changes visibility,
        // so no data is reloaded.
        buttonSelect.setBusstons(buttonsArray, selectButton, R.color.zk_blue, R.color.zk_blue_a181, R.color.white, new Plug_View_ButtonSelect.onBack() {
            @Override
            public void back(int position,String title) {
                for (int i = 0; i < arrayList.size(); i++) {
                    if (i == position) {
                        arrayList.get(i).setVisibility(View.VISIBLE);
                    } else arrayList.get(i).setVisibility(View.GONE);
                }
            }
        });
        iniListView();
        getListData();
    }

    /**
     * All four lists share one row layout and bindCoupon. They differ only in the array each
     * adapter later receives.
     */
    private void iniListView() {
        shyRecyclerListView1.setItemView(R.layout.plug_activity_wallet_card_purchas_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(final View view, int position, JSONArray dataArray) {
                bindCoupon(view, dataArray.optJSONObject(position));
            }
        }, null, null);

        shyRecyclerListView2.setItemView(R.layout.plug_activity_wallet_card_purchas_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(final View view, int position, JSONArray dataArray) {
                bindCoupon(view, dataArray.optJSONObject(position));
            }
        }, null, null);

        shyRecyclerListView3.setItemView(R.layout.plug_activity_wallet_card_purchas_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray dataArray) {
                bindCoupon(view, dataArray.optJSONObject(position));
            }
        }, null, null);

        shyRecyclerListView4.setItemView(R.layout.plug_activity_wallet_card_purchas_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray dataArray) {
                bindCoupon(view, dataArray.optJSONObject(position));
            }
        }, null, null);
    }

    /**
     * Set by the most recently tapped row before the password sheet opens, and read by submitRoll.
     * A later tap replaces it.
     */
    JSONObject selectCoupon;

    /** A coupon row: its name and price; a tap asks for the pay password to buy it. */
    private void bindCoupon(View view, final JSONObject coupon) {
        // optString yields an empty string for a missing key. A coupon named A priced 50 shows "A
        // ¥50", and one without a price ends in "¥".
        final String text = coupon.optString("name") + "  ¥" + coupon.optString("price");
        Plug_Tool.setText(view.findViewById(R.id.content), text);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectCoupon = coupon;
                purchConcus(text);
            }
        });
    }

    /**
     * Only appended to. getListData runs once from onCreate, so each bucket holds the records of
     * one response.
     */
    JSONArray array1 = new JSONArray();
    JSONArray array2 = new JSONArray();
    JSONArray array3 = new JSONArray();
    JSONArray array4 = new JSONArray();
    private void getListData() {

        JSONObject dataObject = new JSONObject();
        getHttp(BaseManage.URL_v1_driver_coupon_list, dataObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on OkHttp's thread, so showError moves the toast to the main thread.
                showError("加载失败");
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String str = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(str);
                    int code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray dataArray = jsonObject.optJSONArray("data");
                                // An empty or missing data array leaves all four lists empty and
                                // shows no message.
                                if (dataArray != null && dataArray.length() > 0) {
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject dataObject = dataArray.optJSONObject(i);
                                        if (dataObject != null) {
                                            // The else chain sends each record to exactly one
                                            // bucket. A missing type reads as 0 and lands in
                                            // array4.
                                            int type = dataObject.optInt("type");
                                            if (type==1)array1.put(dataObject);
                                            else if (type==2)array2.put(dataObject);
                                            else if (type==3)array3.put(dataObject);
                                            else array4.put(dataObject);
                                        }
                                    }
                                    shyRecyclerListView1.getShyAdapte().setDataArray(array1);
                                    shyRecyclerListView1.getShyAdapte().notifyDataSetChanged();
                                    shyRecyclerListView2.getShyAdapte().setDataArray(array2);
                                    shyRecyclerListView2.getShyAdapte().notifyDataSetChanged();
                                    shyRecyclerListView3.getShyAdapte().setDataArray(array3);
                                    shyRecyclerListView3.getShyAdapte().notifyDataSetChanged();
                                    shyRecyclerListView4.getShyAdapte().setDataArray(array4);
                                    shyRecyclerListView4.getShyAdapte().notifyDataSetChanged();
                                }
                            }
                        });

                    }
                } catch (JSONException e) {
                    showError("加载失败");
                }
            }
        });
    }

    private void purchConcus(final String string) {
        // A new sheet is built for each tap and shows the row text as its message.
        final Dialog_Sheet_PassSecurity dialog_sheet_passSecurity = new Dialog_Sheet_PassSecurity(context);
        dialog_sheet_passSecurity.setMessage(string);
        dialog_sheet_passSecurity.setOnDialogBack(new Dialog_Sheet_PassSecurity.OnDialog_SheetBack() {
            @Override
            public void back(String xinxi, View view) {
                // rightPass only starts an asynchronous request and returns, so the sheet is
                // dismissed before the verification answer arrives.
                rightPass(xinxi);
                dialog_sheet_passSecurity.dismiss();
            }
        });
        dialog_sheet_passSecurity.show();
    }

    /**
     * Sends the entered pay password with the stored timestamp to the verify endpoint. A network
     * failure or an unparsable body shows an error message, a non-zero code ends the flow
     * silently, and the sheet is already gone by then.
     */
    private void rightPass(String payPwd) {
        String token = Util_Shared_Manage.getString(context, "Token");
        String timestamp =Util_Shared_Manage.getString(context, "timestamp");
        JSONObject dataObject = new JSONObject();
        try {
            // The password and the stored timestamp form the request body.
            dataObject.put("payPwd",payPwd);
            dataObject.put("timestamp",timestamp);
        } catch (JSONException e) {
        }
        getHttp(BaseManage.URL_v1_driver_finace_verifyPayPwd, dataObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showError("验证失败");
            }
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String str = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(str);
                    int code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // submitRoll is reached only after the password check returns code
                                // 0. The toast and finish wait for submitRoll's answer.
                                submitRoll();
                            }
                        });
                    }
                } catch (JSONException e) {
                    showError("验证失败");
                }
            }
        });
    }

    /**
     * Runs only from rightPass once the pay password is accepted. Its success path shows the
     * toast and calls finish.
     */
    private void submitRoll() {
        JSONObject dataObject = new JSONObject();
        try {
            // The coupon's price is sent under the key money, together with its couponId.
            // selectCoupon is non-null here because submitRoll only follows a row tap.
            dataObject.put("money",selectCoupon.optString("price"));
            dataObject.put("couponId",selectCoupon.optString("couponId"));
        } catch (JSONException e) {
        }
        getHttp(BaseManage.URL_v1_driver_coupon_list, dataObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showError("购买失败");
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String str = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(str);
                    int code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    // Unlike rightPass, a non-zero code here shows the purchase error message.
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Toast.makeText(context, "转账成功", Toast.LENGTH_SHORT).show();
                                // finish closes this screen after the toast, returning to the
                                // screen below it.
                                finish();
                            }
                        });

                    } else {
                        showError("购买失败");
                    }
                } catch (JSONException e) {
                    showError("购买失败");
                }
            }
        });
    }

    /**
     * Callable from the network callbacks because the toast is posted to the main thread. msg is
     * final so the runnable can capture it.
     */
    private void showError(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
