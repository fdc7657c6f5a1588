// Stand-in for the AMap 3D map SDK (not served; native GL renderer): an added marker; showing its info window asks the map's InfoWindowAdapter for the view.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.List;

public class Marker {
    private final String id;
    private final AMap map;
    private final List<Marker> owner;
    private volatile LatLng position;
    private Object object;

    public Marker(String id, LatLng position, AMap map, List<Marker> owner) {
        this.id = id;
        this.position = position;
        this.map = map;
        this.owner = owner;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public void remove() {
        synchronized (owner) {
            owner.remove(this);
        }
    }

    public void showInfoWindow() {
        AMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        if (adapter != null && adapter.getInfoWindow(this) == null) {
            adapter.getInfoContents(this);
        }
    }

    public void hideInfoWindow() {
    }
}
