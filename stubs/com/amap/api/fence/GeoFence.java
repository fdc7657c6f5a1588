// Stand-in for the AMap geofence SDK (not served; device + network positioning): one round or polygon fence.
package com.amap.api.fence;

import android.location.Location;

import com.amap.api.location.DPoint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoFence {
    public static final int TYPE_ROUND = 0;
    public static final int TYPE_POLYGON = 1;
    public static final int TYPE_AMAPPOI = 2;
    public static final int TYPE_DISTRICT = 3;

    // The fence event: 1 in, 2 out, 3 stayed, 4 location failure.
    public static final int STATUS_LOCFAIL = 4;
    public static final int STATUS_IN = 1;
    public static final int STATUS_OUT = 2;
    public static final int STATUS_STAYED = 3;

    public static final int ADDGEOFENCE_SUCCESS = 0;
    public static final int ERROR_CODE_INVALID_PARAMETER = 1;

    // MapTurn and MapNativeLocalActivity read these keys literally.
    public static final String BUNDLE_KEY_CUSTOMID = "customId";
    public static final String BUNDLE_KEY_FENCEID = "fenceid";
    public static final String BUNDLE_KEY_FENCESTATUS = "event";

    final String fenceId;
    final String customId;
    private final int type;
    private final DPoint center;
    private final float radius;
    private final List<List<DPoint>> pointList;

    /** Last status seen by the client (0 before the first fix), and when the device came in. */
    int status;
    long enteredAt;

    GeoFence(String fenceId, String customId, DPoint center, float radius) {
        this.fenceId = fenceId;
        this.customId = customId;
        this.type = TYPE_ROUND;
        this.center = center;
        this.radius = radius;
        this.pointList = Collections.emptyList();
    }

    GeoFence(String fenceId, String customId, List<DPoint> points) {
        this.fenceId = fenceId;
        this.customId = customId;
        this.type = TYPE_POLYGON;
        double lat = 0;
        double lng = 0;
        for (DPoint point : points) {
            lat += point.getLatitude();
            lng += point.getLongitude();
        }
        this.center = new DPoint(lat / points.size(), lng / points.size());
        this.radius = 0;
        this.pointList = Collections.singletonList(Collections.unmodifiableList(new ArrayList<>(points)));
    }

    public String getFenceId() {
        return fenceId;
    }

    public int getType() {
        return type;
    }

    public DPoint getCenter() {
        return center;
    }

    public float getRadius() {
        return radius;
    }

    public List<List<DPoint>> getPointList() {
        return pointList;
    }

    /** Round: within the radius; polygon: inside the ring (ray casting on latitude/longitude). */
    boolean contains(double latitude, double longitude) {
        if (type == TYPE_ROUND) {
            return distance(center, latitude, longitude) <= radius;
        }
        List<DPoint> ring = pointList.get(0);
        boolean inside = false;
        for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
            double yi = ring.get(i).getLatitude();
            double xi = ring.get(i).getLongitude();
            double yj = ring.get(j).getLatitude();
            double xj = ring.get(j).getLongitude();
            if ((yi > latitude) != (yj > latitude) && longitude < (xj - xi) * (latitude - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }

    private static float distance(DPoint from, double latitude, double longitude) {
        float[] result = new float[1];
        Location.distanceBetween(from.getLatitude(), from.getLongitude(), latitude, longitude, result);
        return result[0];
    }
}
