// Stand-in for Baidu location's fix (com.baidu.location, not served here): the city name.
package com.baidu.location;

public class BDLocation {

    private final String city;

    public BDLocation(String city) {
        this.city = city;
    }

    public String getCity() {
        return city;
    }
}
