/*
 * Lets the user write a reason, attach photos from the camera or gallery, and send a waybill
 * cancellation; the add button is hidden once four photos are attached. Photos are kept as
 * key-to-path entries in imageJsonFile and redrawn as thumbnails after each change. Tapping send
 * uploads local files to OSS and collects each resulting URL in imageJsonHttp under the same key;
 * only after the last image is accounted for does it build the cancel request. The sending flag
 * spans a whole send, so repeated taps are ignored until the server replies or a failure resets
 * it. After a successful cancel, the listener held by CSN_Activity_Will_Bill_Info_Back is told,
 * and the page finishes with result 1.
 */
package shy.zkwl.consignor;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.test.OssManage;
import com.meltenex.base.manage.test.getPhotoFromPhotoAlbum;
import com.meltenex.base.manage.util.Dialog_Tool;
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

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

public class CSN_Activity_Will_Bill_Info_Cancle extends ActivityBase implements View.OnClickListener{

    LinearLayout images;
    Util_PermissionsHelper util_permissionsHelper;
    Uri uri;
    File cameraSavePath;
    /**
     * Sent as checkStatus in the cancel request; nothing in this class changes it from 0.
     */
    int checkStatus = 0;

    /**
     * Counter appended to cancelImage to make each new photo key; it only increases, so a key
     * freed by deleting a photo is never reused and a new photo cannot overwrite an existing one.
     */
    int cancelImageIndexoos = 0;
    String cancelImage;
    /**
     * Photos chosen so far, mapping each key to a local file path, or to an http URL that is
     * passed through without upload.
     */
    JSONObject imageJsonFile = new JSONObject();
    /**
     * Rebuilt on each send with the same keys as imageJsonFile, each mapped to its remote URL.
     */
    JSONObject imageJsonHttp = new JSONObject();
    // 已处理完的图片数
    int index = 0;
    /**
     * Set by any failed upload and checked only once all images are done, so one failure blocks
     * the whole request and lets the user retry.
     */
    boolean uploadFailed = false;
    // True from a send tap until the cancel request gets a reply.
    boolean sending = false;

    String waybillId;

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The send button starts the upload-then-cancel sequence in updataOssImage.
        if (v.getId() == R.id.base_right_message){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                updataOssImage();
            } else {
                updataOssImage();
            }
        }
        if (v.getId() == R.id.addImage){
            final Util_Dialog_Sheet sheet = Util_Dialog_Sheet.getInstance(context);
            // A fresh timestamp-named file in external storage is chosen on each add tap, and the
            // camera result for request 601 is read back from this same field.
            cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
            sheet.showDialog(new JSONArray(){{
                put("取消");
                put("拍照");
                put("相册选择");
            }}, new Util_Dialog_Sheet.OnBack() {
                @Override
                public void back(int index, String butName, JSONArray buttons) {
                    // Sheet buttons by index: 0 cancels, 1 opens the camera with request code 601,
                    // and 2 opens the gallery with request code 602; these codes are matched again
                    // in onActivityResult.
                    if (index == 0){
                        sheet.dismiss();
                    }
                    if (index == 1){//拍照
                        Util_Project.goCamera(context,cameraSavePath,601);
                    }
                    if (index == 2){//相册选择
                        Util_Project.goPhotoAlbum(context,602);
                    }
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csn_activity_will_bill_info_cancel);

        images = findViewById(R.id.images);
        findViewById(R.id.addImage).setOnClickListener(this);

        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("取消原因");
        findViewById(R.id.base_left).setOnClickListener(this);
        findViewById(R.id.base_right_message_img).setVisibility(View.INVISIBLE);
        base_right_message = findViewById(R.id.base_right_message);
        base_right_message.setText("发送");
        base_right_message.setTextColor(getResources().getColor(R.color.zk_blue));
        base_right_message.setVisibility(View.VISIBLE);
        base_right_message.setOnClickListener(this);


        // waybillId stays null when the page is opened without extras.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            waybillId = bundle.getString("waybillId");
        }
        // Camera and storage permissions are requested at startup; if the user refuses, the page
        // closes.
        util_permissionsHelper = new Util_PermissionsHelper.Builder().camera().writeExternalStorage().bulid();
        util_permissionsHelper.setPermissionsResult(new Util_PermissionsHelper.OnBack() {
            @Override
            public void granted() {

            }

            @Override
            public void cancel() {
                finish();
            }
        });

        util_permissionsHelper.requestPermissions(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is first passed to the permission helper before being checked for a photo.
        util_permissionsHelper.activityResult(this,requestCode);
        if ((requestCode == 601 && resultCode == RESULT_OK) || (requestCode == 602 && resultCode == RESULT_OK)) {  //拍照或相册选择后返回
            String path = "";
            if (requestCode == 601){
                // For a camera result, the photo was written to the cameraSavePath chosen when the
                // sheet was opened.
                path = cameraSavePath + "";
            }
            if (requestCode == 602){
                Uri uri = data.getData();
                path = getPhotoFromPhotoAlbum.getRealPathFromUri(this,uri);
            }
            try {
                // The key is cancelImage followed by the counter: counter 2 gives cancelImage +
                // "2" and the counter becomes 3. The thumbnails are then redrawn.
                imageJsonFile.put(cancelImage + (cancelImageIndexoos++),path);
                UpdateImagesShow();
            } catch (JSONException e) {}
        }
    }


    void setAddImageStatus(){
        // At four photos the add button is hidden; deleting one brings it back on the next redraw.
        if (imageJsonFile.length() >= 4){
            findViewById(R.id.addImage).setVisibility(View.GONE);
        }else {
            findViewById(R.id.addImage).setVisibility(View.VISIBLE);
        }
    }
    void UpdateImagesShow(){
        // Redraws every thumbnail from scratch, so the views always match imageJsonFile after adds
        // and deletes.
        this.images.removeAllViews();
        Iterator<String> keys = imageJsonFile.keys();
        for (;keys.hasNext();){
            final String key = keys.next();
            final String values = imageJsonFile.optString(key);

            getLayoutInflater();
            View item = LayoutInflater.from(context).inflate(R.layout.csn_activity_will_bill_info_addimage_item, null);
            ImageView image = item.findViewById(R.id.delegate);
            // The delete icon carries the photo's key, so its click removes exactly that entry and
            // then redraws.
            image.setTag(key);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imageJsonFile.remove(view.getTag().toString());
                    UpdateImagesShow();
                }
            });
            Plug_Tool.setImageBrowse(context,item.findViewById(R.id.image),values);

            // Each tile is a fixed 100dp square, converted to pixels.
            int w = Util_Project.dip2px(context,100.0F);
            item.setLayoutParams(new RelativeLayout.LayoutParams(w,w));

            images.addView(item);
        }
        setAddImageStatus();
    }


    public void updataOssImage(){
        // Ignores taps while a send is already in progress.
        if (sending){
            return;
        }
        sending = true;
        // Resets per-send state so results from an earlier attempt are not reused.
        imageJsonHttp = new JSONObject();
        index = 0;
        uploadFailed = false;
        // The photo count is taken now, and the request fires when index reaches it. For example,
        // with three photos, one already an http URL and two local, the URL entry makes index 1 at
        // once, the two upload callbacks make it 2 and 3, and whichever finishes last calls the
        // cancel request.
        final int legth = imageJsonFile.length();
        // With no photos, the request is sent at once with an empty imgUrls.
        if (legth == 0){
            Url_consignor_waybillTail_cancelWaybill();
        }else {
            Iterator<String> keys = imageJsonFile.keys();
            while (keys.hasNext()) {
                final String key = keys.next();
                String valuse = imageJsonFile.optString(key);
                // Empty paths count as processed but add nothing to imageJsonHttp.
                if (valuse == null || valuse.equals("")){
                    index += 1;
                    if (index >= legth){
                        Url_consignor_waybillTail_cancelWaybill();
                    }
                    continue;
                }
                // A value with no "http" anywhere in it is treated as a local file and uploaded;
                // otherwise it is copied as-is.
                if (valuse.indexOf("http") == -1){
                    Date date = new Date();
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
                    // The remote name is "mob", then the current day as yyyyMMdd, then a random
                    // UUID, then ".png".
                    final String fileName = "mob" + format.format(date) + UUID.randomUUID().toString() + ".png";
                    OssManage.setUpdataToPost(fileName, valuse, new OssManage.OnAliOssPostCallBack() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            index += 1;
                            try {
                                // Stores the public path under the same key as the local file.
                                imageJsonHttp.put(key,BaseManage.ToJsPath + "/" + fileName);
                            } catch (JSONException e) {}
                            if (index >= legth){
                                Url_consignor_waybillTail_cancelWaybill();
                            }
                        }
                        @Override
                        public void onFailure(JSONObject json) {
                            // A failure still counts toward index so the sequence can end; the
                            // request method then sees uploadFailed and stops.
                            uploadFailed = true;
                            index += 1;
                            if (index >= legth){
                                Url_consignor_waybillTail_cancelWaybill();
                            }
                        }
                    }, new OssManage.OnOSSProgressCallback() {
                        @Override
                        public void onProgress(JSONObject json, long currentSize, long totalSize) {}
                    });
                }else {
                    index += 1;
                    try {
                        imageJsonHttp.put(key,valuse);
                    } catch (JSONException e) {}
                    if (index >= legth){
                        Url_consignor_waybillTail_cancelWaybill();
                    }
                }
            }
        }
    }

    private void Url_consignor_waybillTail_cancelWaybill(){
        // Any failed upload aborts here and releases sending so the user can tap again.
        if (uploadFailed) {
            sending = false;
            Util_Toast.show("图片上传失败,请重试");
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("waybillId",waybillId);
            json.put("status",2);
            json.put("checkStatus",checkStatus);
            json.put("content",((EditText)findViewById(R.id.content)).getText().toString());

            String imgUrl = "";
            // Joins all URLs with commas and drops the trailing one: a and b give "a,b," and then
            // "a,b". With no photos the string stays empty.
            Iterator<String> keys = imageJsonHttp.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                imgUrl += imageJsonHttp.optString(key) + ",";
            }
            if (!imgUrl.equals("")){
                imgUrl = imgUrl.substring(0,imgUrl.lastIndexOf(","));
            }
            json.put("imgUrls",imgUrl);
        } catch (JSONException e) {}
        getHttp(BaseManage.Url_v1_consignor_waybillTail_cancelWaybill, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onCancelFailed();
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read here, while all UI work below is posted with runOnUiThread.
                final String strJSon = response.body().string();

                try {
                    final JSONObject dataObject = new JSONObject(strJSon);
                    final int code = dataObject.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // On code 0, sending stays true, so the page cannot resend while the
                            // confirmation dialog is shown before it closes.
                            if (code == 0) {
                                String msg = dataObject.optString("msg");
                                Dialog_Tool.getInstance(context).showDialog("物流助手","取消" + msg,new JSONArray(){{put("确定");}}, new Dialog_Tool.OnBackButton() {
                                    @Override
                                    public void Onback(String name,JSONArray buttons) {
                                        //Url_v1_consignor_waybillTail_cancelWaybill  取消成功更新状态

                                        CSN_Activity_Will_Bill_Info_Back.OnBackData onBackData = CSN_Activity_Will_Bill_Info_Back.getInstance().getOnBackData();
                                        if (onBackData != null){
                                            onBackData.back(new JSONObject());
                                        }

                                        setResult(1);
                                        finish();
                                    }
                                });
                            } else {
                                // A non-zero code only re-enables sending; no message is shown
                                // here.
                                sending = false;
                            }
                        }
                    });
                } catch (JSONException e) {
                    // An unparseable body is handled the same way as a network failure.
                    onCancelFailed();
                }
            }
        });
    }

    /**
     * Shared failure path for network errors and bad bodies; it posts to the UI thread to reset
     * sending and show a toast.
     */
    private void onCancelFailed(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                sending = false;
                Toast.makeText(context, "取消失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
