package plug.shy.amap.gpsUpdata;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.meltenex.base.manage.util.Util_Log;

import java.util.Date;

import plug.shy.amap.R;

/**
 * Foreground service that loops a bundled sound. Notification id 103 keeps it apart from the id 1
 * used by the location services.
 */
public class ServicePlay extends Service {
    /************************************* 前台服务通知 **/
    public static final int NOTICE_ID = 103;
    private MediaPlayer mMediaPlayer;
    
    @Override
    public void onCreate() {
        super.onCreate();
        // Repeated in onStartCommand. With the same id, the existing notification is replaced
        // rather than a second one added.
        startForeground(NOTICE_ID, getNotification());
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startForeground(NOTICE_ID, getNotification());
        // The player is created once, so later start commands call start on the same player.
        sartPlayer();
        return START_REDELIVER_INTENT;
    }
    
    Date date1 = new Date(System.currentTimeMillis());
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Util_Log.e("ServicePlay=onDestroy");
        stopPlayer();
    }
    
    private Notification getNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel("channel_1", "143", NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(true);
            notificationManager.createNotificationChannel(notificationChannel);
            
            notification = new Notification.Builder(this, "channel_1").setCategory(Notification.CATEGORY_MESSAGE)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle(GpsManage.mapplication.getString(R.string.app_name))
                    .setContentText("播报服务...")
                    .setAutoCancel(true)
                    .build();
        } else {
            // Channels do not exist before API 26, so a null channel id is accepted here.
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(), (String) null);
            // Flags 0 are allowed because this branch runs only below API 26. A mutability flag is
            // required only from API 31.
            PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
            mBuilder.setContentIntent(mPendingIntent)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher))
                    .setContentTitle(GpsManage.mapplication.getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentText("播报服务")
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_SOUND);
            notification = mBuilder.build();
        }
        
        return notification;
    }
    
    public void sartPlayer() {
        if (null == mMediaPlayer) {
            mMediaPlayer = MediaPlayer.create(getApplicationContext(), R.raw.ding);
            // Looping makes the sound repeat until stopPlayer runs in onDestroy.
            mMediaPlayer.setLooping(true);
        }
        mMediaPlayer.start();
    }
    
    private void stopPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
