// Stand-in for the AMap 3D map SDK (not served; native GL renderer): how the my-location layer is shown.
package com.amap.api.maps.model;

public class MyLocationStyle {
    private int myLocationType;

    public MyLocationStyle myLocationType(int type) {
        this.myLocationType = type;
        return this;
    }
}
