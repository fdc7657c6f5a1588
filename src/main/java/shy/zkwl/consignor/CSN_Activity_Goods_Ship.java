/*
 * Runs the consignor's shipping form: it gathers loading and unloading areas and times, goods and
 * vehicle requirements, contacts, freight and agreement tags, then posts them or hands them to a
 * carrier-assignment screen. onCreate wires the clicks and registers callbacks on the shared
 * picker "Back" instances, so the area, vehicle and company screens write their results straight
 * into this activity's fields. The form is pre-filled from a "data" JSON extra, or from a waybill
 * fetched by "waybillId", or else from the stored user name and account. Every submit path runs
 * getUIParame first. Submit and inquiry then check deposit status before
 * URL_consignor_goods_sendGoods validates the times and posts, while the two assignment buttons
 * only pack the form through getFromData or getFromDataDesignation.
 */
package shy.zkwl.consignor;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.baoyz.actionsheet.ActionSheet;
import com.zaaach.citypicker.CityPicker;
import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.LocatedCity;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.AppManager;
import com.meltenex.base.manage.base.ApplicationBase;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;
import com.meltenex.base.manage.util.View_Select_Grid;
import com.meltenex.base.manage.util.View_WordWrap;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plug.shy.amap.AmapUtil;

import shy.zkwl.plug.Plug_Activity_Select_Area_Back;
import shy.zkwl.plug.Plug_Activity_Select_Car_Type;
import shy.zkwl.plug.Plug_Activity_Select_Car_Type_Back;
import shy.zkwl.plug.Plug_Activity_Select_Company;
import shy.zkwl.plug.Plug_Activity_Select_Company_Back;
import shy.zkwl.plug.Plug_Datas;
import shy.zkwl.plug.Plug_Dialog_Sheet_DateTime;
import shy.zkwl.plug.Plug_Tool;

public class CSN_Activity_Goods_Ship extends ActivityBase implements View.OnClickListener {

    /**
     * Raw JSON string from the "data" extra. It is parsed into dataObject only when no waybillId
     * is supplied.
     */
    String data;
    /**
     * company_value shows the invoice company title, and its tag holds the value sent as
     * "invoiceId". area_button is the area TextView that was tapped last, and setAreat(4 args)
     * reads its id to decide whether the loading or the unloading fields receive a picked area.
     */
    TextView company_value, area_button;
    View_Select_Grid history;
    /**
     * Set to 1 only by the inquiry dialog. URL_consignor_goods_sendGoods sends it once and resets
     * it to 0.
     */
    int isShieldConsignor = 0;  //是否屏蔽发货人信息  0/1
    JSONObject dataObject;

    /**
     * Agreement chips that are currently selected, keyed by the chip's index as a string
     * ("0".."8") and mapped to the chip text. Entries are appended to the free-text agreement when
     * a request is built.
     */
    HashMap<String, String> select_map = new HashMap<>();
    /**
     * goodsType and goodsTypeCode are filled as a side effect of getUIParame from the first
     * goodsType entry. Area names and codes are set by setAreat, initDataForm or the exchange
     * button.
     */
    String goodsType, goodsTypeCode, loadingArea, loadingAreaCode, unloadingArea, unloadingAreaCode;
    String weight, volume;

    /**
     * loadingDate and unloadingDate hold epoch milliseconds as decimal strings from the date
     * dialog, and an empty string means no date was chosen. loadingTime and unloadingTime hold the
     * dialog's time text.
     */
    String loadingDate = "", loadingTime = "", unloadingDate = "", unloadingTime = "", agreement = "";
    /**
     * The _end values are "HH:mm" texts that are combined with the chosen day to build a full
     * date-time for the request. The _full values are the dialog's full time text.
     */
    String loadingTime_end = "", unloadingTime_end = "", loadingTime_full = "", unloadingTime_full = "";
    /**
     * Current goods and vehicle selections: each key maps to a JSONArray. goodsType entries are
     * objects with "code" and "name", and the other keys hold plain strings. goodsType starts
     * empty, so validation fails until goods are picked. This object is replaced wholesale by the
     * vehicle picker callback and by initGoodsCarData.
     */
    JSONObject car_type_object = new JSONObject() {
        {
            try {
                put("vehicleType", new JSONArray() {
                    {
                        put("不限");
                    }
                });
                put("vehicleLength", new JSONArray() {
                    {
                        put("不限");
                    }
                });
                put("goodsType", new JSONArray() {});
                put("handlingType", new JSONArray() {
                    {
                        put("一装一卸");
                    }
                });
                put("packageType", new JSONArray() {
                    {
                        put("不限");
                    }
                });
            } catch (JSONException e) {
            }
        }
    };

    /**
     * Province, city and district objects for the loading area. They come either from the picker
     * result or from digits of the area code in setAreat().
     */
    JSONObject sheng_load = new JSONObject();
    JSONObject shi_load = new JSONObject();
    JSONObject qu_load = new JSONObject();

    /**
     * Same three-level region objects for the unloading area.
     */
    JSONObject sheng_unload = new JSONObject();
    JSONObject shi_unload = new JSONObject();
    JSONObject qu_unload = new JSONObject();

    /**
     * Toggle for the optional-fields section. Tag 1001 means expanded and 1002 means collapsed.
     */
    LinearLayout notrequired_btn;
    ImageView notrequired_img;
    LinearLayout notrequired_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csn_activity_goods_ship);

        // Title-bar views are fields inherited from ActivityBase.
        base_center_title = (TextView) this.findViewById(R.id.base_center_title);
        base_center_title.setText("发货");
        base_left = (ViewGroup) this.findViewById(R.id.base_left);
        base_left.setOnClickListener(this);

        base_right_message_img = (TextView) this.findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_right_message = (TextView) this.findViewById(R.id.base_right_message);
        base_right_message.setText("指定承运");
        base_right_message.setVisibility(View.VISIBLE);
        base_right_message.setOnClickListener(this);

        // New shipments default to the first send type shown by the sendtype action sheet.
        Plug_Tool.setText(this.findViewById(R.id.send_type_value), "整车");

        findViewById(R.id.exchange).setOnClickListener(this);
        findViewById(R.id.quiry).setOnClickListener(this);
        findViewById(R.id.designation).setOnClickListener(this);
        findViewById(R.id.sendtype).setOnClickListener(this);
        company_value = (TextView) this.findViewById(R.id.company_value);
        // An empty tag keeps company_value.getTag().toString() from failing when "invoiceId" is
        // built before any company is chosen.
        company_value.setTag("");
        findViewById(R.id.company).setOnClickListener(this);

        findViewById(R.id.loadingArea).setOnClickListener(this);
        findViewById(R.id.unloadingArea).setOnClickListener(this);
        findViewById(R.id.goods_car).setOnClickListener(this);

        findViewById(R.id.loadingDateTime).setOnClickListener(this);
        findViewById(R.id.unloadingDateTime).setOnClickListener(this);

        ((TextView) findViewById(R.id.submit)).setOnClickListener(this);

        // Callbacks are registered on the instances returned by getInstance(), so the area picker
        // delivers its result here. setAreat then relies on area_button to know which side to
        // update.
        Plug_Activity_Select_Area_Back.getInstance().setOnBack(new Plug_Activity_Select_Area_Back.OnBackData() {
            @Override
            public void back(JSONObject sheng, JSONObject shi, JSONObject qu, JSONObject dizhi) {
                setAreat(sheng, shi, qu, dizhi);
            }
        });

        // The picker's result replaces all selections at once, then the summary line is redrawn
        // from it.
        Plug_Activity_Select_Car_Type_Back.getInstance().setOnBack(new Plug_Activity_Select_Car_Type_Back.OnBackData() {
            @Override
            public void back(JSONObject car_type_data) {
                car_type_object = car_type_data;
                setGoodsCar();
            }
        });

        Plug_Activity_Select_Company_Back.getInstance().setOnBack(new Plug_Activity_Select_Company_Back.OnBackData() {
            @Override
            public void back(JSONObject company) {
                // The company title becomes both the visible text and the tag, and the tag is what
                // the send request reads as "invoiceId".
                String title = company.optString("title");
                company_value.setText(title);
                String id = company.optString("title");
                company_value.setTag(id);
            }
        });

        //初始化  选填信息
        notrequired_btn = (LinearLayout) this.findViewById(R.id.notrequired_btn);
        // The optional section starts collapsed, matching tag 1002 in the toggle branch of
        // onClick.
        notrequired_btn.setTag(1002);
        notrequired_img = (ImageView) this.findViewById(R.id.notrequired_img);
        notrequired_layout = (LinearLayout) this.findViewById(R.id.notrequired_layout);
        notrequired_btn.setOnClickListener(this);
        notrequired_img.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.open));
        notrequired_layout.setVisibility(View.GONE);

        // There are three entry modes. A waybillId fetches the record from the server, a "data"
        // extra alone is parsed locally, and no extras at all gives a blank form. A bundle with
        // neither value fills nothing and does not build the agreement chips.
        Bundle bundle = getIntent().getExtras();

        try {
            if (bundle != null) {
                data = bundle.getString("data");
                String waybillId = bundle.getString("waybillId");
                if (AppUtil.isEmpty(waybillId)) {
                    if (!AppUtil.isEmpty(data)) {
                        dataObject = new JSONObject(data);
                        // The order matters. initDataForm sets the area codes and field texts and
                        // builds the chips, setAreat() derives the region objects from those
                        // codes, and initGoodsCarData rebuilds car_type_object from dataObject.
                        initDataForm();
                        setAreat();
                        initGoodsCarData();
                    }
                } else {
                    URL_consignor_waybill(waybillId);
                }

            } else {
                // dataObject is null here, so initGoodsCarData changes nothing and the defaults of
                // car_type_object remain. Chips are built with none preselected, and both contacts
                // default to the stored user name and account.
                initGoodsCarData();
                initWordWrap(new JSONArray());
                String userName = Util_Shared_Manage.getString(context, "UserName");
                String userPhone = Util_Shared_Manage.getString(ApplicationBase.get(), "UserAccount");
                setLoadUnLoadPerson(userName, userPhone, userName, userPhone);
            }
        } catch (JSONException e) {
        }

    }

    @Override
    public void onClick(View v) {
        // The activity's own launching intent is reused for navigation, so any extras it already
        // carries travel along with the new bundle.
        Intent intent = getIntent();
        if (v.getId() == R.id.base_right_message) {  //指定承运
            // The form must validate first. Then the full payload from getFromData goes to the
            // driver allocation screen, and this form closes.
            if (getUIParame()) {
                weight = Plug_Tool.getText(context, R.id.weight);
                volume = Plug_Tool.getText(context, R.id.volume);
                if (weight.equals("") && volume.equals("")) {
                    Util_Toast.show("指定承运必须填写重量");
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("data", getFromData().toString());
                    intent.putExtras(bundle);
                    intent.setClass(context, CSN_Activity_Driver_Allcation.class);
                    startActivity(intent);
                    finish();
                }
            }
        } else if (v.getId() == R.id.submit) { //提交
            if (getUIParame()) {
                // Submit does not post directly: the deposit check validates again and decides
                // whether to send.
                URL_consignor_consignorInfo_isDeposit();
            }
        } else if (v.getId() == R.id.quiry) {    //询价
            if (getUIParame()) {
                // Inquiry asks for confirmation first. Only a callback text of "1" continues, and
                // it marks the shipment to hide the consignor's details before starting the
                // deposit check and send.
                Dialog_Tool.getInstance(AppManager.getAppManager().currentActivity()).showDialog(
                        "掌控车联网",
                        "您选择的询价发货,接货方无法看到你的个人信息",
                        new JSONArray() {
                            {
                                put("取消");
                                put("确定");
                            }
                        },
                        new Dialog_Tool.OnBackButton() {
                            @Override
                            public void Onback(String text, JSONArray datas) {
                                if (text.equals("1")) {
                                    isShieldConsignor = 1;
                                    URL_consignor_consignorInfo_isDeposit();
                                }
                            }
                        }
                );
            }

        } else if (v.getId() == R.id.designation) {     //指定承运

            if (getUIParame()) {
                // The callback is registered before launching, so this form stays open while the
                // assignment screen runs and closes only when that screen reports back.
                CSN_Activity_Driver_Assign_Back.getInstance().setOnBack(new CSN_Activity_Driver_Assign_Back.OnBackData() {
                    @Override
                    public void back(JSONObject data) {
                        finish();
                    }
                });
                Bundle bundle = new Bundle();
                // getFromDataDesignation builds a payload without "invoiceId", "platForm" or the
                // shield flag.
                bundle.putString("data", getFromDataDesignation().toString());
                intent.putExtras(bundle);
                intent.setClass(context, CSN_Activity_Driver_Assign.class);
                startActivity(intent);
            }

        } else if (v.getId() == R.id.exchange) {     //交换
            // Only the names and codes are swapped, because those are the values the request
            // builders read. Example: with loading "A"/code 1 and unloading "B"/code 2, the result
            // is loading "B"/2 and unloading "A"/1.
            String temp = loadingArea;
            loadingArea = unloadingArea;
            unloadingArea = temp;
            temp = loadingAreaCode;
            loadingAreaCode = unloadingAreaCode;
            unloadingAreaCode = temp;
            TextView loadingArea_btn = (TextView) findViewById(R.id.loadingArea);
            TextView unloadingArea_btn = (TextView) findViewById(R.id.unloadingArea);

            loadingArea_btn.setText(loadingArea);
            unloadingArea_btn.setText(unloadingArea);
        } else if (v.getId() == R.id.loadingArea || v.getId() == R.id.unloadingArea) {//选择装卸货地区
            // Remember the tapped button so setAreat knows which side the picked city belongs to.
            area_button = (TextView) v;

            final AppCompatActivity appCompatActivity = (AppCompatActivity) this.context;
            CityPicker.from(appCompatActivity)
                    //关闭动画
                    .enableAnimation(false)
                    //设置动画样式
                    .setAnimationStyle(R.style.DefaultCityPickerTheme)
                    //不设置定位城市
                    .setLocatedCity(null)
                    //不设置热门城市
                    .setHotCities(null)
                    //设置监听
                    .setOnPickListener(new OnPickListener() {
                        @Override
                        public void onPick(int position, City data) {

                            // Converts the picked City into the same four-object shape that the
                            // area picker callback delivers, so one setAreat handles both.
                            JSONObject dizhi = new JSONObject();
                            JSONObject sheng = new JSONObject();
                            JSONObject shi = new JSONObject();
                            JSONObject xian = new JSONObject();
                            try {
                                dizhi.put("code", data.getCode());
                                sheng.put("CountryName", data.getProvince());
                                // When province and city are equal, the city level is dropped, so
                                // the displayed name does not repeat it.
                                if (data.getProvince().equals(data.getCity())) {
                                    shi = null;
                                } else {
                                    shi.put("ProvinceName", data.getCity());
                                }
                                xian.put("CityName", data.getName());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            setAreat(sheng, shi, xian, dizhi);
                        }

                        @Override
                        public void onCancel() {
                            Toast.makeText(getApplicationContext(), "取消选择", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onLocate() {
                            new AmapUtil().getAmapLocation(context, new AmapUtil.OnAmapLocation() {
                                @Override
                                public void back(JSONObject data) {
                                    Log.e("dingwei:", data.toString());
                                    // The located city is passed back only when the location
                                    // result has a non-empty "lat".
                                    if (data != null && !data.equals("") && !data.optString("lat").equals("")) {
                                        //定位成功后回调定位城市
                                        LocatedCity locatedCity = new LocatedCity(data.optString("street"), data.optString("province"), data.optString("adcode"), data.optString("city"));
                                        CityPicker.from(appCompatActivity)
                                                .locateComplete(locatedCity, 132);
                                    }
                                }
                            });
                        }
                    })
                    .show();

        } else if (v.getId() == R.id.goods_car) {    //选择车辆货物
            // Passes the current selections plus limits for each category. Goods, handling and
            // package allow one choice, and vehicle type and length allow up to three. Each
            // category gets a "不限" extra option and a flag for whether free text is allowed.
            intent.setClass(context, Plug_Activity_Select_Car_Type.class);
            Bundle bundle = new Bundle();
            bundle.putString("data", car_type_object.toString());
            bundle.putString("GoodsType", Plug_Activity_Select_Car_Type.GoodsType);
            bundle.putInt("GoodsType_max", 1);
            bundle.putInt("GoodsType_isEditother", 0);
            bundle.putString("HandlingType", Plug_Activity_Select_Car_Type.HandlingType);
            bundle.putInt("HandlingType_max", 1);
            bundle.putInt("HandlingType_isEditother", 0);
            bundle.putString("PackageType", Plug_Activity_Select_Car_Type.PackageType);
            bundle.putInt("PackageType_max", 1);
            bundle.putString("PackageType_other_array", new JSONArray() {
                {
                    put("不限");
                }
            }.toString());
            bundle.putInt("PackageType_isEditother", 0);
            bundle.putString("VehicleType", Plug_Activity_Select_Car_Type.VehicleType);
            bundle.putInt("VehicleType_max", 3);
            bundle.putString("VehicleType_other_array", new JSONArray() {
                {
                    put("不限");
                }
            }.toString());
            bundle.putInt("VehicleType_isEditother", 1);
            bundle.putString("VehicleLength", Plug_Activity_Select_Car_Type.VehicleLength);
            bundle.putInt("VehicleLength_max", 3);
            bundle.putString("VehicleLength_other_array", new JSONArray() {
                {
                    put("不限");
                }
            }.toString());
            bundle.putInt("VehicleLength_isEditother", 1);
            // These HandlingType keys were already put above, so Bundle keeps the later values.
            // Only "HandlingType_other_array" is new here.
            bundle.putString("HandlingType", Plug_Activity_Select_Car_Type.HandlingType);
            bundle.putInt("HandlingType_max", 1);
            bundle.putString("HandlingType_other_array", new JSONArray() {
                {
                    put("不限");
                }
            }.toString());
            bundle.putInt("HandlingType_isEditother", 0);
            intent.putExtras(bundle);
            startActivity(intent);

        } else if (v.getId() == R.id.company) {  //选择开票公司
            // The company picker gets an empty bundle, and its choice comes back through the
            // callback registered in onCreate.
            intent.setClass(context, Plug_Activity_Select_Company.class);
            Bundle bundle = new Bundle();
            intent.putExtras(bundle);
            startActivity(intent);

        } else if (v.getId() == R.id.loadingDateTime || v.getId() == R.id.unloadingDateTime) { //选装装卸货时间
            // A chosen time is stored on whichever button was tapped. A data value of 0 means
            // nothing was chosen, and the stored values are left as they were.
            Plug_Dialog_Sheet_DateTime plug_dialog_sheet_dateTime = new Plug_Dialog_Sheet_DateTime(context);
            plug_dialog_sheet_dateTime.setOnback(new Plug_Dialog_Sheet_DateTime.Onback() {
                @Override
                public void back(Long data, String data_time, String txt, String end, String full) {
                    // 处理选择的时间
                    if (data != 0) {
                        // SimpleDateFormat.format accepts the Long as a Number and formats it as a
                        // date in milliseconds.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
                        String timedate = simpleDateFormat.format(data);
                        TextView btn = (TextView) v;
                        btn.setText(timedate + "  " + data_time);

                        if (v.getId() == R.id.loadingDateTime) {
                            loadingDate = "" + data;
                            loadingTime = data_time;
                            loadingTime_end = end;
                            loadingTime_full = full;
                        }
                        if (v.getId() == R.id.unloadingDateTime) {
                            unloadingDate = "" + data;
                            unloadingTime = data_time;
                            unloadingTime_end = end;
                            unloadingTime_full = full;
                        }
                    }
                }
            });
            plug_dialog_sheet_dateTime.show();

        } else if (v.getId() == R.id.sendtype) {
            //发货类型
            setTheme(R.style.ActionSheetStyleiOS7);
            ActionSheet.createBuilder(context, getSupportFragmentManager()).setCancelButtonTitle("取消")
                    .setOtherButtonTitles("整车", "零担")
                    .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                }

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, final int index) {
                    // Index 0 and 1 match the order of setOtherButtonTitles.
                    if (index == 0) {
                        Plug_Tool.setText(findViewById(R.id.send_type_value), "整车");
                    } else if (index == 1) {
                        Plug_Tool.setText(findViewById(R.id.send_type_value), "零担");
                    }
                }
            }).show();
        } else if (v.getId() == R.id.notrequired_btn) {
            // The tag flips between 1001 (expanded, close icon) and 1002 (collapsed, open icon).
            if (Integer.parseInt(notrequired_btn.getTag().toString()) == 1001) {
                notrequired_btn.setTag(1002);
                notrequired_img.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.open));
                notrequired_layout.setVisibility(View.GONE);
            } else {
                notrequired_btn.setTag(1001);
                notrequired_img.setImageDrawable(ContextCompat.getDrawable(getApplicationContext(), R.drawable.close));
                notrequired_layout.setVisibility(View.VISIBLE);
            }
        }
        // Every click is forwarded to ActivityBase.onClick, including base_left, which has no
        // branch here.
        super.onClick(v);

    }

    /**
     * Derives the region ids from a six-digit area code. The province id is the first two digits
     * plus "0000", the city id replaces the last two digits with "00", and the district id is the
     * code itself unless it ends in "00". Example: 110105 gives 110000, 110100 and 110105, while
     * 110100 gives 110000, 110100 and an empty district. A non-empty code needs at least two
     * characters.
     */
    private void setAreat() {
        try {
            if (dataObject != null) {
                //装货地
                loadingAreaCode = Plug_Tool.optString(dataObject, "loadingAreaCode");
                loadingArea = Plug_Tool.optString(dataObject, "loadingArea");
                String sheng = "", shi = "", xian = "";
                if (!loadingAreaCode.equals("")) {
                    sheng = loadingAreaCode.substring(0, 2) + "0000";
                    shi = loadingAreaCode.substring(0, loadingAreaCode.length() - 2) + "00";
                    if (!loadingAreaCode.substring(loadingAreaCode.length() - 2).equals("00")) {
                        xian = loadingAreaCode;
                    }
                }
                sheng_load.put("CountryId", sheng);
                shi_load.put("ProvinceId", shi);
                qu_load.put("CityId", xian);
                TextView button = (TextView) findViewById(R.id.loadingArea);
                button.setText(loadingArea);

                // Same derivation for the unloading side, with the locals reset so nothing carries
                // over from the loading code.
                unloadingAreaCode = Plug_Tool.optString(dataObject, "unloadingAreaCode");
                unloadingArea = Plug_Tool.optString(dataObject, "unloadingArea");
                sheng = "";
                shi = "";
                xian = "";
                if (!unloadingAreaCode.equals("")) {
                    sheng = unloadingAreaCode.substring(0, 2) + "0000";
                    shi = unloadingAreaCode.substring(0, unloadingAreaCode.length() - 2) + "00";
                    if (!unloadingAreaCode.substring(unloadingAreaCode.length() - 2).equals("00")) {
                        xian = unloadingAreaCode;
                    }
                }
                sheng_unload.put("CountryId", sheng);
                shi_unload.put("ProvinceId", shi);
                qu_unload.put("CityId", xian);
                button = (TextView) findViewById(R.id.unloadingArea);
                button.setText(unloadingArea);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Joins the province, city and district names into the display name and stores the picked code
     * on the side chosen by area_button. dizhi must be non-null because its "code" is read first,
     * and area_button must already be set.
     */
    private void setAreat(JSONObject sheng_data, JSONObject shi_data, JSONObject xian_data, JSONObject dizhi) {
        //{"CityId":"110300","CityName":"房山"},{"ProvinceId":"110000","ProvinceName":"北京"},{"CountryId":"110000","CountryName":"北京市"};
        String dizhi_name = "";
        String dizhi_value = dizhi.optString("code");
        String sheng, shi, xian;
        if (sheng_data != null) {
            sheng = sheng_data.optString("CountryName");
        } else {
            sheng = "";
        }
        if (shi_data != null) {
            shi = shi_data.optString("ProvinceName");
        } else {
            shi = "";
        }
        if (xian_data != null) {
            xian = xian_data.optString("CityName");
        } else {
            xian = "";
        }
        // Example: "河北省" + "石家庄市" + "长安区" becomes "河北省石家庄市长安区". A null level contributes an empty
        // string.
        dizhi_name = sheng + shi + xian;

        if (area_button.getId() == R.id.loadingArea) {
            loadingArea = dizhi_name;
            loadingAreaCode = dizhi_value;
            sheng_load = sheng_data;
            shi_load = shi_data;
            qu_load = xian_data;

            // Null levels are replaced with empty objects so later reads of the region objects
            // never meet null.
            if (sheng_load == null) {
                sheng_load = new JSONObject();
            }
            if (shi_load == null) {
                shi_load = new JSONObject();
            }
            if (qu_load == null) {
                qu_load = new JSONObject();
            }
        }
        if (area_button.getId() == R.id.unloadingArea) {
            unloadingArea = dizhi_name;
            unloadingAreaCode = dizhi_value;
            sheng_unload = sheng_data;
            shi_unload = shi_data;
            qu_unload = xian_data;

            if (sheng_unload == null) {
                sheng_unload = new JSONObject();
            }
            if (shi_unload == null) {
                shi_unload = new JSONObject();
            }
            if (qu_unload == null) {
                qu_unload = new JSONObject();
            }
        }

        // An empty name, or one that is already "全国", shows "全国" on the button. The stored name
        // and code stay as computed.
        if (dizhi == null || dizhi_name.equals("") || dizhi_name.equals("全国")) {
            area_button.setText("全国");
        } else {
            area_button.setText(dizhi_name);
        }
    }

    /**
     * Rebuilds car_type_object from comma-separated fields of dataObject, then writes the summary
     * line. It does nothing when dataObject is null.
     */
    private void initGoodsCarData() {
        if (dataObject != null) {
            try {
                // The third argument is the fallback given to Plug_Tool.optString: goods code "0",
                // handling "一装一卸", and "不限" for package, vehicle type and vehicle length.
                String goods_car_bastInfo_id = Plug_Tool.optString(dataObject, "goodsTypeCode", "0");
                String goods_car_bastInfo_name = Plug_Tool.optString(dataObject, "goodsType", "");
                String goods_car_hand_bastInfo_name = Plug_Tool.optString(dataObject, "handlingMode", "一装一卸");
                String goods_car_baozhuang_bastInfo_name = Plug_Tool.optString(dataObject, "packageType", "不限");
                String goods_car_box_bastInfo_id = Plug_Tool.optString(dataObject, "vehicleType", "不限");
                String goods_car_chang_bastInfo_id = Plug_Tool.optString(dataObject, "vehicleLength", "不限");
                JSONObject car_type_data = new JSONObject();
                if (!goods_car_box_bastInfo_id.equals("")) {
                    // Example: "高栏,厢式" becomes ["高栏","厢式"] under "vehicleType".
                    String[] vehicleType = goods_car_box_bastInfo_id.split(",");
                    JSONArray vehicleType_jsons = new JSONArray();
                    for (int i = 0; i < vehicleType.length; i++) {
                        vehicleType_jsons.put(vehicleType[i]);
                    }
                    car_type_data.put("vehicleType", vehicleType_jsons);
                }
                if (!goods_car_chang_bastInfo_id.equals("")) {
                    String[] vehicleLength = goods_car_chang_bastInfo_id.split(",");
                    JSONArray vehicleLength_jsons = new JSONArray();
                    for (int i = 0; i < vehicleLength.length; i++) {
                        vehicleLength_jsons.put(vehicleLength[i]);
                    }
                    car_type_data.put("vehicleLength", vehicleLength_jsons);
                }

                if (!goods_car_hand_bastInfo_name.equals("")) {
                    JSONArray handlingType_jsons = new JSONArray();
                    handlingType_jsons.put(goods_car_hand_bastInfo_name);
                    car_type_data.put("handlingType", handlingType_jsons);
                }

                // The goods type is stored as an object with code and name, unlike the other keys.
                // getUIParame and the summary parse it back out.
                if (!goods_car_bastInfo_name.equals("")) {
                    JSONArray goodsType_jsons = new JSONArray();
                    JSONObject goodsType_json = new JSONObject();
                    goodsType_json.put("code", goods_car_bastInfo_id);
                    goodsType_json.put("name", goods_car_bastInfo_name);
                    goodsType_jsons.put(goodsType_json);
                    car_type_data.put("goodsType", goodsType_jsons);
                }

                if (!goods_car_baozhuang_bastInfo_name.equals("")) {
                    JSONArray packageType_jsons = new JSONArray();
                    packageType_jsons.put(goods_car_baozhuang_bastInfo_name);
                    car_type_data.put("packageType", packageType_jsons);
                }
                // car_type_object is replaced only if every put succeeded, so a JSONException
                // leaves the previous selections in place.
                car_type_object = car_type_data;
            } catch (JSONException e) {
            }

            // Builds a comma-joined summary in key order and skips empty names and "不限". For
            // goodsType the name of the first entry is used. Example: goodsType [{name:"钢材"}],
            // handlingType ["一装一卸"] and vehicleType ["不限"] give "钢材,一装一卸".
            String text = "";
            Iterator<String> iterator = car_type_object.keys();
            while (iterator.hasNext()) {
                String type = iterator.next();
                JSONArray datas = car_type_object.optJSONArray(type);
                if (datas != null && datas.length() > 0) {
                    for (int i = 0; i < datas.length(); i++) {
                        String name = "";
                        if (type.equals("goodsType")) {
                            try {
                                JSONObject neme_json = new JSONObject(datas.optString(0));
                                name = neme_json.optString("name");
                            } catch (JSONException e) {
                            }
                        } else {
                            name = datas.optString(i);
                        }
                        if (!name.equals("") && !name.equals("不限")) {
                            text += name + ",";
                        }
                    }
                }
            }

            TextView textView = (TextView) findViewById(R.id.goods_car_value);
            // Drops the trailing comma added after the last name.
            textView.setText(text.substring(0, text.length() - 1));
        }
    }

    /**
     * Same summary as initGoodsCarData, built from the picker's result. An empty selection yields
     * empty text, which later makes getUIParame ask for goods and vehicle.
     */
    private void setGoodsCar() {
        String text = "";
        Iterator<String> iterator = car_type_object.keys();
        while (iterator.hasNext()) {
            String type = iterator.next();
            JSONArray datas = car_type_object.optJSONArray(type);
            if (datas != null && datas.length() > 0) {
                for (int i = 0; i < datas.length(); i++) {
                    String name = "";
                    if (type.equals("goodsType")) {
                        try {
                            JSONObject neme_json = new JSONObject(datas.optString(0));
                            name = neme_json.optString("name");
                        } catch (JSONException e) {
                        }
                    } else {
                        name = datas.optString(i);
                    }
                    if (!name.equals("") && !name.equals("不限")) {
                        text += name + ",";
                    }
                }
            }
        }
        TextView textView = (TextView) findViewById(R.id.goods_car_value);
        textView.setText(text.isEmpty() ? "" : text.substring(0, text.length() - 1));
    }

    /**
     * Validates the form in a fixed order and shows only the first failing message. The order is
     * origin, destination, goods type, handling, weight or volume, goods name, summary, then both
     * contacts. It also stores weight, volume, goodsType and goodsTypeCode in fields for the
     * request builders, so it must run before any of them. It returns true only when every check
     * passes.
     */
    private boolean getUIParame() {
        try {
            weight = Plug_Tool.getText(context, R.id.weight);
            volume = Plug_Tool.getText(context, R.id.volume);
            // The freight value is read but not checked. It is read again when a payload is built.
            Plug_Tool.getText(context, R.id.freight);
            String goodsName = Plug_Tool.getText(context, R.id.goodsName);
            String loadingName = Plug_Tool.getText(context, R.id.loadingName);
            String loadingPhone = Plug_Tool.getText(context, R.id.loadingPhone);
            String unloadingName = Plug_Tool.getText(context, R.id.unloadingName);
            String unloadingPhone = Plug_Tool.getText(context, R.id.unloadingPhone);

            if (loadingAreaCode == null || loadingAreaCode.equals("")) {
                Util_Toast.show("选择出发地");
                return false;
            } else if (unloadingAreaCode == null || unloadingAreaCode.equals("")) {
                Util_Toast.show("选择目的地");
                return false;
            } else if (car_type_object == null || car_type_object.optJSONArray("goodsType") == null || car_type_object.optJSONArray("goodsType").length() == 0) {
                Util_Toast.show("请选择货物类型");
                return false;
            } else if (car_type_object == null || car_type_object.optJSONArray("handlingType").length() == 0) {
                Util_Toast.show("请选择装卸方式");
                return false;
            } else if (weight.equals("") && volume.equals("")) {
                Util_Toast.show("重量和体积至少填一项");
                return false;
            } else if (goodsName == null || goodsName.equals("")) {
                Util_Toast.show("货物名称不能为空");
                return false;
            } else if (AppUtil.isEmpty(((TextView) findViewById(R.id.goods_car_value)).getText().toString())) {
                Util_Toast.show("请选择货物与用车");
                return false;
            } else {
                // optString on an object element returns its JSON text, which is parsed again to
                // read "name" and "code".
                if (car_type_object != null && !car_type_object.isNull("goodsType") && car_type_object.optJSONArray("goodsType").length() != 0) {
                    goodsType = new JSONObject(car_type_object.optJSONArray("goodsType").optString(0)).optString("name");
                    goodsTypeCode = new JSONObject(car_type_object.optJSONArray("goodsType").optString(0)).optString("code");
                }
                if (loadingName == null || loadingName.equals("") || loadingPhone == null || loadingPhone.equals("")) {
                    Util_Toast.show("完善装货联系人信息");
                    return false;
                } else if (unloadingName == null || unloadingName.equals("") || unloadingPhone == null || unloadingPhone.equals("")) {
                    Util_Toast.show("完善卸货联系人信息");
                    return false;
                } else {
                    return true;
                }
            }
        } catch (JSONException e) {
        }
        // Reached only when parsing the goods type throws.
        return false;
    }

    /**
     * Checks the loading and unloading times, builds the full request and posts it. The time rules
     * are: both dates empty is accepted, and exactly one chosen is rejected. An unloading value
     * below the loading value is rejected. Equal values are compared by their end times and need
     * unloading strictly later, and an unloading value above the loading value is accepted.
     * Example: equal dates with ends 12:00 and 18:00 pass, and 12:00 and 12:00 fail.
     */
    private void URL_consignor_goods_sendGoods() {
        //检查装卸货时间
        boolean is_true = true;
        if (loadingDate.equals("") || unloadingDate.equals("")) {
            // 只选了其中一个时间视为错误
            if (!loadingDate.equals("") || !unloadingDate.equals("")) {
                is_true = false;
            }
        } else {
            // Both strings are non-empty here and come from the dialog's millisecond value.
            long load_time = Long.valueOf(loadingDate);
            long unload_time = Long.valueOf(unloadingDate);

            if (unload_time < load_time) {
                is_true = false;
            } else if (unload_time == load_time) {
                String to_load_time = Util_Project.getDateToString(load_time, "yyyy年MM月dd日");
                String to_unload_time = Util_Project.getDateToString(unload_time, "yyyy年MM月dd日");
                to_load_time = to_load_time + " " + loadingTime_end + ":00";
                to_unload_time = to_unload_time + " " + unloadingTime_end + ":00";

                long load = Util_Project.getStringToDate(to_load_time, "yyyy年MM月dd日 HH:mm:ss");
                long unload = Util_Project.getStringToDate(to_unload_time, "yyyy年MM月dd日 HH:mm:ss");
                if (unload > load) {
                    is_true = true;
                } else {
                    is_true = false;
                }
            } else {
                is_true = true;
            }
        }
        if (!is_true) {
            // This method can run on an OkHttp callback thread when called from the deposit check,
            // so the toast is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Util_Toast.show("时间设置错误,重新选择");
                }
            });
            return;
        }
        String Token = Util_Shared_Manage.getString(this.context, "Token");
        JSONObject parame = new JSONObject();
        try {

            // Dates are sent as US-locale text, so day and month names are English whatever the
            // device language. A missing date or end time sends the current moment and an empty
            // time.
            SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("EEE MMM d yyyy HH:mm:ss Z", Locale.US);
            SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy年MM月dd日");
            if (loadingDate == null || loadingDate.equals("") || loadingTime_end == null || loadingTime_end.equals("")) {
                parame.put("loadingDate", simpleDateFormat1.format(new Date()));
                parame.put("loadingTime", "");
            } else {
                // The day from loadingDate is joined with loadingTime_end and ":00", parsed back,
                // and reformatted for the request.
                parame.put("loadingDate", simpleDateFormat1.format(Util_Project.parseDate(simpleDateFormat2.format(Long.valueOf(loadingDate)) + " " + loadingTime_end + ":00", "yyyy年MM月dd日 HH:mm:ss").getTime()));
                parame.put("loadingTime", unloadingTime_full);
            }
            if (unloadingDate == null || unloadingDate.equals("") || unloadingTime_end == null || unloadingTime_end.equals("")) {
                parame.put("unloadingDate", simpleDateFormat1.format(new Date()));
                parame.put("unloadingTime", "");
            } else {
                parame.put("unloadingDate", simpleDateFormat1.format(Util_Project.parseDate(simpleDateFormat2.format(Long.valueOf(unloadingDate)) + " " + unloadingTime_end + ":00", "yyyy年MM月dd日 HH:mm:ss").getTime()));
                parame.put("unloadingTime", unloadingTime_full);
            }
            // Agreement text is the free-text panel followed by each selected chip,
            // comma-separated. Example: panel "自定义" with chip "回单付款" gives "自定义,回单付款", and an
            // empty panel gives ",回单付款".
            String agreement_panel = Plug_Tool.getText(context, R.id.agreement_panel);    //协定
            if (select_map.size() > 0) {
                Iterator<Map.Entry<String, String>> iterator = select_map.entrySet().iterator();
                while (iterator.hasNext()) {
                    String type = iterator.next().getValue();
                    agreement_panel += "," + type;
                }
            }
            // The same string is sent under both "agreement-panel" and "agreement".
            parame.put("agreement-panel", agreement_panel);
            // "loadingTime" and "unloadingTime" are put again later in this chain, so those later
            // values replace the ones set above.
            parame = Plug_Tool.setParam(parame, "carType", Plug_Tool.getText(context, R.id.send_type_value))

                    .put("goodsType", goodsType)
                    .put("goodsTypeCode", goodsTypeCode)
                    .put("packageType", getGoodsCarType("packageType"))
                    .put("vehicleType", getGoodsCarType("vehicleType"))
                    .put("vehicleLength", getGoodsCarType("vehicleLength"))
                    .put("handlingMode", getGoodsCarType("handlingType"))


                    .put("goodsName", Plug_Tool.getText(context, R.id.goodsName))
                    .put("loadingName", Plug_Tool.getText(context, R.id.loadingName))
                    .put("loadingPhone", Plug_Tool.getText(context, R.id.loadingPhone))
                    .put("unloadingName", Plug_Tool.getText(context, R.id.unloadingName))
                    .put("unloadingPhone", Plug_Tool.getText(context, R.id.unloadingPhone))

                    .put("loadingAreaCode", loadingAreaCode)
                    .put("unloadingAreaCode", unloadingAreaCode)


                    .put("weight", weight)
                    .put("volume", volume)

                    .put("freight", Plug_Tool.getText(context, R.id.freight))
                    .put("innerNum", Plug_Tool.getText(context, R.id.innerNum))
                    .put("loadingTime", loadingTime)
                    .put("unloadingTime", unloadingTime)
                    .put("agreement", agreement_panel)                   //协定
                    .put("loadingArea", loadingArea)
                    .put("unloadingArea", unloadingArea)
                    .put("invoiceId", company_value.getTag().toString())

                    .put("userId", Token);
            // The flag is sent only once. Resetting it keeps a later plain submit from carrying
            // it.
            if (isShieldConsignor == 1) {
                parame.put("isShieldConsignor", 1);
                isShieldConsignor = 0;
            }

        } catch (JSONException e) {
        }
        // postHttp comes from ActivityBase. Its callbacks run off the UI thread, so every UI
        // change below goes through runOnUiThread.
        postHttp(BaseManage.URL_v1_consignor_goods_sendGoods, parame, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util_Toast.show("请求失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String resultString;
                final JSONObject robj;
                // The response body can be read only once, so it is kept as a string before
                // parsing.
                resultString = response.body().string();
                try {
                    robj = new JSONObject(resultString);
                    final int code = robj.optInt("code");
                    // Every response code is passed to Plug_Tool.forLogin before this screen
                    // reacts to it.
                    Plug_Tool.forLogin(context, code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                Util_Toast.show("发货成功");
                                // A registered listener is told about the new shipment, then
                                // result code 1 is set and the form closes.
                                if (CSN_Activity_Goods_Ship_Back.getInstance().getOnBackData() != null) {
                                    CSN_Activity_Goods_Ship_Back.getInstance().getOnBackData().back(new JSONObject());
                                }
                                setResult(1);
                                finish();
                            } else {
                                Util_Toast.show(robj.optString("msg"));
                            }
                        }
                    });
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Revalidates, then asks the server for deposit status with empty parameters. Code 0 sends at
     * once. Code 1 shows a three-button dialog where "1" opens the deposit wallet and "2" sends
     * anyway. Any other code and any network failure do nothing visible.
     */
    private void URL_consignor_consignorInfo_isDeposit() {
        if (!getUIParame()) {
            return;
        }
        JSONObject parame = new JSONObject();
        postHttp(BaseManage.URL_v1_consignor_consignorInfo_isDeposit, parame, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String resultString;
                final JSONObject robj;
                resultString = response.body().string();
                try {
                    robj = new JSONObject(resultString);
                    int code = robj.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        // Called on the OkHttp thread, which URL_consignor_goods_sendGoods handles
                        // by posting its own UI work.
                        URL_consignor_goods_sendGoods();
                    } else if (code == 1) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Dialog_Tool.getInstance(context).showDialog(
                                        " 掌控车联网",
                                        "未缴纳保证金，影响成交量！是否缴纳",
                                        new JSONArray() {
                                            {
                                                put("取消");
                                                put("缴纳");
                                                put("继续");
                                            }
                                        },
                                        new Dialog_Tool.OnBackButton() {
                                            @Override
                                            public void Onback(String text, JSONArray datas) {
                                                if (text.equals("1")) {
                                                    startActivity(new Intent(context, CSN_Activity_Wallet_Deposite.class));
                                                }
                                                if (text.equals("2")) {
                                                    URL_consignor_goods_sendGoods();
                                                }
                                            }
                                        }
                                );
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Packs the form for the assignment screen without posting it, and returns null when
     * validation fails. Dates are included only when both a day and an end time were chosen.
     * Unlike the send request, it carries no invoiceId, shield flag or loading-date fallback.
     */
    private JSONObject getFromDataDesignation() {      //获取数据
        if (getUIParame()) {
            String Token = Util_Shared_Manage.getString(this.context, "Token");
            JSONObject parame = new JSONObject();
            try {
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("EEE MMM d yyyy HH:mm:ss Z", Locale.US);
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy年MM月dd日");
                if (loadingDate != null && !loadingDate.equals("") && loadingTime_end != null && !loadingTime_end.equals("")) {
                    parame.put("loadingDate", simpleDateFormat1.format(Util_Project.parseDate(simpleDateFormat2.format(Long.valueOf(loadingDate)) + " " + loadingTime_end + ":00", "yyyy年MM月dd日 HH:mm:ss").getTime()));
                }
                if (unloadingDate != null && !unloadingDate.equals("") && unloadingTime_end != null && !unloadingTime_end.equals("")) {
                    parame.put("unloadingDate", simpleDateFormat1.format(Util_Project.parseDate(simpleDateFormat2.format(Long.valueOf(unloadingDate)) + " " + unloadingTime_end + ":00", "yyyy年MM月dd日 HH:mm:ss").getTime()));
                }
                parame = Plug_Tool.setParam(parame, "carType", Plug_Tool.getText(context, R.id.send_type_value))
                        .put("goodsType", goodsType)
                        .put("goodsTypeCode", goodsTypeCode)
                        .put("packageType", getGoodsCarType("packageType"))
                        .put("vehicleType", getGoodsCarType("vehicleType"))
                        .put("vehicleLength", getGoodsCarType("vehicleLength"))
                        .put("handlingMode", getGoodsCarType("handlingType"))

                        .put("goodsName", Plug_Tool.getText(context, R.id.goodsName))
                        .put("loadingName", Plug_Tool.getText(context, R.id.loadingName))
                        .put("loadingPhone", Plug_Tool.getText(context, R.id.loadingPhone))
                        .put("unloadingName", Plug_Tool.getText(context, R.id.unloadingName))
                        .put("unloadingPhone", Plug_Tool.getText(context, R.id.unloadingPhone))

                        .put("loadingAreaCode", loadingAreaCode)
                        .put("unloadingAreaCode", unloadingAreaCode)

                        .put("weight", weight)
                        .put("volume", volume)

                        .put("freight", Plug_Tool.getText(context, R.id.freight))
                        .put("innerNum", Plug_Tool.getText(context, R.id.innerNum))
                        .put("loadingTime", loadingTime)
                        .put("unloadingTime", unloadingTime)
                        .put("agreement", getAgreementText())                   //协定
                        .put("loadingArea", loadingArea)
                        .put("unloadingArea", unloadingArea)

                        .put("userId", Token);
            } catch (JSONException e) {
            }
            return parame;
        }
        return null;
    }

    /**
     * Same packing as getFromDataDesignation, plus "platForm" 1, for the driver allocation screen.
     * It returns null when validation fails.
     */
    private JSONObject getFromData() {      //获取数据
        if (getUIParame()) {
            String Token = Util_Shared_Manage.getString(this.context, "Token");
            JSONObject parame = new JSONObject();
            try {
                SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("EEE MMM d yyyy HH:mm:ss Z", Locale.US);
                SimpleDateFormat simpleDateFormat2 = new SimpleDateFormat("yyyy年MM月dd日");
                if (loadingDate != null && !loadingDate.equals("") && loadingTime_end != null && !loadingTime_end.equals("")) {
                    parame.put("loadingDate", simpleDateFormat1.format(Util_Project.parseDate(simpleDateFormat2.format(Long.valueOf(loadingDate)) + " " + loadingTime_end + ":00", "yyyy年MM月dd日 HH:mm:ss").getTime()));
                }
                if (unloadingDate != null && !unloadingDate.equals("") && unloadingTime_end != null && !unloadingTime_end.equals("")) {
                    parame.put("unloadingDate", simpleDateFormat1.format(Util_Project.parseDate(simpleDateFormat2.format(Long.valueOf(unloadingDate)) + " " + unloadingTime_end + ":00", "yyyy年MM月dd日 HH:mm:ss").getTime()));
                }
                parame = Plug_Tool.setParam(parame, "carType", Plug_Tool.getText(context, R.id.send_type_value))
                        .put("agreement", getAgreementText())
                        .put("goodsType", goodsType)
                        .put("goodsTypeCode", goodsTypeCode)
                        .put("packageType", getGoodsCarType("packageType"))
                        .put("vehicleType", getGoodsCarType("vehicleType"))
                        .put("vehicleLength", getGoodsCarType("vehicleLength"))
                        .put("handlingMode", getGoodsCarType("handlingType"))

                        .put("goodsName", Plug_Tool.getText(context, R.id.goodsName))
                        .put("loadingName", Plug_Tool.getText(context, R.id.loadingName))
                        .put("loadingPhone", Plug_Tool.getText(context, R.id.loadingPhone))
                        .put("unloadingName", Plug_Tool.getText(context, R.id.unloadingName))
                        .put("unloadingPhone", Plug_Tool.getText(context, R.id.unloadingPhone))
                        .put("platForm", 1)

                        .put("loadingAreaCode", loadingAreaCode)
                        .put("unloadingAreaCode", unloadingAreaCode)

                        .put("weight", weight)
                        .put("volume", volume)
                        .put("agreement", getAgreementText())
                        .put("loadingArea", loadingArea)
                        .put("unloadingArea", unloadingArea)

                        .put("freight", Plug_Tool.getText(context, R.id.freight))
                        .put("innerNum", Plug_Tool.getText(context, R.id.innerNum))

                        .put("userId", Token);
            } catch (JSONException e) {
            }
            return parame;
        }
        return null;
    }

    /**
     * Builds the nine agreement chips. Chips whose text appears in agreement_data start selected
     * and are added to select_map, and select_map is added to but not cleared here. The last
     * compared entry that did not match a chip goes into the free-text panel. Example:
     * ["回单付款","自定义"] selects "回单付款" and puts "自定义" in the panel. An empty array leaves the panel
     * empty.
     */
    private void initWordWrap(JSONArray agreement_data) {
        String[] array = new String[]{"回单付款", "货到付款", "加高急走", "上铺下盖", "随到随装", "好装好卸", "随车装", "三不超", "禁区需要雨布"};
        final View_WordWrap word_wrap = ((View_WordWrap) findViewById(R.id.view_wordwrap));
        word_wrap.removeAllViews();
        String agreement_text = "";
        for (int i = 0; i < array.length; i++) {
            // The chip index as a string is the key into select_map, and the click handler uses it
            // to toggle.
            final String key = "" + i;
            String value = array[i];
            TextView view = new TextView(getApplicationContext());
            boolean isChange = false;
            for (int i1 = 0; i1 < agreement_data.length(); i1++) {
                String value1 = agreement_data.optString(i1);
                if (value1.equals(value)) {
                    view.setBackground(getResources().getDrawable(R.drawable.shape_select_type_item_true));
                    view.setTextColor(getResources().getColor(R.color.zk_blue));
                    select_map.put(key, value1);
                    isChange = true;
                    break;
                }
                // 记录最后一个未匹配的协定
                agreement_text = value1;
            }
            if (!isChange) {
                view.setBackground(getResources().getDrawable(R.drawable.shape_select_type_item));
                view.setTextColor(getResources().getColor(R.color.gray));
            }
            view.setTextSize(14);
            view.setText(value);
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the chip: if it is selected, it is removed and greyed, otherwise it
                    // is stored and highlighted.
                    if (select_map.get(key) != null) {
                        select_map.remove(key);
                        v.setBackground(getResources().getDrawable(R.drawable.shape_select_type_item));
                        TextView V_text = (TextView) v;
                        V_text.setTextColor(getResources().getColor(R.color.gray));
                    } else {
                        select_map.put(key, ((TextView) v).getText().toString());
                        v.setBackground(getResources().getDrawable(R.drawable.shape_select_type_item_true));
                        TextView V_text = (TextView) v;
                        V_text.setTextColor(getResources().getColor(R.color.zk_blue));
                    }
                }
            });
            word_wrap.addView(view);
        }
        Plug_Tool.setText(findViewById(R.id.agreement_panel), agreement_text);
    }

    /**
     * Fills the four contact fields. onCreate passes the same name and phone for both sides on a
     * new form.
     */
    private void setLoadUnLoadPerson(String load_name, String load_phone, String unload_name, String unload_phone) {
        EditText loadingName = (EditText) findViewById(R.id.loadingName);
        EditText loadingPhone = (EditText) findViewById(R.id.loadingPhone);
        EditText unloadingName = (EditText) findViewById(R.id.unloadingName);
        EditText unloadingPhone = (EditText) findViewById(R.id.unloadingPhone);
        loadingName.setText(load_name);
        loadingPhone.setText(load_phone);
        unloadingName.setText(unload_name);
        unloadingPhone.setText(unload_phone);
    }

    /**
     * Pre-fills the internal number with the current epoch milliseconds, sets default date texts,
     * and asks Plug_Datas for companies to show the first title.
     */
    private void setOtherItem() {
        TextView innerNum = (TextView) findViewById(R.id.innerNum);
        String num = "" + new Date().getTime();
        innerNum.setText(num);

        TextView loadingDateTime = (TextView) findViewById(R.id.loadingDateTime);
        TextView unloadingDateTime = (TextView) findViewById(R.id.unloadingDateTime);
        loadingDateTime.setText(Util_Project.getDate("yyyy年MM月DD日 凌晨00:00-6:00"));
        unloadingDateTime.setText(Util_Project.getDate("yyyy年MM月DD日 凌晨00:00-6:00"));

        Plug_Datas.getCompanyListData(new Plug_Datas.OnBack() {
            @Override
            public void back(final String json) {
                // The company list callback may arrive off the UI thread, so the view update is
                // posted to it. An empty list leaves the text unchanged.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONArray company_datas = new JSONArray(json);
                            if (company_datas.length() > 0) {
                                TextView company_value = (TextView) findViewById(R.id.company_value);
                                company_value.setText(company_datas.optJSONObject(0).optString("title"));
                            }
                        } catch (JSONException e) {
                        }
                    }
                });
            }
        });
    }

    /**
     * Copies dataObject into the form views and the area fields. The unloading name and phone fall
     * back to the loading ones when they are null or empty. The agreement string is split on
     * commas into chips.
     */
    public void initDataForm() {
        if (dataObject != null) {
            loadingAreaCode = dataObject.optString("loadingAreaCode");
            loadingArea = dataObject.optString("loadingArea");
            Plug_Tool.setText(findViewById(R.id.loadingArea), dataObject, "loadingArea");
            unloadingAreaCode = dataObject.optString("unloadingAreaCode");
            unloadingArea = dataObject.optString("unloadingArea");
            Plug_Tool.setText(findViewById(R.id.unloadingArea), dataObject, "unloadingArea");

            String carType = Plug_Tool.optString(dataObject, "carType");
            Plug_Tool.setText(findViewById(R.id.send_type_value), carType);

            Plug_Tool.setText(findViewById(R.id.loadingName), dataObject, "loadingName");   //装货人名字
            Plug_Tool.setText(findViewById(R.id.loadingPhone), dataObject, "loadingPhone"); //装货人电话
            if (dataObject.isNull("unloadingName") || dataObject.optString("unloadingName").isEmpty()) {
                Plug_Tool.setText(findViewById(R.id.unloadingName), dataObject, "loadingName"); //卸货人
            } else {
                Plug_Tool.setText(findViewById(R.id.unloadingName), dataObject, "unloadingName"); //卸货人
            }
            if (!dataObject.isNull("unloadingPhone") && !dataObject.optString("unloadingPhone").isEmpty()) {
                Plug_Tool.setText(findViewById(R.id.unloadingPhone), dataObject, "unloadingPhone"); //卸货人电话
            } else {
                Plug_Tool.setText(findViewById(R.id.unloadingPhone), dataObject, "loadingPhone"); //卸货人电话
            }

            Plug_Tool.setText(findViewById(R.id.goodsName), dataObject, "goodsName");   //货物名称

            Plug_Tool.setText(findViewById(R.id.weight), dataObject, "weight"); //重量
            Plug_Tool.setText(findViewById(R.id.volume), dataObject, "volume"); //方量
            Plug_Tool.setText(findViewById(R.id.freight), dataObject, "freight");  //运费

            Plug_Tool.setText(findViewById(R.id.innerNum), dataObject, "innerNum"); //内部号

            // The stored invoice title is shown and also becomes the tag that is later sent as
            // "invoiceId".
            Plug_Tool.setText(findViewById(R.id.company_value), dataObject, "invoiceCopyTitle");
            String id = dataObject.optString("invoiceCopyTitle");
            company_value.setTag(id);

            String agreement_panel = Plug_Tool.optString(dataObject, "agreement");   //协定
            JSONArray agreement_data = new JSONArray();
            // The literal text "null" is treated as no agreement.
            if (agreement_panel != null && !agreement_panel.equals("") && !agreement_panel.equals("null")) {
                String array[] = agreement_panel.split(",");
                for (int i = 0; i < array.length; i++) {
                    agreement_data.put(array[i]);
                }
            }
            initWordWrap(agreement_data);
        }
    }

    /**
     * Fetches a waybill by id. On code 0 it uses the response's goods record as dataObject, with
     * freight taken from the waybill part, then runs the same three initialisers as the local
     * "data" path.
     */
    private void URL_consignor_waybill(String id) {
        JSONObject parame = new JSONObject();
        try {
            parame.put("id", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getHttp(BaseManage.URL_v1_consignor_waybill, parame, new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util_Toast.show("请求失败");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String resultString;
                final JSONObject robj;
                resultString = response.body().string();
                try {
                    robj = new JSONObject(resultString);
                    int code = robj.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dataObject = new JSONObject();
                                JSONObject jsonObject = robj.optJSONObject("data").optJSONObject("waybill");
                                JSONObject goods = robj.optJSONObject("data").optJSONObject("goods");
                                dataObject = goods;
                                try {
                                    // The waybill's freight replaces the goods record's value
                                    // before the form is filled.
                                    dataObject.remove("freight");
                                    dataObject.put("freight", jsonObject.optString("freight"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                initDataForm();
                                setAreat();
                                initGoodsCarData();
                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

    /**
     * Joins the strings under key with commas, for example ["高栏","厢式"] gives "高栏,厢式", and an empty
     * array gives "". The key must be present in car_type_object as an array.
     */
    private String getGoodsCarType(String key) {
        JSONArray datas = car_type_object.optJSONArray(key);
        String text = "";
        for (int i = 0; i < datas.length(); i++) {
            String name = datas.optString(i);
            text += name + ",";
        }
        if (!text.equals("")) {
            text = text.substring(0, text.length() - 1);
        }
        return text;
    }

    /**
     * Builds the same agreement text as URL_consignor_goods_sendGoods: the panel text plus ",chip"
     * for each selected chip. select_map is a HashMap, so the chip order is not guaranteed to
     * match the display order.
     */
    private String getAgreementText() {
        String agreement_panel = Plug_Tool.getText(context, R.id.agreement_panel);
        Iterator<Map.Entry<String, String>> iterator = select_map.entrySet().iterator();
        while (iterator.hasNext()) {
            agreement_panel += "," + iterator.next().getValue();
        }
        return agreement_panel;
    }
}
