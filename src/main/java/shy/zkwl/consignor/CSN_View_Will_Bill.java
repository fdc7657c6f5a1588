/*
 * Shows a consignor's waybills in four tabbed lists, one per waybill status, and lets each row
 * start follow-up actions. Each ShyRecyclerListView is filled by Url_consignor_waybill_list, which
 * asks the server for 30 rows at a time and uses a per-list page counter that load-more raises,
 * refresh resets and a network failure rolls back. Tab taps from setSelectButton only switch which
 * list is visible. A search submit, a Util_JiGuang payload with code "4", and either of two back
 * singletons reset all four counters and reload every list. Row buttons open other activities or
 * send arrived, applyPay, newWaybillBalance and prePay requests, and a successful request reloads
 * the list it affects. Every HTTP call, UI-thread hop and activity start goes through the weak
 * reference to the hosting ActivityBase, so the constructing context must be that type.
 */
package shy.zkwl.consignor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.MathUtil;
import com.meltenex.base.manage.util.Util_Dialog_Sheet;
import com.meltenex.base.manage.util.Util_JiGuang;
import com.meltenex.base.manage.util.Util_Toast;
import com.meltenex.base.manage.util.View_Query;
import com.meltenex.base.manage.util.View_select_Button_H;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

/**
 * A view that shows waybills for the consignor side. Clicks on the header's right button arrive in
 * onClick, which passes them to CSN_View_Base. It is built entirely in code by init, so all three
 * constructors give the same result whether the view is created from code or from XML.
 */
public class CSN_View_Will_Bill extends CSN_View_Base implements View.OnClickListener {
    /**
     * Holds the host activity only weakly. Every network call (getHttp or postHttp), every
     * runOnUiThread, every startActivity and every resource lookup reads it through get(), so all
     * of them need the host to still be reachable.
     */
    WeakReference<ActivityBase> weakReference;

    View view;
    /**
     * A single scroll-to-top button shared by all four lists. Its click listener is replaced each
     * time a list comes to rest away from its first row, so a tap acts on whichever list settled
     * most recently.
     */
    Button toTopBtn;
    View_select_Button_H view_select_button_h;
    /**
     * The digit in each name is the status value sent as "status" by Url_consignor_waybill_list,
     * and the same digit names its page counter. List 0 is cancelled, 1 is in transit, 2 is paid
     * and 3 is unpaid.
     */
    ShyRecyclerListView shyRecyclerListView0, shyRecyclerListView1, shyRecyclerListView2, shyRecyclerListView3;
    String select_str = "";
    int checkStatus = 0;
    /**
     * The page counters start at 1. A request uses offset (page - 1) * 30, so page1 = 3 asks for
     * rows 60 to 89. A counter never drops below 1, because the failure rollback in
     * Url_consignor_waybill_list only lowers it when it is above 1.
     */
    int page0 = 1, page1 = 1, page2 = 1, page3 = 1;
    View_Query view_query;
    /**
     * The latest search text, recorded on every edit but sent only when a list request is built.
     * It stays null until the user types. A null value passed to org.json's put removes the key,
     * so until then requests carry no "textVal" at all.
     */
    String textVal;

    /**
     * Each of the three constructors first lets the superclass handle the attributes, then calls
     * init. Because init casts the context to ActivityBase, creating this view with any other
     * context throws ClassCastException.
     */
    public CSN_View_Will_Bill(Context context) {
        super(context);
        init(context);
    }

    public CSN_View_Will_Bill(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CSN_View_Will_Bill(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Wiring runs in a fixed order. The layout is inflated and the header and search box are set
     * up, then the four lists are located. setSelectButton and setListView run before the first
     * fetch, so every list already has its item binder and callbacks when responses come back.
     * Last, three outside callbacks are registered, each of which resets the paging and reloads
     * the lists.
     */
    private void init(Context context) {
        // The cast happens here, once, and the result is kept only as a weak reference. No strong
        // reference to the activity is held anywhere in this view.
        weakReference = new WeakReference<>((ActivityBase) context);
        // Inflating with a null root means the layout_* attributes on the layout's root are
        // ignored. The inflated tree is then added as this view's only child, and all later
        // lookups are done inside it.
        view = LayoutInflater.from(context).inflate(R.layout.csn_view_will_bill, null);
        addView(view);
        // Here findViewById is called on this ViewGroup rather than on the inflated child. It
        // still finds the header buttons because the child was added just before. The left header
        // button is hidden.
        findViewById(R.id.base_left).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.base_center_title)).setText("运单");
        findViewById(R.id.base_right).setOnClickListener(this);
        toTopBtn = view.findViewById(R.id.toTopBtn);
        toTopBtn.setVisibility(View.GONE);
        view_select_button_h = view.findViewById(R.id.view_select_button_h);
        view_query = view.findViewById(R.id.view_query);
        // The search box has two callbacks. editChang only stores the text and sends nothing. back
        // is the submit action, and it reloads all lists with whatever text was stored last.
        view_query.setOnBack(new View_Query.OnBack() {
            @Override
            public void editChang(String s) {
                textVal = s;
            }

            @Override
            public void back(String s) {
                // Submitting a search reloads all four tabs with the current textVal. Each tab's
                // page counter is reset to 1 first.
                page0 = page1 = page2 = page3 = 1;
                // The four requests run asynchronously, so they can finish in any order. This does
                // no harm, because each response only touches the list and page counter that match
                // its own type.
                Url_consignor_waybill_list(1);
                Url_consignor_waybill_list(3);
                Url_consignor_waybill_list(2);
                Url_consignor_waybill_list(0);
            }
        });
        // These lookups must come before setListView and the initial fetch, because both of those
        // use the list fields directly.
        shyRecyclerListView0 = view.findViewById(R.id.shyRecyclerListView0);
        shyRecyclerListView1 = view.findViewById(R.id.shyRecyclerListView1);
        shyRecyclerListView2 = view.findViewById(R.id.shyRecyclerListView2);
        shyRecyclerListView3 = view.findViewById(R.id.shyRecyclerListView3);
        // The tab strip is built before any list data arrives. Switching tabs only changes which
        // list is visible and sends no request.
        setSelectButton();
        setListView();
        // Initial load of all four lists at page 1. No search text has been stored yet, so these
        // requests carry no textVal filter.
        Url_consignor_waybill_list(1);
        Url_consignor_waybill_list(3);
        Url_consignor_waybill_list(2);
        Url_consignor_waybill_list(0);
        // The listener is registered with this class's simple name as its key. optString returns
        // an empty string for a missing "code" key, so a payload without a code is simply ignored.
        // Only code "4" resets all four counters and reloads every list.
        Util_JiGuang.getInstance().addOnBack(new Util_JiGuang.OnBackData() {
            @Override
            public void back(JSONObject object) {
                String code = object.optString("code");
                if (code.equals("4")) {
                    page0 = page1 = page2 = page3 = 1;
                    Url_consignor_waybill_list(1);
                    Url_consignor_waybill_list(3);
                    Url_consignor_waybill_list(2);
                    Url_consignor_waybill_list(0);
                }
            }
        }, CSN_View_Will_Bill.class.getSimpleName());

        // When the CSN_Activity_Will_Bill_Back singleton reports back, all four lists reload from
        // page 1. The payload object is not read, so any callback triggers the full reload.
        CSN_Activity_Will_Bill_Back.getInstance().setOnBack(new CSN_Activity_Will_Bill_Back.OnBackData() {
            @Override
            public void back(JSONObject object) {
                page0 = page1 = page2 = page3 = 1;
                Url_consignor_waybill_list(1);
                Url_consignor_waybill_list(3);
                Url_consignor_waybill_list(2);
                Url_consignor_waybill_list(0);
            }
        });

        // Works the same way for the detail screen's back singleton. Its callback also ignores the
        // payload and reloads all four lists from page 1.
        CSN_Activity_Will_Bill_Info_Back.getInstance().setOnBack(new CSN_Activity_Will_Bill_Info_Back.OnBackData() {
            @Override
            public void back(JSONObject object) {
                page0 = page1 = page2 = page3 = 1;
                Url_consignor_waybill_list(1);
                Url_consignor_waybill_list(3);
                Url_consignor_waybill_list(2);
                Url_consignor_waybill_list(0);
            }
        });

    }

    /**
     * No view-specific handling happens here. The header's right button reaches this method only
     * to be passed to CSN_View_Base.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Sets up all four lists with the same item layout, csn_activity_will_bill_item. Because of
     * that, each binder has to show, hide or relabel the shared controls to suit its own tab. Each
     * list also gets load-more and refresh callbacks that change only its own page counter. At the
     * end, a scroll listener on each list drives the shared to-top button.
     */
    public void setListView() {
        // The in-transit list (status 1). Its rows offer a more-actions sheet, a ship screen,
        // arrival confirmation, a detail page and a call to the driver.
        shyRecyclerListView1.setItemView(R.layout.csn_activity_will_bill_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray dataArray) {
                JSONObject object = dataArray.optJSONObject(position);

                Plug_Tool.setText(view.findViewById(R.id.driverName), object, "driverName");
                // The route text is loadingArea, then " —— ", then unloadingArea. optString turns
                // a missing end into an empty string, so the separator is still shown.
                Plug_Tool.setText(view.findViewById(R.id.loadingArea), object.optString("loadingArea") + " —— " + object.optString("unloadingArea"));
                // The shared layout has an offer button, and every tab hides it.
                view.findViewById(R.id.offer_button).setVisibility(View.GONE);

                String goodsName = Plug_Tool.optString(object, "goodsName", "");
                // This Plug_Tool.optDouble call takes a fallback of 0, so a missing weight, volume
                // or freight is formatted as "0".
                double weightDo = Plug_Tool.optDouble(object, "weight", 0);
                double volumeDo = Plug_Tool.optDouble(object, "volume", 0);
                double freightDo = Plug_Tool.optDouble(object, "freight", 0);

                // The pattern "##0.##" keeps at least one integer digit and at most two decimals,
                // and drops trailing zeros. For example, 12.50 becomes "12.5", 3.456 becomes
                // "3.46" and 0 becomes "0".
                DecimalFormat decimalFormat = new DecimalFormat("##0.##");
                String weight = decimalFormat.format(weightDo);
                String volume = decimalFormat.format(volumeDo);
                String freight = decimalFormat.format(freightDo);

                // Weight and volume are left out when they format to "0". For example, goodsName
                // "A" with weight 12.5 and volume 0 shows "A12.5吨", and with volume 2 as well it
                // shows "A12.5吨2方".
                Plug_Tool.setText(view.findViewById(R.id.w_v_f), goodsName + (weight.equals("0") ? "" : weight + "吨") +
                        (volume.equals("0") ? "" : volume + "方"));
                // Freight is shown even when it is zero, for example "运费￥0".
                Plug_Tool.setText(view.findViewById(R.id.freight), "运费￥" + freight);
                Plug_Tool.setText(view.findViewById(R.id.vehicleType), object, "vehicleType");
                Plug_Tool.setImageBrowse(weakReference.get(), view.findViewById(R.id.driverHeadIcon), object, "driverHeadIcon");
                ((TextView) view.findViewById(R.id.freight)).setTextColor(weakReference.get().getResources().getColor(R.color.black));
                // Values of "不限" are not shown in the length and cvehicleType fields; those
                // fields are cleared instead.
                if (!object.optString("vehicleLength").equals("不限")) {
                    Plug_Tool.setText(view.findViewById(R.id.vehicleLength), object, "vehicleLength");
                } else {
                    Plug_Tool.setText(view.findViewById(R.id.vehicleLength), "");
                }
                // vehicleType was already written unconditionally a few lines above. So when it
                // equals "不限", that value stays visible on this tab, unlike vehicleLength and
                // cvehicleType, which are cleared.
                if (!object.optString("vehicleType").equals("不限")) {
                    Plug_Tool.setText(view.findViewById(R.id.vehicleType), object, "vehicleType");
                }

                if (!object.optString("vehicleType").equals("不限")) {
                    Plug_Tool.setText(view.findViewById(R.id.vehicleType), object, "vehicleType");
                }

                if (!object.optString("cvehicleType").equals("不限")) {
                    Plug_Tool.setText(view.findViewById(R.id.cvehicleType), object, "cvehicleType");
                } else {
                    Plug_Tool.setText(view.findViewById(R.id.cvehicleType), "");
                }

                // Only this tab shows button4. Its click sends the arrival confirmation for the
                // row.
                view.findViewById(R.id.button4).setVisibility(View.VISIBLE);


                // One listener is built for each bound row and dispatches on the clicked view's
                // id. It captures this row's JSONObject, so every action applies to the waybill
                // bound at the time of binding.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = v.getId();
                        if (id == R.id.button0) {
                            // The id is read before the sheet opens, and the sheet's callback
                            // reuses that same id for whichever entry is picked.
                            String waybillId = Plug_Tool.optString(object, "id");
                            // The sheet lists four entries by position: 0 prepay freight, 1 upload
                            // goods damage, 2 cancel waybill, 3 close. Position 3 matches no
                            // branch, so it does nothing.
                            Util_Dialog_Sheet.getInstance(weakReference.get()).showDialog(new JSONArray() {{
                                put("预付运费");
                                put("上传货损信息");

                                put("取消运单");
                                put("取消");
                            }}, new Util_Dialog_Sheet.OnBack() {
                                @Override
                                public void back(int position, String value, JSONArray jsonArray) {
                                    // Position 0 starts a two-step flow. First a balance request
                                    // is sent, and on success it opens the amount dialog that
                                    // leads to Url_v1_consignor_waybill_prePay.
                                    if (position == 0) {
                                        Url_v1_consignor_waybill_newWaybillBalance(waybillId);//  - 新的运单余额和预付运费
                                    }
                                    // Position 1 opens the goods-damage screen, and position 2
                                    // opens the cancel screen. Both get only the waybill id in the
                                    // "waybillId" extra.
                                    if (position == 1) {
                                        Intent intent = new Intent();
                                        intent.setClass(weakReference.get(), CSN_Activity_Will_Bill_Info_GoodsLoss.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("waybillId", waybillId);
                                        intent.putExtras(bundle);
                                        weakReference.get().startActivity(intent);
                                    }
                                    if (position == 2) {
                                        Intent intent = new Intent();
                                        intent.setClass(weakReference.get(), CSN_Activity_Will_Bill_Info_Cancle.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("waybillId", waybillId);
                                        intent.putExtras(bundle);
                                        weakReference.get().startActivity(intent);
                                    }
                                }
                            });
                        }

                        // On this tab, and on the unpaid and cancelled tabs, the ship screen gets
                        // only a "waybillId" extra. The paid tab sends the whole row as "data"
                        // instead.
                        if (id == R.id.button1) {
                            Intent intent = new Intent();
                            intent.setClass(weakReference.get(), CSN_Activity_Goods_Ship.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("waybillId", Plug_Tool.optString(object, "id"));
                            intent.putExtras(bundle);
                            weakReference.get().startActivity(intent);
                        }
                        // The whole row is passed along, but Url_consignor_waybill_arrived reads
                        // only its "id".
                        if (id == R.id.button4) {
                            Url_consignor_waybill_arrived(object);
                        }
                        // The row's root view gets this same listener, so tapping the row body
                        // matches here when the root's id is container. The detail screen is given
                        // type -1 on this tab, while the paid tab passes 2.
                        if (id == R.id.container) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", -1);
                            bundle.putString("waybillId", Plug_Tool.optString(object, "id"));
                            intent.putExtras(bundle);
                            intent.setClass(weakReference.get(), CSN_Activity_Will_Bill_Info.class);
                            weakReference.get().startActivity(intent);
                        }
                        // Plug_Tool.usePhone receives the driver's phone and the waybill id. Both
                        // are read with optString, so a missing key is passed as an empty string.
                        if (id == R.id.phone_button) {
                            String phone = object.optString("driverPhone");
                            String waybillId = object.optString("id");
                            Plug_Tool.usePhone(weakReference.get(), phone, waybillId);
                        }
                    }
                };
                view.findViewById(R.id.button0).setOnClickListener(onClickListener);
                view.findViewById(R.id.button1).setOnClickListener(onClickListener);
                view.findViewById(R.id.button2).setOnClickListener(onClickListener);
                view.findViewById(R.id.button3).setOnClickListener(onClickListener);
                view.findViewById(R.id.button4).setOnClickListener(onClickListener);
                view.findViewById(R.id.phone_button).setOnClickListener(onClickListener);
                ((TextView) view.findViewById(R.id.button2_text)).setText("确认送达");
                view.setOnClickListener(onClickListener);
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int itemCount) {
                // The counter is raised before the request is sent. If the request fails on the
                // network, Url_consignor_waybill_list lowers it again so the same page can be
                // retried. On a successful response it stays raised.
                page1++;
                Url_consignor_waybill_list(1);
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                // Resetting to page 1 makes the response replace the adapter's data instead of
                // being appended to it.
                page1 = 1;
                Url_consignor_waybill_list(1);
            }
        });

        // The unpaid list (status 3). Here the freight field shows the amount still owed instead
        // of the plain freight.
        shyRecyclerListView3.setItemView(R.layout.csn_activity_will_bill_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray dataArray) {
                JSONObject object = dataArray.optJSONObject(position);
                // The try block is needed because object.put can throw JSONException. If it does,
                // the rest of the row's binding and click wiring is skipped.
                try {
                    // The driver's advance is shown with the label "垫付:".
                    Plug_Tool.setTextInsert(view.findViewById(R.id.driverPrePay), object, "driverPrePay", "垫付:", " ", false);
                    view.findViewById(R.id.offer_button).setVisibility(View.GONE);
                    // Unlike the fallback form used on the in-transit tab, this org.json optDouble
                    // without a fallback returns NaN for a key that is missing or not numeric.
                    double freight = object.optDouble("freight");
                    double goodsDamage = object.optDouble("goodsDamage");
                    double cutPayment = object.optDouble("cutPayment");
                    double prePayFreight = object.optDouble("prePayFreight");
                    double driverPrePay = object.optDouble("driverPrePay");
                    // freightRe takes goodsDamage, cutPayment and prePayFreight away from freight,
                    // and then driverPrePay is added back. Reading MathUtil.sub and add as
                    // subtraction and addition, freight 1000, damage 50, cut 20 and prepaid 300
                    // give 630, and an advance of 100 brings it to 730.
                    double freightRe = MathUtil.sub(MathUtil.sub(MathUtil.sub(freight, goodsDamage), cutPayment), prePayFreight);
                    double v = MathUtil.add(freightRe, driverPrePay);
                    // The label is stored on the row's own JSONObject under "freight_v" and then
                    // displayed through that key. As a result, the adapter's item keeps the extra
                    // key until the list data is replaced.
                    object.put("freight_v", "未支付 ￥" + MathUtil.persist(v, 2));
                    Plug_Tool.setText(view.findViewById(R.id.freight), object, "freight_v");


                    Plug_Tool.setText(view.findViewById(R.id.driverName), object, "driverName");
                    Plug_Tool.setText(view.findViewById(R.id.loadingArea), object.optString("loadingArea") + " —— " + object.optString("unloadingArea"));

                    // This two-argument Plug_Tool.optDouble returns a String. That string is
                    // compared with "0", so a zero weight or volume is hidden rather than shown as
                    // "0吨" or "0方".
                    String weight = Plug_Tool.optDouble(object, "weight");
                    weight = weight.equals("0") ? "" : weight + "吨";
                    String volume = Plug_Tool.optDouble(object, "volume");
                    volume = volume.equals("0") ? "" : volume + "方";

                    Plug_Tool.setText(view.findViewById(R.id.weight), weight);
                    Plug_Tool.setText(view.findViewById(R.id.volume), volume);

                    Plug_Tool.setText(view.findViewById(R.id.vehicleType), object, "vehicleType");
                    Plug_Tool.setImageBrowse(weakReference.get(), view.findViewById(R.id.driverHeadIcon), object, "driverHeadIcon");

                    if (!object.optString("vehicleLength").equals("不限")) {
                        Plug_Tool.setText(view.findViewById(R.id.vehicleLength), object, "vehicleLength");
                    } else {
                        Plug_Tool.setText(view.findViewById(R.id.vehicleLength), "");
                    }
                    if (!object.optString("vehicleType").equals("不限")) {
                        Plug_Tool.setText(view.findViewById(R.id.vehicleType), object, "vehicleType");
                    }
                    if (!object.optString("vehicleType").equals("不限")) {
                        Plug_Tool.setText(view.findViewById(R.id.vehicleType), object, "vehicleType");
                    }
                    if (!object.optString("cvehicleType").equals("不限")) {
                        Plug_Tool.setText(view.findViewById(R.id.cvehicleType), object, "cvehicleType");
                    } else {
                        Plug_Tool.setText(view.findViewById(R.id.cvehicleType), "");
                    }

                    // Only rows with status 2 show a payment button. An empty companyId shows
                    // button2, which leads to the prepay balance flow. A non-empty companyId shows
                    // button3, which sends applyPay. Any other status hides both.
                    int status = object.optInt("status");
                    String companyId = Plug_Tool.optString(object, "companyId");
                    if (status == 2) {
                        if (companyId.equals("")) {
                            view.findViewById(R.id.button2).setVisibility(View.VISIBLE);
                            view.findViewById(R.id.button3).setVisibility(View.GONE);
                        } else {
                            view.findViewById(R.id.button2).setVisibility(View.GONE);
                            view.findViewById(R.id.button3).setVisibility(View.VISIBLE);
                        }
                    } else {
                        view.findViewById(R.id.button2).setVisibility(View.GONE);
                        view.findViewById(R.id.button3).setVisibility(View.GONE);
                    }

                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            // On this tab the more-actions sheet has only two entries. Position 0
                            // opens the goods-damage screen, and position 1 closes the sheet.
                            if (id == R.id.button0) {
                                Util_Dialog_Sheet.getInstance(weakReference.get()).showDialog(new JSONArray() {{
                                    put("上传货损信息");
                                    put("取消");
                                }}, new Util_Dialog_Sheet.OnBack() {
                                    @Override
                                    public void back(int position, String value, JSONArray jsonArray) {
                                        if (position == 0) {
                                            Intent intent = new Intent();
                                            intent.setClass(weakReference.get(), CSN_Activity_Will_Bill_Info_GoodsLoss.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("waybillId", Plug_Tool.optString(object, "id"));
                                            intent.putExtras(bundle);
                                            weakReference.get().startActivity(intent);
                                        }
                                    }
                                });
                            }

                            if (id == R.id.button1) {
                                Intent intent = new Intent();
                                intent.setClass(weakReference.get(), CSN_Activity_Goods_Ship.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("waybillId", Plug_Tool.optString(object, "id"));
                                intent.putExtras(bundle);
                                weakReference.get().startActivity(intent);
                            }
                            // button2 starts the same balance-then-prepay flow that the in-transit
                            // sheet offers at position 0.
                            if (id == R.id.button2) {
                                String waybillId = Plug_Tool.optString(object, "id");
                                Url_v1_consignor_waybill_newWaybillBalance(waybillId);
                            }
                            // The row's driverCompanyId is what gets sent.
                            // Url_v1_consignor_waybill_applyPay places it in the request under the
                            // key "companyId".
                            if (id == R.id.button3) {
                                String waybillId = Plug_Tool.optString(object, "id");
                                String driverCompanyId = Plug_Tool.optString(object, "driverCompanyId");
                                Url_v1_consignor_waybill_applyPay(waybillId, driverCompanyId);
                            }
                            // Unlike the in-transit and paid tabs, the detail screen opened here
                            // gets no "type" extra.
                            if (id == R.id.container) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("waybillId", Plug_Tool.optString(object, "id"));
                                intent.putExtras(bundle);
                                intent.setClass(weakReference.get(), CSN_Activity_Will_Bill_Info.class);
                                weakReference.get().startActivity(intent);
                            }
                            if (id == R.id.phone_button) {
                                String phone = object.optString("driverPhone");
                                String waybillId = object.optString("id");
                                Plug_Tool.usePhone(weakReference.get(), phone, waybillId);
                            }
                        }
                    };
                    view.findViewById(R.id.button0).setOnClickListener(onClickListener);
                    view.findViewById(R.id.button1).setOnClickListener(onClickListener);
                    view.findViewById(R.id.button2).setOnClickListener(onClickListener);
                    view.findViewById(R.id.button3).setOnClickListener(onClickListener);
                    view.findViewById(R.id.phone_button).setOnClickListener(onClickListener);
                    view.setOnClickListener(onClickListener);
                } catch (JSONException e) {
                }
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int itemCount) {
                // The load-more for the unpaid list. It follows the same raise-then-rollback rule
                // as the other lists.
                page3++;
                Url_consignor_waybill_list(3);
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                page3 = 1;
                Url_consignor_waybill_list(3);
            }
        });

        // The paid list (status 2). It offers no payment actions, only the ship screen, a call to
        // the driver and the detail page.
        shyRecyclerListView2.setItemView(R.layout.csn_activity_will_bill_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray dataArray) {
                // The offer button is hidden before the row object is read.
                view.findViewById(R.id.offer_button).setVisibility(View.GONE);
                JSONObject object = dataArray.optJSONObject(position);
                try {
                    Plug_Tool.setText(view.findViewById(R.id.driverName), object, "driverName");
                    Plug_Tool.setText(view.findViewById(R.id.loadingArea), object.optString("loadingArea") + " —— " + object.optString("unloadingArea"));

                    String weight = Plug_Tool.optDouble(object, "weight");
                    weight = weight.equals("0") ? "" : weight + "吨";
                    String volume = Plug_Tool.optDouble(object, "volume");
                    volume = volume.equals("0") ? "" : volume + "方";

                    Plug_Tool.setText(view.findViewById(R.id.weight), weight);
                    Plug_Tool.setText(view.findViewById(R.id.volume), volume);

                    Plug_Tool.setText(view.findViewById(R.id.vehicleType), object, "vehicleType");
                    Plug_Tool.setImageBrowse(weakReference.get(), view.findViewById(R.id.driverHeadIcon), object, "driverHeadIcon");
                    // Here button2 is made INVISIBLE, but it is set to GONE later in the same
                    // binding, so it takes no layout space in the end.
                    view.findViewById(R.id.button2).setVisibility(View.INVISIBLE);
                    // Freight is shown as the raw optString text without number formatting. So
                    // "1200.50" appears as "运费￥1200.50", and a missing key appears as "运费￥".
                    object.put("freight_v", "运费￥" + object.optString("freight"));
                    ((TextView) view.findViewById(R.id.freight)).setTextColor(weakReference.get().getResources().getColor(R.color.black));
                    Plug_Tool.setText(view.findViewById(R.id.freight), object, "freight_v");
                    if (!object.optString("vehicleLength").equals("不限")) {
                        Plug_Tool.setText(view.findViewById(R.id.vehicleLength), object, "vehicleLength");
                    } else {
                        Plug_Tool.setText(view.findViewById(R.id.vehicleLength), "");
                    }
                    if (!object.optString("vehicleType").equals("不限")) {
                        Plug_Tool.setText(view.findViewById(R.id.vehicleType), object, "vehicleType");
                    }
                    if (!object.optString("vehicleType").equals("不限")) {
                        Plug_Tool.setText(view.findViewById(R.id.vehicleType), object, "vehicleType");
                    }
                    if (!object.optString("cvehicleType").equals("不限")) {
                        Plug_Tool.setText(view.findViewById(R.id.cvehicleType), object, "cvehicleType");
                    } else {
                        Plug_Tool.setText(view.findViewById(R.id.cvehicleType), "");
                    }
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int id = v.getId();
                            // This branch sends the entire row serialised under "data". The other
                            // tabs send only "waybillId", so CSN_Activity_Goods_Ship must handle
                            // both forms.
                            if (id == R.id.button1) {
                                Intent intent = new Intent();
                                intent.setClass(weakReference.get(), CSN_Activity_Goods_Ship.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("data", object.toString());
                                intent.putExtras(bundle);
                                weakReference.get().startActivity(intent);
                            } else if (id == R.id.phone_button) {
                                String phone = object.optString("driverPhone");
                                String waybillId = object.optString("id");
                                Plug_Tool.usePhone(weakReference.get(), phone, waybillId);
                            } else if (id == R.id.container) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putInt("type", 2);
                                bundle.putString("waybillId", Plug_Tool.optString(object, "id"));
                                intent.putExtras(bundle);
                                intent.setClass(weakReference.get(), CSN_Activity_Will_Bill_Info.class);
                                weakReference.get().startActivity(intent);
                            }
                        }
                    };
                    // button0 is INVISIBLE, so it keeps its space. button2, button3 and button4
                    // are GONE. Only button1, the phone button and the row root respond to clicks
                    // here.
                    view.findViewById(R.id.button0).setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.button1).setOnClickListener(onClickListener);
                    view.findViewById(R.id.button2).setVisibility(View.GONE);
                    view.findViewById(R.id.button3).setVisibility(View.GONE);
                    view.findViewById(R.id.button4).setVisibility(View.GONE);
                    view.findViewById(R.id.phone_button).setOnClickListener(onClickListener);
                    view.setOnClickListener(onClickListener);
                } catch (JSONException e) {
                }
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int itemCount) {
                page2++;
                Url_consignor_waybill_list(2);
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                page2 = 1;
                Url_consignor_waybill_list(2);
            }
        });


        // The cancelled list (status 0). Instead of one id-dispatching listener, each control here
        // gets its own listener.
        shyRecyclerListView0.setItemView(R.layout.csn_activity_will_bill_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray dataArray) {
                view.findViewById(R.id.offer_button).setVisibility(View.GONE);
                JSONObject object = dataArray.optJSONObject(position);

                Plug_Tool.setText(view.findViewById(R.id.driverName), object, "driverName");
                Plug_Tool.setText(view.findViewById(R.id.loadingArea), object.optString("loadingArea") + " —— " + object.optString("unloadingArea"));

                String weight = Plug_Tool.optDouble(object, "weight");
                weight = weight.equals("0") ? "" : weight + "吨";
                String volume = Plug_Tool.optDouble(object, "volume");
                volume = volume.equals("0") ? "" : volume + "方";

                Plug_Tool.setText(view.findViewById(R.id.weight), weight);
                Plug_Tool.setText(view.findViewById(R.id.volume), volume);

                Plug_Tool.setImageBrowse(weakReference.get(), view.findViewById(R.id.driverHeadIcon), object, "driverHeadIcon");
                // These are made INVISIBLE rather than GONE, so the row keeps the same layout
                // spacing as on the other tabs.
                view.findViewById(R.id.button2_text).setVisibility(View.INVISIBLE);
                view.findViewById(R.id.more_button_info).setVisibility(View.INVISIBLE);
                if (!object.optString("vehicleLength").equals("不限")) {
                    Plug_Tool.setText(view.findViewById(R.id.vehicleLength), object, "vehicleLength");
                } else {
                    Plug_Tool.setText(view.findViewById(R.id.vehicleLength), "");
                }
                if (!object.optString("vehicleType").equals("不限")) {
                    Plug_Tool.setText(view.findViewById(R.id.vehicleType), object, "vehicleType");
                }
                // This is the only tab that clears vehicleType when it equals "不限". It also never
                // writes vehicleType unconditionally beforehand.
                if (!object.optString("vehicleType").equals("不限")) {
                    Plug_Tool.setText(view.findViewById(R.id.vehicleType), object, "vehicleType");
                } else {
                    Plug_Tool.setText(view.findViewById(R.id.vehicleType), "");
                }
                if (!object.optString("cvehicleType").equals("不限")) {
                    Plug_Tool.setText(view.findViewById(R.id.cvehicleType), object, "cvehicleType");
                } else {
                    Plug_Tool.setText(view.findViewById(R.id.cvehicleType), "");
                }
                // Calls the driver for this row, passing the same two values the other tabs use.
                view.findViewById(R.id.phone_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = object.optString("driverPhone");
                        String waybillId = object.optString("id");
                        Plug_Tool.usePhone(weakReference.get(), phone, waybillId);
                    }
                });
                // Opens the ship screen with the row's id, read with the org.json optString.
                view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(weakReference.get(), CSN_Activity_Goods_Ship.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("waybillId", object.optString("id"));
                        intent.putExtras(bundle);
                        weakReference.get().startActivity(intent);
                    }
                });
                // A tap on the row body opens the detail screen with only the waybill id and no
                // "type" extra.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        String waybillId = Plug_Tool.optString(object, "id");
                        bundle.putString("waybillId", waybillId);
                        intent.putExtras(bundle);
                        intent.setClass(weakReference.get(), CSN_Activity_Will_Bill_Info.class);
                        weakReference.get().startActivity(intent);
                    }
                });
                // button0 is hidden but keeps its space. button1 stays usable.
                view.findViewById(R.id.button0).setVisibility(View.INVISIBLE);
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int itemCount) {
                page0++;
                Url_consignor_waybill_list(0);
            }
        }, new ShyRecyclerListView.OnRefresh() {
            @Override
            public void Refresh() {
                page0 = 1;
                Url_consignor_waybill_list(0);
            }
        });

        // The button is shown or hidden only when scrolling comes to rest. It is hidden if the
        // first visible row is 0 and shown otherwise. The cast needs a LinearLayoutManager. An
        // empty list reports RecyclerView.NO_POSITION (-1), which falls into the showing branch.
        shyRecyclerListView0.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int findFirstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (findFirstVisibleItemPosition == 0) {
                        toTopBtn.setVisibility(View.GONE);
                    } else {
                        toTopBtn.setVisibility(View.VISIBLE);
                        // A new listener is attached each time this list settles away from the
                        // top. That re-targets the shared button at this list's RecyclerView.
                        toTopBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The button scrolls only if this list is still the visible tab.
                                // Switching tabs also hides the button in setSelectButton.
                                if (shyRecyclerListView0.getVisibility() == VISIBLE) {
                                    // scrollToPosition jumps straight to the first row without
                                    // animating.
                                    recyclerView.scrollToPosition(0);
                                }
                            }
                        });
                    }
                }
            }
        });

        // The same to-top logic for the in-transit list. It re-targets the shared button at this
        // RecyclerView.
        shyRecyclerListView1.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int findFirstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (findFirstVisibleItemPosition == 0) {
                        toTopBtn.setVisibility(View.GONE);
                    } else {
                        toTopBtn.setVisibility(View.VISIBLE);
                        toTopBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (shyRecyclerListView1.getVisibility() == VISIBLE) {
                                    recyclerView.scrollToPosition(0);
                                }
                            }
                        });
                    }
                }
            }
        });

        // The same to-top logic for the paid list.
        shyRecyclerListView2.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int findFirstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (findFirstVisibleItemPosition == 0) {
                        toTopBtn.setVisibility(View.GONE);
                    } else {
                        toTopBtn.setVisibility(View.VISIBLE);
                        toTopBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (shyRecyclerListView2.getVisibility() == VISIBLE) {
                                    recyclerView.scrollToPosition(0);
                                }
                            }
                        });
                    }
                }
            }
        });

        // The same to-top logic for the unpaid list.
        shyRecyclerListView3.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int findFirstVisibleItemPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (findFirstVisibleItemPosition == 0) {
                        toTopBtn.setVisibility(View.GONE);
                    } else {
                        toTopBtn.setVisibility(View.VISIBLE);
                        toTopBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (shyRecyclerListView3.getVisibility() == VISIBLE) {
                                    recyclerView.scrollToPosition(0);
                                }
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * The tab labels map to lists like this: 运输中 to list 1, 未支付 to list 3, 已支付 to list 2, 已取消 to
     * list 0. Selecting a tab hides the to-top button and shows exactly one list. A label that
     * matches none of the four changes no list's visibility.
     */
    public void setSelectButton() {
        view_select_button_h.AddTextViews(0, new JSONArray() {{
            put("运输中");
            put("未支付");
            put("已支付");
            put("已取消");
        }}, new View_select_Button_H.OnBack() {
            @Override
            public void back(String value) {
                // The chosen label is stored before the visibility switch.
                select_str = value;
                toTopBtn.setVisibility(View.GONE);
                if (value.equals("运输中")) {
                    shyRecyclerListView0.setVisibility(View.GONE);
                    shyRecyclerListView1.setVisibility(View.VISIBLE);
                    shyRecyclerListView2.setVisibility(View.GONE);
                    shyRecyclerListView3.setVisibility(View.GONE);
                }
                if (value.equals("未支付")) {
                    shyRecyclerListView0.setVisibility(View.GONE);
                    shyRecyclerListView1.setVisibility(View.GONE);
                    shyRecyclerListView2.setVisibility(View.GONE);
                    shyRecyclerListView3.setVisibility(View.VISIBLE);
                }
                if (value.equals("已支付")) {
                    shyRecyclerListView1.setVisibility(View.GONE);
                    shyRecyclerListView0.setVisibility(View.GONE);
                    shyRecyclerListView2.setVisibility(View.VISIBLE);
                    shyRecyclerListView3.setVisibility(View.GONE);
                }
                if (value.equals("已取消")) {
                    shyRecyclerListView0.setVisibility(View.VISIBLE);
                    shyRecyclerListView1.setVisibility(View.GONE);
                    shyRecyclerListView2.setVisibility(View.GONE);
                    shyRecyclerListView3.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Builds the request for one status and sends it. The type picks the page counter used for the
     * offset, is sent as "status", and decides which list the response updates. For example, type
     * 2 with page2 = 4 sends offset 90, limit 30, status 2. A type outside 0 to 3 sends no offset
     * and updates no list.
     */
    private void Url_consignor_waybill_list(int type) {
        JSONObject object = new JSONObject();
        try {
            /*0已取消，1运输中，2已支付，3未支付*/
            if (type == 0) {
                object.put("offset", (page0 - 1) * 30);
            }
            if (type == 1) {
                object.put("offset", (page1 - 1) * 30);
            }

            if (type == 2) {
                object.put("offset", (page2 - 1) * 30);
            }

            if (type == 3) {
                object.put("offset", (page3 - 1) * 30);
            }

            // The page size of 30 must stay equal to the multiplier used in the offset formulas
            // above, or pages would overlap or skip rows.
            object.put("limit", 30);
            object.put("status", type);
            object.put("textVal", textVal);

        } catch (JSONException e) {
        }

        // OkHttp invokes these callbacks off the main thread. That is why list and toast updates
        // are posted through runOnUiThread.
        weakReference.get().getHttp(BaseManage.Url_v1_consignor_waybill_list, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure, the counter raised by load-more is lowered again, so a
                // retry asks for the same page. For example, page1 goes from 2 back to 1. Page 1
                // itself is left alone.
                weakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (type == 0 && page0 > 1) {
                            page0--;
                        }
                        if (type == 1 && page1 > 1) {
                            page1--;
                        }
                        if (type == 2 && page2 > 1) {
                            page2--;
                        }
                        if (type == 3 && page3 > 1) {
                            page3--;
                        }
                        Util_Toast.show("网络异常");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response body can be read only once. It is kept as a string and parsed
                // below.
                final String body = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(body);
                    int code = bodyObj.optInt("code");
                    // Plug_Tool.forLogin is given the server code before success is checked. A
                    // non-zero code leaves the list untouched and shows no message.
                    Plug_Tool.forLogin(weakReference.get(), code);
                    if (code == 0) {
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The page counter is read when the response is handled. Page 1
                                // replaces the list's data. A later page is appended, and an empty
                                // later page only shows the no-more-data toast.
                                JSONArray list = bodyObj.optJSONObject("data").optJSONArray("list");
                                if (type == 0) {
                                    if (page0 == 1) {
                                        shyRecyclerListView0.getShyAdapte().setDataArray(list);
                                    } else {
                                        if (list.length() == 0) {
                                            Util_Toast.show("没有更多的数据");
                                        } else {
                                            shyRecyclerListView0.getShyAdapte().addDataArray(list);
                                        }
                                    }
                                }


                                if (type == 1) {
                                    if (page1 == 1) {
                                        shyRecyclerListView1.getShyAdapte().setDataArray(list);
                                    } else {
                                        if (list.length() == 0) {
                                            Util_Toast.show("没有更多的数据");
                                        } else {
                                            shyRecyclerListView1.getShyAdapte().addDataArray(list);
                                        }
                                    }
                                }

                                if (type == 2) {
                                    if (page2 == 1) {
                                        shyRecyclerListView2.getShyAdapte().setDataArray(list);
                                    } else {
                                        if (list.length() == 0) {
                                            Util_Toast.show("没有更多的数据");
                                        } else {
                                            shyRecyclerListView2.getShyAdapte().addDataArray(list);
                                        }
                                    }
                                }

                                if (type == 3) {
                                    if (page3 == 1) {
                                        shyRecyclerListView3.getShyAdapte().setDataArray(list);
                                    } else {
                                        if (list.length() == 0) {
                                            Util_Toast.show("没有更多的数据");
                                        } else {
                                            shyRecyclerListView3.getShyAdapte().addDataArray(list);
                                        }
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


    /**
     * Marks a waybill as arrived by sending its id with status 2. After success, confirming the
     * dialog reloads only the in-transit tab, from page 1.
     */
    private void Url_consignor_waybill_arrived(JSONObject object1) {
        // The arrival request carries just the row's id and a fixed status of 2.
        JSONObject object = new JSONObject();
        try {
            object.put("waybillId", object1.optString("id"));
            object.put("status", 2);
        } catch (JSONException e) {
        }
        weakReference.get().getHttp(BaseManage.Url_v1_consignor_waybill_arrived, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                try {
                    final JSONObject o = new JSONObject(body);
                    int code = o.optInt("code");
                    Plug_Tool.forLogin(weakReference.get(), code);
                    // The callback is posted to the UI thread even for a non-zero code, but the
                    // dialog is shown only on code 0.
                    weakReference.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                String msg = o.optString("msg");
                                // The message joins "送达" with the server's msg text. Its single
                                // button triggers the reload below.
                                Dialog_Tool.getInstance(weakReference.get()).showDialog("示例物流", "送达" + msg, new JSONArray() {{
                                            put("确定");
                                        }},
                                        new Dialog_Tool.OnBackButton() {
                                            @Override
                                            public void Onback(String position, JSONArray jsonArray) {
                                                // Only the in-transit list is refreshed after
                                                // arrival. The other lists keep their rows until
                                                // their own reload.
                                                page1 = 1;
                                                Url_consignor_waybill_list(1);
                                            }
                                        }
                                );
                            }
                        }
                    });

                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Asks for payment on an unpaid waybill with a POST. The company id goes through
     * Plug_Tool.setParam, while waybillId is put directly. On code 0 the unpaid list reloads from
     * page 1 and a success toast appears. Otherwise the server's msg is shown.
     */
    private void Url_v1_consignor_waybill_applyPay(String waybillId, String companyId) {
        JSONObject object = new JSONObject();
        try {
            Plug_Tool.setParam(object, "companyId", companyId);
            object.put("waybillId", waybillId);
        } catch (JSONException e) {
        }
        // Unlike the list and arrival requests, this one is sent with postHttp.
        weakReference.get().postHttp(BaseManage.Url_v1_consignor_waybill_applyPay, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                try {
                    final JSONObject o = new JSONObject(body);
                    int code = o.optInt("code");
                    Plug_Tool.forLogin(weakReference.get(), code);
                    weakReference.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                page3 = 1;
                                Url_consignor_waybill_list(3);
                                Util_Toast.show("操作成功");
                            } else {
                                Util_Toast.show(o.optString("msg"));
                            }
                        }
                    });

                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Sends a POST for the waybill's balance. On code 0 it opens a prepay dialog with a single
     * amount field, and confirming that dialog sends Url_v1_consignor_waybill_prePay. A non-zero
     * code shows the server's msg instead.
     */
    private void Url_v1_consignor_waybill_newWaybillBalance(String waybillId) {
        JSONObject object = new JSONObject();
        try {
            object.put("waybillId", waybillId);
        } catch (JSONException e) {
        }
        weakReference.get().postHttp(BaseManage.Url_v1_consignor_waybill_newWaybillBalance, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                try {
                    final JSONObject o = new JSONObject(body);
                    int code = o.optInt("code");
                    Plug_Tool.forLogin(weakReference.get(), code);
                    weakReference.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            double balance = o.optDouble("data");
                            if (code == 0) {
                                // The buttons are at positions "0" for 取消 and "1" for 确定. The
                                // field spec gives the title, input type, result key "amount" and
                                // hint. The typed text comes back in newObject under that key.
                                Dialog_Tool.getInstance(weakReference.get()).showDialog("预付运费", "",
                                        new JSONArray() {{
                                            put("取消");
                                            put("确定");
                                        }}, new JSONArray() {{
                                            put(new JSONObject() {{
                                                try {
                                                    put("title", "运费");
                                                    put("type", "8194");
                                                    put("key", "amount");
                                                    put("hint", "请填写金额");
                                                } catch (JSONException e) {
                                                }
                                            }});
                                        }}, new Dialog_Tool.OnBackButtonOrValue() {
                                            @Override
                                            public void Onback(String position, JSONArray jsonArray, JSONObject newObject) {
                                                // The button position arrives as a String, so "1"
                                                // means 确定. Any other position closes the dialog
                                                // without sending anything.
                                                if (position.equals("1")) {
                                                    String amount = newObject.optString("amount");
                                                    Url_v1_consignor_waybill_prePay(waybillId, amount);
                                                }
                                            }
                                        });

                            } else {
                                Util_Toast.show(o.optString("msg"));
                            }
                        }
                    });

                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Sends a freight prepayment for one waybill. The amount is passed as the text typed into the
     * dialog. On success the unpaid tab reloads from page 1.
     */
    private void Url_v1_consignor_waybill_prePay(String waybillId, String amount) {
        // The amount is sent exactly as typed, as text. An empty input becomes "0", and "150" is
        // sent as "150".
        JSONObject object = new JSONObject();
        try {
            Plug_Tool.setParam(object, "waybillId", waybillId);
            object.put("amount", amount.equals("") ? "0" : amount);
        } catch (JSONException e) {
        }
        // This request goes out with getHttp, while balance and applyPay use postHttp.
        weakReference.get().getHttp(BaseManage.Url_v1_consignor_waybill_prePay, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                try {
                    final JSONObject o = new JSONObject(body);
                    int code = o.optInt("code");
                    Plug_Tool.forLogin(weakReference.get(), code);
                    weakReference.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On success the toast is shown first, then only the unpaid list is
                            // reset to page 1 and reloaded.
                            if (code == 0) {
                                Util_Toast.show("操作成功");
                                page3 = 1;
                                Url_consignor_waybill_list(3);
                            } else {
                                // On a non-zero code the server's msg is shown and no list is
                                // reloaded.
                                Util_Toast.show(o.optString("msg"));
                            }
                        }
                    });

                } catch (JSONException e) {
                }
            }
        });
    }


}
