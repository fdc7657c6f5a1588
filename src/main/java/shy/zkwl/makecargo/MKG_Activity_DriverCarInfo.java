/*
 * Shows a driver's personal and vehicle details fetched from the server. onCreate binds the views
 * and hides both the user and car sections. When the intent carries a non-empty "data" JSON
 * string, getInfo posts its userId, vehicleId and phone to the preview endpoint. The OkHttp
 * callback runs off the main thread, so a success response reaches initDataForm through
 * runOnUiThread, which reveals each section only when the response has the matching id and then
 * fills texts and images. Network failures and unparsable bodies show a short "load failed" toast.
 */
package shy.zkwl.makecargo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.util.AppUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

public class MKG_Activity_DriverCarInfo extends ActivityBase implements View.OnClickListener{
    View
            user_info,
            car_info
    ;
    TextView
            name,
            phone,
            card_id,
            travel_car_number,
            travel_car_length,
            travel_car_weight,
            travel_car_number_trailer;
    ImageView
            head_icon,
            id_card_icon,
            driver_license,
            travel_licence,
            travel_licence_trailer,
            user_car
            ;
    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.base_left){finish();}

    }
    String data=null;

    /**
     * Posts the toast through runOnUiThread because it is called from OkHttp callback threads.
     */
    private void showLoadError(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MKG_Activity_DriverCarInfo.this,"加载失败",Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_activity_drivercar_info
        );
        base_center_title=findViewById(R.id.base_center_title);
        base_center_title.setText("车辆详情");
        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        base_left=findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        user_info=findViewById(R.id.user_info);
        // Both sections stay hidden until initDataForm finds a non-empty userId or vehicleId in
        // the response.
        user_info.setVisibility(View.GONE);
        car_info=findViewById(R.id.car_info);
        car_info.setVisibility(View.GONE);
        name=findViewById(R.id.name);
        phone=findViewById(R.id.phone);
        card_id=findViewById(R.id.card_id);
        id_card_icon=findViewById(R.id.id_card_icon);
        head_icon=findViewById(R.id.head_icon);
        driver_license=findViewById(R.id.driver_license);
        travel_licence=findViewById(R.id.travel_licence);
        travel_licence_trailer=findViewById(R.id.travel_licence_trailer);
        travel_car_number=findViewById(R.id.travel_car_number);
        travel_car_length=findViewById(R.id.travel_car_length);
        travel_car_weight=findViewById(R.id.travel_car_weight);
        travel_car_number_trailer=findViewById(R.id.travel_car_number_trailer);

        Bundle bundle=getIntent().getExtras();
        if (bundle!=null){
            data=bundle.getString("data");
            if (data!=null&&!data.equals("")){
                getInfo();
            }
        }
    }
    /**
     * Builds the request from the intent JSON. A malformed string throws before any request is
     * sent and is swallowed, so the screen keeps both sections hidden.
     */
    private void getInfo() {

        try {
            JSONObject object=new JSONObject(data);


            String userId= object.optString("userId");
            // optString yields the text "null" for a JSON null, so these checks turn it into an
            // empty string; for example {"userId":null,"vehicleId":"12"} sends driverId "",
            // vehicleId "12" and driverPhone "".
            if (userId==null||userId.equals("null")){userId="";}
            String vehicleId= object.optString("vehicleId");
            if (vehicleId==null||vehicleId.equals("null")){vehicleId="";}
            String phone= object.optString("phone");
            if (phone==null||phone.equals("null")){phone="";}
            JSONObject para=new JSONObject();
            para.put("driverId",userId);
            para.put("vehicleId",vehicleId);
            para.put("driverPhone",phone);

            AppUtil.postHttp(BaseManage.URL_v1_driver_ownerManager_previewInfo,para, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    showLoadError();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String body=response.body().string();
                    try {
                        JSONObject bodyObj = new JSONObject(body);
                        JSONObject datas = bodyObj.optJSONObject("data");
                        int code = bodyObj.optInt("code");

                        // Every parsed response passes its code to Plug_Tool.forLogin before the
                        // success check, and codes other than 0 update nothing on screen.
                        Plug_Tool.forLogin(context, code);
                        if (code == 0) {
                            // View updates must happen on the main thread, so the data object is
                            // handed over through runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    initDataForm(datas);
                                }
                            });
                        }
                    }catch(JSONException e){showLoadError();}
                }
            });

        }catch (JSONException e){

        }

    }

    /**
     * Fills the screen from the response's data object. It touches views, so it must run on the
     * main thread.
     */
    public  void initDataForm(JSONObject object){

        String userId=null;
        String vehicleId=null;
        // The visibility toggles sit in a try that re-parses the intent string, so they run only
        // when that string parses; the ids themselves are read from the response object.
        try{
            JSONObject data1= new JSONObject(data);
             userId= object.optString("userId");
            if (userId==null||userId.equals("null")){userId="";}
             vehicleId= object.optString("vehicleId");
            if (vehicleId==null||vehicleId.equals("null")){vehicleId="";}

            if (!userId.equals("")){ user_info.setVisibility(View.VISIBLE);}
            if (!vehicleId.equals("")){ car_info.setVisibility(View.VISIBLE);}

        }catch (JSONException e){}
        Plug_Tool.setText(name,object,"name");
        Plug_Tool.setText(phone,object,"phone");
        Plug_Tool.setText(card_id,object,"idNumber");
        Plug_Tool.setImage(context,head_icon,object,"headIcon");
        Plug_Tool.setImage(context,id_card_icon,object,"idImg");
        Plug_Tool.setImage(context,driver_license,object,"driverLicense");
        String car_img= object.optString("vehicleImg");
        // With no vehicleImg, the car photo view is removed from the layout rather than left
        // blank.
        if (car_img!=null&&!car_img.equals("")){
            Plug_Tool.setImageBrowse(context,findViewById(R.id.user_car),car_img);
        }else{
            findViewById(R.id.user_car).setVisibility(View.GONE);
        }

        Plug_Tool.setImage(context,travel_licence,object,"vehicleCertiImg");
        Plug_Tool.setText(travel_car_number,object,"vehicleNumber");
        String vehicleLength= object.optString("vehicleLength");
        if (vehicleLength==null||vehicleLength.equals("null")){vehicleLength="";}
        String vehicleType= object.optString("vehicleType");
        if (vehicleType==null||vehicleType.equals("null")){vehicleType="";}
        // Length and type share one line separated by two spaces, so "9.6" and "flatbed" give "9.6
        // flatbed"; with both missing, the line is just the two spaces.
        Plug_Tool.setText(travel_car_length,vehicleLength+"  "+vehicleType);
        String vehicleTonnage= object.optString("vehicleTonnage");
        if (vehicleTonnage==null||vehicleTonnage.equals("null")){vehicleTonnage="";}
        Plug_Tool.setText(travel_car_weight,vehicleTonnage);
        Plug_Tool.setImage(context,travel_licence_trailer,object,"trailerCertiImg");
        // The string that Plug_Tool.setText returns for trailerNumber decides the trailer block:
        // an empty result hides the whole travel_trailer view.
        String trailerNumber =Plug_Tool.setText(travel_car_number_trailer,object,"trailerNumber");
        if (trailerNumber.equals("")){
            findViewById(R.id.travel_trailer).setVisibility(View.GONE);
        }
    }
}
