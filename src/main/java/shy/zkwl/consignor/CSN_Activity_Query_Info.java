/*
 * Shows the details of one goods listing and, for the consignor's own listings, loads counts of
 * drivers who bargained, accepted, contacted or viewed it. onCreate parses the JSON passed in the
 * "data" extra into dataObject, fills the form through initDataForm, then uses the "type" extra to
 * decide whether the other_list rows are shown and whether the network counts are fetched. Each
 * request callback parses the reply off the UI thread and posts view updates with runOnUiThread.
 * Clicks share the listing to WeChat, dial the consignor, or open CSN_Activity_Goods_Info_other
 * with the same raw data and a row-specific title.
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

public class CSN_Activity_Query_Info extends ActivityBase implements View.OnClickListener {
    /**
     * Filled by initDataForm from the returned text of Plug_Tool.setText, and later read to build
     * the WeChat share title.
     */
    String loadingArea = "",unloadingArea ="";
    String type= "";
    /**
     * The raw JSON string is kept alongside the parsed dataObject so list clicks can forward it
     * unchanged to the detail page.
     */
    String data ;
    JSONObject dataObject;
    String goodsId = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csn_activity_query_info);

        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("货源详情");

        findViewById(R.id.base_left).setOnClickListener(this);
        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        base_right_message = findViewById(R.id.base_right_message);
        base_right_message.setVisibility(View.VISIBLE);
        base_right_message.setText("分享");
        base_right_message.setOnClickListener(this);

        findViewById(R.id.relation_goods).setOnClickListener(this);
        findViewById(R.id.list0).setOnClickListener(this);
        findViewById(R.id.list1).setOnClickListener(this);
        findViewById(R.id.list2).setOnClickListener(this);
        findViewById(R.id.list3).setOnClickListener(this);


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            data = bundle.getString("data");
            type = bundle.getString("type");

            if (data!=null&&!data.equals("")){
                try {
                    dataObject = new JSONObject(data);

                    // goodsId is read once here, and every list request below sends it as its
                    // "goodsId" parameter.
                    goodsId = dataObject.optString("id");

                    initDataForm();
                } catch (JSONException e) {
                }
            }
        }

        // type holds the simple class name of the screen that opened this one. CSN_View_Query
        // hides the counter rows; CSN_View_Center shows them and fetches their counts.
        if (type.equals(CSN_View_Query.class.getSimpleName())){
            findViewById(R.id.other_list).setVisibility(View.GONE);
        }
        // 查看 我的发货信息
        if (type.equals(CSN_View_Center.class.getSimpleName())){
            //待接单
            URL_consignor_waybill_getDriverDetailsList();
            // Both requests are asynchronous and independent. Each writes only its own counter
            // view when it returns, so their order does not matter.
            URL_consignor_bargain_list();

            findViewById(R.id.other_list).setVisibility(View.VISIBLE);

            String contact = Plug_Tool.optString(dataObject, "contact");
            String look = Plug_Tool.optString(dataObject, "look");
            // An empty contact or look value is shown as "0次" rather than a bare "次".
            if (contact.equals("")){
                contact = "0";
            }if (look.equals("")){
                look = "0";
            }
            ((TextView) (findViewById(R.id.list2_num))).setText(contact+"次");
            ((TextView) (findViewById(R.id.list3_num))).setText(look+"次");
        }

        // isShieldConsignor 0 hides the bargain row (list0). A value of 1 hides the
        // contacted-drivers row (list2), and any other value shows it again, even if initDataForm
        // hid it.
        if (dataObject.optInt("isShieldConsignor")==0){
            findViewById(R.id.list0).setVisibility(View.GONE);
        }
        // 是否屏蔽可能意向车主
        if (dataObject.optInt("isShieldConsignor")==1){
            findViewById(R.id.list2).setVisibility(View.GONE);
        }else{
            findViewById(R.id.list2).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        if (view.getId() == R.id.base_right_message) {
            // The listing id becomes the suffix of the public share link.
            String goods_Id = dataObject.optString("id");

            Util_WeiXin.getInstance(context);
            Util_WeiXin.setTYPE("Type_weixin_html");
            // For loadingArea "A" and unloadingArea "B", the title reads "A-B货源找车".
            Util_WeiXin.setTitle(loadingArea+"-"+unloadingArea+"货源找车");
            Util_WeiXin.setDescription("货老板正在找车，海量货源，安全有保障");
            Util_WeiXin.setUrl(BaseManage.public_goods+goods_Id).show();
        }

        //联系货主
        if (view.getId() == R.id.relation_goods) {
            // consignorPhoneR takes precedence over consignorPhone unless it is empty or the
            // literal text "null". The chosen number and goodsId are then passed to
            // Plug_Tool.usePhone.
            String consignorPhoneR = dataObject.optString("consignorPhoneR");
            String number = dataObject.optString("consignorPhone");
            if (consignorPhoneR != null && !consignorPhoneR.equals("") && !consignorPhoneR.equals("null")) {
                number = consignorPhoneR;
            }
            Plug_Tool.usePhone(context, number,goodsId);
        }
        // 四个列表项共用同一个详情页，按标题区分
        if (view.getId() == R.id.list0 || view.getId() == R.id.list1 ||
                view.getId() == R.id.list2 || view.getId() == R.id.list3) {
            // This reuses this activity's own intent and only changes its target class. The
            // original extras such as "type" therefore travel along, and putExtras merges the new
            // "data" and "title" into them.
            Intent intent = getIntent();
            intent.setClass(context, CSN_Activity_Goods_Info_other.class);
            Bundle bundle = new Bundle();

            bundle.putString("data", data);
            if (view.getId() == R.id.list0) {// 议价详情 议价
                bundle.putString("title", "议价");
            }
            if (view.getId() == R.id.list1) {// 接单车主详情 列表
                bundle.putString("title", "已接货司机");
            }
            if (view.getId() == R.id.list2) {// 意向车主详情 列表
                bundle.putString("title", "已联系司机");
            }


            if (view.getId() == R.id.list3) {
                bundle.putString("title", "已查看司机");
            }
            intent.putExtras(bundle);
            startActivity( intent);
        }
    }

    /**
     * Copies fields from dataObject into the form views. It runs only after a successful parse,
     * and it must run before a share click because it sets loadingArea and unloadingArea.
     */
    public void initDataForm(){
        if (Plug_Tool.optString(dataObject, "isShieldConsignor").equals("1")){
            findViewById(R.id.list2).setVisibility(View.GONE);
        }

        loadingArea = Plug_Tool.setText(findViewById(R.id.loadingArea),dataObject,"loadingArea");
        unloadingArea = Plug_Tool.setText(findViewById(R.id.unloadingArea),dataObject,"unloadingArea");

        Plug_Tool.setText(findViewById(R.id.goodsType),dataObject,"goodsType");
        Plug_Tool.setText(findViewById(R.id.loadingName),dataObject,"loadingName");
        Plug_Tool.setText(findViewById(R.id.loadingPhone),dataObject,"loadingPhone");

        Plug_Tool.setText(findViewById(R.id.unloadingName),dataObject,"unloadingName");
        Plug_Tool.setText(findViewById(R.id.unloadingPhone),dataObject,"unloadingPhone");

        // freshTime is expected to be a whole number of epoch milliseconds. It is formatted to
        // text and stored back into dataObject as "freshTime_v", which is read further down.
        String freshTime = dataObject.optString("freshTime");
        if (freshTime != null && !freshTime.equals("") && !freshTime.equals("null")) {
            long time = new Long(freshTime).longValue();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd HH:mm:ss");
            String format = simpleDateFormat.format(time);

            try {
                dataObject.put("freshTime_v", format);
            } catch (JSONException e) {
            }
        }

        String freight = Plug_Tool.optString(dataObject, "freight");
        // The freight view is made visible only when a freight value exists. For example, "300"
        // becomes "300元".
        if (!freight.equals("")){
            findViewById(R.id.freight).setVisibility(View.VISIBLE);
            Plug_Tool.setText(findViewById(R.id.freight),freight+"元");
        }


        Plug_Tool.setText(findViewById(R.id.carType),dataObject,"carType");
        Plug_Tool.setText(findViewById(R.id.goodsName),dataObject,"goodsName");

        String weight = Plug_Tool.optString(dataObject,"weight");
        String volume = Plug_Tool.optString(dataObject,"volume");

        // Each nonzero part adds a trailing comma. For example, weight "5" and volume "12" give
        // "5吨,12方,", and weight "5" with volume "0" gives "5吨,".
        String s = "";
        if (!weight.equals("0")&&!weight.equals("")&&!weight.equals("0.0")){
            s = s+ weight+ "吨,";
        }
        if (!volume.equals("0")&&!volume.equals("")&&!volume.equals("0.0")){
            s = s+ volume+ "方,";
        }

        if (!s.equals("")){
            // Drops the final comma, so "5吨,12方," is shown as "5吨,12方". When both parts are zero
            // or empty, the view is left untouched.
            Plug_Tool.setText(findViewById(R.id.weight_volume),s.substring(0, s.length()-1));
        }



        Plug_Tool.setText(findViewById(R.id.goodsName),dataObject,"goodsName","无");


        // If freshTime was absent, freshTime_v is empty and the view shows only "更新".
        String fresh_time = dataObject.optString("freshTime_v");
        String time = fresh_time + "更新";

        TextView freshTimeView = findViewById(R.id.freshTime);
        freshTimeView.setText(time);


        String vehicleLength = Plug_Tool.optString(dataObject,"vehicleLength");
        String vehicleType = Plug_Tool.optString(dataObject,"vehicleType");

        // Type and length are joined with no separator. For example, "平板" and "9.6米" give
        // "平板9.6米".
        Plug_Tool.setText(findViewById(R.id.vehicleType),vehicleType + vehicleLength);
        Plug_Tool.setText(findViewById(R.id.handlingMode),dataObject,"handlingMode");
        Plug_Tool.setText(findViewById(R.id.agreement),dataObject,"agreement");

    }

    /**
     * 待接单车主详情 列表
     */
    private void URL_consignor_waybill_getDriverDetailsList() {
        JSONObject putData = new JSONObject();
        try {
            putData.put("goodsId", goodsId);
        } catch (JSONException e) {

        }

        // OkHttp calls these callbacks on a background thread, so view changes are posted with
        // runOnUiThread.
        getHttp(BaseManage.URL_v1_consignor_waybill_getDriverDetailsList, putData, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();

                try {
                    final JSONObject jsonObject = new JSONObject(s);
                    final int code = jsonObject.optInt("code");
                    // The reply code is handed to Plug_Tool.forLogin before any UI work, whatever
                    // its value.
                    Plug_Tool.forLogin(context, code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On code 0, the counter is the length of data.list. Any other code
                            // resets the counter to "0次" and toasts the server's msg.
                            if (code == 0) {
                                JSONObject data = jsonObject.optJSONObject("data");
                                JSONArray list = data.optJSONArray("list");

                                TextView list1_num = findViewById(R.id.list1_num);
                                list1_num.setText(list.length() + "次");

                            } else {
                                TextView list1_num = findViewById(R.id.list1_num);
                                list1_num.setText("0次");

                                String msg = jsonObject.optString("msg");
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
     * 意向车主 列表
     */
    private void URL_consignor_relevance_list(final int type) {
        JSONObject putData = new JSONObject();
        try {
            putData.put("goodsId", goodsId);
            putData.put("type", type);
        } catch (JSONException e) {

        }

        getHttp(BaseManage.URL_v1_consignor_relevance_list, putData, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                JSONObject data = jsonObject.optJSONObject("data");

                                JSONArray list = data.optJSONArray("list");

                                if (type == 1) {

                                    TextView list2_num = findViewById(R.id.list2_num);
                                    list2_num.setText(list.length() + "次");
                                }
                                if (type == 2) {
                                    TextView list3_num = findViewById(R.id.list3_num);
                                    list3_num.setText(list.length() + "次");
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
     * 议价
     */
    private void URL_consignor_bargain_list() {
        JSONObject putData = new JSONObject();
        try {
            putData.put("goodsId", goodsId);
        } catch (JSONException e) {

        }

        // Fetches the bargain offers and shows how many there are and their average freight in
        // list0_num.
        getHttp(BaseManage.URL_v1_consignor_bargain_list, putData, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String s = response.body().string();
                try {

                    final JSONObject jsonObject = new JSONObject(s);
                    final int code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Unlike the driver list, data here is itself the array of offers.
                                JSONArray data = jsonObject.optJSONArray("data");

                                TextView list0_num = findViewById(R.id.list0_num);
                                double freight = 0;
                                for (int i = 0; i < data.length(); i++) {
                                    JSONObject jsonObject1 = data.optJSONObject(i);
                                    // optDouble yields NaN for a missing or non-numeric freight,
                                    // and that makes the whole sum NaN.
                                    double freight1 = jsonObject1.optDouble("freight");

                                    freight = freight + freight1;
                                }
                                // For freights 100, 200 and 300, the sum is 600 and the average is
                                // 600/3 = 200. An empty array gives 0/0 = NaN.
                                double a1 = freight / data.length();
                                // A NaN average, whether from an empty list or a missing freight,
                                // is shown as 0. For example, "报价0次,均价0.00元".
                                if (Double.isNaN(a1)) {
                                    a1 = 0;
                                }

                                // Always two decimals, so 200 is shown as "200.00".
                                DecimalFormat df = new DecimalFormat("0.00");//格式化小数
                                String s = df.format(a1);//返回的是String类型

                                String str = "报价" + data.length() + "次" + "," + "均价" + s + "元";
                                list0_num.setText(str);
                            }
                        });
                    }

                } catch (JSONException e) {

                }
            }
        });
    }

}
