// Stand-in for the AMap geofence SDK (not served; device + network positioning): follows the device position and broadcasts fence crossings.
package com.amap.api.fence;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.DPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GeoFenceClient {
    public static final int GEOFENCE_IN = 1;
    public static final int GEOFENCE_OUT = 2;
    public static final int GEOFENCE_STAYED = 4;

    private static final long FOLLOW_INTERVAL = 2000;
    // As in the SDK, "stayed" means inside for ten minutes.
    private static final long STAY_TIME = 10 * 60 * 1000;
    private static int nextFenceId;

    private final Context context;
    private final List<GeoFence> fences = new ArrayList<>();
    private final Set<String> disabled = Collections.synchronizedSet(new HashSet<String>());
    private GeoFenceListener listener;
    private String action;
    private int activateAction = GEOFENCE_IN | GEOFENCE_OUT;
    private AMapLocationClient locationClient;

    public GeoFenceClient(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /** The action broadcast (to this app only) when the device crosses a fence. */
    public void createPendingIntent(String action) {
        this.action = action;
    }

    public void setActivateAction(int activateAction) {
        this.activateAction = activateAction;
    }

    public void setGeoFenceListener(GeoFenceListener listener) {
        this.listener = listener;
    }

    public void setGeoFenceAble(String fenceId, boolean able) {
        if (able) {
            disabled.remove(fenceId);
        } else {
            disabled.add(fenceId);
        }
    }

    public void addGeoFence(DPoint center, float radius, String customId) {
        if (center == null || !(radius > 0)) {
            finish(null, customId);
            return;
        }
        finish(new GeoFence(newFenceId(), customId, center, radius), customId);
    }

    public void addGeoFence(List<DPoint> points, String customId) {
        if (points == null || points.size() < 3) {
            finish(null, customId);
            return;
        }
        finish(new GeoFence(newFenceId(), customId, points), customId);
    }

    public synchronized void removeGeoFence() {
        synchronized (fences) {
            fences.clear();
        }
        if (locationClient != null) {
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    private static synchronized String newFenceId() {
        return String.valueOf(++nextFenceId);
    }

    private void finish(GeoFence fence, String customId) {
        if (fence != null) {
            synchronized (fences) {
                fences.add(fence);
            }
            follow();
        }
        if (listener != null) {
            List<GeoFence> created = fence == null ? new ArrayList<GeoFence>() : new ArrayList<>(Collections.singletonList(fence));
            listener.onGeoFenceCreateFinished(created, fence == null ? GeoFence.ERROR_CODE_INVALID_PARAMETER : GeoFence.ADDGEOFENCE_SUCCESS, customId);
        }
    }

    private synchronized void follow() {
        if (locationClient != null) {
            return;
        }
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setInterval(FOLLOW_INTERVAL);
        option.setNeedAddress(false);
        locationClient = new AMapLocationClient(context);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation location) {
                check(location);
            }
        });
        locationClient.startLocation();
    }

    private void check(AMapLocation location) {
        List<GeoFence> current;
        synchronized (fences) {
            current = new ArrayList<>(fences);
        }
        long now = location.getTime();
        for (GeoFence fence : current) {
            if (disabled.contains(fence.fenceId)) {
                continue;
            }
            boolean inside = fence.contains(location.getLatitude(), location.getLongitude());
            boolean wasInside = fence.status == GeoFence.STATUS_IN || fence.status == GeoFence.STATUS_STAYED;
            if (inside && !wasInside) {
                fence.status = GeoFence.STATUS_IN;
                fence.enteredAt = now;
                send(fence, GEOFENCE_IN);
            } else if (!inside && wasInside) {
                fence.status = GeoFence.STATUS_OUT;
                send(fence, GEOFENCE_OUT);
            } else if (inside && fence.status == GeoFence.STATUS_IN && now - fence.enteredAt >= STAY_TIME) {
                fence.status = GeoFence.STATUS_STAYED;
                send(fence, GEOFENCE_STAYED);
            } else if (!inside) {
                // First fix outside: no crossing yet.
                fence.status = GeoFence.STATUS_OUT;
            }
        }
    }

    private void send(GeoFence fence, int flag) {
        if (action == null || (activateAction & flag) == 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(GeoFence.BUNDLE_KEY_CUSTOMID, fence.customId);
        bundle.putString(GeoFence.BUNDLE_KEY_FENCEID, fence.fenceId);
        bundle.putInt(GeoFence.BUNDLE_KEY_FENCESTATUS, fence.status);
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }
}
