/*
 * Complaint form where a consignor enters the phone of the person complained about, a title and
 * details. onCreate sets red-star hints and a remaining-characters counter for the title. onClick
 * checks that all three fields are filled before calling URL_complainRecords_saveComplainRecords.
 * That method sends the three values with the stored "UserName" and "UserAccount" and a fixed
 * role. On code 0 it shows a confirmation dialog whose button closes the screen.
 */
package shy.zkwl.consignor;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.ApplicationBase;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

/*
投诉建议
 */
public class CSN_Activity_Complain extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csn_activity_complain);
        // Passing this as a listener works because ActivityBase supplies the listener interface;
        // clicks land in the onClick override below.
        findViewById(R.id.base_left).setOnClickListener(this);
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("投诉建议");
        base_right_message_img = findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        findViewById(R.id.submit).setOnClickListener(this);


        phone = (EditText) findViewById(R.id.phone);
        // Each hint starts with "*" and a space, which is the layout setHintColor colours.
        setHintColor(phone, "*  请输入被投诉人电话");

        title = (EditText) findViewById(R.id.title);
        setHintColor(title, "*  请输入投诉标题");

        detaild = (EditText) findViewById(R.id.detaild);
        setHintColor(detaild, "*  请填写投诉内容(投诉内容尽肯能详细)");
        title.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //显示标题剩余可输入字数
                int len = s.length();
                TextView title_count = (TextView) findViewById(R.id.title_count);
                // Remaining characters out of 200, e.g. 15 typed give "185". Past 200 the label is
                // not updated and keeps its last value.
                int mount = 200 - len;
                if (mount >= 0) {
                    title_count.setText(String.valueOf(mount));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Index 0, the star, is red and everything from index 2 on is gray; index 1 gets no colour.
     * The hint must be at least 2 characters long for the gray span range to be valid.
     */
    public void setHintColor(EditText editText, String title) {
        //   设置* 为红色
        SpannableString ss = new SpannableString(title);//定义hint的值
        ForegroundColorSpan fcsRed = new ForegroundColorSpan(Color.RED);//设置字体颜色
        ForegroundColorSpan fcsGray = new ForegroundColorSpan(Color.GRAY);//设置字体颜色
        ss.setSpan(fcsRed, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE); //设置hint的颜色
        ss.setSpan(fcsGray, 2, title.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE); //设置hint的颜色
        editText.setHint(ss);//改变hint的值
    }

    /**
     * Set in onCreate and read at submit time; all three must exist before any click.
     */
    EditText phone;
    EditText title;
    EditText detaild;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.submit) {
            String phone_v = phone.getText().toString();
            String title_v = title.getText().toString();
            String detaild_v = detaild.getText().toString();
            // Only a fully empty field is rejected; text made only of spaces passes.
            if (phone_v.equals("") || title_v.equals("") || detaild_v.equals("")) {
                Util_Toast.show("数据填写不完整");
            } else {
                URL_complainRecords_saveComplainRecords();
            }
        }
    }

    private void URL_complainRecords_saveComplainRecords() {
        // This still reads the phone field, because the local phone declared a few lines below is
        // not in scope until its declaration.
        String phone_v = phone.getText().toString();
        String title_v = title.getText().toString();
        String detaild_v = detaild.getText().toString();
        String compl = Util_Shared_Manage.getString(ApplicationBase.get(), "UserName");
        // From here on, phone is the user's stored account, not the field.
        String phone = Util_Shared_Manage.getString(ApplicationBase.get(), "UserAccount");
        JSONObject json = new JSONObject();
        try {
            // The entered phone identifies the person complained about, and the stored account is
            // sent as the complainer's phone.
            json.put("complaint", phone_v);
            json.put("title", title_v);
            json.put("content", detaild_v);
            json.put("complainPeople", compl);
            json.put("complainPhone", phone);
            json.put("complainRole", "货主");
        } catch (JSONException e) {
        }
        // The complaint is sent with getHttp, and both failure paths tell the user it was not
        // submitted.
        getHttp(BaseManage.URL_complainRecords_saveComplainRecords, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("网络请求失败，投诉未提交");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                try {
                    JSONObject json = new JSONObject(data);
                    int code = json.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                // The dialog has one button, "确定"; its callback dismisses the
                                // dialog and then finishes the activity.
                                final Dialog_Tool dialog_tool = Dialog_Tool.getInstance(context);
                                dialog_tool.showDialog("已提交", "客服人员会在24小时内对投诉作出处理，并将投诉处理结果告知您", new JSONArray() {{
                                    put("确定");
                                }}, new Dialog_Tool.OnBackButton() {
                                    @Override
                                    public void Onback(String title, JSONArray results) {
                                        dialog_tool.dismiss();
                                        finish();
                                    }
                                });
                            } else {
                                // A non-zero code shows the server's "msg" and leaves the form
                                // filled in for another try.
                                Util_Toast.show(json.optString("msg"));
                            }
                        }
                    });

                } catch (JSONException e) {
                    // A body that is not valid JSON counts as not submitted, even if the request
                    // itself reached the server.
                    Util_Toast.show("数据解析失败，投诉未提交");
                }
            }
        });
    }
}
