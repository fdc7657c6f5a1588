/*
 * Foreground service that holds a partial wake lock, fetches circular fence definitions from the
 * server, registers them with the AMap GeoFenceClient and opens MapNativeLocalActivity when a
 * fence event arrives. onCreate runs its steps in a fixed order: wake lock, foreground
 * notification, fence client and receiver setup, and then the HTTP fetch, whose response needs the
 * client to exist. The fetched JSON array arrayPoints is shared between the HTTP callback, which
 * fills it, and the receiver, which looks entries up by fence custom id. A broadcast with code
 * "21" makes the service fetch the list again and rebuild all fences.
 */
package plug.shy.amap.gpsUpdata;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.amap.api.fence.GeoFence;
import com.amap.api.fence.GeoFenceClient;
import com.amap.api.fence.GeoFenceListener;
import com.amap.api.location.DPoint;
import com.amap.api.maps.model.LatLng;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Util_File_Manage;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plug.shy.amap.MapNativeLocalActivity;
import plug.shy.amap.R;

public class ServiceFence extends Service {

     /**
      * Set once the receiver is registered, so setFence never registers it twice and onDestroy
      * only unregisters a receiver that was registered.
      */
     private boolean mReceiverTag = false;
     Object lock = new Object();
     private GeoFenceClient fenceClient = null;
     Util_File_Manage util_file_manage;
     private PowerManager.WakeLock mWakeLock = null;
     private static final int PUSH_NOTIFICATION_ID = 1;
     private static final String PUSH_CHANNEL_ID = "PUSH_NOTIFY_ID";
     private static final String PUSH_CHANNEL_NAME = "PUSH_NOTIFY_NAME";
     private NotificationUtils mNotificationUtils;
     private Notification notification;

     /**
      * Receives the fence creation results that the GeoFenceListener posts: what 0 carries the
      * custom id in obj and what 1 carries the error code in arg1, and neither case takes further
      * action.
      */
     Handler handler = new Handler() {
         public void handleMessage(Message msg) {
             switch (msg.what) {
                 case 0:
                     break;
                 case 1:
                     int errorCode = msg.arg1;
                     break;
                 case 2:
                     String errorLog = (String) msg.obj;

                     break;
                 default:
                     break;
             }
         }

     };

     @Override
     public IBinder onBind(Intent intent) {
         return null;
     }

     @Override
     public int onStartCommand(Intent intent, int flags, int startId) {
         return START_STICKY;
     }

     @Override
     public void onCreate() {
         super.onCreate();
         // The order matters: the response in getModuleList calls fenceClient.removeGeoFence, so
         // setFence must create the client first, and the notification comes early because a
         // service started with startForegroundService must call startForeground promptly.
         acquireWakeLock();
         setBackgroundNotifiction();
         setFence();
         getModuleList();
     }

     @Override
     public void onDestroy() {
         super.onDestroy();
         if (mReceiverTag) {
             unregisterReceiver(mGeoFenceReceiver);
             mReceiverTag = false;
         }
         if (null != mWakeLock) {
             mWakeLock.release();
         }
     }

     /**
      * Builds the service notification on channel PUSH_CHANNEL_ID, posts it with id 1 and promotes
      * the service to the foreground with the same id, so both refer to one notification. The
      * title comes from GpsManage.mapplication, so GpsManage.init must have run before this
      * service is created.
      */
     private void setBackgroundNotifiction() {
         NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
             // Create the NotificationChannel, but only on API 26+ because
             // the NotificationChannel class is new and not in the support library
             NotificationChannel channel = new NotificationChannel(PUSH_CHANNEL_ID, PUSH_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
             if (manager != null) {
                 manager.createNotificationChannel(channel);
             }
         }

         NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, PUSH_CHANNEL_ID);
         notificationBuilder.setContentTitle(GpsManage.mapplication.getString(R.string.app_name))
                 .setContentText("正在提供服务")//设置显示的信息
                 .setWhen(System.currentTimeMillis())
                 .setSmallIcon(R.drawable.ic_launcher)//消息首次出现在通知栏上的小图标
                 .setChannelId(PUSH_CHANNEL_ID);
         Notification notification = notificationBuilder.build();
         notification.flags |= Notification.FLAG_AUTO_CANCEL; // 点击后自动清除通知

         if (manager != null) {
             manager.notify(PUSH_NOTIFICATION_ID, notification);
         }
         startForeground(PUSH_NOTIFICATION_ID, notification);
     }

     private void acquireWakeLock() {
         // The null check means a repeated call does not take a second lock. The lock is acquired
         // without a timeout, so it is held until onDestroy releases it.
         if (null == mWakeLock) {
             PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
             mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                     "MAIN_POWER_SERVICE");
             if (null != mWakeLock) {
                 mWakeLock.acquire();
             }
         }
     }

     /**
      * Creates the fence client and registers mGeoFenceReceiver for connectivity changes, fence
      * events and refresh requests. The client's pending intent uses the fence-in action, so fence
      * events come back to this same receiver, and only enter and stay transitions are reported.
      */
     private void setFence() {
         fenceClient = new GeoFenceClient(getApplicationContext());

         IntentFilter filter = new IntentFilter();
         //自己定义的广播接收器注册登记
         filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
         filter.addAction(BaseManage.code_serviceFence_fencein);
         filter.addAction(BaseManage.code_serviceFence_receiver);
         if (!mReceiverTag) {
             // Registered as not exported, so broadcasts from other apps are not delivered to it.
             ContextCompat.registerReceiver(this, mGeoFenceReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
             mReceiverTag = true;
         }

         //广播接收
         fenceClient.createPendingIntent(BaseManage.code_serviceFence_fencein);

         //触发进入和停留事件
         fenceClient.setActivateAction(GeoFenceClient.GEOFENCE_IN | GeoFenceClient.GEOFENCE_STAYED);

         // Called after each addGeoFence; the listener forwards success or failure to handler as a
         // Message.
         fenceClient.setGeoFenceListener(new GeoFenceListener() {

             @Override
             public void onGeoFenceCreateFinished(List<GeoFence> fenceList, int errorCode, String customId) {
                 Message msg = Message.obtain();
                 if (errorCode == GeoFence.ADDGEOFENCE_SUCCESS) {
                     //geoFenceList是已经添加了的，在自定义的广播接收器中进行判断处理
                     msg.obj = customId;
                     msg.what = 0;
                 } else {
                     msg.arg1 = errorCode;
                     msg.what = 1;
                 }
                 handler.sendMessage(msg);
             }
         });
     }

     /**
      * Posts {"platform":"android"} to the navigation model list endpoint. A network failure is
      * ignored and leaves the current fences in place. On a response with code "0", the data array
      * replaces arrayPoints, every fence is removed and the fences are rebuilt from the new array,
      * so repeated calls don't pile up fences. Any other code or an unparseable body changes
      * nothing.
      */
     private void getModuleList() {
         JSONObject jsonObject = new JSONObject();
         try {
             jsonObject.put("platform", "android");
         } catch (JSONException e) {

         }
         AppUtil.postHttp(BaseManage.URL_v1_navigation_findWaybillNavigationModelList, jsonObject, new Callback() {
             @Override
             public void onFailure(Call call, IOException e) {

             }

             @Override
             public void onResponse(Call call, Response response) throws IOException {
                 String body = response.body().string();
                 Log.e("getModuleList", body);
                 try {
                     JSONObject jsonObject = new JSONObject(body);
                     String code = jsonObject.optString("code");
                     if (code.equals("0")) {

                         arrayPoints = new JSONArray(jsonObject.optString("data"));
                         fenceClient.removeGeoFence();
                         setFenceCenter();
                     }
                 } catch (JSONException e) {

                 }
             }
         });
     }

     /**
      * Fence definitions from the last successful fetch, where the index of each entry is its
      * fence custom id. It stays null until a fetch succeeds.
      */
     JSONArray arrayPoints;

     //围栏
     public void setFenceCenter() {
         for (int i = 0; i < arrayPoints.length(); i++) {
             try {
                 JSONObject jsonObject = new JSONObject(arrayPoints.optString(i));
                 String roundFenceRaidus = jsonObject.optString("roundFenceRaidus");
                 String latitude = jsonObject.optString("latitude");
                 String longitude = jsonObject.optString("longitude");
                 // A coordinate that parses to NaN is replaced by 0, so "NaN" gives 0 while "31.2"
                 // gives 31.2f.
                 float lat = (Float.valueOf(latitude).isNaN()) ? 0 : Float.valueOf(latitude);
                 double lng = (Float.valueOf(longitude).isNaN()) ? 0 : Float.valueOf(longitude);
                 LatLng latLng = new LatLng(lat, lng);
                 addRoundFence(latLng, i + "", roundFenceRaidus);
             } catch (JSONException e) {

             } catch (NumberFormatException e) {
             }
         }
     }


     /**
      * 添加周边圆形围栏
      */

     private void addRoundFence(LatLng center, String name, String radius) {

         // parseFloat throws NumberFormatException for a non-numeric radius, and the catch in
         // setFenceCenter turns that into skipping the entry.
         DPoint centerPoint = new DPoint(center.latitude, center.longitude);
         float fenceRadius = Float.parseFloat(radius);
         fenceClient.addGeoFence(centerPoint, fenceRadius, name);
     }

     /**
      * Handles fence events and refresh requests; a connectivity broadcast matches neither action,
      * so it is only logged.
      */
     private BroadcastReceiver mGeoFenceReceiver = new BroadcastReceiver() {
         public void onReceive(Context context, Intent intent) {
             Log.e("Receiver", "获取通知" + intent.getAction());
             if (intent.getAction().equals(BaseManage.code_serviceFence_fencein)) {
                 Log.e("Receiver", "围栏");
                 //如果要移除某个围栏，可以调用fenceclient.removeGeoFence方法移除围栏
                 Bundle bundle = intent.getExtras();
                 String customId = bundle.getString(GeoFence.BUNDLE_KEY_CUSTOMID);//获取当前定义的围栏的ID;自定的参数，可以是Json数据
                 //围栏的唯一标志，这个是SDK自动生成的。
                 bundle.getString(GeoFence.BUNDLE_KEY_FENCEID);
                 // customId is the index string set in setFenceCenter, and new Integer(customId)
                 // turns it back into an arrayPoints index, so "3" selects entry 3.
                 if (customId != null && !customId.equals("")) {
                     try {
                         JSONObject jsonObject = new JSONObject(arrayPoints.optString(new Integer(customId)));
                         String name = jsonObject.optString("name");
                         String roundFenceRadius = jsonObject.optString("roundFenceRadius");
                         String hint = jsonObject.optString("hint");
                         String imagePath = jsonObject.optString("imagePath");

                         // Only the status text is derived here; the activity below receives the
                         // raw fence entry, not this text.
                         int status = bundle.getInt(GeoFence.BUNDLE_KEY_FENCESTATUS);
                         String fenceBackMsg = "";
                         switch (status) {
                             case GeoFence.STATUS_LOCFAIL:
                                 fenceBackMsg = "定位失败";
                                 break;
                             case GeoFence.STATUS_IN:
                                 fenceBackMsg = "进入";
                                 break;
                             case GeoFence.STATUS_OUT:
                                 fenceBackMsg = "离开";
                                 break;
                             case GeoFence.STATUS_STAYED:
                                 fenceBackMsg = "停留";
                                 break;
                             default:
                                 break;
                         }
                         String fenceMsgAll = fenceBackMsg + name;
                         // DNeedFenceList holds a JSON object whose id names a waybill excluded
                         // from automatic opening. When that id matches the waybillId of this
                         // fence entry, the event is dropped before the activity starts, and an
                         // empty preference excludes no waybill.
                         String noAuto = Util_Shared_Manage.getString(getBaseContext(), "DNeedFenceList");//禁止自动的运单
                         if (!noAuto.isEmpty() && new JSONObject(noAuto).optString("id").equals(jsonObject.optString("waybillId"))) return;
                         //地图点击跳转页面
                         Intent startmap = new Intent(getBaseContext(), MapNativeLocalActivity.class);
                         // The whole fence entry is passed as a JSON string under the key "data".
                         // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
                         // the application context rather than from an activity.
                         Bundle bundle1 = new Bundle();
                         bundle1.putString("data", jsonObject.toString());
                         startmap.putExtras(bundle1);
                         startmap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                         ServiceFence.this.getApplication().startActivity(startmap);

                     } catch (JSONException e) {

                     }
                 }
                 return;
             }

             // A refresh request carries JSON under "data", and code "21" fetches the list again,
             // which clears and re-adds every fence. Other codes and a missing "data" extra are
             // ignored.
             if (intent.getAction().equals(BaseManage.code_serviceFence_receiver)) {
                 Bundle bundle = intent.getExtras();
                 String data = bundle.getString("data");
                 if (data != null) {
                     try {
                         JSONObject jsonObject = new JSONObject(data);
                         String code = jsonObject.optString("code");
                         if (code.equals("21")) {
                             getModuleList();
                         }
                     } catch (JSONException e) {

                     }
                 }

             }
         }

     };

 }
