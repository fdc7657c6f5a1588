/*
 * Resets the payment password with an SMS captcha. Tapping send_code checks that a new password
 * was typed, disables the button, starts a 60-second countdown on a shared Timer, and requests a
 * captcha. Tapping submit checks both fields, hashes the password and sends it with the captcha.
 * The `time` field is shared state: the timer task decrements it on the UI thread, and the captcha
 * callbacks set it to 0 on failure to end the countdown early. onDestroy cancels the task and the
 * timer.
 */
package shy.zkwl.plug;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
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
import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_Setting_Play_Pass_Forget extends ActivityBase implements View.OnClickListener {


    /**
     * Seconds left before another code can be requested. The countdown task reads and decrements
     * it once per second; setting it to 0 makes the next tick restore the button.
     */
    long time = 60;
    /**
     * Created with the activity and recreated by setTime only if null. Once onDestroy cancels it,
     * it cannot schedule tasks again.
     */
    Timer timer = new Timer();
    /**
     * Non-null only while a countdown is running. The task clears it at zero, so the next setTime
     * builds a fresh task instead of rescheduling a cancelled one.
     */
    TimerTask timerTask;

    String data;

    TextView send_code;
    TextView submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_setting_play_pass_forget);
        base_left = (ViewGroup) findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText("找回支付密码");

        base_right_message_img = (TextView) findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        send_code = (TextView)findViewById(R.id.send_code);
        send_code.setOnClickListener(this);
        submit = (TextView)findViewById(R.id.submit);
        submit.setOnClickListener(this);
        Bundle b = getIntent().getExtras();
        if(b!=null){
            data = b.getString("data");
            if(data!=null){
                if(data.equals("")){

                }else {

                }
            }
        }


    }

    @Override
    public void onClick(View v) {
        // The two checks are separate ifs, and every click, including base_left, still reaches
        // ActivityBase.onClick at the end.
        if (v.getId() == R.id.submit) {
            submitData();
        }
        if (v.getId() == R.id.send_code) {
            EditText newPwd = (EditText) findViewById(R.id.newPwd);
            String newPwd_str = newPwd.getText().toString();
            // Without a new password only a toast appears, and no countdown or request starts.
            if (newPwd_str.equals("")) {
                Util_Toast.show("请输入新密码");
            } else {
                // The button is disabled before the countdown starts, so repeated taps cannot
                // schedule a second task or send more requests until the countdown re-enables it.
                send_code.setEnabled(false);
                send_code.setTextColor(getResources().getColor(R.color.gray_b));
                // The counter is reset before setTime, because a previous countdown or failure
                // callback leaves it at 0.
                time = 60;
                setTime();
                sendCodeData();
            }
        }
        super.onClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its runnable no longer touches send_code after the activity is
        // gone.
        if (timerTask != null) {
            timerTask.cancel();
        }
        if (timer != null) {
            timer.cancel();
        }
    }


    /**
     * 提交修改
     */
    private void submitData() {
        TextView newPwd = (TextView) findViewById(R.id.newPwd);
        TextView code = (TextView) findViewById(R.id.Code);

        boolean isAllow = true;
        // Only the first missing field is reported: the password is checked before the captcha.
        if (newPwd.getText().toString().equals("")) {
            Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
            isAllow = false;
        } else if (code.getText().toString().equals("")) {
            Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
            isAllow = false;
        }
        if (isAllow) {
            String UserAccount = Util_Shared_Manage.getString(context, "Token");
            String pwd = newPwd.getText().toString();
            // DigestUtils.md5 gives 16 bytes, and Hex.encodeHex turns them into 32 lowercase hex
            // characters. The request uppercases them.
            String pwd_md5 = new String(Hex.encodeHex(DigestUtils.md5(pwd)));

            String phoneCaptcha = code.getText().toString();
            String timestamp = Util_Shared_Manage.getString(context, "timestamp");

            JSONObject object = new JSONObject();
            try {
                object.put("phoneCaptcha", phoneCaptcha);
                object.put("phone", UserAccount);
                object.put("pwd", pwd_md5.toUpperCase());
                object.put("timestamp", timestamp);
            } catch (JSONException e) {
            }
            String url = BaseManage.URL_v1_user_findPayPwd;
            getHttp(url, object, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                        }
                    });
                }


                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // This runs on OkHttp's background thread, so the body is read here and every
                    // UI change is posted through runOnUiThread.
                    final String result = response.body().string();
                    try {
                        final JSONObject rootObject = new JSONObject(result);
                        final int code = rootObject.optInt("code");
                        // The code goes to Plug_Tool.forLogin on the background thread before the
                        // UI branch runs.
                        Plug_Tool.forLogin(context, code);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Code 0 closes the screen; any other code shows the server's msg.
                                // A body without a code field also yields 0 from optInt.
                                if (code == 0) {
                                    Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Util_Toast.show(rootObject.optString("msg"));

                                }
                            }
                        });

                    } catch (JSONException e) {
                        // A body that is not a JSON object is reported as a parse failure, and the
                        // screen stays open.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "数据解析失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * 发送验证码
     */
    private void sendCodeData() {
        TextView newPwd = (TextView) findViewById(R.id.newPwd);
        TextView code = (TextView) findViewById(R.id.Code);

        boolean isAllow = true;
        if (newPwd.equals("")) {
            Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
            isAllow = false;
        } else if (code.equals("")) {
            Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show();
            isAllow = false;
        }
        if (isAllow) {
            // Only the stored account and timestamp go into the captcha request; the form fields
            // are not sent.
            String UserAccount = Util_Shared_Manage.getString(context, "UserAccount");
            String token = Util_Shared_Manage.getString(context, "Token");
            String timestamp = Util_Shared_Manage.getString(context, "timestamp");

            JSONObject object = new JSONObject();
            try {
                object.put("phone", UserAccount);
                object.put("timestamp", timestamp);
            } catch (JSONException e) {
            }
            String url = BaseManage.URL_v1_driver_auth_captcha;
            getHttp(url, object, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Zeroing the counter makes the next tick re-enable send_code,
                                    // so the user can retry at once.
                                    time = 0;
                                    Toast.makeText(context, "网络异常，请稍后重试", Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            final String result = response.body().string();
                            try {
                                final JSONObject rootObject = new JSONObject(result);
                                int code = rootObject.optInt("code");
                                Plug_Tool.forLogin(context, code);

                                // On success the countdown keeps running, which blocks a resend
                                // for the rest of the 60 seconds.
                                if (code == 0) {
                                    // 发送成功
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
                                            time = 0;
                                            Toast.makeText(context, rootObject.optString("msg"), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        time = 0;
                                        Toast.makeText(context, "数据解析失败", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }
            );
        }
    }

    /**
     * 设置定时
     */
    private void setTime() {
        // Records the countdown start in milliseconds in the shared static field.
        BaseManage.DataTime = new Date().getTime();
        if (timer == null) {
            timer = new Timer();
        }

        // An existing task is kept rather than replaced.
        if (timerTask == null) {
            timerTask = new TimerTask() {// 创建一个新的计时器任务。
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {// 在ui线程运行
                        @Override
                        public void run() {
                            // 更新button的文字
                            if (time > 0) {
                                time--;
                                send_code.setText(time + "S");
                            } else {
                                send_code.setEnabled(true);
                                send_code.setTextColor(getResources().getColor(R.color.black));
                                send_code.setText("发送验证码");
                                // Cancelling and clearing the task here lets the next setTime
                                // create a new one. The Timer itself stays alive.
                                timerTask.cancel();
                                timerTask = null;
                            }
                        }
                    });
                }
            };
        }
        // With delay 0 and a 1000 ms period, the first tick runs immediately and the rest follow
        // one second apart.
        timer.schedule(timerTask, 0, 1000);
    }


}
