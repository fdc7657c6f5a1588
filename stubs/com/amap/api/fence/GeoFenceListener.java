// Stand-in for the AMap geofence SDK (not served; device + network positioning): result of adding fences.
package com.amap.api.fence;

import java.util.List;

public interface GeoFenceListener {
    void onGeoFenceCreateFinished(List<GeoFence> geoFenceList, int errorCode, String customId);
}
