/*
 * Supplies fixed menu and filter lists as static fields, plus two loaders that fetch reference
 * data over HTTP and keep it in static fields of BaseManage. The JSON menu arrays hold objects
 * with a "title" and an "image" drawable resource id, the shape Plug_Adapter_Me_Item binds. Both
 * loaders report success only through the OnBack callback, with the data as a JSON string. On
 * network failure, a non-zero "code" or an unparsable body they show a toast and skip the
 * callback. With a null callback, neither loader does anything, not even send its request.
 */
package shy.zkwl.plug;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Datas {

    /**
     * 货主账户
     */
    public static JSONArray wallet_array_goods = new JSONArray(){{
        // Here and in the arrays below, the catch is empty, so an exception from put would skip
        // the remaining entries and leave the array partly filled.
        try {
            put(new JSONObject(){{
                put("title", "充值");
                put("image", R.drawable.money_bag_icon);
            }});
            put(new JSONObject(){{
                put("title", "转账");
                put("image", R.drawable.in_out_money_icon);
            }});
            put(new JSONObject(){{
                put("title", "提现");
                put("image", R.drawable.releas_icon);
            }});
            put(new JSONObject(){{
                put("title", "保证金");
                put("image", R.drawable.car_main_icon);
            }});
            put(new JSONObject(){{
                put("title", "交易记录");
                put("image", R.drawable.set_icon);
            }});
            put(new JSONObject(){{
                put("title", "银行卡");
                put("image", R.drawable.invest_icon);
            }});
        }catch (JSONException e){

        }
    }};


    /**
     * 司机账户
     */
    public static JSONArray wallet_array_car = new JSONArray(){{
        try {
            put(new JSONObject(){{
                put("title", "充值");
                put("image", R.drawable.wallet1);
            }});
            put(new JSONObject(){{
                put("title", "转账");
                put("image", R.drawable.wallet2);
            }});
            put(new JSONObject(){{
                put("title", "提现");
                put("image", R.drawable.wallet3);
            }});
            put(new JSONObject(){{
                put("title", "保证金");
                put("image", R.drawable.wallet4);
            }});
            put(new JSONObject(){{
                put("title", "交易记录");
                put("image", R.drawable.wallet5);
            }});
            put(new JSONObject(){{
                put("title", "银行卡");
                put("image", R.drawable.wallet6);
            }});
            put(new JSONObject(){{
                put("title", "代收账户");
                put("image", R.drawable.wallet7);
            }});
            put(new JSONObject(){{
                put("title", "代金券");
                put("image", R.drawable.wallet8);
            }});
        }catch (JSONException e){

        }
    }};

    /**
     * 设置
     */
    public static JSONArray setting_array = new JSONArray(){{
        try {
            put(new JSONObject(){{
                put("title", "修改登录密码");
                put("image", R.drawable.money_bag_icon);
            }});
            put(new JSONObject(){{
                put("title", "修改支付密码");
                put("image", R.drawable.in_out_money_icon);
            }});
            put(new JSONObject(){{
                put("title", "忘记支付密码");
                put("image", R.drawable.releas_icon);
            }});
            put(new JSONObject(){{
                put("title", "关于我们");
                put("image", R.drawable.car_main_icon);
            }});
            put(new JSONObject(){{
                put("title", "注销账号");
                put("image", R.drawable.set_icon);
            }});
        }catch (JSONException e){

        }
    }};

    /**
     * 发票管理
     */
    public static JSONArray makeBill_manage = new JSONArray(){{
        try {
            put(new JSONObject(){{
                put("title", "发票信息");
                put("image", R.drawable.money_bag_icon);
            }});
            put(new JSONObject(){{
                put("title", "申请开票");
                put("image", R.drawable.money_bag_icon);
            }});
            put(new JSONObject(){{
                put("title", "开票记录");
                put("image", R.drawable.money_bag_icon);
            }});
        }catch (JSONException e){

        }
    }};

    /**
     * Holds only the first two entries of makeBill_manage, without the third.
     */
    public static JSONArray makeBill_manage2 = new JSONArray(){{
        try {
            put(new JSONObject(){{
                put("title", "发票信息");
                put("image", R.drawable.money_bag_icon);
            }});
            put(new JSONObject(){{
                put("title", "申请开票");
                put("image", R.drawable.money_bag_icon);
            }});
        }catch (JSONException e){

        }
    }};

    /**
     * 车辆类型列表
     */
    public static ArrayList<String> car_type_list = new ArrayList<String>(){{
        // A plain string list rather than JSON; its first entry is the same string "不限" that
        // starts car_length_list and userCar.
        add("不限");
        add("普通");
        add("平板");
        add("低栏");
        add("高栏");
        add("保温");
        add("高低板");
        add("冷藏");
        add("厢式");
    }};

    /**
     * 车辆长度列表
     */
    public static ArrayList<String> car_length_list = new ArrayList<String>(){{
        add("不限");
        add("1.8米");
        add("3.8米");
        add("4.2米");
        add("6.8米");
        add("8.2米");
        add("9.6米");
        add("12.5米");
        add("13米");
        add("15米");
        add("17.5米");
    }};

    /**
     * 企业列表
     * @param onBack  反回回调
     */
    public static void getCompanyListData(OnBack onBack){
        // A null callback means no request is sent.
        if(onBack!=null){
            JSONObject json = new JSONObject();
            // The request is sent with an empty JSON object as its parameters.
            AppUtil.getHttp(BaseManage.Url_v1_consignor_invoiceInfo_list, json, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Util_Toast.show("加载失败");
                }
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read once into a string; if it is not a JSON object, parsing
                    // throws JSONException, which the catch below turns into a toast.
                    String responseData = response.body().string();
                    try {
                        JSONObject responseDataJson = new JSONObject(responseData);
                        if(responseDataJson.optInt("code")==0){
                            // Each successful reply replaces the shared invoice list in
                            // BaseManage, which other code can then read without calling this
                            // again.
                            BaseManage.SysParam_getInvoiceInfo = responseDataJson.optJSONArray("data");
                            onBack.back(BaseManage.SysParam_getInvoiceInfo.toString());
                        } else {
                            Util_Toast.show(responseDataJson.optString("msg"));
                        }

                    } catch (JSONException e) {
                        Util_Toast.show("加载失败");
                    }
                }
            });
        }

    }

    /**
     * 基础回调
     * @param onBack  反回回调
     */
    public static void getURL_consignor_basicDictgoodsDict(OnBack onBack){
        if(onBack!=null){
            // Cache first: once the dictionary has been fetched, it is served from BaseManage with
            // no new request.
            if(BaseManage.Consignor_basicDictgoodsDict!=null){
                JSONObject sysParams = BaseManage.Consignor_basicDictgoodsDict;
                try {
                    // sysParams is a reference to the cached object itself, so this put writes the
                    // "userCar" key straight into the cache, replacing any earlier value; the
                    // reassignment below stores the same object back.
                    sysParams.put("userCar",userCar);
                } catch (JSONException e) {

                }
                BaseManage.Consignor_basicDictgoodsDict = sysParams;
                onBack.back(BaseManage.Consignor_basicDictgoodsDict.toString());
            }else {
                JSONObject json = new JSONObject();
                AppUtil.getHttp(BaseManage.URL_v1_consignor_basicDictgoodsDict, json, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Util_Toast.show("加载失败");
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseData = response.body().string();
                        try {
                            JSONObject JsonData = new JSONObject(responseData);
                            // An error reply has no "data" to cache, so its msg is shown instead.
                            if(JsonData.optInt("code")!=0){
                                Util_Toast.show(JsonData.optString("msg"));
                                return;
                            }
                            // The reply's "data" object becomes the cache, so every later call
                            // takes the cached branch above.
                            BaseManage.Consignor_basicDictgoodsDict = JsonData.optJSONObject("data");
                            JSONObject sysParams = BaseManage.Consignor_basicDictgoodsDict;
                            try {
                                // The same "userCar" array is added as on the cached path, so
                                // callers see that key whether or not a request was made.
                                sysParams.put("userCar",userCar);
                            } catch (JSONException e) {

                            }
                            BaseManage.Consignor_basicDictgoodsDict = sysParams;
                            onBack.back(BaseManage.Consignor_basicDictgoodsDict.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Util_Toast.show("加载失败");
                        }
                    }
                });
            }
        }
    }

    /**
     * Static fields are set when the class is initialised, before any of its static methods can
     * run, so both loaders find this array set even though it is declared after them.
     */
    public static JSONArray userCar = new JSONArray(){{
        put("不限");
        put("整车");
        put("零担");
    }};

    /**
     * 公用自定义返回类
     */
    public interface OnBack{
        /**
         * Receives the loaded data serialised as a JSON string.
         */
        void back(String data);
    }
}
