/*
 * Offers two registration choices over a blurred background image. Each choice opens
 * Plug_Activity_Registered with its "type" extra set: the consignor view uses Plug_Tool.TYPE_GOODS
 * and the makecargo view uses Plug_Tool.TYPE_CAR.
 */
package shy.zkwl.plug;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.meltenex.base.manage.base.ActivityBase;

public class Plug_Activity_Registered_Select extends ActivityBase implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_registered_select);
        findViewById(R.id.base_left).setOnClickListener(this);
        findViewById(R.id.consignor).setOnClickListener(this);
        findViewById(R.id.makecargo).setOnClickListener(this);

        // The background drawable is decoded and blurred with radius 24 by Plug_Tool.blurBitmap
        // before it is shown.
        Bitmap blurBitmap = Plug_Tool.blurBitmap(this, BitmapFactory.decodeResource(getResources(), R.drawable.zkwl_bg), 24f);
        ((ImageView) findViewById(R.id.bg)).setImageBitmap(blurBitmap);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The incoming intent is reused, so its extras go along to the registration screen;
        // putExtras merges, so "type" replaces any earlier value under that key.
        Intent intent=getIntent();
        intent.setClass(context,Plug_Activity_Registered.class);
        if (v.getId()==R.id.consignor){
            Bundle bundle=new Bundle();
            bundle.putInt("type",Plug_Tool.TYPE_GOODS);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        if (v.getId()==R.id.makecargo){
            Bundle bundle=new Bundle();
            bundle.putInt("type",Plug_Tool.TYPE_CAR);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }
}
