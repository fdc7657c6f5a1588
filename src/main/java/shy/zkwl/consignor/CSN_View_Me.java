/*
 * Builds the consignor's personal page. It inflates its layout into this view, wires the header
 * and profile taps, and shows a three-column grid of shortcuts whose taps open screens chosen by
 * entry title. Url_consignor_consignorInfo_detail loads the profile at construction, again when a
 * push callback with code 2, 11 or 27 arrives, and again when the invoice-info screen calls back.
 * The response fills the name, phone, balances, avatar, deposit badge and audit state. It also
 * saves the profile to shared storage and decides which CSN_Datas list the grid shows. Taps on
 * base_left and base_right go on to CSN_View_Base.
 */
package shy.zkwl.consignor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_JiGuang;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plug.shy.amap.SelectNativeListActivity;

import shy.zkwl.plug.Plug_Activity_Freight_Paid;
import shy.zkwl.plug.Plug_Activity_InvoiceInfo_Manage;
import shy.zkwl.plug.Plug_Activity_Setting;
import shy.zkwl.plug.Plug_Activity_Share_QR;
import shy.zkwl.plug.Plug_Activity_Splash;
import shy.zkwl.plug.Plug_Activity_Statistics;
import shy.zkwl.plug.Plug_Activity_Wallet_Gathering;
import shy.zkwl.plug.Plug_Adapter_Me_Item;
import shy.zkwl.plug.Plug_Tool;

/**
 * 个人信息页面
 * <p>
 * 用于显示个人信息
 */

public class CSN_View_Me extends CSN_View_Base implements View.OnClickListener {
    TextView type;
    /**
     * Separate from the inherited field of the same name. This class's init sets this one and this
     * class's methods use it, while CSN_View_Base.onClick uses its own.
     */
    WeakReference<ActivityBase> weakReference;
    Plug_Adapter_Me_Item plugView_me_adapter;
    /**
     * Last profile object received. It starts as an empty object, so a head tap before the first
     * successful response passes "{}".
     */
    JSONObject data = new JSONObject();

    public CSN_View_Me(Context context) {
        super(context);
        init(context);
    }

    public CSN_View_Me(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CSN_View_Me(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Runs after the base constructor has finished. The cast requires the context to be an
     * ActivityBase.
     */
    private void init(final Context context) {
        weakReference = new WeakReference<>((ActivityBase) context);
        // Inflated with no parent and then given MATCH_PARENT parameters so it fills this
        // LinearLayout. It must be added before the findViewById calls on this view, because those
        // calls search only attached children.
        View view = LayoutInflater.from(context).inflate(R.layout.csn_view_me, null);
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        addView(view);
        view.findViewById(R.id.base_left_back_img).setBackground(weakReference.get().getResources().getDrawable(R.drawable.add1));
        view.findViewById(R.id.base_right).setOnClickListener(this);
        view.findViewById(R.id.base_left).setOnClickListener(this);
        base_center_title = (TextView) view.findViewById(R.id.base_center_title);
        // CSN_View_Base.onClick compares this title, so with 我的 the base_left menu offers three
        // choices.
        base_center_title.setText("我的");
        findViewById(R.id.user_info_view2).setOnClickListener(this);
        view.findViewById(R.id.base_left_back_img).setVisibility(INVISIBLE);
        view.findViewById(R.id.head).setOnClickListener(this);

        type = (TextView) view.findViewById(R.id.type);

        //------------------------ 一开始种类全是货物 ----------------------------
        TYPE_GOODS_CAR = Plug_Tool.TYPE_GOODS;

        RecyclerView recyclelist = (RecyclerView) findViewById(R.id.recyclelist);
        // Three columns, so the eleven entries of either list make four rows.
        recyclelist.setLayoutManager(new GridLayoutManager(context, 3));
        plugView_me_adapter = new Plug_Adapter_Me_Item(context);
        plugView_me_adapter.setOnRecyclerViewListener(new Plug_Adapter_Me_Item.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int position) {
                // The tapped entry comes from the adapter's current list by position, and its
                // title picks the branch; a title with no branch does nothing. With either
                // CSN_Datas list set, position 0 holds 钱包, which opens CSN_Activity_Wallet with
                // zkwl_type set to Plug_Tool.TYPE_GOODS.
                JSONObject item = plugView_me_adapter.getArrayData().optJSONObject(position);
                // Only the 钱包, 设置 and 投诉 branches attach this bundle.
                Bundle bundle = new Bundle();
                bundle.putInt("zkwl_type", Plug_Tool.TYPE_GOODS);
                if (item.optString("title").equals("钱包")) {
                    Intent intent = new Intent(context, CSN_Activity_Wallet.class);
                    intent.putExtras(bundle);
                    weakReference.get().startActivity(intent);
                } else if (item.optString("title").equals("收付款")) {
                    weakReference.get().startActivity(new Intent(weakReference.get(), Plug_Activity_Wallet_Gathering.class));
                } else if (item.optString("title").equals("导航模板")) {
                    weakReference.get().startActivity(new Intent(weakReference.get(), SelectNativeListActivity.class));
                } else if (item.optString("title").equals("设置")) {
                    Intent intent = new Intent(context, Plug_Activity_Setting.class);
                    intent.putExtras(bundle);
                    weakReference.get().startActivity(intent);
                } else if (item.optString("title").equals("统计")) {
                    weakReference.get().startActivity(new Intent(weakReference.get(), Plug_Activity_Statistics.class));
                } else if (item.optString("title").equals("投资")) {
                    weakReference.get().startActivity(new Intent(weakReference.get(), Plug_Activity_Freight_Paid.class));
                } else if (item.optString("title").equals("熟车")) {
                    weakReference.get().startActivity(new Intent(getContext(), CSN_View_Car.class));
                } else if (item.optString("title").equals("开票管理")) {
                    weakReference.get().startActivity(new Intent(getContext(), Plug_Activity_InvoiceInfo_Manage.class));
                } else if (item.optString("title").equals("分享")) {
                    weakReference.get().startActivity(new Intent(getContext(), Plug_Activity_Share_QR.class));
                } else if (item.optString("title").equals("评价系统")) {
                    weakReference.get().startActivity(new Intent(getContext(), CSN_Activity_Appraise.class));
                } else if (item.optString("title").equals("投诉")) {
                    Intent intent = new Intent(weakReference.get(), CSN_Activity_Complain.class);
                    // For complaints started from this page, orderId is the empty string.
                    bundle.putString("orderId", "");
                    intent.putExtras(bundle);
                    weakReference.get().startActivity(intent);
                } else if (item.optString("title").equals("退出")) {
                    final Dialog_Tool dialog_tool = Dialog_Tool.getInstance(context);
                    dialog_tool.showDialog("退出程序", "是否确定退出当前的程序", new JSONArray() {{
                        put("取消");
                        put("确定");
                    }}, new Dialog_Tool.OnBackButton() {
                        @Override
                        public void Onback(String backString, JSONArray backData) {
                            // backString is compared with "0" and "1": "0" only dismisses the
                            // dialog, and "1" runs the steps below.
                            if (backString.equals("0")) {
                                dialog_tool.dismiss();
                            }
                            if (backString.equals("1")) {
                                // Reads back the stored account, password and user type and saves
                                // them again, with three empty strings ahead of them. Then it
                                // starts the splash screen and finishes the hosting activity.
                                String account = Util_Shared_Manage.getString(weakReference.get(), "UserAccount");
                                String Password = Util_Shared_Manage.getString(weakReference.get(), "Password");
                                String UserNameType = Util_Shared_Manage.getString(weakReference.get(), "UserNameType");
                                AppUtil.saveUserInfomation(weakReference.get(), "", "", "", account, Password, UserNameType);

                                weakReference.get().startActivity(new Intent(weakReference.get(), Plug_Activity_Splash.class));
                                weakReference.get().finish();
                            }
                        }
                    });
                }
            }

            @Override
            public boolean onItemLongClick(int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });
        recyclelist.setAdapter(plugView_me_adapter);
        // First profile load; this request's response sets the grid's list.
        Url_consignor_consignorInfo_detail();
        // Registered under CSN_View_Me's simple class name. Codes 2, 11 and 27 each reload the
        // profile, and any other code is ignored.
        Util_JiGuang.getInstance().addOnBack(new Util_JiGuang.OnBackData() {
            @Override
            public void back(JSONObject jsonObject) {
                String Code = jsonObject.optString("code");
                if (Code.equals("2") || Code.equals("11")) {
                    Url_consignor_consignorInfo_detail();
                } else if (Code.equals("27")) {
                    Url_consignor_consignorInfo_detail();
                }
            }
        }, CSN_View_Me.class.getSimpleName());

        // Built in a static method, so the callback holds this view only through a weak reference.
        // Once the view is collected, the callback does nothing.
        CSN_Activity_User_InvoiceInfo_Back.getInstance().setOnBack(invoiceInfoBack(new WeakReference<>(this)));
    }

    private static CSN_Activity_User_InvoiceInfo_Back.OnBackData invoiceInfoBack(final WeakReference<CSN_View_Me> ref) {
        return new CSN_Activity_User_InvoiceInfo_Back.OnBackData() {
            @Override
            public void back(JSONObject item) {
                CSN_View_Me view = ref.get();
                if (view != null) {
                    view.Url_consignor_consignorInfo_detail();
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The base class handles base_left and base_right first. The checks below cover the avatar
        // area and the improve-info prompt.
        super.onClick(v);
        if (v.getId() == R.id.head) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("zkwl_type", Plug_Tool.TYPE_GOODS);
            bundle.putInt("page_type", Plug_Tool.UPDATA);
            // The profile goes as JSON text, so the edit screen gets the values from the last
            // successful response.
            bundle.putString("data", data.toString());
            intent.putExtras(bundle);
            intent.setClass(weakReference.get(), CSN_Activity_User_Info.class);
            weakReference.get().startActivity(intent);
        }
        if (v.getId() == R.id.user_info_view2) {
            Intent intent = new Intent(weakReference.get(), CSN_Activity_User_ImproveInfo.class);
            intent.putExtra("page_type", Plug_Tool.UPDATA);
            weakReference.get().startActivity(intent);
        }
    }

    //  获取货主信息
    private void Url_consignor_consignorInfo_detail() {
        final JSONObject jsonObject = new JSONObject();
        // Sends an empty JSON object as the request parameters. A failure is ignored, and the page
        // stays as it was.
        weakReference.get().getHttp(BaseManage.Url_v1_consignor_consignorInfo_detail, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // This callback runs off the UI thread, so the body is read and parsed here and
                // every view change is posted through runOnUiThread. The outer catch drops a body
                // that is not valid JSON.
                String s = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(s);
                    final int code = jsonObject.optInt("code");
                    // forLogin gets every response code, non-zero ones included, before any view
                    // is touched.
                    Plug_Tool.forLogin(getContext(), code);
                    weakReference.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                // Replaces the cached profile. If the code is 0 but there is no
                                // data object, the improve-info prompt is shown instead.
                                data = jsonObject.optJSONObject("data");
                                if (data != null) {
                                    // UserData is saved before the companyId check below, which
                                    // reads it back from storage.
                                    Util_Shared_Manage.addData(weakReference.get(), "UserData", data.toString());
                                    String availableBalance;
                                    String UserName = Plug_Tool.optString(data, "name");
                                    Util_Shared_Manage.addData(weakReference.get(), "UserName", UserName);

                                    Plug_Tool.setText(findViewById(R.id.phone), data, "phone");
                                    Plug_Tool.setText(findViewById(R.id.name), data, "name");

                                    //  余额
                                    availableBalance = "" + Plug_Tool.optDouble(data, "availableBalance");
                                    // The balance becomes text by string concatenation before
                                    // formatting. For example, 12.5 becomes "12.5" and is then
                                    // passed to getMoneyType. unPayMoney below is handled the same
                                    // way.
                                    Plug_Tool.setText(findViewById(R.id.availableBalance), Plug_Tool.getMoneyType(availableBalance));
                                    //  未付金额
                                    String unPayMoney = "" + Plug_Tool.optDouble(data, "unPayMoney");
                                    Plug_Tool.setText(findViewById(R.id.unPayMoney), Plug_Tool.getMoneyType(unPayMoney));

                                    //  头像
                                    Plug_Tool.setImage(getContext(), findViewById(R.id.head_icon), data, "headIcon");
                                    //  保证金
                                    if (data.optInt("deposit") > 0) {
                                        // earnest_img shows only for a positive deposit; zero, a
                                        // negative value or a missing key hides it.
                                        findViewById(R.id.earnest_img).setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.earnest_img).setVisibility(View.GONE);
                                    }

                                    //  未认证
                                    String message = data.optInt("isAudit") == 0 ? "未认证" : "";
                                    //  审核中
                                    message = data.optInt("isAudit") == 1 ? "审核中" : message;
                                    //  已认证
                                    message = data.optInt("isAudit") == 2 ? "已认证" : message;

                                    try {
                                        // The chained conditionals above map isAudit 0, 1 and 2 to
                                        // the three status texts, and any other value, such as 3,
                                        // leaves an empty string. The text is stored in data under
                                        // isAudit_v so that setText can read it by key.
                                        data.put("isAudit_v", message);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    Plug_Tool.setText(findViewById(R.id.user_state), data, "isAudit_v");

                                    // Only isAudit 0 shows user_info_view2, whose tap opens
                                    // CSN_Activity_User_ImproveInfo; every other value shows
                                    // user_info_view1.
                                    if (data.optInt("isAudit") == 0) {
                                        findViewById(R.id.user_info_view1).setVisibility(GONE);
                                        findViewById(R.id.user_info_view2).setVisibility(VISIBLE);
                                    } else {
                                        findViewById(R.id.user_info_view1).setVisibility(VISIBLE);
                                        findViewById(R.id.user_info_view2).setVisibility(GONE);
                                    }

                                    try {
                                        JSONObject userData = new JSONObject(Util_Shared_Manage.getString(weakReference.get(), "UserData"));
                                        String companyId = Plug_Tool.optString(userData, "companyId");
                                        // A companyId that is null, empty or the text "null"
                                        // selects csn_view_me, and any other value selects
                                        // csn_view_me2. If the stored text cannot be parsed, the
                                        // catch falls back to csn_view_me.
                                        if (companyId == null || companyId.equals("") || companyId.equals("null")) {
                                            plugView_me_adapter.setArrayData(CSN_Datas.csn_view_me);
                                        } else {
                                            plugView_me_adapter.setArrayData(CSN_Datas.csn_view_me2);
                                        }
                                    } catch (JSONException e) {
                                        plugView_me_adapter.setArrayData(CSN_Datas.csn_view_me);
                                    }
                                    // Redraws the grid after the list swap.
                                    plugView_me_adapter.notifyDataSetChanged();

                                } else {
                                    findViewById(R.id.user_info_view1).setVisibility(GONE);
                                    findViewById(R.id.user_info_view2).setVisibility(VISIBLE);
                                }
                            } else {
                                // A non-zero code shows a toast with the code and then the server
                                // message. For example, code 5 with msg x shows 获取当前人员异常code=5x.
                                String msg = jsonObject.optString("msg");
                                Util_Toast.show("获取当前人员异常code=" + code + msg);
                            }
                        }
                    });
                } catch (JSONException e) {
                }
            }
        });
    }

}
