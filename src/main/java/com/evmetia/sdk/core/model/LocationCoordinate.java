/*
 * Carries one fixed position plus a mutable inside flag, which starts false and changes only
 * through setInside. distanceTo compares two positions on a sphere, so neither altitude nor the
 * inside flag affects the result.
 */
package com.evmetia.sdk.core.model;

import java.io.Serializable;

/**
 * A latitude, longitude and altitude, marked inside or outside a venue.
 */
public class LocationCoordinate implements Serializable {
    private final double latitude;
    private final double longitude;
    private final double altitude;
    private boolean inside = false;

    public LocationCoordinate(double latitude, double longitude, double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getAltitude() {
        return altitude;
    }

    public boolean isInside() {
        return inside;
    }

    public void setInside(boolean inside) {
        this.inside = inside;
    }

    /**
     * Straight-line distance in metres (haversine), altitude left out.
     */
    public double distanceTo(LocationCoordinate other) {
        double dLat = Math.toRadians(other.latitude - latitude);
        double dLon = Math.toRadians(other.longitude - longitude);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(latitude))
                * Math.cos(Math.toRadians(other.latitude)) * Math.pow(Math.sin(dLon / 2), 2);
        // 6371000 is the sphere radius in metres; for example, two points 0.001 degrees of
        // latitude apart give 6371000 × 0.00001745 ≈ 111 metres.
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    @Override
    public String toString() {
        // Joins the three values with commas and no spaces, for example 1.5,2.0,0.0; the inside
        // flag is left out.
        return latitude + "," + longitude + "," + altitude;
    }
}
