/*
 * Shows a vehicle owner's detail screen from a JSON string passed in the intent extra "data",
 * filling the head image, name, phone and ID number, and offers a title-bar action that hands the
 * phone and id to Plug_Tool.usePhone. onCreate wires the title bar, parses the extra into
 * dataObject and then calls initForm, and the back button finishes the activity.
 */
package shy.zkwl.makecargo;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meltenex.base.manage.base.ActivityBase;

import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

public class MKG_Activity_Consiner_Info extends ActivityBase implements View.OnClickListener {

    String data="";
    /**
     * Starts as an empty object, so a tap on the contact action before or without valid data reads
     * empty strings through optString instead of failing.
     */
    JSONObject dataObject = new JSONObject();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_activity_driver_info);
        base_left = findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        base_right = findViewById(R.id.base_right);
        base_right.setOnClickListener(this);
        base_right_message = findViewById(R.id.base_right_message);

        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("车主详情");

        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        base_right_message = findViewById(R.id.base_right_message);
        base_right_message.setText("联系车主");
        base_right_message.setTextColor(getColor(R.color.zk_blue));
        base_right_message.setVisibility(View.VISIBLE);





        Bundle bd = getIntent().getExtras();
        if (bd!=null){
            data=bd.getString("data");
            // A missing, empty or unparsable extra leaves the form as laid out and dataObject
            // empty, since JSON errors are swallowed.
            if (data!=null&&!data.equals("")){
                try {
                    dataObject= new JSONObject(data);
                    initForm();
                } catch (JSONException e) {

                }
            }

        }
    }

    private void initForm() {
        Plug_Tool.setImageBrowse(context,findViewById(R.id.head_icon),dataObject,"headIcon");
        Plug_Tool.setText(findViewById(R.id.name),dataObject,"name");
        Plug_Tool.setText(findViewById(R.id.phone),dataObject,"phone");
        Plug_Tool.setText(findViewById(R.id.idNumber),dataObject,"idNumber");
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.base_right){
            String phone= dataObject.optString("phone");
            String id=dataObject.optString("id");
            Plug_Tool.usePhone(context,phone,id);
        }
        if (v.getId()==R.id.base_left){
            finish();
        }
    }
}
