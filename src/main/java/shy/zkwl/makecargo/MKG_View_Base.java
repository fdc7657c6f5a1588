/*
 * Provides a LinearLayout base that answers clicks on the left and right areas of a header for the
 * activity hosting it. A click on base_left builds a list of menu labels and shows it through
 * Plug_Dialog_Add_Menus. The labels depend on the user type saved in shared storage and on the
 * current center title. The dialog's callback maps the chosen position back to an action:
 * scanning, a transfer screen, a WeChat mini program launch, switching the account type, or the
 * owner list. A click on base_right opens the message screen. The host activity is reached only
 * through a weak reference that every constructor sets.
 */
package shy.zkwl.makecargo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;

import java.lang.ref.WeakReference;

import org.json.JSONArray;

import shy.zkwl.plug.Plug_Activity_Message;
import shy.zkwl.plug.Plug_Activity_Wallet_Roll;
import shy.zkwl.plug.Plug_Dialog_Add_Menus;
import shy.zkwl.plug.Plug_Tool;
import shy.zkwl.plug.Plug_Tool_QR;

public class MKG_View_Base extends LinearLayout implements View.OnClickListener {

    public ViewGroup base_head, base_content_view_body, base_left, base_center, base_right, base_content_view;
    public TextView base_left_back_img, base_right_message_img, base_left_back, base_center_title, base_right_message, submit;
    /**
     * Holds the host activity weakly so that this view does not keep it alive. onClick does
     * nothing once the reference has been cleared.
     */
    WeakReference<ActivityBase> weakReference;

    public MKG_View_Base(Context context) {
        super(context);
        init(context);
    }

    public MKG_View_Base(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MKG_View_Base(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Requires the context to be an ActivityBase. Any other context makes the cast throw
     * ClassCastException, so this view can only be built or inflated inside such an activity.
     */
    private void init(Context context_s) {
        weakReference = new WeakReference<ActivityBase>((ActivityBase) context_s);
    }


    @Override
    public void onClick(View v) {
        if (weakReference.get() != null) {
            // One handler serves both ids, and each id is tested in its own if. A click matches at
            // most one of the two branches.
            if (v.getId() == R.id.base_left) {
                JSONArray datas = new JSONArray();
                // Drivers get an extra 切换承运人 item at index 3, which moves 货主列表 from index 3 to
                // index 4. The position checks in the callback below must follow this same layout.
                if (!Util_Shared_Manage.getString(weakReference.get(), "UserNameType").equals(String.valueOf(Plug_Tool.TYPE_CAR_Driver))) {
                    // For example, a non-driver whose title reads 熟货 sees four items, and choosing
                    // index 3 opens the owner list. With any other title only indexes 0 to 2
                    // exist, so index 3 cannot be chosen.
                    if (base_center_title.getText().equals("熟货")) {
                        datas = new JSONArray() {{
                            put("扫一扫");
                            put("转账");
                            put("链接到小程序");
                            put("货主列表");
                        }};
                    } else {
                        datas = new JSONArray() {{
                            put("扫一扫");
                            put("转账");
                            put("链接到小程序");
                        }};
                    }
                } else {
                    if (base_center_title.getText().equals("熟货")) {
                        datas = new JSONArray() {{
                            put("扫一扫");
                            put("转账");
                            put("链接到小程序");
                            put("切换承运人");
                            put("货主列表");
                        }};
                    } else {
                        datas = new JSONArray() {{
                            put("扫一扫");
                            put("转账");
                            put("链接到小程序");
                            put("切换承运人");
                        }};
                    }
                }
                // The position the dialog reports is an index into datas as built above. The
                // callback does not read its array argument.
                Plug_Dialog_Add_Menus.getInstance(weakReference.get()).showDialog(datas, new Plug_Dialog_Add_Menus.OnBack() {
                    @Override
                    public void back(int position, JSONArray array) {

                        // The user type is read again when an item is chosen rather than reused
                        // from when the menu was built. The position mapping therefore holds only
                        // if the stored type does not change while the dialog is open.
                        if (!Util_Shared_Manage.getString(weakReference.get(), "UserNameType").equals(String.valueOf(Plug_Tool.TYPE_CAR_Driver))) {
                            if (position == 0) {
                                //扫一扫
                                Plug_Tool_QR.RichScan(weakReference.get());
                            } else if (position == 1) {
                                //转账
                                Intent intent = new Intent(weakReference.get(), Plug_Activity_Wallet_Roll.class);
                                Bundle bundle = new Bundle();
                                // Both user types open the transfer screen with zkwl_type set to
                                // Plug_Tool.TYPE_CAR, not to the driver type.
                                bundle.putInt("zkwl_type", Plug_Tool.TYPE_CAR);
                                intent.putExtras(bundle);
                                weakReference.get().startActivity(intent);
                            } else if (position == 2) {
                                //跳小程序
                                IWXAPI api = WXAPIFactory.createWXAPI(weakReference.get(), BaseManage.WEIXIN_APP_ID);
                                // A new IWXAPI is created and registered with the app id on every
                                // choice of this item, before the launch request is sent.
                                api.registerApp(BaseManage.WEIXIN_APP_ID);
                                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                req.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序的 原始id
                                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                                api.sendReq(req);
                            } else if (position == 3) {
                                //货主列表
                                Intent intent = new Intent(weakReference.get(), MKG_Activity_Center_GoodsUser.class);
                                weakReference.get().startActivity(intent);
                            }
                        } else {
                            if (position == 0) {
                                //扫一扫
                                Plug_Tool_QR.RichScan(weakReference.get());
                            } else if (position == 1) {
                                //转账
                                Intent intent = new Intent(weakReference.get(), Plug_Activity_Wallet_Roll.class);
                                Bundle bundle = new Bundle();
                                bundle.putInt("zkwl_type", Plug_Tool.TYPE_CAR);
                                intent.putExtras(bundle);
                                weakReference.get().startActivity(intent);
                            } else if (position == 2) {
                                //跳小程序
                                IWXAPI api = WXAPIFactory.createWXAPI(weakReference.get(), BaseManage.WEIXIN_APP_ID);
                                api.registerApp(BaseManage.WEIXIN_APP_ID);
                                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                                req.userName = "YOUR_MINI_PROGRAM_ID"; // 小程序的 原始id
                                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                                api.sendReq(req);
                            } else if (position == 3) {
                                //切换承运人
                                String username = Util_Shared_Manage.getString(weakReference.get(), "UserAccount"); //获取保存的用户账号
                                String password = Util_Shared_Manage.getString(weakReference.get(), "Password");
                                // Saves the stored account and password again, this time with the
                                // user type Plug_Tool.TYPE_CAR_Actual. The type is turned into a
                                // decimal string by concatenating it with an empty string.
                                AppUtil.saveUserInfomation(weakReference.get(), null, null, null, username, password, Plug_Tool.TYPE_CAR_Actual + ""); //保存为 承运人账号
                                // Reuses the activity's own intent and changes only its target
                                // class, so its extras and flags carry over into
                                // ACT_Activity_Main. setClass returns the same Intent object,
                                // which is what startActivity receives.
                                Intent intent = weakReference.get().getIntent();
                                weakReference.get().startActivity(intent.setClass(weakReference.get(), ACT_Activity_Main.class));
                            } else if (position == 4) {
                                //货主列表
                                Intent intent = new Intent(weakReference.get(), MKG_Activity_Center_GoodsUser.class);
                                weakReference.get().startActivity(intent);
                            }
                        }
                    }
                });
            }
            // The Intent's target is resolved against getContext(), which init requires to be the
            // host ActivityBase. The activity is then started through the weak reference.
            if (v.getId() == R.id.base_right) {
                Intent intent = new Intent();
                intent.setClass(getContext(), Plug_Activity_Message.class);
                weakReference.get().startActivity(intent);
            }
        }
    }
}
