/*
 * Shows a list of gas stations fetched from the server, gives each row its distance from the
 * device's current location, and offers two wheel pickers for a fuel type and a sort order.
 * onCreate wires the header and sets both labels to the first entry of their arrays. It then
 * builds the list adapter and calls getListData. getListData posts {"type":1}; once the response
 * parses, it asks for a location fix, stores it in the shared location field, and only then hands
 * the "list" array to the adapter, so every row bound afterwards measures from that fix. Tapping a
 * row opens MKG_Activity_Gas_Info with the row's JSON as the "data" extra.
 */
package shy.zkwl.makecargo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.Util_Dialog;
import com.zyyoona7.wheel.WheelView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plug.shy.amap.AmapUtil;

import shy.zkwl.plug.Plug_Tool;

/**
 * 加油
 */
public class MKG_Activity_Gas extends ActivityBase implements View.OnClickListener{

    LinearLayout base_left,base_right;
    ShyRecyclerListView shyRecyclerListView;
    TextView type,sort;
    Util_Dialog type_dialog,sort_dialog;
    /**
     * Holds the "data" extra read in onCreate; it stays null when the activity was started without
     * extras or without that key.
     */
    String data=null;
    /**
     * Starts empty, so optDouble("lat") and optDouble("lon") would give NaN here. Rows are bound
     * only after getListData replaces it, because the adapter receives its data in the same
     * callback that assigns this field.
     */
    JSONObject location=new JSONObject();

    /**
     * Fuel types offered in the type picker; entry 0, "-10#柴油", is the label shown when the screen
     * opens.
     */
    ArrayList<String> type_array=new ArrayList<String>(){
        {
            add("-10#柴油");
            add("0#柴油");
            add("92#汽油");
            add("95#汽油");
            add("98#汽油");
            add("89#汽油");
        }
    };
    /**
     * Sort orders offered in the sort picker; entry 0, "距离最近", is the initial label, and a
     * confirmed choice is written as text into sort.
     */
    ArrayList<String> sort_array=new ArrayList<String>(){
        {
            add("距离最近");
            add("价格由低到高");
            add("价格由高到低");
        }
    };

    /**
     * Builds a fresh Util_Dialog on each tap of either picker label. Every other id, base_left
     * included, has no branch here and reaches only the superclass call at the end.
     */
    @Override
    public void onClick(View v) {
        int id=v.getId();
        if (id==R.id.type){
            // The callback receives the dialog's view. There the header's image buttons are hidden
            // and its text buttons are turned into 取消 and 确定 around the wheel.
            type_dialog=new Util_Dialog(context, R.layout.mkg_activity_gas_gasoline, new Util_Dialog.Onback() {
                @Override
                public void back(View dialog_v) {
                    //左中右的View
                    TextView dialog_left_back_img=dialog_v.findViewById(R.id.base_left_back_img);
                    TextView dialog_right_message_img=dialog_v.findViewById(R.id.base_right_message_img);
                    TextView dialog_base_center_title=dialog_v.findViewById(R.id.base_center_title);

                    dialog_left_back_img.setVisibility(View.GONE);
                    dialog_right_message_img.setVisibility(View.GONE);
                    dialog_base_center_title.setText("选择类型");


                    WheelView date_list=dialog_v.findViewById(R.id.date_list);
                    date_list.setSelectedItemTextColor(getResources().getColor(R.color.zk_blue));
                    date_list.setShowDivider(true);
                    // The wheel shows type_array directly, so whatever it has selected is one of
                    // those strings.
                    date_list.setData(type_array);


                    TextView dialog_base_left_back=dialog_v.findViewById(R.id.base_left_back);
                    dialog_base_left_back.setVisibility(View.VISIBLE);
                    dialog_base_left_back.setText("取消");
                    dialog_base_left_back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Refers to the field, so it dismisses the dialog created by the
                            // latest tap.
                            type_dialog.dismiss();
                        }
                    });

                    TextView dialog_base_right_message=dialog_v.findViewById(R.id.base_right_message);
                    dialog_base_right_message.setVisibility(View.VISIBLE);
                    dialog_base_right_message.setText("确定");
                    dialog_base_right_message.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copies the wheel's current selection into the type label; picking
                            // the third entry, for example, sets it to "92#汽油".
                            String type_msg=date_list.getSelectedItemData().toString();
                            type.setText(type_msg);
                            type_dialog.dismiss();
                        }
                    });

                }
            });
            type_dialog.show();
        }

        if (id==R.id.sort){
            // Same construction as the type picker, on the same layout, but filled from sort_array
            // and writing into sort.
            sort_dialog=new Util_Dialog(context, R.layout.mkg_activity_gas_gasoline, new Util_Dialog.Onback() {
                @Override
                public void back(View dialog_v) {
                    //左中右的View
                    TextView dialog_left_back_img=dialog_v.findViewById(R.id.base_left_back_img);
                    TextView dialog_right_message_img=dialog_v.findViewById(R.id.base_right_message_img);
                    TextView dialog_base_center_title=dialog_v.findViewById(R.id.base_center_title);

                    dialog_left_back_img.setVisibility(View.GONE);
                    dialog_right_message_img.setVisibility(View.GONE);
                    dialog_base_center_title.setText("选择筛选");


                    WheelView date_list=dialog_v.findViewById(R.id.date_list);
                    date_list.setSelectedItemTextColor(getResources().getColor(R.color.zk_blue));
                    date_list.setShowDivider(true);
                    date_list.setData(sort_array);


                    TextView dialog_base_left_back=dialog_v.findViewById(R.id.base_left_back);
                    dialog_base_left_back.setVisibility(View.VISIBLE);
                    dialog_base_left_back.setText("取消");
                    dialog_base_left_back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sort_dialog.dismiss();
                        }
                    });

                    TextView dialog_base_right_message=dialog_v.findViewById(R.id.base_right_message);
                    dialog_base_right_message.setVisibility(View.VISIBLE);
                    dialog_base_right_message.setText("确定");
                    dialog_base_right_message.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The selected sort text replaces the label, for example "价格由低到高".
                            String sort_msg=date_list.getSelectedItemData().toString();
                            sort.setText(sort_msg);
                            sort_dialog.dismiss();
                        }
                    });

                }
            });
            sort_dialog.show();
        }


        // Reached after both checks, so the base class still sees every click, including the two
        // handled above.
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        //绘制系统栏背景并使用浅色状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(getResources().getColor(R.color.zk_blue));//设置状态栏颜色
        }
        setContentView(R.layout.mkg_activity_gas);


        base_center_title=findViewById(R.id.base_center_title);
        base_center_title.setText("加油站");

        base_left=findViewById(R.id.base_left);
        base_left.setOnClickListener(this);

        base_right_message_img=findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);

        type=findViewById(R.id.type);
        type.setOnClickListener(this);
        // Both labels start at index 0 of their arrays, matching the first entries their wheels
        // list.
        type.setText(type_array.get(0));
        sort=findViewById(R.id.sort);
        sort.setText(sort_array.get(0));
        sort.setOnClickListener(this);

        // The adapter must exist before getListData runs, because that method's callback fills it.
        setShyRecyclerListView();

        // Extras may be absent, so the bundle is null-checked before "data" is read.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            //获取搜索的参数
            data = bundle.getString("data");
            if (data!=null&&!data.equals("")){
            }
        }
        // Starts the network load; the list stays empty until both the response and a location fix
        // have arrived.
        getListData();
    }

    /**
     * Binds each row of the station list with its image, shopName, a formatted distance and a
     * click that opens the detail screen.
     */
    private void setShyRecyclerListView(){
        shyRecyclerListView=findViewById(R.id.shyRecyclerListView);
        shyRecyclerListView.setItemView(R.layout.mkg_activity_gas_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View itemView, int i, JSONArray list) {

                // Each row is one JSON object from the server's "list" array. Its latitude and
                // longitude are compared with the stored device location.
                JSONObject object=list.optJSONObject(i);
                Plug_Tool.setImageBrowse(context,itemView.findViewById(R.id.item_img),object,"img");
                Plug_Tool.setText(itemView.findViewById(R.id.title),object,"shopName");
                // Distance is divided by 1000 and labelled 公里. "0.00" always keeps two decimals
                // and at least one integer digit: 2350 becomes "2.35公里", and 500 becomes "0.50公里".
                float distance = AmapUtil.SurveyDistance(location.optDouble("lat"),location.optDouble("lon"), object.optDouble("latitude"),object.optDouble("longitude"))/1000;
                DecimalFormat fnum = new DecimalFormat("0.00");
                try {
                    // The formatted text is written back into the row object as "distance_v", so
                    // Plug_Tool.setText can read it like any other key. Rebinding the same row
                    // overwrites it.
                    object.put("distance_v",fnum.format(distance)+"公里");
                } catch (JSONException e) {
                }
                Plug_Tool.setText(itemView.findViewById(R.id.distance),object,"distance_v");


                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reuses this activity's own intent, retargets it at the detail class and
                        // replaces its "data" extra with the row's JSON. MKG_Activity_Gas_Info
                        // parses that string, takes "id" as shopId and uses "latitude"/"longitude"
                        // for its map.
                        Intent intent = getIntent();
                        intent.setClass(context,MKG_Activity_Gas_Info.class);
                        Bundle bundle=new Bundle();
                        bundle.putString("data",object.toString());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
            }
        },null,null);
    }


    /** 获取加油站列表*/
    private void getListData(){
        // The request body is {"type":1}.
        JSONObject jsonObject=new JSONObject();
        try {
            jsonObject.put("type",1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getHttp(BaseManage.URL_v1_wxUser_shop_shopList, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // onResponse runs off the main thread, so all view work below is posted through
                // runOnUiThread.
                String string = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    int code = jsonObject.optInt("code");
                    // forLogin gets the response code on this background thread, before any view
                    // update is posted.
                    Plug_Tool.forLogin(context,code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The location request starts only after the body parsed as JSON, so a
                            // failed parse never triggers it.
                            new AmapUtil().getAmapLocation(context, new AmapUtil.OnAmapLocation() {
                                @Override
                                public void back(JSONObject locationObject) {
                                    // Assigned before setDataArray, so the rows that
                                    // notifyDataSetChanged binds compute their distance from this
                                    // fix.
                                    location=locationObject;
                                    JSONArray list=jsonObject.optJSONArray("list");
                                    shyRecyclerListView.getShyAdapte().setDataArray(list);
                                    shyRecyclerListView.getShyAdapte().notifyDataSetChanged();
                                }
                            });

                        }
                    });
                } catch (JSONException e) {
                    // A body that is not valid JSON ends here with a short toast on the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private void getLocation(){
        new AmapUtil().getAmapLocation(context, new AmapUtil.OnAmapLocation() {
            @Override
            public void back(JSONObject jsonObject) {

            }
        });
    }
}
