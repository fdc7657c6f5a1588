/*
 * Lets the user record goods damage for a waybill: an amount, a note, and photos from the camera
 * or gallery. Photos are handled as on the cancel page: entries in imageJsonFile keyed by
 * cancelImage plus a counter, redrawn as 100dp thumbnails, with the add button hidden at four. On
 * send, the photo map is given to UpdataOssImage, whose callback supplies the URL map stored as
 * imageJsonHttp; the amount is then checked and the damage request posted. A success code shows
 * the server message and closes the page with result 1.
 */
package shy.zkwl.consignor;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ActivityBase;
import com.meltenex.base.manage.test.getPhotoFromPhotoAlbum;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.Util_Dialog_Sheet;
import com.meltenex.base.manage.util.Util_PermissionsHelper;
import com.meltenex.base.manage.util.Util_Project;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shy.zkwl.plug.Plug_Tool;

public class CSN_Activity_Will_Bill_Info_GoodsLoss extends ActivityBase implements View.OnClickListener{

    LinearLayout images;
    Util_PermissionsHelper util_permissionsHelper;

    Uri uri;
    File cameraSavePath;

    /**
     * Only increases, so each added photo gets a fresh key even after deletions.
     */
    int cancelImageIndexoos = 0;
    String cancelImage;

    /**
     * Maps each photo key to its local path; this map is the input to UpdataOssImage.
     */
    JSONObject imageJsonFile = new JSONObject();
    JSONObject imageJsonHttp = new JSONObject();

    String data;
    JSONObject dataObject;
    String waybillId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.csn_activity_will_bill_info_goods_loss);

        images = findViewById(R.id.images);
        findViewById(R.id.addImage).setOnClickListener(this);

        base_center_title = findViewById(R.id.base_center_title);
        base_center_title.setText("上传货损信息");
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
    public void onClick(View v) {
        super.onClick(v);

        // The send button starts the upload, and the damage request follows in the upload
        // callback.
        if (v.getId() == R.id.base_right_message){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                updataOssImage();
            } else {
                updataOssImage();
            }

        }
        if (v.getId() == R.id.addImage){
            final Util_Dialog_Sheet sheet = Util_Dialog_Sheet.getInstance(context);
            // A fresh timestamp-named file is chosen on each add tap and read back when request
            // 601 returns.
            cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
            sheet.showDialog(new JSONArray(){{
                put("取消");
                put("拍照");
                put("相册选择");
            }}, new Util_Dialog_Sheet.OnBack() {
                @Override
                public void back(int index, String butName, JSONArray buttons) {
                    // Sheet buttons by index: 0 cancels, 1 opens the camera with request 601, and
                    // 2 opens the gallery with request 602.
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        util_permissionsHelper.activityResult(this,requestCode);
        // Accepts only a successful camera (601) or gallery (602) return; any other result is only
        // passed to the permission helper.
        if ((requestCode == 601 || requestCode == 602) && resultCode == RESULT_OK) {  //拍照或相册选择后返回
            String path = "";
            if (requestCode == 601){
                path = cameraSavePath + "";
            }
            if (requestCode == 602){
                Uri uri = data.getData();
                path = getPhotoFromPhotoAlbum.getRealPathFromUri(this,uri);
            }
            try {
                // The counter is appended and then advanced, so counter 0 yields key cancelImage +
                // "0" and the next photo uses 1.
                imageJsonFile.put(cancelImage + (cancelImageIndexoos++),path);
                UpdateImagesShow();
            } catch (JSONException e) {}
        }
    }


    void setAddImageStatus(){
        // At four photos the add button is hidden; a deletion shows it again on redraw.
        if (imageJsonFile.length() >= 4){
            findViewById(R.id.addImage).setVisibility(View.GONE);
        }else {
            findViewById(R.id.addImage).setVisibility(View.VISIBLE);
        }
    }
    void UpdateImagesShow(){
        // Rebuilds all thumbnails so the views match imageJsonFile after every add or delete.
        this.images.removeAllViews();
        Iterator<String> keys = imageJsonFile.keys();
        for (;keys.hasNext();){
            final String key = keys.next();
            final String values = imageJsonFile.optString(key);

            getLayoutInflater();
            View item = LayoutInflater.from(context).inflate(R.layout.csn_activity_will_bill_info_addimage_item, null);
            ImageView image = item.findViewById(R.id.delegate);
            // The delete icon carries the key, so a tap removes exactly that photo and redraws.
            image.setTag(key);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    imageJsonFile.remove(view.getTag().toString());
                    UpdateImagesShow();
                }
            });
            Plug_Tool.setImageBrowse(context,item.findViewById(R.id.image),values);

            int w = Util_Project.dip2px(context,100.0F);
            item.setLayoutParams(new RelativeLayout.LayoutParams(w,w));

            images.addView(item);
        }
        setAddImageStatus();
    }


    public void updataOssImage(){
        // The upload helper's callback hands back the URL map, which replaces imageJsonHttp and
        // starts the request.
        UpdataOssImage(imageJsonFile, new OnOssImageBack() {
            @Override
            public void back(JSONObject json) {
                imageJsonHttp = json;
                Url_consignor_waybillTail_goodsDamage();
            }
        });
    }

    String amount = "";
    String content = "";

    /**
     * Reads both fields. A null or empty amount shows a toast and returns false, so no request is
     * sent; an empty note is allowed.
     */
    private boolean getUIParame(){
        amount = Plug_Tool.getText(context,R.id.amount);
        content = Plug_Tool.getText(context,R.id.content);
        if (amount == null || amount.equals("")){
            Util_Toast.show("请填写货损金娥");
            return false;
        }
        return true;
    }
    private void Url_consignor_waybillTail_goodsDamage(){
        // Validation runs here, inside the upload callback, after the photos have been passed to
        // UpdataOssImage.
        if (!getUIParame()){
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put("amount",amount);
            // The amount is also appended to the note: note "broken box" with amount 50 gives
            // "broken box货损金额:50".
            json.put("content",content + "货损金额:" + amount);
            json.put("waybillId",waybillId);

            // imgUrls is added only when there is at least one URL, and the trailing comma is cut
            // off, so "a,b," becomes "a,b".
            if (imageJsonHttp.length() > 0){
                String imgUrl = "";
                JSONArray array = new JSONArray();
                Iterator<String> keys = imageJsonHttp.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String url = imageJsonHttp.optString(key);
                    array.put(url);
                    imgUrl += url + ",";
                }
                json.put("imgUrls",imgUrl.substring(0,imgUrl.length() - 1));
            }
        } catch (JSONException e) {}

        postHttp(BaseManage.Url_v1_consignor_waybillTail_goodsDamage, json, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only shows a toast, and the page stays open for another try.
                Util_Toast.show("网络异常，发送失败");
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String strJSon = response.body().string();

                try {
                    final JSONObject dataObject = new JSONObject(strJSon);
                    final int code = dataObject.optInt("code");
                    Plug_Tool.forLogin(context,code);

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only code 0 is handled here; any other code produces no UI from this
                            // method.
                            if (code == 0){
                                final String msg = dataObject.optString("msg");
                                Dialog_Tool.getInstance(context).showDialog("物流助手",msg,new JSONArray(){{
                                    put("确定");
                                }}, new Dialog_Tool.OnBackButton() {
                                    @Override
                                    public void Onback(String name, JSONArray buttons) {
                                        // Returns result 1 to the caller and closes once the
                                        // dialog is confirmed.
                                        setResult(1);
                                        finish();
                                    }
                                });
                            }
                        }
                    });
                } catch (JSONException e) {
                    // A body that is not valid JSON shows a parse-failure toast and leaves the
                    // page open.
                    Util_Toast.show("数据解析失败");
                }
            }
        });
    }
}
