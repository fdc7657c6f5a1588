/*
 * Shows the signed-in driver's profile. onCreate wires the title bar, the edit button, the phone
 * button and the avatar, reads page_type, and fetches the details. A code 0 response replaces
 * dataObject on the UI thread, and initForm fills the views and shows the vehicle and trailer
 * sections only when they have content. Edit forwards page_type and the loaded data to the
 * improve-info screen and closes this one. The phone editor returns through request 1000, which
 * updates the shown number and notifies the invoice-info listener.
 */
package shy.zkwl.makecargo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.util.Util_ImageBrowse;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.MKG_Activity_User_ImproveInfo;
import shy.zkwl.plug.MKG_Activity_User_InvoiceInfo_Back;
import shy.zkwl.plug.Plug_Activity_Me_EditPhone;
import shy.zkwl.plug.Plug_Tool;

public class MKG_Activity_UserInfo extends ActivityBase implements View.OnClickListener {
    /**
     * Bundle.getInt gives 0 when the extra is missing; the value is only forwarded to the edit
     * screen.
     */
    int page_type;
    /**
     * Starts empty so clicks before the load finishes see empty fields; the server's data object
     * replaces it.
     */
    JSONObject dataObject = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_activity_userinfo);
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("用户信息");
        base_right_message_img = findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_left = findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        base_right_message = findViewById(R.id.base_right_message);
        base_right_message.setText("编辑");
        base_right_message.setVisibility(View.VISIBLE);
        base_right_message.setOnClickListener(this);
        edit_phone=findViewById(R.id.edit_phone);
        edit_phone.setOnClickListener(this);
        findViewById(R.id.headIcon).setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            page_type = bundle.getInt("page_type");
        }
        URL_driver_userDriver_getInformation();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.base_right_message) {
            Intent intent = new Intent(context, MKG_Activity_User_ImproveInfo.class);
            intent.putExtra("page_type", page_type);
            intent.putExtra("data", dataObject.toString());
            context.startActivity(intent);
            // This screen closes after starting the editor, so it is not kept underneath the edit
            // screen.
            finish();
        } else if (v.getId() == R.id.headIcon) {
            // The avatar opens a viewer only when a headIcon value exists; otherwise a toast says
            // there is none.
            if (!Plug_Tool.optString(dataObject, "headIcon").equals("")) {
                Util_ImageBrowse.BrowseImage(context, "查看", Plug_Tool.optString(dataObject, "headIcon"), 0).show();
            } else {
                Util_Toast.show("您还没有头像");
            }
        } else if (v.getId() == R.id.identityCardPic) {
            Util_ImageBrowse.BrowseImage(context, "查看", new JSONArray() {{
                put(dataObject.optString("identityCardPic"));
            }}, 0).show();
        }
        else if (v.getId() == R.id.edit_phone) {
            Intent intent = new Intent(context, Plug_Activity_Me_EditPhone.class);
            startActivityForResult(intent, 1000);
        }
    }
    Button edit_phone;
    private void initForm() {
        Plug_Tool.setImageBrowse(context, findViewById(R.id.headIcon), dataObject, "headIcon");
        Plug_Tool.setTextIsHide(findViewById(R.id.name), dataObject, "name", findViewById(R.id.name), new JSONArray());
        Plug_Tool.setTextIsHide(findViewById(R.id.idNumber), dataObject, "idNumber", findViewById(R.id.idNumber), new JSONArray());
        Plug_Tool.setTextIsHide(findViewById(R.id.phone), dataObject, "phone", findViewById(R.id.phone), new JSONArray());
        // The returned strings for the vehicle number, car summary and trailer number decide below
        // whether the car and trailer sections become visible.
        String vn = Plug_Tool.setTextIsHide(findViewById(R.id.vehicleNumber), dataObject, "vehicleNumber", findViewById(R.id.vehicleNumber_view), new JSONArray());
        String vl = Plug_Tool.optString(dataObject, "vehicleLength");
        String vt = Plug_Tool.optString(dataObject, "vehicleType");
        String vto = Plug_Tool.optString(dataObject, "vehicleTonnage");
        try {
            // The car summary is built by joining length, type and tonnage with no separator, for
            // example "A" + "B" + "C" gives "ABC", and is stored under its own key so it can be
            // displayed like any other field.
            dataObject.put("car_message", vl + vt + vto);
        } catch (JSONException e) {
        }
        String cm = Plug_Tool.setTextIsHide(findViewById(R.id.car_message), dataObject, "car_message", findViewById(R.id.car_message_view), new JSONArray());
        String trn = Plug_Tool.setTextIsHide(findViewById(R.id.trailerNumber), dataObject, "trailerNumber", findViewById(R.id.trailerNumber_view), new JSONArray());

        // The car section is shown when either the plate or the summary is non-empty; the trailer
        // section needs a non-empty trailer number.
        if (!vn.equals("") || !cm.equals("")) {
            findViewById(R.id.car_info).setVisibility(View.VISIBLE);
        }
        if (!trn.equals("")) {
            findViewById(R.id.trailer_car_info).setVisibility(View.VISIBLE);
        }
    }

    private void URL_driver_userDriver_getInformation() {
        JSONObject js = new JSONObject();
        getHttp(BaseManage.URL_v1_driver_userDriver_getDetails, js, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                try {
                    final JSONObject j = new JSONObject(body);
                    int co = j.optInt("code");
                    // The response code goes to Plug_Tool.forLogin before the success check, so
                    // every non-failed response passes through it.
                    Plug_Tool.forLogin(context, co);
                    if (co == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The view update is posted to the UI thread because this callback
                                // runs on OkHttp's background thread.
                                dataObject = j.optJSONObject("data");
                                initForm();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON shows a parse-failure toast and leaves the
                    // form empty.
                    Util_Toast.show("数据解析失败");
                }
            }
        });
    }
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a successful return from request 1000 counts; the new number comes from the "respond"
    // extra and goes straight into the phone text view.
    if (requestCode == 1000 && resultCode == RESULT_OK) {
        TextView phone = findViewById(R.id.phone);
        phone.setText(data.getStringExtra("respond"));
        // The invoice-info listener, if one is registered, receives an empty object so it can
        // react to the changed phone.
        if (MKG_Activity_User_InvoiceInfo_Back.getInstance().getOnBackData() != null) {
            MKG_Activity_User_InvoiceInfo_Back.getInstance().getOnBackData().back(new JSONObject());
        }
    }
}
}
