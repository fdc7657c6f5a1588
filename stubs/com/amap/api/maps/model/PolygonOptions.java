// Stand-in for the AMap 3D map SDK (not served; native GL renderer): a polygon to add; drawing attributes have no renderer.
package com.amap.api.maps.model;

public class PolygonOptions {

    public PolygonOptions addAll(Iterable<LatLng> points) {
        return this;
    }

    public PolygonOptions strokeColor(int color) {
        return this;
    }

    public PolygonOptions fillColor(int color) {
        return this;
    }

    public PolygonOptions strokeWidth(float width) {
        return this;
    }
}
