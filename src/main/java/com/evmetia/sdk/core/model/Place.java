package com.evmetia.sdk.core.model;

import java.io.Serializable;

/**
 * A place of a venue (mod_place). Its map id is the place's id within its map.
 */
public class Place implements Serializable {
    private final int venueId;
    private final String mapId;
    private final String name;
    private final String category;
    private final LocationCoordinate location;

    public Place(int venueId, String mapId, String name, String category, LocationCoordinate location) {
        this.venueId = venueId;
        this.mapId = mapId;
        this.name = name;
        this.category = category;
        this.location = location;
    }

    public int getVenueID() {
        return venueId;
    }

    public String getMapID() {
        return mapId;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Returns the place's location, or null when it has none.
     */
    public LocationCoordinate getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return mapId + " - " + name;
    }
}
