// Stand-in for the AMap location SDK (not served; device + network positioning): reports the position set in SharedPreferences "device_location".
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class AMapLocationClient {
    public static final String PREFS = "device_location";

    // Used while no position is set: Tiananmen Square, Beijing.
    private static final String[] DEFAULT = {"39.908823", "116.397470", "北京市东城区东长安街天安门广场", "北京市", "北京市", "东城区", "110101", "天安门广场"};
    private static final String[] KEYS = {"lat", "lng", "address", "province", "city", "district", "adCode", "poiName"};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private AMapLocation previous;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            AMapLocation location = getLastKnownLocation();
            if (previous != null && location.getTime() > previous.getTime()) {
                location.setSpeed(previous.distanceTo(location) * 1000f / (location.getTime() - previous.getTime()));
            }
            previous = location;
            // Scheduled before the callback, so a stopLocation inside the callback cancels it.
            if (!option.isOnceLocation()) {
                handler.postDelayed(this, option.getInterval());
            }
            if (listener != null) {
                listener.onLocationChanged(location);
            }
        }
    };

    public AMapLocationClient(Context context) {
        this.context = context == null || context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public void setLocationOption(AMapLocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    /** Reports on the main looper now, then every interval until stopped (once when setOnceLocation). */
    public void startLocation() {
        handler.removeCallbacks(report);
        handler.post(report);
    }

    public void stopLocation() {
        handler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
    }

    /** The device position as set now. */
    public AMapLocation getLastKnownLocation() {
        String[] values = read();
        AMapLocation location = new AMapLocation("lbs");
        location.setLatitude(parse(values[0], DEFAULT[0]));
        location.setLongitude(parse(values[1], DEFAULT[1]));
        location.setTime(System.currentTimeMillis());
        if (option.isNeedAddress()) {
            location.setAddressFields(values[2], values[3], values[4], values[5], values[6], values[7]);
        }
        return location;
    }

    private String[] read() {
        Map<String, ?> all = context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getAll();
        if (all == null || all.get("lat") == null) {
            return DEFAULT.clone();
        }
        // A set position brings its own address fields; missing ones are empty.
        String[] values = new String[KEYS.length];
        for (int i = 0; i < KEYS.length; i++) {
            Object value = all.get(KEYS[i]);
            values[i] = value == null ? "" : String.valueOf(value);
        }
        return values;
    }

    private static double parse(String value, String fallback) {
        try {
            return Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return Double.parseDouble(fallback);
        }
    }
}
