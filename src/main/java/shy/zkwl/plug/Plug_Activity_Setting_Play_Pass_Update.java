/*
 * Sets or changes the payment password. A non-empty "isAdd" extra marks a first-time setup: the
 * old-password row is hidden, and the request carries only the new password. Otherwise it carries
 * both old and new. submitData checks that the two new-password entries are filled and equal and
 * that the new one differs from the old. It then posts to the update endpoint. On code 0 it stores
 * the new password locally under "payPassword" and closes.
 */
package shy.zkwl.plug;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.JKSPUtils;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_Setting_Play_Pass_Update extends ActivityBase implements View.OnClickListener {

    /**
     * Read from the launching intent's extras. Any non-empty value switches the screen into
     * first-time setup mode.
     */
    String isAdd;
    int zkwl_type;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_setting_pass);
        base_left = (ViewGroup) findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText("修改支付密码");

        base_right_message_img = (TextView) findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        TextView tv = (TextView) findViewById(R.id.submit);
        tv.setOnClickListener(this);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            isAdd = b.getString("isAdd");
            zkwl_type = b.getInt("zkwl_type");
            if (isAdd != null) {
                if (!isAdd.equals("")) {
                    LinearLayout oldpass = (LinearLayout) findViewById(R.id.old_pass);
                    oldpass.setVisibility(View.GONE);
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.submit) {
            submitData();
        }
        super.onClick(v);
    }


    /**
     * 提交修改
     */
    private void submitData() {
        String oldpassword = Plug_Tool.getText(context, R.id.oldPwd);
        String newPwd = Plug_Tool.getText(context, R.id.newPwd);
        String newPwd_sure = Plug_Tool.getText(context, R.id.newPwd_sure);
        boolean isAllow = true;
        // Checks run in order. Empty fields and mismatched entries each set isAllow false; for
        // example "1234" against "1235" reports that the two entries differ.
        if (newPwd.equals("") || newPwd_sure.equals("")) {
            isAllow = false;
            Toast.makeText(context, "请输入修改密码", Toast.LENGTH_SHORT).show();
        } else {
            if (!newPwd.equals(newPwd_sure)) {
                isAllow = false;
                Toast.makeText(context, "两次输入不相同", Toast.LENGTH_SHORT).show();
            }
        }
        // This check runs even after an earlier failure, so a second toast can follow the first.
        if (oldpassword.equals(newPwd)) {
            Toast.makeText(context, "新密码不能和旧密码相同", Toast.LENGTH_SHORT).show();
            isAllow = false;
        }


        if (isAllow) {
            JSONObject object = new JSONObject();
            String url_string = BaseManage.URL_v1_driver_finace_updatePayPassword;
            // Setup mode sends the new password as "pwd". Change mode sends it as "newPwd" and
            // puts the old one in "pwd".
            if (!AppUtil.isEmpty(isAdd)) {//新增密码
                try {
                    object.put("pwd", newPwd);
                } catch (JSONException e1) {
                }
            } else {//修改密码
                try {
                    object.put("newPwd", newPwd);
                    object.put("pwd", oldpassword);
                } catch (JSONException e1) {
                }
            }
            postHttp(url_string, object, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Util_Toast.show("密码修改失败");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Runs on OkHttp's background thread, so the success and failure UI is posted
                    // with runOnUiThread.
                    final String result = response.body().string();
                    try {
                        final JSONObject rootObject = new JSONObject(result);
                        final int code = rootObject.optInt("code");
                        Plug_Tool.forLogin(context, code);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only on success is the plain new password saved under
                                // "payPassword" and the screen closed.
                                if (code == 0) {
                                    Util_Toast.show("密码修改成功");
                                    JKSPUtils.pushString("payPassword", newPwd);
                                    finish();
                                } else {
                                    String msg = rootObject.optString("msg");
                                    // optString returns the text "null" for a JSON null. That
                                    // value and the empty string both fall back to the generic
                                    // failure message.
                                    if (msg != null && !msg.equals("") && !msg.equals("null")) {
                                        Util_Toast.show("密码修改失败" + msg);
                                    } else {
                                        Util_Toast.show("密码修改失败");
                                    }
                                }
                            }
                        });
                    } catch (JSONException e) {
                        // A body that is not a JSON object is reported as a plain failure.
                        Util_Toast.show("密码修改失败");
                    }
                }
            });
        }
    }
}
