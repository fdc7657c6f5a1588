/*
 * Shows one waybill's details, fetched with the "waybillId" extra it is started with, and fills
 * the form on the UI thread once the server returns code 0. The response's data is stored in a
 * field that initDataForm parses. While open, the screen replaces the shared upload listener so
 * that a finished upload re-fetches the details, and it gives the previous listener back in
 * onDestroy. Its buttons call the driver, open the upload screen for this waybill and open the
 * tail list screen.
 */
package shy.zkwl.makecargo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.util.Util_Project;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

public class ACT_Activity_Waybill_Detail extends ActivityBase implements View.OnClickListener {


    String waybillId, id_2;
    /**
     * Raw JSON text of the waybill from the last response. It is written on the OkHttp thread and
     * parsed by initDataForm on the UI thread.
     */
    String data = null;

    /**
     * Empty until a detail response is parsed, so the phone button passes an empty number before
     * loading finishes.
     */
    String driverPhone ="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_activity_waybill_detail);


        findViewById(R.id.base_left).setOnClickListener(this);
        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText("运单详情");

        base_right = (ViewGroup) findViewById(R.id.base_right);
        base_right.setVisibility(View.GONE);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            waybillId = bundle.getString("waybillId");
            // With no id or an empty one, no request is sent and the form keeps its layout
            // defaults.
            if (waybillId != null && !waybillId.equals("")) {
                id_2 = waybillId;
                URL_v1_driver_waybill();
            }
        }

        findViewById(R.id.btn_updateList).setOnClickListener(this);
        findViewById(R.id.btn_driverPhone).setOnClickListener(this);
        findViewById(R.id.tail_layout).setOnClickListener(this);


        // The current listener is saved before being replaced so onDestroy can put it back. The
        // replacement reloads this waybill whenever an upload reports back.
        previousOnBack = MKG_Activity_Way_Bill_Uplod_Back.getInstance().getOnBackData();
        MKG_Activity_Way_Bill_Uplod_Back.getInstance().setOnBack(new MKG_Activity_Way_Bill_Uplod_Back.OnBackData() {
            @Override
            public void back(JSONObject jsonObject) {
              URL_v1_driver_waybill();
            }
        });
    }

    /** The upload listener this screen replaced, given back at destroy. */
    MKG_Activity_Way_Bill_Uplod_Back.OnBackData previousOnBack;

    @Override
    protected void onDestroy() {
        // Restored before super.onDestroy so the shared listener stops pointing at this finished
        // screen.
        MKG_Activity_Way_Bill_Uplod_Back.getInstance().setOnBack(previousOnBack);
        super.onDestroy();
    }

    /**
     * Called from OkHttp callbacks, so the toast is posted to the UI thread.
     */
    private void showLoadError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "运单加载失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.btn_driverPhone) {
            Util_Project.usePhone(context,driverPhone);
        }else if (v.getId() == R.id.btn_updateList ) {
            Intent intent = new Intent(context, ACT_Activity_Waybill_Uploding.class);
            Bundle bundle = new Bundle();
            bundle.putString("waybillId", waybillId);
            bundle.putString("title", "回单");
            // The upload screen gets this waybill's id, a title and type 6.
            bundle.putInt("type", 6);
            intent.putExtras(bundle);
            startActivity(intent);
        }else if (v.getId() == R.id.tail_layout) {
            Intent intent = new Intent(context, ACT_Activity_Waybill_Tail.class);
            Bundle bundle = new Bundle();
            bundle.putString("waybillId", waybillId);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Parses the stored data string and fills every field. A JSONException ends the fill silently,
     * leaving the fields set before it in place. An empty or missing data string throws at once,
     * so nothing is filled.
     */
    public void initDataForm(){
        JSONObject dataObj_org;

        try {
            dataObj_org = new JSONObject(data);

            Plug_Tool.setText(findViewById(R.id.area), dataObj_org.optString("loadingArea") + "-" + dataObj_org.optString("unloadingArea"));


            String dealTimeV = dataObj_org.optString("dealTime");
            // optString turns a JSON null into the text "null", so that text is skipped like an
            // empty value.
            if (dealTimeV != null && !dealTimeV.equals("") && !dealTimeV.equals("null")) {
                // dealTime is treated as epoch milliseconds and shown with year, month, day and a
                // 24-hour time.
                Long time = new Long(dealTimeV);
                SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd HH:mm:ss");
                String d = format.format(time);
                ((TextView) findViewById(R.id.dealTime)).setText(d);
            }

            ((TextView) findViewById(R.id.dealDriver)).setText(dataObj_org.optString("driverName") + "  " + dataObj_org.optString("driverPhone"));
            driverPhone = dataObj_org.optString("driverPhone");

            Plug_Tool.setText(findViewById(R.id.billNum), dataObj_org, "billNum");
            Plug_Tool.setText(findViewById(R.id.innerNum), dataObj_org, "innerNum");
            Plug_Tool.setText(findViewById(R.id.carType), dataObj_org, "carType");


            String goodsName = Plug_Tool.optString(dataObj_org, "goodsName", "");
            double weightdv = Plug_Tool.optDouble(dataObj_org, "weight", 0);
            double voldv = Plug_Tool.optDouble(dataObj_org, "volume", 0);
            DecimalFormat df = new DecimalFormat("##0.##");
            String weightV = df.format(weightdv);
            Plug_Tool.setText(findViewById(R.id.freight),Plug_Tool.optDouble(dataObj_org, "freight"));
            // Same rule as the list rows: a weight that formats as "0" is shown as empty rather
            // than "0" with a unit.
            Plug_Tool.setText(findViewById(R.id.weightV), weightV.equals("0") ? "" : weightV + "吨");
            Plug_Tool.setText(findViewById(R.id.goodsName), goodsName);
            Plug_Tool.setText(findViewById(R.id.vehicleLength), dataObj_org, "vehicleLength");

            Plug_Tool.setText(findViewById(R.id.vehicleType), dataObj_org, "vehicleType");

            Plug_Tool.setText(findViewById(R.id.handlingMode), dataObj_org, "handlingMode");


            int status = dataObj_org.optInt("status");
            String[] statusArray = new String[]{"取消", "运输中", "已送达", "未支付", "已支付", "开票中", "已开票"};
            // Only statuses 0 to 4 add a label to the title, for example status 2 shows
            // statusArray[2] in parentheses. Statuses 5 and above show the plain title even though
            // the array has labels for 5 and 6.
            if (status < 5) {
                base_center_title.setText("运单详情" + "(" + statusArray[status] + ")");
            } else {
                base_center_title.setText("运单详情");
            }

            int waybillTailTotal = Plug_Tool.optInt(dataObj_org, "waybillTailTotal");
            Plug_Tool.setText(findViewById(R.id.remarks), dataObj_org,"agreement");
            // A positive tail count shows a total message, while zero or a missing count shows a
            // "no information" message.
            if (waybillTailTotal > 0) {
                Plug_Tool.setText(findViewById(R.id.otherinfo), "总共" + waybillTailTotal + "条信息");
            } else {
                Plug_Tool.setText(findViewById(R.id.otherinfo), "暂无信息");
            }


        } catch (JSONException e) {
        }
    }


    // 获取运单
    private void URL_v1_driver_waybill() {

        JSONObject jsonObject = new JSONObject();
        try {
            // Sends the current waybillId, the same id given to the upload and tail screens.
            jsonObject.put("waybillId", waybillId);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        getHttp(BaseManage.URL_v1_Actual_Waybill_Detail, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showLoadError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();

                try {
                    JSONObject bodyObj = new JSONObject(result);
                    final int code = bodyObj.optInt("code");
                    // data is stored before the code check, so even a failed response overwrites
                    // the field, but the form is only refilled when the code is 0.
                    data = bodyObj.optString("data");
                    Plug_Tool.forLogin(context,code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initDataForm();
                            }
                        });

                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON shows the load-error toast. A non-zero code
                    // shows nothing here beyond what forLogin does.
                    showLoadError();
                }
            }
        });
    }


}
