/*
 * A detail screen for one goods offer. It opens with the list row's JSON in the "data" extra,
 * keeps it in dataObject, and requests the full record by its id. A successful response replaces
 * dataObject and fills the form. The share, load and contact buttons all read whatever dataObject
 * holds at click time: the list row before the detail response arrives, and the server detail
 * after it.
 */
package shy.zkwl.makecargo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_WeiXin;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

public class ACT_Activity_Goods_Detail extends ActivityBase implements View.OnClickListener {
    /**
     * This stays null when no usable "data" extra arrives; otherwise it holds the list row until
     * the detail response replaces it.
     */
    JSONObject dataObject = null;
    String consignorPhoneR;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_activity_goods_detail);

        // 左侧默认信息： 左侧、按钮，右侧按钮
        base_left = (ViewGroup) findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText("详情");

        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        base_right_message = (TextView) findViewById(R.id.base_right_message);
        base_right_message.setVisibility(View.VISIBLE);
        base_right_message.setText("分享");
        base_right_message.setOnClickListener(this);

        findViewById(R.id.btn_loadgoods).setOnClickListener(this);
        findViewById(R.id.btn_connection).setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String data = bundle.getString("data");
            // A missing or empty "data" extra skips both parsing and the detail request.
            if (!(data == null || data.equals(""))) {
                try {
                    dataObject = new JSONObject(data);
                    String goodsId = dataObject.optString("id");
                    getDataInfo(goodsId);
                } catch (JSONException e) {

                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        //返回按钮的点击事件
        if (v.getId() == R.id.base_left)
        {
            finish();
        }


        //分享
        if (v.getId() == R.id.base_right_message)
        {
            String id = dataObject.optString("id");
            String loadingArea = dataObject.optString("loadingArea");
            String unloadingArea = dataObject.optString("unloadingArea");

            Util_WeiXin.getInstance(context);
            Util_WeiXin.setTYPE("Type_weixin_html");
            Util_WeiXin.setTitle(loadingArea+"-"+unloadingArea+"货源找车");
            Util_WeiXin.setDescription("货老板正在找车，海量货源，安全有保障");
            // The shared link is the public goods address with this offer's id appended.
            Util_WeiXin.setUrl(BaseManage.public_goods + id).show();
        }

        //载货
        if (v.getId() == R.id.btn_loadgoods)
        {
            // This reuses the incoming intent, so other extras carry over and "data" is
            // overwritten with the current dataObject.
            Intent intent = getIntent();
            intent.setClass(context, ACT_Activity_Goods_SelectDriver.class);
            Bundle bundle = new Bundle();
            bundle.putString("data", dataObject.toString());
            intent.putExtras(bundle);
            startActivity(intent);
        }

        //联系托运人
        if (v.getId() == R.id.btn_connection)
        {
            String phone = dataObject.optString("consignorPhone");
            Util_Project.usePhone(context,phone);
        }
    }

    public void initDataForm(JSONObject j) {
        if (j != null) {

            Plug_Tool.setDataTime(findViewById(R.id.createDate), j, "freshTime", "yyyy年MM月dd HH:mm:ss更新");
            // The route comes from dataObject, not j; initDataForm is called with dataObject, so
            // both refer to the same object.
            Plug_Tool.setText(findViewById(R.id.loadingArea), dataObject.optString("loadingArea") + " —— " + dataObject.optString("unloadingArea"));

            Plug_Tool.setText(findViewById(R.id.carType), j, "carType");

            Plug_Tool.setText(findViewById(R.id.goodsName), j, "goodsName");

            Plug_Tool.setText(findViewById(R.id.goodsType), dataObject, "goodsType");
            // The two-argument Plug_Tool.optDouble returns a String here; a result of "0" is shown
            // as blank, as in the list row.
            String weight = Plug_Tool.optDouble(j, "weight");
            String volume = Plug_Tool.optDouble(j, "volume");
            weight = weight.equals("0") ? "" : weight + "吨";
            volume = volume.equals("0") ? "" : volume + "方";
            // Weight and volume share one view, separated by a space, so a blank value leaves a
            // leading or trailing space.
            Plug_Tool.setText(findViewById(R.id.weight), weight + " " + volume);

            String vehicleLengthType = Plug_Tool.optString(j, "vehicleType") + " " + Plug_Tool.optString(j, "vehicleLength");
            Plug_Tool.setText(findViewById(R.id.vehicleLengthType), vehicleLengthType);

            Plug_Tool.setText(findViewById(R.id.handlingMode), j, "handlingMode");

            Plug_Tool.setText(findViewById(R.id.agreement), j, "agreement");
            Plug_Tool.setText(findViewById(R.id.createUser), j, "consignorName");
        }
    }

    private void getDataInfo(String goodsId) {
        JSONObject p = new JSONObject();
        try {
            p.put("goodsId", goodsId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Network failures are ignored, and the form keeps its layout defaults.
        getHttp(BaseManage.URL_v1_Actual_goods_detail, p, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String res = response.body().string();
                try {
                    final JSONObject body = new JSONObject(res);
                    int code = body.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    // A non-zero code goes to Plug_Tool.forLogin and then returns without touching
                    // the form.
                    if(code!=0){
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The server detail replaces the list row, so later button clicks use
                            // the fresher data.
                            dataObject = body.optJSONObject("data");
                            consignorPhoneR = dataObject.optString("consignorPhone");
                            initDataForm(dataObject);
                        }
                    });
                } catch (JSONException e) {

                }
            }
        });
    }
}
