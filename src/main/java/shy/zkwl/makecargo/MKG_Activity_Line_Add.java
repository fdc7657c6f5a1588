/*
 * Lets the user add a route by picking a start area and an end area through the shared area
 * picker, then submitting both to the server. Each area click registers a callback on the picker's
 * singleton and opens the picker with that side's last province, city and district. The callback
 * stores the chosen level in start_v or end_v and updates that side's remembered objects.
 * Submitting needs both sides picked and sends their codes and names. On success it notifies the
 * listener held by MKG_Activity_Line_Add_Back and closes the screen.
 */
package shy.zkwl.makecargo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Activity_Select_Area;
import shy.zkwl.plug.Plug_Activity_Select_Area_Back;
import shy.zkwl.plug.Plug_Tool;

public class MKG_Activity_Line_Add extends ActivityBase implements View.OnClickListener {


    TextView start_area;//起始地区
    TextView end_area;//终止地区

    /**
     * The chosen area object for each side, null until a pick yields a non-empty name; the submit
     * button does nothing while either is null. submitData reads only the area_id and area_value
     * keys, which the picker callback writes into this object.
     */
    JSONObject start_v;
    JSONObject end_v;

    TextView button;

    /**
     * Last province/city/district objects chosen for the start area, sent to the picker as JSON
     * strings under sheng/shi/qu. They start as empty objects, so the first open sends "{}" rather
     * than failing on null.
     */
    JSONObject sheng_load = new JSONObject();
    JSONObject shi_load = new JSONObject();
    JSONObject qu_load = new JSONObject();

    /**
     * Same role as the load objects but for the end area, so reopening the picker from the end
     * label restores the end choice rather than the start one.
     */
    JSONObject sheng_unload = new JSONObject();
    JSONObject shi_unload = new JSONObject();
    JSONObject qu_unload = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.mkg_add_line);
        base_center_title = this.findViewById(R.id.base_center_title);
        base_center_title.setText("添加路线");
        base_left = this.findViewById(R.id.base_left);

        start_area = this.findViewById(R.id.start_area);
        end_area = this.findViewById(R.id.end_area);

        {
            base_right_message_img = this.findViewById(R.id.base_right_message_img);
            base_right_message_img.setVisibility(View.GONE);
        }

        button = findViewById(R.id.button);

        button.setOnClickListener(this);
        start_area.setOnClickListener(this);
        end_area.setOnClickListener(this);
        base_left.setOnClickListener(this);


        this.getIntent().getExtras();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button) {//按钮

            if (start_v != null && end_v != null) {
                // Disabled before the request so repeated taps cannot send duplicate submissions;
                // every failure path in submitData re-enables it, and success closes the screen
                // instead.
                button.setEnabled(false);
                submitData();
            }
        }
        if (v.getId() == R.id.base_left) {//返回按钮
            this.finish();
        }
        // Both area labels share this branch. The clicked view v is captured by the callback, so
        // the result lands on the label that opened the picker. Each click replaces any callback
        // set earlier on the singleton.
        if (v.getId() == R.id.start_area || v.getId() == R.id.end_area) {
            // The activity's own intent is reused and retargeted by setClass below, so any extras
            // it already holds go to the picker along with the bundle added later.
            Intent intent = this.getIntent();

            //Plug_Activity_Select_Area_Back创建回调 获取其中的值
            Plug_Activity_Select_Area_Back.getInstance().setOnBack(new Plug_Activity_Select_Area_Back.OnBackData() {
                @Override
                public void back(JSONObject sheng, JSONObject shi, JSONObject qu, JSONObject all) {
                    TextView tv = (TextView) v;

                    String sheng_area = "";
                    if (sheng != null) {
                        sheng_area = sheng.optString("name");
                    }
                    String shi_area = "";
                    if (shi != null) {
                        shi_area = shi.optString("name");
                    }
                    String qu_area = "";
                    if (qu != null) {
                        qu_area = qu.optString("name");
                    }

                    // Picks the most specific level with a non-empty name: the picker's district,
                    // else city, else province. If all three are empty, area stays "" and areaV
                    // null, so that side counts as unpicked and submit stays blocked.
                    String area = "";
                    JSONObject areaV = null;
                    if (qu_area == null || qu_area.equals("")) {
                        if (shi_area == null || shi_area.equals("")) {
                            if (sheng_area == null || sheng_area.equals("")) {
                            } else {
                                area = sheng_area;
                                // area_id and area_value copy the level's code and name onto the
                                // picked object itself, which then becomes start_v or end_v; the
                                // same happens in the city and district branches.
                                try {
                                    sheng.put("area_id", sheng.optString("code"));
                                    sheng.put("area_value", sheng.optString("name"));
                                } catch (JSONException e) {

                                }
                                areaV = sheng;
                            }
                        } else {
                            area = shi_area;
                            try {
                                shi.put("area_id", shi.optString("code"));
                                shi.put("area_value", shi.optString("name"));
                            } catch (JSONException e) {

                            }
                            areaV = shi;
                        }
                    } else {
                        area = qu_area;
                        try {
                            qu.put("area_id", qu.optString("code"));
                            qu.put("area_value", qu.optString("name"));
                        } catch (JSONException e) {

                        }

                        areaV = qu;
                    }

                    // Null levels are replaced with empty objects before being stored, so the
                    // toString calls when reopening the picker always have an object. Example: if
                    // the picker returns only a province, sheng_load holds it and shi_load and
                    // qu_load hold {}.
                    if(v.getId()==R.id.start_area){
                        start_v = areaV;

                        if (sheng == null) {
                            sheng = new JSONObject();
                        }
                        sheng_load = sheng;

                        if (shi == null) {
                            shi = new JSONObject();
                        }
                        shi_load = shi;

                        if (qu == null) {
                            qu = new JSONObject();
                        }
                        qu_load = qu;
                    }
                    if(v.getId()==R.id.end_area){
                        end_v = areaV;

                        if (sheng == null) {
                            sheng = new JSONObject();
                        }
                        sheng_unload = sheng;

                        if (shi == null) {
                            shi = new JSONObject();
                        }
                        shi_unload = shi;

                        if (qu == null) {
                            qu = new JSONObject();
                        }
                        qu_unload = qu;
                    }

                    tv.setText(area);
                }
            });

            intent.setClass(context, Plug_Activity_Select_Area.class);//1.设置传值Activity
            Bundle bundle = new Bundle();
            bundle.putInt("countrywide", 0);//不显示全国
            bundle.putString("limit", Plug_Activity_Select_Area.limitQu);//选择区
            // The start label sends the start side's remembered levels and the end label sends the
            // end side's, so the picker opens on that side's last choice.
            if (v.getId() == R.id.start_area) {
                bundle.putString("sheng", sheng_load.toString());
                bundle.putString("shi", shi_load.toString());
                bundle.putString("qu", qu_load.toString());
            }
            if (v.getId() == R.id.end_area) {
                bundle.putString("sheng", sheng_unload.toString());
                bundle.putString("shi", shi_unload.toString());
                bundle.putString("qu", qu_unload.toString());
            }

            intent.putExtras(bundle);
            this.startActivity(intent);
        }
    }


    /**
     * Only delegates; picker results reach this screen through the singleton callback set in
     * onClick, not through activity results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Builds the request from start_v and end_v, which onClick has already checked are non-null.
     */
    private void submitData() {
        String Token = Util_Shared_Manage.getString(context, "Token");
        String timestamp = Util_Shared_Manage.getString(context, "timestamp");
        Long createTime = new Long(new Date().getTime());
        Date date = new Date(createTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd HH:mm:ss");
        format.format(date);

        JSONObject jo = new JSONObject();


        String start_v_id = start_v.optString("area_id");
        String end_v_id = end_v.optString("area_id");


        // optString returns "" rather than null for a missing key, so the two ids are always
        // joined. Example: "111111" and "222222" give "111111,222222"; a missing end id gives
        // "111111,".
        String area_ids = "";
        if (start_v_id != null && end_v_id != null) {
            area_ids = start_v_id + "," + end_v_id;
        }


        // Names are joined with a hyphen, e.g. "X" and "Y" give "X-Y". This is the same
        // areaCode/line layout that MKG_Activity_Line_Source_Goods parses from its data extra.
        String start_v_value = start_v.optString("area_value");
        String end_v_value = end_v.optString("area_value");
        String area_value = "";
        if (start_v_value != null && end_v_value != null) {
            area_value = start_v_value + "-" + end_v_value;
        }


        try {
            jo.put("areaCode", area_ids);
            jo.put("line", area_value);
        } catch (JSONException e) {
        }

        // On network failure onFailure shows a message, re-enables the button, and the screen stays open.
        getHttp(BaseManage.URL_v1_driver_line_add, jo, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        button.setEnabled(true);
                        Toast.makeText(context, "网络错误，提交失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's callback thread; only the branches that touch views hop to the
                // UI thread through runOnUiThread. Every code is passed to Plug_Tool.forLogin
                // before the success check.
                String resultStr = response.body().string();
                try {
                    final JSONObject obj = new JSONObject(resultStr);

                    int code = obj.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    // Code 0 is success: the MKG_Activity_Line_Add_Back listener receives null and
                    // the screen finishes. Any other code shows the server's msg and re-enables
                    // the button.
                    if (code == 0) {
                        //提交成功
                        MKG_Activity_Line_Add_Back.getInstance().getOnBackData().back(null);
                        MKG_Activity_Line_Add.this.finish();
                    } else {
                        //提交失败
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String msg = obj.optString("msg");
                                button.setEnabled(true);
                                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON shows a generic failure message and re-enables
                    // the button.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            button.setEnabled(true);
                            Toast.makeText(context, "提交失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
