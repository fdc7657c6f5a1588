/*
 * Builds the driver's "me" tab: it inflates the layout, wires the header and info views to
 * onClick, and fills a three-column grid from MKG_Datas.array whose item clicks open screens
 * chosen by the item's title. The profile comes from URL_driver_userDriver_getInformation, which
 * runs once at construction and again after the invoice-info callback, after push messages with
 * code 2, 11 or 27, and after a successful state change. Two pieces of state link the calls: the
 * data field, taken from the latest profile response and passed on when the head area is clicked,
 * and the stored "UserName", written by the profile load and read to decide whether the real-name
 * flow may start. The real-name flow opens a web page, and returning from it triggers
 * URL_driver_oath_auditSuccess, which records the audit result and may offer the web page again.
 */
package shy.zkwl.makecargo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_Dialog_Sheet;
import com.meltenex.base.manage.util.Util_ImageViewCircle;
import com.meltenex.base.manage.util.Util_JiGuang;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

import jiguang.chat.activity.WelcomeActivity;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.MKG_Activity_User_ImproveInfo;
import shy.zkwl.plug.MKG_Activity_User_InvoiceInfo_Back;
import shy.zkwl.plug.Plug_Activity_Freight_Paid;
import shy.zkwl.plug.Plug_Activity_MiniProgram;
import shy.zkwl.plug.Plug_Activity_Setting;
import shy.zkwl.plug.Plug_Activity_Share_QR;
import shy.zkwl.plug.Plug_Activity_Splash;
import shy.zkwl.plug.Plug_Activity_Wallet_Gathering;
import shy.zkwl.plug.Plug_Activity_WebView_Back;
import shy.zkwl.plug.Plug_Activity_WebView_JSBack;
import shy.zkwl.plug.Plug_Adapter_Me_Item;
import shy.zkwl.plug.Plug_Tool;
import shy.zkwl.plug.SharedPreferencesUtil;

/**
 * Compound view for the "me" page; the click listener it implements serves the header, status and
 * info views, while grid items go through the adapter's own listener.
 */
public class MKG_View_Me extends MKG_View_Base implements View.OnClickListener {

    /**
     * Host activity held weakly; every navigation, dialog and HTTP request in this view goes
     * through weakReference.get(), so the host must be an ActivityBase, because the cast in init
     * throws ClassCastException for any other context.
     */
    WeakReference<ActivityBase> weakReference;

    RecyclerView recyclerView;

    Plug_Adapter_Me_Item plugView_me_adapter;
    ShyRecyclerListView shyRecyclerListView;

    /**
     * Starts as an empty object, so a head click before the first successful profile response
     * passes "{}" to the user-info screen; afterwards it holds the response's "data" object.
     */
    JSONObject data = new JSONObject();

    TextView type;

    TextView realNameText;

    Util_ImageViewCircle head_icon;

    TextView vehicleNumber_text;

    public MKG_View_Me(Context context) {
        super(context);
        init(context);
    }

    public MKG_View_Me(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MKG_View_Me(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Shared by all three constructors, so the view is set up the same way whether built from code
     * or from XML.
     */
    private void init(Context context) {
        weakReference = new WeakReference<>((ActivityBase) context);
        // Inflated without a parent, so the root's layout parameters from XML are not applied; the
        // next line sets MATCH_PARENT in both directions explicitly before the view is added to
        // this container.
        View view = LayoutInflater.from(context).inflate(R.layout.mkg_view_me, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        this.addView(view);

        view.findViewById(R.id.head).setOnClickListener(this);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclelist);
        // base_left, base_right, base_center_title and base_left_back_img are fields from
        // MKG_View_Base; their clicks reach onClick here, which first hands the view to
        // super.onClick.
        base_left = (ViewGroup) view.findViewById(R.id.base_left);
        base_left.setOnClickListener(this);

        base_right = (ViewGroup) view.findViewById(R.id.base_right);
        base_right.setOnClickListener(this);

        base_center_title = (TextView) view.findViewById(R.id.base_center_title);
        base_center_title.setText("我的");

        base_left_back_img = (TextView) view.findViewById(R.id.base_left_back_img);
        base_left_back_img.setBackground(getResources().getDrawable(R.drawable.add1));
        base_left_back_img.setVisibility(View.VISIBLE);

        base_right = (ViewGroup) view.findViewById(R.id.base_right);
        base_right.setOnClickListener(this);
        realNameText = (TextView) view.findViewById(R.id.realname_text);
        realNameText.setOnClickListener(this);

        view.findViewById(R.id.user_info_view2).setOnClickListener(this);
        head_icon = (Util_ImageViewCircle) view.findViewById(R.id.head_icon);
        vehicleNumber_text = (TextView) view.findViewById(R.id.vehicleNumber);

        view.findViewById(R.id.user_state_view).setOnClickListener(this);
        view.findViewById(R.id.user_state).setOnClickListener(this);


        // Three columns, so the menu entries fill rows of three; for example eleven entries give
        // four rows, the last holding two.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        plugView_me_adapter = new Plug_Adapter_Me_Item(getContext());
        plugView_me_adapter.setOnRecyclerViewListener(new Plug_Adapter_Me_Item.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int i) {
                // Routing is by exact title text of the clicked entry, so changing a title in
                // MKG_Datas.array without changing the matching string here leaves that entry
                // doing nothing; the checks are separate ifs, and since the titles differ at most
                // one branch runs.
                JSONObject jsonObject = plugView_me_adapter.getArrayData().optJSONObject(i);

                Bundle bundle = new Bundle();
                // Built for every click but only attached for the wallet, rate calculation,
                // complaint and settings entries.
                bundle.putInt("zkwl_type", Plug_Tool.TYPE_CAR);

                if (jsonObject.optString("title").equals("钱包")) {
                    Intent intent = new Intent(weakReference.get(), MKG_Activity_Wallet.class);
                    intent.putExtras(bundle);
                    weakReference.get().startActivity(intent);
                }

                if (jsonObject.optString("title").equals("收付款")) {
                    weakReference.get().startActivity(new Intent(getContext(), Plug_Activity_Wallet_Gathering.class));
                }

                if (jsonObject.optString("title").equals("发布空车")) {
                    weakReference.get().startActivity(new Intent(getContext(), MKG_Activity_Empty_Car_List.class));
                }

                if (jsonObject.optString("title").equals("车主")) {

                    // The owner entry does not open a screen directly; the server's answer in
                    // URL_driver_ownerManager_isDriver chooses the destination.
                    URL_driver_ownerManager_isDriver();

                }

                if (jsonObject.optString("title").equals("投资")) {
                    weakReference.get().startActivity(new Intent(getContext(), Plug_Activity_Freight_Paid.class));
                }

                if (jsonObject.optString("title").equals("加油站")) {
                    weakReference.get().startActivity(new Intent(getContext(), MKG_Activity_Gas.class));
                }

                if (jsonObject.optString("title").equals("分享")) {
                    weakReference.get().startActivity(new Intent(getContext(), Plug_Activity_Share_QR.class));
                }

                if (jsonObject.optString("title").equals("聊天")) {
                    weakReference.get().startActivity(new Intent(getContext(), WelcomeActivity.class));
                }

                if (jsonObject.optString("title").equals("计算费率")) {
                    Intent intent = new Intent(weakReference.get(), Plug_Activity_MiniProgram.class);
                    // The rate and complaint screens receive the shared bundle plus an empty
                    // orderId, so both are opened without an order.
                    bundle.putString("orderId", "");
                    intent.putExtras(bundle);
                    weakReference.get().startActivity(intent);
                }

                if (jsonObject.optString("title").equals("投诉")) {
                    Intent intent = new Intent(weakReference.get(), MKG_Activity_Complain.class);
                    bundle.putString("orderId", "");
                    intent.putExtras(bundle);
                    weakReference.get().startActivity(intent);
                }
                if (jsonObject.optString("title").equals("设置")) {
                    Intent intent = new Intent(weakReference.get(), Plug_Activity_Setting.class);
                    intent.putExtras(bundle);
                    weakReference.get().startActivity(intent);
                }
                if (jsonObject.optString("title").equals("退出")) {
                    final Dialog_Tool dialog = Dialog_Tool.getInstance(getContext());
                    // Button indexes come back as strings that follow this array's order: "0" is
                    // cancel and only closes the dialog, "1" is confirm and logs out.
                    dialog.showDialog("退出程序", "是否确定退出当前的程序", new JSONArray() {
                        {
                            put("取消");
                            put("确定");
                        }
                    }, new Dialog_Tool.OnBackButton() {
                        @Override
                        public void Onback(String i, JSONArray jsonArray) {
                            if (i.equals("0")) {
                                dialog.dismiss();
                            }
                            if (i.equals("1")) {
                                // Account, password and user type are read before
                                // SharedPreferencesUtil.removeData runs, so they can be handed
                                // back to AppUtil.saveUserInfomation together with three empty
                                // strings.
                                String userAccount = Util_Shared_Manage.getString(weakReference.get(), "UserAccount");
                                String password = Util_Shared_Manage.getString(weakReference.get(), "Password");
                                String usertype = Util_Shared_Manage.getString(weakReference.get(), "UserNameType");
                                AppUtil.saveUserInfomation(getContext(), "", "", "", userAccount, password, usertype);
                                SharedPreferencesUtil.removeData(weakReference.get());


                                // The splash screen starts before the host is finished, so back
                                // navigation cannot return to this logged-out page.
                                weakReference.get().startActivity(new Intent(getContext(), Plug_Activity_Splash.class));
                                weakReference.get().finish();
                            }
                        }
                    });

                }
            }

            @Override
            public boolean onItemLongClick(int i) {
                return false;
            }
        });
        recyclerView.setAdapter(plugView_me_adapter);
        // The grid content comes from the static MKG_Datas.array, and notifyDataSetChanged makes
        // the adapter draw it right away.
        plugView_me_adapter.setArrayData(MKG_Datas.array);
        plugView_me_adapter.notifyDataSetChanged();


        // First profile load; the header stays as laid out in XML until this response arrives.
        URL_driver_userDriver_getInformation();
        // Returning from the invoice-info screen reloads the profile through the singleton
        // callback; the data passed back is not used.
        MKG_Activity_User_InvoiceInfo_Back.getInstance().setOnBack(new MKG_Activity_User_InvoiceInfo_Back.OnBackData() {
            @Override
            public void back(JSONObject jsonObject) {
                URL_driver_userDriver_getInformation();
            }
        });

        // Registered under this class's simple name; push codes 2, 11 and 27 all reload the
        // profile, and any other code is ignored.
        Util_JiGuang.getInstance().addOnBack(new Util_JiGuang.OnBackData() {
            @Override
            public void back(JSONObject jsonObject) {

                String code = jsonObject.optString("code");
                if (code.equals("2") || code.equals("11")) {

                    URL_driver_userDriver_getInformation();

                } else if (code.equals("27")) {

                    URL_driver_userDriver_getInformation();

                }

            }
        }, MKG_View_Me.class.getSimpleName());


        // Any return from the web view, whatever type string it passes, triggers the audit status
        // check.
        Plug_Activity_WebView_Back.getInstance().setOnBack(new Plug_Activity_WebView_Back.OnBackData() {
            @Override
            public void back(String type) {
                URL_driver_oath_auditSuccess();
            }
        });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The sheet's first three positions match the state codes decoded in
        // URL_driver_userDriver_getInformation (0 vacation, 1 working, 2 resting), so the chosen
        // position is sent as the new state as is.
        if (v.getId() == R.id.user_state) {
            if (weakReference.get() == null) {
                return;
            }
            Util_Dialog_Sheet.getInstance(weakReference.get()).showDialog(new JSONArray() {
                {
                    put("休假");
                    put("开工");
                    put("休息");
                    put("取消");
                }
            }, new Util_Dialog_Sheet.OnBack() {
                @Override
                public void back(int position, String text, JSONArray backArray) {
                    URL_driver_userDriver_setState(position);
                }
            });
        }
        else if (v.getId() == R.id.head){
            if(v.getId() == R.id.head){
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("zkwl_type", Plug_Tool.TYPE_CAR);
                // page_type is put on the intent directly, and the bundle with zkwl_type and the
                // cached profile is merged in by putExtras, so the user-info screen receives all
                // three extras.
                intent.putExtra("page_type", Plug_Tool.UPDATA);
                bundle.putString("data", data.toString());
                intent.putExtras(bundle);
                intent.setClass(weakReference.get(), MKG_Activity_UserInfo.class);
                weakReference.get().startActivity(intent);
            }
        }
        else if (v.getId() == R.id.user_info_view2) {

            // This view is only visible while the stored name is empty, so it opens the info
            // screen in REGISTER mode.
            Intent intent = new Intent(weakReference.get(), MKG_Activity_User_ImproveInfo.class);
            intent.putExtra("page_type", Plug_Tool.REGISTER);
            weakReference.get().startActivity(intent);


        }else if (v.getId() == R.id.realname_text){
            // "UserName" is written by the profile load, so until a response with a non-empty name
            // arrives the real-name click only shows a toast asking the user to complete their
            // details.
            if(!TextUtils.isEmpty(Util_Shared_Manage.getString(weakReference.get(), "UserName"))){
                URL_driver_oath_realName();
            }else {
                Util_Toast.show(weakReference.get(),"请先完善资料");
            }
        }
    }

    /**
     * Sends an empty JSON body; the response is parsed on the HTTP callback thread,
     * Plug_Tool.forLogin gets the code first, and only code 0 updates the cached data and, on the
     * UI thread, the header views. A body that is not JSON is caught and changes nothing.
     */
    private void URL_driver_userDriver_getInformation() {
        JSONObject jsonObject = new JSONObject();
        weakReference.get().getHttp(BaseManage.URL_v1_driver_userDriver_getInformation, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The response body can be read only once, so it is kept as a string before
                // parsing.
                String responseStr = response.body().string();

                try {
                    final JSONObject bodyObj = new JSONObject(responseStr);
                    int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(getContext(), code);
                    if (code == 0) {
                        data = bodyObj.optJSONObject("data");

                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The UI thread reads "data" again from the parsed response
                                // instead of using the field, so a later response that replaces
                                // the field does not change what this runnable draws.
                                JSONObject jsonObject = bodyObj.optJSONObject("data");

                                String userNameSta = Plug_Tool.optString(jsonObject,"name");
                                String vehicleNumber = Plug_Tool.optString(jsonObject,"vehicleNumber");

                                // Stored before any view is updated; the real-name click and the
                                // audit prompt both check this value.
                                Util_Shared_Manage.addData(weakReference.get(), "UserName", userNameSta);
                                Plug_Tool.setText(findViewById(R.id.phone), jsonObject, "phone");
                                Plug_Tool.setText(findViewById(R.id.name), jsonObject, "name");

                                // The unpaid amount always shows two decimals: 12.5 is shown as
                                // "12.50" and 3 as "3.00".
                                if(jsonObject != null){
                                    double noPay = jsonObject.optDouble("noPay");
                                    DecimalFormat df = new DecimalFormat("0.00");
                                    String noPayText = df.format(noPay);
                                    Plug_Tool.setText(findViewById(R.id.noPay), noPayText);
                                }

                                Plug_Tool.setText(findViewById(R.id.available_balance), jsonObject, "available_balance");
                                // A deposit above zero shows the earnest badge; a missing key
                                // gives optInt's 0 and hides it.
                                if(jsonObject.optInt("deposit") > 0){
                                    findViewById(R.id.earnest_img).setVisibility(VISIBLE);
                                }else {
                                    findViewById(R.id.earnest_img).setVisibility(GONE);
                                }

                                Plug_Tool.setImage(getContext(), head_icon, jsonObject, "head_icon");

                                // State codes 0, 1 and 2 become vacation, working and resting; any
                                // other value leaves the label empty.
                                int user_state = Plug_Tool.optInt(jsonObject, "user_state");
                                String user_state_str = "";
                                if (user_state == 2) {
                                    user_state_str = "休息";
                                } else if (user_state == 1) {
                                    user_state_str = "开工";
                                } else if (user_state == 0) {
                                    user_state_str = "休假";
                                }
                                Plug_Tool.setText(findViewById(R.id.user_state), user_state_str);


                                // Audit codes 0, 1 and 2 become not verified, pending and
                                // verified; any other value leaves the label empty.
                                int is_audit = Plug_Tool.optInt(jsonObject, "is_audit");
                                String is_audit_str = "";
                                if (is_audit == 2) {
                                    is_audit_str = "已认证";
                                } else if (is_audit == 1) {
                                    is_audit_str = "待审核";
                                } else if (is_audit == 0) {
                                    is_audit_str = "未认证";
                                }
                                Plug_Tool.setText(findViewById(R.id.is_audit), is_audit_str);


                                // An empty name swaps the info panel for user_info_view2, the
                                // prompt whose click opens the info screen in register mode.
                                if (userNameSta.equals("")) {
                                    findViewById(R.id.user_info_view1).setVisibility(View.GONE);
                                    findViewById(R.id.user_info_view2).setVisibility(View.VISIBLE);
                                } else {
                                    findViewById(R.id.user_info_view1).setVisibility(View.VISIBLE);
                                    findViewById(R.id.user_info_view2).setVisibility(View.GONE);
                                }

                                // The plate label is shown only when the profile has a vehicle
                                // number, otherwise it takes no space.
                                if(!AppUtil.isEmpty(vehicleNumber)){
                                    vehicleNumber_text.setVisibility(VISIBLE);
                                    vehicleNumber_text.setText(vehicleNumber);
                                }else {
                                    vehicleNumber_text.setVisibility(GONE);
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
     * 司机状态
     */
    private void URL_driver_userDriver_setState(int userState) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("userState", userState);
            weakReference.get().getHttp(BaseManage.URL_v1_driver_userDriver_setState, jsonObject, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    String responseStr = response.body().string();

                    try {
                        JSONObject jsonObject = new JSONObject(responseStr);
                        int code = jsonObject.optInt("code");
                        Plug_Tool.forLogin(getContext(), code);
                        if (code == 0) {


                            URL_driver_userDriver_getInformation();


                        }
                    } catch (JSONException e) {

                    }
                }
            });
        } catch (JSONException e) {

        }
    }

    /**
     * 判断是否有车俩
     */
    private void URL_driver_ownerManager_isDriver() {
        JSONObject jsonObject = new JSONObject();
        weakReference.get().getHttp(BaseManage.URL_v1_driver_ownerManager_isDriver, jsonObject, new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                String responseStr = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    int code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(getContext(), code);
                    if (code == 0) {
                        final String data = jsonObject.optString("data");
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!AppUtil.isEmpty(data)) {
                                    Intent intent = new Intent();
                                    intent.setClass(getContext(), MKG_Activity_Consiner_Info.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("data", data);
                                    intent.putExtras(bundle);
                                    weakReference.get().startActivity(intent);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setClass(getContext(), MKG_Activity_DriverCarManage.class);
                                    weakReference.get().startActivity(intent);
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
     * 实名认证
     */
    private void URL_driver_oath_realName() {
        JSONObject jsonObject = new JSONObject();
        weakReference.get().getHttp(BaseManage.URL_v1_Driver_fadadaAccoun, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String responseStr = response.body().string();

                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    Log.e("url", jsonObject.toString());
                    final int code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(getContext(), code);
                    if (code == 0) {

                        Intent intent = new Intent(weakReference.get(), Plug_Activity_WebView_JSBack.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("title", "实名认证");
                        bundle.putString("url", jsonObject.optString("data"));
                        bundle.putString("type", "1");
                        intent.putExtras(bundle);
                        weakReference.get().startActivity(intent);
                    }

                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Code 0 stores ISREALAUDIT as true and nothing else happens; any other code stores false and,
     * if a user name is stored, asks on the UI thread whether to open the verification page.
     */
    private void URL_driver_oath_auditSuccess() {
        JSONObject jsonObject = new JSONObject();
        weakReference.get().getHttp(BaseManage.URL_v1_Driver_getFadadaStatus, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {

                String responseStr = response.body().string();

                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    final int code = jsonObject.optInt("code");
                    if (code == 0) {

                        SharedPreferencesUtil.saveData(weakReference.get(), Plug_Tool.ISREALAUDIT, true);


                    } else {
                        SharedPreferencesUtil.saveData(weakReference.get(), Plug_Tool.ISREALAUDIT, false);

                        if(!TextUtils.isEmpty(Util_Shared_Manage.getString(weakReference.get(), "UserName"))){
                            weakReference.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new SweetAlertDialog(weakReference.get(), SweetAlertDialog.NORMAL_TYPE).setTitleText("实名认证").setContentText("是否跳转实名认证").setConfirmText("  确定  ").setCancelText("  取消  ").showCancelButton(true).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            sweetAlertDialog.cancel();
                                        }
                                    }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                                            // Confirming restarts URL_driver_oath_realName, whose
                                            // web view return runs this check again, so the prompt
                                            // returns after each visit until the server answers
                                            // code 0 or the user cancels.
                                            URL_driver_oath_realName();
                                            sweetAlertDialog.cancel();
                                        }
                                    }).show();
                                }
                            });
                        }

                    }
                } catch (JSONException e) {
                }
            }
        });
    }

}
