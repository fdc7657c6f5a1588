/*
 * Lets the consignor rate a driver on four criteria with star rows and a free-text comment, then
 * posts the rating. onCreate builds one star row per entry in titles, and each row's callback
 * writes its score into one of four string fields. It also parses the "data" extra into
 * dataObject. The submit button calls Url_v1_user_webComment, which reads those four fields, the
 * comment text, the stored "Token" and "UserName", and ids from dataObject. On code 0 it returns
 * RESULT_OK and closes the screen.
 */
package shy.zkwl.consignor;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;
import shy.zkwl.plug.Plug_View_Appraise;

/*
货主评价司机
 */
public class CSN_Activity_Appraise extends ActivityBase implements View.OnClickListener {
    /**
     * The row callbacks match these exact strings, so a title edited here without the same edit in
     * the callback leaves that score at its default.
     */
    String[] titles = {"运输效率", "运输安全", "服务质量", "客户满意度"};
    TextView mount;
    /**
     * Scores are kept as strings and sent as they are; "5" is the value submitted when a row is
     * never touched.
     */
    String efficiency_v = "5";
    String safeReal_v = "5";
    String serviceQuality_v = "5";
    String customerSat_v = "5";
    /**
     * Stays null when the extra is missing, empty or not valid JSON, because the parse error is
     * swallowed below.
     */
    JSONObject dataObject = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csn_activity_appraise);

        findViewById(R.id.base_left).setOnClickListener(this);
        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("评价");

        mount = findViewById(R.id.mount);


        // addApprarise also wires the submit button, so it must run after setContentView.
        addApprarise();
        EditText comments = findViewById(R.id.comments);
        comments.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against 200, e.g. 12 typed characters give "12/200";
                // nothing here stops input past 200.
                mount.setText(s.length() + "/200");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String data = bundle.getString("data");
            if (data != null && !data.equals("")) {
                try {
                    dataObject = new JSONObject(data);
                } catch (JSONException e) {
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The base class handles other views such as the back button; only the submit id is
        // handled here.
        super.onClick(v);

        if (v.getId() == R.id.submit) {
            Url_v1_user_webComment();
        }
    }

    private void addApprarise() {
        findViewById(R.id.submit).setOnClickListener(this);
        for (int i = 0; i < titles.length; i++) {
            // Each row's callback captures its own title, which is how one shared callback shape
            // routes a score to the right field.
            String title = titles[i];
            LinearLayout content = findViewById(R.id.content);
            Plug_View_Appraise plug_view_appraise = new Plug_View_Appraise(context);
            plug_view_appraise.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util_Project.dip2px(context, 60)));
            // Resetting all four scores on every pass means that, once the loop ends, each score
            // starts at "5" whatever happened before.
            efficiency_v = 5 + "";
            safeReal_v = 5 + "";
            serviceQuality_v = 5 + "";
            customerSat_v = 5 + "";
            plug_view_appraise.setBusstons(title, 5, 5, R.drawable.select_star_un, R.drawable.select_star, new Plug_View_Appraise.onBack() {
                @Override
                public void back(int s) {
                    // Only one comparison matches per row, so a tap on one row never changes
                    // another criterion's score.
                    if (title.equals("运输效率")) {
                        efficiency_v = s + "";
                    }
                    if (title.equals("运输安全")) {
                        safeReal_v = s + "";
                    }
                    if (title.equals("服务质量")) {
                        serviceQuality_v = s + "";
                    }
                    if (title.equals("客户满意度")) {
                        customerSat_v = s + "";
                    }
                }
            });
            content.addView(plug_view_appraise);
        }
    }

    private void Url_v1_user_webComment() {
        JSONObject json = new JSONObject();

        // The stored "Token" value is what goes out as commentUserId.
        String userId = Util_Shared_Manage.getString(context, "Token");
        String name = Util_Shared_Manage.getString(context, "UserName");

        // The waybill id, driver id and driver name come from the parsed "data" extra and are sent
        // as commentWaybillId, fkId and fkName.
        String id = Plug_Tool.optString(dataObject, "id");
        String driverId = Plug_Tool.optString(dataObject, "driverId");
        String driverName = Plug_Tool.optString(dataObject, "driverName");
        EditText edit = findViewById(R.id.comments);
        try {
            json.put("efficiency", efficiency_v);
            json.put("safeReal", safeReal_v);
            json.put("serviceQuality", serviceQuality_v);
            json.put("customerSat", customerSat_v);
            json.put("comments", edit.getText().toString());
            json.put("commentUserId", userId);
            json.put("commentUserName", name);
            json.put("commentWaybillId", id);
            json.put("fkId", driverId);
            json.put("fkName", driverName);
        } catch (JSONException e) {
        }

        postHttp(BaseManage.Url_v1_user_webComment, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("提交失败，请重试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                try {
                    JSONObject json = new JSONObject(data);
                    int code = json.optInt("code");
                    // The response code goes to Plug_Tool.forLogin first, then the UI branch runs
                    // on the main thread through runOnUiThread.
                    Plug_Tool.forLogin(context, code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                Util_Toast.show("感谢你的评价");
                                // RESULT_OK tells the launching screen that a rating was saved
                                // before this screen finishes.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                // Any non-zero code shows the server's "msg" text and keeps the
                                // form open so the user can resubmit.
                                Util_Toast.show(json.optString("msg"));
                            }
                        }
                    });

                } catch (JSONException e) {
                    Util_Toast.show("提交失败，请重试");
                }
            }
        });
    }
}
