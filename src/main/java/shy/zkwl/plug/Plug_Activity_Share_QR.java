/*
 * Shows the promotion share screen. On creation, doCreateQrCode encodes the invite URL into a 200
 * by 200 bitmap and shows it. The top-right "分享" button sends the same URL to WeChat through
 * Util_WeiXin as an HTML card with a fixed title and description. The back button only finishes
 * the activity.
 */
package shy.zkwl.plug;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.qr.QrCodeHelper;
import com.meltenex.base.manage.util.Util_WeiXin;

public class Plug_Activity_Share_QR extends ActivityBase {


    String data;

    ImageView iv_qr_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_share_qr);

        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText("分享推广");

        base_left = (ViewGroup) findViewById(R.id.base_left);
        base_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        base_right_message_img = (TextView) findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_right_message = (TextView) findViewById(R.id.base_right_message);
        base_right_message.setText("分享");
        base_right_message.setVisibility(View.VISIBLE);
        // Each tap rebuilds the share settings before opening the share.
        base_right_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = BaseManage.URL_share_share_invitePhone;
                // The helper is obtained with this context before its static setters run. The
                // chain ends with setUrl returning the object whose show() starts the share.
                Util_WeiXin.getInstance(context);
                Util_WeiXin.setTYPE("Type_weixin_html");
                Util_WeiXin.setTitle("星途智运");
                Util_WeiXin.setDescription("海量货源智能匹配，快速找货，还可享受优惠加油，尽在星途智运");
                Util_WeiXin.setUrl(url).show();
            }
        });
        iv_qr_code = (ImageView) findViewById(R.id.iv_qr_code);
        doCreateQrCode();

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 二维码
     */
    private void doCreateQrCode() {
        String phone = Util_Shared_Manage.getString(context, "UserAccount");
        String url = BaseManage.URL_share_share_invitePhone;
        // The QR code encodes only the invite URL, not the phone number read above.
        QrCodeHelper.Builder builder = new QrCodeHelper.Builder();
        builder.setText(url);
        builder.setSize(200, 200);
        // Builds the helper from the builder and renders the bitmap in one chain.
        Bitmap bitmap = builder.bulid().createQrCodeBitmap();
        // If no bitmap is produced, the ImageView keeps its layout visibility and no image is set.
        if(bitmap!=null){
            iv_qr_code.setImageBitmap(bitmap);
            iv_qr_code.setVisibility(View.VISIBLE);
        }
    }

    void demo() {
        Activity activity = null;
        activity.startActivity(new Intent(activity, Plug_Activity_Share_QR.class));
    }

}
