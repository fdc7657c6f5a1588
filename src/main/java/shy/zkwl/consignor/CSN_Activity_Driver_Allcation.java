/*
 * Lets a consignor pick drivers from a paged list of vehicles and submit them as a waybill. The
 * goods payload arrives as a JSON string in the launching intent. Its weight, volume and freight
 * become the starting figures stamped onto every loaded row, and the parsed payload itself later
 * becomes the submit request body. A keyword, a phone number from the query view and the vehicle
 * type and length labels filter each list request. Any filter change or refresh reloads from page
 * zero, which also drops the current selection. Tapping a row's offer button adds or removes that
 * row in two maps keyed by row id, dialogs on a row edit its figures in place, and submit sends
 * every selected row to one of two waybill endpoints, chosen by whether a goodsId extra is
 * present.
 */
package shy.zkwl.consignor;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.base.RecyList.ShyRecyclerListView;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.MyEditText;
import com.meltenex.base.manage.util.Util_Toast;
import com.meltenex.base.manage.util.View_Query;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import jiguang.chat.utils.CommonUtils;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Dialog_Sheet_Car_Type;
import shy.zkwl.plug.Plug_Tool;

/**
 * Registers itself as the click listener for the back area, the submit button and both filter
 * labels; onClick tells them apart by view id.
 */
public class CSN_Activity_Driver_Allcation extends ActivityBase implements
        View.OnClickListener {


    /**
     * List widget built in setList; its adapter holds the row JSON array that the bind callback
     * reads and changes in place.
     */
    ShyRecyclerListView shyRecyclerListView;
    /**
     * Raw JSON string from the intent's data extra, parsed once in onCreate into dataObject.
     */
    String data = "";
    /**
     * Zero-based page index with 30 rows per page. Load-more increments it before fetching, and
     * every other reload path sets it back to 0 first.
     */
    int page = 0;
    /**
     * Filter labels. The car type sheet sets their text, and each list request reads it back to
     * decide which filters to send.
     */
    TextView car_type, car_length;

    /**
     * Search box. back delivers an explicit search, editChang reports text changes, and getPhone
     * supplies an extra search value for each request.
     */
    View_Query view_query;
    /**
     * Goods weight, volume and freight from the intent payload, "0" when a field is missing or
     * empty. They are copied onto every row of every loaded page, so each driver starts from the
     * same figures.
     */
    String weight_v, volume_v, freight_v;

    /**
     * Selected drivers, keyed by the row's "id" as a string. This map holds each row's
     * allcation_view; submit takes the numbers from the matching select_Driver object.
     */
    HashMap<String, View> select_Views = new HashMap<String, View>();
    /**
     * Selected row objects, keyed by the same id string as select_Views. The values are the
     * adapter's own JSONObject instances, so dialog edits made after a row is selected show up
     * here without any copying.
     */
    JSONObject select_Driver = new JSONObject();

    /**
     * Wires the title bar, the submit button, the filter labels and the search box, reads the
     * intent extras, then builds the list, which starts the first load. The extras are read before
     * setList so weight_v, volume_v and freight_v are in place when the first page arrives and its
     * rows are stamped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csn_activity_driver_allcation);
        // The base_ fields are inherited from ActivityBase; only the title text and the visibility
        // of the message icon change here.
        base_center_title = (TextView) this.findViewById(R.id.base_center_title);
        base_center_title.setText("分配司机");
        base_right_message_img = (TextView) this.findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        base_left = (ViewGroup) this.findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        // Submit, the back area and both filter labels all route to this activity's onClick.
        this.findViewById(R.id.submit).setOnClickListener(this);
        car_type = (TextView) findViewById(R.id.car_type);
        car_length = (TextView) findViewById(R.id.car_length);
        car_type.setOnClickListener(this);
        car_length.setOnClickListener(this);
        view_query = (View_Query) this.findViewById(R.id.view_query);
        view_query.setOnBack(new View_Query.OnBack() {
            @Override
            public void editChang(String s) {
                // Only a cleared box triggers a reload here; non-empty text waits for back.
                // Clearing resets the keyword and the page so the unfiltered first page comes
                // back.
                if (s.length() == 0) {
                    searchVal = "";
                    page = 0;
                    URL_consignor_commonVehicle_getPullLoading();
                }

            }

            @Override
            public void back(String s) {
                // An explicit search stores the keyword and reloads from the first page.
                searchVal = s;
                page = 0;
                URL_consignor_commonVehicle_getPullLoading();
            }
        });

        // Extras are optional. Without a bundle, data and goodsId keep their initial empty strings
        // and dataObject is never assigned.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            data = bundle.getString("data");
            goodsId = bundle.getString("goodsId");
            // A missing or blank payload skips parsing, so dataObject is only set when a non-empty
            // string parses as a JSON object.
            if (data != null && !data.equals("")) {
                try {
                    dataObject = new JSONObject(data);
                    // optString gives an empty string for a missing key, so missing and empty
                    // fields both fall back to "0". For example {"weight":"12"} yields weight_v
                    // "12", volume_v "0" and freight_v "0".
                    weight_v = TextUtils.isEmpty(dataObject.optString("weight")) ? "0" : dataObject.optString("weight");
                    volume_v = TextUtils.isEmpty(dataObject.optString("volume")) ? "0" : dataObject.optString("volume");
                    freight_v = TextUtils.isEmpty(dataObject.optString("freight")) ? "0" : dataObject.optString("freight");
                } catch (JSONException e) {
                }
            }

        }
        // setList registers the row binder and the paging callbacks and issues the page-0 request.
        setList();
    }

    /**
     * Configures the list with the row layout, a binder that renders and wires each row, a
     * load-more callback and a pull-to-refresh callback, then fetches the first page.
     */
    private void setList() {
        shyRecyclerListView = (ShyRecyclerListView) this.findViewById(R.id.shyRecyclerListView);

        shyRecyclerListView.setItemView(R.layout.csn_activity_driver_allcation_item,
                new ShyRecyclerListView.OnShyRecyclerListBack() {
                    @Override
                    public void onBindViewHolder(View view, int i, JSONArray dataArray) {
                        try {
                            // object is the live element of the adapter's array, so every put
                            // below changes the data that later binds and the submit calls see.
                            final JSONObject object = dataArray.optJSONObject(i);
                            String id = object.optString("id");
                            final int status = object.optInt("status");
                            String vehicleType = object.optString("vehicleType");
                            String vehicleLength = object.optString("vehicleLength");
                            final String vehicleNumber = object.optString("vehicleNumber");
                            // Derived display fields are written into the row itself and then
                            // shown by key through Plug_Tool.setText. Status 1 picks one label and
                            // any other status the other; vehicleType "X" with length "9.6"
                            // becomes "X/9.6"; count is wrapped between two fixed text pieces.
                            object.put("status_v", status == 1 ? "开工" : "未开工");
                            object.put("vehicleType_v", vehicleType + "/" + vehicleLength);
                            object.put("count_v", "合作" + Plug_Tool.optInt(object, "count") + "次");

                            Plug_Tool.setText(view.findViewById(R.id.count), object, "count_v");
                            Plug_Tool.setText(view.findViewById(R.id.driverName), object, "driverName");
                            Plug_Tool.setText(view.findViewById(R.id.status), object, "status_v");
                            Plug_Tool.setText(view.findViewById(R.id.vehicleNumber), object, "vehicleNumber");
                            Plug_Tool.setText(view.findViewById(R.id.vehicleType), object, "vehicleType_v");
                            Plug_Tool.setImage(context, view.findViewById(R.id.driverHeadIcon), object, "driverHeadIcon");
                            final TextView money = (TextView) view.findViewById(R.id.money);
                            final TextView volume = (TextView) view.findViewById(R.id.volume);
                            final TextView weight = (TextView) view.findViewById(R.id.weight);
                            // The three figures come from the row, which holds weight_v, volume_v
                            // and freight_v until a dialog edits them.
                            Plug_Tool.setText(weight, object.optString("weight"));
                            Plug_Tool.setText(volume, object.optString("volume"));
                            Plug_Tool.setText(money, object.optString("freight"));
                            final ImageView offer_button_img = (ImageView) view.findViewById(R.id.offer_button_img);
                            final View allcation_view = view.findViewById(R.id.allcation_view);
                            // Views are recycled, so the selection look is restored on every bind
                            // from the row's select_stata flag rather than kept in the view.
                            // Without this, a reused view would show another row's icon and detail
                            // area.
                            if (object.optInt("select_stata") == 1) {
                                offer_button_img.setBackground(getResources().getDrawable(R.drawable.select_cube));
                                allcation_view.setVisibility(View.VISIBLE);
                            } else {
                                offer_button_img.setBackground(getResources().getDrawable(R.drawable.select_un_cube));
                                allcation_view.setVisibility(View.GONE);

                            }
                            // The phone handler reads the phone and id from the row at click time
                            // and passes both to Plug_Tool.usePhone.
                            view.findViewById(R.id.phone_button).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    String driverPhone = object.optString("driverPhone");
                                    String driverId = object.optString("id");
                                    Plug_Tool.usePhone(context, driverPhone, driverId);
                                }
                            });

                            // The money, volume and weight cells each open the same editor dialog,
                            // prefilled from the row, so any one of the three cells edits all
                            // three figures at once.
                            money.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    // The dialog layout and its ids come from the plug module's R
                                    // class, not this module's.
                                    View editAreaLink = LayoutInflater.from(context).inflate(shy.zkwl.plug.R.layout.dialog_weightmoneyvolumn, null, false);
                                    final AlertDialog dialog = new AlertDialog.Builder(context).setView(editAreaLink).create();
                                    final EditText freight_edit = (EditText) editAreaLink.findViewById(shy.zkwl.plug.R.id.freight_edit);
                                    final EditText weight_edit = (EditText) editAreaLink.findViewById(shy.zkwl.plug.R.id.weight_edit);
                                    final EditText volume_edit = (EditText) editAreaLink.findViewById(shy.zkwl.plug.R.id.volume_edit);
                                    // Each watcher is added before its setText call, so the
                                    // prefilled text also passes through it.
                                    freight_edit.addTextChangedListener(new MyEditText(MyEditText.Type.decimal, 2));
                                    freight_edit.setText(object.optString("freight"));
                                    weight_edit.addTextChangedListener(new MyEditText(MyEditText.Type.decimal, 2));
                                    weight_edit.setText(object.optString("weight"));
                                    volume_edit.addTextChangedListener(new MyEditText(MyEditText.Type.decimal, 2));
                                    volume_edit.setText(object.optString("volume"));
                                    Button cancelBtn = (Button) editAreaLink.findViewById(shy.zkwl.plug.R.id.cancelBtn);
                                    Button submitBtn = (Button) editAreaLink.findViewById(shy.zkwl.plug.R.id.submitBtn);
                                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Cancel only dismisses, so the row and its TextViews
                                            // keep their earlier figures.
                                            dialog.dismiss();
                                        }
                                    });
                                    submitBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Blank freight and weight are replaced with "0"
                                            // before saving; volume is saved exactly as typed.
                                            if (TextUtils.isEmpty(freight_edit.getText().toString())) {
                                                freight_edit.setText("0");
                                            }
                                            if (TextUtils.isEmpty(weight_edit.getText().toString())) {
                                                weight_edit.setText("0");
                                            }
                                            try {
                                                // New values go both into the row object and into
                                                // the visible TextViews. Submit and a rebind read
                                                // the object.
                                                object.put("freight", freight_edit.getText().toString());
                                                object.put("weight", weight_edit.getText().toString());
                                                object.put("volume", volume_edit.getText().toString());
                                                money.setText(freight_edit.getText().toString());
                                                volume.setText(volume_edit.getText().toString());
                                                weight.setText(weight_edit.getText().toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                    // Width is four fifths of the screen, computed in integer
                                    // steps after show(), with the height left to the content. A
                                    // 1080-pixel screen gives 1080 / 5 = 216, then 216 * 4 = 864;
                                    // a 1082-pixel screen also gives 864 because the division
                                    // truncates first.
                                    dialog.getWindow().setLayout((CommonUtils.getScreenWidth(context) / 5 * 4), ViewGroup.LayoutParams.WRAP_CONTENT);
                                }
                            });

                            // Second copy of the editor, opened from the volume cell; its save
                            // writes freight, weight and volume to the row and to all three
                            // TextViews.
                            volume.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    View editAreaLink = LayoutInflater.from(context).inflate(shy.zkwl.plug.R.layout.dialog_weightmoneyvolumn, null, false);
                                    final AlertDialog dialog = new AlertDialog.Builder(context).setView(editAreaLink).create();
                                    final EditText freight_edit = (EditText) editAreaLink.findViewById(shy.zkwl.plug.R.id.freight_edit);
                                    final EditText weight_edit = (EditText) editAreaLink.findViewById(shy.zkwl.plug.R.id.weight_edit);
                                    final EditText volume_edit = (EditText) editAreaLink.findViewById(shy.zkwl.plug.R.id.volume_edit);
                                    freight_edit.addTextChangedListener(new MyEditText(MyEditText.Type.decimal, 2));
                                    freight_edit.setText(object.optString("freight"));
                                    weight_edit.addTextChangedListener(new MyEditText(MyEditText.Type.decimal, 2));
                                    weight_edit.setText(object.optString("weight"));
                                    volume_edit.addTextChangedListener(new MyEditText(MyEditText.Type.decimal, 2));
                                    volume_edit.setText(object.optString("volume"));
                                    Button cancelBtn = (Button) editAreaLink.findViewById(shy.zkwl.plug.R.id.cancelBtn);
                                    Button submitBtn = (Button) editAreaLink.findViewById(shy.zkwl.plug.R.id.submitBtn);
                                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                    submitBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Same rule as the money dialog: blank freight and
                                            // weight become "0", volume is kept as typed.
                                            if (TextUtils.isEmpty(freight_edit.getText().toString())) {
                                                freight_edit.setText("0");
                                            }
                                            if (TextUtils.isEmpty(weight_edit.getText().toString())) {
                                                weight_edit.setText("0");
                                            }
                                            try {
                                                object.put("freight", freight_edit.getText().toString());
                                                object.put("weight", weight_edit.getText().toString());
                                                object.put("volume", volume_edit.getText().toString());
                                                money.setText(freight_edit.getText().toString());
                                                volume.setText(volume_edit.getText().toString());
                                                weight.setText(weight_edit.getText().toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                    // Same four-fifths width as the money dialog, set once the
                                    // dialog is showing.
                                    dialog.getWindow().setLayout((CommonUtils.getScreenWidth(context) / 5 * 4), ViewGroup.LayoutParams.WRAP_CONTENT);
                                }
                            });

                            // Third copy of the editor, opened from the weight cell, with the same
                            // save and cancel behaviour.
                            weight.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {

                                    View editAreaLink = LayoutInflater.from(context).inflate(shy.zkwl.plug.R.layout.dialog_weightmoneyvolumn, null, false);
                                    final AlertDialog dialog = new AlertDialog.Builder(context).setView(editAreaLink).create();
                                    final EditText freight_edit = (EditText) editAreaLink.findViewById(shy.zkwl.plug.R.id.freight_edit);
                                    final EditText weight_edit = (EditText) editAreaLink.findViewById(shy.zkwl.plug.R.id.weight_edit);
                                    final EditText volume_edit = (EditText) editAreaLink.findViewById(shy.zkwl.plug.R.id.volume_edit);
                                    freight_edit.addTextChangedListener(new MyEditText(MyEditText.Type.decimal, 2));
                                    freight_edit.setText(object.optString("freight"));
                                    weight_edit.addTextChangedListener(new MyEditText(MyEditText.Type.decimal, 2));
                                    weight_edit.setText(object.optString("weight"));
                                    volume_edit.addTextChangedListener(new MyEditText(MyEditText.Type.decimal, 2));
                                    volume_edit.setText(object.optString("volume"));
                                    Button cancelBtn = (Button) editAreaLink.findViewById(shy.zkwl.plug.R.id.cancelBtn);
                                    Button submitBtn = (Button) editAreaLink.findViewById(shy.zkwl.plug.R.id.submitBtn);
                                    cancelBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            dialog.dismiss();
                                        }
                                    });
                                    submitBtn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Same blank-to-"0" handling as the other two editors.
                                            if (TextUtils.isEmpty(freight_edit.getText().toString())) {
                                                freight_edit.setText("0");
                                            }
                                            if (TextUtils.isEmpty(weight_edit.getText().toString())) {
                                                weight_edit.setText("0");
                                            }
                                            try {
                                                object.put("freight", freight_edit.getText().toString());
                                                object.put("weight", weight_edit.getText().toString());
                                                object.put("volume", volume_edit.getText().toString());
                                                money.setText(freight_edit.getText().toString());
                                                volume.setText(volume_edit.getText().toString());
                                                weight.setText(weight_edit.getText().toString());
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            dialog.dismiss();
                                        }
                                    });
                                    dialog.show();
                                    dialog.getWindow().setLayout((CommonUtils.getScreenWidth(context) / 5 * 4), ViewGroup.LayoutParams.WRAP_CONTENT);
                                }
                            });

                            // Toggles selection. Deselecting clears the flag and drops the id from
                            // both maps; selecting sets the flag and stores this bind's detail
                            // view and the row object. Keys are "" + id, so two rows sharing an id
                            // share one entry and the later selection replaces the earlier one.
                            view.findViewById(R.id.offer_button).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    try {
                                        // The current state is read from the row, not from the
                                        // icon, so the toggle stays correct after the view has
                                        // been recycled and rebound.
                                        if (object.optInt("select_stata") == 1) {
                                            offer_button_img.setBackground(getResources().getDrawable(R.drawable.select_un_cube));
                                            object.put("select_stata", 0);
                                            allcation_view.setVisibility(View.GONE);
                                            select_Views.remove("" + id);
                                            select_Driver.remove("" + id);
                                        } else {
                                            offer_button_img.setBackground(getResources().getDrawable(R.drawable.select_cube));
                                            object.put("select_stata", 1);
                                            allcation_view.setVisibility(View.VISIBLE);
                                            // The stored view is this bind's allcation_view.
                                            // Submit reads weight, volume and freight from the
                                            // row object.
                                            select_Views.put("" + id, allcation_view);
                                            select_Driver.put("" + id, object);
                                        }
                                    } catch (JSONException e) {
                                    }
                                }
                            });
                            // Each bind, including rebinds while scrolling, sends one location
                            // request for this row's id and vehicle number and targets this bind's
                            // location view.
                            TextView location = (TextView) view.findViewById(R.id.location);
                            URL_consignor_commonVehicle_lastLocation(id, vehicleNumber, location);
                        } catch (JSONException e) {
                        }
                    }
                }, new ShyRecyclerListView.OnLoading() {
                    // Load-more advances the page before requesting, so the response is appended
                    // rather than replacing the list.
                    @Override
                    public void Loading(int i) {
                        page++;
                        URL_consignor_commonVehicle_getPullLoading();
                    }
                }, new ShyRecyclerListView.OnRefresh() {
                    @Override
                    public void Refresh() {
                        // Refresh returns to page 0, so the response replaces the list and drops
                        // all selections.
                        page = 0;
                        URL_consignor_commonVehicle_getPullLoading();
                    }
                });
        URL_consignor_commonVehicle_getPullLoading();
    }


    /**
     * Parsed intent payload. Submit adds drivers, userId, platForm and, on the goods path, goodsId
     * to this object and posts it whole as the request body.
     */
    JSONObject dataObject;

    /**
     * super.onClick runs first for the base class's own handling; the branches below match by view
     * id, and ids they don't name do nothing here.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Both filter labels open the same sheet, which returns type and length together.
        if (view.getId() == R.id.car_type || view.getId() == R.id.car_length) {
            Plug_Dialog_Sheet_Car_Type plug_dialog_sheet = new Plug_Dialog_Sheet_Car_Type(context);
            plug_dialog_sheet.setOnback(new Plug_Dialog_Sheet_Car_Type.OnBack() {
                @Override
                public void back(String type, String length) {
                    ((TextView) findViewById(R.id.car_type)).setText(type);
                    ((TextView) findViewById(R.id.car_length)).setText(length);
                    // The sheet's result is written back to the labels before the reload, because
                    // the request reads its filters from those labels.
                    page = 0;
                    URL_consignor_commonVehicle_getPullLoading();
                }
            });
            plug_dialog_sheet.show();
        }

        if (view.getId() == R.id.submit) {
            // A goodsId extra that is neither null nor empty picks the goods-based waybill call;
            // otherwise the plain one is used.
            if (goodsId != null && !TextUtils.isEmpty(goodsId)) {
                URL_consignor_waybill_createWaybill_goodsId();
            } else {
                URL_consignor_waybill_createWaybill();
            }

        }
    }

    /**
     * Keyword from an explicit search; an empty value means no keyword is sent.
     */
    String searchVal = "";
    /**
     * Replaced by the intent extra in onCreate; it decides which waybill call submit uses.
     */
    String goodsId = "";
    //    /consignor/commonVehicle/getPullLoading 分页
    private void URL_consignor_commonVehicle_getPullLoading() {
        // Builds the paging request from page, the keyword, the two filter labels and the phone in
        // the query view, then sends it through getHttp. On code 0 it stamps the goods figures
        // onto each returned row before replacing the adapter's data (page 0) or appending to it.
        JSONObject object = new JSONObject();
        try {
            // Fixed page size of 30: page 0 asks for offset 0, page 2 for offset 60, each with
            // limit 30.
            object.put("offset", (page) * 30);
            object.put("limit", 30);
            if (!searchVal.equals(""))
                object.put("searchVal", searchVal);
            String carType = car_type.getText().toString();
            String carLength = car_length.getText().toString();
            // A filter label is sent only when it is non-empty and not one of the literal texts
            // listed here, so those texts never reach the server as a filter.
            if (!carType.equals("") && !carType.equals("车型") && !carType.equals("不限"))
                object.put("vehicleType", carType);
            if (!carLength.equals("") && !carLength.equals("车长") && !carLength.equals("不限"))
                object.put("vehicleLength", carLength);
            // A non-empty phone is written under the same searchVal key, taking the place of any
            // keyword put above.
            String phone = view_query.getPhone();
            if (!phone.equals(""))
                object.put("searchVal", phone);
        } catch (JSONException e) {
        }
        getHttp(BaseManage.URL_v1_consignor_commonVehicle_getPullLoading, object, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request shows a toast and changes nothing else in this callback.
                Util_Toast.show("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on OkHttp's callback thread; only the adapter update is posted
                // to the UI thread.
                final String string = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(string);
                    final int code = bodyObj.optInt("code");
                    // Plug_Tool.forLogin receives every response code before the success check.
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONArray dataArray = bodyObj.optJSONObject("data").optJSONArray("list");
                                // Every row of each page gets the goods' weight, volume and
                                // freight, overwriting any value the server returned, so
                                // per-driver edits always start from the goods figures.
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject object = dataArray.optJSONObject(i);
                                    try {
                                        object.put("weight", weight_v);
                                        object.put("volume", volume_v);
                                        object.put("freight", freight_v);
                                        dataArray.put(i, object);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // page is read when the Runnable runs, so its value at that moment
                                // decides between replacing and appending. Replacing also empties
                                // both selection maps because the old row objects leave the
                                // adapter; select_Driver gets a fresh object instead of being
                                // cleared.
                                if (page == 0) {
                                    select_Views.clear();
                                    select_Driver = new JSONObject();
                                    shyRecyclerListView.getShyAdapte()
                                            .setDataArray(dataArray);
                                } else {
                                    shyRecyclerListView.getShyAdapte()
                                            .addDataArray(dataArray);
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
     * Requests a vehicle's last location using the row id as userId, the vehicle number and the
     * current time, through AppUtil.getHttp rather than the activity's own getHttp. On code 0 it
     * updates the given TextView on the UI thread; failures and other codes leave it unchanged.
     */
    private void URL_consignor_commonVehicle_lastLocation(String userId, String vehicleNumber, final TextView textView) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("vehicleNumber", vehicleNumber);
            // createdate is epoch milliseconds from the device clock at the moment the request is
            // built.
            object.put("createdate", new Date().getTime());
        } catch (JSONException e) {
        }
        AppUtil.getHttp(BaseManage.URL_v1_consignor_commonVehicle_lastLocation, object, new Callback() {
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
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                textView.setText("淄博市");
                            }
                        });

                    }
                } catch (JSONException e) {
                }

            }
        });
    }


    /**
     * Posts a waybill for the selected drivers without a goodsId, marking each driver entry as
     * type "2".
     */
    private void URL_consignor_waybill_createWaybill() {
        // Each selected driver's row object is sent, with weight, volume and freight taken from
        // that row object.
        JSONArray array = new JSONArray();
        String token = Util_Shared_Manage.getString(context, "Token");
        // select_Views is a HashMap, so drivers go out in hash order, not the order they were
        // tapped; each key is used to fetch the matching row from select_Driver.
        for (Map.Entry<String, View> entry : select_Views.entrySet()) {
            String key = entry.getKey();
            View value = entry.getValue();
            TextView weight = (TextView) value.findViewById(R.id.weight);
            TextView volume = (TextView) value.findViewById(R.id.volume);
            TextView money = (TextView) value.findViewById(R.id.money);
            // Each figure is parsed to a double and written back as its string form, so "12" goes
            // out as "12.0" and "3.5" stays "3.5".
            double weightVa = Plug_Tool.toDouble(select_Driver.optJSONObject(key).optString("weight"), 0);
            double volumeVa = Plug_Tool.toDouble(select_Driver.optJSONObject(key).optString("volume"), 0);
            double moneyVa = Plug_Tool.toDouble(select_Driver.optJSONObject(key).optString("freight"), 0);
            // object is the same instance the adapter shows, so the rewritten figures and the type
            // field also land in the row data.
            JSONObject object = select_Driver.optJSONObject(key);
            try {
                object.put("weight", "" + weightVa);
                object.put("volume", "" + volumeVa);
                object.put("freight", "" + moneyVa);
                object.put("type", "2");
                array.put(object);
            } catch (JSONException e) {
            }
        }
        try {
            // The driver array and session values are added to the intent payload, which is then
            // sent whole as the body; userId carries the stored Token string and platForm is
            // always "1".
            dataObject.put("drivers", array);
            dataObject.put("userId", token);
            dataObject.put("platForm", "1");
        } catch (JSONException e) {
        }
        postHttp(BaseManage.URL_v1_consignor_waybill_createWaybill, dataObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the callback thread and parsed on the UI thread, where the
                // dialog or toast is shown.
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.optInt("code");
                            Plug_Tool.forLogin(context, code);
                            // Code 0 shows a one-button dialog whose callback finishes the
                            // activity; any other code shows the server's msg as a toast and keeps
                            // the screen open with the selection intact.
                            if (code == 0) {
                                Dialog_Tool.getInstance(context)
                                        .showDialog("掌控车联网", "操作成功",
                                                new JSONArray() {
                                                    {
                                                        put("确定");
                                                    }
                                                }, new Dialog_Tool.OnBackButton() {

                                                    @Override
                                                    public void Onback(String s,
                                                                       JSONArray array) {
                                                        finish();
                                                    }
                                                });
                            } else {
                                Util_Toast.show(jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                        }
                    }
                });


            }
        });
    }


    /**
     * Same flow as the plain waybill call, except that each driver is marked type "1", goodsId is
     * added to the body and the goods endpoint is used.
     */
    private void URL_consignor_waybill_createWaybill_goodsId() {
        JSONArray array = new JSONArray();
        String token = Util_Shared_Manage.getString(context, "Token");
        // Hash order again: the selection map decides the order of the drivers array, not the
        // order the rows were tapped.
        for (Map.Entry<String, View> entry : select_Views.entrySet()) {
            String key = entry.getKey();
            View value = entry.getValue();
            TextView weight = (TextView) value.findViewById(R.id.weight);
            TextView volume = (TextView) value.findViewById(R.id.volume);
            TextView money = (TextView) value.findViewById(R.id.money);
            double weightVa = Plug_Tool.toDouble(select_Driver.optJSONObject(key).optString("weight"), 0);
            double volumeVa = Plug_Tool.toDouble(select_Driver.optJSONObject(key).optString("volume"), 0);
            double moneyVa = Plug_Tool.toDouble(select_Driver.optJSONObject(key).optString("freight"), 0);
            JSONObject object = select_Driver.optJSONObject(key);
            try {
                // Figures are normalised through a double exactly as in the plain call, for
                // example "7" becomes "7.0".
                object.put("weight", "" + weightVa);
                object.put("volume", "" + volumeVa);
                object.put("freight", "" + moneyVa);
                object.put("type", "1");
                array.put(object);
            } catch (JSONException e) {
            }
        }
        try {
            dataObject.put("drivers", array);
            // goodsId is the non-empty extra that onClick checked before choosing this call.
            dataObject.put("goodsId", goodsId);
            dataObject.put("userId", token);
            dataObject.put("platForm", "1");
        } catch (JSONException e) {
        }
        // Posted with postHttp to the goods-based endpoint; the response handling below matches
        // the plain call.
        postHttp(BaseManage.URL_v1_consignor_waybill_createWaybill_goodsId, dataObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("请求失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            int code = jsonObject.optInt("code");
                            Plug_Tool.forLogin(context, code);
                            // Success closes the screen through the dialog's single button;
                            // failure toasts msg and leaves the screen open.
                            if (code == 0) {
                                Dialog_Tool.getInstance(context)
                                        .showDialog("掌控车联网", "操作成功",
                                                new JSONArray() {
                                                    {
                                                        put("确定");
                                                    }
                                                }, new Dialog_Tool.OnBackButton() {

                                                    @Override
                                                    public void Onback(String s,
                                                                       JSONArray array) {
                                                        finish();
                                                    }
                                                });
                            } else {
                                Util_Toast.show(jsonObject.optString("msg"));
                            }
                        } catch (JSONException e) {
                        }
                    }
                });


            }
        });
    }

}
