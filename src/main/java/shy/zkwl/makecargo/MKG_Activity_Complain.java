/*
 * Collects a complaint (phone of the person complained about, title and details) and submits it
 * together with the signed-in user's stored name and account. The submit click checks that all
 * three fields are non-empty before calling the save method. That method reads the fields again
 * and posts them. On code 0 it shows a confirmation dialog whose button closes the screen; other
 * codes show the server's msg as a toast. A watcher on the title field shows how many of 200
 * characters remain.
 */
package shy.zkwl.makecargo;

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

public class MKG_Activity_Complain extends ActivityBase {

    EditText detaild;
    EditText phone;
    EditText title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_activity_complain);
        findViewById(R.id.base_left).setOnClickListener(this);
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("投诉建议");
        base_right_message_img = findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);

        findViewById(R.id.submit).setOnClickListener(this);


        phone = findViewById(R.id.phone);
        setHintColor(phone, "*  请输入被投诉人电话");
        title = findViewById(R.id.title);
        setHintColor(title, "*  请输入投诉标题");
        detaild = findViewById(R.id.detaild);
        setHintColor(detaild, "*  请填写投诉内容(投诉内容尽肯能详细)");

        title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                int length = charSequence.length();

                // Remaining characters out of 200
                TextView titlec = findViewById(R.id.title_count);
                // Example: a 15-character title shows 185. Past 200 the count is negative and is
                // not written, so the counter keeps the last value it showed.
                int count = 200 - length;
                if (count >= 0) {
                    titlec.setText(String.valueOf(count));
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }


    /**
     * Index 1, the gap after the asterisk in each hint used here, keeps the default hint colour. A
     * hint must be at least 2 characters long, or setSpan throws for one of the two ranges.
     */
    public void setHintColor(EditText editText, String hintInfo) {
        // Red leading marker, grey rest of the hint
        SpannableString s = new SpannableString(hintInfo);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.RED);
        ForegroundColorSpan graySpan = new ForegroundColorSpan(Color.GRAY);
        s.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        s.setSpan(graySpan, 2, hintInfo.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        editText.setHint(s);
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The empty check compares with "" exactly, so text made only of spaces passes.
        if (v.getId() == R.id.submit) {
            String phoneString = phone.getText().toString();
            String titleString = title.getText().toString();
            String detaildString = detaild.getText().toString();

            if (phoneString.equals("")
                    || titleString.equals("")
                    || detaildString.equals("")) {
                Util_Toast.show("数据填写不完整");
            } else {
                URL_complainRecords_saveComplainRecords();
            }

        }

    }

    /**
     * Reads the fields again instead of taking them as arguments, so it relies on the check in
     * onClick having just passed. UserName and UserAccount come from shared preferences through
     * Util_Shared_Manage, and complainRole is always the same fixed string.
     */
    private void URL_complainRecords_saveComplainRecords() {
        String phoneString = phone.getText().toString();
        String titleString = title.getText().toString();
        String detaildString = detaild.getText().toString();
        String userName = Util_Shared_Manage.getString(ApplicationBase.get(), "UserName");
        String userAccount = Util_Shared_Manage.getString(ApplicationBase.get(), "UserAccount");
        JSONObject object = new JSONObject();
        try {
            object.put("complaint", phoneString);
            object.put("title", titleString);
            object.put("content", detaildString);
            object.put("complainPeople", userName);
            object.put("complainPhone", userAccount);
            object.put("complainRole", "司机");

        } catch (JSONException e) {

        }

        getHttp(BaseManage.URL_complainRecords_saveComplainRecords, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("网络异常，投诉提交失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();

                try {
                    JSONObject jsonObject = new JSONObject(string);
                    int code = jsonObject.optInt("code");
                    // Plug_Tool.forLogin sees the code before the UI runnable uses it to choose
                    // between the dialog and the error toast.
                    Plug_Tool.forLogin(context, code);


                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                // The dialog gets its single button label from a JSONArray filled
                                // in an instance initializer. The callback dismisses the dialog
                                // before finish, so the closing activity is not left with the
                                // dialog showing.
                                Dialog_Tool dialog_tool = Dialog_Tool.getInstance(context);
                                dialog_tool.showDialog("                                                                                                                                                                                                                 \u5df2\u63d0\u4ea4", "客服人员会在24小时内对投诉作出处理，并将投诉处理结果告知您", new JSONArray() {
                                    {
                                        put("确定");
                                    }
                                }, new Dialog_Tool.OnBackButton() {
                                    @Override
                                    public void Onback(String string, JSONArray jsonArray) {
                                        dialog_tool.dismiss();
                                        finish();
                                    }
                                });
                            } else {
                                Util_Toast.show(jsonObject.optString("msg"));
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A body that is not valid JSON shows a generic failure toast, and the form
                    // stays open.
                    Util_Toast.show("投诉提交失败");
                }
            }
        });

    }
}
