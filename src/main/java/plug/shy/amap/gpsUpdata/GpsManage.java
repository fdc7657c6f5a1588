/*
 * Static entry point for starting and stopping three location-related services. init stores the
 * Application in mapplication, creates the single GpsManage instance and builds one reusable
 * Intent per service, and every start and stop method then sends those intents. init must run
 * before any other method, because until then the three intents are null. On API 26 and above the
 * services are started with startForegroundService, which requires each service to call
 * startForeground soon after; below that, plain startService is used.
 */
package plug.shy.amap.gpsUpdata;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class GpsManage {

     /**
      * ServiceFence reads this to get the notification title.
      */
     public static Application mapplication;
     private static  GpsManage self=null;

     /**
      * Each call replaces mapplication with the given application, while initService keeps any
      * intents built on an earlier call.
      */
     public static GpsManage init(Application application){
         mapplication=application;
         if(self==null){
             synchronized (new Object()){
                 if (self == null) {
                     self = new GpsManage();
                 }
             }
         }
         initService(application);
         return self;
     }

     static Intent intent1, intent2, intent3;

     private static void initService(Context application) {
         if(intent1==null) {
             intent1 = new Intent(application, ServiceMain.class);
         }
         if(intent2==null) {
             intent2 = new Intent(application, ServiceFence.class);
         }
         if(intent3==null) {
             intent3 = new Intent(application, ServiceGps.class);
         }
     }

     /**
      * Starts only the fence and GPS services and leaves the main service to startServiceMain,
      * while stopUpdateLocationService stops all three.
      */
     public static void startUpdateLocationService(Context application) {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
             application.startForegroundService(intent2);
             application.startForegroundService(intent3);
         } else {
             application.startService(intent2);
             application.startService(intent3);
         }
     }

     public static void stopUpdateLocationService(Context application) {
         application.stopService(intent1);
         application.stopService(intent2);
         application.stopService(intent3);
     }

     public static void startServiceMain(Context application) {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
             application.startForegroundService(intent1);
         } else {
             application.startService(intent1);
         }
     }

     public static void startServiceFence(Context application) {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
             application.startForegroundService(intent2);
         } else {
             application.startService(intent2);
         }
     }

     public static void startServiceGps(Context application) {
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
             application.startForegroundService(intent3);
         } else {
             application.startService(intent3);
         }
     }



     public static void stopServiceMain(Context application) {
         application.stopService(intent1);
     }
     public static void stopServiceFence(Context application) {
         application.stopService(intent2);
     }
     public static void stopServiceGps(Context application) {
         application.stopService(intent3);
     }
 }
