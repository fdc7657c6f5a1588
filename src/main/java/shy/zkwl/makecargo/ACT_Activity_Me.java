/*
 * Builds the account page shown as the last tab of the main screen: a header titled 我的, the user's
 * name, phone, area and balance, and buttons for driver mode, bank details and logout. Creating
 * the page starts a request for the account info. The response fills the labels and also becomes
 * the data the bank dialog reads, so before it arrives that dialog shows empty fields. The host
 * activity is held through a weak reference and is used for stored settings, dialogs, navigation
 * and the HTTP call.
 */
package shy.zkwl.makecargo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;

import java.io.IOException;
import java.lang.ref.WeakReference;

import jiguang.chat.utils.CommonUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Activity_Splash;
import shy.zkwl.plug.Plug_Tool;

public class ACT_Activity_Me extends MKG_View_Base implements View.OnClickListener {

    View view;
    /**
     * Cast from the constructor context, so the page must be created with an ActivityBase; it is
     * read again on each click and in the response callback.
     */
    WeakReference<ActivityBase> weakReference;

    public ACT_Activity_Me(Context context) {
        super(context);
        init(context);
    }

    public ACT_Activity_Me(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


    public ACT_Activity_Me(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor ends here. It inflates the layout at full size, hides the base header's
     * left and right parts, sets the title, wires the three buttons, then requests the account
     * data.
     */
    private void init(Context context) {
        weakReference = new WeakReference<>((ActivityBase) context);

        view = LayoutInflater.from(context).inflate(R.layout.act_activity_me, null);
        addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        base_left = (ViewGroup) view.findViewById(R.id.base_left);
        base_left.setVisibility(GONE);
        base_right = (ViewGroup) view.findViewById(R.id.base_right);
        base_right.setVisibility(GONE);

        ((TextView)view.findViewById(R.id.base_center_title)).setText("我的");
        findViewById(R.id.btn_driver).setOnClickListener(this);
        findViewById(R.id.btn_bank).setOnClickListener(this);
        findViewById(R.id.btn_exit).setOnClickListener(this);
        String nameType = Util_Shared_Manage.getString(weakReference.get(), "UserNameType");
        // The driver-mode button is shown only when the stored UserNameType equals TYPE_CAR_Actual
        // as text; any other stored value hides it.
        if (!nameType.equals(String.valueOf(Plug_Tool.TYPE_CAR_Actual))) {
            view.findViewById(R.id.btn_driver).setVisibility(GONE);
        }else {
            view.findViewById(R.id.btn_driver).setVisibility(VISIBLE);
        }
        URL_driver_userDriver_getInformation();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Rewrites the stored user info with the same account and password but type
        // TYPE_CAR_Driver and null for the first three values. It then starts MKG_Activity_Main
        // using the host's own intent retargeted to that class.
        if (v.getId() == R.id.btn_driver) {
            String UserAccount = Util_Shared_Manage.getString(weakReference.get(), "UserAccount");
            String Password = Util_Shared_Manage.getString(weakReference.get(), "Password");
            AppUtil.saveUserInfomation(weakReference.get(), null,null,null,UserAccount, Password, Plug_Tool.TYPE_CAR_Driver+"");


                weakReference.get().startActivity(weakReference.get().getIntent().setClass(weakReference.get(), MKG_Activity_Main.class));


        } else if (v.getId() == R.id.btn_bank) {

            View dialogView = LayoutInflater.from(weakReference.get()).inflate(R.layout.dialog_bankinfo, null, false);
            AlertDialog dialog = new AlertDialog.Builder(weakReference.get())
                    .setView(dialogView)
                    .create();

            TextView name_text = dialogView.findViewById(R.id.name_text);
            name_text.setText(data.optString("balanceCardHolder"));
            String idNumber = data.optString("idNumber");
            // ID numbers longer than seven characters keep their first three and last four
            // characters around four asterisks, so ABCDEFGHIJ becomes ABC****GHIJ; shorter ones
            // are shown as stored.
            if (idNumber.length() > 7) idNumber = idNumber.substring(0, 3) + "****"
                    + idNumber.substring(idNumber.length() - 4);
            TextView idNum_text = dialogView.findViewById(R.id.idNum_text);
            idNum_text.setText(idNumber);

            TextView bank_text = dialogView.findViewById(R.id.bank_text);
            bank_text.setText(data.optString("balanceBank"));

            String cardNum = data.optString("balanceCardNum");
            // Card numbers longer than seven characters show four asterisks and the last seven
            // digits, so 1234567890123456 becomes ****0123456.
            if (cardNum.length() > 7) cardNum = "****"
                    + cardNum.substring(cardNum.length() - 7);
            TextView bankCard_text = dialogView.findViewById(R.id.bankCard_text);
            bankCard_text.setText(cardNum);


            //点击取消
            ((Button) dialogView.findViewById(R.id.submitBtn)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {
                    dialog.dismiss();
                }
            });

            dialog.show();
            // The width is set after show and computed in integer steps: a 1080 pixel screen gives
            // 1080 / 5 * 4 = 864.
            dialog.getWindow().setLayout(CommonUtils.getScreenWidth(weakReference.get()) / 5 * 4, ViewGroup.LayoutParams.WRAP_CONTENT);

        } else if (v.getId() == R.id.btn_exit) {

            Dialog_Tool dialog_tool = Dialog_Tool.getInstance(getContext());
            dialog_tool.showDialog("退出程序", "是否确定退出当前的程序", new JSONArray() {
                {
                    put("取消");
                    put("确定");
                }
            }, new Dialog_Tool.OnBackButton() {
                @Override
                public void Onback(String index, JSONArray backObject) {
                    if (index.equals("0")) {
                        dialog_tool.dismiss();
                    }
                    // Logout stores empty strings for the first three values while keeping
                    // account, password and type, then opens the splash screen and finishes the
                    // host activity.
                    if (index.equals("1")) {
                        String UserAccount = Util_Shared_Manage.getString(weakReference.get(), "UserAccount");
                        String Password = Util_Shared_Manage.getString(weakReference.get(), "Password");
                        String nameType = Util_Shared_Manage.getString(weakReference.get(), "UserNameType");
                        AppUtil.saveUserInfomation(getContext(), "", "", "", UserAccount, Password, nameType);
                        weakReference.get().startActivity(new Intent(getContext(), Plug_Activity_Splash.class));
                        weakReference.get().finish();


                    }
                }
            });

        }


    }


    /**
     * Empty until the info request returns code 0, so the bank dialog shows blank fields before
     * then; afterwards it holds the response's data object.
     */
    JSONObject data = new JSONObject();

    private void URL_driver_userDriver_getInformation() {

        JSONObject object = new JSONObject();
        weakReference.get().getHttp(BaseManage.URL_v1_Actual_UserInfo, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                // Every parsed response code goes to Plug_Tool.forLogin before the success check;
                // only code 0 updates data and the labels.
                String result = response.body().string();
                try {
                    final JSONObject object = new JSONObject(result);

                    int code = object.optInt("code");
                    Plug_Tool.forLogin(getContext(), code);

                    if (code == 0) {
                        data = object.optJSONObject("data");
                        // Label updates are posted to the UI thread through the host activity; a
                        // body that is not JSON falls into the empty catch and nothing changes.
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                JSONObject data = object.optJSONObject("data");
                                Plug_Tool.setText(findViewById(R.id.tv_username), data, "name");
                                Plug_Tool.setText(findViewById(R.id.tv_phone), data, "phone");
                                Plug_Tool.setText(findViewById(R.id.tv_address), data, "area");
                                Plug_Tool.setText(findViewById(R.id.tv_balance), Plug_Tool.optDouble(data, "availableBalance"));

                            }
                        });
                    }

                } catch (JSONException e) {
                }


            }
        });

    }


}
