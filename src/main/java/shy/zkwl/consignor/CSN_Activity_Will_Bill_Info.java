/*
 * Shows the consignor's view of one waybill: onCreate reads the waybill id and a screen type from
 * the intent and fires two GET requests, one for the waybill details and one for its tracking
 * records. The details response is stored in dataObject and drawn by initDataForm, which also sets
 * which action buttons are visible from the waybill status. The records are grouped by their type
 * field, and each group becomes a titled list in the other_view container. onClick turns taps into
 * further requests (arrival, payment, deposit refund, pay application) or into child screens, and
 * successful actions and returning child screens reload the details. Network callbacks parse JSON
 * off the main thread and use runOnUiThread before touching views or dataObject.
 */
package shy.zkwl.consignor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.ocr.ui.util.DimensionUtil;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_Dialog_Sheet;
import com.meltenex.base.manage.util.Util_Display;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

/**
 * Acts as its own click listener: every wired button, including the title-bar ones, is routed
 * through onClick, which branches on the view id.
 */
public class CSN_Activity_Will_Bill_Info extends ActivityBase implements View.OnClickListener {

    /**
     * Screen mode taken from the launching intent's "type" extra; the value 2 reveals the invoice
     * status row in initDataForm.
     */
    int type;
    /**
     * The "data" object from the last successful details load, holding "waybill", "goods" and
     * "smr" children plus the top-level "vat". It is null until the first load finishes, and
     * onClick ignores taps while it is null.
     */
    JSONObject dataObject;
    /**
     * waybillId comes from the intent and is set to "" when missing; it is sent with the details,
     * records, prepay, balance and pay-application requests.
     */
    String data, waybillId;
    /**
     * Container for the fee rows, cleared and refilled by initDataForm through setCost on every
     * reload.
     */
    LinearLayout cost_view;
    /**
     * Value labels whose parent rows are shown or hidden as a whole by initDataForm, depending on
     * whether a card holder, receiver or driver name is present; the casts assume each parent is a
     * LinearLayout.
     */
    TextView balanceCardHolder_text, receiver_text, payeeDriver_text;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csn_activity_will_bill_info);
        base_center_title = (TextView) findViewById(R.id.base_center_title);
        // Placeholder title; initDataForm later replaces it with the same text plus the status
        // label in parentheses.
        base_center_title.setText("运单详情");
        findViewById(R.id.base_left).setOnClickListener(this);
        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        cost_view = (LinearLayout) findViewById(R.id.cost_view);


        //右侧更多
        base_right_message = findViewById(R.id.base_right_message);
        // The right-hand text button opens the action sheet that onClick builds from the current
        // waybill status.
        base_right_message.setText("更多");
        base_right_message.setVisibility(View.VISIBLE);
        base_right_message.setOnClickListener(this);
        // Action buttons share this activity as their listener; their visibility is set later by
        // initDataForm, and taps made before the first load are dropped by the null check in
        // onClick.
        findViewById(R.id.phone_button).setOnClickListener(this);
        findViewById(R.id.deposit_button).setOnClickListener(this);

        findViewById(R.id.songda).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.userinfo).setOnClickListener(this);
        findViewById(R.id.zhifu).setOnClickListener(this);
        findViewById(R.id.shenqing).setOnClickListener(this);
        findViewById(R.id.pingjia).setOnClickListener(this);


        balanceCardHolder_text = (TextView) findViewById(R.id.balanceCardHolder_text);
        receiver_text = (TextView) findViewById(R.id.receiver_text);
        payeeDriver_text = (TextView) findViewById(R.id.payeeDriver_text);


        // Without extras no request is made, so dataObject stays null and the screen keeps its
        // layout defaults with every tap ignored.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            waybillId = bundle.getString("waybillId");
            type = bundle.getInt("type");
            // A missing id becomes an empty string so the request parameters always carry a string
            // value.
            if (waybillId == null) waybillId = "";
            // The two loads run independently and may finish in either order, because details and
            // records draw into separate containers.
            URL_consignor_waybill();
            URL_v1_consignor_waybillTail_list();


        }


    }


    @Override
    public void onClick(View view) {
        super.onClick(view);
        // 运单数据尚未加载时无可操作内容
        if (dataObject == null) {
            return;
        }
        int id = view.getId();
        // Every branch below reads from this waybill object, taken from the most recent successful
        // details load.
        final JSONObject waybill = dataObject.optJSONObject("waybill");

        if (id == R.id.userinfo) {
            // Reuses the intent that started this screen, so its original extras travel along with
            // the added data and driverId.
            Intent intent = getIntent();
            Bundle bundle = new Bundle();
            bundle.putString("data", waybill.toString());
            bundle.putString("driverId", Plug_Tool.optString(waybill, "driverId"));
            intent.putExtras(bundle);
            intent.setClass(context, CSN_Activity_Driver_Info.class);
            startActivity(intent);

        }

        if (id == R.id.songda) {
            // The arrival request takes the id from the loaded waybill data, not the intent's
            // waybillId.
            Url_consignor_waybill_arrived(  );
        }

        if (id == R.id.cancel) {
            Intent intent = new Intent();
            intent.setClass(context, CSN_Activity_Will_Bill_Info_Cancle.class);

            Bundle bundle = new Bundle();
            bundle.putString("waybillId", Plug_Tool.optString(waybill, "id"));
            intent.putExtras(bundle);
            // Request code 1: when the cancel screen returns, onActivityResult reloads details and
            // records whatever the result code is.
            startActivityForResult(intent, 1);
        }

        if (id == R.id.zhifu) {
            // Only looks up the remaining freight here; the payment is sent after the user
            // confirms an amount in the dialog that the lookup opens.
            Url_v1_consignor_waybill_newWaybillBalance( waybillId );

        }

        if (id == R.id.shenqing) {
            // Posts the pay application; on success the details and records reload and the back
            // listener is notified.
            Url_v1_consignor_waybill_applyPay();
        }
        if (view.getId() == R.id.pingjia) {
            Intent intent = new Intent(context, CSN_Activity_Appraise.class);
            Bundle bundle = new Bundle();
            bundle.putString("data", waybill.toString());
            intent.putExtras(bundle);
            // Also uses request code 1, so returning from the appraisal screen refreshes the form
            // and the appraisal button state.
            startActivityForResult(intent, 1);
        }

        if (view.getId() == R.id.base_right_message) {
            final int status = waybill.optInt("status");

            // Menu items depend on status, e.g. status 2 gives 再来一单, 上传货损信息, 修改运单 and 上传佐证, status
            // 1 adds 预付运费 to those, and status 0 offers only 再来一单.
            JSONArray data = new JSONArray();
            data.put("再来一单");
            if (status == 1) {
                data.put("预付运费");
            }
            if (status == 1 || status == 2 || status == 3) {
                data.put("上传货损信息");
            }
            if (status == 1 || status == 2) {
                data.put("修改运单");
            }
            if (status != 0) {
                data.put("上传佐证");
            }

            Util_Dialog_Sheet.getInstance(context).showDialog(data, new Util_Dialog_Sheet.OnBack() {

                @Override
                public void back(int i, String data, JSONArray jsonArray) {
                    // The callback matches on the chosen label text rather than the index, because
                    // the list length changes with status.
                    if (data.equals("再来一单")) {
                        // Reuses the launching intent, retargeted to the shipping screen, and
                        // hands it the whole detail object rather than only the waybill.
                        Intent intent = getIntent();
                        intent.setClass(context, CSN_Activity_Goods_Ship.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("data", dataObject.toString());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else if (data.equals("预付运费")) {
                        Dialog_Tool.getInstance(context).showDialog("预付运费", "", new JSONArray() {
                            {
                                put("取消");
                                put("确定");
                            }
                        }, new JSONArray() {
                            {
                                put(new JSONObject() {
                                    {
                                        try {
                                            put("title", "运费");
                                            put("type", "8194");
                                            put("key", "amount");
                                            put("hint", "请填写金额");
                                        } catch (JSONException e) {
                                        }
                                    }

                                });
                            }
                        }, new Dialog_Tool.OnBackButtonOrValue() {
                            @Override
                            public void Onback(String string, JSONArray data, JSONObject param) {
                                if (string.equals("1")) {
                                    String amount = param.optString("amount");
                                    // Button index "1" is the second button, 确定; the typed amount
                                    // is posted through the one-argument prepay, which reloads the
                                    // details on success.
                                    Url_consignor_waybill_prePay(amount);
                                }
                            }
                        });
                    } else if (data.equals("上传货损信息")) {
                        Intent intent = new Intent();
                        intent.setClass(context, CSN_Activity_Will_Bill_Info_GoodsLoss.class);

                        Bundle bundle = new Bundle();
                        bundle.putString("waybillId", waybillId);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);

                    } else if (data.equals("修改运单")) {
                            Intent intent = new Intent(context, CSN_Activity_Waybill_Edit.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("data", dataObject.toString());
                            bundle.putString("waybillId", waybillId);
                            intent.putExtras(bundle);
                            // Request code 1001 marks an edit; onActivityResult answers an OK
                            // result for it by notifying the back listener with tag 3.
                            startActivityForResult(intent, 1001);
                    }else if (data.equals("上传佐证")) {
                        Intent intent = new Intent(context, CSN_Activity_Way_Bill_Evidence.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("waybillId", waybillId);
                        // Type 14 matches the 佐证信息 group that the record list renders for key
                        // "14".
                        bundle.putInt("type", 14);
                        bundle.putString("title", "上传佐证");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                    }
                }
            });
        }

        if (view.getId() == R.id.phone_button) {
            String phone = waybill.optString("driverPhone");
            // Android's optString returns "" for a missing key and the text "null" for a JSON
            // null, so both forms stop the call with a toast.
            if (phone == null || phone.equals("") || phone.equals("null")) {
                Util_Toast.show("手机号为空");
                return;
            }
            final String id_ = waybill.optString("id");
            // Passes the waybill id along with the phone number to the call helper.
            Plug_Tool.usePhone(context, phone, id_);
        }

        if (view.getId() == R.id.deposit_button) {
            // Confirmation dialog; only button "1" (确定) sends the deposit refund request.
            Dialog_Tool.getInstance(context).showDialog("掌控车联网", "是否确认退定金?", new JSONArray() {
                {
                    put("取消");
                    put("确定");
                }
            }, new Dialog_Tool.OnBackButton() {
                @Override
                public void Onback(String string, JSONArray data) {
                    if (string.equals("1")) {
                        URL_v1_consignor_waybill_returnDeposit();
                    }
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Details and records reload after any child screen returns, including cancelled ones, so
        // edits, cancellations, evidence and appraisals show up.
        super.onActivityResult(requestCode, resultCode, data);


        URL_consignor_waybill();
        URL_v1_consignor_waybillTail_list();

        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // The back listener lives in a shared holder; when none is registered nothing is sent.
            if (CSN_Activity_Will_Bill_Back.getInstance().getOnBackData() != null) {
                JSONObject object = new JSONObject();
                try {
                    object.put("tag", 3);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                CSN_Activity_Will_Bill_Back.getInstance().getOnBackData().back(object);
            }
        }


    }

    @SuppressLint("SimpleDateFormat")
    private void addOther_list(String title, JSONArray data) {
        // Builds one titled section for a group of records and appends it to other_view; the
        // record-list loader calls it once per recognised group.
        View view = getLayoutInflater().inflate(R.layout.csn_activity_way_bill_info_item, null);
        ShyRecyclerListView recyclerView = (ShyRecyclerListView) view.findViewById(R.id.shyRecyclerList);
        recyclerView.setItemView(R.layout.plug_activity_wallet_card_purchas_item, new ShyRecyclerListView.OnShyRecyclerListBack() {

            @Override
            public void onBindViewHolder(View view, int index, JSONArray jsonArray) {
                try {
                    JSONObject object = jsonArray.optJSONObject(index);
                    // 发布时间
                    final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd HH:mm:ss");
                    // createDate is taken as epoch milliseconds and formatted with MM/dd HH:mm:ss;
                    // the result is written back into the record as createDate_v so setText can
                    // read it by key.
                    Long stamp = object.optLong("createDate");
                    object.put("createDate_v", sdf.format(stamp));
                    Plug_Tool.setText(view.findViewById(R.id.time), object, "createDate_v");

                    LinearLayout images = (LinearLayout) view.findViewById(R.id.images);
                    JSONArray imgUrls = object.optJSONArray("imgUrls");
                    // Each imgUrls entry is an object with an imgUrl field; every URL gets a 100dp
                    // square ImageView with a 10px right margin, added in list order and opened
                    // for browsing by Plug_Tool.
                    if (imgUrls != null && imgUrls.length() > 0) {
                        for (int i = 0; i < imgUrls.length(); i++) {
                            String imgUrl = imgUrls.optJSONObject(i).optString("imgUrl");
                            final ImageView imageView = new ImageView(context);
                            int img_wh = Util_Project.dip2px(context, 100);
                            LinearLayout.LayoutParams wh = new LinearLayout.LayoutParams(img_wh, img_wh);
                            wh.rightMargin = 10;
                            imageView.setLayoutParams(wh);
                            images.addView(imageView);
                            Plug_Tool.setImageBrowse(context, imageView, imgUrl);
                        }

                    }

                    Plug_Tool.setText(view.findViewById(R.id.content), object, "content");

                } catch (JSONException e) {
                }
            }
        }, null, null);
        recyclerView.recyclerView.setHasFixedSize(true); //当它适配器内item大小一致时使用可以提高性能
        // Nested scrolling is off and the list gets an explicit height below, so the outer page
        // does the scrolling and the list shows all its rows.
        recyclerView.recyclerView.setNestedScrollingEnabled(false);

        recyclerView.getShyAdapte().setDataArray(data);
        // Height is 120dp per record, e.g. 3 records give 360dp before conversion to pixels; a
        // group's height grows linearly with its record count.
        int h = Util_Display.dip2px(data.length() * 120);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
        recyclerView.setLayoutParams(layoutParams);


        // Sections stack in other_view in call order; the record-list loader clears the container
        // before adding them.
        LinearLayout outside = (LinearLayout) findViewById(R.id.other_view);
        TextView title_float = (TextView) view.findViewById(R.id.title);
        title_float.setText(title);
        outside.addView(view);
    }


    @SuppressLint("SetTextI18n")
    public void initDataForm() {
        // Draws dataObject into the form and sets button visibility; it is rerun after each
        // successful details load, so every step overwrites what the previous run set.
        JSONObject waybill = dataObject.optJSONObject("waybill");
        JSONObject goods = dataObject.optJSONObject("goods");
        JSONObject smr = dataObject.optJSONObject("smr");

        // 上部信息
        String textVehicle = Plug_Tool.optString(waybill, "vehicleLength") + " " + Plug_Tool.optString(waybill, "vehicleType");
        Plug_Tool.setText(findViewById(R.id.vehicleLength_vehicleType), textVehicle);
        String driverName = Plug_Tool.optString(waybill, "driverName");
        String driverPhone = Plug_Tool.optString(waybill, "driverPhone");
        Plug_Tool.setText(findViewById(R.id.driverName), driverName + "(" + driverPhone + ")");
        Plug_Tool.setText(findViewById(R.id.vehicleNumber), waybill, "vehicleNumber");
        Plug_Tool.setText(findViewById(R.id.goodsName), waybill, "goodsName");
        Plug_Tool.setText(findViewById(R.id.billNum), waybill, "billNum");
        Plug_Tool.setDataTime(findViewById(R.id.dealTime), waybill, "dealTime", "yyyy年MM月dd日 HH:mm:ss");
        Plug_Tool.setText(findViewById(R.id.innerNum), waybill, "innerNum");
        Plug_Tool.setText(findViewById(R.id.invoiceCopyTitle), waybill, "invoiceCopyTitle");



        // 中部信息
        Plug_Tool.setText(findViewById(R.id.loadingname_text), goods.optString("loadingName")+" "+goods.optString("loadingPhone"));
        Plug_Tool.setText(findViewById(R.id.unloadingname_text),goods.optString("unloadingName")+" "+goods.optString("unloadingPhone") );
        Plug_Tool.setText(findViewById(R.id.loadingArea), goods, "loadingArea");
        Plug_Tool.setText(findViewById(R.id.unloadingArea), goods, "unloadingArea");

        // setDataTime writes the formatted date into the view and also returns it; the view is
        // then overwritten with date plus time, separated by two spaces.
        String loadingTime_date = Plug_Tool.setDataTime(findViewById(R.id.loadingTime), goods, "loadingDate", "MM月dd日");
        String loadingTime_time = Plug_Tool.optString(goods, "loadingTime");
        Plug_Tool.setText(findViewById(R.id.loadingTime), loadingTime_date + "  " + loadingTime_time);

        String unloadingTime_date = Plug_Tool.setDataTime(findViewById(R.id.unloadingTime), goods, "unloadingDate", "MM月dd日");
        String unloadingTime_time = Plug_Tool.optString(goods, "unloadingTime");
        Plug_Tool.setText(findViewById(R.id.unloadingTime), unloadingTime_date + "  " + unloadingTime_time);
        // An empty returned date means no loading date, so the combined text is replaced with
        // 时间不限; unloading is handled the same way below.
        if (loadingTime_date.equals("")) {
            Plug_Tool.setText(findViewById(R.id.loadingTime), "时间不限");
        }

        if (unloadingTime_date.equals("")) {
            Plug_Tool.setText(findViewById(R.id.unloadingTime), "时间不限");
        }
        Plug_Tool.setText(findViewById(R.id.carType), goods, "carType");
        // Weight and volume default to 0 when missing and a zero part is dropped, e.g. weight 12.5
        // and volume 0 show 12.5吨, while weight 12.5 and volume 30 show 12.5吨30.0方 with no
        // separator.
        double weight = Plug_Tool.optDouble(waybill, "weight", 0);
        double volume = Plug_Tool.optDouble(waybill, "volume", 0);
        String weight_s = (weight==0)?"":(weight + "吨");
        String volume_s = (volume==0)?"":(volume + "方");
        Plug_Tool.setText(findViewById(R.id.weight), weight_s + volume_s);
        Plug_Tool.setText(findViewById(R.id.container_info), waybill, "container");
        Plug_Tool.setText(findViewById(R.id.spec), waybill, "spec");
        Plug_Tool.setText(findViewById(R.id.handlingMode), goods, "handlingMode");
        Plug_Tool.setImageBrowse(context, findViewById(R.id.headIcon), waybill, "driverHeadIcon");


        //费用信息
        cost_view.removeAllViews();
        setCost("运        费",Plug_Tool.optDouble( waybill,"freight"));
        setCost("预        付",Plug_Tool.optDouble( waybill,"prePayFreight"));
        setCost("垫        付",Plug_Tool.optDouble( waybill,"driverPrePay"));
        setCost("货        损",Plug_Tool.optDouble( waybill,"goodsDamage"));
        setCost("扣        款",Plug_Tool.optDouble( waybill,"cutPayment"));
        // The tax total is read from the top-level data object, not from the waybill like the
        // other fees.
        setCost("价税合计",Plug_Tool.optDouble( dataObject,"vat"));

        String balanceCardHolder = waybill.optString("balanceCardHolder");
        // The card row is shown with holder and number only when a holder name is present,
        // otherwise the whole row is hidden.
        if (!AppUtil.isEmpty(balanceCardHolder)) {
            ((LinearLayout) balanceCardHolder_text.getParent()).setVisibility(View.VISIBLE);
            Plug_Tool.setText(balanceCardHolder_text, balanceCardHolder + " " + waybill.optString("balanceCardNum"));
        } else {
            ((LinearLayout) balanceCardHolder_text.getParent()).setVisibility(View.GONE);
        }

        String receiver = "";
        // The receiver is the first non-null of the driver, employee and consignor collect names;
        // with no smr object it stays empty and the row is hidden.
        if (smr != null) {
            if (!smr.isNull("collectDriverName")) {
                receiver = smr.optString("collectDriverName");
            } else if (!smr.isNull("collectEmployeeName")) {
                receiver = smr.optString("collectEmployeeName");
            } else if (!smr.isNull("collectConsignorName")) {
                receiver = smr.optString("collectConsignorName");
            } else {
                receiver = "";
            }

        }

        if (!AppUtil.isEmpty(receiver)) {
            ((LinearLayout) receiver_text.getParent()).setVisibility(View.VISIBLE);
            receiver_text.setText(receiver);
        } else {
            ((LinearLayout) receiver_text.getParent()).setVisibility(View.GONE);
        }


        // The payee row shows the driver name and phone from the top of the form.
        if (!AppUtil.isEmpty(driverName)) {
            payeeDriver_text.setText(driverName + " " + driverPhone);
        } else {
            ((LinearLayout) payeeDriver_text.getParent()).setVisibility(View.GONE);
        }


        int status = waybill.optInt("status");
        int isRefund = waybill.optInt("isRefund");
        int invoiceStatus = waybill.optInt("invoiceStatus");
        String consignorCompany = waybill.optString("consignorCompany");
        String companyId = waybill.optString("companyId");
        // The deposit block appears only for a nonzero deposit; isRefund 0 offers the refund
        // button, 1 shows the refunded message, and other values leave both as they were.
        Double deposit = waybill.optDouble("deposit", 0);
        if (deposit != 0) {
            Plug_Tool.setText(findViewById(R.id.deposit), deposit + "元");
            findViewById(R.id.deposit_view).setVisibility(View.VISIBLE);
            if (isRefund == 0) {
                findViewById(R.id.deposit_button).setVisibility(View.VISIBLE);
                findViewById(R.id.deposit_message).setVisibility(View.GONE);
            }
            if (isRefund == 1) {
                findViewById(R.id.deposit_button).setVisibility(View.GONE);
                findViewById(R.id.deposit_message).setVisibility(View.VISIBLE);
            }
        }


        // Type 2 from the intent reveals the invoice status row; other types leave the layout
        // default.
        if (type == 2) {
            findViewById(R.id.invoiceStatus_view).setVisibility(View.VISIBLE);
        }

        // Status and invoice codes index these arrays directly, so status is expected in 0..6 and
        // invoiceStatus in 0..4; e.g. status 3 shows 未支付 and invoiceStatus 1 shows 开票中.
        String status_c[] = new String[]{"取消", "运输中", "已送达", "未支付", "已支付", "开票中", "已开票"};
        String invoice_c[] = new String[]{"未开票", "开票中", "未开票", "已开票", ""};
        Plug_Tool.setText(findViewById(R.id.pay_status), status_c[status]);
        Plug_Tool.setText(findViewById(R.id.invoiceStatus), invoice_c[invoiceStatus]);
        base_center_title.setText("运单详情(" + status_c[status] + ")");


        // Both payment buttons start hidden on every run; only status 2 reveals one of them.
        findViewById(R.id.shenqing).setVisibility(View.GONE);
        findViewById(R.id.zhifu).setVisibility(View.GONE);


        if (status == 1) {
            //运输中
            if (Plug_Tool.optInt(waybill, "isPoundsRoom") == 2) {
                findViewById(R.id.songda).setVisibility(View.GONE);
            } else {
                findViewById(R.id.songda).setVisibility(View.VISIBLE);
            }
            findViewById(R.id.cancel).setVisibility(View.VISIBLE);
        } else if (status == 2) {
            //已送达
            findViewById(R.id.songda).setVisibility(View.GONE);
            findViewById(R.id.cancel).setVisibility(View.GONE);
            // With a non-empty company id the shenqing button (pay application) is shown; without
            // one the zhifu button (balance lookup and payment) is shown instead.
            if (companyId != null && !companyId.equals("")) {
                findViewById(R.id.shenqing).setVisibility(View.VISIBLE);
                findViewById(R.id.zhifu).setVisibility(View.GONE);
            } else {
                findViewById(R.id.shenqing).setVisibility(View.GONE);
                findViewById(R.id.zhifu).setVisibility(View.VISIBLE);
            }
        } else if (status == 3) {
            //未支付
            findViewById(R.id.songda).setVisibility(View.GONE);
            findViewById(R.id.cancel).setVisibility(View.GONE);
        } else {
            findViewById(R.id.songda).setVisibility(View.GONE);
            findViewById(R.id.cancel).setVisibility(View.GONE);
        }

        // Appraisal is offered only once the status is past 1 and only while isComment is 0.
        int isComment = Plug_Tool.optInt(waybill, "isComment");
        if (status == 0 || status == 1) {
            findViewById(R.id.pingjia).setVisibility(View.GONE);
        } else {
            if (isComment != 0) {
                findViewById(R.id.pingjia).setVisibility(View.GONE);
            } else {
                findViewById(R.id.pingjia).setVisibility(View.VISIBLE);
            }

        }


    }

    void setCost(String title, String data) {
        // Adds one 40dp row unless the value text is exactly "0"; the value comes from
        // Plug_Tool.optDouble as text and is shown with 元 appended.
        if (!data.equals("0")) {
            LinearLayout template = (LinearLayout) getLayoutInflater().inflate(R.layout.plug_view_cost_item, null);
            template.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DimensionUtil.dpToPx(40)));
            TextView title_ = (TextView) template.findViewById(R.id.title);
            TextView value_ = (TextView) template.findViewById(R.id.value);
            title_.setText(title);
            value_.setText(data + "元");
            cost_view.addView(template);
        }
    }



    /**
     * 运单详情
     */
    private void URL_consignor_waybill() {
        JSONObject param = new JSONObject();
        try {
            // GET with the waybill id; only code 0 replaces dataObject and redraws, while other
            // codes leave the form as it was and unparsable bodies are ignored.
            param.put("id", waybillId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        getHttp(BaseManage.URL_v1_consignor_waybill, param, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                // OkHttp runs callbacks on a background thread, so the toast is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Util_Toast.show("请求失败");

                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    final JSONObject object = new JSONObject(string);
                    final int code = object.optInt("code");
                    // Every parsed response code is handed to Plug_Tool.forLogin before the
                    // success check.
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            public void run() {

                                // dataObject is assigned on the UI thread, the same thread that
                                // reads it in onClick and initDataForm.
                                dataObject = object.optJSONObject("data");
                                initDataForm();

                            }
                        });
                    }
                } catch (JSONException e) {
                }


            }
        });
    }

    /**
     * 请求运单文件接口
     */
    private void URL_file_multi() {
        JSONObject param = new JSONObject();
        // The waybill id is appended to the endpoint path rather than sent as a parameter; a
        // successful body replaces dataObject and redraws the form like the details load does.
        getHttp(BaseManage.URL_v1_file_multi + waybillId, param, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    final JSONObject object = new JSONObject(string);
                    final int code = object.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            public void run() {

                                dataObject = object.optJSONObject("data");
                                initDataForm();

                            }
                        });
                    }
                } catch (JSONException e) {
                }


            }
        });
    }

    /**
     * 送达
     */
    private void Url_consignor_waybill_arrived() {
        JSONObject param = new JSONObject();
        JSONObject waybill = dataObject.optJSONObject("waybill");
        try {

            param.put("waybillId", waybill.optString("id"));
            // Status 2 is the code that initDataForm labels 已送达.
            param.put("status", 2);

        } catch (JSONException e1) {
        }
        getHttp(BaseManage.Url_v1_consignor_waybill_arrived, param, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        Util_Toast.show("请求失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String string = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(string);
                    final int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context, code);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Only a successful response reloads the details and shows the dialog.
                            // Other codes show nothing. Network failures show a toast.
                            if (code == 0) {
                                // Reloading before the dialog means the form already shows the new
                                // status while the dialog is open.
                                URL_consignor_waybill();
                                String msg = bodyObj.optString("msg");
                                // The server msg is appended to 送达 in the dialog text; pressing
                                // the button notifies the back listener with tag 3 so a waiting
                                // screen can react.
                                Dialog_Tool.getInstance(context).showDialog("掌控车联网", "送达" + msg, new JSONArray() {
                                    {
                                        put("确定");
                                    }
                                }, new Dialog_Tool.OnBackButton() {
                                    @Override
                                    public void Onback(String string, JSONArray data) {

                                        runOnUiThread(new Runnable() {
                                            public void run() {
                                                if (CSN_Activity_Will_Bill_Back.getInstance().getOnBackData() != null) {
                                                    JSONObject object = new JSONObject();
                                                    try {
                                                        object.put("tag", 3);
                                                    } catch (JSONException e1) {
                                                        e1.printStackTrace();
                                                    }
                                                    CSN_Activity_Will_Bill_Back.getInstance().getOnBackData().back(object);
                                                }


                                            }
                                        });
                                    }
                                });

                            }

                        }
                    });
                } catch (JSONException e) {
                }


            }
        });
    }

    /**
     * 预付运费
     */
    private void Url_consignor_waybill_prePay(String amount) {
        JSONObject param = new JSONObject();
        try {

            // setParam adds waybillId; the amount is sent as typed, without the empty-to-"0"
            // substitution that the two-argument overload applies.
            Plug_Tool.setParam(param, "waybillId", waybillId);
            param.put("amount", amount);
        } catch (JSONException e1) {
        }
        // POST; success toasts and reloads the details, other codes toast the server msg, and a
        // network failure shows nothing.
        postHttp(BaseManage.Url_v1_consignor_waybill_prePay, param, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String string = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(string);
                    final int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context, code);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (code == 0) {
                                Util_Toast.show("操作成功");
                                URL_consignor_waybill();

                            } else {
                                String msg = bodyObj.optString("msg");
                                Util_Toast.show(msg);
                            }

                        }
                    });
                } catch (JSONException e) {
                }


            }
        });
    }

    /**
     * 退定金
     */
    private void URL_v1_consignor_waybill_returnDeposit() {
        JSONObject param = new JSONObject();
        JSONObject waybill = dataObject.optJSONObject("waybill");
        try {
            // Refunds the full deposit text returned by Plug_Tool.optDouble and names the
            // waybill's updateUser as userName.
            String deposit = Plug_Tool.optDouble(waybill, "deposit");
            String updateUser = waybill.optString("updateUser");

            Plug_Tool.setParam(param, "waybillId", waybillId);
            param.put("amount", deposit);
            param.put("userName", updateUser);
        } catch (JSONException e1) {
        }

        postHttp(BaseManage.URL_v1_consignor_waybill_returnDeposit, param, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String string = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(string);
                    final int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context, code);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (code == 0) {
                                Util_Toast.show("操作成功");
                                URL_consignor_waybill();

                            } else {
                                String msg = bodyObj.optString("msg");
                                // Any nonzero code shows the fixed text 退订失败.
                                Util_Toast.show("退订失败");
                            }

                        }
                    });
                } catch (JSONException e) {
                }


            }
        });
    }

    /**
     * 申请支付
     */
    private void Url_v1_consignor_waybill_applyPay() {
        JSONObject param = new JSONObject();
        try {
            // The stored UserData string is parsed as JSON; if parsing throws, the catch skips the
            // remaining params and the POST is still sent.
            String UserData = Util_Shared_Manage.getString(context, "UserData");
            JSONObject UserData_j = new JSONObject(UserData);

            Plug_Tool.setParam(param, "waybillId", waybillId);
            String employeeId = Util_Shared_Manage.getString(context, "UserName");

            param.put("userName", UserData_j.optString(""));
        } catch (JSONException e1) {
        }

        postHttp(BaseManage.Url_v1_consignor_waybill_applyPay, param, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String string = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(string);
                    final int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context, code);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // Success reloads both details and records, then notifies the back
                            // listener with an empty object, unlike the tag 3 sent after arrival
                            // or an edit.
                            if (code == 0) {
                                Util_Toast.show("操作成功");
                                URL_consignor_waybill();
                                URL_v1_consignor_waybillTail_list();
                                if (CSN_Activity_Will_Bill_Back.getInstance().getOnBackData() != null) {
                                    JSONObject object = new JSONObject();
                                    CSN_Activity_Will_Bill_Back.getInstance().getOnBackData().back(object);
                                }

                            } else {
                                String msg = bodyObj.optString("msg");
                                Util_Toast.show(msg);
                            }

                        }
                    });
                } catch (JSONException e) {
                }


            }
        });
    }

    /**
     * 运单记录列表,按类型分组显示
     */
    private void URL_v1_consignor_waybillTail_list() {
        JSONObject param = new JSONObject();
        try {
            param.put("waybillId", waybillId);
        } catch (JSONException e1) {
        }
        getHttp(BaseManage.URL_v1_consignor_waybillTail_list, param, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(string);
                    final int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context, code);

                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // Cleared before rebuilding so repeated loads replace the sections
                                // instead of appending to them.
                                LinearLayout outside = (LinearLayout) findViewById(R.id.other_view);
                                outside.removeAllViews();

                                JSONArray array = bodyObj.optJSONArray("data");
                                // Groups records by type into an object keyed by the type as text,
                                // e.g. records a, b, c of types 1, 5, 1 give {"1":[a,c],"5":[b]}.
                                JSONObject grouped = new JSONObject();
                                for (int i = 0; i < array.length(); i++) {
                                    JSONObject object = array.optJSONObject(i);
                                    addJsonobjext(grouped, object);
                                }

                                // Sections are added in the order keys() yields; any key outside
                                // "1" to "14" gets no section.
                                Iterator<String> iterator = grouped.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    JSONArray item = grouped.optJSONArray(key);
                                    if (key.equals("1")) {
                                        addOther_list("装车前", item);
                                    } else if (key.equals("2")) {
                                        addOther_list("装车后", item);
                                    } else if (key.equals("3")) {
                                        addOther_list("卸车前", item);
                                    } else if (key.equals("4")) {
                                        addOther_list("卸车后", item);
                                    } else if (key.equals("5")) {
                                        addOther_list("催单记录", item);
                                    } else if (key.equals("6")) {
                                        addOther_list("回单记录", item);
                                    } else if (key.equals("7")) {
                                        addOther_list("货损原因", item);
                                    } else if (key.equals("8")) {
                                        addOther_list("取消原因", item);
                                    } else if (key.equals("9")) {
                                        addOther_list("垫付信息", item);
                                    } else if (key.equals("10")) {
                                        addOther_list("货主通知", item);
                                    } else if (key.equals("11")) {
                                        addOther_list("申诉原因", item);
                                    } else if (key.equals("12")) {
                                        addOther_list("申诉记录", item);
                                    } else if (key.equals("13")) {
                                        addOther_list("扣款信息", item);
                                    } else if (key.equals("14")) {
                                        addOther_list("佐证信息", item);
                                    }
                                }
                            }
                        });

                    }
                } catch (JSONException e) {
                }


            }
        });
    }

    public void addJsonobjext(JSONObject object, JSONObject data) {
        // A record without a type reads as 0 and lands in group "0", which the record-list loader
        // does not render.
        int type = data.optInt("type");
        // An empty string from Plug_Tool.optString with default "" is taken to mean no group
        // exists yet for this type.
        if (Plug_Tool.optString(object, type + "", "").equals("")) {
            JSONArray array = new JSONArray();
            array.put(data);
            try {
                object.put(type + "", array);
            } catch (JSONException e) {
            }
        } else {
            // The array fetched here is the instance already stored under the key, so appending to
            // it grows the group and the put stores the same array again.
            JSONArray array = object.optJSONArray(type + "");
            array.put(data);
            try {
                object.put(type + "", array);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * 查询剩余运费并支付
     */
    private void Url_v1_consignor_waybill_newWaybillBalance(final String waybillId) {
        JSONObject param = new JSONObject();
        try {
            param.put("waybillId", waybillId);
        } catch (JSONException e1) {
        }
        // POST with the id passed in by onClick; success opens an amount dialog showing the
        // balance, other codes toast the server msg.
        postHttp(BaseManage.Url_v1_consignor_waybill_newWaybillBalance, param, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String string = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(string);
                    final int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context, code);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            // The balance is read before the code check; Android's optDouble gives
                            // NaN when data is absent, and it is only displayed on code 0.
                            double balance = bodyObj.optDouble("data");
                            if (code == 0) {

                                Dialog_Tool.getInstance(context).showDialog("支付运费", "剩余运费:" + balance + "元", new JSONArray() {
                                    {
                                        put("取消");
                                        put("确定");
                                    }
                                }, new JSONArray() {
                                    {
                                        put(new JSONObject() {
                                            {
                                                try {
                                                    put("title", "运费");
                                                    put("type", "8194");
                                                    put("key", "amount");
                                                    put("hint", "请填写金额");
                                                } catch (JSONException e) {
                                                }
                                            }

                                        });
                                    }
                                }, new Dialog_Tool.OnBackButtonOrValue() {
                                    @Override
                                    public void Onback(String string, JSONArray data, JSONObject param) {
                                        if (string.equals("1")) {
                                            String amount = param.optString("amount");
                                            // Confirming sends the typed amount through the
                                            // two-argument prepay, which closes this screen on
                                            // success.
                                            Url_v1_consignor_waybill_prePay(waybillId, amount);
                                        }
                                    }
                                });
                            } else {
                                String msg = bodyObj.optString("msg");
                                Util_Toast.show(msg);
                            }

                        }
                    });
                } catch (JSONException e) {
                }


            }
        });
    }

    /**
     * 预付款
     */
    private void Url_v1_consignor_waybill_prePay(String waybillId, String amount) {
        JSONObject param = new JSONObject();
        try {
            Plug_Tool.setParam(param, "waybillId", waybillId);
            // An empty amount is sent as "0", e.g. confirming with the field untouched posts
            // amount 0.
            param.put("amount", amount.equals("") ? "0" : amount);
        } catch (JSONException e1) {
        }
        // Unlike the one-argument prepay this uses GET, and on success it closes the activity
        // instead of reloading.
        getHttp(BaseManage.Url_v1_consignor_waybill_prePay, param, new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String string = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(string);
                    final int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context, code);

                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (code == 0) {
                                Util_Toast.show("操作成功");
                                finish();
                            } else {
                                String msg = bodyObj.optString("msg");
                                Util_Toast.show(msg);
                            }

                        }
                    });
                } catch (JSONException e) {
                }


            }
        });
    }

}
