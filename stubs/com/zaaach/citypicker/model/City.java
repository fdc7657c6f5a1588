// Stand-in for CityPicker's City model (zaaach, modified copy; not served): a picked place with its province, city and code.
package com.zaaach.citypicker.model;

public class City {
    private final String name;
    private final String province;
    private final String code;
    private final String city;

    public City(String name, String province, String code, String city) {
        this.name = name;
        this.province = province;
        this.code = code;
        this.city = city;
    }

    public String getName() {
        return name;
    }

    public String getProvince() {
        return province;
    }

    public String getCode() {
        return code;
    }

    public String getCity() {
        return city;
    }
}
