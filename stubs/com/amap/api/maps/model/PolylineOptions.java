// Stand-in for the AMap 3D map SDK (not served; native GL renderer): a line to add; drawing attributes have no renderer.
package com.amap.api.maps.model;

public class PolylineOptions {

    public PolylineOptions add(LatLng point) {
        return this;
    }

    public PolylineOptions width(float width) {
        return this;
    }

    public PolylineOptions setCustomTexture(BitmapDescriptor texture) {
        return this;
    }
}
