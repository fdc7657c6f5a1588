// Stand-in for the AMap 3D map SDK (not served; native GL renderer): an added polygon, known by its id.
package com.amap.api.maps.model;

public class Polygon {
    private final String id;

    public Polygon(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
