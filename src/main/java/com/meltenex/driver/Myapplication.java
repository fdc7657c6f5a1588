/*
 * Application entry point: on launch it sets up OCR, object storage, GPS upload, crash reporting,
 * push, IM and maps. It then asks the server whether the driver has waybills that need location
 * tracking, and starts or stops the GPS service to match. It installs callbacks on the login,
 * splash and registration plug-ins. Each of these logs the user into IM, and the login and splash
 * paths also queue a push alias through mHandler and open the main screen for the account type.
 * mHandler and mAliasCallback form a retry loop for setting that alias, while a lifecycle listener
 * keeps the last resumed activity in currentActivity for the IM logout dialog.
 */
package com.meltenex.driver;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.BaiduOCR_Manage;
import com.tencent.bugly.crashreport.CrashReport;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.base.ApplicationBase;
import com.meltenex.base.manage.dataForever.DB_GPS_OffLine_WaitUp;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.test.OssManage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Dialog_Tool;
import com.meltenex.base.manage.util.JKSPUtils;
import com.meltenex.base.manage.util.Util_Log;
import com.meltenex.base.manage.util.Util_Toast;

import java.io.IOException;
import java.util.Set;

import jiguang.chat.IM_Manage;
import jiguang.chat.Im_Manage_Back;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plug.shy.amap.AmapManage;
import plug.shy.amap.gpsUpdata.GpsManage;

import shy.zkwl.consignor.CSN_Activity_Main;
import shy.zkwl.makecargo.ACT_Activity_Main;
import shy.zkwl.makecargo.MKG_Activity_Main;
import shy.zkwl.plug.Plug_Activity_Login_Back;
import shy.zkwl.plug.Plug_Activity_Registered_Back;
import shy.zkwl.plug.Plug_Activity_Splash;
import shy.zkwl.plug.Plug_Back_Splash;
import shy.zkwl.plug.Plug_Tool;
import shy.zkwl.plug.SharedPreferencesUtil;

/**
 * desc   :配合Plug库
 */
public class Myapplication extends ApplicationBase {
    /**
     * Set to this application in onCreate, so getContext returns null if it is called before that.
     */
    private static Context mContext;
    private static final int MSG_SET_ALIAS = 1001;
    /**
     * Holds the last activity to reach onResumed. It is not cleared on pause or destroy, so it can
     * refer to an activity no longer on screen. The IM logout dialog is shown on it.
     */
    Activity currentActivity;

    String ENGINE_ID = "1";
    /**
     * Bound to the looper of the thread that constructs the application. MSG_SET_ALIAS messages
     * carry the user id in obj. Setting the alias here lets a timeout in mAliasCallback queue the
     * same message again after a delay.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_ALIAS:
                    Log.d(TAG, "Set alias in handler.");
                    // Passes null tags, so only the alias is given; the outcome arrives in
                    // mAliasCallback.
                    JPushInterface.setAliasAndTags(getApplicationContext(), (String) msg.obj, null, mAliasCallback);
                    break;
                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        //设置服务器热更
        if (BaseManage.DEBUG) {
            // The server address is replaced only in debug builds and only when a non-empty
            // "serverup" value is saved; with the empty default the built-in server stays.
            if (!SharedPreferencesUtil.getData(mContext, "serverup", "").toString().isEmpty()) {
                BaseManage.setServer(SharedPreferencesUtil.getData(mContext, "serverup", "").toString());
            }
        }


        // Registered before any activity starts, so currentActivity is set from the first resumed
        // screen.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            builder.detectFileUriExposure();
        }
        JKSPUtils.setApplication(this);
        //初始化百度OCR
        BaiduOCR_Manage.initBaiduOrc(this, "YOUR_BAIDU_OCR_API_KEY", "YOUR_BAIDU_OCR_SECRET_KEY");
        OssManage.init(this);
        GpsManage.init(this);
        // The location service starts unconditionally here. The waybill query at the end of
        // onCreate later starts or stops the main GPS service depending on the reply.
        GpsManage.startUpdateLocationService(this);

        Util_Log.setDebug(BaseManage.DEBUG);
        CrashReport.initCrashReport(get(), "YOUR_BUGLY_APP_ID", false);
        JPushInterface.setDebugMode(BaseManage.DEBUG);
        JPushInterface.init(this);
        IM_Manage.getInstance(get()).init();

        AmapManage.init(this);

        //购销信息配置
        BaseManage.Consignor_basicDictgoodsDict = null;

        // Runs after a successful login: it logs into IM, queues the push alias, then opens the
        // main screen that matches the account type.
        Plug_Activity_Login_Back.getInstance().setOnBack(new Plug_Activity_Login_Back.OnBackData() {
            @Override
            public void back(Activity mAct, final int zkwl_type, final String userId, String sessionId, int startType) {
                //登入 极光
                IM_Manage.getInstance(Myapplication.get());
                IM_Manage.transmit(1, userId, "YOUR_IM_PASSWORD");
                // Goes through mHandler instead of calling JPush directly, so mAliasCallback can
                // resend the same message type on timeout.
                mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, userId));

                // zkwl_type and page_type are attached only for the consignor and driver screens.
                // The third branch reuses the caller's own intent, so these extras are not added
                // there.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("zkwl_type", zkwl_type);
                bundle.putInt("page_type", startType);
                intent.putExtras(bundle);
                // getAccountType is recomputed for each comparison. A type matching none of the
                // three constants shows a toast and returns before the payment-password check.
                if (Plug_Tool.getAccountType(zkwl_type).equals(Plug_Tool.CONSIGNORTYPE)) {
                    intent.setClass(mAct, CSN_Activity_Main.class);
                    mAct.startActivity(intent);
                } else if (Plug_Tool.getAccountType(zkwl_type).equals(Plug_Tool.DRIVERTYPE)) {
                    intent.setClass(mAct, MKG_Activity_Main.class);
                    mAct.startActivity(intent);
                } else if (Plug_Tool.getAccountType(zkwl_type).equals(Plug_Tool.ACTUALTYPE)) {
                    mAct.startActivity(mAct.getIntent().setClass(mAct, ACT_Activity_Main.class));
                } else {
                    Util_Toast.show("未知账号类型");
                    return;
                }
                // Reached only after one of the three main screens has been started.
                getIspassword(mAct);
            }
        });
        //登录后接口回调
        Plug_Back_Splash.getInstance().setOnBack(new Plug_Back_Splash.OnBackData() {
            @Override
            public void back(Activity mAct, String zkwl_type, final String userId, String accountId) {
                //登入 极光
                IM_Manage.getInstance(Myapplication.get());
                IM_Manage.transmit(1, userId, "YOUR_IM_PASSWORD");
                mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, userId));

                // zkwl_type arrives as a string here, so a non-numeric value throws
                // NumberFormatException before any screen is opened.
                int zkwl_type_int = new Integer(zkwl_type).intValue();
                // Three separate checks with no else: an unknown type opens nothing. Each match
                // reuses the current activity's intent, so its extras carry over to the new
                // screen.
                if (Plug_Tool.getAccountType(zkwl_type_int).equals(Plug_Tool.CONSIGNORTYPE)) {
                    mAct.startActivity(mAct.getIntent().setClass(mAct, CSN_Activity_Main.class));
                }
                if (Plug_Tool.getAccountType(zkwl_type_int).equals(Plug_Tool.DRIVERTYPE)) {
                    mAct.startActivity(mAct.getIntent().setClass(mAct, MKG_Activity_Main.class));
                }
                if (Plug_Tool.getAccountType(zkwl_type_int).equals(Plug_Tool.ACTUALTYPE)) {
                    mAct.startActivity(mAct.getIntent().setClass(mAct, ACT_Activity_Main.class));
                }
            }
        });
        // Registration only logs into IM; unlike login, it neither sets the push alias nor opens a
        // screen.
        Plug_Activity_Registered_Back.getInstance().setOnBack(new Plug_Activity_Registered_Back.OnBackData() {
            @Override
            public void back(Activity mAct, int zkwl_type, final String userId, String sessionId) {
                //登入 极光
                IM_Manage.getInstance(Myapplication.get());
                IM_Manage.transmit(1, userId, "YOUR_IM_PASSWORD");
            }
        });
        //极光聊天事件回调
        Im_Manage_Back.getInstance().setOnBack(new Im_Manage_Back.OnBackData() {
            @Override
            public void back(JSONObject app_content) {
                // optString yields an empty string when "key" is absent, so the equals checks
                // below fail instead of throwing.
                String key = app_content.optString("key");

                //退出程序
                if (key.equals("user_logout")) {
                    // A one-button dialog; its JSONArray is filled in an instance initializer.
                    Dialog_Tool.getInstance(currentActivity).showDialog("退出程序", "帐号已登录,请重新登录", new JSONArray() {{
                        put("确定");
                    }}, new Dialog_Tool.OnBackButton() {
                        @Override
                        public void Onback(String button, JSONArray data) {
                            String UserAccount = Util_Shared_Manage.getString(currentActivity, "UserAccount");
                            String Password = Util_Shared_Manage.getString(currentActivity, "Password");
                            String UserNameType = Util_Shared_Manage.getString(currentActivity, "UserNameType");
                            // Passes empty strings for the first three fields but writes back the
                            // saved account, password and account type. It then opens the splash
                            // screen and finishes the current activity.
                            AppUtil.saveUserInfomation(currentActivity, "", "", "", UserAccount, Password, UserNameType);
                            currentActivity.startActivity(new Intent(currentActivity, Plug_Activity_Splash.class));
                            currentActivity.finish();
                        }
                    });

                }
                //修改密码
                if (key.equals("user_password_change")) {

                }

            }
        });

        // Runs once per process start to decide whether GPS tracking should continue.
        URL_driver_waybill_canWaybillLocation();
        BaseManage.Consignor_basicDictgoodsDict = null;
    }

    //获取运单地址状态
    public void URL_driver_waybill_canWaybillLocation() {

        // Sends an empty parameter object. If the request fails, the main GPS service stops. A
        // non-zero code changes nothing. A non-empty data array is saved under "waybillData" and
        // starts the service. An empty or missing array clears the offline GPS store and stops the
        // service. Unparsable JSON is ignored.
        final JSONObject params = new JSONObject();

        AppUtil.getHttp(BaseManage.URL_v1_driver_waybill_canWaybillLocation, params, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                //失败的回调
                GpsManage.stopServiceMain(get());
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {

                // The body can be read only once, so it is kept as a string before parsing.
                String requestBack = response.body().string();

                try {
                    JSONObject data = new JSONObject(requestBack);
                    if (data.optInt("code") != 0) {
                        return;
                    }
                    /*{0位消息修改;1、同步数据到本地;2、保存这些运单ID到内存}*/
                    JSONArray j_data = data.optJSONArray("data");
                    // Example: "data": [] and a reply with no data key both take the else branch,
                    // so unsent offline points are dropped when the service stops.
                    if (j_data != null && j_data.length() > 0) {
                        Util_Shared_Manage.addData(get(), "waybillData", j_data.toString());
                        GpsManage.startServiceMain(get());
                    } else {
                        /*3、从数据库删除未上传成功的GPS数据*/
                        DB_GPS_OffLine_WaitUp.getInstance(get()).deleteData(get());
                        GpsManage.stopServiceMain(get());
                    }
                } catch (JSONException e) {
                }
            }
        });

    }

    /**
     * Asks the server about the payment password and caches the returned payPassword in JKSPUtils
     * under "payPassword". A failed request, a non-zero code or unparsable JSON leaves the cached
     * value unchanged.
     */
    private void getIspassword(final Activity mAct) {
        final JSONObject params = new JSONObject();
        AppUtil.getHttp(BaseManage.URL_v1_user_isPassword, params, new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //失败的回调
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {

                final String requestBack = response.body().string();

                try {
                    final JSONObject data = new JSONObject(requestBack);

                    if (data.optInt("code") == 0) {
                        // The cache write is posted to the UI thread of the activity passed in.
                        mAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject obj = data.optJSONObject("data");
                                // An empty or missing payPassword is stored as an empty string, so
                                // a reply without one overwrites any earlier cached value.
                                if (AppUtil.isEmpty(obj.optString("payPassword"))) {
                                    JKSPUtils.pushString("payPassword", "");
                                } else {
                                    JKSPUtils.pushString("payPassword", obj.optString("payPassword"));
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
     * 检测极光别名模块
     */
    String TAG = " push";
    /**
     * Receives JPush alias results. Code 0 only logs. Code 6002, which the log treats as a
     * timeout, queues MSG_SET_ALIAS again with the same alias after 1000 * 60 = 60000 ms, so
     * retries repeat for as long as timeouts continue. Any other code is logged and dropped.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    Log.i(TAG, "Set tag and alias success");
                    break;
                case 6002:
                    Log.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
                    break;
                default:
                    Log.e(TAG, "Failed with errorCode = " + code);
            }
        }
    };


    /**
     * @return ApplicationContext
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * Only onActivityResumed does any work; the other callbacks are empty.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            currentActivity = activity;
        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    };


}
