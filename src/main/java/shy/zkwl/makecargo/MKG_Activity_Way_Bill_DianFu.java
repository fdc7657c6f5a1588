/*
 * Lets the user attach photos and an amount to a waybill and send them as a prepayment record.
 * Photos come from the camera or album through onActivityResult and are kept in imageJsonFile,
 * whose keys drive both the thumbnail strip and the upload. The send button runs updataOssImage,
 * which uploads local files, keeps remote paths and, once every image has reported back, calls
 * Url_driver_waybillTail_create to post the waybill id, joined image URLs, amount and note. On
 * success the listener held by MKG_Activity_Way_Bill_Uplod_Back is called before the screen
 * closes.
 */
package shy.zkwl.makecargo;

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

public class MKG_Activity_Way_Bill_DianFu extends ActivityBase implements View.OnClickListener {

    String data;
    String id_2;
    LinearLayout  images;
    /**
     * Parsed from the "data" extra; its id becomes the posted waybillId, so sending needs that
     * extra.
     */
    JSONObject dataObject;
    /**
     * Target file for the camera, replaced each time the picker sheet opens and read back when
     * request 601 returns.
     */
    File cameraSavePath;
    Util_PermissionsHelper util_permissionsHelper;
    int checkStatus = 0;
    String  cancelImage;
    /**
     * Appended to cancelImage to form image keys; it only grows, so keys of removed images are not
     * reused and each added image gets a distinct key.
     */
    int cancelImageIndexoos = 0;
    /**
     * Image key to local path or URL; its size hides the add button at four.
     */
    JSONObject imageJsonFile = new JSONObject();
    Uri uri;
    EditText amount;
    /**
     * Number of images finished in the current send; reset by updataOssImage.
     */
    int index = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_fragment_way_bill_dianfu);

        images = (LinearLayout)findViewById(R.id.images);
        //加号点击事件
        findViewById(R.id.addImage).setOnClickListener(this);

        base_center_title = (TextView) findViewById(R.id.base_center_title);
        base_center_title.setText("垫付");
        findViewById(R.id.base_left).setOnClickListener(this);
        findViewById(R.id.base_right_message_img).setVisibility(View.INVISIBLE);

        base_right_message = (TextView) findViewById(R.id.base_right_message);
        base_right_message.setText("发送");
        base_right_message.setTextColor(getResources().getColor(R.color.zk_blue));
        base_right_message.setVisibility(View.VISIBLE);
        base_right_message.setOnClickListener(this);

        //金额
        amount = (EditText) findViewById(R.id.amount);


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            data = bundle.getString("data");
            if (data != null) {
                if (!data.equals("")) {
                    try {
                        dataObject = new JSONObject(data);
                        id_2 = dataObject.optString("id");
                    } catch (JSONException e) {
                    }
                }
            }
        }

        // Camera and storage permissions are requested on open; refusing them closes the screen.
        util_permissionsHelper =
                new Util_PermissionsHelper.Builder()
                        .camera()
                        .writeExternalStorage()
                        .bulid();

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
        // Sending starts with the image upload; the post itself follows once all images are
        // handled.
        if (v.getId() == R.id.base_right_message) {
          if(Build.VERSION.SDK_INT  >=23 )    {
              updataOssImage();
          }else {

              updataOssImage();
          }

        }
        if (v.getId() == R.id.addImage) {
            final Util_Dialog_Sheet sheet = Util_Dialog_Sheet.getInstance(context);
            // A fresh timestamp-named jpg path on external storage is chosen each time the sheet
            // opens, so each photo gets its own file.
            cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
            JSONArray arr = new JSONArray() {{
                put("取消");
                put("拍照");
                put("相册选择");
            }};
            // Sheet rows map to 0 cancel, 1 camera with request 601 and 2 album with request 602.
            sheet.showDialog(arr, new Util_Dialog_Sheet.OnBack() {
                @Override
                public void back(int index, String title, JSONArray data) {
                    if(index == 0) {
                        sheet.dismiss();
                    }

                    if(index == 1) {
                        Util_Project.goCamera(context, cameraSavePath, 601);
                    }

                    if(index == 2) {
                        Util_Project.goPhotoAlbum(context, 602);
                    }
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the permissions helper first, whatever its request code.
        util_permissionsHelper.activityResult(this, requestCode);
        // Only successful camera or album results add an image; a cancelled pick leaves the list
        // unchanged.
        if((requestCode == 601 || requestCode == 602) && resultCode == RESULT_OK) {
            String imagePath = "";
            if(requestCode == 601) {
                imagePath = String.valueOf(cameraSavePath);
            }
            if(requestCode == 602) {
                // The album returns a Uri, resolved here to a file path so it can be shown and
                // uploaded like a camera file.
                imagePath = getPhotoFromPhotoAlbum.getRealPathFromUri(MKG_Activity_Way_Bill_DianFu.this, data.getData());
            }
            try {
                // Post-increment means the first image uses counter 0 and the next 1.
                imageJsonFile.put(cancelImage + cancelImageIndexoos++, imagePath);
                UpdateImagesShow();
            } catch (JSONException e) { }
        }
    }

    void setAddImageStatus() {
        // At four or more images the add button is hidden; deleting one brings it back on the next
        // rebuild.
        if(imageJsonFile.length() >= 4) {
            findViewById(R.id.addImage).setVisibility(View.GONE);
        }else{
            findViewById(R.id.addImage).setVisibility(View.VISIBLE);
        }
    }

    void UpdateImagesShow() {
        // The whole strip is rebuilt from imageJsonFile each time, so it matches the map after
        // every add or delete.
        images.removeAllViews();
        Iterator<String> keys = imageJsonFile.keys();
        while(keys.hasNext()){
            String key = keys.next();
            String imagePath = imageJsonFile.optString(key);
            getLayoutInflater();
            View view = LayoutInflater.from(context).inflate(R.layout.mkg_activity_will_bill_info_addimage_item, null);
            ImageView delegate = view.findViewById(R.id.delegate);
            // The tile's key travels in the delete button's tag; removing that key and rebuilding
            // drops the tile.
            delegate.setTag(key);
            delegate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageJsonFile.remove(v.getTag().toString());
                    UpdateImagesShow();
                }
                
            });
            Plug_Tool.setImageBrowse(context, view.findViewById(R.id.image), imagePath);
            // Each tile is 100 dp square, converted to pixels for its layout params.
            int wh = Util_Project.dip2px(context, 100);
            view.setLayoutParams(new RelativeLayout.LayoutParams(wh, wh));
            images.addView(view);
        }
        setAddImageStatus();
    }
    /**
     * Key to uploaded URL, filled during a send and joined into imgUrls.
     */
    JSONObject imageJsonHttp = new JSONObject();
    /**
     * Set by a failed upload and checked only once every image is done.
     */
    boolean uploadFailed = false;
    public void updataOssImage() {
        // State from an earlier send is cleared so a retry starts fresh, which also means local
        // files are uploaded again.
        imageJsonHttp = new JSONObject();
        uploadFailed = false;
        index = 0;
        // Fixed at the start; each key below adds one to index exactly once, and whichever
        // completion brings index to this count makes the post. E.g. with one URL and two local
        // files, the URL brings index to 1 at once and the two uploads bring it to 2 and 3, the
        // last of which posts.
        final int legth = imageJsonFile.length();
        if(legth == 0) {
            Url_driver_waybillTail_create();
        }else{
            Iterator<String> keys = imageJsonFile.keys();
            while(keys.hasNext()){
                final String key = keys.next();
                String imagePath = imageJsonFile.optString(key);
                if(imagePath != null && !imagePath.equals("")) {
                /*-----------------------------------如果是网络图片的话做排除---------------------------------------*/
                    if(imagePath.indexOf("http") == -1) {
                        Date date = new Date();
                        //获取时间
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        // The name is mob, the date as yyyyMMdd, a random UUID and .png; the UUID
                        // keeps names from clashing within one day.
                        final String filename = "mob" + sdf.format(date)+ UUID.randomUUID().toString() + ".png";
                        OssManage.setUpdataToPost(filename, imagePath, new OssManage.OnAliOssPostCallBack() {
                            @Override public void onSuccess(JSONObject result) {
                                index ++;
                                try {
                                    // The stored value is the ToJsPath prefix joined to the
                                    // uploaded name with a slash.
                                    imageJsonHttp.put(key, BaseManage.ToJsPath + "/" + filename);
                                } catch (JSONException e) {
                                }
                                if(index >= legth) Url_driver_waybillTail_create();
                            }
                            // A failed upload still counts toward index, so the post step is
                            // reached and can report the failure.
                            @Override public void onFailure(JSONObject result) {
                                uploadFailed = true;
                                index ++;
                                if(index >= legth) Url_driver_waybillTail_create();
                            }
                        }, new OssManage.OnOSSProgressCallback() {
                            @Override public void onProgress(JSONObject json, long currentSize, long totalSize) {
                            }
                        });
                    }else{
                        index ++;
                        try {
                            imageJsonHttp.put(key, imagePath);
                        } catch (JSONException e) {}
                        if(index >= legth) Url_driver_waybillTail_create();
                    }
                }else{
                    // Empty paths are skipped but counted, so they do not stall the count.
                    index ++;
                    if(index >= legth) Url_driver_waybillTail_create();
                }
            }
        }
    }

    private void Url_driver_waybillTail_create() {
        // Any failed upload stops the send with a retry prompt and nothing is posted.
        if(uploadFailed) {
            Util_Toast.show("图片上传失败,请重试");
            return;
        }
        String amountString = amount.getText().toString();
        // An empty amount stops the send with a prompt, even after the images have been uploaded.
        if(!amountString.equals("")){
            JSONObject post = new JSONObject();
            try {
                post.put("waybillId", dataObject.optString("id"));
                post.put("type", 9);

                // URLs are joined with commas and the trailing comma is cut, e.g. a and b give
                // "a,b"; no images give an empty string.
                String imgUrls = "";
                Iterator<String> keys = imageJsonHttp.keys();
                while(keys.hasNext()){
                    String key = keys.next();
                    String value = imageJsonHttp.optString(key);
                    imgUrls += value + ",";
                }
                imgUrls = imgUrls.length() > 0 ? imgUrls.substring(0, imgUrls.length() - 1) : imgUrls;
                post.put("imgUrls", imgUrls);

                EditText reminder = (EditText) findViewById(R.id.reminder);
                if (amount.getText().toString().isEmpty()){
                    post.put("content", reminder.getText());
                }else {
                    // The amount is sent as its own field and also appended to the note after
                    // 垫付金额:.
                    post.put("amount", amount.getText());
                    post.put("content", reminder.getText() + " 垫付金额:" + amount.getText());
                }
            } catch (JSONException e) {}
            postHttp(BaseManage.Url_v1_driver_waybillTail_newDriverPrePay, post, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Util_Toast.show("发送失败,请重试");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    try {
                        final JSONObject bodyObj = new JSONObject(result);
                        final int code = bodyObj.optInt("code");
                        // The reply code is handed to Plug_Tool.forLogin before any UI change.
                        Plug_Tool.forLogin(context, code);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Code 0 shows the reply message in a confirm dialog whose button
                                // calls the shared listener with an empty object and closes the
                                // screen, so a listener must already be set through setOnBack; any
                                // other code shows the message in a failure toast.
                                if(code == 0){
                                    String msg = bodyObj.optString("msg");
                                    Dialog_Tool.getInstance(context).showDialog("掌控车联网", "垫付" + msg, new JSONArray() {{put("确定");}}, new Dialog_Tool.OnBackButton() {
                                        @Override
                                        public void Onback(String title, JSONArray data) {
                                            MKG_Activity_Way_Bill_Uplod_Back.getInstance().getOnBackData().back(new JSONObject());
                                            finish();
                                        }
                                    });
                                }else{
                                    Util_Toast.show("垫付失败:" + bodyObj.optString("msg"));
                                }
                            }
                        });
                    } catch (JSONException e) { }
                }
            });
        }else{
            Util_Toast.show("请填写垫付金额");
        }
    }
}
