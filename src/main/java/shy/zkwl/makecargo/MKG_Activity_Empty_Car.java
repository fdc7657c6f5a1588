/*
 * Collects an empty-truck offer (loading and unloading areas, weight or volume, loading date and
 * time, and agreement text) and posts it as one JSON object to
 * BaseManage.URL_v1_driver_emptyCargo_create. A click on the date field opens a date-time sheet. A
 * click on either area field registers an area callback and then starts the area picker. Both
 * callbacks store their results in fields that the submit step reads later. Area state is kept
 * separately for each field, so the loading and unloading choices do not overwrite each other. On
 * server code 0 the screen sets RESULT_OK and closes, and the list screen uses that result to
 * reload its first page.
 */
package shy.zkwl.makecargo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.util.AppUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Activity_Select_Area;
import shy.zkwl.plug.Plug_Activity_Select_Area_Back;
import shy.zkwl.plug.Plug_Dialog_Sheet_DateTime;

public class MKG_Activity_Empty_Car extends ActivityBase implements View.OnClickListener {

    TextView submit;
    TextView loading;// 装货地点
    TextView unloading;// 卸货地点
    EditText weight;// 货物重量
    EditText volume;// 货物体积
    TextView dateTime;//装货日期
    EditText agreement;

    String data;
    String loadingTime;
    String loadingArea;
    String unloadingArea;

    /**
     * Raw area objects returned for each field. Submit reads their "code" and "area" keys. They
     * stay null until a choice is made, and while null the matching keys are left out of the
     * request.
     */
    org.json.JSONObject loadingArea_v;
    org.json.JSONObject unloadingArea_v;
    /**
     * Loading date in epoch milliseconds from the date-time sheet. It is null before any pick, and
     * 0 counts as no date both for display and for submit.
     */
    Long loadingDate_L;

    /**
     * These start as empty objects rather than null, so the first picker launch for either field
     * can call toString() and pass "{}". A null value in a picker result is turned back into an
     * empty object.
     */
    org.json.JSONObject sheng_load = new org.json.JSONObject();
    org.json.JSONObject shi_load = new org.json.JSONObject();
    org.json.JSONObject qu_load = new org.json.JSONObject();
    org.json.JSONObject sheng_unload = new org.json.JSONObject();
    org.json.JSONObject shi_unload = new org.json.JSONObject();
    org.json.JSONObject qu_unload = new org.json.JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_activity_empty_car);

        this.base_center_title = findViewById(R.id.base_center_title);
        this.base_center_title.setText("发布空车");
        this.base_right_message = findViewById(R.id.base_right_message);
        this.base_right_message.setText("");
        this.base_right_message.setOnClickListener(this);
        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        this.base_left = findViewById(R.id.base_left);
        this.base_left.setOnClickListener(this);

        this.loading = this.findViewById(R.id.loading);
        this.loading.setOnClickListener(this);
        this.unloading = this.findViewById(R.id.unloading);
        this.unloading.setOnClickListener(this);
        this.weight = this.findViewById(R.id.weight);
        this.volume = this.findViewById(R.id.volume);
        this.dateTime = this.findViewById(R.id.dateTime);
        this.dateTime.setOnClickListener(this);
        this.agreement = this.findViewById(R.id.agreement);

        this.submit = this.findViewById(R.id.submit);
        this.submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The Intent that launched this screen is reused for the area picker: setClass retargets
        // it, and the sheng/shi/qu extras are added to it before startActivity.
        Intent intent = getIntent();

        if (v.getId() == R.id.dateTime) {
            Plug_Dialog_Sheet_DateTime.Onback dateTimeDialog_onBack = new Plug_Dialog_Sheet_DateTime.Onback() {
                @Override
                public void back(Long date_L, String time, String province, String city, String district) {
                    loadingDate_L = date_L;
                    loadingTime = time;
                    // Only a non-zero date is shown, as the formatted day, two spaces, then the
                    // time string. A zero date leaves the field's text unchanged, though the time
                    // is still stored.
                    if (loadingDate_L != 0) {
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                        String dateStr = dateFormat.format(loadingDate_L);
                        dateTime.setText(dateStr + "  " + time);
                    }
                }
            };
            Plug_Dialog_Sheet_DateTime sheetDateTime = new Plug_Dialog_Sheet_DateTime(this.context);
            sheetDateTime.setOnback(dateTimeDialog_onBack);
            sheetDateTime.show();
        }

        // The callback is registered before the picker is started. It casts the clicked view to
        // TextView and checks its id again, so the same code fills whichever of the two fields was
        // tapped.
        if ((v.getId() == R.id.loading) || (v.getId() == R.id.unloading)) {
            Plug_Activity_Select_Area_Back.getInstance().setOnBack(new Plug_Activity_Select_Area_Back.OnBackData() {
                @Override
                public void back(org.json.JSONObject sheng, org.json.JSONObject shi, org.json.JSONObject qu, org.json.JSONObject area) {
                    TextView textView = (TextView) v;
                    if (v.getId() == R.id.loading) {
                        loadingArea_v = area;
                        sheng_load = (sheng == null) ? new org.json.JSONObject() : sheng;
                        shi_load = (shi == null) ? new org.json.JSONObject() : shi;
                        qu_load = (qu == null) ? new org.json.JSONObject() : qu;
                    }
                    if (v.getId() == R.id.unloading) {
                        unloadingArea_v = area;
                        sheng_unload = (sheng == null) ? new org.json.JSONObject() : sheng;
                        shi_unload = (shi == null) ? new org.json.JSONObject() : shi;
                        qu_unload = (qu == null) ? new org.json.JSONObject() : qu;
                    }
                    // A null area, an empty "area" value, or the value "全国" all clear the field's
                    // text. Any other value, such as an area named X, is shown as it is.
                    String area_area = (area == null) ? "" : area.optString("area");
                    if ((area == null) || area_area.equals("") || area_area.equals("全国")) {
                        textView.setText("");
                    } else {
                        textView.setText(area_area);
                    }
                }
            });
            intent.setClass(this.context, Plug_Activity_Select_Area.class);
            Bundle bundle = new Bundle();
            // The picker receives limitQu as its limit, 0 for countrywide, and the last stored
            // sheng, shi and qu of the tapped field, or "{}" for each when nothing was chosen yet.
            bundle.putString("limit", Plug_Activity_Select_Area.limitQu);
            bundle.putInt("countrywide", 0);
            if (v.getId() == R.id.loading) {
                bundle.putString("sheng", sheng_load.toString());
                bundle.putString("shi", shi_load.toString());
                bundle.putString("qu", qu_load.toString());
            }
            if (v.getId() == R.id.unloading) {
                bundle.putString("sheng", sheng_unload.toString());
                bundle.putString("shi", shi_unload.toString());
                bundle.putString("qu", qu_unload.toString());
            }
            intent.putExtras(bundle);
            startActivity(intent);
        }

        if (v.getId() == R.id.submit) {
            URL_v1_driver_emptyCargo_create();
        }

        if (v.getId() == R.id.base_left) {
            finish();
        }
    }

    /**
     * Builds the request from the stored fields and the three text inputs, checks that weight or
     * volume is present, and sends it with AppUtil.postHttp. A JSONException while building ends
     * the method without sending anything.
     */
    private void URL_v1_driver_emptyCargo_create() {
        try {
            org.json.JSONObject jsonObject = new org.json.JSONObject();
            if (loadingArea_v != null) {
                String loadingAreaCode = loadingArea_v.optString("code");
                String loadingArea = loadingArea_v.optString("area");
                if ((loadingAreaCode != null) && (loadingArea != null)) {
                    jsonObject.put("loadingAreaCode", loadingAreaCode);
                    jsonObject.put("loadingArea", loadingArea);
                }
            }
            if (unloadingArea_v != null) {
                String unloadingAreaCode = unloadingArea_v.optString("code");
                String unloadingArea = unloadingArea_v.optString("area");
                if ((unloadingAreaCode != null) && (unloadingArea != null)) {
                    jsonObject.put("unloadingAreaCode", unloadingAreaCode);
                    jsonObject.put("unloadingArea", unloadingArea);
                }
            }
            // At least one of weight and volume must be non-empty. If both are empty, a toast is
            // shown and no request is made; if only one is empty, just the other is sent.
            if (weight.getText().toString().equals("") && volume.getText().toString().equals("")) {
                Toast.makeText(this.context, "请输入重量或体积", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!weight.getText().toString().equals("")) {
                jsonObject.put("weight", weight.getText());
            }
            if (!volume.getText().toString().equals("")) {
                jsonObject.put("volume", volume.getText());
            }
            if ((loadingDate_L != null) && (loadingDate_L != 0)) {
                // Locale.US keeps weekday and month names in English whatever the device language.
                // The pattern writes weekday, month name, day, year, 24-hour time and numeric zone
                // offset.
                SimpleDateFormat format = new SimpleDateFormat("EEE MMM d yyyy HH:mm:ss Z", Locale.US);
                jsonObject.put("loadingDate", format.format(loadingDate_L));
            }
            if ((loadingTime != null) && !loadingTime.equals("")) {
                jsonObject.put("loadingTime", loadingTime);
            }
            // The agreement text is always included, even when the field is empty.
            jsonObject.put("agreement", agreement.getText());
            AppUtil.postHttp(BaseManage.URL_v1_driver_emptyCargo_create, jsonObject, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    MKG_Activity_Empty_Car.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "发布失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read here on the callback thread, and only the resulting string
                    // is passed to the UI thread, where the toasts and finish() run.
                    String str = response.body().string();
                    MKG_Activity_Empty_Car.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                               org.json.JSONObject jsonObject = new org.json.JSONObject(str);
                                int code = jsonObject.optInt("code");
                                // Code 0 means success, and RESULT_OK is set before finish() so
                                // the caller's result callback sees it. Any other code shows the
                                // server's "msg" text, and a body that is not valid JSON shows the
                                // failure toast.
                                if (code == 0) {
                                    Toast.makeText(context, "发布成功", Toast.LENGTH_SHORT).show();
                                    setResult(RESULT_OK);
                                    finish();
                                } else {
                                    String msg = jsonObject.optString("msg");
                                    Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                Toast.makeText(context, "发布失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
        } catch (JSONException e) {

        }
    }
}
