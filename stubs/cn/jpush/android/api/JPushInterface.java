// Stand-in for the JPush client SDK (not served; native push client + remote service): polls the app backend's push queue.
package cn.jpush.android.api;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_stand_in";
    private static final String CHANNEL_ID = "jpush_stand_in";
    private static final long POLL_INTERVAL = 3000;
    private static final AtomicInteger nextNotificationId = new AtomicInteger(10000);

    private static volatile Context appContext;
    private static volatile boolean debugMode;
    private static Thread poller;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** Registers once (REGISTRATION broadcast) and starts polling the push queue of the alias every 3 s. */
    public static synchronized void init(Context context) {
        appContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
        SharedPreferences prefs = prefs(appContext);
        if (!prefs.contains("registration_id")) {
            String id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registration_id", id).apply();
            Intent intent = broadcast(appContext, "cn.jpush.android.intent.REGISTRATION");
            intent.putExtra("cn.jpush.android.REGISTRATION_ID", id);
            appContext.sendBroadcast(intent);
        }
        if (poller == null || !poller.isAlive()) {
            poller = new Thread(new Runnable() {
                @Override
                public void run() {
                    poll();
                }
            }, "jpush-stand-in-poll");
            // A daemon: it ends with the process and never keeps it alive.
            poller.setDaemon(true);
            poller.start();
        }
    }

    /** A null alias or null tags leave that value as it is. */
    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags, final TagAliasCallback callback) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (alias != null) {
            editor.putString("alias", alias);
        }
        if (tags != null) {
            editor.putStringSet("tags", new HashSet<>(tags));
        }
        editor.apply();
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, tags);
                }
            });
        }
    }

    public static void setTags(Context context, int sequence, Set<String> tags) {
        prefs(context).edit().putStringSet("tags", tags == null ? new HashSet<String>() : new HashSet<>(tags)).apply();
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = new HashSet<>(prefs(context).getStringSet("tags", new HashSet<String>()));
        if (tags != null) {
            all.addAll(tags);
        }
        prefs(context).edit().putStringSet("tags", all).apply();
    }

    public static void setAlias(Context context, int sequence, String alias) {
        prefs(context).edit().putString("alias", alias).apply();
    }

    public static void deleteAlias(Context context, int sequence) {
        prefs(context).edit().remove("alias").apply();
    }

    /** Notifications are shown only on these week days (0 = Sunday; null = every day) between these hours. */
    public static void setPushTime(Context context, Set<Integer> weekDays, int startHour, int endHour) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (weekDays == null) {
            editor.remove("push_days");
        } else {
            Set<String> days = new HashSet<>();
            for (Integer day : weekDays) {
                days.add(String.valueOf(day));
            }
            editor.putStringSet("push_days", days);
        }
        editor.putInt("push_start", startHour).putInt("push_end", endHour).apply();
    }

    /** The stand-in's notifications never ring or vibrate, so a silent period changes nothing. */
    public static void setSilenceTime(Context context, int startHour, int startMinute, int endHour, int endMinute) {
    }

    public static void clearNotificationById(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notificationId);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void poll() {
        while (true) {
            final Context context = appContext;
            String alias = prefs(context).getString("alias", null);
            String base = baseUrl();
            if (alias != null && !alias.isEmpty() && base != null) {
                try {
                    final JSONArray pushes = fetch(base, alias);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < pushes.length(); i++) {
                                JSONObject push = pushes.optJSONObject(i);
                                if (push != null) {
                                    deliver(context, push);
                                }
                            }
                        }
                    });
                } catch (IOException | JSONException e) {
                    // Server down or a bad answer: try again next round.
                    if (debugMode) {
                        Log.d(TAG, "push poll failed: " + e);
                    }
                }
            }
            try {
                Thread.sleep(POLL_INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    // The backend address is the app's BaseManage.URL_P, which changes at run time; it is read by reflection at each
    // poll. This is the one place the stand-in reaches into app code.
    private static String baseUrl() {
        try {
            Object url = Class.forName("com.meltenex.base.manage.BaseManage").getField("URL_P").get(null);
            return url == null ? null : url.toString();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static JSONArray fetch(String base, String alias) throws IOException, JSONException {
        URL url = new URL(base + "/push/poll?alias=" + URLEncoder.encode(alias, "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(5000);
        StringBuilder body = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line);
            }
        } finally {
            connection.disconnect();
        }
        JSONObject envelope = new JSONObject(body.toString());
        if (envelope.optInt("code", -1) != 0) {
            return new JSONArray();
        }
        Object data = envelope.opt("data");
        if (data instanceof JSONArray) {
            return (JSONArray) data;
        }
        return data instanceof String ? new JSONArray((String) data) : new JSONArray();
    }

    private static void deliver(Context context, JSONObject push) {
        String title = push.optString("title");
        String content = push.optString("content");
        Object extras = push.opt("extras");
        String extra = extras == null || extras == JSONObject.NULL ? "{}" : extras.toString();
        if ("message".equals(push.optString("kind"))) {
            Intent intent = broadcast(context, "cn.jpush.android.intent.MESSAGE_RECEIVED");
            intent.putExtra("cn.jpush.android.TITLE", title);
            intent.putExtra("cn.jpush.android.MESSAGE", content);
            intent.putExtra("cn.jpush.android.EXTRA", extra);
            context.sendBroadcast(intent);
        } else if ("notification".equals(push.optString("kind"))) {
            int id = nextNotificationId.incrementAndGet();
            Bundle bundle = new Bundle();
            bundle.putString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", title);
            bundle.putString("cn.jpush.android.ALERT", content);
            bundle.putString("cn.jpush.android.EXTRA", extra);
            bundle.putInt("cn.jpush.android.NOTIFICATION_ID", id);
            // A click on the notification delivers NOTIFICATION_OPENED with the same extras.
            Intent opened = broadcast(context, "cn.jpush.android.intent.NOTIFICATION_OPENED").putExtras(bundle);
            showNotification(context, id, title, content,
                    PendingIntent.getBroadcast(context, id, opened, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            context.sendBroadcast(broadcast(context, "cn.jpush.android.intent.NOTIFICATION_RECEIVED").putExtras(bundle));
        }
    }

    private static Intent broadcast(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.addCategory(context.getPackageName());
        return intent;
    }

    private static void showNotification(Context context, int id, String title, String content, PendingIntent onClick) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null || !inPushTime(context)) {
            return;
        }
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        // Like the SDK, an untitled notification carries the app name.
        builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(title.isEmpty() ? context.getApplicationInfo().loadLabel(context.getPackageManager()) : title)
                .setContentText(content)
                .setContentIntent(onClick)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }

    private static boolean inPushTime(Context context) {
        SharedPreferences prefs = prefs(context);
        Calendar now = Calendar.getInstance();
        Set<String> days = prefs.getStringSet("push_days", null);
        if (days != null && !days.contains(String.valueOf(now.get(Calendar.DAY_OF_WEEK) - 1))) {
            return false;
        }
        int hour = now.get(Calendar.HOUR_OF_DAY);
        return hour >= prefs.getInt("push_start", 0) && hour <= prefs.getInt("push_end", 23);
    }
}
