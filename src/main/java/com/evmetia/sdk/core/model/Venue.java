/*
 * Holds one mod_venue row as MapDao reads it, with a test of whether a location falls inside the
 * venue's bounds.
 */
package com.evmetia.sdk.core.model;

/**
 * A venue (mod_venue): its map id, its config JSON and its bounds, given as
 * "minLat,minLon,maxLat,maxLon".
 */
public class Venue {
    private final int id;
    private final Integer mapId;
    private final String name;
    private final String config;
    private final String bounds;

    public Venue(int id, Integer mapId, String name, String config, String bounds) {
        this.id = id;
        this.mapId = mapId;
        this.name = name;
        this.config = config;
        this.bounds = bounds;
    }

    public int getID() {
        return id;
    }

    public Integer getMapID() {
        return mapId;
    }

    public String getName() {
        return name;
    }

    public String getConfig() {
        return config;
    }

    /**
     * True when the location lies within the venue's bounds; false without valid bounds.
     */
    public boolean isLocationInside(LocationCoordinate location) {
        // A null bounds string becomes an empty array, so it fails the length check below, as does
        // a string with more or fewer than four parts.
        String[] values = (bounds == null) ? new String[0] : bounds.split(",");
        if (location == null || values.length != 4) {
            return false;
        }
        try {
            // Both limits are inclusive and the order matters: values[0] and values[2] bound
            // latitude, values[1] and values[3] longitude. With bounds "10,20,11,21", a point at
            // 10,20.5 is inside and a point at 11.01,20.5 is not.
            return location.getLatitude() >= Double.parseDouble(values[0].trim())
                    && location.getLongitude() >= Double.parseDouble(values[1].trim())
                    && location.getLatitude() <= Double.parseDouble(values[2].trim())
                    && location.getLongitude() <= Double.parseDouble(values[3].trim());
        } catch (NumberFormatException e) {
            // A single part that is not a number makes the whole test false.
            return false;
        }
    }
}
