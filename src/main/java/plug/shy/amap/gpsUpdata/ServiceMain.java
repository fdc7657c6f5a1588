package plug.shy.amap.gpsUpdata;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.meltenex.base.manage.BaseManage;
import com.meltenex.base.manage.dataForever.DB_GPS_OffLine_WaitUp;
import com.meltenex.base.manage.dataForever.Util_Shared_Manage;
import com.meltenex.base.manage.util.AppUtil;
import com.meltenex.base.manage.util.Util_File_Manage;
import com.meltenex.base.manage.util.Util_Log;
import com.meltenex.base.manage.util.Util_Project;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import plug.shy.amap.AmapUtil;
import plug.shy.amap.R;

/**
 * Foreground service with a one-minute timer. Every GPS_Save_Interval ticks it adds the latest
 * stored fix to an in-memory batch. Every GPS_Update_Interval ticks it saves that batch to the
 * offline table and uploads the oldest saved batch.
 */
public class ServiceMain extends Service {
    /********************************** 对前台服务通知id 进行一些设置 **/
    public static final int NOTICE_ID = 102;
    private static final int PUSH_NOTIFICATION_ID = 1;
    private static final String PUSH_CHANNEL_ID = "PUSH_NOTIFY_ID";
    private static final String PUSH_CHANNEL_NAME = "PUSH_NOTIFY_NAME";
    
    Util_File_Manage util_file_manage;// 日志
    
    /**
     * Both counters count timer ticks (minutes). For example, with GPS_Update_Interval = 5 the
     * upload branch runs every fifth minute.
     */
    private static int UpdateTime = 0;
    private static int time = 0;
    
    private static Timer mRunTimer;
    
    JSONArray waitUpLocation;
    /**
     * Start time, in millis, of the current batch. It becomes the offline row key, and that row is
     * deleted by this key after upload.
     */
    long timtStamp = 0;
    
    ///=========================== 屏幕状态检测广播
    private BroadcastReceiver mScreenOffReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case Intent.ACTION_SCREEN_ON:
                    //亮屏
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    //息屏
                    break;
                case Intent.ACTION_USER_PRESENT:
                    //解锁
                    break;
                case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                    //点击锁屏
                    break;
            }
        }
    };
    
    private PowerManager.WakeLock mWakeLock = null;
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The wake lock is taken here rather than in onCreate. The null guard keeps it to one lock
        // however often the service is started.
        acquireWakeLock();
        
        // After a kill the service is restarted with the last intent redelivered.
        return START_REDELIVER_INTENT;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        Log.e("ServiceMap_Main 启动", "1");
        
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered once per onCreate and unregistered in stopUpdateLocation. Unregistering twice
        // throws IllegalArgumentException.
        registerReceiver(mScreenOffReceiver, filter);
        
        startUpdateLocation();
        
        if (util_file_manage == null) {
            String path = BaseManage.FILEPATH + BaseManage.log;
            String fileName = getClass().getName()
                    .substring(getClass().getName().lastIndexOf(".") + 1) + ".txt";
            util_file_manage = new Util_File_Manage(path, fileName);
            
        }
        
        
        setBackgroundNotifiction();
        Log.e("ServiceMap_Main 启动", "2");
    }
    
    private void setBackgroundNotifiction() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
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
            manager.notify(PUSH_NOTIFICATION_ID, notification);
            
        }
        startForeground(PUSH_NOTIFICATION_ID, notification);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    public void startUpdateLocation() {
        TimerTask _Task = new TimerTask() {
            @Override
            public void run() {

                // Set on the first tick, so the first batch is keyed by the service start time.
                if (timtStamp == 0) {
                    timtStamp = System.currentTimeMillis();
                }

                if (waitUpLocation == null) {
                    waitUpLocation = new JSONArray();

                }
                UpdateTime++;
                // 达到上传间隔后，把待上传的点存入数据库并上传
                if (UpdateTime >= BaseManage.GPS_Update_Interval) {
                    util_file_manage.outClassMessege(this, "UpdateTime开始");
                    try {
                        String locationText = Util_Shared_Manage.getString(ServiceMain.this, "Gps_Location");
                        JSONObject locationJson = new JSONObject(locationText == null ? "{}" : locationText);
                        util_file_manage.outClassMessege(this, "UpdateTime获取radio");
                        util_file_manage.outClassMessege(this, "UpdateTime判断条件");
                        // Without coordinates nothing is saved, but UpdateTime still resets and
                        // the batch keeps growing.
                        if (locationJson.optString(BaseManage.AMAP_Latitude).equals("")
                                || locationJson.optString(BaseManage.AMAP_Longitude).equals("")) {
                        } else {
                            util_file_manage.outClassMessege(this, "UpdateTime开始提交");
                            // The batch is stored as JSON text under its start timestamp.
                            DB_GPS_OffLine_WaitUp.getInstance(ServiceMain.this).addData(ServiceMain.this, timtStamp + "", waitUpLocation + "");
                            waitUpLocation = new JSONArray();
                            timtStamp = System.currentTimeMillis();
                            // Only the oldest saved batch is sent per interval. A backlog drains
                            // one row at a time.
                            submitLocationAllToFirst();
                        }
                    } catch (JSONException e) {

                    }

                    // Reset whether or not anything was saved.
                    UpdateTime = 0;
                }
                time++;
                // ====================================  达到保存间隔后，把当前位置加入待上传列表
                if (time >= BaseManage.GPS_Save_Interval) {
                    String locationText = Util_Shared_Manage.getString(ServiceMain.this, "Gps_Location");
                    if (locationText != null) {

                        try {
                            Util_Log.e("写入数据库GPS" + locationText);
                            JSONObject locationJson = new JSONObject(locationText);
                            if (locationJson.optString(BaseManage.AMAP_Latitude).equals("") || locationJson.optString(BaseManage.AMAP_Longitude).equals("")) {

                            } else {
                                locationJson.put(BaseManage.AMAP_Up_Time, Util_Project.getDate("yyyy-MM-dd HH:mm:ss"));
                                locationJson.put("IMSI", Util_Project.getIMEI(ServiceMain.this));
                                // The first point of a batch is always kept.
                                if (waitUpLocation.length() == 0) {
                                    waitUpLocation.put(locationJson);
                                } else {
                                    JSONObject lastObject = waitUpLocation.optJSONObject(waitUpLocation.length() - 1);

                                    // Distance from the last kept point to the new one.
                                    float distance = AmapUtil.SurveyDistance(new Double(lastObject.optString(BaseManage.AMAP_Latitude)), new Double(lastObject.optString(BaseManage.AMAP_Longitude))
                                            , new Double(locationJson.optString(BaseManage.AMAP_Latitude))
                                            , new Double(locationJson.optString(BaseManage.AMAP_Longitude)));

                                    // 与上一个点相距至少300时才记录
                                    if (distance >= 300.0F) {
                                        waitUpLocation.put(locationJson);
                                    }
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }
                    // Reset every save interval, even when no point was added.
                    time = 0;
                }
            }
        };
        mRunTimer = new Timer();
        // First run immediately, then every 60,000 ms on the Timer's own thread, so these fields
        // change off the main thread.
        mRunTimer.schedule(_Task, 0L, 1 * 1000 * 60);
    }
    
    public void stopUpdateLocation() {
        // Must run at most once per onCreate, because of the receiver unregister.
        unregisterReceiver(mScreenOffReceiver);
        if (null != mWakeLock) {
            // One acquire is matched by one release.
            mWakeLock.release();
        }
        
        if (null != mRunTimer) {
            mRunTimer.cancel();
            // Nulling the timer makes a repeated stop skip the cancel.
            mRunTimer = null;
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        stopUpdateLocation();
    }
    
    private void acquireWakeLock() {
        if (null == mWakeLock) {
            PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "MAIN_POWER_SERVICE");
            if (null != mWakeLock) {
                mWakeLock.acquire();
            }
        }
    }
    
    
    /************************************** 上传 */
    private void submitLocationAllToFirst() {
        // Each point is repeated once per vehicle id. For example, 2 ids × 3 points gives 6
        // entries.
        JSONArray submitList = new JSONArray();
        try {
            JSONObject firstObject = DB_GPS_OffLine_WaitUp.getInstance(ServiceMain.this).searchDataFirst(ServiceMain.this);
            // This key identifies the row to delete once a response arrives.
            final String TimeStamp_key = firstObject.optString("TimeStamp");
            JSONArray dataJsonArray = new JSONArray(firstObject.optString("Data"));
            long lo = new Long(TimeStamp_key);
            Date date = new Date(lo);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Formatted only for the log line.
            String time = simpleDateFormat.format(date);
            
            util_file_manage.outClassMessege(ServiceMain.this, "开始上报" + time + "\n" + submitList);
            JSONArray waybillData = new JSONArray(Util_Shared_Manage.getString(ServiceMain.this, "waybillData"));
            
            JSONObject newJsonObject = new JSONObject();
            
            for (int i = 0; i < waybillData.length(); i++) {
                String carID = waybillData.optString(i);
                
                for (int j = 0; j < dataJsonArray.length(); j++) {
                    JSONObject pointObject = dataJsonArray.optJSONObject(j);
                    JSONObject jsonObject = new JSONObject();
                    
                    jsonObject.put("vehicleNumber", carID);
                    jsonObject.put("lat", pointObject.optString(BaseManage.AMAP_Latitude));
                    jsonObject.put("lon", pointObject.optString(BaseManage.AMAP_Longitude));
                    jsonObject.put("adr", pointObject.optString(BaseManage.AMAP_Address));
                    jsonObject.put("type", 1);
                    jsonObject.put("areaCode", pointObject.optString(BaseManage.AMAP_Adcode));
                    jsonObject.put("areaName", pointObject.optString(BaseManage.AMAP_District));
                    jsonObject.put("areaNameFull", pointObject.optString(BaseManage.AMAP_Province) + pointObject.optString(BaseManage.AMAP_City) + pointObject.optString(BaseManage.AMAP_District));
                    
                    submitList.put(jsonObject);
                }
            }
            
            newJsonObject.put("locations", submitList);
            AppUtil.postHttp(BaseManage.URL_v1_driver_location_save, newJsonObject, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                
                }
                
                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // Only a successful response removes the batch row.
                    try {
                        if (response.isSuccessful()) {
                            DB_GPS_OffLine_WaitUp.getInstance(ServiceMain.this).deleteData(ServiceMain.this, "TimeStamp", TimeStamp_key);
                        }
                    } finally {
                        response.close();
                    }
                }
            });
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        
    }
    
    
    /**
     * Reports only the GPS provider. A network-only location setting returns false.
     */
    public static boolean isOpenGPS(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // 是否开启了GPS定位
        boolean gps = locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        if (gps) {
            return true;
        }
        return false;
    }
}
