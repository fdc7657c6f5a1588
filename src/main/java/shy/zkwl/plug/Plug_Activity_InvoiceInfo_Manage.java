/*
 * Shows the invoice-management menu as a three-column grid built from Plug_Datas.makeBill_manage,
 * and opens a screen for the tapped item. A click compares the item's "title" with three fixed
 * labels to pick the invoice-info list, apply screen or record screen. Each launch reuses this
 * activity's own Intent, so its extras go along. The left header area finishes the activity.
 */
package shy.zkwl.plug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltenex.base.manage.base.ActivityBase;

import org.json.JSONArray;
import org.json.JSONObject;

public class Plug_Activity_InvoiceInfo_Manage extends ActivityBase implements View.OnClickListener {

    RecyclerView recyclerView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_setting);
        findViewById(R.id.base_left).setOnClickListener(this);


        base_right_message = (TextView) findViewById(R.id.base_right_message);
        // The right header text gets a label here but no click listener.
        base_right_message.setText("钱包");


        base_left = (ViewGroup) findViewById(R.id.base_left);
        base_left.setOnClickListener(this);


        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText("发票管理");


        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);


        recyclerView = (RecyclerView) findViewById(R.id.recyclelist);//获取RecyclerView控件
        findViewById(R.id.policy_layout).setVisibility(View.GONE);


        // Three columns per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridLayoutManager);//往RecyclerView对象中添加布局管理器


        final Plug_Adapter_Me_Item plug_view_me_adapter = new Plug_Adapter_Me_Item(context);
        recyclerView.setAdapter(plug_view_me_adapter);

        plug_view_me_adapter.setArrayData(Plug_Datas.makeBill_manage);
        plug_view_me_adapter.notifyDataSetChanged();

        plug_view_me_adapter.setOnRecyclerViewListener(new Plug_Adapter_Me_Item.OnRecyclerViewListener() {
            @Override
            public void onItemClick(int pos) {
                // Reads the array back from the adapter, so pos indexes the data set from
                // makeBill_manage above.
                JSONArray data = plug_view_me_adapter.getArrayData();
                // The target screen is chosen by exact match on the item's title. An item whose
                // title matches none of the three labels does nothing when tapped.
                JSONObject object = data.optJSONObject(pos);


                //发票信息
                if (object.optString("title").equals("发票信息")) {
                    // Reuses the launching Intent and only changes its target class, so extras
                    // such as "data" pass through to the next screen.
                    Intent intent = getIntent();
                    intent.setClass(context, Plug_Activity_InvoiceInfo_List.class);
                    startActivity(intent);
                }

                //申请开票
                if (object.optString("title").equals("申请开票")) {
                    Intent intent = getIntent();
                    intent.setClass(context, Plug_Activity_InvoiceInfo_CanApply.class);
                    startActivity(intent);
                }


                //开票记录
                if (object.optString("title").equals("开票记录")) {
                    Intent intent = getIntent();
                    intent.setClass(context, Plug_Activity_InvoiceInfo_Record.class);
                    startActivity(intent);
                }

            }

            @Override
            public boolean onItemLongClick(int pos) {
                return false;
            }
        });


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            data = bundle.getString("data");
            if (data != null) {
                if (!data.equals("")) {


                }
            }
        }
    }

    /**
     * Holds the "data" extra from the launching Intent, or null when that extra is absent.
     */
    String data;

    @Override
    public void onClick(View v) {
        super.onClick(v);

        // The left header area closes this screen.
        if (v.getId() == R.id.base_left) {
            finish();
        }
    }


}
