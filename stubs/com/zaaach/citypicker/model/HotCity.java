// Stand-in for CityPicker's HotCity (zaaach, modified copy; not served): a place offered at the top of the picker.
package com.zaaach.citypicker.model;

public class HotCity extends City {
    public HotCity(String name, String province, String code, String city) {
        super(name, province, code, city);
    }
}
