// Stand-in for the AMap 3D map SDK (not served; native GL renderer): an added circle, known by its id.
package com.amap.api.maps.model;

public class Circle {
    private final String id;

    public Circle(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
