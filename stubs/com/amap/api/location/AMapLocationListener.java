// Stand-in for the AMap location SDK (not served; device + network positioning): receives each fix.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
