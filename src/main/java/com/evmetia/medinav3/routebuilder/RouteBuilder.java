package com.evmetia.medinav3.routebuilder;

import android.content.Context;

import com.evmetia.medinav3.App;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.dao.MapDao;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a route from a start (a place or a location) to a destination place, through the
 * venue's parking and registration places where the config asks for them.
 */
public class RouteBuilder {
    private Serializable start;
    private Place destination;
    private Place parkingWaypoint;
    private Place registrationWaypoint;

    public void addStart(Place place) {
        start = place;
    }

    public void addStart(LocationCoordinate location) {
        start = location;
    }

    public void addDestination(Place place) {
        destination = place;
    }

    /**
     * With registration_waypoint_enabled, the route passes the destination venue's registration
     * place before the destination.
     */
    public void addRegistrationWaypoint(Context context, Place destinationPlace) {
        if (App.config().getBoolean("registration_waypoint_enabled", false)) {
            registrationWaypoint = findPlace(destinationPlace.getVenueID(), "registration");
        }
    }

    /**
     * With CONFIG_PARKING_PLANNER_ENABLED and a start location outside the destination venue, the
     * route goes to the venue's parking place first.
     */
    public void addParkingWaypoint() {
        if (App.config().getBoolean("CONFIG_PARKING_PLANNER_ENABLED", false)
                && start instanceof LocationCoordinate && destination != null) {
            Venue venue = new MapDao().getVenue(destination.getVenueID());
            if (venue != null && !venue.isLocationInside((LocationCoordinate) start)) {
                parkingWaypoint = findPlace(venue.getID(), "parking");
            }
        }
    }

    /**
     * Returns the route, or null without a start or a destination.
     */
    public RouteEx build() {
        if (start == null || destination == null) {
            return null;
        }
        List<Serializable> points = new ArrayList<>();
        points.add(start);
        if (parkingWaypoint != null) {
            points.add(parkingWaypoint);
        }
        if (registrationWaypoint != null) {
            points.add(registrationWaypoint);
        }
        points.add(destination);
        return new RouteEx(points);
    }

    private static Place findPlace(int venueId, String category) {
        for (Place place : new MapDao().getPlacesInVenue(venueId)) {
            if (category.equalsIgnoreCase(place.getCategory())) {
                return place;
            }
        }
        return null;
    }
}
