/*
 * Shows one freight listing to a driver and lets them share it, quote on it, grab it or phone its
 * consignor. onCreate parses the JSON "data" extra, takes its id and requests the full record over
 * HTTP. The response replaces dataObject and sets consignorPhoneR on the UI thread, then fills the
 * form. There, the shield flag and whether consignorPhoneR is empty decide which action buttons
 * show. Click handlers read the shared dataObject. Grabbing first fetches the driver's vehicles
 * and moves on only when at least one comes back.
 */
package shy.zkwl.makecargo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Util_Toast;
import com.meltenex.base.manage.util.Util_WeiXin;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

/**
 * 货物详情
 */
public class MKG_Activity_Source_Goods_Info extends ActivityBase implements View.OnClickListener {
    /**
     * The listing record: first the object parsed from the intent extra, then the server's "data"
     * object once the detail request succeeds. Every click handler reads it, so its contents at
     * click time decide what is shared or passed on.
     */
    JSONObject dataObject = null;
    /**
     * Stays null until the detail response arrives. An empty value selects the grab-button layout
     * in initDataForm, and any other value selects the contact layout.
     */
    String consignorPhoneR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_activity_source_goods_info);

        base_left = (ViewGroup) findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText("详情");

        // Swaps the right header's icon for a text "分享" button that shares the listing.
        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        base_right_message = (TextView) findViewById(R.id.base_right_message);
        base_right_message.setVisibility(View.VISIBLE);
        base_right_message.setText("分享");
        base_right_message.setOnClickListener(this);


        // Only these three buttons get listeners here; phone_button and head_info are wired in
        // initDataForm, and only when consignorPhoneR is empty.
        findViewById(R.id.offer_button).setOnClickListener(this);  //报价按钮
        findViewById(R.id.play_button).setOnClickListener(this);  //抢单按钮
        findViewById(R.id.connection).setOnClickListener(this);   //联系方式

        //从intent中获取传参
        Bundle bundle = getIntent().getExtras();
        // If the extras are missing, the string is empty or the JSON does not parse, no request is
        // made and the form keeps its layout defaults; the parse error is swallowed.
        if (bundle != null) {
            String data = bundle.getString("data");
            if (data != null && !data.equals("")) {
                try {
                    dataObject = new JSONObject(data);
                    String id = dataObject.optString("id");
                    // Only the id of the passed record is used; the rest stays in dataObject until
                    // the server copy replaces it.
                    getDataInfo(id);
                } catch (JSONException e) {
                }
            }
        }


    }

    @Override
    public void onClick(View v) {
        //后退
        if (v.getId() == R.id.base_left) {
            finish();
        }
        //右上角分享按钮
        if (v.getId() == R.id.base_right_message) {
            // Builds the share card from the current record, for example loadingArea "A" and
            // unloadingArea "B" give the title "A-B货源找车", and the link is BaseManage.public_goods
            // followed by the id. Util_WeiXin is configured through static setters after
            // getInstance, and show is chained last.
            String id = dataObject.optString("id");
            String loadingArea = dataObject.optString("loadingArea");
            String unloadingArea = dataObject.optString("unloadingArea");
            Util_WeiXin.getInstance(context);
            Util_WeiXin.setTYPE("Type_weixin_html");
            Util_WeiXin.setTitle(loadingArea + "-" + unloadingArea + "货源找车");
            Util_WeiXin.setDescription("货老板正在找车，海量货源，安全有保障");
            Util_WeiXin.setUrl(BaseManage.public_goods + id).show();
        }

        //对货物进行报价
        if (v.getId() == R.id.offer_button) {
            // Reuses this activity's own intent and retargets it, so the incoming extras travel
            // along and "data" is overwritten with the current record.
            Intent intent = getIntent();
            intent.setClass(context, MKG_Activity_Offer.class);
            Bundle bundle = new Bundle();
            bundle.putString("data", dataObject.toString());
            intent.putExtras(bundle);
            startActivity(intent);
        }
        // Grabbing does not open a screen directly; the next screen opens only after the vehicle
        // query below succeeds.
        if (v.getId() == R.id.play_button) {
            // 抢单前先查询司机的认证车辆
            URL_driver_userDriver_findMyVehicles();
        }
        if (v.getId() == R.id.connection) {
            //用电话联系货老板,只要抢单了就能看到手机号
            String phone = dataObject.optString("consignorPhone");
            // optString gives "" for a missing key and the text "null" for a JSON null, so either
            // case falls back to consignorPhoneR.
            if (phone == null || phone.equals("") || phone.equals("null")) {
                phone = dataObject.optString("consignorPhoneR");
            }
            String targetorder = dataObject.optString("id");
            // The listing id is passed with the number so Plug_Tool.usePhone gets both the phone
            // and the order it concerns.
            Plug_Tool.usePhone(context, phone, targetorder);
        }
        if (v.getId() == R.id.head_info) {
            Intent intent = getIntent();
            intent.setClass(context, MKG_Activity_Way_Bill_User_Info.class);
            // This is the same object as dataObject, not a copy, so the put below also adds
            // goodsId to the shared record used by later clicks.
            JSONObject jsonObject = dataObject;

            try {
                jsonObject.put("goodsId", dataObject.optString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Bundle bundle = new Bundle();
            bundle.putString("data", jsonObject.toString());
            intent.putExtras(bundle);
            startActivity(intent);
        }
        // Same phone lookup as the connection button, for the phone_button shown when
        // consignorPhoneR is empty.
        if (v.getId() == R.id.phone_button) {
            //用电话联系货老板,只要抢单了就能看到手机号
            String phone = dataObject.optString("consignorPhone");
            if (phone == null || phone.equals("") || phone.equals("null")) {
                phone = dataObject.optString("consignorPhoneR");
            }
            String targetorder = dataObject.optString("id");
            Plug_Tool.usePhone(context, phone, targetorder);
        }


    }

    /**
     * Called only from the detail callback, after consignorPhoneR is set, so the equals checks
     * below have a value. The parameter and this.dataObject are the same object there, so mixing
     * them reads one record.
     */
    public void initDataForm(JSONObject dataObject) {
        if (dataObject != null) {
            Plug_Tool.setDataTime(findViewById(R.id.createDate), dataObject, "freshTime", "yyyy年MM月dd HH:mm:ss更新");//数据操作时间 //发布时间
            Plug_Tool.setText(findViewById(R.id.loadingArea), this.dataObject.optString("loadingArea") + " —— " + this.dataObject.optString("unloadingArea"));//始发地 //目的地
            Plug_Tool.setText(findViewById(R.id.carType), dataObject, "carType");//期望车型
            Plug_Tool.setText(findViewById(R.id.goodsName), dataObject, "goodsName");//	货物名称
            Plug_Tool.setText(findViewById(R.id.freight), dataObject, "freight");//参考运费
            Plug_Tool.setText(findViewById(R.id.goodsType), this.dataObject, "goodsType");//	货物类型
            Plug_Tool.setText(findViewById(R.id.freight), this.dataObject, "freight");//	参考运费
            Plug_Tool.setText(findViewById(R.id.loadingName), this.dataObject, "loadingName");//	装货联系人
            Plug_Tool.setText(findViewById(R.id.loadingPhone), this.dataObject, "loadingPhone");//装货联系人电话
            Plug_Tool.setText(findViewById(R.id.unloadingName), this.dataObject, "unloadingName");//	卸货联系人
            Plug_Tool.setText(findViewById(R.id.unloadingPhone), this.dataObject, "unloadingPhone");//		卸货联系人电话
            //重量体积
            String weight = Plug_Tool.optDouble(dataObject, "weight");
            String volume = Plug_Tool.optDouble(dataObject, "volume");
            // A value of "0" shows nothing, and any other value gets its unit, e.g. weight "12.5"
            // and volume "0" give "12.5吨 " with a trailing space.
            weight = weight.equals("0") ? "" : weight + "吨";
            volume = volume.equals("0") ? "" : volume + "方";
            Plug_Tool.setText(findViewById(R.id.weight), weight + " " + volume);
            //车长车型
            String vehicleLengthType = Plug_Tool.optString(dataObject, "vehicleType");
            String vehicleLength = Plug_Tool.optString(dataObject, "vehicleLength");
            Plug_Tool.setText(findViewById(R.id.vehicleLengthType), vehicleLengthType + " " + vehicleLength);
            //装卸方式
            Plug_Tool.setText(findViewById(R.id.handlingMode), dataObject, "handlingMode");//	装卸方式
            //约定
            Plug_Tool.setText(findViewById(R.id.agreement), dataObject, "agreement");//	约定
            //联系人
            Plug_Tool.setText(findViewById(R.id.createUser), dataObject, "consignor");
            Plug_Tool.setImageBrowse(context, findViewById(R.id.consignorHeadIcon), dataObject, "consignorHeadIcon", true, 10);//货老板头像
            // A shielded consignor (flag 1) leaves only the quote button and hides grab, contact
            // and the consignor header, whatever consignorPhoneR holds.
            if (dataObject.optInt("isShieldConsignor") == 1) {
                //判断货主是否屏蔽
                findViewById(R.id.play_button).setVisibility(View.GONE);
                findViewById(R.id.offer_button).setVisibility(View.VISIBLE);
                findViewById(R.id.connection).setVisibility(View.GONE);
                findViewById(R.id.head_info).setVisibility(View.GONE);
            } else {
                // Unshielded: no consignorPhoneR shows only the grab button; a consignorPhoneR
                // shows only the contact button.
                if (consignorPhoneR.equals("")) {
                    //根据是否有抢单人电话判定
                    findViewById(R.id.play_button).setVisibility(View.VISIBLE);
                    findViewById(R.id.offer_button).setVisibility(View.GONE);
                    findViewById(R.id.connection).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.play_button).setVisibility(View.GONE);
                    findViewById(R.id.offer_button).setVisibility(View.GONE);
                    findViewById(R.id.connection).setVisibility(View.VISIBLE);
                }
            }
            // Independent of the shield flag: an empty consignorPhoneR shows phone_button and
            // attaches listeners to it and to head_info, so those clicks do nothing otherwise.
            if (!consignorPhoneR.equals("")) {
                //判断消息 确定联系方式
                Plug_Tool.setText(findViewById(R.id.createUser), this.dataObject, "consignor");
                findViewById(R.id.phone_button).setVisibility(View.GONE);
            } else {
                findViewById(R.id.phone_button).setVisibility(View.VISIBLE);
                findViewById(R.id.phone_button).setOnClickListener(this);
                findViewById(R.id.head_info).setOnClickListener(this);
            }


        }
    }

    /**
     * 获取数据
     *
     * @param id 货物id
     */
    private void getDataInfo(final String id) {
        JSONObject jsonObject = new JSONObject();
        // The id goes into the URL path and the JSON parameters are empty.
        getHttp(BaseManage.URL_v1_driver_goods + id, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("网络异常，请稍后重试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The callback runs off the UI thread, so the record and views are updated inside
                // runOnUiThread. Every code is passed to Plug_Tool.forLogin before the check, and
                // a non-zero code updates nothing.
                String string = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(string);
                    int code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The field is swapped on the UI thread, where the click handlers
                                // also run, so a click never sees a half-updated record.
                                dataObject = jsonObject.optJSONObject("data");
                                consignorPhoneR = dataObject.optString("consignorPhoneR");
                                consignorPhoneR = Plug_Tool.optString(dataObject, "consignorPhoneR");
                                initDataForm(dataObject);
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON gives this toast instead of filling the form.
                    Util_Toast.show("数据加载失败，请稍后重试");
                }
            }
        });
    }

    /**
     * 获取车辆
     */
    private void URL_driver_userDriver_findMyVehicles() {
        JSONObject jsonObject = new JSONObject();
        // Sends an empty JSON body; the request's parameters are not built from the listing.
        AppUtil.postHttp(BaseManage.URL_v1_driver_userDriver_findMyVehicles, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("网络异常，请稍后重试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // As in getDataInfo, the result is handled on the UI thread and only code 0
                // continues; unlike there, a JSON parse failure is ignored without a message.
                String string = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(string);
                    int code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray simpleVehicletArray = jsonObject.optJSONArray("data");
                                // One or more vehicles opens MKG_Activity_Earnest_Money with the
                                // listing and the vehicle array, both as JSON strings. An empty
                                // array shows a toast asking the driver to get certified first.
                                if (simpleVehicletArray.length() > 0) {
                                    Intent intent = getIntent();
                                    intent.setClass(context, MKG_Activity_Earnest_Money.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("data", dataObject.toString());
                                    bundle.putString("listData", simpleVehicletArray.toString());
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                } else {
                                    Util_Toast.show("您还没有认证车辆或认证司机,请认证后再来接单");
                                }

                            }
                        });
                    }
                } catch (JSONException e) {
                }

            }
        });
    }

}
