/*
 * A plain data holder for a device position: the outer object is mutable and each of its three
 * fields stays null until set, while the nested Location is fixed once built, since it has only a
 * constructor and getters.
 */
package com.draralio.sdk.common.entity;

/**
 * Where the device was last: coordinates, and the city and country they fall in when known.
 */
public class LocationInfo {

    private Location location;
    private String city;
    private String country;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Latitude and longitude are kept in the order the constructor takes them.
     */
    public static class Location {
        private double lat;
        private double lng;

        public Location(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }
}
