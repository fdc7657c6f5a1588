/*
 * Shows a driver's profile to a consignor. onCreate reads a JSON "data" extra and a "driverId"
 * extra, picks a phone number, and requests the driver's details using that driver id as userId.
 * On a code-0 reply the callback moves to the UI thread and loads data.list into the recycler
 * list. It then either fills the profile through initDataForm or, when data.dto is missing, shows
 * a dialog whose button closes the screen. The parsed extra, dataObject, is shared by the click
 * handlers: the title-bar menu opens a chat or a phone call, and the appraisal entry forwards the
 * object to the appraisal screen.
 */
package shy.zkwl.consignor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_Dialog_Sheet;
import com.meltenex.base.manage.util.Util_ImageBrowse;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;

import jiguang.chat.IM_Manage;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

public class CSN_Activity_Driver_Info extends ActivityBase implements View.OnClickListener {

    ShyRecyclerListView shyRecyclerListView;
    String data;
    /**
     * Parsed form of the "data" extra; stays null when the extra is absent, empty or not valid
     * JSON.
     */
    JSONObject dataObject;
    /**
     * Starts as "" so the phone action gets an empty string rather than null when no number was
     * found.
     */
    String driverPhone = "";
    String driverId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csn_activity_driver_info);
        ((TextView) findViewById(R.id.base_center_title)).setText("司机简介");


        findViewById(R.id.appear_list).setOnClickListener(this);
        findViewById(R.id.base_left).setOnClickListener(this);
        //聊天图标设置
        base_right_message_img = findViewById(R.id.base_right_message_img);
        // The right title-bar icon becomes a phone icon; its base_right click opens the contact
        // sheet handled in onClick.
        base_right_message_img.setBackground(getResources().getDrawable(R.drawable.phone_icon3));
        findViewById(R.id.base_right).setOnClickListener(this);


        shyRecyclerListView = findViewById(R.id.shyRecyclerListView);
        // Each row shows the "line" value of the list element at its position; the rows come from
        // data.list in the details reply.
        shyRecyclerListView.setItemView(R.layout.csn_activity_driver_info_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View itemView, int position, JSONArray dataArray) {
                JSONObject data = dataArray.optJSONObject(position);
                Plug_Tool.setText(itemView.findViewById(R.id.line), data, "line");

            }
        }, null, null);


        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            data = bundle.getString("data");
            // The id sent with the details request comes from this extra, not from dataObject.
            driverId = bundle.getString("driverId");
            if (data != null) {
                if (!data.equals("")) {
                    try {
                        dataObject = new JSONObject(data);
                        driverPhone = dataObject.optString("driverPhone");
                        // optString yields "" for a missing key, so an absent or empty driverPhone
                        // falls back to the object's "phone" field.
                        if (driverPhone == null || driverPhone.equals("")) {
                            driverPhone = dataObject.optString("phone");
                        }
                        // The request fires only when "data" is non-empty valid JSON; a parse
                        // failure is swallowed and the screen stays unfilled.
                        URL_consignor_userDriver_getDetails();

                    } catch (JSONException e) {

                    }
                }
            }
        }


    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.base_right) {
            Util_Dialog_Sheet util_dialog_sheet = Util_Dialog_Sheet.getInstance(context);
            // Sheet items map to indices 0, 1 and 2; index 2 (cancel) matches no branch below, so
            // it only closes the sheet.
            util_dialog_sheet.showDialog(new JSONArray() {{
                put("发信息");
                put("电话联系");
                put("取消");
            }}, new Util_Dialog_Sheet.OnBack() {
                @Override
                public void back(int item, String data, JSONArray dataArray) {
                    if (item == 0) {
                        // The chat target is the driverId inside the passed object, which can
                        // differ from the driverId extra.
                        String id = Plug_Tool.optString(dataObject, "driverId");
                        IM_Manage.putChart(context, id);

                    }
                    if (item == 1) {
                        // The call uses the number chosen in onCreate together with the object's
                        // own "id".
                        String id = Plug_Tool.optString(dataObject, "id");
                        Plug_Tool.usePhone(context, driverPhone, id);
                    }
                }
            });
        }

        if (v.getId() == R.id.appear_list) {
            Intent intent = new Intent();
            intent.setClass(context, CSN_Activity_Appraise_info.class);
            Bundle bundle = new Bundle();
            // The whole passed object and its driverId are forwarded to the appraisal screen under
            // the same extra keys this screen reads.
            bundle.putString("data", dataObject.toString());
            bundle.putString("driverId", Plug_Tool.optString(dataObject, "driverId"));
            intent.putExtras(bundle);
            startActivity(intent);
        }

    }


    public void initDataForm(JSONObject object) {
        String createDate = object.optString("createDate");
        if (createDate != null) {
            // Skips an empty value and the literal text "null"; anything else is parsed as a
            // millisecond timestamp.
            if (!createDate.equals("") && !createDate.equals("null")) {
                Long dateLong = new Long(createDate);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                String createDate_v = simpleDateFormat.format(dateLong);
                try {
                    // The formatted day is stored under createDate_v so the setText call below can
                    // read it; when the timestamp is skipped, that key stays absent.
                    object.put("createDate_v", createDate_v);
                } catch (JSONException e) {

                }
            }
        }

        Plug_Tool.setText(findViewById(R.id.createDate), object, "createDate_v");
        // optInt returns 0 for a missing key, so an absent isAudit shows "未认证". For example,
        // isAudit 1 with visAudit 0 shows "审核中" and "未车辆认证"; an isAudit outside 0 to 2 leaves the
        // label unchanged.
        int isAudit = object.optInt("isAudit");
        int visAudit = object.optInt("visAudit");
        if (isAudit == 0) {
            Plug_Tool.setText(findViewById(R.id.userState), "未认证");
        }
        if (isAudit == 1) {
            Plug_Tool.setText(findViewById(R.id.userState), "审核中");
        }
        if (isAudit == 2) {
            Plug_Tool.setText(findViewById(R.id.userState), "已认证");
        }
        if (visAudit == 2) {
            Plug_Tool.setText(findViewById(R.id.isAudit), "车辆认证");
        } else {
            Plug_Tool.setText(findViewById(R.id.isAudit), "未车辆认证");

        }
        Plug_Tool.setText(findViewById(R.id.name), object, "name");
        Plug_Tool.setText(findViewById(R.id.phone), object, "phone");

        Plug_Tool.setText(findViewById(R.id.businessAddress), object, "businessAddress");
        Plug_Tool.setText(findViewById(R.id.vehicleNumber), object, "vehicleNumber");

        Plug_Tool.setText(findViewById(R.id.vehicleType), object, "vehicleType");

        Plug_Tool.setText(findViewById(R.id.vehicleLength), object, "vehicleLength");
        Plug_Tool.setText(findViewById(R.id.vehicleTonnage), object, "vehicleTonnage");
        // count and waybillCount show "0" when they are missing.
        Plug_Tool.setText(findViewById(R.id.count), object, "count", "0");
        Plug_Tool.setText(findViewById(R.id.waybillCount), object, "waybillCount", "0");


        Plug_Tool.setImageBrowse(context, findViewById(R.id.headIcon), object, "headIcon");
        ImageView imageView = findViewById(R.id.headIcon);
        String headIcon = object.optString("headIcon");
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The viewer gets a one-item array built from the object's headIcon at click time
                // and opens at index 0.
                JSONArray images = new JSONArray() {{
                    put(Plug_Tool.optString(object, "headIcon"));
                }};
                Util_ImageBrowse.BrowseImage(context, "查看", images, 0).show();
            }
        });

    }


    /**
     * 获取司机详情
     */


    private void URL_consignor_userDriver_getDetails() {
        JSONObject formData = new JSONObject();

        try {
            formData.put("userId", driverId);
        } catch (JSONException e) {
        }
        getHttp(BaseManage.URL_v1_consignor_userDriver_getDetails, formData, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp callbacks run off the main thread, so the toast is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util_Toast.show("请求失败");

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    final JSONObject responseObject = new JSONObject(string);
                    int code = responseObject.optInt("code");
                    // Every parsed reply code is passed to forLogin before the success branch.
                    Plug_Tool.forLogin(context, code);

                    // Only code 0 touches the UI; any other code does nothing further here.
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray list = responseObject.optJSONObject("data").optJSONArray("list");
                                JSONObject dto = responseObject.optJSONObject("data").optJSONObject("dto");
                                // The list is filled before dto is checked, so its rows appear
                                // even when the empty-info dialog follows.
                                shyRecyclerListView.getShyAdapte().setDataArray(list);
                                if (dto == null || dto.equals("null") || dto.equals("")) {
                                    Dialog_Tool dialog_tool = Dialog_Tool.getInstance(context);
                                    dialog_tool.showDialog("掌控物流", "当前司机信息为空,确定返回", new JSONArray() {{
                                        put("确定");
                                    }}, new Dialog_Tool.OnBackButton() {
                                        @Override
                                        public void Onback(String button, JSONArray dataArray) {
                                            // The dialog's only button closes this screen.
                                            finish();
                                        }
                                    });

                                } else {
                                    initDataForm(dto);
                                }
                            }
                        });
                    }

                } catch (JSONException e) {
                    Util_Toast.show("请求失败");
                }


            }
        });


    }


}
