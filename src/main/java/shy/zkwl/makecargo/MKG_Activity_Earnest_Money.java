/*
 * Lets the user take a freight order: pick one of their vehicles, enter a deposit and freight,
 * accept the agreement and create a waybill. onCreate reads the order JSON from the "data" extra,
 * prefills freight, fetches the minimum deposit and the vehicle list, and registers a callback
 * with MKG_Activity_Earnest_Money_Back that creates the waybill when it receives "success".
 * selectObject is shared by the list rows, the agreement button and waybill creation, and it
 * starts as the first vehicle returned. A successful waybill call notifies
 * MKG_Activity_Will_Bill_Info_Back and closes the screen.
 */
package shy.zkwl.makecargo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.MKG_Activity_Earnest_Money_Back;
import shy.zkwl.plug.Plug_Activity_WebView_JSBack;
import shy.zkwl.plug.Plug_Tool;
import shy.zkwl.plug.SharedPreferencesUtil;

public class MKG_Activity_Earnest_Money extends ActivityBase implements View.OnClickListener {

    /**
     * Null unless the "data" extra parses. Its id, consignorId and freight feed the agreement
     * screen and the waybill.
     */
    JSONObject dataObject = null;//接受到的货单json
    EditText dingjin;
    EditText yunfei;
    ImageView agreement_select;

    /**
     * Minimum deposit from the server. It stays 0 until getMinDeposit succeeds, so until then any
     * amount passes the submit check.
     */
    int deposit_range = 0;
    boolean select_pact = true;//默认勾选;
    ShyRecyclerListView shyRecyclerListView;
    // 当前选择车辆的json
    JSONObject selectObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_activity_play_earnest_money);
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("接单");
        //绑定-控件
        base_left = (ViewGroup) findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        base_right_message_img = findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        agreement_select = findViewById(R.id.agreement_select);
        agreement_select.setOnClickListener(this);
        findViewById(R.id.agreement).setOnClickListener(this);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);
        dingjin = findViewById(R.id.dingjin);
        Util_Project.setEdittextMone(dingjin);
        yunfei = findViewById(R.id.yunfei);
        Util_Project.setEdittextMone(yunfei);
        shyRecyclerListView = findViewById(R.id.shyRecyclerListView);
        shyRecyclerListView.setItemView(R.layout.mkg_activity_play_earnest_money_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray data) {
                final JSONObject jsonObject = data.optJSONObject(position);
                String userId = jsonObject.optString("userId");
                String CarNumber = Plug_Tool.optString(jsonObject,"vehicleNumber");
                Plug_Tool.setTextInsert(view.findViewById(R.id.title),jsonObject,"name","","("+CarNumber+")");
                ImageView imageView = view.findViewById(R.id.select);
                // The checked icon marks the row whose userId equals the selected vehicle's
                // userId.
                if (Plug_Tool.optString(selectObject, "userId").equals(userId)) {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.select_cube));
                } else {
                    imageView.setImageDrawable(getResources().getDrawable(R.drawable.select_un_cube));
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the tapped row and redraws the whole list, so the old and new
                        // rows swap check icons and only one vehicle is shown as selected.
                        selectObject = jsonObject;
                        shyRecyclerListView.recyclerView.getAdapter().notifyDataSetChanged();
                    }
                });
            }
        }, null, null);
        // The order arrives as a JSON string. The minimum-deposit request is sent only when it
        // parses, so a missing or bad extra leaves deposit_range at 0.
        Bundle bundle = getIntent().getExtras();
        //接受到的货单json
        if (bundle != null) {
            String data = bundle.getString("data");
            if (data != null && !data.equals("")) {
                try {
                    dataObject = new JSONObject(data);
                    yunfei.setText(Plug_Tool.optString(dataObject,"freight","0"));
                    getMinDeposit();
                } catch (JSONException e) {
                }
            }
        }
        // The vehicle list is fetched whether or not an order was received.
        URL_driver_userDriver_findMyVehicles();
        // 回调返回 "success" 时创建运单
        MKG_Activity_Earnest_Money_Back.getInstance().setOnBack(new MKG_Activity_Earnest_Money_Back.OnBackData() {
            @Override
            public void back(String data) {
                if (data.equals("success")) {
                    URL_v1_driver_waybill_create();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The agreement screen receives the order, its id, the typed deposit and freight, and the
        // chosen vehicle, so a vehicle must be chosen first.
        if (v.getId() == R.id.agreement) {
            if (selectObject == null) {
                Util_Toast.show("请选择车辆");
                return;
            }
            Intent intent = new Intent(context, MKG_Activity_Agreement.class);
            Bundle bundle = new Bundle();
            bundle.putString("data", dataObject.toString());
            bundle.putString("goodsId", dataObject.optString("id"));
            bundle.putString("deposit", String.valueOf(dingjin.getText()));
            bundle.putString("freight", yunfei.getText().toString());
            bundle.putString("selectObject", selectObject.toString());
            intent.putExtras(bundle);
            startActivity(intent);
        }

        if (v.getId() == R.id.agreement_select) {
            // Toggles the agreement checkbox, switching select_pact and the icon together.
            if (select_pact) {
                agreement_select.setImageDrawable(getResources().getDrawable(R.drawable.select_un_cube));
                select_pact = false;
            } else {
                agreement_select.setImageDrawable(getResources().getDrawable(R.drawable.select_cube));
                select_pact = true;
            }
        }
        if (v.getId() == R.id.submit) {
            // Submit needs the agreement checked. Example: with a minimum of 200, a deposit of
            // "150" is refused with a toast. "250" goes on to create the waybill, and so does an
            // empty box, which is sent as "0".
            if (select_pact) {
                if (!dingjin.getText().toString().equals("")) {
                    if (new Float(dingjin.getText().toString()) < deposit_range) {
                        Util_Toast.show("定金不能小于" + deposit_range);
                        return;
                    }
                    if (yunfei.getText().equals("")) {

                    }
                }
                URL_v1_driver_waybill_create();
            } else {
                Util_Toast.show("请仔细阅读协议并确认勾选");
            }
        }
    }

    /**
     * 获取卡车列表
     */
    private void URL_driver_userDriver_findMyVehicles() {
        // Sends an empty body. On code 0 the rows fill the list and, if nothing is chosen yet, the
        // first row becomes the selection.
        JSONObject jsonObject = new JSONObject();
        AppUtil.postHttp(BaseManage.URL_v1_driver_userDriver_findMyVehicles, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(str);
                    final int code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray data = jsonObject.optJSONArray("data");
                                shyRecyclerListView.getShyAdapte().setDataArray(data);
                                if (selectObject == null) {
                                    // On an empty array optJSONObject(0) returns null, so nothing
                                    // is selected and a later submit asks for a vehicle.
                                    selectObject = data.optJSONObject(0);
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
     * 获取定金区间
     */
    private void getMinDeposit() {
        JSONObject jsonObject = new JSONObject();
        AppUtil.postHttp(BaseManage.URL_v1_sysParam_min_deposit, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(str);
                    final int code = jsonObject.optInt("code");
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The minimum is read from the top-level "parameter" field and
                                // shown in the hint, with 1000 as the upper figure.
                                deposit_range = jsonObject.optInt("parameter");
                                dingjin.setHint("定金:" + deposit_range + "-1000元");
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    //跳转认证页面
    private void jump_audit() {

        // Signing needs the selected vehicle's isAudit to be 2 and the stored real-name flag to be
        // true. If either check fails, a toast is shown and no request is sent.
        int isAudit = selectObject.optInt("isAudit");
        if (isAudit != 2) {
            Util_Toast.show("司机未完善资料，无法操作");
            return;
        }

        boolean isdareal = (boolean) SharedPreferencesUtil.getData(context, Plug_Tool.ISREALAUDIT,false);
        if (!isdareal) {
            Util_Toast.show("未实名认证，无法操作");
            return;
        }

        JSONObject jsonObject = new JSONObject();

        // On code 0 the returned data string is opened as the page of a WebView screen titled for
        // signing the transport agreement, with type "2".
        getHttp(BaseManage.URL_v1_Driver_signContractUrl, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(str);
                    final int code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        Intent intent = new Intent(context, Plug_Activity_WebView_JSBack.class);
                        final Bundle bundle = new Bundle();
                        bundle.putString("title", "签署运输协议");
                        bundle.putString("url", jsonObject.optString("data"));
                        bundle.putString("type", "2");
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                }
            }
        });
    }


    /**
     * 创建运单
     */
    private void URL_v1_driver_waybill_create() {
        // Guards every path that creates a waybill, including the agreement callback registered in
        // onCreate.
        if (selectObject == null) {
            Util_Toast.show("请选择车辆");
            return;
        }
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("consignorId", dataObject.optString("consignorId"));
            jsonObject.put("goodsId", dataObject.optString("id"));
            // An empty deposit or freight box is sent as "0". sinoivoMoney is always 0, and the
            // driver is the selected vehicle's userId.
            jsonObject.put("deposit", !dingjin.getText().toString().isEmpty() ? dingjin.getText().toString() : "0");
            jsonObject.put("freight", !yunfei.getText().toString().isEmpty() ? yunfei.getText().toString() : "0");
            jsonObject.put("sinoivoMoney", 0);
            jsonObject.put("driverId", selectObject.optString("userId"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        postHttp(BaseManage.URL_v1_driver_waybill_create, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Only a toast is shown on failure, and the form keeps what was typed so the user
                // can submit again.
                Util_Toast.show("网络异常，接单失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(str);
                    jsonObject.optJSONObject("data");
                    final int code = jsonObject.optInt("code");

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both outcomes show the server msg. On code 0 the waybill-info
                            // listener is called with an empty JSON object and this screen closes.
                            if (code == 0) {
                                Util_Toast.show(jsonObject.optString("msg"));
                                MKG_Activity_Will_Bill_Info_Back.getInstance().getOnBackData().back(new JSONObject());

                                finish();
                            } else {
                                Util_Toast.show(jsonObject.optString("msg"));
                            }
                        }
                    });

                } catch (JSONException e) {
                }
            }
        });
    }
}
