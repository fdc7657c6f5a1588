package plug.shy.amap.gpsUpdata;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.Util_File_Manage;

import org.json.JSONException;
import org.json.JSONObject;

import plug.shy.amap.R;

/**
 * Foreground service that runs continuous AMap location and stores each accepted fix as JSON under
 * the shared key "Gps_Location", which ServiceMain reads on its timer.
 */
public class ServiceGps extends Service {
    Util_File_Manage util_file_manage;

    AMapLocationClient mlocationClient;
    AMapLocationClientOption mLocationOption;
    
    private MyLocationListener myLocationListener = new MyLocationListener();
    
    private PowerManager.WakeLock mWakeLock = null;
    
    /*********************************** 对前台服务通知id 进行一些设置 **/
    private static final int PUSH_NOTIFICATION_ID = 1;
    private static final String PUSH_CHANNEL_ID = "PUSH_NOTIFY_ID";
    private static final String PUSH_CHANNEL_NAME = "PUSH_NOTIFY_NAME";
    private NotificationUtils mNotificationUtils;
    
    private Notification notification;
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Partial wake lock keeps the CPU running with the screen off, so the one-minute location
        // requests keep firing; it is taken before location starts.
        acquireWakeLock();
        
        mlocationClient = new AMapLocationClient(this);
        //初始化定位参数
        mLocationOption = new AMapLocationClientOption();
        // 1000 * 60 = 60,000 ms, one request per minute.
        mLocationOption.setInterval(1000 * 60);
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式。
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Continuous mode; setInterval only applies when this is false.
        mLocationOption.setOnceLocation(false);
        //设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        // 设置定位监听
        mlocationClient.setLocationListener(myLocationListener);
        // 按设定的间隔持续发起定位请求，在onDestroy中停止
        mlocationClient.startLocation();
        
        // Called after location has started. If the service is started with
        // startForegroundService, Android requires startForeground within a short window.
        setBackgroundNotifiction();
        
        
    }
    
    private void setBackgroundNotifiction() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // NotificationChannel exists only on API 26+; older versions ignore the channel id on the
        // compat builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(PUSH_CHANNEL_ID, PUSH_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, PUSH_CHANNEL_ID);
        builder.setContentTitle(GpsManage.mapplication.getString(R.string.app_name))
                .setContentText("正在提供服务")
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_launcher)
                .setChannelId(PUSH_CHANNEL_ID);
        Notification notification = builder.build();
        notification.flags = notification.flags | Notification.FLAG_AUTO_CANCEL;
        if (manager != null) {
            // Notification id 1 and channel "PUSH_NOTIFY_ID" are also used by ServiceMain, so both
            // services share one notification slot.
            manager.notify(PUSH_NOTIFICATION_ID, notification);
            
        }
        startForeground(PUSH_NOTIFICATION_ID, notification);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY: after a kill the system recreates the service and may pass a null intent,
        // which is fine because the intent is never read.
        return START_STICKY;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        // Location is stopped before the client is destroyed. Nulling the client keeps a late
        // callback from restarting it.
        if (null != mlocationClient) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
            mlocationClient = null;
            mLocationOption = null;
        }
        if (null != mWakeLock) {
            mWakeLock.release();
        }
    }
    
    private void acquireWakeLock() {
        // The guard keeps repeated calls from acquiring a second lock.
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MAIN_POWER_SERVICE");
            if (null != mWakeLock) {
                mWakeLock.acquire();
            }
            
        }
    }
    
    
    //声明定位回调监听器
    class MyLocationListener implements AMapLocationListener {
        
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // A null callback stores nothing, so the previously stored fix stays current.
            if (amapLocation == null) return;
            Log.e("ServiceGps", amapLocation.toString());
            
            //解析amapLocation获取相应内容
            float accuracy = amapLocation.getAccuracy();
            int locationType = amapLocation.getLocationType();
            int errorCode = amapLocation.getErrorCode();
            
            if (util_file_manage == null) {
                String path = BaseManage.FILEPATH + BaseManage.log;
                // getClass() here is the inner listener, so the name is
                // "ServiceGps$MyLocationListener.txt".
                String fileName = getClass().getName().substring(getClass().getName().lastIndexOf(".") + 1) + ".txt";
                util_file_manage = new Util_File_Manage(path, fileName);
                
            }
            util_file_manage.outClassMessege(this, "类型" + locationType +
                    "\n精度：" + accuracy +
                    "\n时间：" + amapLocation.getTime() +
                    "\n经度：" + amapLocation.getLatitude() +
                    "\n纬度：" + amapLocation.getLongitude());
            
            // When this check fails, the client is restarted and the stored fix is left unchanged.
            if (!(errorCode == 0 && amapLocation.getLongitude() != 0
                    || amapLocation.getLatitude() != 0
                    || !amapLocation.getAdCode().equals(""))
            ) {
                //定位失败，重新发起定位
                if (mlocationClient != null) {
                    mlocationClient.onDestroy();
                    mlocationClient.startLocation();
                }
                
                return;
            }
            
            
            // ServiceMain skips any stored fix whose latitude or longitude string is empty.
            JSONObject j = new JSONObject();
            try {
                j.put(BaseManage.AMAP_Latitude, amapLocation.getLatitude());
                j.put(BaseManage.AMAP_Longitude, amapLocation.getLongitude());
                j.put(BaseManage.AMAP_Address, amapLocation.getAddress());
                j.put(BaseManage.AMAP_Time, amapLocation.getTime());
                j.put(BaseManage.AMAP_Speed, amapLocation.getSpeed());
                j.put(BaseManage.AMAP_AddWay, amapLocation.getLocationType());
                j.put(BaseManage.AMAP_Adcode, amapLocation.getAdCode());
                j.put(BaseManage.AMAP_Province, amapLocation.getProvince());
                j.put(BaseManage.AMAP_City, amapLocation.getCity());
                j.put(BaseManage.AMAP_District, amapLocation.getDistrict());
                j.put(BaseManage.AMAP_Accuracy, accuracy);
            } catch (JSONException e) {
            }
            
            // If a put throws, the fields written before it are still stored.
            String locationData = String.valueOf(j);
            Log.e("locationServer", locationData);
            // This runs once per accepted fix. ServiceMain reads it every GPS_Save_Interval ticks.
            Util_Shared_Manage.addData(ServiceGps.this, "Gps_Location", locationData);
            
        }
    }
}
