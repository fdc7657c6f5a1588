/*
 * Lets the user add a record to a waybill: a text note plus up to four photos taken with the
 * camera or picked from the album, sent with the header button. The extras supply waybillId, the
 * page title and the record type. Picked photos are kept as paths in imageJsonFile. On send,
 * updataOssImage uploads the local files and collects their URLs in imageJsonHttp. Once every
 * entry has been counted, Url_driver_waybillTail_create posts the record. A successful save shows
 * the server's message, calls the back callback and closes the page. Refusing the camera or
 * storage permission closes it at once.
 */
package shy.zkwl.makecargo;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.azhon.appupdate.utils.LogUtil;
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

public class ACT_Activity_Waybill_Uploding extends ActivityBase implements View.OnClickListener {


    Util_PermissionsHelper util_permissionsHelper;

    int checkStatus = 0;
    String waybillId;

    LinearLayout images;
    String cancelImage;
    int cancelImageIndexoos = 0;
    int type = 0;


    Uri uri;
    File cameraSavePath;
    /**
     * Maps a unique key to the chosen image's path; it is the source for both the thumbnail strip
     * and the upload.
     */
    JSONObject imageJsonFile = new JSONObject();
    /**
     * Filled during a send with the same keys mapped to remote URLs; it is replaced by a fresh
     * object each time a send starts.
     */
    JSONObject imageJsonHttp = new JSONObject();
    JSONObject dataObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_fragment_way_bill_cui_dan);
        images = findViewById(R.id.images);
        findViewById(R.id.addImage).setOnClickListener(this);
        base_center_title = findViewById(R.id.base_center_title);
        findViewById(R.id.base_left).setOnClickListener(this);
        findViewById(R.id.base_right_message_img).setVisibility(View.INVISIBLE);
        base_right_message = findViewById(R.id.base_right_message);
        base_right_message.setText("发送");
        base_right_message.setTextColor(getResources().getColor(R.color.zk_blue));
        base_right_message.setVisibility(View.VISIBLE);
        base_right_message.setOnClickListener(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            waybillId = bundle.getString("waybillId");
            base_center_title.setText(bundle.getString("title"));
            type = bundle.getInt("type");
        }

        // Camera and external-storage write access are requested on open. A cancel result finishes
        // the activity, so the page cannot be used without them.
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
        // The send button runs the upload-then-save sequence.
        if (v.getId() == R.id.base_right_message) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                updataOssImage();
            } else {
                updataOssImage();
            }
        }
        if (v.getId() == R.id.addImage) {
            final Util_Dialog_Sheet sheet = Util_Dialog_Sheet.getInstance(context);
            // A new file path, named by the current time in milliseconds under external storage,
            // is made on every tap of the add button. The camera writes there, and
            // onActivityResult reads it back for request 601.
            cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");

            sheet.showDialog(new JSONArray() {
                {
                    put("取消");
                    put("拍照");
                    put("相册选择");
                }
            }, new Util_Dialog_Sheet.OnBack() {
                @Override
                public void back(int position, String str, JSONArray data) {
                    // Position 0 dismisses the sheet. Position 1 opens the camera with request
                    // 601. Position 2 opens the album with request 602.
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
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is first passed to the permission helper with its request code. Only
        // results for 601 or 602 with RESULT_OK add an image.
        util_permissionsHelper.activityResult(this, requestCode);
        if ((requestCode == 601 || requestCode == 602) && resultCode == RESULT_OK) {
            // A camera result uses the file chosen before capture. An album result turns the
            // returned Uri into a file path.
            String picPath = "";
            if (requestCode == 601) {
                picPath = cameraSavePath + "";
            }
            if (requestCode == 602) {
                picPath = getPhotoFromPhotoAlbum.getRealPathFromUri(this, data.getData());
            }

            try {
                // The key ends with a counter that only grows, so keys never collide after
                // deletions. For example, with keys ending 0 and 1, deleting the first and picking
                // again adds a key ending 2.
                imageJsonFile.put(cancelImage + (cancelImageIndexoos++), picPath);
                UpdateImagesShow();
            } catch (JSONException e) {

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The add button is hidden once four images are held and shown again below that. For example,
     * four images hide it, and deleting one brings it back.
     */
    void setAddImageStatus() {
        if (imageJsonFile.length() >= 4) {
            findViewById(R.id.addImage).setVisibility(View.GONE);
        } else {
            findViewById(R.id.addImage).setVisibility(View.VISIBLE);
        }
    }

    void UpdateImagesShow() {
        // The strip is rebuilt from scratch out of imageJsonFile on each change, so the views
        // always match the map.
        images.removeAllViews();
        Iterator<String> keys = imageJsonFile.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String path = imageJsonFile.optString(key);
            LayoutInflater layoutInflater = getLayoutInflater();
            View view = LayoutInflater.from(context).inflate(R.layout.mkg_activity_will_bill_info_addimage_item, null);
            ImageView delegate = view.findViewById(R.id.delegate);
            // The delete icon carries its entry's key, so a tap removes that entry and redraws the
            // strip.
            delegate.setTag(key);
            delegate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String key = v.getTag().toString();
                    imageJsonFile.remove(key);
                    UpdateImagesShow();
                }
            });
            Plug_Tool.setImageBrowse(context, view.findViewById(R.id.image), path);
            // Each tile is a 100 dp square.
            int wH = Util_Project.dip2px(context, 100);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(wH, wH);
            view.setLayoutParams(layoutParams);
            images.addView(view);
        }
        setAddImageStatus();
    }

    /**
     * Shared by the upload callbacks to count finished entries and mark any failure. Both are
     * reset at the start of each send.
     */
    int index = 0;
    boolean uploadFailed = false;

    public void updataOssImage() {
        // The request marker is added on the main thread. Every path that reaches the create step
        // removes it with deleteRequestObj under the same tag first.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            addRequestObj("updataOssImage");
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addRequestObj("updataOssImage");
                }
            });
        }

        imageJsonHttp = new JSONObject();
        index = 0;
        uploadFailed = false;
        // legth is fixed before any upload starts. Every entry bumps index once, whether it
        // succeeds, fails, is already http, or is empty. The create step runs when index reaches
        // legth. For example, with three entries, one already http and two local, index reaches 3
        // after both upload callbacks.
        final int legth = imageJsonFile.length();
        // With no images, the record is saved at once with an empty imgs value.
        if (legth == 0) {
            deleteRequestObj("updataOssImage");
            Url_driver_waybillTail_create();
        } else {
            Iterator<String> keys = imageJsonFile.keys();

            while (keys.hasNext()) {
                final String key = keys.next();
                final String path = imageJsonFile.optString(key);
                if (path != null && !path.equals("")) {
                    // A path containing "http" anywhere is treated as already remote and reused.
                    // Any other path is uploaded as a local file.
                    if (path.indexOf("http") == -1) {
                        Date date = new Date();
                        // The object name is "mob", then the current day as yyyyMMdd, then a
                        // random UUID and ".png", so repeated uploads get distinct names.
                        String photoName = "mob" + new SimpleDateFormat("yyyyMMdd").format(date) + UUID.randomUUID() + ".png";
                        OssManage.setUpdataToPost(photoName, path, new OssManage.OnAliOssPostCallBack() {
                            @Override
                            public void onSuccess(JSONObject putObjectResult) {
                                index++;
                                try {
                                    // The saved URL is BaseManage.ToJsPath, then "/", then the
                                    // object name, stored under the same key as the local path.
                                    imageJsonHttp.put(key, BaseManage.ToJsPath + "/" + photoName);
                                } catch (JSONException e) {

                                }
                                // Whichever callback brings index to legth starts the create step.
                                // Callbacks may arrive in any order.
                                if (index >= legth) {
                                    deleteRequestObj("updataOssImage");
                                    Url_driver_waybillTail_create();
                                }
                            }

                            @Override
                            public void onFailure(JSONObject putObjectResult) {
                                // A failed upload still counts, so the send ends instead of
                                // waiting forever, and the create step stops with a message.
                                uploadFailed = true;
                                index++;
                                if (index >= legth) {
                                    deleteRequestObj("updataOssImage");
                                    Url_driver_waybillTail_create();
                                }
                            }
                        }, new OssManage.OnOSSProgressCallback() {
                            @Override
                            public void onProgress(JSONObject data, long currentSize, long totalSize) {

                            }
                        });
                    } else {
                        // An already remote path is copied unchanged and counted at once.
                        index++;
                        try {
                            imageJsonHttp.put(key, path);
                        } catch (JSONException e) {

                        }
                        if (index >= legth) {
                            deleteRequestObj("updataOssImage");
                            Url_driver_waybillTail_create();
                        }
                    }
                } else {
                    // An empty path is counted but adds nothing to imageJsonHttp.
                    index++;
                    if (index >= legth) {
                        deleteRequestObj("updataOssImage");
                        Url_driver_waybillTail_create();
                    }
                }
            }
        }
    }

    /*
     * 新增信息
     * */
    private void Url_driver_waybillTail_create() {
        // If any upload failed, only a toast is shown and nothing is posted. imageJsonFile is left
        // intact, so tapping send again retries every local file.
        if (uploadFailed) {
            Util_Toast.show("图片上传失败,请重试");
            return;
        }
        // Sends waybillId and type from the extras, the collected image URLs and the text from the
        // reminder field.
        JSONObject params = new JSONObject();
        try {
            params.put("waybillId", waybillId);
            params.put("type", type);
            Iterator<String> keys = imageJsonHttp.keys();
            // URLs are joined with commas and the trailing comma is cut. For example, two URLs a
            // and b give "a,b,", which becomes "a,b". No URLs leave an empty string.
            String imgs = "";
            while (keys.hasNext()) {
                String key = keys.next();
                imgs = imgs + imageJsonHttp.optString(key) + ",";
            }
            if (!imgs.equals("")) {
                imgs = imgs.substring(0, imgs.lastIndexOf(","));
            }
            params.put("imgs", imgs);
            params.put("content", ((EditText) findViewById(R.id.reminder)).getText());
        } catch (JSONException e) {

        }
        // A network failure shows a toast, and the page stays open for another try.
        postHttp(BaseManage.URL_v1_Actual_Waybill_TailsSave, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Util_Toast.show("网络异常，请重试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The reply code goes to Plug_Tool.forLogin and is logged before any dialog is
                // shown.
                final String body = response.body().string();
                try {
                    final JSONObject bodyObj = new JSONObject(body);
                    final int code = bodyObj.optInt("code");
                    Plug_Tool.forLogin(context, code);
                    LogUtil.e("uploading", bodyObj.toString());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only code 0 shows the server's msg. Its one button sends an empty
                            // object to MKG_Activity_Way_Bill_Uplod_Back's callback and closes the
                            // page. Any other code shows nothing here.
                            if (code == 0) {
                                String msg = bodyObj.optString("msg");
                                Dialog_Tool.getInstance(context).showDialog("掌控车联网", msg, new JSONArray() {
                                    {
                                        put("确定");
                                    }
                                }, new Dialog_Tool.OnBackButton() {
                                    @Override
                                    public void Onback(String str, JSONArray data) {
                                        MKG_Activity_Way_Bill_Uplod_Back.getInstance().getOnBackData().back(new JSONObject());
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
