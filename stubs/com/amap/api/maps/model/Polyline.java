// Stand-in for the AMap 3D map SDK (not served; native GL renderer): an added polyline, known by its id.
package com.amap.api.maps.model;

public class Polyline {
    private final String id;

    public Polyline(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
