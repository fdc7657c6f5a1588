/*
 * Base activity that registers itself with AppManager, gives the window a white status bar with
 * dark icons, and wraps HTTP calls and OSS image uploads in a shared loading indicator.
 * Outstanding work is tracked as keys of requst_obj, one per URL. addRequestObj shows the
 * indicator when the first key arrives, and deleteRequestObj hides it once the object is empty, so
 * the indicator stays up while any tracked request is pending. getHttp and postHttp add the key,
 * delegate to AppUtil, remove the key on the UI thread and then pass the result to the caller's
 * callback. Permission results are routed through EasyPermissions.
 */
package com.meltenex.base.manage.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.R;
import com.meltenex.base.manage.test.OssManage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Util_Progress;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public abstract class ActivityBase  extends AppCompatActivity implements View.OnClickListener,EasyPermissions.PermissionCallbacks{

    public TextView base_left_back,base_left_back_img,base_center_title,base_right_message,base_right_message_img,submit;

    public Context context=this;

    /**
     * Read from the intent extra "zkwl_type". It stays 0 when there are no extras, and
     * Bundle.getInt also returns 0 when the key is absent.
     */
    public int TYPE_GOODS_CAR;


    public  ViewGroup  base_head,base_content_view,base_content_view_body,base_center,base_left,base_right;

    private InputMethodManager manager;

    JSONObject requst_obj;

    /**
     * True while the loading indicator is shown, so showLoading and stopLoading each run once per
     * busy period rather than once per request.
     */
    boolean show = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with finishActivity in onDestroy.
        AppManager.getAppManager().addActivity(this);
        initStatusBar(false);
        // Must exist before any request is tracked; addRequestObj also recreates it if it is null.
        requst_obj = new JSONObject();
        manager = ((InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE));

        if (getIntent().getExtras() != null) {
            Bundle bundle=getIntent().getExtras();
            TYPE_GOODS_CAR = bundle.getInt("zkwl_type");

        }

    }

    //退出
    void QuitOut(){
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().finishActivity(this);
        hideKeyboard();
        // Closes the indicator even if requests are still tracked, since their keys will no longer
        // be removed once the activity is finishing.
        Util_Progress.stopLoading();
    }

    @Override
    public void onClick(View v) {

        // Only the base_left view is handled here; any other id does nothing in this base class.
        if (v.getId() == R.id.base_left) {
            finish();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * 初始化状态
     */
    protected void initStatusBar(boolean colorRes) {
        Window window = getWindow();
            //仅对5.0以上有效
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 设置状态栏可绘制
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            // 状态栏使用深色图标
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            window.setStatusBarColor(getResources().getColor(R.color.white));
        }
    }

    /**
     * 隐藏键盘
     */
    protected void hideKeyboard() {
        // Does nothing unless a focused view with a window token exists and the InputMethodManager
        // was obtained in onCreate.
        View currentFocus = getCurrentFocus();
        if (null != currentFocus) {
            IBinder windowToken = currentFocus.getWindowToken();
            if (null != windowToken) {
                if (null != manager) {
                    manager.hideSoftInputFromWindow(windowToken, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }

    }



    public void getHttp(final String url, JSONObject jsonObject, final Callback callback){

        // The key is added on the UI thread because adding it may show the indicator. From a
        // background thread the add is posted, so it runs after this method has already started
        // the request.
        if(Looper.getMainLooper() == Looper.myLooper()){
            addRequestObj(url);
        }else{
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addRequestObj(url);
                }
            });
        }

        // Key removal is posted to the UI thread, but the caller's callback is invoked directly on
        // whatever thread AppUtil calls back on, so callers must post their own UI work.
        AppUtil.getHttp(url, jsonObject,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On the get-failure path the key is removed whether or not the activity
                        // is finishing.
                        deleteRequestObj(url);
                    }
                });
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Skipped while finishing; onDestroy stops the indicator instead.
                        if(!isFinishing()){
                            deleteRequestObj(url);
                        }
                    }
                });
                callback.onResponse(call, response);
            }
        });
    }



    /**
     * Same flow as getHttp, except that both the failure and the success paths skip key removal
     * while the activity is finishing.
     */
    public void postHttp(final String url, JSONObject jsonObject, final Callback callback){
        if(Looper.getMainLooper() == Looper.myLooper()){
            addRequestObj(url);
        }else{
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addRequestObj(url);
                }
            });
        }

        AppUtil.postHttp(url, jsonObject,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFinishing()){
                            deleteRequestObj(url);
                        }
                    }
                });
                callback.onFailure(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFinishing()){
                            deleteRequestObj(url);
                        }
                    }
                });
                callback.onResponse(call, response);
            }
        });
    }


    public interface  OnOssImageBack{
        void back(JSONObject jsonObject);
    }
    /**
     * Counts entries that have been handled, across asynchronous upload callbacks. It is reset at
     * each call, so two overlapping calls share and disturb one counter.
     */
    int index=0;
    public void UpdataOssImage(JSONObject jsonObjectImage,final OnOssImageBack ossImageBack){
        imageJsonHttp=new JSONObject();
        index=0;
        final int legth=jsonObjectImage.length();
        final Iterator<String> iterator=jsonObjectImage.keys();
        // A fixed pseudo-URL used only as the tracking key, so one indicator covers the whole
        // batch.
        final String url="http://ossmanema";

        addRequestObj(url);

        // An empty input reports the empty result object immediately.
        if(legth==0){
            if(ossImageBack!=null){
                ossImageBack.back(imageJsonHttp);
                deleteRequestObj(url);
            }
        }else{
            while (iterator.hasNext()){
                final String key=iterator.next();
                String image_http =jsonObjectImage.optString(key);
                if(image_http!=null&&!image_http.equals("")){
                    // 本地图片先上传到OSS，已是网络地址的直接使用
                    if(image_http.indexOf("http")==-1){
                        Date storeDate=new Date();
                        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
                        // The name is "mob" plus the yyyyMMdd date plus a random UUID plus ".png",
                        // so each upload gets a distinct object name.
                        final String name="mob"+f.format(storeDate)+ UUID.randomUUID().toString()+".png";
                        OssManage.setUpdataToPost(name, image_http, new OssManage.OnAliOssPostCallBack() {
                            @Override
                            public void onSuccess(JSONObject message) {
                                index=index+1;
                                        try {
                                            // The reported URL is built from BaseManage.ToJsPath
                                            // and the chosen name, not read from the upload
                                            // response.
                                            String bitmapImage_url=BaseManage.ToJsPath+"/"+name;

                                            imageJsonHttp.put(key,bitmapImage_url);
                                        } catch (JSONException e) {
                            }
                                // Uploads finish in no fixed order, so whichever callback brings
                                // index up to the length delivers the result and clears the
                                // tracking key.
                                if(index>=legth){
                                    if(ossImageBack!=null){
                                        ossImageBack.back(imageJsonHttp);
                                        deleteRequestObj(url);
                                    }
                                }
                            }

                            @Override
                            public void onFailure(JSONObject message) {
                                // A failed upload still counts toward completion, but its key is
                                // left out of the result.
                                index=index+1;
                                if(index>=legth){
                                    if(ossImageBack!=null){
                                        ossImageBack.back(imageJsonHttp);
                                        deleteRequestObj(url);
                                    }
                                }
                        }
                        }, new OssManage.OnOSSProgressCallback() {
                            @Override
                            public void onProgress(JSONObject message, long currentSize, long totalSize) {
                        }
                        });
                    }else{
                        // Values that already contain "http" are copied through unchanged, with no
                        // upload.
                        index=index+1;
                        try {
                            imageJsonHttp.put(key,image_http);
                        } catch (JSONException e) {
                        }
                        if(index>=legth){
                            if(ossImageBack!=null){
                                ossImageBack.back(imageJsonHttp);
                                deleteRequestObj(url);
                            }
                        }
                    }
                }else{
                    // Null or empty values are counted so that completion can still be reached.
                    index=index+1;
                    if(index>=legth){
                        if(ossImageBack!=null){
                            ossImageBack.back(imageJsonHttp);
                            deleteRequestObj(url);
                        }
                    }
                }
            }
        }

    }

    /**
     * The result map. It is replaced at each UpdataOssImage call, so a callback receives only its
     * own batch.
     */
    JSONObject imageJsonHttp =new JSONObject();

    public void addRequestObj(String url){
        if(requst_obj==null){
            requst_obj = new JSONObject();
        }
        try {
            // Only the key matters. Two requests to the same URL share one key, so the first to
            // finish removes it and may hide the indicator while the other is still running.
            requst_obj.put(url,"");
        } catch (JSONException e) {
        }
        // Shows the indicator only on the change from idle to busy.
        if(requst_obj.length()>0&&!show){
            Util_Progress.showLoading(context, false);
            show=true;
        }
    }
    public void deleteRequestObj(String url){
        if(requst_obj!=null){
            requst_obj.remove(url);
        }
        // Hides the indicator once the last tracked key is gone.
        if(requst_obj.length()==0&&show){
            Util_Progress.stopLoading();
            show=false;
        }
    }




    @Override
    public void onPermissionsGranted(int requestCode,List<String> perms){
        Toast.makeText(this,"相关权限获取成功",Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        Toast.makeText(this,"请同意相关权限，否则功能无法使用",Toast.LENGTH_SHORT).show();
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode,permissions,grantResults,ActivityBase.this);
    }
}
