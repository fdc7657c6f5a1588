/*
 * Builds and submits an automatic waybill for one driver who arrives through a route. onCreate
 * reads the room, driver, status, goods list and vehicles from the intent extras and preselects
 * the first goods entry. The user can then switch goods or vehicle, tick the agreement and attach
 * a photo. On submit the device location is fetched and checked against the goods' loading or
 * unloading area code. updataOssImage then uploads any picked photo to OSS before sending the
 * create request (status 0) or the arrived request (status 1). The steps share state through
 * fields: dataObject, defaultVehicle, selectObject, imageJsonFile (local paths) and imageJsonHttp
 * (uploaded paths), and status chooses each branch.
 */
package shy.zkwl.makecargo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ocr.sdk.utils.LogUtil;
import com.baoyz.actionsheet.ActionSheet;
import com.cazaea.sweetalert.SweetAlertDialog;
import com.github.mzule.activityrouter.annotation.Router;
import com.hdgq.locationlib.listener.OnResultListener;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.test.OssManage;
import com.meltenex.base.manage.test.getPhotoFromPhotoAlbum;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Util_Dialog_Sheet;
import com.meltenex.base.manage.util.Util_PermissionsHelper;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import jiguang.chat.utils.dialog.LoadDialog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plug.shy.JiaoTongJu;
import plug.shy.amap.AmapUtil;

import shy.zkwl.plug.Plug_Tool;

/**
 * The placeholders in this route pattern match the extras keys that onCreate reads. Every value
 * arrives as a string, so status and the three JSON values are parsed there.
 */
@Router("MKG_Activity_AutoWaybill/:roomId/:roomName/:driverId/:driverName/:vehicleNumber/:status/:poundsRoomGoodsList/:defaultVehicle/:vehicleList")
public class MKG_Activity_AutoWaybill extends ActivityBase implements View.OnClickListener {
    /**
     * Goods record the waybill is for. It is set from the first entry of dataTaskArray, replaced
     * by the goods picker callback, and read at submit for goodsId, freight and the area codes.
     */
    JSONObject dataObject = null;
    TextView goodsLineName, goodsLineWeight;
    RelativeLayout goodsLayout;
    int deposit_range = 0;
    ImageView agreement_select;
    LinearLayout images;
    /**
     * Agreement checkbox state; it starts checked, and submit goes ahead only while it is true.
     */
    boolean select_pact = true;
    EditText weightEdit, freightEdit;
    TextView weighttitle, freighttitle;
    /**
     * Key prefix and running counter for imageJsonFile entries. The counter only ever increments,
     * so each added photo gets a new key even after deletions.
     */
    String cancelImage;
    int cancelImageIndexoos = 0;
    String roomName, roomId;
    String driverId, driverName;
    /**
     * Maps a photo key to its local file path, as picked in onActivityResult.
     */
    JSONObject imageJsonFile = new JSONObject();
    /**
     * Maps a photo key to its uploaded path. updataOssImage rebuilds it on each submit, and the
     * request methods join its values into the image field.
     */
    JSONObject imageJsonHttp = new JSONObject();
    /**
     * Count of finished uploads in the current submit, compared against the number of photos.
     */
    int index = 0;
    /**
     * Goods entries passed in by the route. Index 0 is the default, and the whole list is handed
     * to the goods picker.
     */
    JSONArray dataTaskArray = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_activity_autowaybill);

        /**
         * 请求传递过来的参数
         */
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            roomName = extras.getString("roomName");
            roomId = extras.getString("roomId");
            driverId = extras.getString("driverId");
            driverName = extras.getString("driverName");
            selectObject = new JSONObject();
            // Integer.valueOf throws NumberFormatException if status is missing or not numeric.
            // Afterwards 0 selects the loading/create path and 1 the unloading/arrived path.
            status = Integer.valueOf(extras.getString("status"));
            try {
                // A JSONException here skips the remaining parses and puts. defaultVehicle and
                // vehicleListArray then keep their empty initial values, and selectObject lacks
                // userId and vehicleNumber.
                dataTaskArray = new JSONArray(extras.getString("poundsRoomGoodsList"));
                defaultVehicle = new JSONObject(extras.getString("defaultVehicle"));
                vehicleListArray = new JSONArray(extras.getString("vehicleList"));
                selectObject.put("userId", driverId);
                selectObject.put("name", driverName);
                selectObject.put("vehicleNumber", defaultVehicle.optString("vehicleNumber"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        images = (LinearLayout) findViewById(R.id.images);
        findViewById(R.id.addImage).setOnClickListener(this);

        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText(roomName);
        base_left = (ViewGroup) findViewById(R.id.base_left);
        base_left.setOnClickListener(this);

        base_right_message_img = (TextView) findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);

        agreement_select = (ImageView) findViewById(R.id.agreement_select);

        agreement_select.setOnClickListener(this);
        findViewById(R.id.agreement).setOnClickListener(this);

        submit = (TextView) findViewById(R.id.submit);
        submit.setOnClickListener(this);

        weighttitle = (TextView) findViewById(R.id.weighttitle);
        weightEdit = (EditText) findViewById(R.id.weightEdit);
        Util_Project.setEdittextMone(weightEdit);

        freighttitle = (TextView) findViewById(R.id.freighttitle);
        freightEdit = (EditText) findViewById(R.id.freightEdit);
        Util_Project.setEdittextMone(freightEdit);

        goodsLineName = (TextView) findViewById(R.id.goodsLineName);
        goodsLineWeight = (TextView) findViewById(R.id.goodsLineWeight);

        goodsLayout = (RelativeLayout) findViewById(R.id.goodsLayout);
        goodsLayout.setOnClickListener(this);

        vehicleLayout = (LinearLayout) findViewById(R.id.vehicleLayout);
        vehicleLayout.setOnClickListener(this);

        // In unloading mode the goods picker and the weight and freight inputs are hidden and the
        // vehicle can't be changed; the arrived request sends none of these values.
        if (status == 1) {
            goodsLayout.setVisibility(View.GONE);
            ((View) weightEdit.getParent()).setVisibility(View.GONE);
            ((View) freightEdit.getParent()).setVisibility(View.GONE);
            vehicleLayout.setEnabled(false);
        }


        vehicleText = (TextView) findViewById(R.id.vehicleText);
        // The label reads vehicle number then driver name in parentheses, e.g. vehicle V and
        // driver D give "V(D)".
        vehicleText.setText(defaultVehicle.optString("vehicleNumber") + "(" + driverName + ")");

        // Returning here skips the permission request, the goods callback and the default goods
        // setup, so the goods labels stay empty.
        if (roomId == null) {
            Util_Toast.show("二维码数据错误");
            return;
        }

        //동적권한체크 여부판단

        util_permissionsHelper = new Util_PermissionsHelper.Builder()
                .camera()
                .writeExternalStorage()
                .bulid();
        // Declining the camera or storage permission closes the screen; granting needs no further
        // action.
        util_permissionsHelper.setPermissionsResult(new Util_PermissionsHelper.OnBack() {
            @Override
            public void granted() {
            }

            @Override
            public void cancel() {
                finish();
            }
        });
        util_permissionsHelper.requestPermissions(MKG_Activity_AutoWaybill.this);
        // The goods picker reports its choice through this shared singleton. The callback replaces
        // dataObject and redraws the two goods labels.
        MKG_Activity_Select_Goods_Back.getInstance().setOnBack(new MKG_Activity_Select_Goods_Back.OnBackData() {
            @Override
            public void back(JSONObject object) {
                dataObject = object;
                // optDouble of 12.5 gives "12.5吨 ", while 0 gives an empty string, so no weight is
                // shown.
                String weight = dataObject.optDouble("weight") != 0 ? dataObject.optDouble("weight") + "吨 " : "";
                goodsLineName.setText(dataObject.optString("loadingArea") + "--" + dataObject.optString("unloadingArea"));
                goodsLineWeight.setText(dataObject.optString("goodsName") + " " + weight + dataObject.optString("companyName"));
            }
        });


        if (dataTaskArray.length() > 0) {

            try {
                dataObject = dataTaskArray.getJSONObject(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // onCreate already runs on the main thread, so runOnUiThread runs this at once; it
            // uses the same label format as the picker callback.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String weight = dataObject.optDouble("weight") != 0 ? dataObject.optDouble("weight") + "吨 " : "";
                    goodsLineName.setText(dataObject.optString("loadingArea") + "--" + dataObject.optString("unloadingArea"));
                    goodsLineWeight.setText(dataObject.optString("goodsName") + " " + weight + dataObject.optString("companyName"));
                }
            });


        } else {
            // With no goods there is nothing to submit, so confirming the dialog closes the
            // activity.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("掌控车联网")
                            .setContentText("未查询到货源信息")
                            .setConfirmText("  确定  ").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.cancel();
                            finish();
                        }
                    }).show();
                }
            });

        }


    }


    JSONObject selectObject;
    Util_PermissionsHelper util_permissionsHelper;
    File cameraSavePath;
    Uri uri;

    @Override
    public void onClick(View v) {
        // Each branch below is a separate if on the view id rather than an else-if; a click
        // matches only one id.
        super.onClick(v);

        if (v.getId() == R.id.agreement) {

            // The agreement screen receives the goods id, the freight and the driver/vehicle
            // selection as a JSON string.
            Intent intent = new Intent(context, MKG_Activity_Agreement.class);
            Bundle bundle = new Bundle();
            bundle.putString("goodsId", dataObject.optString("goodsId"));
            bundle.putString("freight", dataObject.optString("freight"));
            bundle.putString("selectObject", selectObject.toString());
            intent.putExtras(bundle);
            startActivity(intent);

        }

        if (v.getId() == R.id.agreement_select) {
            // Switches the checkbox image and select_pact together so the picture always matches
            // the flag that submit checks.
            if (select_pact) {
                agreement_select.setImageDrawable(getResources().getDrawable(R.drawable.select_un_cube));
                select_pact = false;
            } else {
                agreement_select.setImageDrawable(getResources().getDrawable(R.drawable.select_cube));
                select_pact = true;
            }


        }


        if (v.getId() == R.id.submit) {

            // If the box is unticked, nothing is fetched or sent; a toast asks the user to read
            // and confirm.
            if (select_pact) {

                // The loading dialog covers the location lookup and is dismissed in the callback
                // before any branch runs.
                LoadDialog.show(MKG_Activity_AutoWaybill.this);
                new AmapUtil().getAmapLocation(context, new AmapUtil.OnAmapLocation() {
                    @Override
                    public void back(JSONObject locaiton_obj) {
                        LoadDialog.dismiss(MKG_Activity_AutoWaybill.this);
                        // Error code 12 shows a dialog whose confirm button opens the system
                        // location settings. Any other non-zero code only shows the error text.
                        // Both stop the submit.
                        if (locaiton_obj.optInt("errorCode") == 12) {


                            new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText(locaiton_obj.optString("errorInfo"))
                                    .setContentText(locaiton_obj.optString("locationDetail"))
                                    .setConfirmText("  确定  ").showCancelButton(true).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.cancel();
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivityForResult(intent, 1); // 设置完成后返回到原来的界面
                                }
                            }).show();


                            return;
                        }

                        if (locaiton_obj.optInt("errorCode") != 0) {


                            new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE)
                                    .setTitleText(locaiton_obj.optString("errorInfo"))
                                    .setContentText(locaiton_obj.optString("locationDetail"))
                                    .setConfirmText("  确定  ").showCancelButton(true).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.cancel();

                                }
                            }).show();
                            return;

                        }


                        // Without a latitude or adcode the request's coordinates and area code
                        // can't be filled, so the user is asked to submit again.
                        if (locaiton_obj == null || locaiton_obj.equals("") || locaiton_obj.optString("lat").equals("") || locaiton_obj.optString("adcode").isEmpty()) {
                            Util_Toast.show("定位失败，请重新提交");
                            return;
                        }

                        // The current district code must equal the goods' loadingAreaCode for
                        // status 0 or unloadingAreaCode for status 1; a mismatch closes the
                        // screen. An empty adcode would skip this test, but the check above
                        // already rejects it.
                        if (status == 0) {
                            if (!AppUtil.isEmpty(locaiton_obj.optString("adcode")) && !locaiton_obj.optString("adcode").equals(dataObject.optString("loadingAreaCode"))) {
                                Util_Toast.show("车辆未在装车范围");
                                finish();
                                return;
                            }
                        } else if (status == 1) {
                            if (!AppUtil.isEmpty(locaiton_obj.optString("adcode")) && !locaiton_obj.optString("adcode").equals(dataObject.optString("unloadingAreaCode"))) {
                                Util_Toast.show("车辆未在卸车范围");
                                finish();
                                return;
                            }
                        } else {
                            // Any other status only gets a toast here; updataOssImage then reaches
                            // its own status check and sends no request.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Util_Toast.show("数据错误");
                                }
                            });
                        }

                        // Photos are uploaded first, and the create or arrived request goes out
                        // only after they finish.
                        updataOssImage(locaiton_obj);

                        LogUtil.e("location", locaiton_obj.toString());
                    }
                });


            } else {
                Util_Toast.show("请仔细阅读协议并确认勾选");
            }

        }

        if (v.getId() == R.id.addImage) {
            // Sheet entries: index 0 cancels, 1 opens the camera with request code 601, and 2
            // opens the album with 602. onActivityResult matches these codes.
            final Util_Dialog_Sheet sheet = Util_Dialog_Sheet.getInstance(context);
            final JSONArray dataArray = new JSONArray() {
                {
                    put("取消");
                    put("拍照");
                    put("相册选择");
                }
            };
            // A new file name from the current millisecond time is made on every open, so
            // cameraSavePath names the target of the latest camera launch, which onActivityResult
            // reads.
            cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
            sheet.showDialog(dataArray, new Util_Dialog_Sheet.OnBack() {
                @Override
                public void back(int position, String text, JSONArray arrayObj) {

                    if (position == 0) {
                        sheet.dismiss();
                    }

                    if (position == 1) {
                        Util_Project.goCamera(context, cameraSavePath, 601);
                    }

                    if (position == 2) {
                        Util_Project.goPhotoAlbum(context, 602);
                    }

                }
            });
        }


        // The chosen goods come back through the singleton callback registered in onCreate, not
        // through an activity result.
        if (v.getId() == R.id.goodsLayout) {
            Intent intent2 = new Intent();
            intent2.setClass(context, MKG_Activity_Select_Goods.class);

            Bundle bundle = new Bundle();
            bundle.putString("goodsList", dataTaskArray.toString());
            intent2.putExtras(bundle);
            startActivity(intent2);
        }

        if (v.getId() == R.id.vehicleLayout) {
            // Button titles follow vehicleListArray order, so the index the sheet reports maps
            // straight back to the same array entry.
            List<String> list = new ArrayList<>();

            for (int i = 0; i < vehicleListArray.length(); i++) {
                JSONObject object = null;
                try {
                    object = vehicleListArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                list.add(object.optString("vehicleNumber"));
            }
            // The theme is set before the sheet is built so that the sheet uses the iOS7-style
            // action sheet style.
            setTheme(shy.zkwl.plug.R.style.ActionSheetStyleiOS7);
            ActionSheet.createBuilder(context, getSupportFragmentManager())
                    .setCancelButtonTitle("取消选择任务").setOtherButtonTitles(list.toArray(new String[list.size()]))
                    .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {

                @Override
                public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                }

                @Override
                public void onOtherButtonClick(ActionSheet actionSheet, int index) {


                    try {
                        JSONObject vehicleObject = vehicleListArray.getJSONObject(index);
                        // The choice updates defaultVehicle, which supplies vehicleId for the
                        // create request and the label, and selectObject, which goes to the
                        // agreement screen.
                        defaultVehicle.put("vehicleNumber", vehicleObject.optString("vehicleNumber"));
                        defaultVehicle.put("vehicleId", vehicleObject.optString("vehicleId"));
                        selectObject.put("vehicleNumber", vehicleObject.optString("vehicleNumber"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    vehicleText.setText(defaultVehicle.optString("vehicleNumber") + "(" + driverName + ")");

                }

            }).show();
        }

    }

    LinearLayout vehicleLayout;
    TextView vehicleText;
    JSONArray vehicleListArray = new JSONArray();
    JSONObject defaultVehicle = new JSONObject();

    /**
     * Sends the loading request. It builds the body from the uploaded photos, the weight and
     * freight inputs, the selected driver, vehicle and goods, and the location. On code 0 it calls
     * JiaoTongJu.startSDK when BaseManage.ISUSEJIAOTONG is set, then closes.
     */
    private void URL_v1_driver_waybill_create(JSONObject location_obj) {

        JSONObject postObject = new JSONObject();
        Iterator<String> iterator = imageJsonHttp.keys();
        String image = "";

        // Joins the uploaded paths with commas and then cuts the trailing comma, e.g. values p1
        // and p2 give "p1,p2," and then "p1,p2". With no photos the result is an empty string.
        while (iterator.hasNext()) {
            String key = iterator.next();
            image += imageJsonHttp.optString(key) + ",";
        }

        if (!image.equals("")) {
            image = image.substring(0, image.lastIndexOf(","));
        }

        try {
            String address = location_obj.optString("province") + location_obj.optString("city") + location_obj.optString("street");
            postObject.put("image", image);
            // Empty weight or freight inputs are sent as "0".
            postObject.put("weight", weightEdit.getText().toString().isEmpty() ? "0" : weightEdit.getText().toString());
            postObject.put("freight", !freightEdit.getText().toString().isEmpty() ? freightEdit.getText().toString() : "0");
            postObject.put("driverId", selectObject.optString("userId"));
            postObject.put("vehicleId", defaultVehicle.optString("vehicleId"));
            postObject.put("goodsId", dataObject.optString("goodsId"));
            // Coordinates are sent as "lon,lat", longitude first.
            postObject.put("loadLal", location_obj.optString("lon") + "," + location_obj.optString("lat"));
            postObject.put("loadingArea", location_obj.optString("street"));
            postObject.put("loadingAreaName", address);
            postObject.put("loadingAreaCode", location_obj.optString("adcode"));
            // Every occurrence of the province+city+street prefix is removed from the full
            // address, leaving the remainder, e.g. "PCS No.5" with prefix "PCS" leaves " No.5". An
            // address without the prefix is sent unchanged.
            postObject.put("loadingAreaAddress", location_obj.optString("address").replace(address, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postHttp(BaseManage.URL_v1_driver_autowaybill_create, postObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("服务器错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is parsed inside the callback, and every UI update below is posted with
                // runOnUiThread.
                String responseStr = response.body().string();
                try {
                    JSONObject jsonObject = new JSONObject(responseStr);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (BaseManage.ISUSEJIAOTONG) {
                                    try {
                                        // The response's data field goes to JiaoTongJu.startSDK.
                                        // Any exception it throws is swallowed, so the success
                                        // toast and finish still run.
                                        JiaoTongJu.startSDK(MKG_Activity_AutoWaybill.this, jsonObject.optString("data"), new OnResultListener() {
                                            @Override
                                            public void onFailure(String s, String s1) {

                                            }

                                            @Override
                                            public void onSuccess() {

                                            }
                                        });
                                    } catch (Exception e) {
                                    }
                                }

                                Util_Toast.show("操作成功");
                                finish();
                            }
                        });

                    } else {
                        // A non-zero code shows the server's msg and keeps the screen open for
                        // another try.
                        String msg = jsonObject.optString("msg");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util_Toast.show(msg);
                            }
                        });

                    }

                } catch (JSONException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Util_Toast.show("服务器错误");
                        }
                    });
                }
            }
        });


    }

    /**
     * Sends the unloading request. It joins photos and splits the address the same way as the
     * create request, but sends unload-prefixed fields and no weight, freight or vehicle.
     */
    private void URL_v1_driver_waybill_arrived(JSONObject location_obj) {

        JSONObject postObject = new JSONObject();

        Iterator<String> iterator = imageJsonHttp.keys();
        String image = "";

        while (iterator.hasNext()) {
            String key = iterator.next();
            image += imageJsonHttp.optString(key) + ",";
        }

        if (!image.equals("")) {
            image = image.substring(0, image.lastIndexOf(","));
        }

        try {
            String address = location_obj.optString("province") + location_obj.optString("city") + location_obj.optString("street");
            postObject.put("image", image);
            postObject.put("driverId", selectObject.optString("userId"));
            postObject.put("goodsId", dataObject.optString("goodsId"));
            postObject.put("unloadLal", location_obj.optString("lon") + "," + location_obj.optString("lat"));
            postObject.put("unloadingArea", location_obj.optString("street"));
            postObject.put("unloadingAreaName", address);
            postObject.put("unloadingAreaCode", location_obj.optString("adcode"));
            postObject.put("unloadingAreaAddress", location_obj.optString("address").replace(address, ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        postHttp(BaseManage.URL_v1_driver_autoarrived_create, postObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("服务器错误");

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(responseStr);
                    int code = jsonObject.optInt("code");
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {


                                // The unloading area check repeats after the server has already
                                // accepted the request. On a mismatch the screen closes without
                                // the SDK stop, the success toast or the bill-info callback.
                                if (!AppUtil.isEmpty(location_obj.optString("adcode")) && !location_obj.optString("adcode").equals(dataObject.optString("unloadingAreaCode"))) {
                                    Util_Toast.show("车辆未在卸车范围");
                                    finish();
                                    return;
                                }

                                if (BaseManage.ISUSEJIAOTONG) {
                                    try {
                                        // stopSDK mirrors the startSDK call in the create request,
                                        // and its exceptions are ignored as well.
                                        JiaoTongJu.stopSDK(MKG_Activity_AutoWaybill.this, jsonObject.optString("data"), new OnResultListener() {
                                            @Override
                                            public void onFailure(String s, String s1) {

                                            }

                                            @Override
                                            public void onSuccess() {

                                            }
                                        });
                                    } catch (Exception e) {
                                    }
                                }

                                Util_Toast.show("操作成功");
                                // Notifies a bill-info screen, if one registered a callback, with
                                // an empty object.
                                MKG_Activity_Will_Bill_Info_Back.OnBackData onBackData = MKG_Activity_Will_Bill_Info_Back.getInstance().getOnBackData();
                                if (onBackData != null)
                                    onBackData.back(new JSONObject());
                                finish();
                            }
                        });

                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util_Toast.show(jsonObject.optString("msg"));
                            }
                        });
                    }

                } catch (JSONException e) {
                    Util_Toast.show("服务器错误");
                }
            }
        });


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first so that the permission helper can handle results from its own request
        // codes.
        if (util_permissionsHelper != null) {
            util_permissionsHelper.activityResult(this, requestCode);
        }

        if (requestCode == 601 || requestCode == 602) {
            if (resultCode == Activity.RESULT_OK) {
                // Camera results use the file chosen before launch; album results resolve the
                // returned content Uri to a file path.
                String absolutePath = requestCode == 601 ? cameraSavePath + "" : "";
                if (requestCode == 602) {
                    absolutePath = getPhotoFromPhotoAlbum.getRealPathFromUri(this, data.getData());
                }
                try {
                    // The post-increment gives successive photos keys ending in 0, 1, 2 and so on.
                    imageJsonFile.put(cancelImage + cancelImageIndexoos++, absolutePath);
                    UpdateImagesShow();
                } catch (JSONException e) {
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    void setAddImageStatus() {
        // Once one photo exists the add button is hidden, so at most one photo can be attached
        // through it; deleting that photo shows the button again.
        if (imageJsonFile.length() >= 1) {
            findViewById(R.id.addImage).setVisibility(View.GONE);
        } else {
            findViewById(R.id.addImage).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Rebuilds every thumbnail from imageJsonFile, so the strip matches the map after each add or
     * delete.
     */
    void UpdateImagesShow() {
        images.removeAllViews();

        Iterator<String> iterator = imageJsonFile.keys();

        while (iterator.hasNext()) {
            String key = iterator.next();
            String url = imageJsonFile.optString(key);

            getLayoutInflater();
            View convertView = LayoutInflater.from(context).inflate(R.layout.mkg_activity_will_bill_info_addimage_item, null);

            ImageView delegate = (ImageView) convertView.findViewById(R.id.delegate);

            // The delete icon carries the photo key in its tag. Tapping it removes that entry and
            // redraws the strip.
            delegate.setTag(key);
            delegate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageJsonFile.remove(v.getTag().toString());
                    UpdateImagesShow();
                }
            });

            View conver_image_view = convertView.findViewById(R.id.image);
            Plug_Tool.setImageBrowse(context, conver_image_view, url);

            // Each thumbnail is 100dp square, converted to pixels for the layout params.
            int diw = Util_Project.dip2px(context, 100);
            convertView.setLayoutParams(new RelativeLayout.LayoutParams(diw, diw));
            images.addView(convertView);
        }

        setAddImageStatus();
    }

    /**
     * Set from the route in onCreate. The -3 default matches neither 0 nor 1, so submit paths then
     * show the data error toast.
     */
    int status = -3;

    /**
     * Uploads each local photo to OSS and records its uploaded path under the same key. Only after
     * the last success does it send the create or arrived request chosen by status; with no photos
     * the request goes out at once.
     */
    public void updataOssImage(final JSONObject location_obj) {
        // Reset on every submit so paths and counts from an earlier attempt don't carry over.
        imageJsonHttp = new JSONObject();
        index = 0;
        final int imageCount = imageJsonFile.length();
        if (imageCount == 0) {

            if (status == 0) {
                URL_v1_driver_waybill_create(location_obj);
            } else if (status == 1) {
                URL_v1_driver_waybill_arrived(location_obj);
            } else {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util_Toast.show("数据错误");
                    }
                });

            }
        } else {
            Iterator<String> iterator = imageJsonFile.keys();
            while (iterator.hasNext()) {
                final String key = iterator.next();
                String imagePath = imageJsonFile.optString(key);

                // Empty paths and paths containing "http" are not uploaded. imageCount still
                // counts them, so index never reaches it and no request is sent for this submit.
                if (imagePath == null || imagePath.equals("")) {
                    Util_Toast.show("图片上传失败，请重新操作");
                } else if (imagePath.indexOf("http") != -1) {
                    Util_Toast.show("图片上传失败，请重新操作");
                } else {
                    Date date = new Date();
                    // The object name is "mob", then the date as yyyyMMdd, then a random UUID,
                    // then ".png", so names don't repeat.
                    final String imgurl = "mob" + (new SimpleDateFormat("yyyyMMdd").format(date)) + UUID.randomUUID().toString() + ".png";
                    LoadDialog.show(MKG_Activity_AutoWaybill.this);
                    OssManage.setUpdataToPost(imgurl, imagePath, new OssManage.OnAliOssPostCallBack() {
                        @Override
                        public void onSuccess(JSONObject object) {
                            LoadDialog.dismiss(MKG_Activity_AutoWaybill.this);

                            index++;
                            try {
                                // Stored as BaseManage.ToJsPath, "/" and the object name; this
                                // string becomes part of the request's image field.
                                imageJsonHttp.put(key, BaseManage.ToJsPath + "/" + imgurl);
                            } catch (JSONException e) {
                            }


                            // Uploads can finish in any order, and only the callback that raises
                            // index to imageCount sends the request. With one photo, the first
                            // success makes index 1 ≥ 1.
                            if (index >= imageCount) {
                                deleteRequestObj("updataOssImage");
                                if (status == 0) {
                                    URL_v1_driver_waybill_create(location_obj);
                                } else if (status == 1) {
                                    URL_v1_driver_waybill_arrived(location_obj);
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Util_Toast.show("数据错误");
                                        }
                                    });
                                }
                            }

                        }

                        @Override
                        public void onFailure(JSONObject object) {
                            LoadDialog.dismiss(MKG_Activity_AutoWaybill.this);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Util_Toast.show("图片上传失败，请重新操作");
                                }
                            });
                        }
                    }, new OssManage.OnOSSProgressCallback() {
                        @Override
                        public void onProgress(JSONObject object, long i, long i1) {

                        }
                    });

                }
            }
        }

    }

    /**
     * Fetches one goods record with a GET on the goods URL plus goodsId. Plug_Tool.forLogin
     * receives every parsed code, and on code 0 dataObject is replaced with the data field.
     */
    private void getDataInfo(String goodsId) {
        JSONObject postObject = new JSONObject();
        getHttp(BaseManage.URL_v1_driver_goods + goodsId, postObject, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                try {
                    final JSONObject jsonObject = new JSONObject(responseStr);
                    int code = jsonObject.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    if (code == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The assignment is posted to the UI thread, the same thread on
                                // which click handlers read dataObject.
                                dataObject = jsonObject.optJSONObject("data");

                            }
                        });
                    }
                } catch (JSONException e) {
                }
            }
        });
    }

}
