/*
 * Stand-in for Baidu's location SDK (com.baidu.location.BDLocation), which is not served by Maven
 * Central: a fix from Android's LocationManager, with the city Android's Geocoder gave (null when
 * it gave none).
 */
package com.baidu.location;

public class BDLocation {

    private final double latitude;

    private final double longitude;

    private final String city;

    BDLocation(double latitude, double longitude, String city) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.city = city;
    }

    public String getCity() {
        return city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
