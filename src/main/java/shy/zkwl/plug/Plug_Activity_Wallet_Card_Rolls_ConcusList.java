/*
 * Lists coupon financial records fetched from the server in three lists switched by a tab bar,
 * with a search panel that can take the place of the visible list. onCreate binds the header and
 * views and registers two callbacks on Plug_View_ButtonSelect, one for tab changes and one for the
 * search toggle. It then sets up the row binders and fires a single request, whose result is split
 * by its type field into the three lists. Viewshow tracks whichever list is showing so the search
 * panel can hide it and bring it back. Each tab change also fills the start and end date labels
 * for the chosen range.
 */
package shy.zkwl.plug;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Plug_Activity_Wallet_Card_Rolls_ConcusList extends ActivityBase implements View.OnClickListener{
    LinearLayout buttons ;
    Plug_View_ButtonSelect buttonSelect ;
    /**
     * Tab titles in display order. Position i in this array selects list i in arrayList, and the
     * date callback matches these exact strings.
     */
    JSONArray buttonsArray = new JSONArray(){
        {
            put("今天");put("近七天");put("近一个月");
        }
    };
    /**
     * Index of the tab selected at start. onCreate also defaults Viewshow to list 0, which matches
     * this value.
     */
    int selectButton = 0 ;
    ArrayList<View>arrayList = new ArrayList<>();
    /**
     * The list currently visible. The search toggle hides it while the query panel is open and
     * shows it again on close.
     */
    View Viewshow ;
    EditText query_edit ;
    TextView startDate ;
    TextView endDate ;
    ShyRecyclerListView shyRecyclerListView1,shyRecyclerListView2,shyRecyclerListView3;
    LinearLayout query_ly ;
    @Override
    public void onClick(View view) {
        // Opens the purchase screen by retargeting this activity's own intent, so any extras it
        // carries travel along.
        if (view.getId()==R.id.base_right_message){
            startActivity(getIntent().setClass(context, Plug_Activity_Wallet_Card_Rolls_Purchas.class));
        }
        // Submitting a search hands the typed text to the button bar, then closes the query panel
        // and brings back the current list.
        if (view.getId()==R.id.query_view){
            String query = query_edit.getText().toString();
            buttonSelect.setQureyView(query);
            query_ly.setVisibility(View.GONE);
            Viewshow.setVisibility(View.VISIBLE);
        }
        // Every click, including the two handled above, is also passed to the base class handler.
        // base_left has no branch here, so only that handler can react to it.
        super.onClick(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plug_activity_wallet_card_concus_list);
        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText("消费记录");
        base_right_message_img = (TextView) findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_right_message = (TextView) findViewById(R.id.base_right_message);
        base_right_message.setText("购买卡券");
        // The action keeps its text, colour and listener but starts hidden.
        base_right_message.setVisibility(View.GONE);
        base_right_message.setTextColor(getResources().getColor(R.color.zk_blue));
        base_right_message.setOnClickListener(this);

        base_left = (ViewGroup) findViewById(R.id.base_left);
        base_left.setOnClickListener(this);

        TextView query_view = (TextView) findViewById(R.id.query_view);
        query_view.setOnClickListener(this);
        query_edit = (EditText) findViewById(R.id.query_edit);

        startDate = (TextView) findViewById(R.id.startDate);
        endDate = (TextView) findViewById(R.id.endDate);
        shyRecyclerListView1 = (ShyRecyclerListView) findViewById(R.id.shyRecyclerListView1);
        shyRecyclerListView2 = (ShyRecyclerListView) findViewById(R.id.shyRecyclerListView2);
        shyRecyclerListView3 = (ShyRecyclerListView) findViewById(R.id.shyRecyclerListView3);
        query_ly = (LinearLayout) findViewById(R.id.query_ly);

        // Insertion order sets the tab-to-list mapping used in the tab callback: tab 0 shows list
        // 1, tab 1 list 2, tab 2 list 3.
        arrayList.add(shyRecyclerListView1);
        arrayList.add(shyRecyclerListView2);
        arrayList.add(shyRecyclerListView3);

        buttons = (LinearLayout) findViewById(R.id.buttons);
        buttonSelect = (Plug_View_ButtonSelect) findViewById(R.id.buttonSelect);
        buttonSelect.setSelectButtomLineAndQuery(buttonsArray, selectButton, R.drawable.bottom_line_white, R.drawable.bottom_line_blue, R.color.black, new Plug_View_ButtonSelect.onBack() {
            @Override
            public void back(int position,String title) {
                // Both date labels are recomputed from the current time on each tab choice. A
                // title matching none of the three strings leaves them unchanged.
                long currtime = new Date().getTime();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                if (title.equals("今天")) {
                    String format = simpleDateFormat.format(currtime);
                    startDate.setText(format);
                    endDate.setText(format);
                }
                if (title.equals("近七天")) {
                    // Seven days in milliseconds is 60*60*1000*24*7 = 604,800,000. This is
                    // computed in int arithmetic, stays within int range, and is then subtracted
                    // from the long time, so the start keeps the current time of day.
                    String format1 = simpleDateFormat.format(currtime - 60 * 60 * 1000 * 24 * 7);
                    String format2 = simpleDateFormat.format(currtime);
                    startDate.setText(format1);
                    endDate.setText(format2);
                }
                if (title.equals("近一个月")) {
                    // Setting day 0 makes the lenient calendar roll back to the last day of the
                    // previous month. The range therefore runs from that day to the last day of
                    // the current month, both at the current time of day.
                    Calendar calendar1 = Calendar.getInstance();
                    calendar1.set(Calendar.DAY_OF_MONTH,0);
                    String format1 = simpleDateFormat.format(calendar1.getTime());
                    Calendar calendar2 = Calendar.getInstance();
                    calendar2.set(Calendar.DAY_OF_MONTH,calendar2.getActualMaximum(Calendar.DAY_OF_MONTH));
                    String format2 = simpleDateFormat.format(calendar2.getTime());
                    startDate.setText(format1);
                    endDate.setText(format2);
                }
                // Shows only the list at the chosen position and records it in Viewshow. With
                // three lists, a position of 3 or more hides them all and leaves Viewshow
                // unchanged.
                for (int i = 0; i < arrayList.size(); i++) {
                    if (i == position) {
                        arrayList.get(i).setVisibility(View.VISIBLE);
                        Viewshow = arrayList.get(i) ;
                    } else arrayList.get(i).setVisibility(View.GONE);
                }
            }
        }, new Plug_View_ButtonSelect.onQureyBack() {
            @Override
            public void back(String inputStr,String state) {
                // Any state other than the close string opens the query panel in place of the
                // list. The input text is not used here.
                if (!state.equals("关闭")){
                    query_ly.setVisibility(View.VISIBLE);
                    Viewshow.setVisibility(View.GONE);
                }else {
                    query_ly.setVisibility(View.GONE);
                    Viewshow.setVisibility(View.VISIBLE);
                }
            }
        });
        iniListView();
        getListData();
        // Default visible list, set after all setup. Until this line the field is null, and the
        // search toggle reads it.
        Viewshow = arrayList.get(0);
    }

    private void iniListView() {
        shyRecyclerListView1.setItemView(R.layout.plug_activity_wallet_card_roll_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(final View view, int position, JSONArray dataArray) {
                JSONObject dataObject = dataArray.optJSONObject(position);
                //设置内容
                String couponNumber = dataObject.optString("couponNumber");
                // Splits the number into groups of four separated by two spaces. For a
                // 10-character number, length is 2 and i1 is 1, so size is 3, giving "1234  5678
                // 90". For 8 characters, size is 2.
                int length = couponNumber.length() / 4;
                int i1 = couponNumber.length() % 4 == 0 ? 0 : 1 ;
                int size = length+i1;
                String couponstr = "";
                for (int i = 0; i < size; i++) {
                    if (i == size-1){
                        // The last group takes the remainder without a trailing gap. An empty
                        // number gives size 0 and an empty string.
                        couponstr += couponNumber.substring(i * 4);
                    }else couponstr += couponNumber.substring(i * 4, i * 4 + 4)+"  ";
                }

                String shopName = dataObject.optString("shopName");
                String brand = "";
                // The brand is appended in parentheses only when AppUtil reports it non-empty, so
                // the title reads shop name followed by "(brand)".
                if (!AppUtil.isEmpty(dataObject.optString("brand"))) {
                    brand = "(" + dataObject.optString("brand") + ")";
                }
                Plug_Tool.setText(view.findViewById(R.id.titles), shopName + brand);
                Plug_Tool.setText(view.findViewById(R.id.text1), couponstr);
                Plug_Tool.setText(view.findViewById(R.id.money), dataObject, "money");

            }
        }, null, null);

        shyRecyclerListView2.setItemView(R.layout.plug_activity_wallet_card_purchas_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray dataArray) {
            }
        }, null, null);

        shyRecyclerListView3.setItemView(R.layout.plug_activity_wallet_card_roll_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray dataArray) {
            }
        }, null, null);
    }

    /**
     * Buckets for records of type 1, 2 and 3. They are only appended to, so a second call would
     * add to earlier results.
     */
    JSONArray array1 = new JSONArray();
    JSONArray array2 = new JSONArray();
    JSONArray array3 = new JSONArray();
    private void getListData() {
        String token = Util_Shared_Manage.getString(context, "Token");
        String timestamp =Util_Shared_Manage.getString(context, "timestamp");
        JSONObject dataObject = new JSONObject();
        // The request body is an empty object. A network failure is ignored, which leaves the
        // lists as they were.
        getHttp(BaseManage.URL_v1_driver_userCoupon_financials, dataObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // OkHttp delivers this off the main thread, so list updates are posted with
                // runOnUiThread. The parsed object is final so the runnable can read it.
                final String str = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(str);
                    int code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray dataArray = jsonObject.optJSONArray("data");
                                // A missing or empty data array leaves all three adapters
                                // untouched. Records of any other type, including a missing type
                                // read as 0, are dropped.
                                if (dataArray != null && dataArray.length() > 0) {
                                    for (int i = 0; i < dataArray.length(); i++) {
                                        JSONObject dataObject = dataArray.optJSONObject(i);
                                        if (dataObject != null) {
                                           int type = dataObject.optInt("type");
                                           if (type==1)array1.put(dataObject);
                                           if (type==2)array2.put(dataObject);
                                           if (type==3)array3.put(dataObject);
                                        }
                                    }
                                    // Each adapter receives its bucket array and is told to
                                    // redraw.
                                    shyRecyclerListView1.getShyAdapte().setDataArray(array1);
                                    shyRecyclerListView1.getShyAdapte().notifyDataSetChanged();
                                    shyRecyclerListView2.getShyAdapte().setDataArray(array2);
                                    shyRecyclerListView2.getShyAdapte().notifyDataSetChanged();
                                    shyRecyclerListView3.getShyAdapte().setDataArray(array3);
                                    shyRecyclerListView3.getShyAdapte().notifyDataSetChanged();
                                }
                            }
                        });

                    }
                } catch (JSONException e) {

                }
            }
        });
    }
}
