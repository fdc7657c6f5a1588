/*
 * Runs a password-reset screen in which the user enters a phone number, a new password and an SMS
 * code, then posts all three to the forget-password endpoint. Typing an 11-character phone number
 * triggers a background lookup whose result is written into the `state` TextView. That view
 * doubles as a flag: empty means the number may proceed, and any text blocks sending a code and
 * turns the final step into a prompt to register. Sending a code starts a one-second countdown on
 * `send_code` driven by the shared `time` field. Network callbacks end that countdown early by
 * zeroing `time`.
 */
package shy.zkwl.plug;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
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
import okhttp3.Response;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_Pass_Forget extends ActivityBase implements View.OnClickListener{
    EditText pass ,code ,phone_edit;
    TextView state ,send_code;
    /**
     * Seconds left before the send-code button re-enables. It is written by the countdown task and
     * by the send-code callbacks, all of which run on the UI thread through runOnUiThread.
     */
    long time = 60;
    Timer timer = new Timer();
    TimerTask timerTask;
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.send_code){
            String phone  = phone_edit.getText().toString();
            String pass1 = pass.getText().toString();
            if (phone.equals("")){
                Util_Toast.show("请输入手机号");
                return;
            }else if (pass1.equals("")){
                Util_Toast.show("请输入密码");
                return;
            }else if (!state.getText().toString().equals("")){
                Util_Toast.show("账号未注册或账号异常");
                return;
            }
            // The button is disabled before the request so repeated taps cannot start a second
            // countdown while one is running.
            send_code.setEnabled(false);
            send_code.setTextColor(getResources().getColor(R.color.gray_b));
            // Reset to 60 on every send, so the countdown always starts from the full value.
            time = 60;
            setTime();
            sendCodeData();
        }
        if (v.getId() == R.id.next_step){
            String phone  = phone_edit.getText().toString();
            String pass1 = pass.getText().toString();
            String code1 = code.getText().toString();
            if (phone.equals("") || pass1.equals("") || code1.equals("")){
                Util_Toast.show("请填写完整信息");
                return;
            }
            // Empty `state` means the lookup found no problem. Otherwise the user is offered the
            // registration screen instead of submitting.
            if (state.getText().equals("")){
                submit();
            }else {
                Dialog_Tool dialog_tool = Dialog_Tool.getInstance(context);
                dialog_tool.showDialog("掌控物流", "账号未注册是否现在注册?", new JSONArray() {
                            {
                                put("取消");
                                put("确定");
                            }
                        }, new Dialog_Tool.OnBackButton() {
                            @Override
                            public void Onback(String state, JSONArray jsonArray) {
                                // The dialog reports the tapped button's index as a string: "0"
                                // for the first entry in the array and "1" for the second.
                                if (state.equals("0")) {
                                    dialog_tool.dismiss();
                                }if (state.equals("1")) {
                                    // Keeps the current intent and its extras, only switching the
                                    // target class, then closes this screen so back does not
                                    // return here.
                                    startActivity(getIntent().setClass(context,Plug_Activity_Registered.class));
                                    finish();
                                }
                            }
                        });

            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_registered);
        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText("忘记密码");
        findViewById(R.id.base_left).setOnClickListener(this);
        state = (TextView) findViewById(R.id.state);
        pass = (EditText) findViewById(R.id.pass);
        code = (EditText) findViewById(R.id.code);
        send_code = (TextView) findViewById(R.id.send_code);
        send_code.setOnClickListener(this);
        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.next_step)).setOnClickListener(this);
        ImageView show_enable =(ImageView) findViewById(R.id.show_enable);
        final Drawable hidden_icon = getResources().getDrawable(R.drawable.hidden_icon);
        final Drawable show_icon = getResources().getDrawable(R.drawable.show_icon);
        // The hidden icon is set first because the toggle below tells the two modes apart by
        // comparing the current drawable with these two exact instances.
        show_enable.setImageDrawable(hidden_icon);
        show_enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable currentIcon = show_enable.getDrawable();
                if (currentIcon == hidden_icon){
                    show_enable.setImageDrawable(show_icon);
                    pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                if(currentIcon == show_icon){
                    show_enable.setImageDrawable(hidden_icon);
                    pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // Changing the transformation method resets the cursor, so it is moved back to the
                // end of the text.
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
                // A lookup fires only at exactly 11 characters. For example, typing the 10th
                // character clears `state`, the 11th queries the server, and a 12th clears `state`
                // again.
                if (s.length() == 11){
                    phoneIsPrecence(s.toString());
                }else {
                    state.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both are cancelled so no further tick calls runOnUiThread and touches views after the
        // activity is gone.
        if (timerTask!= null){
            timerTask.cancel();
        }
        if (timer != null){
            timer.cancel();
        }
    }

    private void submit() {
        // The password is sent as its MD5 digest in uppercase hex. The 16-byte digest becomes a
        // 32-character string such as "5F4D…", never the plain text.
        String pa =  String.valueOf(Hex.encodeHex(DigestUtils.md5(pass.getText().toString()))).toUpperCase();
        final JSONObject object = new JSONObject();
        try {
            object.put("phone", phone_edit.getText().toString());
            object.put("pwd", pa );
            object.put("phoneCaptcha", code.getText().toString());
        } catch (JSONException e) {
        }
        getHttp(BaseManage.URL_v1_driver_auth_forgetPassword, object,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("网络异常,请稍后重试");
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String data = response.body().string();
                try {
                    final JSONObject obj = new JSONObject(data);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Code 0 means the reset succeeded and the screen closes. Any other
                            // code shows the server's `msg` and leaves the form filled in for
                            // another try.
                            if (obj.optInt("code") == 0) {
                                Util_Toast.show("密码已重置,请用新密码登录");
                                finish();
                            } else {
                                Util_Toast.show(obj.optString("msg"));
                            }
                        }
                    });
                } catch (JSONException e) {
                    Util_Toast.show("服务器返回数据异常,请稍后重试");
                }
            }
        });
    }
    /**
     * Posts only the phone number to the captcha endpoint. On any failure it sets `time` to 0 so
     * the next countdown tick restores the button.
     */
    private void sendCodeData() {
        JSONObject object = new JSONObject();
        try {
            object.put("phone", phone_edit.getText().toString());
        } catch (JSONException e) {
        }
        getHttp(BaseManage.URL_v1_driver_auth_captcha, object,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on the HTTP client's thread, so the UI changes below are posted to the main
                // thread.
                Log.e("Activity", e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        time = 0;
                        Toast.makeText(context ,"网络异常,验证码发送失败",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                try {
                    final JSONObject obj = new JSONObject(data);
                    // Only code 0 lets the countdown continue. A non-zero code shows the server
                    // message and ends the countdown at the next tick.
                    if (obj.optInt("code") == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context ,"验证码发送成功",Toast.LENGTH_SHORT).show();
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                time = 0;
                                Toast.makeText(context ,obj.optString("msg"),Toast.LENGTH_SHORT).show();
                            }
                        });

                    }
                } catch (JSONException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            time = 0;
                            Toast.makeText(context ,"验证码发送失败",Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }
    /**
     * Looks up whether the phone number is known and writes the outcome into `state`. A network
     * failure or an unparseable reply leaves `state` as it was.
     */
    private void phoneIsPrecence(String phone){
        JSONObject object = new JSONObject();
        try {
            object.put("phone",phone);
            // The request object is replaced by what AppUtil.MD5 returns for this endpoint, and
            // that returned object is what gets sent.
            object = AppUtil.MD5(context,BaseManage.URL_v1_driver_auth_phone , object);
        } catch (JSONException e) {
        }
        getHttp(BaseManage.URL_v1_driver_auth_phone, object,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                try {
                    final JSONObject obj = new JSONObject(data);
                    int code = obj.optInt("code");
                    // Every parsed response code is handed to Plug_Tool.forLogin before this
                    // screen interprets it.
                    Plug_Tool.forLogin(context,code);
                    // Code 0 clears `state` so sending and submitting are allowed. Code 201 marks
                    // the number as unregistered. Any other code shows and stores the server
                    // message, which blocks the flow in the same way.
                    if (code == 0){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                state.setText("");
                            }
                        });
                    }else if (code == 201){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                state.setText("未注册");
                            }
                        });
                    }else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                state.setText(obj.optString("msg"));
                                Util_Toast.show(obj.optString("msg"));
                            }
                        });

                    }
                } catch (JSONException e) {
                }
            }
        });
    }
    /**
     * Starts the send-code countdown. The timer and task are created lazily because the task nulls
     * itself when it finishes.
     */
    private void setTime(){
        // Records the wall-clock start of this countdown in milliseconds in the shared BaseManage
        // field.
        BaseManage.DataTime = new Date().getTime();
        if (timer == null){
            timer = new Timer();
        }
        if (timerTask == null){
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // With `time` at 60, the first tick runs immediately and shows "59S".
                            // The 60th tick shows "0S", and the 61st, about a minute later, falls
                            // to the else branch.
                            if (time > 0){
                                time -= 1;
                                send_code.setText(time+"S");
                            }else {
                                // This restores the button. The task then cancels itself and
                                // clears its reference so the next setTime builds a fresh one.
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
        // A zero delay makes the first decrement happen right away, followed by one tick every
        // 1000 ms.
        timer.schedule(timerTask , 0,1000);
    }
}
