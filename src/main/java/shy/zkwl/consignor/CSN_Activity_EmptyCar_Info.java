/*
 * Shows the details of a posted empty vehicle. onCreate parses the "data" extra, takes its id and
 * requests that record by appending the id to the empty-car URL. On a code-0 reply the UI thread
 * replaces dataObject with the reply's data object, and initDataForm fills route, time, user,
 * trailer, image, capacity and vehicle views from it. The relation button dials the "phone" of
 * whatever dataObject holds at the moment of the click.
 */
package shy.zkwl.consignor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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

import shy.zkwl.plug.Plug_Tool;

public class CSN_Activity_EmptyCar_Info extends ActivityBase  implements View.OnClickListener{
    String data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csn_activity_emptycar_info);
        base_center_title=findViewById(R.id.base_center_title);
        base_center_title.setText("空车详情");
        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        findViewById(R.id.relation).setOnClickListener(this);
        findViewById(R.id.base_left).setOnClickListener(this);

        //获取intent夹带的参数
        Intent intent =this.getIntent();
        Bundle bundle =intent.getExtras();
        if(bundle!=null){
            data=bundle.getString("data");
            if(data!=null){

                if (!data.equals("")){

                    try {
                        dataObject =new JSONObject(data);
                        URL_consignor_emptyCargo(dataObject.optString("id"));

                    } catch (JSONException e) {
                    }

                }
            }

        }

    }
    /**
     * Holds the passed extra first, then the server's data object after a successful reply.
     */
    JSONObject dataObject;
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId()==R.id.relation){
            // Dials with an empty second argument, unlike the driver screen, which passes a record
            // id.
            Plug_Tool.usePhone(context,dataObject.optString("phone"),"");

        }
    }

    public void initDataForm( ){

        //设置区域
        String area=Plug_Tool.optString(dataObject,"loadingArea")+"-"+Plug_Tool.optString(dataObject,"unloadingArea");
        // Built as "loadingArea-unloadingArea"; the hyphen is kept even when either side is empty.
        Plug_Tool.setText(findViewById(R.id.area),area);

        //时间
        Plug_Tool.setDataTime(findViewById(R.id.createDate),dataObject,"createDate","yyyy-MM-dd HH:mm:ss");
        //用户nickName
        Plug_Tool.setText(findViewById(R.id.createUser),dataObject,"createUser");
        //挂车号
        Plug_Tool.setText(findViewById(R.id.trailerNumber),dataObject,"trailerNumber");
        //车辆图标
        Plug_Tool.setImageBrowse(context,findViewById(R.id.headIcon),dataObject,"headIcon");



        //质量体积
        String weight =Plug_Tool.optString(dataObject,"weight");
        String volume=Plug_Tool.optString(dataObject,"volume");
        String volume_v="";
        // Units are added only to present values: weight 10 and volume 30 give "10吨/30方", weight
        // alone gives "10吨", volume alone gives "30方", and neither gives "".
        if (!volume.equals("")){
            volume_v=volume+"方";
        }
        String weight_v="";
        if (!weight.equals("")){
            if (!volume_v.equals("")){
                weight_v=weight+"吨/";
            }else{
                weight_v=weight+"吨";
            }
        }
        String  weight_volume=weight_v+volume_v;
       Plug_Tool.setText(findViewById(R.id.weight_volume),weight_volume);
        //车长/车型：
        String vehicleLength=Plug_Tool.optString(dataObject,"vehicleLength");
        String vehicleType=Plug_Tool.optString(dataObject,"vehicleType");
        // Length and type are joined directly, with no separator between them.
        String vehicleLength_vehicleType=vehicleLength+vehicleType;
        Plug_Tool.setText(findViewById(R.id.vehicleLength_vehicleType),vehicleLength_vehicleType);





    }

    private void URL_consignor_emptyCargo(String id) {
        JSONObject formJson = new JSONObject();
        // The id is carried in the URL path, and the form object stays empty.
        getHttp(BaseManage.URL_v1_consignor_emptyCargo + id, formJson, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                Util_Toast.show("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    final JSONObject responseObject = new JSONObject(string);
                    int code = responseObject.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    // Only code 0 refreshes the view; other codes leave the screen as it is.
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dataObject=responseObject.optJSONObject("data");
                                initDataForm();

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
