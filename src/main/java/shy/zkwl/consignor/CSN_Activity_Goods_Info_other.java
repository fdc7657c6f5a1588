/*
 * Shows one of four driver lists for a single goods posting, picked by the "title" extra of the
 * launching intent, while the "data" extra (a JSON string) supplies the goods "id" that every list
 * request sends as goodsId. onCreate gives the four ShyRecyclerListView instances their row
 * binders and pull-to-refresh callbacks, reads the extras, and calls setList, which shows one list
 * and fires its request. Each request posts a small JSON body through the inherited getHttp,
 * passes the response code to Plug_Tool.forLogin on the network thread, and only on code 0 hands
 * the returned array to that list's adapter on the UI thread. Bargain rows let the consignor
 * accept or reject a freight quote, which posts the new status and then reloads the bargain list.
 * A push listener registered in onCreate reloads the same list when a message with code "14"
 * arrives, and driver rows open CSN_Activity_Driver_Info with the row's JSON.
 */
package shy.zkwl.consignor;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_JiGuang;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

/**
 * Activity for one goods posting's bargain quotes, accepted drivers, contacted drivers or viewing
 * drivers; only one of the four lists is made visible, by setList.
 */
public class CSN_Activity_Goods_Info_other extends ActivityBase implements View.OnClickListener {

    /**
     * Bargain quotes list, filled from the array directly under the response's "data" key.
     */
    ShyRecyclerListView bargainList;
    /**
     * Drivers holding a waybill for this goods, filled from data.list of the waybill driver
     * endpoint.
     */
    ShyRecyclerListView waybillDriverList;
    /**
     * Contacted drivers, filled by URL_consignor_relevance_list with type 1.
     */
    ShyRecyclerListView relevanceDriverList;
    /**
     * Drivers who viewed the posting, filled by URL_consignor_relevance_list with type 2.
     */
    ShyRecyclerListView viewedDriverList;
    /**
     * Raw JSON string from the "data" extra; kept only so onCreate can parse it into dataObject.
     */
    String data;
    /**
     * Goods id read from the "id" key of dataObject and sent as "goodsId" by every list request;
     * it stays null when the extras are absent or the data string fails to parse.
     */
    String id_2;
    JSONObject dataObject;

    /**
     * Back button clicks reach this method because onCreate registers the activity as the
     * listener; it adds nothing and leaves all handling to ActivityBase.onClick.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csn_activity_goods_info_other);
        // base_center_title is an inherited field; it is set here so the title from the extras can
        // be written into it further down.
        base_center_title = (TextView) findViewById(R.id.base_center_title);
        findViewById(R.id.base_left).setOnClickListener(this);
        // Hidden with INVISIBLE rather than GONE, so the header keeps its layout space.
        findViewById(R.id.base_right_message_img).setVisibility(View.INVISIBLE);


        // The layout ids ending 0 to 3 map in order to the bargain, waybill driver, contacted
        // driver and viewed driver lists; setList depends on this mapping.
        bargainList = ((ShyRecyclerListView) findViewById(R.id.shyRecyclerListView0));
        waybillDriverList = ((ShyRecyclerListView) findViewById(R.id.shyRecyclerListView1));
        relevanceDriverList = ((ShyRecyclerListView) findViewById(R.id.shyRecyclerListView2));
        viewedDriverList = ((ShyRecyclerListView) findViewById(R.id.shyRecyclerListView3));
        //议价
        bargainList.setItemView(R.layout.csn_activity_goods_info_item_yijia, new ShyRecyclerListView.OnShyRecyclerListBack() {
            // Binds one bargain quote: driver avatar, name, vehicle number, creation time,
            // location, quoted freight and either a final status label or a handle button.
            @Override
            public void onBindViewHolder(View itemView, final int position, JSONArray dataArray) {
                final JSONObject object = dataArray.optJSONObject(position);
                Plug_Tool.setImageBrowse(CSN_Activity_Goods_Info_other.this.context, itemView.findViewById(R.id.headIcon), object, "headIcon");
                Plug_Tool.setText(itemView.findViewById(R.id.personName), object, "driverName");
                String vehicleNumber = Plug_Tool.optString(object, "vehicleNumber");
                // An empty vehicle number is replaced by the label "未车辆认证", so the field is never
                // left blank for drivers without a verified vehicle.
                vehicleNumber = vehicleNumber.equals("") ? "未车辆认证" : vehicleNumber;
                Plug_Tool.setText(itemView.findViewById(R.id.vehicleNumber), vehicleNumber);
                Plug_Tool.setDataTime(itemView.findViewById(R.id.createDate), object, "createDate", "yyyy-MM-dd HH:mm:ss");

                Plug_Tool.setText(itemView.findViewById(R.id.location), object, "location");

                // optInt yields 0 when "freight" is missing, so such a row reads "报价0元/趟"; a
                // freight of 1500 gives "报价1500元/趟".
                int freight = object.optInt("freight");
                TextView count = (TextView) itemView.findViewById(R.id.count);

                // The colour is set on every bind rather than once in the layout, so each rebound
                // row shows the same blue.
                count.setTextColor(getResources().getColor(R.color.zk_blue));
                Plug_Tool.setText(count, "报价" + freight + "元/趟");

                // Status 2 and 3 are final states: the handle area is hidden and the status text
                // shows "已同意" in green or "已拒绝" in red. Any other value, including 0 when the key
                // is missing, takes the else branch.
                int status = object.optInt("status");
                if (status == 2 || status == 3) {
                    itemView.findViewById(R.id.dispose_view).setVisibility(View.GONE);
                    TextView status_view = (TextView) itemView.findViewById(R.id.status);
                    if (status == 2) {
                        status_view.setText("已同意");
                        status_view.setTextColor(Color.GREEN);
                    }
                    if (status == 3) {
                        status_view.setText("已拒绝");
                        status_view.setTextColor(Color.RED);
                    }
                } else {
                    ((TextView) itemView.findViewById(R.id.status)).setText("");
                    itemView.findViewById(R.id.dispose_view).setVisibility(View.VISIBLE);
                    itemView.findViewById(R.id.dispose).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Offers three buttons in the order 同意, 拒绝, 取消. The callback maps
                            // value "0" to status 2 and "1" to status 3, and every other value
                            // sends nothing.
                            Dialog_Tool.getInstance(context).
                                    showDialog("示例平台",
                                            "是否同意运费报价,同意后将创建运单",
                                            new JSONArray() {{
                                                put("同意");
                                                put("拒绝");
                                                put("取消");
                                            }},
                                            new Dialog_Tool.OnBackButton() {
                                                @Override
                                                public void Onback(String value, JSONArray dataArray) {
                                                    // The bargain id is read when a button is chosen,
                                                    // from the row object captured at bind time, and is
                                                    // sent as the single value of "bargainIds".
                                                    String ids = object.optString("id");
                                                    if (value.equals("0")) {
                                                       URL_v1_consignor_bargain_isThrough(ids, 2);
                                                    }
                                                    if (value.equals("1")) {
                                                        URL_v1_consignor_bargain_isThrough(ids, 3);
                                                    }

                                                }
                                            });
                        }
                    });
                }


            }
        }, null, new ShyRecyclerListView.OnRefresh() {
            // Pull-to-refresh on the bargain list repeats the same request setList sends for the
            // "议价" title.
            @Override
            public void Refresh() {
                URL_consignor_bargain_list();
            }
        });
        //接货司机
        waybillDriverList.setItemView(R.layout.csn_activity_goods_info_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            // Binds a driver who holds a waybill for this goods: avatar, name, vehicle, type and
            // length, location, cooperation count and waybill state, plus call and detail actions.
            @Override
            public void onBindViewHolder(View itemView, final int position, JSONArray dataArray) {
               final JSONObject object = dataArray.optJSONObject(position);
                Plug_Tool.setImageBrowse(CSN_Activity_Goods_Info_other.this.context, itemView.findViewById(R.id.headIcon), object, "headIcon");
                Plug_Tool.setText(itemView.findViewById(R.id.name), object, "name");
                String vehicleNumber = Plug_Tool.optString(object, "vehicleNumber");
                vehicleNumber = vehicleNumber.equals("") ? "未车辆认证" : vehicleNumber;
                Plug_Tool.setText(itemView.findViewById(R.id.vehicleNumber), vehicleNumber);

                String vehicleLength = object.optString("vehicleLength");
                // The vehicle length is read first and passed with a leading "/" as the suffix for
                // the vehicleType value, so both appear in one text view.
                Plug_Tool.setTextInsert(itemView.findViewById(R.id.vehicleType_vehicleLength), object, "vehicleType", "", "/" + vehicleLength);

                Plug_Tool.setText(itemView.findViewById(R.id.location), object, "location");

                // A missing "count" reads as 0, giving "合作0次"; a count of 5 gives "合作5次".
                int count = object.optInt("count");

                Plug_Tool.setText(itemView.findViewById(R.id.count), "合作" + count + "次");

                int status = object.optInt("status");
                // Status indexes this label array directly: 0 取消, 1 运输中, 2 已送达, 3 未支付, 4 已支付. For
                // example, status 3 shows "运单(未支付)".
                String[] stata = new String[]{"取消", "运输中", "已送达", "未支付", "已支付"};
                Plug_Tool.setText(itemView.findViewById(R.id.stata), "运单" + "(" + stata[status] + ")");

                itemView.findViewById(R.id.phone_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The driver's "phone" is used first; when it is empty or the text "null",
                        // the row's "consignorPhone" is dialled instead. The row id goes along to
                        // Plug_Tool.usePhone.
                        String usePhone =  object.optString("phone");
                        if(usePhone == null || usePhone.equals("") ||usePhone.equals("null")){
                            usePhone = object.optString("consignorPhone");
                        }
                        String id = object.optString("id");
                        Plug_Tool.usePhone(context,usePhone,id);
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity's own launch intent is reused, so putExtras merges the new
                        // bundle into its extras: "data" and "driverId" are replaced and other
                        // extras such as "title" are carried to the next screen.
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        String id = object.optString("id");
                        try {
                            // Adds a "driverId" copy of the row's id to the same JSONObject the
                            // adapter holds, so the change stays in the list data and is part of
                            // the serialized "data" extra.
                            object.put("driverId",id);
                        } catch (JSONException e) {

                        }
                        // The whole row, including the added driverId, travels as a JSON string;
                        // the id is also sent on its own as "driverId".
                        bundle.putString("data", String.valueOf(object));
                        bundle.putString("driverId", Plug_Tool.optString(object,"id"));
                        intent.putExtras(bundle);
                        intent.setClass(context, CSN_Activity_Driver_Info.class);
                        startActivity(intent);

                    }
                });

            }
        }, null, new ShyRecyclerListView.OnRefresh() {
            // Pull-to-refresh reloads the waybill driver list with the same goods id.
            @Override
            public void Refresh() {
                URL_consignor_waybill_getDriverDetailsList();
            }
        });
        //已联系司机   已查看司机
        relevanceDriverList.setItemView(R.layout.csn_activity_goods_info_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            // Binds a contacted driver with the same fields and actions as the waybill rows,
            // except that no waybill status text is written.
            @Override
            public void onBindViewHolder(View itemView, int position, JSONArray dataArray) {
              final JSONObject object = dataArray.optJSONObject(position);
                Plug_Tool.setImageBrowse(CSN_Activity_Goods_Info_other.this.context, itemView.findViewById(R.id.headIcon), object, "headIcon");
                Plug_Tool.setText(itemView.findViewById(R.id.name), object, "name");
                String vehicleNumber = Plug_Tool.optString(object, "vehicleNumber");
                vehicleNumber = vehicleNumber.equals("") ? "未车辆认证" : vehicleNumber;
                Plug_Tool.setText(itemView.findViewById(R.id.vehicleNumber), vehicleNumber);

                String vehicleLength = object.optString("vehicleLength");
                Plug_Tool.setTextInsert(itemView.findViewById(R.id.vehicleType_vehicleLength), object, "vehicleType", "", "/" + vehicleLength);

                Plug_Tool.setText(itemView.findViewById(R.id.location), object, "location");

                int count = object.optInt("count");

                Plug_Tool.setText(itemView.findViewById(R.id.count), "合作" + count + "次");

                int status = object.optInt("status");
                String[] stata = new String[]{"取消", "运输中", "已送达", "未支付", "已支付"};

                itemView.findViewById(R.id.phone_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same phone fallback as the waybill rows: "consignorPhone" replaces an
                        // empty or "null" phone.
                        String usePhone =  object.optString("phone");
                        if(usePhone == null || usePhone.equals("") ||usePhone.equals("null")){
                            usePhone = object.optString("consignorPhone");
                        }
                        String id = object.optString("id");
                        Plug_Tool.usePhone(context,usePhone,id);
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same launch of the driver detail screen as the waybill rows, merging row
                        // data into the reused launch intent.
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        String id = object.optString("id");
                        try {
                            object.put("driverId",id);
                        } catch (JSONException e) {

                        }
                        bundle.putString("data", String.valueOf(object));
                        bundle.putString("driverId", Plug_Tool.optString(object,"id"));
                        intent.putExtras(bundle);
                        intent.setClass(context, CSN_Activity_Driver_Info.class);
                        startActivity(intent);

                    }
                });




            }
        }, null, new ShyRecyclerListView.OnRefresh() {
            // Pull-to-refresh asks for relevance type 1, the contacted drivers.
            @Override
            public void Refresh() {
                URL_consignor_relevance_list(1);
            }
        });
        // Binds a driver who viewed the posting; identical to the contacted-driver binder apart
        // from not reading a status at all.
        viewedDriverList.setItemView(R.layout.csn_activity_goods_info_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View itemView, int position, JSONArray dataArray) {
               final JSONObject object = dataArray.optJSONObject(position);
                Plug_Tool.setImageBrowse(CSN_Activity_Goods_Info_other.this.context, itemView.findViewById(R.id.headIcon), object, "headIcon");
                Plug_Tool.setText(itemView.findViewById(R.id.name), object, "name");
                String vehicleNumber = Plug_Tool.optString(object, "vehicleNumber");
                vehicleNumber = vehicleNumber.equals("") ? "未车辆认证" : vehicleNumber;
                Plug_Tool.setText(itemView.findViewById(R.id.vehicleNumber), vehicleNumber);

                String vehicleLength = object.optString("vehicleLength");
                Plug_Tool.setTextInsert(itemView.findViewById(R.id.vehicleType_vehicleLength), object, "vehicleType", "", "/" + vehicleLength);

                Plug_Tool.setText(itemView.findViewById(R.id.location), object, "location");

                int count = object.optInt("count");

                Plug_Tool.setText(itemView.findViewById(R.id.count), "合作" + count + "次");

                itemView.findViewById(R.id.phone_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same phone fallback as the other driver rows.
                        String usePhone =  object.optString("phone");
                        if(usePhone == null || usePhone.equals("") ||usePhone.equals("null")){
                            usePhone = object.optString("consignorPhone");
                        }
                        String id = object.optString("id");
                        Plug_Tool.usePhone(context,usePhone,id);
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same launch of the driver detail screen as the other driver rows.
                        Intent intent = getIntent();
                        Bundle bundle = new Bundle();
                        String id = object.optString("id");
                        try {
                            object.put("driverId",id);
                        } catch (JSONException e) {

                        }
                        bundle.putString("data", String.valueOf(object));
                        bundle.putString("driverId", Plug_Tool.optString(object,"id"));
                        intent.putExtras(bundle);
                        intent.setClass(context, CSN_Activity_Driver_Info.class);
                        startActivity(intent);

                    }
                });


            }
        }, null, new ShyRecyclerListView.OnRefresh() {
            // Pull-to-refresh asks for relevance type 2, the viewing drivers.
            @Override
            public void Refresh() {
                URL_consignor_relevance_list(2);
            }
        });

        //设置显示内容

        Bundle bundle = getIntent().getExtras();
        // Title, goods id and list selection are set only when extras exist and "data" is a
        // non-empty string that parses. Otherwise the title keeps its layout value and no list
        // request is sent.
        if (bundle != null) {
            data = bundle.getString("data");
            if (data != null && !data.equals("")) {
                try {
                    dataObject = new JSONObject(data);
                    id_2 = dataObject.optString("id");
                    String title = bundle.getString("title");
                    base_center_title.setText(title);
                    // The title extra picks the list, so the strings passed by the launching
                    // screen must match the four literals in setList exactly.
                    setList(title);
                } catch (JSONException e) {
                }
            }

        }

        // The listener is registered under this class's simple name. Only push messages whose
        // "code" is "14" trigger a reload of the bargain list; all other codes are ignored.
        Util_JiGuang.getInstance().addOnBack(new Util_JiGuang.OnBackData() {
            @Override
            public void back(JSONObject message) {
                String code = message.optString("code");
                if(code.equals("14")){
                    URL_consignor_bargain_list();
                }

            }
        },CSN_Activity_Goods_Info_other.class.getSimpleName());
    }

    /**
     * Each branch shows one list, hides the other three and sends that list's request. The four
     * titles are distinct, so at most one branch runs; a title matching none leaves the layout's
     * visibility unchanged and loads nothing.
     */
    public void setList(String type){
        if (type.equals("议价")) {
            bargainList.setVisibility(View.VISIBLE);
            waybillDriverList.setVisibility(View.GONE);
            relevanceDriverList.setVisibility(View.GONE);
            viewedDriverList.setVisibility(View.GONE);
            URL_consignor_bargain_list();
        }
        if (type.equals("已接货司机")) {
            bargainList.setVisibility(View.GONE);
            waybillDriverList.setVisibility(View.VISIBLE);
            relevanceDriverList.setVisibility(View.GONE);
            viewedDriverList.setVisibility(View.GONE);
            URL_consignor_waybill_getDriverDetailsList();
        }
        if (type.equals("已联系司机")) {
            waybillDriverList.setVisibility(View.GONE);
            bargainList.setVisibility(View.GONE);
            relevanceDriverList.setVisibility(View.VISIBLE);
            viewedDriverList.setVisibility(View.GONE);
            URL_consignor_relevance_list(1);
        }
        if (type.equals("已查看司机")) {
            waybillDriverList.setVisibility(View.GONE);
            bargainList.setVisibility(View.GONE);
            relevanceDriverList.setVisibility(View.GONE);
            viewedDriverList.setVisibility(View.VISIBLE);
            URL_consignor_relevance_list(2);
        }

    }


    //接货司机

    private void URL_consignor_waybill_getDriverDetailsList() {
        // Requests the drivers holding waybills for this goods. The body is {"goodsId": id_2}, and
        // the reply's data.list replaces waybillDriverList's adapter data.
        JSONObject params = new JSONObject();

        try {
            params.put("goodsId", id_2);
        } catch (JSONException e) {

        }


        // OkHttp runs these callbacks off the main thread, so the success path moves the adapter
        // update into runOnUiThread.
        getHttp(
                BaseManage.URL_v1_consignor_waybill_getDriverDetailsList,
                params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On a network failure only a toast is shown, and the list keeps whatever
                        // it showed before.
                        Util_Toast.show("请求失败");

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body string can be read only once per response, so it is kept in a
                        // final local for the UI-thread runnable.
                        final String json = response.body().string();
                        try {
                            final JSONObject object = new JSONObject(json);
                            final int code = object.optInt("code");
                            // forLogin receives every response code before the success check, so
                            // it sees non-zero codes as well.
                            Plug_Tool.forLogin(CSN_Activity_Goods_Info_other.this.context, code);
                            // Only code 0 updates the list. Any other code, or a body that is not
                            // valid JSON, leaves it unchanged with no message.
                            if (code == 0) {


                                CSN_Activity_Goods_Info_other.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // This endpoint nests the rows under data.list, unlike the
                                        // bargain endpoint, which puts them directly under data.
                                        JSONArray dataArray = object.optJSONObject("data").optJSONArray("list");

                                        waybillDriverList.getShyAdapte().setDataArray(dataArray);

                                    }
                                });


                            }
                        } catch (JSONException e) {
                        }
                    }
                }
        );
    }

    /**
     * Loads either relevance list from one endpoint. Type 1 requests contacted drivers and type 2
     * viewing drivers, and the same value later routes the reply to the matching list.
     */
    private void URL_consignor_relevance_list(final int type) {
        JSONObject params = new JSONObject();

        try {
            params.put("goodsId", id_2);
            params.put("type", type);//1已联系司机 2已查看司机
        } catch (JSONException e) {

        }


        getHttp(
                BaseManage.URL_v1_consignor_relevance_list, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Failure only toasts; neither relevance list is touched.
                        Util_Toast.show("请求失败");

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read into a final local so the runnable on the UI thread can
                        // use the parsed object.
                        final String json = response.body().string();
                        try {
                            final JSONObject object = new JSONObject(json);
                            final int code = object.optInt("code");
                            // forLogin sees the code before the success check, as in the other
                            // requests.
                            Plug_Tool.forLogin(CSN_Activity_Goods_Info_other.this.context, code);
                            if (code == 0) {


                                CSN_Activity_Goods_Info_other.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The rows come from data.list. The captured type then
                                        // decides which adapter receives them, and that adapter is
                                        // told its data changed.
                                        JSONArray dataArray = object.optJSONObject("data").optJSONArray("list");
                                        // The two ifs are exclusive because setList and the
                                        // refresh callbacks only ever pass 1 or 2.
                                        if (type == 1) {

                                            relevanceDriverList.getShyAdapte().setDataArray(dataArray);
                                            relevanceDriverList.getShyAdapte().notifyDataSetChanged();
                                        }
                                        if (type == 2) {

                                            viewedDriverList.getShyAdapte().setDataArray(dataArray);
                                            viewedDriverList.getShyAdapte().notifyDataSetChanged();
                                        }


                                    }
                                });


                            }
                        } catch (JSONException e) {
                        }
                    }
                }
        );
    }

    //议价司机列表
    private void URL_consignor_bargain_list() {
        // Requests the bargain quotes for this goods with {"goodsId": id_2}. It is called from
        // setList, from the bargain list's pull-to-refresh, from the push listener and after every
        // accept or reject.
        JSONObject params = new JSONObject();

        try {
            params.put("goodsId", id_2);
        } catch (JSONException e) {

        }


        getHttp(
                BaseManage.URL_v1_consignor_bargain_list, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // A failed request only toasts; the rows shown before stay in place.
                        Util_Toast.show("请求失败");

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String json = response.body().string();
                        try {
                            final JSONObject object = new JSONObject(json);
                            final int code = object.optInt("code");
                            // forLogin gets the code first; only code 0 replaces the rows.
                            Plug_Tool.forLogin(CSN_Activity_Goods_Info_other.this.context, code);
                            if (code == 0) {


                                CSN_Activity_Goods_Info_other.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Bargain rows sit directly under "data" as an array, not
                                        // under data.list.
                                        JSONArray dataArray = object.optJSONArray("data");

                                        bargainList.getShyAdapte().setDataArray(dataArray);

                                    }
                                });


                            }
                        } catch (JSONException e) {
                        }
                    }
                }
        );
    }

    //设置议价报价
    private void URL_v1_consignor_bargain_isThrough(final String id, final int isThrough) {
        // Posts one bargain decision: "bargainIds" holds a single id string and "status" is 2 for
        // accept or 3 for reject, as chosen in the row dialog.
        JSONObject params = new JSONObject();

        try {
            params.put("bargainIds", id);
            params.put("status", isThrough);
        } catch (JSONException e) {

        }


        getHttp(
                BaseManage.URL_v1_consignor_bargain_isThrough, params, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // On failure the decision is not retried and the row keeps showing its
                        // handle button.
                        Util_Toast.show("请求失败");

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String json = response.body().string();
                        try {
                            final JSONObject object = new JSONObject(json);
                            final int code = object.optInt("code");
                            Plug_Tool.forLogin(CSN_Activity_Goods_Info_other.this.context, code);
                            // Only a code-0 reply leads to a reload, so a rejected decision leaves
                            // the list as it was.
                            if (code == 0) {


                                CSN_Activity_Goods_Info_other.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        JSONArray dataArray = object.optJSONArray("data");

                                        // The reply's "data" array is placed in the list first.
                                        // The full bargain list is then requested again, so once
                                        // that second reply arrives the rows show each quote's
                                        // stored status.
                                        bargainList.getShyAdapte().setDataArray(dataArray);
                                        URL_consignor_bargain_list();

                                    }
                                });


                            }
                        } catch (JSONException e) {
                        }
                    }
                }
        );
    }

    //获取司机信息
    private void URL_consignor_userDriver_getDetails(final JSONObject obj, final String driverId) {
        // Fetches a driver's details by "userId". When the reply has a data.dto object, it opens
        // CSN_Activity_Driver_Info with the given row JSON and driver id; otherwise it shows a
        // one-button notice that the driver information is empty.
        JSONObject params = new JSONObject();
        try {
            params.put("userId", driverId);
        } catch (JSONException e) {

        }
        getHttp(BaseManage.URL_v1_consignor_userDriver_getDetails, params, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only toasts, and no screen is opened.
                Util_Toast.show("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                try {
                    final JSONObject object = new JSONObject(json);
                    int code = object.optInt("code");
                    Plug_Tool.forLogin(CSN_Activity_Goods_Info_other.this.context, code);
                    // Navigation and the dialog both happen on the UI thread, and only when the
                    // code is 0.
                    if (code == 0) {
                        CSN_Activity_Goods_Info_other.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray list = object.optJSONObject("data").optJSONArray("list");
                                final JSONObject driverDto = object.optJSONObject("data").optJSONObject("dto");
                                // optJSONObject returns null when "dto" is missing or not an
                                // object, and the null check sends that case to the notice dialog.
                                if (driverDto != null && !driverDto.equals("null") && !driverDto.equals("")) {
                                    // As with the row taps, the launch intent is reused, so its
                                    // other extras travel along with the new "data" and
                                    // "driverId".
                                    Intent intent = getIntent();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("data", String.valueOf(obj));
                                    bundle.putString("driverId", driverId);
                                    intent.putExtras(bundle);
                                    intent.setClass(CSN_Activity_Goods_Info_other.this.context, CSN_Activity_Driver_Info.class);
                                    startActivity(intent);
                                } else {
                                    // The notice has a single "确定" button, and its callback does
                                    // nothing, so the dialog only informs the user.
                                    Dialog_Tool.getInstance(CSN_Activity_Goods_Info_other.this.context).
                                            showDialog("示例运输",
                                                    "当前司机信息为空",
                                                    new JSONArray() {{
                                                        put("确定");
                                                    }},
                                                    new Dialog_Tool.OnBackButton() {
                                                        @Override
                                                        public void Onback(String value, JSONArray dataArray) {

                                                        }
                                                    });
                                }
                            }
                        });
                    }
                } catch (
                        JSONException e) {
                }
            }
        });
    }

}
