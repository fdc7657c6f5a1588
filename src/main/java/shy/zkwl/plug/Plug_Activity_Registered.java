/*
 * Runs a sign-up screen for either the goods-owner edition or the vehicle-owner edition, chosen by
 * the int extra "type". Typing an 11-character phone number starts a server lookup, which writes
 * "已注册" into the state label when the number already exists. Both the send-code button and the
 * next-step button refuse to go on while that label is non-empty. Sending a code starts a
 * one-second countdown on the button, and confirming the dialog calls register(), whose success
 * response leads into Login() with the same phone and password. Network callbacks return to the UI
 * thread through runOnUiThread before they touch views.
 */
package shy.zkwl.plug;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_Registered extends ActivityBase implements View.OnClickListener {
    /**
     * Edition read from the "type" extra; it stays 0 when the intent has no extras, and any value
     * other than Plug_Tool.TYPE_GOODS is handled as the vehicle-owner edition.
     */
    int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_registered);
        state=findViewById(R.id.state);
        pass = (EditText) findViewById(R.id.pass);
        code = (EditText) findViewById(R.id.code);
        send_code = findViewById(R.id.send_code);
        send_code.setOnClickListener(this);
        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        findViewById(R.id.next_step).setOnClickListener(this);
        // The two drawables are later compared by reference, which works because the toggle only
        // ever sets one of these two instances.
        final Drawable hidden_icon = getResources().getDrawable(R.drawable.hidden_icon);
        final Drawable show_icon = getResources().getDrawable(R.drawable.show_icon);
        //默认密码不可见
        ImageView show_enable = (ImageView) findViewById(R.id.show_enable);
        show_enable.setImageDrawable(hidden_icon);
        final ImageView finalShow_enable = show_enable;
        show_enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //密码是否可见
                Drawable drawable = finalShow_enable.getDrawable();
                // A hidden_icon currently shown means the password is masked, so this branch
                // reveals it; the second branch does the reverse, so each tap flips the state
                // once.
                if (drawable == hidden_icon) {//密码状态，要显示密码
                    finalShow_enable.setImageDrawable(show_icon);
                    pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                if (drawable == show_icon) {
                    finalShow_enable.setImageDrawable(hidden_icon);
                    pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Puts the cursor after the last character, so typing continues at the end after a
                // toggle.
                pass.setSelection(pass.getText().length());

            }
        });
        phone_edit = (EditText) findViewById(R.id.phone_edit);
        phone_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the label on every edit lets both buttons proceed again until a new
                // lookup marks the number. Only exactly 11 characters triggers a lookup: typing
                // the 11th digit sends one, and deleting a digit clears the label and sends
                // nothing.
                state.setText("");
                if(s.length()==11){
                    phoneIsPrecence(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Without extras the type field keeps its default of 0.
        Bundle extras=getIntent().getExtras();
        if(extras!=null){
            type=extras.getInt("type");
        }
        base_center_title=findViewById(R.id.base_center_title);
        String title= "车主版注册";
        if(type==Plug_Tool.TYPE_GOODS){
            title="货主版注册";
        }

        base_center_title.setText(title);
        base_left=findViewById(R.id.base_left);
        base_left.setOnClickListener(this);

        base_right_message_img=findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);

        if (type==Plug_Tool.TYPE_GOODS){

        }else {

        }
    }

    /**
     * state doubles as the registered-number flag: empty text means the phone may be used, and any
     * text blocks sending a code or registering.
     */
    TextView send_code;
    EditText phone_edit,pass,code;
    TextView state;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only emptiness is checked here; the phone format is left to the server.
        if(v.getId()==R.id.send_code){
            String phone=phone_edit.getText().toString();
            String passString=pass.getText().toString();
            if(phone.equals("")){
                Util_Toast.show("请输入手机号");
                return;
            }
            if(passString.equals("")){
                Util_Toast.show("请输入密码");
                return;
            }
            if(state.getText().toString().equals("")){

                // The button is disabled and grayed before the request so it cannot be tapped
                // again. time is reset to 60 so every send starts a full countdown.
                send_code.setEnabled(false);
                send_code.setTextColor(getResources().getColor(R.color.gray_b));
                time = 60;
                setTime();
                sendCodeData();

            }else{
                Util_Toast.show("手机号已经注册");
            }
        }
        // All three fields must be non-empty, and the phone must not be flagged as registered,
        // before the confirmation dialog is shown.
        if(v.getId()==R.id.next_step){
            String phone=phone_edit.getText().toString();
            String passString=pass.getText().toString();
            if(phone.equals("")||passString.equals("")||code.getText().toString().equals("")){
                Util_Toast.show("请填写完整信息");
                return;
            }
            if(state.getText().equals("")){
                JSONArray jsonArray=new JSONArray(){{
                    put("确定");
                }};
                String titstring = "车主版";
                if(type== Plug_Tool.TYPE_GOODS){
                    titstring="货主版";
                }
                // The dialog has a single "确定" button, and its callback starts register().
                Dialog_Tool.getInstance(context).showDialog("掌控物流", "您即将注册" +titstring, jsonArray, new Dialog_Tool.OnBackButton() {
                    @Override
                    public void Onback(String title, JSONArray jsonArray) {
                        register();
                    }
                });
            }else{
                Util_Toast.show("手机号已经注册");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the countdown task from posting UI updates to a destroyed activity.
        if(timerTask!=null)
            timerTask.cancel();
        if(timer!=null)
            timer.cancel();
    }

    /**
     * Builds the request body from the phone, the upper-case hex MD5 of the password, the SMS code
     * and an optional invitation code. It then replaces the body with what AppUtil.MD5 returns for
     * this URL and posts it. On a success code it logs in with the same credentials.
     */
    private void register() {
        String passString=pass.getText().toString();
        // Yields a 32-character upper-case hex digest; Login hashes the password the same way, so
        // both requests carry the same form.
        String passString_md5=(new String(Hex.encodeHex(DigestUtils.md5(passString)))).toUpperCase(); //密码
        JSONObject jsonObject=new JSONObject();
        String url;
        // Goods owners register at the consignor endpoint and every other type at the driver
        // endpoint.
        if(type==Plug_Tool.TYPE_GOODS){
            url= BaseManage.URL_v1_consignor_auth_register;
        }else{
            url=BaseManage.URL_v1_driver_auth_register;
        }
        try {
            jsonObject.put("phone",phone_edit.getText().toString());
            jsonObject.put("pwd", passString_md5);
            jsonObject.put("phoneCaptcha",pass.getText().toString());
            String codeString=code.getText().toString();
            TextView place_code=findViewById(R.id.place_code);
            // The invitation code is sent only when the field has text.
            if(!place_code.getText().toString().equals("")){
                jsonObject.put("InvitationCode",place_code.getText().toString());
            }
            // A later put replaces the earlier value for the same key, so the code field's text is
            // what is sent as phoneCaptcha.
            jsonObject.put("phoneCaptcha",codeString);
            // If a JSONException is thrown, the object is sent as far as it was filled.
            jsonObject=AppUtil.MD5(context,url,jsonObject);
        } catch (JSONException e) {

        }
        // Every callback path below removes this same key with deleteRequestObj.
        addRequestObj(BaseManage.URL_v1_consignor_auth_register);
        AppUtil.other_requst(url, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "注册失败", Toast.LENGTH_SHORT).show();
                        deleteRequestObj(BaseManage.URL_v1_consignor_auth_register);
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                final String body=response.body().string();
                try {
                    final JSONObject jsonObject=new JSONObject(body);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deleteRequestObj(BaseManage.URL_v1_consignor_auth_register);
                            // Code 0 means the account was created; the login then reads the phone
                            // and password still in the fields.
                            if(jsonObject.optInt("code")==0){
                                Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
                                String phone=phone_edit.getText().toString();
                                String passString=pass.getText().toString();
                                Login(phone,passString);
                            }else{
                                String msg=jsonObject.optString("msg");
                                Util_Toast.show(msg);
                            }
                        }
                    });
                } catch (JSONException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deleteRequestObj(BaseManage.URL_v1_consignor_auth_register);
                            Toast.makeText(context, "注册失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }


    /**
     * Seconds left on the countdown. Failure callbacks set it to 0, so the next tick restores the
     * send button at once.
     */
    long time = 60;
    /**
     * Created eagerly; setTime only builds a new Timer if this is null.
     */
    Timer timer = new Timer();
    TimerTask timerTask;

    /**
     * Posts the phone number to the captcha endpoint, which is the same for both editions. Every
     * failure path zeroes time so the button comes back.
     */
    private void sendCodeData() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("phone", phone_edit.getText().toString());
        } catch (JSONException e) {
        }
        AppUtil.other_requst(BaseManage.URL_v1_driver_auth_captcha, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        time=0;
                        Toast.makeText(context, "验证码发送失败", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                String body = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(body);
                    int is = jsonObject.optInt("code");
                    // Plug_Tool.forLogin receives the response code before branching, and it runs
                    // on the network thread.
                    Plug_Tool.forLogin(context,is);
                    if (is == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "验证码发送成功", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                time=0;
                                Toast.makeText(context, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            time=0;
                            Toast.makeText(context, "验证码发送失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    /**
     * Asks the server whether the phone is taken, and marks the state label when the response code
     * is 0.
     */
    private void phoneIsPrecence(final String phone) {
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("phone",phone);
        } catch (JSONException e) {

        }
        addRequestObj(BaseManage.URL_v1_driver_auth_phone);
        AppUtil.other_requst(BaseManage.URL_v1_driver_auth_phone, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deleteRequestObj(BaseManage.URL_v1_driver_auth_phone);
                    }
                });

            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deleteRequestObj(BaseManage.URL_v1_driver_auth_phone);
                    }
                });

                // The request key is already queued for removal, so later parse failures need no
                // cleanup.
                String body=response.body().string();
                try {
                    JSONObject jsonObject=new JSONObject(body);
                    int is = jsonObject.optInt("code");
                    Plug_Tool.forLogin(context,is);
                    // A non-zero code or an unreadable body leaves the label empty, so the number
                    // counts as free.
                    if(is==0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Drops a stale answer: if the field changed after the request,
                                // for example to another 11-digit number, the old result is not
                                // shown.
                                if(phone.equals(phone_edit.getText().toString())){
                                    state.setText("已注册");
                                }
                            }
                        });
                    }
                } catch (JSONException e) {

                }
            }
        });
    }

    /**
     * Starts the countdown. The task ticks every 1000 ms from now, so with time 60 the first tick
     * shows "59S" and about 60 ticks later the label reads "0S". The tick after that restores the
     * button, cancels the task and sets it to null, because a cancelled TimerTask cannot be
     * scheduled again and the next send needs a fresh one.
     */
    private void setTime() {
        // Records the start time of the send in shared BaseManage state.
        BaseManage.DataTime = new Date().getTime();
        if (timer == null) {
            timer = new Timer();
        }
        if (timerTask == null) {
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (time > 0) {
                                time--;
                                send_code.setText(time + "S");
                            } else {
                                send_code.setEnabled(true);
                                send_code.setTextColor(getResources().getColor(R.color.black));
                                send_code.setText("发送验证码");
                                timerTask.cancel();
                                timerTask = null;
                            }
                        }

                    });
                }

            };
        }
        timer.schedule(timerTask, 0, 1000);
    }

    /**
     * Logs in with the new account, using the same upper-case MD5 password form as register. On
     * success it passes the token and timestamp to the listener held by Plug_Activity_Login_Back.
     */
    private void Login(final String username, final String passString) {
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("account",username);
            jsonObject.put("password", (new String(Hex.encodeHex(DigestUtils.md5(passString)))).toUpperCase());
        } catch (JSONException e) {

        }
        addRequestObj(BaseManage.URL_v1_user_login);
        AppUtil.loginHttp(BaseManage.URL_v1_user_login, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                        deleteRequestObj(BaseManage.URL_v1_user_login);
                    }
                });

            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deleteRequestObj(BaseManage.URL_v1_user_login);
                    }
                });

                try {
                    final JSONObject jsonObject = new JSONObject(body);
                    final String token = jsonObject.optString("token");
                    final String timestamp = jsonObject.optString("timestamp");
                    final int code = jsonObject.optInt("code");
                    // This local type comes from the login response and hides the activity's field
                    // of the same name.
                    final int type = jsonObject.optInt("type");
                    if (code == 0) {
                        // Nothing is saved unless a listener is registered. When one is present,
                        // the branch matching the returned role reports it with Plug_Tool.REGISTER
                        // and stores the user data, and the activity then finishes even if no role
                        // matched.
                        Plug_Activity_Login_Back.OnBackData onBackData=Plug_Activity_Login_Back.getInstance().getOnBackData();
                        if(onBackData!=null){
                            if (type == Plug_Tool.TYPE_CAR) {
                                onBackData.back(Plug_Activity_Registered.this,Plug_Tool.TYPE_CAR,token,timestamp,Plug_Tool.REGISTER);
                                AppUtil.saveUserInfomation(context, jsonObject.toString(), token, timestamp, username, "", "" + Plug_Tool.TYPE_CAR);
                            }
                            if (type == Plug_Tool.TYPE_GOODS) {
                                onBackData.back(Plug_Activity_Registered.this,Plug_Tool.TYPE_GOODS,token,timestamp,Plug_Tool.REGISTER);
                                AppUtil.saveUserInfomation(context, jsonObject.toString(), token, timestamp, username, "", "" + Plug_Tool.TYPE_GOODS);
                            }

                            if (type == Plug_Tool.TYPE_STAFF) {
                                onBackData.back(Plug_Activity_Registered.this,Plug_Tool.TYPE_STAFF,token,timestamp,Plug_Tool.REGISTER);
                                AppUtil.saveUserInfomation(context, jsonObject.toString(), token, timestamp, username, "", "" + Plug_Tool.TYPE_STAFF);
                            }
                            finish();
                        }else{
                            // With no listener registered the activity stays open and shows the
                            // failure text followed by the server message.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    String msg=jsonObject.optString("msg");
                                    Toast.makeText(context, "登录失败"+msg, Toast.LENGTH_SHORT).show();
                                }
                            });

                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util_Toast.show(jsonObject.optString("msg"));
                            }
                        });
                    }
                } catch (JSONException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
}
