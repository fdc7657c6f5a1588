/*
 * Searches for a driver by phone number or plate and shows a one-line summary for the match. A
 * lookup fires on submit, or while typing once the text reaches 7 characters (not all digits) or
 * 11 characters. A successful lookup stores the match's id in `driverId`, which both buttons then
 * pass on. Tapping the summary opens the detail screen read-only. The add button opens
 * ACT_Activity_Familiar_New with the current `driverId`, which is "" if no lookup has succeeded.
 */
package shy.zkwl.makecargo;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;
import com.meltenex.base.manage.util.View_Query;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

public class ACT_Activity_Familiar_Add extends ActivityBase implements View.OnClickListener {

    /**
     * btn_driverInfoText : 司机信息
     */
    TextView btn_driverInfoText;
    /**
     * btn_addcar : 新增
     */
    LinearLayout btn_addcar;

    int page = 0;
    /**
     * view_query : 查询
     */
    View_Query view_query;

    String searchVal = "";

    /**
     * Id from the last successful lookup; cleared to "" when the box is emptied or a lookup
     * returns a non-zero code.
     */
    String driverId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_activity_familiar_add);
        // The right-hand title button is hidden; the back button is routed through this activity's
        // onClick.
        base_center_title=findViewById(R.id.base_center_title);
        base_center_title.setText("添加熟车");
        base_right=findViewById(R.id.base_right);
        base_right.setVisibility(View.GONE);
        base_left=findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        view_query = findViewById(R.id.view_query);
        view_query.sethint("请输入手机号、车牌号");
        view_query.setOnBack(new View_Query.OnBack() {
            @Override
            public void editChang(String value) {
                // Typing heuristics: 7 characters that are not all digits are treated as a plate,
                // 11 characters as a phone. For example, "1234567" triggers nothing, while any
                // 11-character value searches by phone.
                if (value.length() == 0) {
                    searchVal = "";
                    driverId = "";
                    btn_driverInfoText.setVisibility(View.GONE);
                } else {
                    if (value.length() == 7 && !Util_Project.isNum(value)) {
                        seachCar(value, "");
                    }
                    if (value.length() == 11) {
                        seachCar("", value);
                    }
                }
            }

            @Override
            public void back(String value) {
                // On submit, the mobile-number check alone decides whether the text is sent as a
                // phone or a plate.
                searchVal = value;
                if (Util_Project.isMobileNO(searchVal)) {
                    seachCar("", searchVal);
                } else {
                    seachCar(searchVal, "");
                }


            }
        });
        // Assigned after the search listener is installed; that is fine because the listener only
        // runs on later user input.
        btn_driverInfoText = findViewById(R.id.btn_driverInfoText);
        btn_addcar = findViewById(R.id.btn_addcar);
        btn_driverInfoText.setVisibility(ViewGroup.GONE);
        btn_driverInfoText.setOnClickListener(this);
        btn_addcar.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Passes driverId even when it is "", so the next screen must cope with no selected
        // driver.
        if (view.getId() == R.id.btn_addcar) {//新增
            Intent intent = new Intent();
            intent.setClass(context, ACT_Activity_Familiar_New.class);
            Bundle bundle = new Bundle();
            bundle.putString("driverId", driverId);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        if (view.getId() == R.id.btn_driverInfoText) {
            //跳转到详情
            Intent intent = new Intent();
            intent.setClass(context, ACT_Activity_Familiar_Detail.class);
            Bundle bundle = new Bundle();
            bundle.putString("driverId", driverId);
            // isEdit false opens the detail read-only, unlike the list screen, which passes true.
            bundle.putBoolean("isEdit", false);
            intent.putExtras(bundle);
            startActivity(intent);

        }

    }


    /**
     * Sends both keys every time, with the unused one as "".
     */
    private void seachCar(String vehicleNumber, String driverPhone) {
        JSONObject object = new JSONObject();
        try {
            object.put("vehicleNumber", vehicleNumber);
            object.put("driverPhone", driverPhone);
        } catch (JSONException e) {
        }
        getHttp(BaseManage.URL_v1_Actual_Familiarcars_Search, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util_Toast.show("请求失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String http = response.body().string();
                Log.e("列表", http);
                try {
                    final JSONObject bodyObj = new JSONObject(http);
                    int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        // A missing `data` object becomes an empty one, so the summary shows
                        // blanks and driverId becomes "".
                        final JSONObject dataObjectTemp = bodyObj.optJSONObject("data") != null
                                ? bodyObj.optJSONObject("data") : new JSONObject();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Summary format is name, plate and phone separated by two spaces
                                // each.
                                btn_driverInfoText.setText(dataObjectTemp.optString("name") +
                                        "  " + dataObjectTemp.optString("vehicleNumber") +
                                        "  " + dataObjectTemp.optString("phone")
                                );
                                btn_driverInfoText.setVisibility(View.VISIBLE);
                                //司机信息
                                driverId =  dataObjectTemp.optString("id");

                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A non-zero code hides the summary, drops the selection and shows
                                // the server's `msg`.
                                btn_driverInfoText.setVisibility(View.GONE);
                                driverId = "";
                                Util_Toast.show(bodyObj.optString("msg"));
                            }
                        });
                    }
                } catch (JSONException e) {

                }
            }
        });
    }
}
