/*
 * Collects a phone number to register a new vehicle owner, checking live whether the number is
 * already registered. Each edit clears the state label, and at exactly 11 characters
 * phoneIsPrecence queries the server, which sets state to "已注册" when the number is known. The
 * next-step button proceeds only while state is empty, asks for confirmation, and then register
 * launches MKG_Activity_User_ImproveInfo with the phone. A RESULT_OK from that screen is passed
 * back to this activity's caller and closes this screen.
 */
package shy.zkwl.consignor;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.activitylauncher.ActivityLauncher;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.MKG_Activity_User_ImproveInfo;
import shy.zkwl.plug.Plug_Tool;

public class CSN_Activity_Registered_Add_Car extends ActivityBase implements View.OnClickListener {
    /**
     * Acts as the registered flag. onClick treats an empty label as "not yet known to be
     * registered".
     */
    TextView state;
    EditText phone_edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_activity_registered_add_car);

        state = findViewById(R.id.state);

        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);

        ((TextView) (findViewById(R.id.next_step))).setOnClickListener(this);

        phone_edit = findViewById(R.id.phone_edit);
        phone_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The lookup fires only at exactly 11 characters. Every edit clears the
                // result first, so a stale "已注册" never sticks to an edited number.
                state.setText("");
                if (charSequence.length() == 11) {
                    phoneIsPrecence(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // 通过findViewById()方式获取布局中的控件
        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText("车主注册");
        base_left = (ViewGroup) findViewById(R.id.base_left);
        // 添加监听器
        base_left.setOnClickListener(this);

        base_right_message_img = (TextView) findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);

        // A valid phone passed in the extras is prefilled. setText fires the TextWatcher, so an
        // 11-digit number is checked at once.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String phone = bundle.getString("phone");
            if (Util_Project.isMobileNO(phone)) {
                phone_edit.setText(phone);
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.next_step) {
            if (!phone_edit.getText().toString().equals("")) {
                // state is also empty while a lookup is still pending or after it failed, so the
                // dialog is offered in those cases too.
                if (state.getText().equals("")) {
                    JSONArray action = new JSONArray() {{
                        put("确定");
                    }};
                    // The dialog has a single "确定" action, and its callback goes straight to
                    // register.
                    Dialog_Tool.getInstance(context).showDialog("示例货运", "您即将注册" + "车主", action, new Dialog_Tool.OnBackButton() {
                        @Override
                        public void Onback(String action, JSONArray listSet) {
                            register();
                        }
                    });
                } else {
                    Util_Toast.show("手机号已经注册");
                }
            } else {
                Util_Toast.show("请填写完整信息");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void register() {
        // The format is checked again here because the earlier checks only ensured a non-empty
        // field.
        if (!Util_Project.isMobileNO(phone_edit.getText().toString())) {
            Util_Toast.show("手机号填写有误");
            return;
        }
        Intent intent = new Intent(context, MKG_Activity_User_ImproveInfo.class);
        // Plug_Tool.INSTEAD is sent as page_type together with the phone to configure the next
        // screen.
        intent.putExtra("page_type", Plug_Tool.INSTEAD);//代替读出的信息
        intent.putExtra("phone", phone_edit.getText().toString());
        //  这里是真正使用startActivityForResult启动Activity，在onActivityResult中去处理结果
        ActivityLauncher.init(this).startActivityForResult(intent, new ActivityLauncher.Callback() {
            @Override
            public void onActivityResult(int result, Intent data) {
                // Only RESULT_OK is propagated. Any other result leaves this screen open so the
                // number can be changed.
                if (result == RESULT_OK) {
                    setResult(RESULT_OK);
                    CSN_Activity_Registered_Add_Car.this.finish();
                }
            }
        });
    }

    private void phoneIsPrecence(final String phone) {
        JSONObject phoneO = new JSONObject();
        try {
            phoneO.put("phone", phone);
        } catch (JSONException e) {
        }
        // addRequestObj is paired with deleteRequestObj for the same URL on both the failure path
        // and the response path. The delete is posted to the UI thread.
        addRequestObj(BaseManage.URL_v1_driver_auth_phone);
        AppUtil.other_requst(BaseManage.URL_v1_driver_auth_phone, phoneO, new Callback() {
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
            public void onResponse(Call call, Response response) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        deleteRequestObj(BaseManage.URL_v1_driver_auth_phone);
                    }
                });

                String s = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    // Code 0 means the number is already registered. Other codes leave state
                    // empty, which allows registration.
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The label is set only if the field still holds the queried
                                // number, so a slow reply for an earlier number is ignored.
                                if (phone.equals(phone_edit.getText().toString())) {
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
}
