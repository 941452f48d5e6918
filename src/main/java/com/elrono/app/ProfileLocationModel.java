package com.elrono.app;

/**
 * One geocoder match as GoogleGeoLocationSearch fills it: the formatted address and its position.
 */
public class ProfileLocationModel {
    /**
     * Fields the geocoder search does not set keep the Java defaults: null for the name and 0.0
     * for both coordinates.
     */
    private String fullLocationName;
    private double latitude;
    private double longitude;

    public void setFullLocationName(String fullLocationName) {
        this.fullLocationName = fullLocationName;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }
}
