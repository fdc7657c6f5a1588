/*
 * Lists goods records handed over as a JSON array string in the "goodsList" extra and returns the
 * one the user taps. Each row shows the loading and unloading areas, goods name, weight in tonnes
 * and company. A tap passes that record to the callback registered on
 * MKG_Activity_Select_Goods_Back, if there is one, and closes the screen. The back control is
 * relabelled as a cancel text with its arrow image hidden.
 */
package shy.zkwl.makecargo;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MKG_Activity_Select_Goods extends ActivityBase implements View.OnClickListener{

    ShyRecyclerListView shyRecyclerListView;
    /**
     * Holds the parsed list; it stays empty if the extra is missing or cannot be parsed.
     */
    JSONArray array = new JSONArray();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mkg_select_goods);
        base_left = (ViewGroup) findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        base_left_back = (TextView)findViewById(R.id.base_left_back);
        base_left_back.setText("取消");
        base_left_back.setVisibility(View.VISIBLE);
        findViewById(R.id.base_left_back_img).setVisibility(View.GONE);
        base_center_title = (TextView)findViewById(R.id.base_center_title);
        base_center_title.setText("选择货源");
        base_right_message_img = (TextView)findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        shyRecyclerListView = (ShyRecyclerListView)findViewById(R.id.shyRecyclerListView);
        shyRecyclerListView.setItemView(R.layout.activity_mkg_select_goods_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, final int position, JSONArray dataArray) {
                final JSONObject object = dataArray.optJSONObject(position);
                TextView titletext = (TextView)view.findViewById(R.id.titletext);
                titletext.setText(object.optString("loadingArea")+"--"+object.optString("unloadingArea"));

                TextView weighttext = (TextView)view.findViewById(R.id.weighttext);
                weighttext.setText(object.optString("goodsName")+" "+object.optString("weight")+"吨 "+object.optString("companyName"));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The callback is read from the shared singleton at tap time, so whichever
                        // caller registered last receives the record; with none set, the screen
                        // just closes.
                        MKG_Activity_Select_Goods_Back.OnBackData onBackData = MKG_Activity_Select_Goods_Back.getInstance().getOnBackData();
                        if(onBackData!=null){
                            onBackData.back(object);
                        }
                        finish();
                    }
                });
            }
        }, null, new ShyRecyclerListView.OnRefresh() {
            // Pull to refresh does nothing here, because the data comes only from the intent.
            @Override
            public void Refresh() {
            }
        });
        getData();
    }
    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    /**
     * Parses the extra once when the screen is created; on a JSON parse error the stack trace is
     * printed and the adapter is not updated.
     */
    void getData(){
        Bundle b = getIntent().getExtras();
        if(b!=null){
            try {
                array = new JSONArray(b.getString("goodsList"));
                shyRecyclerListView.getShyAdapte().setDataArray(array);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }
}
