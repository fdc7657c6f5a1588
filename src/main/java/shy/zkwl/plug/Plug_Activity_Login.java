/*
 * Shows a login screen with the account and password fields prefilled from shared preferences. The
 * user can also pick a saved account from a list dialog. The account and an uppercase MD5 hex
 * digest of the password are posted to the login URL. The OkHttp callback hops to the UI thread
 * and clears the pending-request mark set before the call. On code 0 it maps the server's numeric
 * type to a Plug_Tool constant, saves the user data, hands the result to the callback held by
 * Plug_Activity_Login_Back and finishes. Back needs two presses within 2000 ms to reach an exit
 * confirmation dialog.
 */
package shy.zkwl.plug;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All clicks for the account-list icon, login button, forgot-password and register links go
 * through one onClick that tests each view id in turn.
 */
public class Plug_Activity_Login extends ActivityBase implements View.OnClickListener {

    ImageView acount_list;
    TextView registerred,forget_pass;
    View login_button;
    EditText count,pass;

    ImageView  show_enable ;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.plug_activity_login);
        // Android 4.4及以上，修改状态栏为透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { //4.4
            // Translucent status lets the layout draw under the status bar; the flag only exists
            // from KitKat on, hence the version check.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        acount_list = (ImageView) findViewById(R.id.acount_list);
        acount_list.setOnClickListener(this);

        registerred =  (TextView) findViewById(R.id.registerred) ;
        registerred.setOnClickListener(this);
        forget_pass = (TextView) findViewById(R.id.forget_pass);
        forget_pass.setOnClickListener(this);


        // Both helpers assign count and pass here, which onClick later reads, so they must run
        // before the login button gets its listener.
        setCountEnable();
        setPassEnable();

        login_button = findViewById(R.id.login_button);
        login_button.setOnClickListener(this);
    }
    
    
    private void setCountEnable(){
        count = (EditText) findViewById(R.id.count);
        // HideReturnsTransformationMethod shows the account text as typed, unlike the masking used
        // for the password.
        count.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        String acount = Util_Shared_Manage.getString(context, "UserAccount");
        // An absent or empty stored account leaves the field with whatever text the layout gives
        // it.
        if (acount != null && !acount.equals(""))
        count.setText(acount);
    }

    private void setPassEnable(){



        pass = (EditText) findViewById(R.id.pass) ;
        // A stored password is filled in as is; the icon always starts as hidden_icon, whatever
        // masking the layout sets on the field.
        String pass_s = Util_Shared_Manage.getString(context, "Password");
        if (pass_s != null && !pass_s.equals(""))
        pass.setText(pass_s);
        final Drawable hidden_icon = getResources().getDrawable(R.drawable.hidden_icon);
        final Drawable show_icon = getResources().getDrawable(R.drawable.show_icon);
        show_enable = (ImageView) findViewById(R.id.show_enable);
        show_enable.setImageDrawable(hidden_icon);

        // The toggle compares by reference against the two Drawable objects loaded above, so the
        // icon must only ever be set from these two instances.
        show_enable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Drawable show_enable_drawable = show_enable.getDrawable();
                if (show_enable_drawable==hidden_icon){
                    show_enable.setImageDrawable(show_icon);
                    pass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }if (show_enable_drawable==show_icon){
                    show_enable.setImageDrawable(hidden_icon);
                    pass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                //把光标重置末尾
                pass.setSelection(pass.getText().length());
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId()==R.id.acount_list){
            //加载列表

            Plug_Dialog_Login_List_Back.getInstance().setOnBack(new Plug_Dialog_Login_List_Back.OnBackData() {
                @Override
                public void back(JSONObject object) {
                    String acount = object.optString("UserAccount");
                    String pass_v = object.optString("Password");
                    if (acount != null && !acount.equals("")){
                        count.setText(acount);
                    }
                    if (pass_v != null && !pass_v.equals("")){
                        pass.setText(pass_v);
                    }
                    // Dismisses the same singleton dialog instance that is shown below.
                    Plug_Dialog_Login_List.getInstance(context).dismiss();
                }
            });
            Plug_Dialog_Login_List.getInstance(context).show();
        }

        if (view.getId()==R.id.login_button){
            final String acount = count.getText().toString();
            final String pass_v = pass.getText().toString();

            // The empty checks run before any request is built; whitespace-only input still passes
            // them.
            if (acount.equals("")){
                Toast.makeText(context,"请输入手机号",Toast.LENGTH_SHORT).show();
                return;
            }

            if (pass_v.equals("")){
                Toast.makeText(context,"请输入密码",Toast.LENGTH_SHORT).show();
                return;
            }

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("account",acount);
                // Only the digest is sent: the 16 MD5 bytes become 32 hex characters, uppercased,
                // so any password yields a 32-character string.
                jsonObject.put("password",new String(Hex.encodeHex(DigestUtils.md5(pass_v))).toUpperCase());
            } catch (JSONException e) {
            }
            // Marks the request as pending; both the failure and response paths remove the mark
            // for the same URL on the UI thread.
            addRequestObj(BaseManage.URL_v1_user_login);
            AppUtil.loginHttp(BaseManage.URL_v1_user_login, jsonObject, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context,"登录失败",Toast.LENGTH_SHORT).show();
                            deleteRequestObj(BaseManage.URL_v1_user_login);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on the OkHttp background thread before posting, since
                    // reading it is blocking I/O and can be done only once.
                    final String body = response.body().string();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            deleteRequestObj(BaseManage.URL_v1_user_login);
                            try {
                                JSONObject bodyObj = new JSONObject(body);
                                String token = bodyObj.optString("token");
                                String timestamp = bodyObj.optString("timestamp");

                                // optInt returns 0 when a key is absent, so a body without "code"
                                // takes the success branch and one without "type" falls to the
                                // unknown-type message.
                                int code = bodyObj.optInt("code");
                                int type = bodyObj.optInt("type");

                                if (code==0){
                                    Plug_Activity_Login_Back.OnBackData onBackData = Plug_Activity_Login_Back.getInstance().getOnBackData();
                                    if (onBackData!=null){
                                        // Server types map as 2 to TYPE_CAR, 1 to TYPE_GOODS, 3 to
                                        // TYPE_STAFF, 7 to TYPE_ACTUALTYPE, 8 to TYPE_CAR_Driver
                                        // and 9 to TYPE_STAFF_CONSIGNOR. For example, code 0 with
                                        // type 8 saves the data tagged with TYPE_CAR_Driver,
                                        // reports it with the token and timestamp, then closes
                                        // this screen.
                                        if (type==2){
                                            // Saving comes before the callback in every branch,
                                            // and an empty string is passed in the password
                                            // position.
                                            AppUtil.saveUserInfomation(context, bodyObj.toString(),token, timestamp, acount, "", Plug_Tool.TYPE_CAR+"");
                                            onBackData.back(Plug_Activity_Login.this, Plug_Tool.TYPE_CAR,token, timestamp, Plug_Tool.UPDATA);
                                            finish();
                                        }else if (type==1){
                                            AppUtil.saveUserInfomation(context, bodyObj.toString(),token, timestamp, acount, "", Plug_Tool.TYPE_GOODS+"");
                                            onBackData.back(Plug_Activity_Login.this, Plug_Tool.TYPE_GOODS,token, timestamp, Plug_Tool.UPDATA);
                                            finish();
                                        }else if (type==3) {
                                            AppUtil.saveUserInfomation(context, bodyObj.toString(),token, timestamp, acount, "", Plug_Tool.TYPE_STAFF+"");
                                            onBackData.back(Plug_Activity_Login.this, Plug_Tool.TYPE_STAFF,token, timestamp, Plug_Tool.UPDATA);
                                            finish();
                                        }else if (type==7){
                                            AppUtil.saveUserInfomation(context, bodyObj.toString(),token, timestamp, acount, "", Plug_Tool.TYPE_ACTUALTYPE+"");
                                            onBackData.back(Plug_Activity_Login.this, Plug_Tool.TYPE_ACTUALTYPE,token, timestamp, Plug_Tool.UPDATA);
                                            finish();
                                        }else if (type==8){
                                            AppUtil.saveUserInfomation(context, bodyObj.toString(),token, timestamp, acount, "", Plug_Tool.TYPE_CAR_Driver+"");
                                            onBackData.back(Plug_Activity_Login.this, Plug_Tool.TYPE_CAR_Driver,token, timestamp, Plug_Tool.UPDATA);
                                            finish();
                                        }else if(type==9){
                                            AppUtil.saveUserInfomation(context, bodyObj.toString(),token, timestamp, acount, "", Plug_Tool.TYPE_STAFF_CONSIGNOR+"");
                                            onBackData.back(Plug_Activity_Login.this, Plug_Tool.TYPE_STAFF_CONSIGNOR,token, timestamp, Plug_Tool.UPDATA);
                                            finish();
                                        }else{
                                            Util_Toast.show("登录失败账号类型未知,请联系客服");
                                        }
                                    }else{
                                        // Reached when no callback is registered: nothing is saved
                                        // and the screen stays open.
                                        String message = bodyObj.optString("msg");
                                        Toast.makeText(context,"登录失败"+message,Toast.LENGTH_SHORT).show();
                                    }
                                }else {
                                    // A nonzero code shows the server's message as is.
                                    Util_Toast.show( bodyObj.optString("msg"));
                                }

                            } catch (JSONException e) {
                                // A body that is not a JSON object lands here; the pending mark
                                // was already cleared above.
                                Toast.makeText(context,"登录失败",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });

        }

        if (view.getId()==R.id.forget_pass){
            // Reuses this activity's own intent, so any extras it carried are passed on to the
            // next screen.
            startActivity(getIntent().setClass(context, Plug_Activity_Pass_Forget.class));

        }

        if (view.getId()==R.id.registerred){
            startActivity(getIntent().setClass(context, Plug_Activity_Registered_Select.class));

        }

    }

    /**
     * Time of the last back press that armed the exit prompt; starting at 0 makes the first press
     * only arm it.
     */
    private long exitTime = 0;//退出时间

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: a press at t=10000 ms stores 10000. A second press at 11500 gives 1500, not
            // over 2000, so the dialog opens. A second press at 12500 would only re-arm.
            if ((System.currentTimeMillis() - exitTime) > 2000) { //System.currentTimeMillis()无论何时调用，肯定大于2000
                exitTime = System.currentTimeMillis();
            } else {
                final Dialog_Tool dialog_tool = Dialog_Tool.getInstance(context);
                dialog_tool.showDialog("退出程序", "是否确定退出当前的程序", new JSONArray() {
                    {
                        put("取消");
                        put("确定");
                    }
                }, new Dialog_Tool.OnBackButton() {
                    @Override
                    public void Onback(String info, JSONArray jsonArray) {
                        // The buttons are passed in the order cancel, confirm; info "0" closes the
                        // dialog and "1" finishes this activity.
                        if (info.equals("0"))
                            dialog_tool.dismiss();
                        if (info.equals("1"))
                            Plug_Activity_Login.this.finish();
                    }
                });

            }
            // Returning false without calling super keeps the back key from closing the screen on
            // its own.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list dialog is a singleton obtained with a context, so it is released when this
        // activity is destroyed.
        Plug_Dialog_Login_List.getInstance(context).distory();
    }
}
