/*
 * Shows the consignor's profile. onCreate wires the header and click targets, reads zkwl_type and
 * page_type from the launching intent, and then calls the detail endpoint. The HTTP callback
 * parses the reply off the UI thread, posts the view updates back through runOnUiThread, and keeps
 * the payload in dataObject. That same dataObject is later serialized and handed to the edit
 * screen. A phone change returned under request code 1000 updates the phone field and calls the
 * shared OnBackData listener.
 */
package shy.zkwl.consignor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Activity_Me_EditPhone;
import shy.zkwl.plug.Plug_Tool;

/**
 * 用户信息
 */
public class CSN_Activity_User_Info extends ActivityBase implements View.OnClickListener {
    /**
     * Holds the last profile payload. It starts as an empty object, so tapping edit before the
     * detail call returns passes "{}" to the edit screen.
     */
    JSONObject dataObject=new JSONObject();
    Button edit_phone;
    int zkwl_type;
    int page_type;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csn_activity_user_info);
        base_center_title=(TextView)findViewById(R.id.base_center_title);
        base_center_title.setText("用户信息");
        base_right_message_img=(TextView)findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_left=(ViewGroup)findViewById(R.id.base_left);
        base_left.setOnClickListener(this);

        base_right_message=(TextView)findViewById(R.id.base_right_message);
        base_right_message.setText("编辑");
        base_right_message.setVisibility(View.VISIBLE);
        base_right_message.setOnClickListener(this);
        findViewById(R.id.head_icon).setOnClickListener(this);
        findViewById(R.id.identityCardPic).setOnClickListener(this);
        edit_phone=(Button)findViewById(R.id.edit_phone);
        edit_phone.setOnClickListener(this);
        Bundle bundle=getIntent().getExtras();
        // Without extras, both types keep their default of 0; getInt also yields 0 for a missing
        // key.
        if(bundle!=null){
            zkwl_type=bundle.getInt("zkwl_type");
            page_type=bundle.getInt("page_type");
        }
        findViewById(R.id.car_info).setVisibility(View.GONE);
        // The request is fired only after the layout is set, because the response handler looks up
        // views by id.
        Url_consignor_consignorInfo_detail();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // The edit button forwards both type flags and the current payload as a JSON string, then
        // finishes this screen instead of waiting for a result.
        if(view.getId()==R.id.base_right_message){
            Intent intent=new Intent(context, CSN_Activity_User_ImproveInfo.class);
            intent.putExtra("zkwl_type",zkwl_type);
            intent.putExtra("page_type",page_type);
            intent.putExtra("data",dataObject.toString());
            context.startActivity(intent);
            finish();
        }else if(view.getId()==R.id.edit_phone){
            Intent intent=new Intent(context, Plug_Activity_Me_EditPhone.class);
            // 1000 is the request code that onActivityResult checks to recognise the phone edit
            // result.
            startActivityForResult(intent,1000);
        }
    }

    /**
     * 发货方个人信息详情接口
     */
    private void Url_consignor_consignorInfo_detail() {
        JSONObject jsonObject = new JSONObject();
        getHttp(BaseManage.Url_v1_consignor_consignorInfo_detail, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and parsed on OkHttp's callback thread; only the widget updates
                // below are moved to the UI thread.
                final String data = response.body().string();
                final JSONObject bodyObj;
                try {
                    bodyObj = new JSONObject(data);
                    int Code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context, Code);
                    // A non-zero code leaves the fields unfilled with no message; only a JSON
                    // parse error shows a toast.
                    if (Code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Replaces the empty placeholder, so later edit taps carry the
                                // server payload; each setText call reads one key from it.
                                dataObject=bodyObj.optJSONObject("data");
                                Plug_Tool.setText(findViewById(R.id.name),dataObject,"name");
                                Plug_Tool.setText(findViewById(R.id.identityCardNum),dataObject,"identityCardNum");
                                Plug_Tool.setText(findViewById(R.id.phone),dataObject,"phone");
                                Plug_Tool.setText(findViewById(R.id.businessAddress),dataObject,"businessAddress");
                                Plug_Tool.setImageBrowse(context,findViewById(R.id.head_icon),dataObject,"headIcon");
                                Plug_Tool.setImageDefaultBrowse(context, findViewById(R.id.head_icon), dataObject, "headIcon", R.drawable.info_head);
                                Plug_Tool.setImageDefaultBrowse(context, findViewById(R.id.identityCardPic), dataObject, "identityCardPic", R.drawable.id_card);
                            }
                        });
                    }
                } catch (JSONException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "数据解析失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                // On RESULT_OK the new number comes from the "respond" extra and is written
                // straight into the phone field, without refetching the profile.
                TextView view = findViewById(R.id.phone);
                view.setText(data.getStringExtra("respond"));
                // Tells whichever listener is registered in the shared holder that something
                // changed, passing an empty object; nothing is called if none is set.
                if(CSN_Activity_User_InvoiceInfo_Back.getInstance().getOnBackData()!=null){
                    CSN_Activity_User_InvoiceInfo_Back.getInstance().getOnBackData().back(new JSONObject());
                }
            }
        }
    }
}
