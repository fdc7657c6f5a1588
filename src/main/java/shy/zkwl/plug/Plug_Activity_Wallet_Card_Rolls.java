/*
 * Shows the driver's coupons split into four lists, one per category, with a button bar that
 * switches which list is visible. onCreate wires the title bar and registers the four
 * ShyRecyclerListView instances in arrayList in category order. It then configures the selector,
 * sets up each list's item binding and loads the data. getListData fetches all coupons in one
 * request, sorts them by their type field into array1 to array4, and hands each array to the
 * matching list's adapter. The right title-bar button opens the purchase screen.
 */
package shy.zkwl.plug;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.AppUtil;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_Wallet_Card_Rolls extends ActivityBase implements View.OnClickListener {
    /**
     * The four lists, one per category, in the same order as buttonsArray; after a selection only
     * the list at the selected index is visible.
     */
    ShyRecyclerListView shyRecyclerListView1,shyRecyclerListView2,
            shyRecyclerListView3,shyRecyclerListView4;

    LinearLayout buttons;
    Plug_View_ButtonSelect buttonSelect;

    /**
     * Button labels in index order 0 to 3: fuel card, tyre, parts and general. Index 0 pairs with
     * list 1 and coupon type 1, and so on up to index 3 with type 4.
     */
    JSONArray buttonsArray = new JSONArray(){{
        put("加油卡");put("轮胎");put("配件");put("通用");
    }};
    /**
     * Index of the button passed to the selector as its starting selection.
     */
    int selectButton = 0;
    /**
     * Filled in onCreate in list order 1 to 4, so a position from the selector callback indexes
     * straight into it.
     */
    ArrayList<ShyRecyclerListView> arrayList =new ArrayList<>();

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.base_right_message){
            // setClass changes this activity's own intent and starts it, so any extras this screen
            // was opened with are passed on to the purchase screen.
            startActivity(getIntent().setClass(context,Plug_Activity_Wallet_Card_Rolls_Purchas.class));
        }
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_wallet_card_rolls);
        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText("我的卡券");
        base_right_message_img = (TextView) findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);

        base_right_message = findViewById(R.id.base_right_message);
        base_right_message.setTextColor(getResources().getColor(R.color.zk_blue));
        base_right_message.setOnClickListener(this);

        base_left = (ViewGroup) findViewById(R.id.base_left);
        base_left.setOnClickListener(this);

        shyRecyclerListView1 = (ShyRecyclerListView) findViewById(R.id.shyRecyclerListView1);
        shyRecyclerListView2 = (ShyRecyclerListView) findViewById(R.id.shyRecyclerListView2);
        shyRecyclerListView3 = (ShyRecyclerListView) findViewById(R.id.shyRecyclerListView3);
        shyRecyclerListView4 = (ShyRecyclerListView) findViewById(R.id.shyRecyclerListView4);

        arrayList.add(shyRecyclerListView1);
        arrayList.add(shyRecyclerListView2);
        arrayList.add(shyRecyclerListView3);
        arrayList.add(shyRecyclerListView4);

        buttons = findViewById(R.id.buttons);
        buttonSelect = findViewById(R.id.buttonSelect);

        // Passes the labels, the start index and three color resources; the callback gets the
        // tapped position and its label.
        buttonSelect.setBusstons(  buttonsArray,selectButton,R.color.zk_blue
                ,R.color.zk_blue_a181,
                R.color.white, new Plug_View_ButtonSelect.onBack() {
                    @Override
                    public void back(int position, String value) {
                        // Shows the list at the tapped position and hides the other three; a
                        // position outside 0 to 3 would hide all of them.
                        for (int i = 0; i < arrayList.size(); i++) {
                            if(i==position){
                                arrayList.get(i).setVisibility(View.VISIBLE);
                            }else {
                                arrayList.get(i).setVisibility(View.GONE);
                            }

                        }
                    }
                });


        // iniListView runs before getListData, so each list has its item layout and binder before
        // any data is set.
        iniListView();
        getListData();
    }
    /**
     * Gives all four lists the same item layout and the same binding steps. They differ only in
     * the icon drawable, and lists 3 and 4 share the tool icon.
     */
    private void iniListView() {
        // Fuel card coupons, type 1.
        shyRecyclerListView1.setItemView(   R.layout.plug_activity_wallet_card_roll_item,  new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray array) {

                // Each row reads one coupon object by position from the data array the list was
                // given.
                JSONObject object = array.optJSONObject(position);
                //卡号
                String number =  object.optString(  "couponNumber");
                // Splits the coupon number into groups of four: f full groups, plus y=1 for a
                // shorter tail. For 10 characters f=2, y=1 and sz=3, so val becomes "1234  5678
                // 90". For 8 characters sz=2 and val is "1234  5678"; an empty number gives sz=0
                // and an empty val.
                int f = number.length()/ 4;
                int y = number .length() % 4== 0 ?0:1;
                int sz = f+y;
                String val = "";
                for (int i = 0; i < sz; i++) {
                    // The last group takes the rest of the string with no trailing separator;
                    // earlier groups are exactly four characters followed by two spaces.
                    if(i==sz-1){
                        val+=number.substring(i*4);
                    }else {
                        val+=number.substring( i*4,(i*4)+4)+"  ";
                    }
                }
                // 店名
                String shopname = object.optString("shopName");
                // The brand is appended in parentheses only when non-empty; otherwise the title is
                // the shop name alone.
                String brand = AppUtil.isEmpty(    object.optString(  "brand")) ?"": "("+  object.optString(  "brand")+")";
                Plug_Tool.setText(view.findViewById(R.id.titles),shopname+brand  );
                Plug_Tool.setText(view.findViewById(R.id.text1),val  );
                // The amount is set from the object's money field by Plug_Tool.setText, unlike the
                // title and number, which are built here first.
                Plug_Tool.setText(view.findViewById(R.id.money),object,"money");

                view.findViewById(R.id.icon_img).setBackgroundResource(R.drawable.gas_station_icon);


                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });



            }
        },null, null);

        // Tyre coupons, type 2.
        shyRecyclerListView2.setItemView(   R.layout.plug_activity_wallet_card_roll_item,  new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray array) {

                JSONObject object = array.optJSONObject(position);
                //卡号
                String number =  object.optString(  "couponNumber");
                int f = number.length()/ 4;
                int y = number .length() % 4== 0 ?0:1;
                int sz = f+y;
                String val = "";
                for (int i = 0; i < sz; i++) {
                    if(i==sz-1){
                        val+=number.substring(i*4);
                    }else {
                        val+=number.substring( i*4,(i*4)+4)+"  ";
                    }
                }
                // 店名
                String shopname = object.optString("shopName");
                String brand = AppUtil.isEmpty(    object.optString(  "brand")) ?"": "("+  object.optString(  "brand")+")";
                Plug_Tool.setText(view.findViewById(R.id.titles),shopname+brand  );
                Plug_Tool.setText(view.findViewById(R.id.text1),val  );
                Plug_Tool.setText(view.findViewById(R.id.money),object,"money");

                // Same binding as the fuel list; only the tyre icon differs.
                view.findViewById(R.id.icon_img).setBackgroundResource(R.drawable.tyre);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });


            }
        },null, null);


        // Parts coupons, type 3.
        shyRecyclerListView3.setItemView(   R.layout.plug_activity_wallet_card_roll_item,  new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray array) {

                JSONObject object = array.optJSONObject(position);
                //卡号
                String number =  object.optString(  "couponNumber");
                int f = number.length()/ 4;
                int y = number .length() % 4== 0 ?0:1;
                int sz = f+y;
                String val = "";
                for (int i = 0; i < sz; i++) {
                    if(i==sz-1){
                        val+=number.substring(i*4);
                    }else {
                        val+=number.substring( i*4,(i*4)+4)+"  ";
                    }
                }
                // 店名
                String shopname = object.optString("shopName");
                String brand = AppUtil.isEmpty(    object.optString(  "brand")) ?"": "("+  object.optString(  "brand")+")";
                Plug_Tool.setText(view.findViewById(R.id.titles),shopname+brand  );
                Plug_Tool.setText(view.findViewById(R.id.text1),val  );
                Plug_Tool.setText(view.findViewById(R.id.money),object,"money");

                // Parts rows use the tool icon.
                view.findViewById(R.id.icon_img).setBackgroundResource(R.drawable.tool);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });


            }
        },null, null);

        // General coupons, type 4, plus type 9 folded in by getListData.
        shyRecyclerListView4.setItemView(   R.layout.plug_activity_wallet_card_roll_item,  new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray array) {

                JSONObject object = array.optJSONObject(position);
                //卡号
                String number =  object.optString(  "couponNumber");
                int f = number.length()/ 4;
                int y = number .length() % 4== 0 ?0:1;
                int sz = f+y;
                String val = "";
                for (int i = 0; i < sz; i++) {
                    if(i==sz-1){
                        val+=number.substring(i*4);
                    }else {
                        val+=number.substring( i*4,(i*4)+4)+"  ";
                    }
                }
                // 店名
                String shopname = object.optString("shopName");
                String brand = AppUtil.isEmpty(    object.optString(  "brand")) ?"": "("+  object.optString(  "brand")+")";
                Plug_Tool.setText(view.findViewById(R.id.titles),shopname+brand  );
                Plug_Tool.setText(view.findViewById(R.id.text1),val  );
                Plug_Tool.setText(view.findViewById(R.id.money),object,"money");

                // Same tool icon as the parts list.
                view.findViewById(R.id.icon_img).setBackgroundResource(R.drawable.tool);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });


            }
        },null, null);





    }




    /**
     * Per-category coupon buffers. They are filled only by getListData, which onCreate calls once,
     * and they are appended to and never cleared.
     */
    JSONArray array1 = new JSONArray();
    JSONArray array2 = new JSONArray();
    JSONArray array3 = new JSONArray();
    JSONArray array4 = new JSONArray();




    private void getListData() {
        JSONObject   jsonObject = new JSONObject();
        // Loads all coupons in one GET with an empty parameter object. A network failure or a
        // non-JSON body shows the load-failed toast, while a nonzero code shows nothing.
        getHttp(BaseManage.URL_v1_driver_userCoupon_list, jsonObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showLoadError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(body);
                    int code = bodyObj.optInt("code");
                    // forLogin receives the code before the success check.
                    Plug_Tool.forLogin(context,code);
                    if (code == 0) {
                        // Sorting and adapter updates run in a runnable posted to the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                JSONArray data = bodyObj.optJSONArray("data");
                                if(data!=null){
                                    // A null or empty data array leaves all four lists as they
                                    // were, with no message.
                                    if(data.length()>0){

                                        // type 9 goes to the fourth list
                                        for (int i = 0; i < data.length(); i++) {
                                            JSONObject suObj = data.optJSONObject(i);
                                            if( suObj!=null ){
                                                // A missing type reads as 0 and is dropped, as is
                                                // any type other than 1 to 4 and 9.
                                                int type =  suObj.optInt("type");
                                                if(type==9){
                                                    type =4;
                                                }
                                                if(type ==1){
                                                    array1.put(suObj);
                                                }
                                                if(type ==2){
                                                    array2.put(suObj);
                                                }
                                                if(type ==3){
                                                    array3.put(suObj);
                                                }
                                                if(type ==4){
                                                    array4.put(suObj);
                                                }
                                            }

                                        }


                                        // Each list's adapter receives its bucket and is told to
                                        // redraw; an empty bucket gives an empty list.
                                        shyRecyclerListView1.getShyAdapte().setDataArray(array1);
                                        shyRecyclerListView1.getShyAdapte().notifyDataSetChanged();
                                        shyRecyclerListView2.getShyAdapte().setDataArray(array2);
                                        shyRecyclerListView2.getShyAdapte().notifyDataSetChanged();
                                        shyRecyclerListView3.getShyAdapte().setDataArray(array3);
                                        shyRecyclerListView3.getShyAdapte().notifyDataSetChanged();
                                        shyRecyclerListView4.getShyAdapte().setDataArray(array4);
                                        shyRecyclerListView4.getShyAdapte().notifyDataSetChanged();

                                    }


                                }
                            }
                        });



                    }

                } catch (JSONException e) {
                    showLoadError();
                }
            }
        });
    }

    /**
     * Posts the toast to the main thread, so it can be called straight from the network callback
     * in onFailure and in the JSON catch.
     */
    private void showLoadError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }

}
