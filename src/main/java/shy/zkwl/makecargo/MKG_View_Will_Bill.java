/*
 * Shows a driver's waybills in four tabbed, paged lists and lets the driver confirm loading and
 * unloading from a row of the first list. A header switch sets the mode (select_index, personal or
 * fleet) and the tab buttons set a status (select_state). getListData posts both values to the
 * server and fills the matching ShyRecyclerListView, replacing its rows for page 0 and appending
 * rows for later pages. Four page counters, one per list, are shared by the tab handler, the
 * load-more and refresh callbacks and the HTTP callbacks. Load and unload confirmations read the
 * device location, check it against the waybill's area code, post to the server and then reload
 * the first tab.
 */
package shy.zkwl.makecargo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.hdgq.locationlib.listener.OnResultListener;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Util_JiGuang;
import com.meltenex.base.manage.util.Util_Toast;
import com.meltenex.base.manage.util.View_Head_Select_Button;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plug.shy.JiaoTongJu;
import plug.shy.amap.AmapUtil;

import shy.zkwl.plug.Plug_Activity_Select_Area;
import shy.zkwl.plug.Plug_Tool;

/**
 * 运单
 */
public class MKG_View_Will_Bill extends MKG_View_Base implements View.OnClickListener{
    /**
     * The hosting activity. Every activity start, UI-thread post and HTTP call in this view goes
     * through it.
     */
    WeakReference<ActivityBase> weakReference;
    /**
     * The four lists in tab order. shyRecyclerListView1 shows status 1, list 2 shows status 3,
     * list 3 shows status 2 and list 4 shows status 0. setButtonStada and getListData use this
     * same mapping.
     */
    ShyRecyclerListView shyRecyclerListView1,shyRecyclerListView2,shyRecyclerListView3,shyRecyclerListView4;
    TextView type;
    /**
     * Container of the personal/fleet switch. The fleet check shows either this container or
     * base_center_title, never both.
     */
    LinearLayout switchBtn;

    /**
     * Zero-based page counters, one per list: page1 for status 1, page2 for status 3, page3 for
     * status 2 and page4 for status 0. getListData turns a counter into an offset of page × 30, so
     * page 2 requests rows 60 to 89. Load-more increments a counter, while refresh, tab changes
     * and mode changes reset it. A failed network request steps it back by one.
     */
    int page1 = 0;
    int page2 = 0;
    int page3 = 0;
    int page4 = 0;
    /**
     * The tab buttons transit, wait_pay, complete and cancel, in the same order as lists. Each
     * button carries its own index as its tag.
     */
    ArrayList<View> buttons = new ArrayList<>();//按钮
    ArrayList<ShyRecyclerListView> lists = new ArrayList<>();
    /**
     * Header control built from two labels. Its callback receives the text of the tapped label.
     */
    View_Head_Select_Button view_head_selectButton;
    /**
     * A single scroll-to-top button shared by all four lists. Each list's scroll listener shows or
     * hides it and points its click handler at that list.
     */
    Button toTopBtn;
    /**
     * Mode: 1 for personal (个人) and 2 for fleet (车队). getListData uses the personal URL only when
     * the value is 1, and the detail screens receive it as selectIndex.
     */
    int select_index = 1;
    /**
     * Status sent in the request's status field; it also picks the page counter and the target
     * list. It starts at 1, the first tab, and only setButtonStada changes it. The load-more and
     * refresh callbacks of every list fetch with this value, so they always fetch for the selected
     * tab.
     */
    int select_state = 1;
    /**
     * All three constructors hand off to init, so the view builds the same content whether it is
     * created in code or inflated from XML.
     */
    public MKG_View_Will_Bill(Context context) {
        super(context);
        init(context);
    }
    public MKG_View_Will_Bill(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public MKG_View_Will_Bill(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    /**
     * Builds the layout and wires the header, mode switch, tabs, lists and external reload hooks,
     * then starts the fleet check and the first fetch. addListItem runs before initData so that
     * every list has its item layout and callbacks before the first response writes into its
     * adapter.
     */
    private void init(Context context){
        // The cast requires the view to be created with an ActivityBase context; any other Context
        // throws ClassCastException here.
        weakReference = new WeakReference<>((ActivityBase) context);
        View view = LayoutInflater.from(context).inflate(R.layout.mkg_fragment_way_bill,null);
        // Inflating with a null parent drops the root's layout attributes from the XML, so
        // MATCH_PARENT parameters are set explicitly before the view is added.
        view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        addView(view);
        toTopBtn = view.findViewById(R.id.toTopBtn);
        // The button stays hidden until a list stops scrolling with its first visible row past row
        // 0.
        toTopBtn.setVisibility(View.GONE);
        view.findViewById(R.id.base_left).setOnClickListener(this);
        view.findViewById(R.id.base_right).setOnClickListener(this);
        View base_left_back_img = view.findViewById(R.id.base_left_back_img);
        // The left header icon is swapped for the add drawable and made visible. Clicks on
        // base_left and base_right go to onClick below.
        base_left_back_img.setBackground(getResources().getDrawable(R.drawable.add));
        base_left_back_img.setVisibility(VISIBLE);
        switchBtn = view.findViewById(R.id.buttons);
        base_center_title = view.findViewById(R.id.base_center_title);
        base_center_title.setText("运单");
        base_center_title.setTextSize(18);
        // The title starts hidden. The fleet check shows it in place of the switch when the server
        // returns non-empty data.
        base_center_title.setVisibility(GONE);
        view.findViewById(R.id.base_right).setOnClickListener(this);
        view_head_selectButton = view.findViewById(R.id.view_head_selectButton);
        // The instance initializer block adds the labels 个人 and 车队. The callback compares the
        // tapped text against these same strings.
        view_head_selectButton.AddTextViews(new JSONArray() {
            {
                put("个人");
                put("车队");
            }
        }, new View_Head_Select_Button.OnBack() {
            @Override
            public void back(String str) {
                // A mode change hides the top button, sets select_index and reloads all four lists
                // from page 0, so no tab keeps rows from the other mode. Text matching neither
                // label changes nothing.
                toTopBtn.setVisibility(View.GONE);
                if (str.equals("个人")){
                    select_index = 1;
                    getInitDatas();
                }
                if (str.equals("车队")){
                    select_index = 2;
                    getInitDatas();
                }
            }
        });
        shyRecyclerListView1 = view.findViewById(R.id.shyRecyclerListView1);
        shyRecyclerListView2 = view.findViewById(R.id.shyRecyclerListView2);
        shyRecyclerListView3 = view.findViewById(R.id.shyRecyclerListView3);
        shyRecyclerListView4 = view.findViewById(R.id.shyRecyclerListView4);
        // lists and buttons are filled in the same order, so index i pairs tab i with list i.
        // setButtonStada relies on this pairing to show one list and hide the others.
        lists.add(shyRecyclerListView1);
        lists.add(shyRecyclerListView2);
        lists.add(shyRecyclerListView3);
        lists.add(shyRecyclerListView4);
        buttons.add(view.findViewById(R.id.transit));
        buttons.add(view.findViewById(R.id.wait_pay));
        buttons.add(view.findViewById(R.id.complete));
        buttons.add(view.findViewById(R.id.cancel));
        for (int i = 0; i < buttons.size(); i++) {
            TextView view1 = (TextView) buttons.get(i);
            // The tag holds the tab index. setButtonStada reads it back both to map the tab to a
            // status and to find which button and list to highlight.
            view1.setTag(i);
            view1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {// 0 1 2 3
                    setButtonStada((int) v.getTag());
                }
            });
        }
        // Asks the server whether to show the mode switch. The reply arrives asynchronously and
        // only toggles header views; it does not refetch.
        URL_driver_ownerManager_isDriver();
        addListItem();
        initData();

        // Reloads every list when a Util_JiGuang payload carries code "4"; other codes are
        // ignored. The class's simple name is passed as the registration key.
        Util_JiGuang.getInstance().addOnBack(new Util_JiGuang.OnBackData() {
            @Override
            public void back(JSONObject data) {
                if (data.optString("code").equals("4")){
                    getInitDatas();
                }
            }
        },MKG_View_Will_Bill.class.getSimpleName());
        // Results from the detail screen and from the upload screen are reported through these
        // getInstance() objects. Either report reloads all four lists from page 0.
        MKG_Activity_Will_Bill_Info_Back.getInstance().setOnBack(new MKG_Activity_Will_Bill_Info_Back.OnBackData() {
            @Override
            public void back(JSONObject data) {
                getInitDatas();
            }
        });
        MKG_Activity_Way_Bill_Uplod_Back.getInstance().setOnBack(new MKG_Activity_Way_Bill_Uplod_Back.OnBackData() {
            @Override
            public void back(JSONObject data) {
                getInitDatas();
            }
        });
        toTopBtn = (Button) view.findViewById(R.id.toTopBtn);
        toTopBtn.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()){
            case R.id.loadingArea:
            case R.id.unloadingArea:{
                Intent intent = new Intent(getContext(), Plug_Activity_Select_Area.class);
                Bundle bundle = new Bundle();
                bundle.putString("limit",Plug_Activity_Select_Area.limitQu);
                intent.putExtras(bundle);
                weakReference.get().startActivity(intent);
                break;
            }
        }
    }
    /**
     * Resets all four counters but fetches only status 1, the tab selected at startup. The other
     * lists stay empty until their tab is tapped or getInitDatas runs.
     */
    private void initData(){
        page1 = 0;
        page2 = 0;
        page3 = 0;
        page4 = 0;
        getListData(select_index,1);
    }
    /**
     * Resets every counter and refetches all four statuses for the current mode, in tab order 1,
     * 3, 2, 0. The four requests run independently and may answer in any order, but each reply
     * writes only to its own list. Because every page is 0, each reply replaces its list instead
     * of appending.
     */
    private void getInitDatas(){
        page1 = 0;
        page2 = 0;
        page3 = 0;
        page4 = 0;
        getListData(select_index,1);
        getListData(select_index,3);
        getListData(select_index,2);
        getListData(select_index,0);
    }
    /**
     * Maps the tab index to a status and resets that tab's counter: 0→1 with page1, 1→3 with
     * page2, 2→2 with page3, 3→0 with page4. For example, tapping the third tab (tag 2) sets
     * select_state to 2, resets page3, colours that button zk_blue, shows shyRecyclerListView3 and
     * requests status 2 from offset 0. Any other tag leaves state and counters unchanged.
     */
    private void setButtonStada(int tag) {
        if (tag == 0){
            select_state = 1;
            page1 = 0;
        }
        if (tag == 1){
            select_state = 3;
            page2 = 0;
        }
        if (tag == 2){
            select_state = 2;
            page3 = 0;
        }
        if (tag == 3){
            select_state = 0;
            page4 = 0;
        }
        toTopBtn.setVisibility(View.GONE);
        // Exactly one button matches the tag. Its list is shown and fetched once inside that
        // branch, and every other button is greyed and its list hidden.
        for (int i = 0; i < buttons.size(); i++) {
            TextView view = (TextView) buttons.get(i);
            if ((int) view.getTag() == tag) {
                view.setTextColor(getResources().getColor(R.color.zk_blue));
                lists.get(i).setVisibility(View.VISIBLE);
                getListData(select_index,select_state);
            } else {
                view.setTextColor(getResources().getColor(R.color.gray_a));
                lists.get(i).setVisibility(View.GONE);
            }
        }
    }
    /**
     * Configures each of the four lists with an item layout, a row binder, a load-more callback
     * that bumps that list's counter, a refresh callback that zeroes it, and a scroll listener for
     * the shared top button. Load-more and refresh fetch with select_state rather than a fixed
     * status. They therefore read the counter of the selected tab, and only that tab's list is
     * visible to scroll or pull.
     */
    protected void addListItem() {
        //创建列表
        shyRecyclerListView1.setItemView( R.layout.mkg_fragment_way_bill_item_1, new ShyRecyclerListView.OnShyRecyclerListBack() {//布局文件
            @Override
            public void onBindViewHolder(View view, int position, JSONArray datas) {//数据集合，下标position
                try {
                    TextView already_fit_on = view.findViewById(R.id.already_fit_on);
                    TextView updatepound_button = view.findViewById(R.id.updatepound_button);
                    // Row binder for status 1. Every branch below sets the visibility of both
                    // already_fit_on and updatepound_button because rows are reused. A branch that
                    // skipped either one would keep the value left by an earlier row.
                    final JSONObject object = datas.getJSONObject(position);
                    //地磅房 装卸车状态
                    if (AppUtil.isEmpty(object.optString("trustCode"))||
                            AppUtil.isEmpty(object.optString("vehiclePlateColor"))||
                            AppUtil.isEmpty(object.optString("vehicleOperationLicense"))){
                        // If trustCode, vehiclePlateColor or vehicleOperationLicense is empty,
                        // both buttons are hidden and already_fit_on is disabled, so the row
                        // offers no load or unload action.
                        already_fit_on.setText("");
                        already_fit_on.setVisibility(INVISIBLE);
                        updatepound_button.setVisibility(INVISIBLE);
                        already_fit_on.setEnabled(false);
                    }else {
                        int isPoundsRoom = Plug_Tool.optInt(object, "isPoundsRoom");//是否经过地磅房
                        int isLoaded = Plug_Tool.optInt(object, "isLoaded");//是否已装车
                        // When isPoundsRoom is not 2, already_fit_on shows 装车 with tag 1 and blue
                        // border if isLoaded is 0, and 卸车 with tag 2 and orange border otherwise.
                        // When isPoundsRoom is 2, it shows 装车 if isLoaded is 0; otherwise it is
                        // hidden and updatepound_button appears instead. For example, isPoundsRoom
                        // 2 with isLoaded 1 leaves only the poundage button.
                        if (isPoundsRoom != 2){//未经过地磅房
                            already_fit_on.setEnabled(true);
                            already_fit_on.setVisibility(VISIBLE);
                            updatepound_button.setVisibility(GONE);
                            if (isLoaded == 0){//未装车
                                // The tag is an Integer. The click handler compares its toString()
                                // with "1" to choose the load path, and any other tag takes the
                                // unload path.
                                already_fit_on.setTag(1);
                                already_fit_on.setText("装车");
                                already_fit_on.setBackgroundResource(R.drawable.border_round_zkblue);
                            }else {
                                already_fit_on.setTag(2);
                                already_fit_on.setText("卸车");
                                already_fit_on.setBackgroundResource(R.drawable.border_round_orange);
                            }
                        }else {//经过地磅房
                            if (isLoaded == 0){
                                already_fit_on.setEnabled(true);
                                already_fit_on.setVisibility(VISIBLE);
                                updatepound_button.setVisibility(GONE);
                                already_fit_on.setTag(1);
                                already_fit_on.setText("装车");
                                already_fit_on.setBackgroundResource(R.drawable.border_round_zkblue);
                            }else {
                                already_fit_on.setEnabled(false);
                                already_fit_on.setVisibility(INVISIBLE);
                                updatepound_button.setVisibility(VISIBLE);
                            }
                        }
                    }

                    TextView loadingArea = view.findViewById(R.id.loadingArea);
                    loadingArea.getPaint().setFakeBoldText(true);
                    Plug_Tool.setText(loadingArea,object,"loadingArea");
                    TextView unloadingArea = view.findViewById(R.id.unloadingArea);
                    unloadingArea.getPaint().setFakeBoldText(true);
                    Plug_Tool.setText(unloadingArea,object,"unloadingArea");

                    String goodsName = Plug_Tool.optString(object, "goodsName","");
                    double weight = Plug_Tool.optDouble(object, "weight", 0d);
                    double volume = Plug_Tool.optDouble(object, "volume", 0d);
                    double freight = Plug_Tool.optDouble(object, "freight", 0d);

                    // ##0.## keeps up to two decimals and drops trailing zeros, so 12.50 prints
                    // 12.5 and 3.0 prints 3. A zero weight or volume prints "0" and is left out,
                    // as is a value that rounds to zero, such as 0.004.
                    NumberFormat nf = new DecimalFormat("##0.##");
                    String weightText = nf.format(weight);
                    String volumeText = nf.format(volume);
                    String freightText = nf.format(freight);
                    // Joins goodsName, the weight with 吨 and the volume with 方, with no
                    // separators. goodsName steel, weight 12.5 and volume 0 give steel12.5吨.
                    Plug_Tool.setText(view.findViewById(R.id.w_v_f), goodsName + (weightText.equals("0") ? "" : weightText + "吨") + (volumeText.equals("0") ? "" : volumeText + "方"));

                    // The returned MM月dd日 string is joined below with loadingTime to form the text
                    // that ends up in this view.
                    String loadingDate = Plug_Tool.setDataTime(view.findViewById(R.id.loadingDate), object, "loadingDate", "MM月dd日");

                    // Freight uses the same pattern, so 1500.0 shows as ￥1500元.
                    Plug_Tool.setText(view.findViewById(R.id.freighttext),"￥"+freightText+"元");
                    String unloadingDate = Plug_Tool.setDataTime(view.findViewById(R.id.unloadingDate), object, "unloadingDate", "MM月dd日");
                    String loadingTime = Plug_Tool.optString(object,"loadingTime");
                    String unloadingTime = Plug_Tool.optString(object,"unloadingTime");
                    Plug_Tool.setText(view.findViewById(R.id.loadingDate),loadingDate+"  "+loadingTime);
                    Plug_Tool.setText(view.findViewById(R.id.unloadingDate),unloadingDate+"  "+unloadingTime);


                    // A date row is hidden only when date and time are both empty. The check uses
                    // the joined string, so either part alone keeps the row visible.
                    view.findViewById(R.id.loadingDate).setVisibility(AppUtil.isEmpty(loadingDate+loadingTime) ? View.GONE : View.VISIBLE);
                    view.findViewById(R.id.unloadingDate).setVisibility(AppUtil.isEmpty(unloadingDate+unloadingTime) ? View.GONE : View.VISIBLE);
                    Plug_Tool.setText((TextView) view.findViewById(R.id.consignor), object, "consignorName");
                    Plug_Tool.setText((TextView) view.findViewById(R.id.consignor_company), object, "consignorCompanyName");
                    ImageView item_img = view.findViewById(R.id.item_img);
                    Plug_Tool.setImageBrowse(weakReference.get(),item_img,object,"consignorHeadIcon",true,10);
                    // The 催单 button opens MKG_Activity_Way_Bill_Uploding with type 5, that title
                    // and the whole row as a JSON string under data.
                    view.findViewById(R.id.offer_button).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(weakReference.get(), MKG_Activity_Way_Bill_Uploding.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("data", object.toString());
                            bundle.putString("title", "催单");
                            bundle.putInt("type", 5);
                            intent.putExtras(bundle);
                            weakReference.get().startActivity(intent);
                        }
                    });
                    // Tapping already_fit_on shows a confirmation dialog, posted through
                    // runOnUiThread. Its confirm button closes the dialog and then runs the
                    // loading request for tag 1 or the arrived request for any other tag, passing
                    // the row's JSON. Cancel only closes the dialog.
                    view.findViewById(R.id.already_fit_on).setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (already_fit_on.getTag().toString().equals("1")){//装车
                                weakReference.get().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new SweetAlertDialog(weakReference.get(), SweetAlertDialog.NORMAL_TYPE)
                                                .setTitleText("提示").setContentText("是否确定已装车").setConfirmText("  确定  ").setCancelText("  取消  ")
                                                .showCancelButton(true)
                                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        sweetAlertDialog.cancel();
                                                    }
                                                })
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        sweetAlertDialog.cancel();
                                                        URL_v1_driver_waybill_loaded(object);
                                                    }
                                                }).show();
                                    }
                                });

                            }else {
                                weakReference.get().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new SweetAlertDialog(weakReference.get(), SweetAlertDialog.NORMAL_TYPE)
                                                .setTitleText("提示").setContentText("是否确定已卸车").setConfirmText("  确定  ").setCancelText("  取消  ")
                                                .showCancelButton(true)
                                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        sweetAlertDialog.cancel();
                                                    }
                                                })
                                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                                    @Override
                                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                                        sweetAlertDialog.cancel();
                                                        URL_v1_driver_waybill_arrived(object);
                                                    }
                                                }).show();
                                    }
                                });
                            }
                        }
                    });
                    // Opens MKG_Activity_UpdatePoundage with fields copied from the row; waybillId
                    // comes from the row's id field. optString returns an empty string for a
                    // missing key, so absent fields arrive as empty strings.
                    updatepound_button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent=new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("driverId",object.optString("driverId"));
                            bundle.putString("driverName",object.optString("driverName"));
                            bundle.putString("vehicleNumber",object.optString("vehicleNumber"));
                            bundle.putString("goodsId",object.optString("goodsId"));
                            bundle.putString("waybillId",object.optString("id"));
                            bundle.putString("freight",object.optString("freight"));
                            bundle.putString("unloadingAreaCode",object.optString("unloadingAreaCode"));
                            intent.putExtras(bundle);
                            intent.setClass(weakReference.get(), MKG_Activity_UpdatePoundage.class);
                            weakReference.get().startActivity(intent);
                        }
                    });
                    // Tapping the row opens MKG_Activity_Will_Bill_Info. type names the list (1
                    // here, 2, 3 and 4 in the other lists) and selectIndex carries the current
                    // mode.
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("data", object.toString());
                            bundle.putInt("type", 1);
                            bundle.putInt("selectIndex", select_index);
                            intent.putExtras(bundle);
                            intent.setClass(weakReference.get(), MKG_Activity_Will_Bill_Info.class);
                            weakReference.get().startActivity(intent);
                        }
                    });
                } catch (JSONException e) {

                }
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int position) {
                // Load-more for list 1 bumps page1 before fetching, so getListData sends offset
                // page1 × 30. Because the page is non-zero, the reply appends. If the network
                // request fails, page1 is stepped back and the next attempt asks for the same
                // page.
                page1++;
                getListData(select_index,select_state);
            }
        }, new ShyRecyclerListView.OnRefresh() {

            @Override
            public void Refresh() {
                // Refresh restarts at page 0, so the reply replaces the list's rows.
                page1 = 0;
                getListData(select_index,select_state);
            }
        });
        // When scrolling stops, the top button hides if row 0 is the first visible row. Otherwise
        // the button is shown and its click handler is reassigned to scroll this list back to row
        // 0. The visibility check keeps a handler left over from a hidden list from doing
        // anything. The cast assumes the RecyclerView uses a LinearLayoutManager.
        shyRecyclerListView1.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 滑动停止时
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int first = layoutManager.findFirstVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (first == 0){
                        toTopBtn.setVisibility(View.GONE);
                    }else {
                        toTopBtn.setVisibility(View.VISIBLE);
                        toTopBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (shyRecyclerListView1.getVisibility() == View.VISIBLE) {
                                    recyclerView.scrollToPosition(0);
                                }
                            }
                        });
                    }
                }
            }
        });

        //创建列表
        shyRecyclerListView2.setItemView( R.layout.mkg_fragment_way_bill_item_3, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray datas) {//数据集合，下标position
                //找控件
                try {
                    // Row binder for status 3, the second tab. It shows the areas, goods name,
                    // weight and volume, createDate, freight and consignor.
                    final JSONObject object = datas.getJSONObject(position);
                    Plug_Tool.setText((TextView) view.findViewById(R.id.loadingArea), object, "loadingArea");
                    Plug_Tool.setText((TextView) view.findViewById(R.id.unloadingArea), object, "unloadingArea");
                    LinearLayout daijikuan_linearlayout = view.findViewById(R.id.daijikuan_linearlayout);
                    daijikuan_linearlayout.setVisibility(View.GONE);
                    Plug_Tool.setText((TextView) view.findViewById(R.id.goodsName), object, "goodsName");
                    double weight = Plug_Tool.optDouble(object, "weight", 0d);
                    double volume = Plug_Tool.optDouble(object, "volume", 0d);
                    // This pattern keeps three decimals where the first list keeps two. 0.125
                    // prints 0.125 here, while ##0.## rounds half-even to 0.12.
                    NumberFormat nf = new DecimalFormat("##0.###");
                    String weightText = nf.format(weight);
                    String volumeText = nf.format(volume);
                    String weightVolumeText = (weightText.equals("0") ? "" : weightText + "吨") + (volumeText.equals("0") ? "" : volumeText + "方");
                    // The weight view is written only when the text is non-empty, so a row with
                    // neither weight nor volume leaves the view as it was.
                    if (!weightVolumeText.equals("")) {
                        Plug_Tool.setText(view.findViewById(R.id.weight),weightVolumeText );
                    }


                    TextView createDate = view.findViewById(R.id.createDate);
                    // createDate is epoch milliseconds. An empty string, or the text null that
                    // optString yields for a JSON null, leaves the date blank. Any other value is
                    // formatted as yyyy年MM月dd HH:mm:ss.
                    String getSendTime = object.optString("createDate");
                    if (getSendTime==null||getSendTime.equals("")||getSendTime.equals("null")){
                        getSendTime = "";
                    }
                    Long timeLong1 = getSendTime.isEmpty() ? null : new Long(getSendTime);
                    SimpleDateFormat format1 = new SimpleDateFormat("yyyy年MM月dd HH:mm:ss");
                    String time1 = timeLong1 == null ? "" : format1.format(timeLong1);

                    createDate.setText(time1);
                    TextView already_play = view.findViewById(R.id.already_play);
                    TextView appeal_b = view.findViewById(R.id.appeal_b);
                    int status = object.optInt("status");
                    // Only status 2 gets the 已送达 label; every other status clears it, so a reused
                    // row drops an old label.
                    already_play.setText(status == 2 ? "已送达" : "");
                    Plug_Tool.setText((TextView) view.findViewById(R.id.money), "￥" + object.optString("freight"));
                    Plug_Tool.setText((TextView) view.findViewById(R.id.consignor), object, "consignorName");//发货人
                    Plug_Tool.setText((TextView) view.findViewById(R.id.consignor_company), object, "consignorCompanyName");//发货公司
                    ImageView item_img = view.findViewById(R.id.item_img);
                    Plug_Tool.setImageBrowse(weakReference.get(),item_img,object,"consignorHeadIcon");
                    // The appeal button opens MKG_Activity_Way_Bill_Uploding with type 12 and
                    // title 申诉.
                    appeal_b.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(weakReference.get(), MKG_Activity_Way_Bill_Uploding.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("data", object.toString());
                            bundle.putInt("type", 12);
                            bundle.putString("title", "申诉");
                            intent.putExtras(bundle);
                            weakReference.get().startActivity(intent);
                        }
                    });
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("data", object.toString());
                            bundle.putInt("type", 2);
                            bundle.putInt("selectIndex", select_index);
                            intent.putExtras(bundle);
                            intent.setClass(weakReference.get(), MKG_Activity_Will_Bill_Info.class);
                            weakReference.get().startActivity(intent);
                        }
                    });
                } catch (JSONException e) {

                }
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int position) {
                // Load-more for list 2 uses page2, which getListData reads for status 3.
                page2++;
                getListData(select_index,select_state);
            }
        }, new ShyRecyclerListView.OnRefresh() {

            @Override
            public void Refresh() {
                page2 = 0;
                getListData(select_index,select_state);
            }
        });
        // Handles the shared top button the same way as list 1, but checks shyRecyclerListView2's
        // visibility.
        shyRecyclerListView2.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 滑动停止时
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int first = layoutManager.findFirstVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (first == 0){
                        toTopBtn.setVisibility(View.GONE);
                    }else {
                        toTopBtn.setVisibility(View.VISIBLE);
                        toTopBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (shyRecyclerListView2.getVisibility() == View.VISIBLE) {
                                    recyclerView.scrollToPosition(0);
                                }
                            }
                        });
                    }
                }
            }
        });

        //创建列表
        shyRecyclerListView3.setItemView( R.layout.mkg_fragment_way_bill_item_2, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray datas) {//数据集合，下标position
                //找控件
                try {
                    // Row binder for status 2, the third tab. Status 4 is labelled 已支付, and the
                    // amount comes from money rather than freight.
                    final JSONObject object = datas.getJSONObject(position);
                    Plug_Tool.setText((TextView) view.findViewById(R.id.loadingArea), object, "loadingArea");
                    Plug_Tool.setText((TextView) view.findViewById(R.id.unloadingArea), object, "unloadingArea");
                    LinearLayout daijikuan_linearlayout = view.findViewById(R.id.daijikuan_linearlayout);
                    daijikuan_linearlayout.setVisibility(View.GONE);
                    TextView already_play = view.findViewById(R.id.already_play);
                    int status = object.optInt("status");
                    already_play.setText(status == 4 ? "已支付" : "");
                    double weight = Plug_Tool.optDouble(object, "weight", 0d);
                    double volume = Plug_Tool.optDouble(object, "volume", 0d);

                    NumberFormat nf = new DecimalFormat("##0.###");
                    String weightText = nf.format(weight);
                    String volumeText = nf.format(volume);
                    String weightVolumeText = (weightText.equals("0") ? "" : weightText + "吨") + (volumeText.equals("0") ? "" : volumeText + "方");
                    if (!weightVolumeText.equals("")) {
                        // In this layout the weight and volume text goes into the view with id
                        // freight.
                        Plug_Tool.setText(view.findViewById(R.id.freight),weightVolumeText);
                    }
                    Plug_Tool.setText((TextView) view.findViewById(R.id.money), object, "money");
                    Plug_Tool.setText((TextView) view.findViewById(R.id.consignor), object, "consignorName");
                    Plug_Tool.setText((TextView) view.findViewById(R.id.consignor_company), object, "consignorCompanyName");
                    ImageView item_img = view.findViewById(R.id.item_img);
                    Plug_Tool.setImageBrowse(weakReference.get(),item_img,object,"consignorHeadIcon");
                    TextView createDate = view.findViewById(R.id.createDate);
                    // Uses the same createDate handling as the second list: blank for empty or
                    // null, otherwise epoch milliseconds formatted as date and time.
                    String getSendTime = object.optString("createDate");
                    if (getSendTime==null||getSendTime.equals("")||getSendTime.equals("null")){
                        getSendTime = "";
                    }
                    Long timeLong1 = getSendTime.isEmpty() ? null : new Long(getSendTime);
                    SimpleDateFormat format1 = new SimpleDateFormat("yyyy年MM月dd HH:mm:ss");
                    String time1 = timeLong1 == null ? "" : format1.format(timeLong1);

                    createDate.setText(time1);
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("data", object.toString());
                            bundle.putInt("type", 3);
                            bundle.putInt("selectIndex", select_index);
                            intent.putExtras(bundle);
                            intent.setClass(weakReference.get(), MKG_Activity_Will_Bill_Info.class);
                            weakReference.get().startActivity(intent);
                        }
                    });
                } catch (JSONException e) {
                }
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int position) {
                // Load-more for list 3 uses page3, which getListData reads for status 2.
                page3++;
                getListData(select_index,select_state);
            }
        }, new ShyRecyclerListView.OnRefresh() {

            @Override
            public void Refresh() {
                page3 = 0;
                getListData(select_index,select_state);
            }
        });
        // Handles the shared top button the same way as list 1, but checks shyRecyclerListView3's
        // visibility.
        shyRecyclerListView3.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 滑动停止时
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int first = layoutManager.findFirstVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (first == 0){
                        toTopBtn.setVisibility(View.GONE);
                    }else {
                        toTopBtn.setVisibility(View.VISIBLE);
                        toTopBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (shyRecyclerListView3.getVisibility() == View.VISIBLE) {
                                    recyclerView.scrollToPosition(0);
                                }
                            }
                        });
                    }
                }
            }
        });

        //创建列表
        shyRecyclerListView4.setItemView( R.layout.mkg_fragment_way_bill_item_0, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View view, int position, JSONArray datas) {//数据集合，下标position
                //找控件
                try {
                    // Row binder for status 0, the fourth tab. The paid label is hidden, and the
                    // time shown is freshTime rather than createDate.
                    final  JSONObject object = datas.getJSONObject(position);
                    Plug_Tool.setText((TextView) view.findViewById(R.id.loadingArea), object, "loadingArea");
                    Plug_Tool.setText((TextView) view.findViewById(R.id.unloadingArea), object, "unloadingArea");
                    LinearLayout daijikuan_linearlayout = view.findViewById(R.id.daijikuan_linearlayout);
                    daijikuan_linearlayout.setVisibility(View.GONE);

                    double weight = Plug_Tool.optDouble(object, "weight", 0d);
                    double volume = Plug_Tool.optDouble(object, "volume", 0d);

                    NumberFormat nf = new DecimalFormat("##0.###");
                    String weightText = nf.format(weight);
                    String volumeText = nf.format(volume);
                    String weightVolumeText = (weightText.equals("0") ? "" : weightText + "吨") + (volumeText.equals("0") ? "" : volumeText + "方");
                    if (!weightVolumeText.equals("")) {
                        Plug_Tool.setText(view.findViewById(R.id.freight),weightVolumeText);
                    }
                    TextView already_play = view.findViewById(R.id.already_play);
                    already_play.setVisibility(GONE);
                    Plug_Tool.setText((TextView) view.findViewById(R.id.money), object, "money");
                    TextView createDate = view.findViewById(R.id.createDate);
                    String getSendTime = object.optString("freshTime");
                    if (getSendTime==null||getSendTime.equals("")||getSendTime.equals("null")){
                        getSendTime = "";
                    }
                    // Here an empty freshTime clears the date text.
                    if (!getSendTime.isEmpty()){
                        Long timeLong1 = new Long(getSendTime);
                        SimpleDateFormat format1 = new SimpleDateFormat("yyyy年MM月dd HH:mm:ss");
                        String time1 = format1.format(timeLong1);

                        // freshTime is treated as epoch milliseconds, and 更新 is appended after the
                        // formatted date and time.
                        createDate.setText(time1 + "更新");
                    } else {
                        createDate.setText("");
                    }

                    Plug_Tool.setText((TextView) view.findViewById(R.id.consignor), object, "consignorName");//发货人
                    Plug_Tool.setText((TextView) view.findViewById(R.id.consignor_company), object, "consignorCompanyName");//发货公司
                    ImageView item_img = view.findViewById(R.id.item_img);
                    Plug_Tool.setImageBrowse(weakReference.get(),item_img,object,"consignorHeadIcon");
                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putString("data", object.toString());
                            bundle.putInt("type", 4);
                            bundle.putInt("selectIndex", select_index);
                            intent.putExtras(bundle);
                            intent.setClass(weakReference.get(), MKG_Activity_Will_Bill_Info.class);
                            weakReference.get().startActivity(intent);
                        }
                    });
                } catch (JSONException e) {
                }
            }
        }, new ShyRecyclerListView.OnLoading() {
            @Override
            public void Loading(int position) {
                // Load-more for list 4 uses page4, which getListData reads for status 0.
                page4++;
                getListData(select_index,select_state);
            }
        }, new ShyRecyclerListView.OnRefresh() {

            @Override
            public void Refresh() {
                page4 = 0;
                getListData(select_index,select_state);
            }
        });
        // Handles the shared top button the same way as list 1, but checks shyRecyclerListView4's
        // visibility.
        shyRecyclerListView4.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 滑动停止时
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int first = layoutManager.findFirstVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (first == 0){
                        toTopBtn.setVisibility(View.GONE);
                    }else {
                        toTopBtn.setVisibility(View.VISIBLE);
                        toTopBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (shyRecyclerListView4.getVisibility() == View.VISIBLE) {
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
     * Fetches one page of one status for one mode. index 1 selects the personal URL and any other
     * value selects the fleet URL. state picks the counter: 1→page1, 3→page2, 2→page3, 0→page4;
     * any other state uses page 0. For example, state 3 with page2 = 2 sends offset 60, limit "30"
     * and status 3.
     */
    private void getListData(int index,int state) {
        JSONObject object = new JSONObject();
        String url = null;
        if (index == 1 ){//个人
            url = BaseManage.URL_v1_driver_waybill_list;
        }else {//车队
            url = BaseManage.URL_v1_driver_waybill_fleetWaybillList;
        }
        int page = 0;
        if(state == 1)page = page1;
        if (state == 3)page = page2;
        if(state == 2)page = page3;
        if(state == 0)page = page4;
        try {
            object.put("offset", page * 30);
            object.put("limit", "30");
            object.put("status",state);
        } catch (JSONException e) {
        }
        // The page is copied into an effectively final local because the anonymous callbacks can
        // only capture such values, and the counter may change before the reply arrives. The reply
        // uses this copy to decide between replacing and appending.
        int finalPages = page;
        weakReference.get().getHttp(url, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                weakReference.get().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(),"获取数据失败"+e.getMessage(),Toast.LENGTH_SHORT).show();
                        // On network failure, the counter for this state is stepped back but never
                        // below 0. This undoes a load-more increment, so the same page is
                        // requested next time.
                        if (state == 1 && page1 > 0) page1--;
                        if (state == 3 && page2 > 0) page2--;
                        if (state == 2 && page3 > 0) page3--;
                        if (state == 0 && page4 > 0) page4--;
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(data);
                    int code = bodyObj.optInt("code");
                    // Plug_Tool.forLogin receives the response code before the success check.
                    Plug_Tool.forLogin(getContext(),code);
                    if (code == 0) {
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Page 0 replaces the list's data and any later page appends to
                                // it; both then call notifyDataSetChanged. The target list is
                                // chosen by state with the same mapping as the counters, so a
                                // reply for status 3 lands in shyRecyclerListView2.
                                if (finalPages == 0) {
                                    JSONArray list = bodyObj.optJSONObject("data").optJSONArray("list");
                                    if (state == 1){
                                        shyRecyclerListView1.getShyAdapte().setDataArray(list);
                                        shyRecyclerListView1.getShyAdapte().notifyDataSetChanged();
                                    }
                                    if (state == 3){
                                        shyRecyclerListView2.getShyAdapte().setDataArray(list);
                                        shyRecyclerListView2.getShyAdapte().notifyDataSetChanged();
                                    }
                                    if (state == 2){
                                        shyRecyclerListView3.getShyAdapte().setDataArray(list);
                                        shyRecyclerListView3.getShyAdapte().notifyDataSetChanged();
                                    }
                                    if (state == 0){
                                        shyRecyclerListView4.getShyAdapte().setDataArray(list);
                                        shyRecyclerListView4.getShyAdapte().notifyDataSetChanged();
                                    }
                                } else {
                                    JSONArray list = bodyObj.optJSONObject("data").optJSONArray("list");
                                    if (state == 1){
                                        shyRecyclerListView1.getShyAdapte().addDataArray(list);
                                        shyRecyclerListView1.getShyAdapte().notifyDataSetChanged();
                                    }
                                    if (state == 3){
                                        shyRecyclerListView2.getShyAdapte().addDataArray(list);
                                        shyRecyclerListView2.getShyAdapte().notifyDataSetChanged();
                                    }
                                    if (state == 2){
                                        shyRecyclerListView3.getShyAdapte().addDataArray(list);
                                        shyRecyclerListView3.getShyAdapte().notifyDataSetChanged();
                                    }
                                    if (state == 0){
                                        shyRecyclerListView4.getShyAdapte().addDataArray(list);
                                        shyRecyclerListView4.getShyAdapte().notifyDataSetChanged();
                                    }
                                }
                            }
                        });
                    } else {
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A non-zero code shows the server's msg after 获取数据失败.
                                String msg = bodyObj.optString("msg");
                                Toast.makeText(getContext(),"获取数据失败"+msg,Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    weakReference.get().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A body that is not valid JSON shows the parser's message after the
                            // same prefix.
                            Toast.makeText(getContext(),"获取数据失败"+e.getMessage(),Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    // 确认装车
    private void URL_v1_driver_waybill_loaded(JSONObject obj) {
        // Confirms loading for row obj. It reads the current location, validates it, optionally
        // reports through JiaoTongJu, then posts loadLal, waybillId and driverName to
        // URL_v1_driver_waybill_loaded.
        final  JSONObject object = new JSONObject();
        new AmapUtil().getAmapLocation(getContext(), new AmapUtil.OnAmapLocation() {
            @Override
            public void back(JSONObject backdata) {
                // A null result or an empty lat means there is no position; the flow stops with a
                // toast.
                if (backdata == null||backdata.equals("")||backdata.optString("lat").equals("")){
                    Util_Toast.show("定位获取失败");
                }else {
                    String lat = backdata.optString("lat");
                    String lon = backdata.optString("lon");
                    try {
                        // Coordinates are sent longitude first: lat 39.9 and lon 116.4 give
                        // loadLal 116.4,39.9. The body is filled before the checks below, and it
                        // is never sent if any of them returns.
                        object.put("loadLal",lon+","+lat);
                        object.put("waybillId",obj.optString("id"));
                        object.put("driverName",obj.optString("driverName"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    // errorCode 12 shows a dialog whose confirm button opens the system location
                    // settings with request code 1. Any other non-zero errorCode shows a dialog
                    // that only closes. Both cases stop the flow.
                    if (backdata.optInt("errorCode") == 12){//权限问题
                        new SweetAlertDialog(weakReference.get(), SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText(backdata.optString("errorInfo"))
                                .setContentText(backdata.optString("locationDetail"))
                                .setConfirmText("  确定  ")
                                .showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.cancel();
                                        Intent localIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        weakReference.get().startActivityForResult(localIntent, 1);
                                    }
                                }).show();
                        return;
                    }else if (backdata.optInt("errorCode") != 0){//出错了
                        new SweetAlertDialog(weakReference.get(), SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText(backdata.optString("errorInfo"))
                                .setContentText(backdata.optString("locationDetail"))
                                .setConfirmText("  确定  ")
                                .showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.cancel();
                                    }
                                }).show();
                        return;
                    }else if (!AppUtil.isEmpty(backdata.optString("adcode"))&&!backdata.optString("adcode").equals(obj.optString("loadingAreaCode"))){
                        // The fix's adcode is compared with the waybill's loadingAreaCode, and a
                        // mismatch stops the flow. An empty adcode skips the comparison, so the
                        // request still goes ahead.
                        Util_Toast.show("车辆未在装车范围");
                        return;
                    }
                    // When BaseManage.ISUSEJIAOTONG is set, JiaoTongJu.startSDK receives the whole
                    // waybill JSON. Its result does not gate the server call below: a reported
                    // failure only shows a toast, and exceptions thrown by the call are swallowed.
                    if (BaseManage.ISUSEJIAOTONG){
                        try {
                            JiaoTongJu.startSDK(weakReference.get(), obj.toString(), new OnResultListener() {
                                @Override
                                public void onSuccess() {
                                }
                                @Override
                                public void onFailure(String s, String s1) {
                                    Util_Toast.show("货运平台上传失败：" + s + s1);
                                }
                            });
                        }catch (Exception e){

                        }
                    }
                    // The server call runs on every path that passed the location checks, whether
                    // or not the JiaoTongJu step succeeded.
                    weakReference.get().getHttp(BaseManage.URL_v1_driver_waybill_loaded, object, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                Util_Toast.show("服务异常");
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String data = response.body().string();

                                try {
                                    final JSONObject bodyObj = new JSONObject(data);
                                    final int code = bodyObj.optInt("code");
                                    Plug_Tool.forLogin(weakReference.get(),code);
                                    weakReference.get().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The server's msg is shown whatever the code is; a
                                            // non-zero code then also shows 服务异常.
                                            Util_Toast.show(Plug_Tool.optString(bodyObj, "msg"));
                                            // After success, only status 1 of the current mode is
                                            // reloaded from page 0, whatever tab is currently
                                            // shown.
                                            if (code == 0) {
                                                page1 = 0;
                                                getListData(select_index,1);
                                            } else {
                                                Util_Toast.show("服务异常");
                                            }
                                        }
                                    });
                                } catch (JSONException e) {
                                    weakReference.get().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Util_Toast.show("服务异常");
                                        }
                                    });
                                }
                            }
                        });

                }
            }
        });

    }

    // 到达卸货点
    private void URL_v1_driver_waybill_arrived(JSONObject obj) {
        // Confirms unloading with the same location flow as loading. It checks adcode against
        // unloadingAreaCode, calls JiaoTongJu.stopSDK instead of startSDK, and posts unloadLal,
        // waybillId and status 2 to URL_v1_driver_waybill_arrived.
        new AmapUtil().getAmapLocation(getContext(), new AmapUtil.OnAmapLocation() {
            @Override
            public void back(JSONObject backdata) {
                if (backdata == null||backdata.equals("")||backdata.optString("lat").equals("")){
                    Util_Toast.show("位获取失败");
                }else {
                    final JSONObject object1 = new JSONObject();
                    String lat = backdata.optString("lat");
                    String lon = backdata.optString("lon");
                    try {
                        // As in the loading body, longitude comes first in the pair.
                        object1.put("unloadLal",lon+","+lat);
                        object1.put("waybillId",obj.optString("id"));
                        object1.put("status",2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (backdata.optInt("errorCode") == 12){//权限问题
                        new SweetAlertDialog(weakReference.get(), SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText(backdata.optString("errorInfo"))
                                .setContentText(backdata.optString("locationDetail"))
                                .setConfirmText("  确定  ")
                                .showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.cancel();
                                        Intent localIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        weakReference.get().startActivityForResult(localIntent, 1);
                                    }
                                }).show();
                        return;
                    }else if (backdata.optInt("errorCode") != 0){//出错了
                        new SweetAlertDialog(weakReference.get(), SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText(backdata.optString("errorInfo"))
                                .setContentText(backdata.optString("locationDetail"))
                                .setConfirmText("  确定  ")
                                .showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.cancel();
                                    }
                                }).show();
                        return;
                    }else if (!AppUtil.isEmpty(backdata.optString("adcode"))&&!backdata.optString("adcode").equals(obj.optString("unloadingAreaCode"))){
                        // A mismatch between a non-empty adcode and unloadingAreaCode stops the
                        // flow. An empty adcode skips the comparison.
                        Util_Toast.show("车辆未在卸车范围");
                        return;
                    }
                    // The JiaoTongJu call is guarded by the same flag as in the loading flow, and
                    // its outcome again does not gate the server request.
                    if (BaseManage.ISUSEJIAOTONG) try {
                        JiaoTongJu.stopSDK(weakReference.get(), obj.toString(), new OnResultListener() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onFailure(String s, String s1) {
                                Util_Toast.show("货运平台上传失败：" + s + s1);
                            }
                        });
                    }catch (Exception e){

                    }
                    weakReference.get().getHttp(BaseManage.URL_v1_driver_waybill_arrived, object1, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            Util_Toast.show("服务异常");
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String data = response.body().string();

                            try {
                                final JSONObject bodyObj = new JSONObject(data);
                                final int code = bodyObj.optInt("code");
                                Plug_Tool.forLogin(getContext(),code);
                                weakReference.get().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        // Here the server's msg is shown only on success, and then
                                        // list 1 reloads from page 0. Any other code shows 服务异常.
                                        if (code == 0) {
                                            Util_Toast.show(bodyObj.optString("msg"));
                                            page1 = 0;
                                            getListData(select_index,1);
                                        } else {
                                            Util_Toast.show("服务异常");
                                        }
                                    }
                                });
                            } catch (JSONException e) {
                                weakReference.get().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Util_Toast.show("服务异常");
                                    }
                                });
                            }
                        }
                    });

                }
            }
        });

    }

    // 判断车队
    private void URL_driver_ownerManager_isDriver() {
        // Posts an empty body. A network failure is ignored, leaving the header as the layout and
        // init set it.
        JSONObject object = new JSONObject();
        weakReference.get().getHttp(BaseManage.URL_v1_driver_ownerManager_isDriver,object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String data = response.body().string();
                // Logs the raw response body under the tag datalog11.
                Log.e("datalog11",data);
                try {
                    final JSONObject bodyObj = new JSONObject(data);
                    final int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(weakReference.get(),code);
                    if (code == 0) {
                        weakReference.get().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Non-empty data shows the title, hides the switch and forces
                                // personal mode. Empty data shows the switch and hides the title.
                                // Each change happens only when the view is not already in that
                                // state, so a repeated reply changes nothing. Setting select_index
                                // here does not refetch; init starts in mode 1 anyway.
                                if (!AppUtil.isEmpty(bodyObj.optString("data"))){
                                    if (base_center_title.getVisibility() == View.GONE){
                                        base_center_title.setVisibility(View.VISIBLE);
                                        switchBtn.setVisibility(View.GONE);
                                        select_index = 1;
                                    }
                                }else {
                                    if (switchBtn.getVisibility() == View.GONE){
                                        switchBtn.setVisibility(View.VISIBLE);
                                        base_center_title.setVisibility(GONE);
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
}
