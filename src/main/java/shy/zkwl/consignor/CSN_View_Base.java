/*
 * Serves as the base layout for consignor screens: it holds public header view fields that
 * subclasses fill in, and it handles taps on the base_left and base_right header areas. Each
 * constructor stores the hosting ActivityBase in a weak reference, and onClick acts only while
 * that activity can still be reached. A tap on base_left opens a menu dialog whose choices start
 * QR scanning, open the transfer screen with TYPE_GOODS_CAR, or launch a WeChat mini program. A
 * tap on base_right opens the message screen. Subclasses must register this onClick on those views
 * and set base_center_title first, because the menu reads it.
 */
package shy.zkwl.consignor;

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

import java.lang.ref.WeakReference;

import org.json.JSONArray;

import shy.zkwl.plug.Plug_Activity_Message;
import shy.zkwl.plug.Plug_Activity_Wallet_Roll;
import shy.zkwl.plug.Plug_Dialog_Add_Menus;
import shy.zkwl.plug.Plug_Tool;
import shy.zkwl.plug.Plug_Tool_QR;

public class CSN_View_Base extends LinearLayout implements View.OnClickListener {
    public TextView base_center_title;
    public TextView base_left_back;
    public TextView base_left_back_img;
    public TextView submit;
    public TextView base_right_message;
    public TextView base_right_message_img;
    public ViewGroup base_center;
    public ViewGroup base_left;
    public ViewGroup base_right;
    public ViewGroup base_head;
    public ViewGroup base_content_view;
    public ViewGroup base_content_view_body;
    /**
     * Sent to the transfer screen as zkwl_type; subclasses may reassign it.
     */
    public int TYPE_GOODS_CAR = Plug_Tool.TYPE_GOODS;

    /**
     * Weak, so this view does not keep its activity alive; each use goes through get().
     */
    WeakReference<ActivityBase> weakReference;

    public CSN_View_Base(Context context) {
        super(context);
        init(context);
    }

    public CSN_View_Base(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CSN_View_Base(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Private, so a subclass's own init does not replace it. The cast throws ClassCastException
     * unless the context is an ActivityBase.
     */
    private void init(Context context) {
        weakReference = new WeakReference<>((ActivityBase) context);
    }

    @Override
    public void onClick(View v) {
        if (weakReference.get() != null) {

            if (v.getId() == R.id.base_left) {
                JSONArray jsonArray = new JSONArray();
                final JSONArray jsonArray2;
                // With the title 熟货, the menu gets a fourth choice, 添加熟货. Any other title, such as
                // 我的 set by CSN_View_Me, gives three choices.
                if (base_center_title.getText().equals("熟货")) {
                    jsonArray2 = new JSONArray() {
                        {
                            put("扫一扫");
                            put("转账");
                            put("链接到小程序");
                            put("添加熟货");
                        }
                    };
                } else {
                    jsonArray2 = new JSONArray() {
                        {
                            put("扫一扫");
                            put("转账");
                            put("链接到小程序");
                        }
                    };
                }
                Plug_Dialog_Add_Menus.getInstance(weakReference.get()).showDialog(jsonArray2, new Plug_Dialog_Add_Menus.OnBack() {
                    @Override
                    public void back(int position, JSONArray data) {
                        // Each tested position matches a put above, in order: 0 is 扫一扫, 1 is 转账
                        // and 2 is 链接到小程序. If you reorder the menu, change these checks to match.
                        if (position == 0) {
                            Plug_Tool_QR.RichScan(weakReference.get());
                        }
                        if (position == 1) {
                            Intent intent = new Intent(weakReference.get(), Plug_Activity_Wallet_Roll.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("zkwl_type", TYPE_GOODS_CAR);
                            intent.putExtras(bundle);
                            weakReference.get().startActivity(intent);
                        }
                        if (position == 2) {
                            String appId = BaseManage.WEIXIN_APP_ID;
                            IWXAPI api = WXAPIFactory.createWXAPI(weakReference.get(), appId);
                            WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                            req.userName = "YOUR_MINI_PROGRAM_ID"; // 填小程序原始id
                            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
                            api.sendReq(req);
                        }
                    }
                });
            }
            if (v.getId() == R.id.base_right) {
                Intent intent = new Intent();
                intent.setClass(getContext(), Plug_Activity_Message.class);
                weakReference.get().startActivity(intent);
            }
        }
    }
}
