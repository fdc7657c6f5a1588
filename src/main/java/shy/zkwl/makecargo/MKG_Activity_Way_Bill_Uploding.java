/*
 * Lets the user attach up to four photos and a text note to a waybill, then send them to the
 * server. The photos come from the camera or the album. Each pick lands in imageJsonFile, and
 * UpdateImagesShow redraws all thumbnails from it. Pressing send runs updataOssImage, which
 * uploads each local file to OSS and collects the resulting addresses in imageJsonHttp. Once every
 * entry has been counted, Url_driver_waybillTail_create posts the waybill id, type, joined
 * addresses and note. On success it reports back through MKG_Activity_Way_Bill_Uplod_Back and
 * closes the screen.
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

public class MKG_Activity_Way_Bill_Uploding extends ActivityBase implements View.OnClickListener {
    String data;
    LinearLayout images;
    /**
     * cancelImageIndexoos only ever grows, so each new pick gets a fresh key even after earlier
     * images have been deleted.
     */
    int checkStatus=0,cancelImageIndexoos=0;

    String cancelImage;
    /**
     * imageJsonFile maps each key to the local path of a picked image. imageJsonHttp maps the same
     * keys to the addresses sent to the server and is rebuilt on every send.
     */
    JSONObject imageJsonFile=new JSONObject(),imageJsonHttp = new JSONObject();
    Uri uri;
    /**
     * Target file handed to the camera app; it is set each time the picker sheet opens and read
     * back when request 601 returns.
     */
    File cameraSavePath;
    Util_PermissionsHelper util_permissionsHelper;

    JSONObject dataObject;
    String id_2;

    /**
     * Sent as the "type" field of the submission; it comes from the "type" extra and stays 0 when
     * there is none.
     */
    int type = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkg_fragment_way_bill_cui_dan);
        images = (LinearLayout)findViewById(R.id.images);
        findViewById(R.id.addImage).setOnClickListener(this);

        base_center_title = (TextView) findViewById(R.id.base_center_title);
        findViewById(R.id.base_left).setOnClickListener(this);
        findViewById(R.id.base_right_message_img).setVisibility(View.INVISIBLE);

        base_right_message = (TextView)findViewById(R.id.base_right_message);
        base_right_message.setText("发送");
        base_right_message.setTextColor(getResources().getColor(R.color.zk_blue));
        base_right_message.setVisibility(View.VISIBLE);
        base_right_message.setOnClickListener(this);

        // The "data" extra is a waybill JSON whose "id" later becomes waybillId on submit; "title"
        // fills the header.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null){
            data = bundle.getString("data");
            base_center_title.setText(bundle.getString("title"));
            type = bundle.getInt("type");
            if (data != null && !data.equals("")) {
                try {
                    dataObject = new JSONObject(data);
                    id_2 = dataObject.optString("id");
                } catch (JSONException e) {
                }
            }
        }

        // 权限处理
        util_permissionsHelper = new Util_PermissionsHelper.Builder()
                .camera().writeExternalStorage()
                .bulid();
        // Camera and storage access are requested at start, and refusing them closes the screen.
        util_permissionsHelper.setPermissionsResult(new Util_PermissionsHelper.OnBack() {
            @Override
            public void granted() {}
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
        if(v.getId()==R.id.base_right_message){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//6.0及以上
                updataOssImage();
            } else {
                updataOssImage();
            }
        }
        // Each opening of the sheet builds a new timestamped .jpg path under external storage, so
        // successive photos don't overwrite each other.
        if(v.getId()==R.id.addImage){
            final Util_Dialog_Sheet sheet = Util_Dialog_Sheet.getInstance(context);
            // 1.0 添加保存图片路径
            cameraSavePath = new File(Environment.getExternalStorageDirectory().getPath() + "/" + System.currentTimeMillis() + ".jpg");
            sheet.showDialog(new JSONArray() {{
                put("取消");
                put("拍照");
                put("相册选择");
            }}, new Util_Dialog_Sheet.OnBack() {
                @Override
                public void back(int position, String text, JSONArray array) {
                    // Positions follow the array order: 0 cancels, 1 opens the camera with request
                    // code 601, 2 opens the album with 602. These codes must match the ones
                    // checked in onActivityResult.
                    if (position == 0) {
                        sheet.dismiss();
                    }
                    if (position == 1) {
                        Util_Project.goCamera(context,cameraSavePath,601);
                    }
                    if (position == 2) {
                        Util_Project.goPhotoAlbum(context,602);
                    }
                }
            });
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result passes through the permission helper before the photo checks below.
        util_permissionsHelper.activityResult(this, requestCode);

        // A camera result (601) or an album pick (602) counts only on RESULT_OK.
        if ((requestCode == 601 || requestCode == 602) && resultCode == RESULT_OK) {
            String fileStr = "";

            // 拍照
            if (requestCode == 601) {
                fileStr = String.valueOf(cameraSavePath);
            }

            // 相册选择
            if (requestCode == 602) {

                // An album pick returns a content Uri, which is resolved to a file path so that
                // both sources store the same kind of value.
                fileStr = getPhotoFromPhotoAlbum.getRealPathFromUri(this,data.getData());

            }


            try {
                // The key joins cancelImage with the post-incremented counter: a counter of 2
                // gives suffix 2 and leaves 3 for the next pick.
                imageJsonFile.put(cancelImage+cancelImageIndexoos++,fileStr);
                UpdateImagesShow();
            } catch (JSONException e) {
            }



        }
    }

    /**
     * Hides the add button once four or more images are attached; deleting one of four brings it
     * back.
     */
    void setAddImageStatus(){
        if(imageJsonFile.length()>=4){
            findViewById(R.id.addImage).setVisibility(View.GONE);
        }else{
            findViewById(R.id.addImage).setVisibility(View.VISIBLE);
        }
    }
    /**
     * Rebuilds every thumbnail from imageJsonFile instead of patching single rows, so it must run
     * after any change to that map to keep the screen and the data in step.
     */
    void UpdateImagesShow(){
        images.removeAllViews();
        Iterator<String> keys = imageJsonFile.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = imageJsonFile.optString(key);

            getLayoutInflater();
            View childView = LayoutInflater.from(context).inflate(R.layout.mkg_activity_will_bill_info_addimage_item,null);
            ImageView delegate = (ImageView) childView.findViewById(R.id.delegate);
            // The delete icon carries its entry's key, so a click removes exactly that image and
            // then redraws.
            delegate.setTag(key);
            delegate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageJsonFile.remove(v.getTag().toString());
                    UpdateImagesShow();
                }
            });
            Plug_Tool.setImageBrowse(context, childView.findViewById(R.id.image), value);

            // Each thumbnail is a 100dp square, converted to pixels for the device density.
            final int width = Util_Project.dip2px(context, 100.0F);
            final RelativeLayout.LayoutParams layoutparams = new RelativeLayout.LayoutParams(width, width);
            childView.setLayoutParams(layoutparams);
            images.addView(childView);

        }
        setAddImageStatus();
    }


    /**
     * index counts finished entries for the current send. sendGen numbers the sends so that late
     * callbacks from an earlier one are ignored. uploadFailed records whether any upload of this
     * send failed.
     */
    int index=0;
    int sendGen=0;
    boolean uploadFailed = false;
    public void updataOssImage()
    {
        // addRequestObj is always run on the main thread; when updataOssImage is called from
        // another thread, it is posted there.
        if(Looper.getMainLooper()==Looper.myLooper()) {
            addRequestObj("updataOssImage");
        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addRequestObj("updataOssImage");
                }
            });
        }
        // Per-send state is reset and a new generation taken first, so a repeated press starts a
        // fresh count that earlier callbacks can't disturb.
        imageJsonHttp = new JSONObject();
        index = 0;
        uploadFailed = false;
        final int gen = ++sendGen;
        // With no images, the post goes out at once with an empty imgUrls.
        final int legth = imageJsonFile.length();
        if(legth==0)
        {
            deleteRequestObj("updataOssImage");
            Url_driver_waybillTail_create();
        }else
        {
            // Every entry bumps index exactly once, by one of three paths. An empty value is only
            // counted, a value containing "http" is copied across as it is, and anything else is
            // uploaded first. The entry that brings index up to legth triggers the submission, so
            // it fires once per send. For example, with one remote and two local images, the post
            // goes out when the last of the three is counted.
            Iterator<String> it = imageJsonFile.keys();
            while (it.hasNext()) {
                final String key = it.next();
                String value = imageJsonFile.optString(key);

                // 如果当前地址不为空
                if(value!=null&&!value.equals(""))
                {
                    // 发现没有http的 上传数据发现 没有则直接添加
                    if(value.indexOf("http")==-1)
                    {
                        // 生成uuid 最终请求服务器时 把这个图片的地址告诉服务器
                        Date date=new Date();
                        SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd");
                        // Object names are "mob", the date as yyyyMMdd, a random UUID and ".png",
                        // so each upload gets its own name.
                        final String fileName = "mob"+format.format(date)+ UUID.randomUUID().toString();
                        final String objectKey = fileName+".png";
                        String path = value;
                        OssManage.setUpdataToPost(objectKey, path, new OssManage.OnAliOssPostCallBack() {
                                    @Override
                                    public void onSuccess(JSONObject jsonObject) {
                                        // Callbacks from a send that has since been superseded
                                        // return without touching the count.
                                        if (gen != sendGen) return;
                                        index++;
                                        try {
                                            // The stored address is ToJsPath plus the object name,
                                            // filed under the same key as the local file.
                                            imageJsonHttp.put(key, BaseManage.ToJsPath+"/"+objectKey);
                                        } catch (JSONException e) { }
                                        if (index >= legth) {
                                            deleteRequestObj("updataOssImage");
                                            Url_driver_waybillTail_create();
                                        }
                                    }
                                    @Override
                                    public void onFailure(JSONObject jsonObject) {
                                        if (gen != sendGen) return;
                                        // A failed upload still counts, and submission then
                                        // stops with a message instead of going ahead without it.
                                        uploadFailed = true;
                                        index++;

                                        if (index >= legth) {
                                            deleteRequestObj("updataOssImage");
                                            Url_driver_waybillTail_create();
                                        }
                                    }
                                }
                                , new OssManage.OnOSSProgressCallback(){
                                    @Override
                                    public void onProgress(JSONObject jsonObject, long l, long l1) {}
                                });

                    }else
                    {
                        // 直接数组添加
                        index++;
                        try {
                            // Addresses already on the server are kept unchanged.
                            imageJsonHttp.put(key,value);
                        } catch (JSONException e) { }
                        if (index >= legth) {
                            deleteRequestObj("updataOssImage");
                            Url_driver_waybillTail_create();
                        }
                    }

                }
                else
                {
                    // 空地址只计数
                    index++;
                    if (index >= legth) {
                        deleteRequestObj("updataOssImage");
                        Url_driver_waybillTail_create();
                    }
                }

            }

        }

    }


    /***
     * 提交 v1_driver_waybillTail_create
     */
    private void Url_driver_waybillTail_create()
    {
        // A failed upload in this send stops the post. Pressing send again starts a new generation
        // and uploads every local image again, since imageJsonFile is unchanged.
        if (uploadFailed) {
            Util_Toast.show("图片上传失败,请重试");
            return;
        }
        JSONObject sendData = new JSONObject();
        try {
            sendData.put("waybillId",dataObject.optString("id"));
            sendData.put("type",type);

            // Addresses are joined with commas and the trailing comma is cut, so a and b give
            // "a,b"; no images give an empty string.
            String images = "";
            Iterator<String> it = imageJsonHttp.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = imageJsonHttp.optString(key);
                images+=value+",";
            }
            if(!images.equals("")){
                images = images.substring(0,images.lastIndexOf(","));
            }
            sendData.put("imgUrls",images);
            sendData.put("content",((EditText)findViewById(R.id.reminder)).getText());
        } catch (JSONException e) { }

        // Transport errors and unparseable replies both end in the failure toast. A parsed reply
        // with a non-zero code shows nothing here beyond what forLogin does for that code.
        postHttp(BaseManage.Url_v1_driver_waybillTail_create, sendData, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                showSendFailed();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String str = response.body().string();
                try {
                    final JSONObject bodyObject = new JSONObject(str);
                    final int code = bodyObject.optInt("code");
                    Plug_Tool.forLogin(context,code);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 0) {
                                String str = bodyObject.optString("msg");
                                Dialog_Tool.getInstance(context).showDialog("云途平台", str, new JSONArray() {{put("确定");}}, new Dialog_Tool.OnBackButton() {
                                    @Override
                                    public void Onback(String position, JSONArray array) {
                                        // Confirming the server's message hands an empty
                                        // JSONObject to the registered back listener and then
                                        // closes the screen.
                                        MKG_Activity_Way_Bill_Uplod_Back.getInstance().getOnBackData().back(new JSONObject());
                                        finish();
                                    }
                                });
                            }
                        }
                    });
                } catch (JSONException e) {
                    showSendFailed();
                }
            }
        });

    }

    /**
     * Toasts must be shown on the main thread, so the network callbacks route their failure
     * message through here.
     */
    private void showSendFailed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, "发送失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }






}
