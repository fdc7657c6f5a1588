/*
 * Shows a driver's name, phone, ID number and head image taken directly from the intent's "data"
 * JSON string, with no network call. onCreate binds the views and passes the parsed object to
 * initDataForm. The right title-bar button dials the phone text currently displayed, and the left
 * one finishes the activity.
 */
package shy.zkwl.makecargo;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.util.Util_Glide;

import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

public class MKG_Activity_DriverInfo extends ActivityBase implements View.OnClickListener{
    /**
     * base_left and base_right share names with fields the other screens use from ActivityBase.
     * Declaring them here hides those fields, so onCreate assigns only these copies.
     */
    View
            base_left,
            base_right,
            base_center,
            user_info;
    TextView
            name,
            phone,
            card_id;
    ImageView
            head_icon;
    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.base_left){finish();}

        if (v.getId()==R.id.base_right){
            String phone_value = phone.getText().toString();
            // The number comes from the phone TextView, so it is whatever initDataForm displayed
            // and may be empty; an empty string is passed as the id.
            Plug_Tool.usePhone(context,phone_value,"");

        }


    }
    String data=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_activity_driver_info);
        base_left=findViewById(R.id.base_left);
        base_right=findViewById(R.id.base_right);
        base_left.setOnClickListener(this);
        base_right.setOnClickListener(this);
        base_center=findViewById(R.id.base_center);
        user_info=findViewById(R.id.user_info);
        name=findViewById(R.id.name);
        phone=findViewById(R.id.phone);
        card_id=findViewById(R.id.card_id);
        head_icon=findViewById(R.id.head_icon);
        Bundle bundle=getIntent().getExtras();
        if (bundle!=null){
            data=bundle.getString("data");
            if (data!=null&&!data.equals("")){
                try {
                    initDataForm(new JSONObject(data));
                } catch (JSONException e) {
                }
            }
        }
    }
    /**
     * Each value that is missing or JSON null becomes an empty string before display, and an empty
     * head URL leaves the image view as laid out.
     */
    public  void initDataForm(JSONObject object){
        String name_value= object.optString("name");
        if (name_value==null||name_value.equals("null")){name_value="";}
        name.setText(name_value);
        String phone_value= object.optString("phone");
        if (phone_value==null||phone_value.equals("null")){phone_value="";}
        phone.setText(phone_value);
        String card_value= object.optString("idNumber");
        if (card_value==null||card_value.equals("null")){card_value="";}
        card_id.setText(card_value);
        String head_value= object.optString("headIcon");
        if (head_value==null||head_value.equals("null")){head_value="";}
        setImage(head_icon,head_value);
    }

    /**
     * Loads through Glide bypassing both memory and disk caches, so every call fetches the image
     * anew, with a 0.1-scale thumbnail shown while the full image loads.
     */
    public void  setImage(ImageView image, String url){
        if (!url.equals("")){
            Util_Glide.CreatedGlide().load(url).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).thumbnail(0.1f).into(image);
        }
    }
    public void  setText(TextView textView,String string){
        if (string==null||string.equals("null")){string="";}
        textView.setText(string);
    }
}
