// Stand-in for the AMap 3D map SDK (not served; native GL renderer): an icon, kept as the resource id or marker hue it was made from.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    final int resourceId;
    final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
