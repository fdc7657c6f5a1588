/*
 * Changes the login password. The user enters the old password, the new one and a confirmation,
 * and these are checked locally. Old and new are then MD5-hashed to uppercase hex and posted to
 * the shipper or driver endpoint, chosen from the zkwl_type passed in the intent. Code 0 shows a
 * success toast and closes the screen, and code 201 shows the server's msg.
 */
package shy.zkwl.plug;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_Setting_Login_Pass_Update extends ActivityBase implements View.OnClickListener{

    String data;

    int zkwl_type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_setting_pass);
        ((EditText)findViewById(R.id.oldPwd)).setInputType(InputType.TYPE_CLASS_TEXT);
        ((EditText)findViewById(R.id.newPwd)).setInputType(InputType.TYPE_CLASS_TEXT);
        ((EditText)findViewById(R.id.newPwd_sure)).setInputType(InputType.TYPE_CLASS_TEXT);

        base_left = findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("修改密码");
        base_right_message_img = findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        findViewById(R.id.submit).setOnClickListener(this);
        //获得传入数据
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            data = bundle.getString("data");
            // getInt returns 0 when the extra is absent, and that 0 is then used to choose the
            // endpoint.
            zkwl_type = bundle.getInt("zkwl_type");
            if (data != null) {
               if(data.equals("")){

               }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Only submit is handled here; any other view, including base_left, is left to
        // super.onClick.
        if(v.getId()==R.id.submit){
            submitData();
        }
        super.onClick(v);
    }

    private void submitData() {
        String oldPwd = Plug_Tool.getText(context, R.id.oldPwd);
        String pwd = Plug_Tool.getText(context, R.id.newPwd);
        String pwdSure = Plug_Tool.getText(context, R.id.newPwd_sure);
        // The checks run in order: empty, mismatch, unchanged. For example, old "abc", new "abc"
        // and confirm "abc" pass the first two and are rejected by the third. The old field's
        // emptiness is not checked.
        if (pwd.equals("") || pwdSure.equals("")) {
            Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!pwd.equals(pwdSure)) {
            Toast.makeText(context, "两次输入不相同", Toast.LENGTH_SHORT).show();
            return;
        }
        if(oldPwd.equals(pwd)) {
            Toast.makeText(context, "新密码不能和旧密码相同", Toast.LENGTH_SHORT).show();
            return;
        }
        final JSONObject jsonObject = new JSONObject();
        // The MD5 digest is turned into 32 hex characters and uppercased, for both the new and the
        // old password.
        String md5 = new String(Hex.encodeHex(DigestUtils.md5(pwd))).toUpperCase();
        String md5_old = new String(Hex.encodeHex(DigestUtils.md5(oldPwd))).toUpperCase();

        try {
            jsonObject.put("newPwd",md5);
            jsonObject.put("oldPwd",md5_old);
        } catch (JSONException e) {

        }
        // url starts empty and is replaced only when the account type equals one of the two
        // constants.
        String url = "";
        if (Plug_Tool.getAccountType(zkwl_type).equals(Plug_Tool.CONSIGNORTYPE)) {
            // shipper
            url = BaseManage.URL_v1_consignor_auth_updPassword;
        }

        if (Plug_Tool.getAccountType(zkwl_type).equals(Plug_Tool.DRIVERTYPE)) {
            // driver
            url = BaseManage.URL_v1_driver_auth_updPassword;
        }

        getHttp(url, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("网络请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // Every parsed code is passed here before the success check.
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util_Toast.show("修改成功");
                                finish();
                            }
                        });
                    }
                    // Codes other than 0 and 201 produce no message here.
                    if (code == 201) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util_Toast.show(jsonObject.optString("msg"));
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A malformed body shows a parse-failure toast and the screen stays open.
                    Util_Toast.show("数据解析失败");
                }
            }
        });

    }
}
