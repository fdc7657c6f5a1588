/*
 * Shows a 200 by 200 QR code for a bill passed in as the JSON "data" extra. doCreateQrCode works
 * out the amount due from the bill's freight fields. It then encodes that amount, together with
 * the bill and driver fields, as one comma-separated string.
 */
package shy.zkwl.makecargo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.qr.QrCodeHelper;
import com.meltenex.base.manage.util.MathUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MKG_Activity_Play extends ActivityBase {
    ImageView iv_qr_code;
    /**
     * Raw JSON string from the intent; it is null when no extras were passed.
     */
    String data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(shy.zkwl.plug.R.layout.plug_activity_share_qr);
        base_center_title = (TextView) findViewById(shy.zkwl.plug.R.id.base_center_title);
        base_center_title.setText("收款");
        base_left = (ViewGroup) findViewById(shy.zkwl.plug.R.id.base_left);
        base_left.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }
        );
        base_right_message_img = (TextView) findViewById(shy.zkwl.plug.R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        iv_qr_code = (ImageView) findViewById(shy.zkwl.plug.R.id.iv_qr_code);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            data = b.getString("data");
        }
        doCreateQrCode();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
    void demo(){
        ((Activity) null).startActivity(new Intent(null, MKG_Activity_Play.class));
    }


    private void doCreateQrCode() {
        JSONObject o = null;
        try {
            o = new JSONObject(data);
        } catch (JSONException e) {
        }
        // The amount is freight minus prePayFreight minus goodsDamage, plus driverPrePay, rounded
        // to two decimals. For example 1000 − 300 − 50 gives 650, and adding 100 gives 750.
        double total = MathUtil.sub(
                MathUtil.sub(o.optDouble("freight"), o.optDouble("prePayFreight")),
                o.optDouble("goodsDamage"));

        double carPrice = MathUtil.add(total, o.optDouble("driverPrePay"));

        total = MathUtil.round(carPrice, 2);//取小数两位


        QrCodeHelper.Builder builder = new QrCodeHelper.Builder();
        // Payload fields in order are the literal 2, id, driverId, amount, driverName,
        // vehicleNumber and billNum, for example "2,<id>,<driverId>,750.0,..."; the amount is a
        // double, so it prints with a decimal point.
        builder.setText("2" + "," + o.optString("id") + "," + o.optString("driverId") + "," + total
                + "," + o.optString("driverName") + "," + o.optString("vehicleNumber") + "," + o.optString("billNum"));
        //生成指定大小的不带logo的二维码
        builder.setSize(200, 200);
        Bitmap qrCodeBitmap = builder.bulid().createQrCodeBitmap();
        // If no bitmap is produced, the image view is left as it was.
        if (qrCodeBitmap != null) {
            iv_qr_code.setImageBitmap(qrCodeBitmap);
            iv_qr_code.setVisibility(View.VISIBLE);
        }
    }
}
