/*
 * Shows one waybill to a driver and runs the actions on it: uploading photos and receipts, urging,
 * collecting payment, calling the consignor, navigation, rating and marking it delivered. The bill
 * arrives as a JSON string extra, as an id, or as both, and onCreate fetches the server copy by
 * billId. URL_v1_driver_waybill stores the response in data and calls initDataForm to fill the
 * form, while URL_v1_driver_waybillTail_list appends one section per tail record under other_view.
 * The type extra picks the buttons and upload choices, and the server status later overrides the
 * urge and rate buttons. Every handler shares data (the latest string), dataObject (the first
 * parsed copy) and billId, and while open the screen takes over the shared upload-finished
 * listener.
 */
package shy.zkwl.makecargo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.ocr.ui.util.DimensionUtil;
import com.cazaea.sweetalert.SweetAlertDialog;
import com.hdgq.locationlib.listener.OnResultListener;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.base.activitylauncher.ActivityLauncher;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_Dialog_Sheet;
import com.meltenex.base.manage.util.Util_Display;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plug.shy.JiaoTongJu;
import plug.shy.amap.AmapUtil;
import plug.shy.amap.MapNativeLocalActivity;

import shy.zkwl.plug.Plug_Tool;

public class MKG_Activity_Will_Bill_Info extends ActivityBase implements View.OnClickListener {

    /**
     * Raw waybill JSON string. It starts as the "data" extra and is replaced by the server's
     * "data" string after each successful URL_v1_driver_waybill response, so screens opened later
     * receive the newest copy.
     */
    String data = null;
    /**
     * Parsed waybill used by the isLoaded test, the delivery checks and the owner screen. It is
     * set from the extra or, if that was missing or unparseable, from the first server response,
     * and it is not replaced after that.
     */
    JSONObject dataObject = null;
    /**
     * Screen mode from the "type" extra. Values 1 to 4 change buttons in setViewStata and the
     * upload choices in onClick. Any other value, including 0 when the extra is absent, leaves the
     * layout's buttons as they are and builds no upload list.
     */
    int type = 0;
    /**
     * Stays 1 only when no extras bundle came in, because Bundle.getInt returns 0 for a missing
     * key. A value of 1 hides the row that holds dealDriver.
     */
    int selectIndex = 1;
    /**
     * Waybill id used by every request, by the arrive body and by the navigation screen. It comes
     * from data's "id", or from the waybillId extra when that is given.
     */
    String billId;
    String waybillId;
    ImageView headIcon;

    /**
     * Container for the cost rows, emptied and refilled on each initDataForm.
     */
    LinearLayout cost_view;

    View base_left;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_activity_way_bill_info);
        findViewById(R.id.base_left).setOnClickListener(this);
        findViewById(R.id.base_right).setOnClickListener(this);
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("运单详情");
        findViewById(R.id.base_right_message_img).setVisibility(View.GONE);
        base_right_message = findViewById(R.id.base_right_message);
        base_right_message.setText("上传");
        base_right_message.setVisibility(View.VISIBLE);
        base_right_message.setOnClickListener(this);

        findViewById(R.id.songda).setOnClickListener(this);
        findViewById(R.id.cuidan).setOnClickListener(this);
        findViewById(R.id.shoukuan).setOnClickListener(this);
        findViewById(R.id.dianhua).setOnClickListener(this);
        findViewById(R.id.daohang).setOnClickListener(this);
        findViewById(R.id.user_info).setOnClickListener(this);
        findViewById(R.id.pingjia).setOnClickListener(this);
        cost_view = findViewById(R.id.cost_view);

        // With no extras bundle, no request is sent and billId stays null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            data = bundle.getString("data");
            type = bundle.getInt("type");
            selectIndex = bundle.getInt("selectIndex");
            waybillId = bundle.getString("waybillId");
            // An empty or unparseable data string leaves dataObject null because the catch drops
            // the error. The waybillId branch below can still load the bill.
            if (data != null && !data.equals("")) {
                try {
                    dataObject = new JSONObject(data);
                    billId = dataObject.optString("id");
                    if (waybillId == null || waybillId.equals("")) {
                        URL_v1_driver_waybill();
                        URL_v1_driver_waybillTail_list();
                    }
                    // Runs before any response arrives. initDataForm later decides the urge and
                    // rate buttons by status, overriding what is set here.
                    setViewStata();
                } catch (JSONException e) {

                }
            }
            // This runs after the "data" branch, so when both extras are present billId ends as
            // waybillId. The requests are then sent only once, for waybillId.
            if (waybillId != null && !waybillId.equals("")) {
                billId = waybillId;
                URL_v1_driver_waybill();
                URL_v1_driver_waybillTail_list();
                setViewStata();
            }
        }
        // The replacement listener clears other_view before reloading because addOther_list only
        // appends; without the clear, each finished upload would duplicate every section.
        previousOnBack = MKG_Activity_Way_Bill_Uplod_Back.getInstance().getOnBackData();
        MKG_Activity_Way_Bill_Uplod_Back.getInstance().setOnBack(new MKG_Activity_Way_Bill_Uplod_Back.OnBackData() {
            @Override
            public void back(JSONObject data) {
                LinearLayout other_view = findViewById(R.id.other_view);
                other_view.removeAllViews();
                URL_v1_driver_waybillTail_list();
            }
        });
        if (selectIndex == 1) {
            // Hides the whole parent LinearLayout of dealDriver, not just the text view.
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.dealDriver).getParent();
            linearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets button visibility from type. For type 1 the deliver button shows only when isLoaded is
     * nonzero. Types 2 to 4 hide rate and deliver; type 2 also shows urge and collect, while 3 and
     * 4 hide them. The phone button is shown for types 2 to 4, and other types change nothing.
     */
    void setViewStata() {
        if (type == 1) {
            if (Plug_Tool.optInt(dataObject, "isLoaded") == 0) {
                findViewById(R.id.songda).setVisibility(View.GONE);
            } else {
                findViewById(R.id.songda).setVisibility(View.VISIBLE);
            }
        }

        if (type == 2) {
            findViewById(R.id.pingjia).setVisibility(View.GONE);
            findViewById(R.id.songda).setVisibility(View.GONE);
            findViewById(R.id.cuidan).setVisibility(View.VISIBLE);
            findViewById(R.id.shoukuan).setVisibility(View.VISIBLE);
            findViewById(R.id.dianhua).setVisibility(View.VISIBLE);
        }

        if (type == 3) {
            findViewById(R.id.pingjia).setVisibility(View.GONE);
            findViewById(R.id.songda).setVisibility(View.GONE);
            findViewById(R.id.cuidan).setVisibility(View.GONE);
            findViewById(R.id.shoukuan).setVisibility(View.GONE);
            findViewById(R.id.dianhua).setVisibility(View.VISIBLE);
        }

        if (type == 4) {
            findViewById(R.id.pingjia).setVisibility(View.GONE);
            findViewById(R.id.songda).setVisibility(View.GONE);
            findViewById(R.id.cuidan).setVisibility(View.GONE);
            findViewById(R.id.shoukuan).setVisibility(View.GONE);
            findViewById(R.id.dianhua).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each id has its own if, so only the branch for the clicked view does anything, and the
        // early returns leave only their own branch.
        super.onClick(v);
        if (v.getId() == R.id.pingjia) {
            Intent intent = new Intent(context, MKG_Activity_Appraise.class);
            Bundle bundle = new Bundle();
            bundle.putString("data", data);
            intent.putExtras(bundle);
            // When the rating screen returns with any result, the bill is fetched again so
            // initDataForm re-reads isComment and can hide the rate button.
            ActivityLauncher.init(MKG_Activity_Will_Bill_Info.this).startActivityForResult(intent, new ActivityLauncher.Callback() {
                @Override
                public void onActivityResult(int resultCode, Intent data) {
                    URL_v1_driver_waybill();
                }
            });
        }

        if (v.getId() == R.id.base_right_message) {
            try {
                // The sheet is built from the current data string, so its photo flags follow the
                // latest server copy.
                JSONObject jsonObject = new JSONObject(data);
                int isLoadingBefore = jsonObject.optInt("isLoadingBefore");//?是否需上传装车前图片 [0:否 1:是]
                int isLoadingAfter = jsonObject.optInt("isLoadingAfter");//?是否需上传装车后图片 [0:否 1:是]
                int isUnloadingBefore = jsonObject.optInt("isUnloadingBefore");//?是否需上传卸车前图片 [0:否 1:是]
                int isUnloadingAfter = jsonObject.optInt("isUnloadingAfter");//?是否需上传卸车后图片 [0:否 1:是]
                Util_Dialog_Sheet sheet = Util_Dialog_Sheet.getInstance(context);
                JSONArray jsonArray = null;
                if (type == 1) {
                    // For type 1, all four photo choices appear together as soon as any one of the
                    // four flags is 1; otherwise only the advance and receipt entries appear.
                    if ((isLoadingBefore == 1 || isLoadingAfter == 1 || isUnloadingBefore == 1 || isUnloadingAfter == 1)) {
                        jsonArray = new JSONArray() {
                            {
                                put("垫付信息");
                                put("回单");
                                put("上传装车前");
                                put("上传装车后");
                                put("上传卸车前");
                                put("上传卸车后");
                            }
                        };
                    } else {
                        jsonArray = new JSONArray() {
                            {
                                put("垫付信息");
                                put("回单");
                            }
                        };
                    }
                }
                if (type == 2) {
                    jsonArray = new JSONArray() {
                        {
                            put("垫付信息");
                            put("回单");
                        }
                    };
                }
                if (type == 3) {
                    jsonArray = new JSONArray() {
                        {
                            put("回单");
                        }
                    };
                }

                if (type == 4) {
                    // Type 4 builds no list and hides this button.
                    base_right_message.setVisibility(View.GONE);
                }
                sheet.showDialog(jsonArray, new Util_Dialog_Sheet.OnBack() {
                    @Override
                    public void back(int index, String button, JSONArray jsonArray) {


                        // 垫付信息 is always first in the lists that carry it, so the index passed on
                        // as type is 0 here.
                        if (button.equals("垫付信息")) {
                            Intent intent = new Intent(context, MKG_Activity_Way_Bill_DianFu.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("data", data);
                            bundle.putInt("type", index);
                            bundle.putString("title", "");
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(context, MKG_Activity_Way_Bill_Uploding.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("data", data);
                            // Type codes 1 to 4 and 6 match the tail record types that
                            // URL_v1_driver_waybillTail_list titles 装车前, 装车后, 卸车前, 卸车后 and 回单记录.
                            // The urge button uses 5, which is titled 催单记录 there.
                            if (button.equals("回单")) {
                                bundle.putInt("type", 6);
                                bundle.putString("title", "回单");
                            }
                            if ((button.equals("上传装车前"))) {
                                bundle.putInt("type", 1);
                                bundle.putString("title", "上传装车前");
                            }
                            if ((button.equals("上传装车后"))) {
                                bundle.putInt("type", 2);
                                bundle.putString("title", "上传装车后");
                            }
                            if ((button.equals("上传卸车前"))) {
                                bundle.putInt("type", 3);
                                bundle.putString("title", "上传卸车前");
                            }
                            if ((button.equals("上传卸车后"))) {
                                bundle.putInt("type", 4);
                                bundle.putString("title", "上传卸车后");
                            }
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                    }
                });
            } catch (JSONException e) {

            }
        }

        //送达
        if (v.getId() == R.id.songda && dataObject != null) {
            // dataObject is required because the arrive flow reads the unloading area code and
            // vehicle fields from it, so the click is ignored until a first copy exists.
            URL_v1_driver_waybill_arrived();
        }

        //催单
        if (v.getId() == R.id.cuidan) {
            Intent intent = new Intent(context, MKG_Activity_Way_Bill_Uploding.class);
            Bundle bundle = new Bundle();
            bundle.putString("data", data);
            // Code 5 comes back in the tail list as a 催单记录 section.
            bundle.putInt("type", 5);
            bundle.putString("title", "催单");
            intent.putExtras(bundle);
            startActivity(intent);
        }
        //收款
        if (v.getId() == R.id.shoukuan) {
            Intent intent = new Intent(context, MKG_Activity_Play.class);
            Bundle bundle = new Bundle();
            // Passes the latest data string, not dataObject, to the payment screen.
            bundle.putString("data", data);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        //电话
        if (v.getId() == R.id.dianhua) {
            JSONObject jsonObject = null;
            try {
                // A missing or unparseable data string ends the click without calling. Otherwise
                // the consignor's phone and the bill id go to Plug_Tool.usePhone.
                jsonObject = data == null ? null : new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonObject == null) {
                return;
            }

            String phone = null;

            phone = jsonObject.optString("consignorPhone");

            String waybillNo = jsonObject.optString("id");
            Plug_Tool.usePhone(context, phone, waybillNo);
        }
        //导航
        if (v.getId() == R.id.daohang) {
            Util_Dialog_Sheet sheet = Util_Dialog_Sheet.getInstance(context);
            // Indices follow the order of these three entries: 0 opens the map screen, 1 stores
            // the data string and 2 closes the sheet.
            JSONArray jsonArray = new JSONArray() {
                {
                    put("查看导航");
                    put("禁止自动");
                    put("取消");
                }
            };
            sheet.showDialog(jsonArray, new Util_Dialog_Sheet.OnBack() {
                @Override
                public void back(int index, String button, JSONArray jsonArray) {
                    if (index == 2) {
                        sheet.dismiss();
                    }
                    if (index == 0) {
                        try {
                            Intent intent = new Intent(context, MapNativeLocalActivity.class);
                            Bundle bundle = new Bundle();
                            JSONObject object = new JSONObject();
                            // The map screen receives only the bill id, wrapped as {"id": billId}.
                            object.put("id", billId);
                            bundle.putString("data", object.toString());
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } catch (JSONException e) {
                        }
                    }

                    if (index == 1) {
                        // Saves the current data string under the key DNeedFenceList.
                        Util_Shared_Manage.addData(context, "DNeedFenceList", data);
                    }
                }
            });
        }
        //货主信息
        if (v.getId() == R.id.user_info) {
            Intent intent = new Intent();
            intent.setClass(context, MKG_Activity_Way_Bill_User_Info.class);
            Bundle bundle = new Bundle();
            // This is the same instance as dataObject, not a copy, so goodsId stays on dataObject
            // for later clicks. dataObject holds the extras passed in, or the first server copy
            // when none were passed, and is not refreshed later by URL_v1_driver_waybill.
            JSONObject object = dataObject;
            if (object == null) {
                return;
            }
            try {
                // goodsId copies the bill's own id before the object is serialized for the owner
                // screen.
                object.put("goodsId", object.optString("id"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bundle.putString("data", object.toString());
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }


    /**
     * Any returning screen refetches the bill, whatever its request or result code. This includes
     * the location settings screen opened with request code 1 by the arrive flow.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        URL_v1_driver_waybill();
    }

    /** The upload listener this screen replaced (the waybill list's), given back at destroy. */
    MKG_Activity_Way_Bill_Uplod_Back.OnBackData previousOnBack;

    @Override
    protected void onDestroy() {
        // Restored before super so that the listener set here, which reaches into this screen's
        // views, stops being called once the screen is gone.
        MKG_Activity_Way_Bill_Uplod_Back.getInstance().setOnBack(previousOnBack);
        super.onDestroy();
    }

    /**
     * Appends one titled section to other_view for a single tail record: a one-row list showing
     * its formatted createDate, any images as thumbnails, and its content text. The list gets an
     * explicit height of the row count times 64dp for text only, or 64 + 68 = 132dp when imgUrls
     * is non-empty. The row count is always 1 here.
     */
    private void addOther_list(String title, JSONObject data) {
        View item_view = getLayoutInflater().inflate(R.layout.mkg_activity_way_bill_info_item, null);
        ShyRecyclerListView list = item_view.findViewById(R.id.shyRecyclerList);
        list.setItemView(R.layout.plug_activity_wallet_card_purchas_item, new ShyRecyclerListView.OnShyRecyclerListBack() {
            @Override
            public void onBindViewHolder(View itemView, int i, JSONArray dataArray) {
                try {
                    JSONObject object;
                    object = dataArray.optJSONObject(i);
                    // createDate arrives as a timestamp string. The formatted copy is written back
                    // as createDate_v so Plug_Tool.setText can read it by key.
                    object.put("createDate_v", AppUtil.timeStampToDate(Long.valueOf(object.optString("createDate")), "yyyy-MM-dd HH:mm:ss"));
                    Plug_Tool.setText(itemView.findViewById(R.id.time), object, "createDate_v");
                    LinearLayout items = itemView.findViewById(R.id.images);
                    JSONArray imgUrls = object.optJSONArray("imgUrls");
                    WeakReference<Context> mContext = new WeakReference<>(context/*从上下文场景获取Context*/);
                    if (imgUrls != null && imgUrls.length() > 0) {
                        // Each image gets its own 60dp square view with a 10px right margin, and
                        // Plug_Tool.setImageBrowse loads the url into it. With no images, the
                        // whole scroll strip is hidden.
                        for (int l = 0; l < imgUrls.length(); l++) {
                            String url = imgUrls.optJSONObject(l).optString("imgUrl");
                            ImageView imageView = new ImageView(mContext.get());
                            int max_width = Util_Project.dip2px(mContext.get(), 60.0F);
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(max_width, max_width);
                            layoutParams.rightMargin = 10;
                            imageView.setLayoutParams(layoutParams);
                            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            items.addView(imageView);
                            Plug_Tool.setImageBrowse(MKG_Activity_Will_Bill_Info.this.context, imageView, url);
                        }
                    } else {
                        itemView.findViewById(R.id.imagesScroll).setVisibility(View.GONE);
                    }
                    Plug_Tool.setText(itemView.findViewById(R.id.content), object, "content");
                } catch (JSONException e) {
                }
            }
        }, null, null);
        // Fixed size and no nested scrolling keep the inner list at the height set below, while
        // the outer page does the scrolling.
        list.recyclerView.setHasFixedSize(true);
        list.recyclerView.setNestedScrollingEnabled(false);
        JSONArray dataArray = new JSONArray() {
            {
                put(data);
            }
        };
        list.getShyAdapte().setDataArray(dataArray);
        int size = 64;
        if (data.optJSONArray("imgUrls") != null && data.optJSONArray("imgUrls").length() != 0) {
            size = 64 + 68;
        }
        // For example, a record with two images gives 1 × 132 = 132dp, which is then converted to
        // pixels.
        int height = Util_Display.dip2px(dataArray.length() * size);
        list.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        LinearLayout other_view = findViewById(R.id.other_view);
        TextView title_t = item_view.findViewById(R.id.title);
        title_t.setText(title);
        other_view.addView(item_view);
    }


    /**
     * Fills every form field from the data string, so it must run after data holds a server copy;
     * URL_v1_driver_waybill calls it on the UI thread after each successful fetch. If data does
     * not parse, nothing is changed.
     */
    public void initDataForm() {
        String format = "";
        try {
            JSONObject jsonObject = new JSONObject(data);

            String dealTime = jsonObject.optString("dealTime");
            // The literal "null" is also rejected because optString returns that text when the key
            // holds JSON null.
            if (dealTime != null && !dealTime.equals("") && !dealTime.equals("null")) {
                long time = new Long(dealTime);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd HH:mm:ss");
                format = formatter.format(time);
                ((TextView) findViewById(R.id.dealTime)).setText(format);
            }

            ((TextView) findViewById(R.id.dealDriver)).setText(jsonObject.optString("driverName") + "  " + jsonObject.optString("driverPhone"));
            Plug_Tool.setText(findViewById(R.id.billNum), jsonObject, "billNum");

            Plug_Tool.setText(findViewById(R.id.loadingname_text), jsonObject.optString("loadingName") + " " + jsonObject.optString("loadingPhone"));
            Plug_Tool.setText(findViewById(R.id.unloadingname_text), jsonObject.optString("unloadingName") + " " + jsonObject.optString("unloadingPhone"));

            Plug_Tool.setText(findViewById(R.id.loadingArea), jsonObject, "loadingArea");
            // setDataTime returns the formatted date. The label is then overwritten with that
            // date, two spaces and the raw loading time. An empty date turns the label into 时间不限
            // below, even when a time is present.
            String loadingDate = Plug_Tool.setDataTime(findViewById(R.id.loadingDate), jsonObject, "loadingDate", "MM月dd日");
            String loadingTime = Plug_Tool.optString(jsonObject, "loadingTime");
            Plug_Tool.setText(findViewById(R.id.loadingDate), loadingDate + "  " + loadingTime);
            Plug_Tool.setText(findViewById(R.id.unloadingArea), jsonObject, "unloadingArea");
            String unloadingTDate = Plug_Tool.setDataTime(findViewById(R.id.unloadingDate), jsonObject, "unloadingDate", "MM月dd日");
            String unloadingTime = Plug_Tool.optString(jsonObject, "unloadingTime");
            Plug_Tool.setText(findViewById(R.id.unloadingDate), unloadingTDate + "  " + unloadingTime);

            if (loadingDate.equals("")) {
                Plug_Tool.setText(findViewById(R.id.loadingDate), "时间不限");
            }
            if (unloadingTDate.equals("")) {
                Plug_Tool.setText(findViewById(R.id.unloadingDate), "时间不限");
            }
            Plug_Tool.setText(findViewById(R.id.carType), jsonObject, "carType");
            String goodsName = Plug_Tool.optString(jsonObject, "goodsName", "");
            double weight = Plug_Tool.optDouble(jsonObject, "weight", 0.0);
            double volume = Plug_Tool.optDouble(jsonObject, "volume", 0.0);
            double freight = Plug_Tool.optDouble(jsonObject, "freight", 0.0);
            // The pattern ##0.## keeps at most two decimals and drops trailing zeros: 12.50 gives
            // "12.5", 3.456 gives "3.46" and 0.0 gives "0", which the next step treats as absent.
            DecimalFormat df = new DecimalFormat("##0.##");
            String weightText = df.format(weight);
            String volumeText = df.format(volume);
            String freightText = df.format(freight);

            // Each part appears only when nonzero. Weight 12.5 and volume 0 show "12.5吨", and when
            // both are zero the label is empty.
            Plug_Tool.setText(findViewById(R.id.w_v_f), (weightText.equals("0") ? "" : (weightText + "吨")) + (volumeText.equals("0") ? "" : (volumeText + "方")));
            Plug_Tool.setText(findViewById(R.id.goodsName), goodsName);
            Plug_Tool.setText(findViewById(R.id.vehicleLength), jsonObject, "goodsVehicleLength");
            Plug_Tool.setText(findViewById(R.id.vehicleType), jsonObject, "goodsVehicleType");
            Plug_Tool.setText(findViewById(R.id.handlingMode), jsonObject, "handlingMode");
            Plug_Tool.setText(findViewById(R.id.updateUser), jsonObject, "yardman");
            Plug_Tool.setText(findViewById(R.id.yardmanPhone), jsonObject, "yardmanPhone");
            Plug_Tool.setText(findViewById(R.id.consignor), jsonObject, "consignor");
            // Collects the photo stages the driver must upload, in loading-to-unloading order.
            // With isLoadingBefore and isUnloadingAfter set, the notice ends "司机需要上传：装车前,卸车后照片".
            StringBuffer connent = new StringBuffer();

            if (jsonObject.optInt("isLoadingBefore") != 0) {
                connent.append("装车前,");
            }
            if (jsonObject.optInt("isLoadingAfter") != 0) {
                connent.append("装车后,");
            }
            if (jsonObject.optInt("isUnloadingBefore") != 0) {
                connent.append("卸车前,");
            }
            if (jsonObject.optInt("isUnloadingAfter") != 0) {
                connent.append("卸车后");
            }

            if (!AppUtil.isEmpty(connent.toString())) {
                // Html.fromHtml removes the markup from agreement so only its text is shown.
                Plug_Tool.setText(findViewById(R.id.message), Html.fromHtml(jsonObject.optString("agreement")).toString() + " 司机需要上传：" + connent.toString() + "照片");
            } else {
                Plug_Tool.setText(findViewById(R.id.message), Html.fromHtml(jsonObject.optString("agreement")).toString());
            }

            Plug_Tool.setText(findViewById(R.id.consignorCompany), jsonObject, "consignorCompany");
            Plug_Tool.setImageBrowse(context, findViewById(R.id.headIcon), jsonObject, "headIcon");

            // Cleared first because this method runs again after every refetch and setCost only
            // adds rows.
            cost_view.removeAllViews();

            // The two-argument optDouble returns text, and setCost skips a value that reads
            // exactly "0".
            setCost("运费:", Plug_Tool.optDouble(jsonObject, "freight"));
            setCost("预付:", Plug_Tool.optDouble(jsonObject, "prePayFreight1"));
            setCost("垫付:", Plug_Tool.optDouble(jsonObject, "driverPrePay"));
            setCost("货损:", Plug_Tool.optDouble(jsonObject, "goodsDamage"));
            setCost("扣款:", Plug_Tool.optDouble(jsonObject, "cutPayment"));
            String isRefund = Plug_Tool.optDouble(jsonObject, "isRefund");
            String deposit = Plug_Tool.optDouble(jsonObject, "deposit");
            // A nonzero deposit shows its amount and hides deposit_button. deposit_message appears
            // only when isRefund reads "1".
            if (!deposit.equals("0")) {
                Plug_Tool.setText(findViewById(R.id.deposit), deposit + "元");
                findViewById(R.id.deposit_view).setVisibility(View.VISIBLE);
                findViewById(R.id.deposit_button).setVisibility(View.GONE);
                if (isRefund.equals("1")) {
                    findViewById(R.id.deposit_message).setVisibility(View.VISIBLE);
                }
            }

            int status = jsonObject.optInt("status");
            // Indexed by status: 0 取消, 1 运输中, 2 已送达, 3 未支付, 4 已支付. Status 5 or 6 gives an empty
            // label, so the title reads 运单详情().
            String[] strings = {"取消", "运输中", "已送达", "未支付", "已支付", "", ""};
            base_center_title.setText("运单详情(" + strings[status] + ")");

            // These rules run after setViewStata, so status decides the urge button whatever type
            // set earlier.
            if (status == 1 || status == 2) {
                findViewById(R.id.cuidan).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.cuidan).setVisibility(View.GONE);
            }

            // The upload button is only hidden here and only shown in onCreate, so once status 0,
            // 5 or 6 is seen it stays hidden.
            if(status==0||status==5||status==6){
                base_right_message.setVisibility(View.GONE);
            }

            // The rate button shows only for status 2 or higher with isComment 0. For example,
            // status 2 with isComment 1 hides it, and status 1 hides it regardless.
            int isComment = Plug_Tool.optInt(jsonObject, "isComment");
            if (status == 0 || status == 1) {
                findViewById(R.id.pingjia).setVisibility(View.GONE);
            } else {
                if (isComment != 0) {
                    findViewById(R.id.pingjia).setVisibility(View.GONE);
                } else {
                    findViewById(R.id.pingjia).setVisibility(View.VISIBLE);
                }
            }


        } catch (JSONException e) {

        }
    }

    /**
     * Adds a 40dp row "title value元" to cost_view unless value is exactly "0". For example,
     * freight "1200.5" gives the row 运费: 1200.5元.
     */
    void setCost(String title, String value) {
        if (!value.equals("0")) {
            LinearLayout linearLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.plug_view_cost_item, null);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimensionUtil.dpToPx(40));
            linearLayout.setLayoutParams(lp);
            TextView titleView = linearLayout.findViewById(R.id.title);
            TextView valueView = linearLayout.findViewById(R.id.value);
            titleView.setText(title);
            valueView.setText(value + "元");
            cost_view.addView(linearLayout);
        }
    }


    /**
     * Fetches the bill by appending billId to the endpoint, with an empty body. Network failures
     * are ignored, and Plug_Tool.forLogin sees every response code before the success check.
     */
    private void URL_v1_driver_waybill() {
        JSONObject data = new JSONObject();
        getHttp(BaseManage.URL_v1_driver_waybill + billId, data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String string = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    int code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        // The field is qualified because the local request body is also named data.
                        // It is replaced only when the code is 0.
                        MKG_Activity_Will_Bill_Info.this.data = jsonObject.optString("data");
                        // Views are touched only inside runOnUiThread because OkHttp delivers this
                        // callback off the main thread.
                        MKG_Activity_Will_Bill_Info.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // dataObject is filled only when the extras gave none, for example
                                // when only a waybillId came in. Later fetches update data but not
                                // dataObject.
                                if (dataObject == null) {
                                    dataObject = jsonObject.optJSONObject("data");
                                }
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
     * Loads the bill's tail records by waybillId. On code 0 it adds one section per record whose
     * type is 1 to 12, in server order, and skips other types. Two records of the same type give
     * two sections with the same title.
     */
    private void URL_v1_driver_waybillTail_list() {
        JSONObject data = new JSONObject();
        try {
            data.put("waybillId", billId);
        } catch (JSONException e) {
        }
        getHttp(BaseManage.URL_v1_driver_waybillTail_list, data, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String back = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(back);
                    int code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        MKG_Activity_Will_Bill_Info.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray dataArray = jsonObject.optJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject object = dataArray.optJSONObject(i);
                                    // Types 1 to 6 match the upload codes sent from onClick; types
                                    // 7 to 12 have no upload entry on this screen.
                                    int type = object.optInt("type");
                                    if (type == 1) {
                                        addOther_list("装车前", object);
                                    }
                                    if (type == 2) {
                                        addOther_list("装车后", object);
                                    }
                                    if (type == 3) {
                                        addOther_list("卸车前", object);
                                    }
                                    if (type == 4) {
                                        addOther_list("卸车后", object);
                                    }
                                    if (type == 5) {
                                        addOther_list("催单记录", object);
                                    }
                                    if (type == 6) {
                                        addOther_list("回单记录", object);
                                    }
                                    if (type == 7) {
                                        addOther_list("货损原因", object);
                                    }
                                    if (type == 8) {
                                        addOther_list("取消原因", object);
                                    }
                                    if (type == 9) {
                                        addOther_list("垫付信息", object);
                                    }
                                    if (type == 10) {
                                        addOther_list("货主通知", object);
                                    }
                                    if (type == 11) {
                                        addOther_list("申诉原因", object);
                                    }
                                    if (type == 12) {
                                        addOther_list("扣款信息", object);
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
     * Marks the bill delivered in steps. It gets a location, stops on a missing latitude or any
     * location error, and checks the district against the unloading area. It then reports the stop
     * to JiaoTongJu when that applies, sends the arrive request, and on success notifies the
     * listener and closes.
     */
    private void URL_v1_driver_waybill_arrived() {
        AmapUtil amapUtil = new AmapUtil();
        amapUtil.getAmapLocation(context, new AmapUtil.OnAmapLocation() {
            @Override
            public void back(JSONObject jsonObject) {
                // Only a null result or an empty lat stops here. A fix that carries an errorCode
                // still has its body built before the error checks below.
                if (jsonObject == null || jsonObject.equals("") || jsonObject.optString("lat").equals("")) {
                    Util_Toast.show("请重新获取位置信息,打开相应权限");
                } else {
                    JSONObject data = new JSONObject();
                    try {
                        // unloadLal is "lat,lon" as text; for example, lat 31.2 and lon 121.5 give
                        // "31.2,121.5". Status 2 is the value the title array labels 已送达.
                        data.put("unloadLal", jsonObject.optString("lat") + "," + jsonObject.optString("lon"));
                        data.put("waybillId", billId);
                        data.put("status", 2);
                    } catch (JSONException e) {
                    }
                    // errorCode 12 offers the system location settings. Coming back from them only
                    // refetches the bill through onActivityResult, so the driver must press
                    // deliver again.
                    if (jsonObject.optInt("errorCode") == 12) {
                        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText(jsonObject.optString("errorInfo"))
                                .setContentText(jsonObject.optString("locationDetail"))
                                .setConfirmText("  确定  ")
                                .showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.cancel();
                                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                        startActivityForResult(intent, 1);
                                    }
                                })
                                .show();
                        return;
                    }
                    // Any other nonzero errorCode shows the error and stops, so only errorCode 0
                    // continues.
                    if (jsonObject.optInt("errorCode") != 0) {
                        new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText(jsonObject.optString("errorInfo"))
                                .setContentText(jsonObject.optString("locationDetail"))
                                .setConfirmText("  确定  ")
                                .showCancelButton(true)
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.cancel();
                                    }
                                })
                                .show();
                        return;
                    }

                    // An empty adcode skips the area check entirely. Otherwise the district code
                    // must equal the unloading area code in dataObject.
                    if (!AppUtil.isEmpty(jsonObject.optString("adcode"))) {
                        if (!jsonObject.optString("adcode").equals(dataObject.optString("unloadingAreaCode"))) {
                            Util_Toast.show("车辆未在卸车范围");
                            return;
                        }
                    }

                    // The JiaoTongJu stop report runs only when the bill has all three of
                    // trustCode, vehiclePlateColor and vehicleOperationLicense and ISUSEJIAOTONG
                    // is on. Its failure only shows a toast, and any exception it throws is
                    // dropped, so the arrive request below is sent either way.
                    if (!AppUtil.isEmpty(dataObject.optString("trustCode"))
                            && !AppUtil.isEmpty(dataObject.optString("vehiclePlateColor"))
                            && !AppUtil.isEmpty(dataObject.optString("vehicleOperationLicense"))) {
                        try {
                            if (BaseManage.ISUSEJIAOTONG) {
                                JiaoTongJu.stopSDK(MKG_Activity_Will_Bill_Info.this, dataObject.toString(), new OnResultListener() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onFailure(String code, String msg) {
                                        Util_Toast.show("网络货运失败：" + code + msg);
                                    }

                                });

                            }
                        } catch (Exception e) {

                        }
                    }

                    // Sent right after the report is started, without waiting for its onSuccess or
                    // onFailure.
                    getHttp(BaseManage.URL_v1_driver_waybill_arrived, data, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {

                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String string = response.body().string();
                            try {
                                JSONObject jsonObject = new JSONObject(string);
                                int code = jsonObject.optInt("code");
                                Plug_Tool.forLogin(context, code);
                                MKG_Activity_Will_Bill_Info.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Only code 0 shows a dialog. Any other code, and any
                                        // network failure, ends silently with the screen still
                                        // open.
                                        if (code == 0) {
                                            String msg = jsonObject.optString("msg");
                                            Dialog_Tool.getInstance(context).showDialog("掌控车联网", "送达" + msg, new JSONArray() {
                                                {
                                                    put("确定");
                                                }
                                            }, new Dialog_Tool.OnBackButton() {
                                                @Override
                                                public void Onback(String button, JSONArray jsonArray) {
                                                    // The delivered listener receives an empty object,
                                                    // so it learns only that a delivery happened, not
                                                    // which bill. The screen then finishes.
                                                    MKG_Activity_Will_Bill_Info_Back.OnBackData onBackData = MKG_Activity_Will_Bill_Info_Back.getInstance().getOnBackData();
                                                    if (onBackData != null) {
                                                        onBackData.back(new JSONObject());
                                                    }
                                                    finish();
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
            }
        });
    }

}
