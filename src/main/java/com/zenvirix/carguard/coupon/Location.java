/*
 * Holds the location part of an order detail as text, filled by OrderDetail.parseDetail from
 * location_info.
 */
package com.zenvirix.carguard.coupon;

public class Location {
    /**
     * lat/lng and latitude/longitude are separate fields, each set from its own key, and only lat
     * and lng can be read back.
     */
    private String lat, lng, longitude, latitude, distance;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }
}
