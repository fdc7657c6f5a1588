/*
 * Shows the details of one freight listing, passed in as a JSON string extra "data", with a "type"
 * extra naming the screen that opened it. onCreate parses the JSON into dataObject, fills the form
 * through initDataForm, and decides from type and the isShieldConsignor flag which of the four
 * driver-list rows stay visible. When opened from CSN_View_Center it also sends two requests keyed
 * by the listing id, whose callbacks write the accepted-driver count and the bargain summary back
 * on the UI thread. The share button and the list rows read the same cached fields, so both depend
 * on onCreate having parsed the listing first.
 */
package shy.zkwl.consignor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.util.Util_Toast;
import com.meltenex.base.manage.util.Util_WeiXin;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

/**
 * 货源详情
 */

public class CSN_Activity_Goods_Info extends ActivityBase implements View.OnClickListener {
    /**
     * Set by initDataForm and reused for the share title; if no listing was parsed they stay empty
     * and the title begins with just "-".
     */
    String loadingArea = "";//装货地
    String unloadingArea = "";//卸货地

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csn_activity_goods_info);
        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText("货源详情");
        //返回上一层按钮
        findViewById(R.id.base_left).setOnClickListener(this);
        //右上角的按钮设置
        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);//隐藏更多按钮
        base_right_message = (TextView) findViewById(R.id.base_right_message);
        base_right_message.setVisibility(View.VISIBLE);
        base_right_message.setText("分享");
        base_right_message.setOnClickListener(this);


        //其它权限列表
        findViewById(R.id.list0).setOnClickListener(this);
        findViewById(R.id.list1).setOnClickListener(this);
        findViewById(R.id.list2).setOnClickListener(this);
        findViewById(R.id.list3).setOnClickListener(this);
        // The listing is parsed before the type checks below, because the count requests need id_2
        // and the counts read dataObject.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            data = b.getString("data");
            type = b.getString("type");
            // If data is missing or is not valid JSON, dataObject stays null and id_2 stays "",
            // and the form is left unfilled.
            if (data != null && !data.equals("")) {
                try {
                    dataObject = new JSONObject(data);
                    id_2 = dataObject.optString("id");
                    initDataForm();
                } catch (JSONException e) {

                }
            }
        }
        //查看货源 无其它权限列表
        if (type.equals(CSN_View_Query.class.getSimpleName())) {
            findViewById(R.id.other_list).setVisibility(View.GONE);
        }

        //货源中心
        if (type.equals(CSN_View_Center.class.getSimpleName())) {
            //请求数量接口
            URL_consignor_waybill_getDriverDetailsList();
            URL_consignor_bargain_list();
            findViewById(R.id.other_list).setVisibility(View.VISIBLE);
            // The contacted and viewed counts come from the listing JSON itself rather than a
            // request, with an empty value shown as zero; for example, look = "" displays "0次".
            String list2 = Plug_Tool.optString(dataObject, "contact");
            String list3 = Plug_Tool.optString(dataObject, "look");
            if (list2.equals("")) {
                list2 = "0";
            }
            if (list3.equals("")) {
                list3 = "0";
            }
            ((TextView) findViewById(R.id.list2_num)).setText(list2 + "次");
            ((TextView) findViewById(R.id.list3_num)).setText(list3 + "次");
        }


        // optInt gives 0 for a missing key, so a listing without isShieldConsignor hides the
        // bargain row list0 and keeps the contacted row list2; a value of 1 does the reverse.
        if (dataObject.optInt("isShieldConsignor") == 0)
            findViewById(R.id.list0).setVisibility(View.GONE);

        if (dataObject.optInt("isShieldConsignor") == 1) {
            findViewById(R.id.list2).setVisibility(View.GONE);
        } else {
            findViewById(R.id.list2).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int i = v.getId();
        if (v.getId() == R.id.base_right_message) {

            // Util_WeiXin.getInstance is called with the context first, then static setters fill
            // in type, title and description, and show is called on what setUrl returns; the
            // shared URL is BaseManage.public_goods followed by the listing id.
            String id = dataObject.optString("id");
            Util_WeiXin.getInstance(context);
            Util_WeiXin.setTYPE("Type_weixin_html");
            Util_WeiXin.setTitle(loadingArea + "-" + unloadingArea + "货源找车");
            Util_WeiXin.setDescription("货老板正在找车，海量货源，安全有保障");
            Util_WeiXin.setUrl(BaseManage.public_goods + id).show();

        }

        if (i == R.id.list0 || i == R.id.list1 || i == R.id.list2 || i == R.id.list3) {
            // Reuses this activity's own intent, so its existing extras such as "type" are carried
            // over; the new bundle re-puts the same data and adds a title that depends on which
            // row was tapped.
            Intent intent = getIntent();
            intent.setClass(context, CSN_Activity_Goods_Info_other.class);
            Bundle b = new Bundle();
            b.putString("data", data);
            if (i == R.id.list0) {
                b.putString("title", "议价");
            }
            if (i == R.id.list1) {
                b.putString("title", "已接货司机");
            }
            if (i == R.id.list2) {
                b.putString("title", "已联系司机");
            }
            if (i == R.id.list3) {
                b.putString("title", "已查看司机");
            }
            intent.putExtras(b);
            startActivity(intent);
        }
    }

    String data;
    JSONObject dataObject;
    String id_2 = "";
    /**
     * Holds the simple class name of the opening screen: CSN_View_Query hides the whole other-list
     * block, while CSN_View_Center shows it and triggers the count requests.
     */
    String type = "";//type页面权限状态分类

    /**
     * Copies listing fields into the form views and caches the two area names used by the share
     * action; it also adds a formatted "freshTime_v" entry to dataObject.
     */
    public void initDataForm() {
        if (Plug_Tool.optString(dataObject, "isShieldConsignor").equals("1")) {
            findViewById(R.id.list2).setVisibility(View.GONE);
        }
        loadingArea = dataObject.optString("loadingArea");
        unloadingArea = dataObject.optString("unloadingArea");
        Plug_Tool.setText(findViewById(R.id.loadingArea), loadingArea + " —— " + unloadingArea);

        //货种
        Plug_Tool.setText(findViewById(R.id.goodsType), dataObject, "goodsType");
        //货运费
        Plug_Tool.setText(findViewById(R.id.freight), dataObject, "freight");
        Plug_Tool.setText(findViewById(R.id.loadingName), dataObject, "loadingName");
        Plug_Tool.setText(findViewById(R.id.loadingPhone), dataObject, "loadingPhone");
        Plug_Tool.setText(findViewById(R.id.unloadingName), dataObject, "unloadingName");
        Plug_Tool.setText(findViewById(R.id.unloadingPhone), dataObject, "unloadingPhone");
        //刷新时间
        String freshTime2 = dataObject.optString("createDate");
        // optString gives "" for a missing key, and the "null" check covers a JSON null, so only a
        // real value is formatted into freshTime_v.
        if (freshTime2 == null || freshTime2.equals("") || freshTime2.equals("null")) {

        } else {
            // createDate is read as epoch milliseconds, and SimpleDateFormat.format accepts the
            // boxed Long as a Number, so it must be a decimal integer string.
            Long aLong = new Long(freshTime2); // 请求返回的时间戳
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd HH:mm:ss");
            String sd = sdf.format(aLong);
            try {
                dataObject.put("freshTime_v", sd);
            } catch (JSONException e) {

            }
        }
        Plug_Tool.setText(findViewById(R.id.freshTime), dataObject, "freshTime_v");
        //货运费
        String freight = Plug_Tool.optString(dataObject, "freight");
        // A non-empty freight replaces the plain value set earlier with the same number plus the
        // unit 元, and makes the view visible.
        if (!freight.equals("")) {
            findViewById(R.id.freight).setVisibility(View.VISIBLE);
            //货运费
            Plug_Tool.setText(findViewById(R.id.freight), freight + "元");
        }
        //车辆类型
        Plug_Tool.setText(findViewById(R.id.carType), dataObject, "carType");
        //货物名称
        Plug_Tool.setText(findViewById(R.id.goodsName), dataObject, "goodsName");
        //重量体积
        String weight = Plug_Tool.optString(dataObject, "weight");
        String capacity = Plug_Tool.optString(dataObject, "volume");
        String weight_str = "";
        // Zero or empty amounts are left out and each kept part ends with a comma that is trimmed
        // afterwards; for example, weight "5" and volume "20" give "5吨,20方", weight "5" and volume
        // "0" give "5吨", and if both are empty the view is not set at all.
        if (weight.equals("0") || weight.equals("") || weight.equals("0.0")) {
        } else {
            weight_str = weight_str + weight + "吨,";
        }
        if (capacity.equals("0") || capacity.equals("") || capacity.equals("0.0")) {
        } else {
            weight_str = weight_str + capacity + "方,";
        }
        if (weight_str.length() > 0) {
            weight_str = weight_str.substring(0, weight_str.length() - 1);
        }
        if (!weight_str.equals(""))
            Plug_Tool.setText(findViewById(R.id.weight_volume), weight_str);
        //货物名称
        Plug_Tool.setText(findViewById(R.id.goodsName), dataObject, "goodsName", "无");

        //车厢类型
        String vehicleLength = Plug_Tool.optString(dataObject, "vehicleLength");
        String vehicleType = Plug_Tool.optString(dataObject, "vehicleType");
        // The body type and the length are joined with no separator; for example, a type "高栏" and
        // a length "9.6米" show as "高栏9.6米".
        vehicleType = vehicleType + vehicleLength;
        Plug_Tool.setText(findViewById(R.id.vehicleType), vehicleType);
        //装卸方式
        Plug_Tool.setText(findViewById(R.id.handlingMode), dataObject, "handlingMode");
        //备注
        Plug_Tool.setText(findViewById(R.id.remark), dataObject, "agreement");
    }

    /**
     * Asks for the drivers who accepted this listing and shows how many entries data.list holds;
     * for a nonzero code it shows "0次" and a toast with the server message.
     */
    private void URL_consignor_waybill_getDriverDetailsList() {
        JSONObject p = new JSONObject();
        try {
            p.put("goodsId", id_2);
        } catch (JSONException e) {

        }
        getHttp(BaseManage.URL_v1_consignor_waybill_getDriverDetailsList, p, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // The body is read and parsed inside the callback, and the view updates are
                // wrapped in runOnUiThread because views may only be changed on the UI thread.
                String a = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(a);
                    final int code = bodyObj.optInt("code");
                    // forLogin gets every response code, before any view work is posted.
                    Plug_Tool.forLogin(context, code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                JSONObject data_1 = bodyObj.optJSONObject("data");
                                JSONArray list = data_1.optJSONArray("list");
                                ((TextView) findViewById(R.id.list1_num)).setText(list.length() + "次");
                            } else {
                                ((TextView) findViewById(R.id.list1_num)).setText("0次");
                                String msg = bodyObj.optString("msg");
                                Util_Toast.show(msg + "未能获取接货司机列表");
                            }
                        }
                    });
                } catch (JSONException e) {

                }

            }
        });
    }

    /**
     * Fetches the bargain offers for this listing and shows the number of offers and their mean
     * freight; for a nonzero code the label keeps its layout text.
     */
    private void URL_consignor_bargain_list() {
        JSONObject p = new JSONObject();
        try {
            p.put("goodsId", id_2);
        } catch (JSONException e) {

        }
        getHttp(BaseManage.URL_v1_consignor_bargain_list, p, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String a = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(a);
                    int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray jsonArray = bodyObj.optJSONArray("data");
                                TextView textView = (TextView) findViewById(R.id.list0_num);
                                // For example, offers of 100 and 150 sum to 250 and average 125,
                                // shown as "报价2次,均价125.00元".
                                double allMoney = 0;
                                double tx = 0;
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    allMoney = allMoney + jsonArray.optJSONObject(i).optDouble("freight");
                                }
                                // An empty array gives 0/0 = NaN, and so does any offer without a
                                // numeric freight, because optDouble returns NaN and poisons the
                                // sum; either case is shown as 0.00.
                                tx = allMoney / jsonArray.length();
                                if (Double.isNaN(tx))
                                    tx = 0;
                                // The pattern always prints two decimals, so 125 is shown as
                                // "125.00".
                                DecimalFormat df = new DecimalFormat("0.00"); //设置保留位数
                                textView.setText("报价" + jsonArray.length() + "次,均价" + df.format(tx) + "元");
                            }
                        });
                    }

                } catch (JSONException e) {

                }

            }
        });
    }
}
