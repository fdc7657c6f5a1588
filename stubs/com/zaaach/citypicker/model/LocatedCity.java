// Stand-in for CityPicker's LocatedCity (zaaach, modified copy; not served): the place found by locating the device.
package com.zaaach.citypicker.model;

public class LocatedCity extends City {
    public LocatedCity(String name, String province, String code, String city) {
        super(name, province, code, city);
    }
}
