/*
 * Lets a driver attach a weigh-ticket photo to a waybill and report arrival at the unloading
 * point. onCreate copies the driver and waybill extras into selectObject and dataObject, then asks
 * for camera and storage permissions and closes the screen if they are refused. The add-image
 * sheet starts the camera (601) or the album (602), and onActivityResult stores the returned local
 * path in imageJsonFile before UpdateImagesShow redraws the thumbnails. Submit needs the agreement
 * box to be ticked. It then gets a location and checks its adcode against the unloading area code.
 * Next updataOssImage uploads each local image into imageJsonHttp, and once every upload has
 * finished, URL_v1_driver_waybill_arrived posts the arrival with the image URLs and location.
 */
package shy.zkwl.makecargo;

import android.annotation.SuppressLint;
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
import com.cazaea.sweetalert.SweetAlertDialog;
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
import java.util.Date;
import java.util.Iterator;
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
 * @file: 上传磅单
 */
public class MKG_Activity_UpdatePoundage extends ActivityBase implements View.OnClickListener {
    /**
     * Read from the launching intent's extras; they also feed selectObject and the driver label
     * text.
     */
    String driverId, driverName, vehicleNumber;
    Util_PermissionsHelper util_permissionsHelper;
    /**
     * dataObject carries goodsId, freight, unloadingAreaCode and waybillId; selectObject carries
     * the driver's userId, name and vehicleNumber in the keys the agreement screen and the arrival
     * request read.
     */
    JSONObject dataObject = null, selectObject;
    RelativeLayout goodsLayout;
    TextView weighttitle, freighttitle, goodsLineName, goodsLineWeight;
    EditText weightEdit, freightEdit;
    ImageView agreement_select;
    LinearLayout images;
    int deposit_range = 0;
    /**
     * Agreement checkbox state; it starts ticked, agreement_select toggles it, and submit refuses
     * to proceed while it is false.
     */
    boolean select_pact = true;
    TextView driverInfoText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_activity_updatepoundage);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            driverId = bundle.getString("driverId");
            driverName = bundle.getString("driverName");
            vehicleNumber = bundle.getString("vehicleNumber");
            selectObject = new JSONObject();
            dataObject = new JSONObject();
            // status becomes 1 only when extras were supplied; otherwise it keeps its initial
            // value of -3.
            status = 1;
            try {
                selectObject.put("userId", driverId);
                selectObject.put("name", driverName);
                selectObject.put("vehicleNumber", vehicleNumber);
                dataObject.put("goodsId", bundle.getString("goodsId"));
                dataObject.put("freight", bundle.getString("freight"));
                dataObject.put("unloadingAreaCode", bundle.getString("unloadingAreaCode"));
                dataObject.put("waybillId", bundle.getString("waybillId"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        images = findViewById(R.id.images);
        findViewById(R.id.addImage).setOnClickListener(this);
        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("上传磅单");
        base_left = findViewById(R.id.base_left);
        base_left.setOnClickListener(this);
        base_right_message_img = findViewById(R.id.base_right_message_img);
        base_right_message_img.setVisibility(View.GONE);
        agreement_select = findViewById(R.id.agreement_select);
        agreement_select.setOnClickListener(this);
        findViewById(R.id.agreement).setOnClickListener(this);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);

        weighttitle = findViewById(R.id.weighttitle);
        weightEdit = findViewById(R.id.weightEdit);
        Util_Project.setEdittextMone(weightEdit);
        freighttitle = findViewById(R.id.freighttitle);
        freightEdit = findViewById(R.id.freightEdit);
        Util_Project.setEdittextMone(freightEdit);
        goodsLineName = findViewById(R.id.goodsLineName);
        goodsLineWeight = findViewById(R.id.goodsLineWeight);
        goodsLayout = findViewById(R.id.goodsLayout);
        goodsLayout.setOnClickListener(this);
        // The goods line, weight and freight inputs are set up but hidden, so this screen only
        // collects the photo and the agreement confirmation.
        goodsLayout.setVisibility(View.GONE);
        weighttitle.setVisibility(View.GONE);
        weightEdit.setVisibility(View.GONE);
        freighttitle.setVisibility(View.GONE);
        freightEdit.setVisibility(View.GONE);
        driverInfoText = findViewById(R.id.driverInfoText);
        driverInfoText.setText(driverName + "(" + vehicleNumber + ")");
        // Camera and external-storage permissions are needed because the camera writes its photo
        // to a file in the external storage root.
        util_permissionsHelper = new Util_PermissionsHelper.Builder().camera().writeExternalStorage().bulid();
        util_permissionsHelper.setPermissionsResult(new Util_PermissionsHelper.OnBack() {
            @Override
            public void granted() {
            }

            @Override
            public void cancel() {
                // Refusing the permissions closes the screen, so no photo can be picked without
                // them.
                finish();
            }
        });
        // The permission outcome also arrives through onActivityResult, which hands every request
        // code to util_permissionsHelper first.
        util_permissionsHelper.requestPermissions(this);
    }

    @Override
    public void onClick(View v) {
        // Each id below is tested with its own if, so the base handler runs first and then exactly
        // one branch matches.
        super.onClick(v);
        if (v.getId() == R.id.agreement) {
            // The agreement screen receives goodsId, freight and the serialized driver selection,
            // so it can show terms for this same waybill.
            Intent intent = new Intent(context, MKG_Activity_Agreement.class);
            Bundle bundle = new Bundle();
            bundle.putString("goodsId", dataObject.optString("goodsId"));
            bundle.putString("freight", dataObject.optString("freight"));
            bundle.putString("selectObject", selectObject.toString());
            intent.putExtras(bundle);
            startActivity(intent);
        }
        if (v.getId() == R.id.agreement_select) {
            // Swaps the checkbox drawable and the flag together, so the image always matches
            // select_pact.
            if (select_pact) {
                agreement_select.setImageDrawable(getResources().getDrawable(R.drawable.select_un_cube));
                select_pact = false;
            } else {
                agreement_select.setImageDrawable(getResources().getDrawable(R.drawable.select_cube));
                select_pact = true;
            }
        }
        if (v.getId() == R.id.submit) {
            if (select_pact) {
                // The loading dialog covers the location lookup and is dismissed as soon as the
                // callback runs, whatever the result.
                LoadDialog.show(this);
                AmapUtil amapUtil = new AmapUtil();
                amapUtil.getAmapLocation(context, new AmapUtil.OnAmapLocation() {
                    @Override
                    public void back(JSONObject res) {
                        LoadDialog.dismiss(MKG_Activity_UpdatePoundage.this);
                        // Error code 12 gets a dialog whose confirm button opens the system
                        // location settings; any other nonzero code shows the same title and
                        // detail with a confirm that only closes the dialog.
                        if (res.optInt("errorCode") == 12) {
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                            sweetAlertDialog.setTitleText(res.optString("errorInfo"));
                            sweetAlertDialog.setContentText(res.optString("locationDetail"));
                            sweetAlertDialog.setConfirmText("  确定  ");
                            sweetAlertDialog.showCancelButton(true);
                            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                    // 转到手机设置界面，用户设置GPS
                                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    // Request code 1 matches no branch in onActivityResult, so
                                    // returning from settings does not resubmit; the user has to
                                    // press submit again.
                                    startActivityForResult(intent, 1); // 设置完成后返回到原来的界面
                                }
                            });
                            sweetAlertDialog.show();
                        } else if (res.optInt("errorCode") != 0) {
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.NORMAL_TYPE);
                            sweetAlertDialog.setTitleText(res.optString("errorInfo"));
                            sweetAlertDialog.setContentText(res.optString("locationDetail"));
                            sweetAlertDialog.setConfirmText("  确定  ");
                            sweetAlertDialog.showCancelButton(true);
                            sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.cancel();
                                }
                            });
                            sweetAlertDialog.show();
                        } else if (res != null && !res.equals("") && !res.optString("lat").equals("") && !res.optString("adcode").isEmpty()) {
                            if (!AppUtil.isEmpty(res.optString("adcode"))) {
                                // The adcode has to equal unloadingAreaCode exactly. For example,
                                // a location adcode of "110105" against a waybill code of "110108"
                                // shows the out-of-range toast and closes the screen without
                                // uploading anything.
                                if (!res.optString("adcode").equals(dataObject.optString("unloadingAreaCode"))) {
                                    Util_Toast.show("车辆未在卸车范围");
                                    finish();
                                    return;
                                }
                            }
                            // The location object is passed along so the arrival request can be
                            // built from it once the uploads finish.
                            updataOssImage(res);
                            LogUtil.e("location", res.toString());
                        } else {
                            Util_Toast.show("定位失败，请重新提交");
                        }
                    }
                });
            } else {
                Util_Toast.show("请仔细阅读协议并确认勾选");
            }

        }
        if (v.getId() == R.id.addImage) {
            Util_Dialog_Sheet sheet = Util_Dialog_Sheet.getInstance(context);
            // A new timestamp-named file is chosen each time the sheet opens; a 601 result reads
            // this same field to find the captured photo.
            cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
            // The sheet's option index maps to the action: 0 closes the sheet, 1 starts the camera
            // with request 601, and 2 opens the album with request 602.
            sheet.showDialog(new JSONArray() {{
                put("取消");put("拍照");put("相册选择");
                                              }}, new Util_Dialog_Sheet.OnBack() {
                                    @Override
                                    public void back(int p, String n, JSONArray k) {
                                        if (p == 0) {
                                            sheet.dismiss();
                                        }
                                        if (p == 1) {
                                            Util_Project.goCamera(context, cameraSavePath, 601);
                                        }
                                        if (p == 2) {
                                            Util_Project.goPhotoAlbum(context, 602);
                                        }
                                    }
                                });
                        }
                    }

    /**
     * Builds the arrival parameters from the uploaded image URLs, the stored waybill and driver
     * ids, and the location result, then posts them to URL_v1_driver_autoarrived_create.
     */
    private void URL_v1_driver_waybill_arrived(JSONObject obj) {
        JSONObject paramJson = new JSONObject();
        Iterator<String> iterator_key = imageJsonHttp.keys();
        String imgUrls = "";
        String jsonKey;
        // Joins the uploaded URLs with commas and then trims the last comma. For example, two
        // entries "a" and "b" become "a,b,", which is trimmed to "a,b"; with no entries the string
        // stays "".
        while (iterator_key.hasNext()) {
            jsonKey = iterator_key.next();
            imgUrls = imgUrls + imageJsonHttp.optString(jsonKey) + ",";
        }
        if (!imgUrls.equals("")) {
            imgUrls = imgUrls.substring(0, imgUrls.lastIndexOf(","));
        }

        try {
            // The area name is province + city + street. Every occurrence of that text is removed
            // from the full address, so "P C S No.5" with area "P C S" leaves " No.5" as the
            // detail address.
            String area=obj.optString("province")+obj.optString("city")+obj.optString("street");
            paramJson.put("image", imgUrls);
            paramJson.put("driverId", selectObject.optString("userId"));
            paramJson.put("goodsId", dataObject.optString("goodsId"));
            paramJson.put("waybillId", dataObject.optString("waybillId"));
            // The coordinates are sent as "longitude,latitude", in that order.
            paramJson.put("unloadLal", obj.optString("lon")+","+obj.optString("lat"));
            paramJson.put("unloadingArea", obj.optString("street"));
            paramJson.put("unloadingAreaName", area);
            paramJson.put("unloadingAreaCode", obj.optString("adcode"));
            paramJson.put("unloadingAreaAddress", obj.optString("address").replace(area,""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // URL_v1_driver_autoarrived_create
        postHttp(BaseManage.URL_v1_driver_autoarrived_create, paramJson, new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Util_Toast.show("服务器错误");
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // OkHttp calls back on a background thread, so the whole body is read here and
                // every view or toast change below is posted with runOnUiThread.
                final String body = response.body().string();
                try {
                    JSONObject j = new JSONObject(body);
                    // Code 0 means success. The traffic SDK is stopped with the returned data only
                    // when BaseManage.ISUSEJIAOTONG is set, and its exceptions are swallowed so
                    // the success toast, listener notice and finish still happen.
                    if (j.optInt("code") == 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 停止交通SDK
                                if(BaseManage.ISUSEJIAOTONG) {
                                    try {
                                        JiaoTongJu.stopSDK(MKG_Activity_UpdatePoundage.this, j.optString("data"), new OnResultListener() {
                                            @Override
                                            public void onFailure(String platform, String msg) {

                                            }

                                            @Override
                                            public void onSuccess() {

                                            }
                                        });
                                    } catch (Exception e) {

                                    }
                                }
                                Util_Toast.show("操作成功");
                                // The bill-info listener, if one is registered, gets an empty
                                // object as a signal to refresh before this screen closes.
                                MKG_Activity_Will_Bill_Info_Back.OnBackData onBackData = MKG_Activity_Will_Bill_Info_Back.getInstance().getOnBackData();
                                if (onBackData != null) {
                                    onBackData.back(new JSONObject());
                                }
                                finish();
                            }
                        });
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // For any other code, the server's msg text is shown and the
                                // screen stays open so the user can retry.
                                Util_Toast.show(j.optString("msg"));
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A body that is not valid JSON is reported as a server error.
                    Util_Toast.show("服务器错误");
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The permissions helper sees every result first, so returns from permission settings
        // screens are handled even though they match no branch below.
        util_permissionsHelper.activityResult(this, requestCode);
        if (requestCode == 601 || requestCode == 602) {
            // Cancelled picks add nothing.
            if (resultCode == RESULT_OK) {
                // For the camera the path is the file chosen when the sheet opened; for the album
                // the content Uri is resolved to a file path.
                String t = "";
                if (requestCode == 601) {
                    t = cameraSavePath + "";
                }
                if (requestCode == 602) {
                    t = getPhotoFromPhotoAlbum.getRealPathFromUri(this, data.getData());
                }
                try {
                    // The increasing counter gives each pick a distinct key, so a new photo never
                    // overwrites an earlier entry.
                    imageJsonFile.put(cancelImage + cancelImageIndexoos++, t);
                    UpdateImagesShow();
                } catch (JSONException e) {
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The add button hides as soon as one image is present, which limits the picker to a single
     * photo; deleting it makes the button appear again.
     */
    void setAddImageStatus() {
        if (imageJsonFile.length() >= 1) {
            findViewById(R.id.addImage).setVisibility(View.GONE);
        } else {
            findViewById(R.id.addImage).setVisibility(View.VISIBLE);
        }
    }

    String cancelImage;
    int cancelImageIndexoos = 0;


    JSONObject imageJsonFile = new JSONObject();
    JSONObject imageJsonHttp = new JSONObject();

    /**
     * Rebuilds every thumbnail from imageJsonFile. Each delete icon carries its entry's key as a
     * tag, so a tap removes that entry and redraws the list.
     */
    void UpdateImagesShow() {
        images.removeAllViews();
        View view;
        Iterator<String> iterator_key = imageJsonFile.keys();
        String jsonKey;
        String path;
        while (iterator_key.hasNext()) {
            jsonKey = iterator_key.next();
            path = imageJsonFile.optString(jsonKey);
            getLayoutInflater();
            view = LayoutInflater.from(context).inflate(R.layout.mkg_activity_will_bill_info_addimage_item, null);
            ImageView delegate = view.findViewById(R.id.delegate);
            delegate.setTag(jsonKey);
            delegate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageJsonFile.remove(v.getTag().toString());
                    UpdateImagesShow();
                }
            });
            Plug_Tool.setImageBrowse(context, view.findViewById(R.id.image), path);
            // Each thumbnail is a 100dp square converted to pixels for this device.
            int width = Util_Project.dip2px(context, 100);
            view.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
            images.addView(view);
        }
        setAddImageStatus();
    }


    /**
     * Counts finished uploads in updataOssImage and is compared with the image count to decide
     * when to post.
     */
    int index = 0;
    int status = -3;



    File cameraSavePath;
    Uri uri;

    /**
     * Resets the uploaded-URL map and the counter, refuses to continue with no images, and uploads
     * each local path under the name "mob" + yyyyMMdd + random UUID + ".png". With one image, its
     * single success raises index to 1, which reaches legth of 1 and triggers the post.
     */
    public void updataOssImage(JSONObject locationObj) {
        imageJsonHttp = new JSONObject();
        index = 0;
        int legth = imageJsonFile.length();
        if (legth == 0) {
            Util_Toast.show("请上传磅单照片");
            return;
        }
        Iterator<String> iterator_key = imageJsonFile.keys();
        String imagePath;
        while (iterator_key.hasNext()) {
            final String jsonKey = iterator_key.next();
            imagePath = imageJsonFile.optString(jsonKey);
            if (imagePath != null && !imagePath.equals("")) {
                // Only paths without "http" are uploaded; any other path, or an empty one, shows
                // the upload-failed toast.
                if (imagePath.indexOf("http") == -1) {
                    Date today = new Date();
                    @SuppressLint("SimpleDateFormat")
                    SimpleDateFormat oosImageName = new SimpleDateFormat("yyyyMMdd");
                    final String datastring = "mob" + oosImageName.format(today) + UUID.randomUUID().toString() + ".png";
                    LoadDialog.show(this);
                    OssManage.setUpdataToPost(datastring, imagePath, new OssManage.OnAliOssPostCallBack() {
                        @Override
                        public void onSuccess(JSONObject res) {
                            LoadDialog.dismiss(MKG_Activity_UpdatePoundage.this);
                            index++;
                            try {
                                // The same key is reused, so imageJsonHttp mirrors the entries of
                                // imageJsonFile but holds remote URLs built from
                                // BaseManage.ToJsPath.
                                imageJsonHttp.put(jsonKey, BaseManage.ToJsPath + "/" + datastring);
                            } catch (JSONException e) {
                            }
                            // The arrival is posted only after every image has succeeded; a failed
                            // upload shows a toast and never posts.
                            if (index >= legth) {
                                deleteRequestObj("updataOssImage");
                                URL_v1_driver_waybill_arrived(locationObj);
                            }
                        }

                        @Override
                        public void onFailure(final JSONObject obj) {
                            LoadDialog.dismiss(MKG_Activity_UpdatePoundage.this);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Util_Toast.show("图片上传失败，请重新操作");
                                }
                            });
                        }
                    }, new OssManage.OnOSSProgressCallback() {
                        @Override
                        public void onProgress(JSONObject jsob, long l1, long l2) {

                        }
                    });
                } else {
                    Util_Toast.show("图片上传失败，请重新操作");
                }
            } else {
                Util_Toast.show("图片上传失败，请重新操作");
            }
        }
    }

}
