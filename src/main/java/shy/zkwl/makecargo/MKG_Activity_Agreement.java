/*
 * Displays a transport agreement assembled from a goods record and a selected driver record, both
 * passed as JSON. onCreate parses the optional driver record, then either fetches the goods record
 * by goodsId through getDataInfo or parses it from the data extra. Both paths end in iniform.
 * iniform appends one text row to the detailed layout for each recognised, non-empty goods field,
 * then adds fixed rows for driver, price, parties and the current time. Nothing is cleared first,
 * so a second iniform call would append a second set of rows.
 */
package shy.zkwl.makecargo;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

public class MKG_Activity_Agreement extends ActivityBase implements View.OnClickListener {

    /**
     * Goods record whose keys drive iniform; it is filled either from the data extra or from the
     * server's data object.
     */
    JSONObject dataObject ;
    /**
     * Driver and vehicle record from the selectObject extra; its name fills the driver, carrier
     * and second-party rows. It stays null when the extra is absent.
     */
    JSONObject selectObject;
    /**
     * Shown verbatim; if the extra is missing it is null, and the string concatenation in
     * AddTextView prints the text null.
     */
    String freight ;//到车价格
    LinearLayout first_party ;//甲方
    LinearLayout second_party ;//乙方
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_activity_agreement2);
        findViewById(R.id.base_left).setOnClickListener(this);
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("运输协议");
        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        first_party = findViewById(R.id.first_party);
        second_party = findViewById(R.id.second_party);
        Bundle bundle = getIntent().getExtras();

        if(bundle!=null){
            String curDatas = bundle.getString("data");
            freight = bundle.getString("freight");
            String  goodsId = bundle.getString("goodsId");
            String curSelect = bundle.getString("selectObject");
            try {
                // The driver record is parsed first, so a malformed selectObject throws before
                // either goods path runs, and the screen stays empty.
                if (curSelect!=null){
                    selectObject = new JSONObject(curSelect);
                }
                // A non-empty goodsId takes priority: the data extra is then ignored and the
                // record comes from the server.
                if(goodsId!=null && !goodsId.isEmpty()){
                    getDataInfo(goodsId);
                }else {
                    if(curDatas!=null && !curDatas.equals("")){
                        dataObject = new JSONObject(curDatas);
                        iniform();
                    }
                }

            }catch (JSONException e){
            }
        }

    }

    /**
     * Rows appear in the order dataObject.keys() yields them, not in the order of the checks
     * below. Each key matches at most one check, and keys with an empty value or no matching check
     * are skipped.
     */
    void iniform(){
        Iterator<String> iterator = dataObject.keys();
        LinearLayout detailed  = findViewById(R.id.detailed);
        while (iterator.hasNext()){
            String key = iterator.next();
            String data = Plug_Tool.optString(dataObject , key ,"");
            if(key.equals("consignorPhone") && !data.equals("")){//联系电话
                AddTextView(detailed,"联系电话:",data);
            }

            if(key.equals("freight") && !data.equals("")){//货值
                AddTextView(detailed,"货值:",data);
            }

            if(key.equals("loadingArea") && !data.equals("")){//起运地
                AddTextView(detailed,"起运地:",data);
            }

            if(key.equals("unloadingArea") && !data.equals("")){//目的地
                AddTextView(detailed,"目的地:",data);
            }

            if(key.equals("loadingName") && !data.equals("")){//发货人
                AddTextView(detailed,"发货人:",data);
            }

            if(key.equals("loadingPhone") && !data.equals("")){//发货人电话
                AddTextView(detailed,"发货人电话:",data);
            }

            if(key.equals("unloadingName") && !data.equals("")){//接货人
                AddTextView(detailed,"接货人:",data);
            }

            if(key.equals("unloadingPhone") && !data.equals("")){//接货人电话
                AddTextView(detailed,"接货人电话:",data);
            }

            if(key.equals("goodsName") && !data.equals("")){//货物名称
                AddTextView(detailed,"货物名称:",data);
            }

            if(key.equals("weight") && !data.equals("")){//计划数量
                AddTextView(detailed,"计划数量（T / m3）:",data);
            }

            if(key.equals("handlingMode") && !data.equals("")){//装卸车方式
                AddTextView(detailed,"包装:",data);
            }

            // The value must be a whole-number string, or new Long throws NumberFormatException;
            // it is passed on with the pattern yyyy-MM-dd HH:mm:ss.
            if(key.equals("createDate") && !data.equals("")){//货物装车时间
                AddTextView(detailed,"货物装车时间:", Util_Project.getDateToString(new Long(data)  ,"yyyy-MM-dd HH:mm:ss"));
            }

        }
        // Everything from here on is appended after the goods rows on every call, whatever keys
        // dataObject held.
        AddTextView(detailed,"注意事项:","无");

        // The same name value fills both the driver row and the carrier row.
        AddTextView(detailed,"驾驶员:",Plug_Tool.optString(selectObject,"name",""));
        AddTextView(detailed,"车号:",Plug_Tool.optString(selectObject,"vehicleNumber",""));
        AddTextView(detailed,"到车价格（元）:",freight);

        AddTextView(detailed,"承运方:",Plug_Tool.optString(selectObject,"name",""));
        AddTextView(detailed,"托运方:","示例物流集团");
        // The signing time is the device clock at render time, not a value from the record.
        AddTextView(detailed,"合同签订时间:", Util_Project.getCurDate("yyyy-MM-dd HH:mm:ss"));


        // The two party blocks go into their own layouts, and each is stamped with the current
        // time in the same pattern.
        AddTextView(first_party,"甲      方:","示例物流集团");
        AddTextView(first_party,"时      间:", Util_Project.getCurDate("yyyy-MM-dd HH:mm:ss"));


        AddTextView(second_party,"乙      方:",Plug_Tool.optString(selectObject,"name",""));
        AddTextView(second_party,"时      间:", Util_Project.getCurDate("yyyy-MM-dd HH:mm:ss"));

    }
    /**
     * Label and value are concatenated with no separator, so each label carries its own colon;
     * e.g. label 车号: and value ABC123 yield 车号:ABC123.
     */
    private void AddTextView(LinearLayout detailed,String key,String value){
        TextView textView  = new TextView(context);
        textView.setTextColor(Color.BLACK);
        textView.setText(key+value);
        detailed.addView(textView);
    }
    @Override
    public void onClick(View v) {
        super.onClick(v);

    }
    private void  getDataInfo(String id){
        JSONObject datas = new JSONObject();
        // Sends a GET with an empty parameter object and the id appended directly to the URL.
        // OkHttp runs these callbacks off the main thread, so view work is posted with
        // runOnUiThread.
        getHttp(BaseManage.URL_v1_driver_goods+id, datas, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("网络异常");

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A response body can be read only once, so its text is kept in m.
                String m =  response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(m);
                    final int code = jsonObject.optInt("code");
                    // The code goes to Plug_Tool.forLogin before the success check.
                    Plug_Tool.forLogin(context,code);
                    if(code==0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The field assignment and iniform both run on the UI thread, so
                                // iniform sees the new record.
                                dataObject = jsonObject.optJSONObject("data");

                                iniform();
                            }
                        });
                    }else {
                        // Any non-zero code closes the screen after the toast, while a parse
                        // failure below shows a toast but leaves the screen open.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util_Toast.show("数据有误");
                                finish();
                            }
                        });
                    }
                } catch (JSONException e) {
                    Util_Toast.show("数据有误");

                }

            }
        });
    }
}
