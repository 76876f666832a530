/*
 * Each public getter builds a WHERE clause with ? placeholders and hands it to queryVenues or
 * queryPlaces, and both go through query. query adds the map filter when the DAO was built with a
 * map id and appends ORDER BY id, so the single-row getters return the matching row with the
 * lowest id, or null when none matches.
 */
package com.evmetia.sdk.data.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.DataKit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads venues and places from the map database: of every map, or of one map only. Without an
 * open database there are no rows.
 */
public class MapDao {
    /**
     * Kept as a string because it is bound as a query argument; null means no map filter.
     */
    private final String mapId;

    public MapDao() {
        mapId = null;
    }

    public MapDao(int mapId) {
        this.mapId = String.valueOf(mapId);
    }

    public List<Venue> getVenues() {
        // An always-true condition, so query can still append AND plus the map filter.
        return queryVenues("1 = 1");
    }

    public Venue getVenue(int id) {
        return first(queryVenues("id = ?", String.valueOf(id)));
    }

    public Venue getVenueByMapId(int venueMapId) {
        // With a filtering DAO, the map condition is the same map_id test, so new
        // MapDao(5).getVenueByMapId(7) asks for map_id = 7 AND map_id = 5 and finds nothing.
        return first(queryVenues("map_id = ?", String.valueOf(venueMapId)));
    }

    public Place getPlaceByExternalId(String externalId) {
        return first(queryPlaces("external_id = ?", externalId));
    }

    public Place getPlaceInVenueByMapId(int venueId, String placeMapId) {
        return first(queryPlaces("venue_id = ? AND map_id = ?", String.valueOf(venueId), placeMapId));
    }

    public List<Place> getPlacesInVenue(int venueId) {
        return queryPlaces("venue_id = ?", String.valueOf(venueId));
    }

    private List<Venue> queryVenues(String where, String... args) {
        List<Venue> venues = new ArrayList<>();
        // For venues, the map filter tests mod_venue.map_id directly.
        try (Cursor cursor = query("SELECT id, map_id, name, config, bounds FROM mod_venue WHERE " + where,
                "map_id = ?", args)) {
            while (cursor != null && cursor.moveToNext()) {
                venues.add(new Venue(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4)));
            }
        }
        return venues;
    }

    private List<Place> queryPlaces(String where, String... args) {
        List<Place> places = new ArrayList<>();
        // A place's map_id is its own id within the map, so the map filter goes through the venue:
        // only places whose venue belongs to this map match.
        try (Cursor cursor = query("SELECT venue_id, map_id, name, category, lat, lon, alt FROM mod_place WHERE " + where,
                "venue_id IN (SELECT id FROM mod_venue WHERE map_id = ?)", args)) {
            while (cursor != null && cursor.moveToNext()) {
                // Only latitude and longitude are checked for NULL; a missing coordinate leaves
                // the place without a location.
                LocationCoordinate location = (cursor.isNull(4) || cursor.isNull(5)) ? null
                        : new LocationCoordinate(cursor.getDouble(4), cursor.getDouble(5), cursor.getDouble(6));
                places.add(new Place(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), location));
            }
        }
        return places;
    }

    /**
     * Runs the query, narrowed to this DAO's map when it has one, ordered by id.
     */
    private Cursor query(String sql, String mapCondition, String[] args) {
        SQLiteDatabase database = DataKit.getDatabase();
        if (database == null) {
            // The cursor is then null; try-with-resources skips close for a null resource, and the
            // callers' loops check for null, so they return empty lists.
            return null;
        }
        // Copies args into a growable list, because the list from Arrays.asList cannot take the
        // added map id.
        List<String> values = new ArrayList<>(Arrays.asList(args));
        if (mapId != null) {
            // The map id is bound last, matching where its ? sits after the caller's conditions;
            // for example, venue_id = ? AND venue_id IN (… map_id = ?) binds [venueId, mapId].
            sql += " AND " + mapCondition;
            values.add(mapId);
        }
        // Both tables have an id column, so ORDER BY id works for places too, even though the
        // places query does not select it.
        return database.rawQuery(sql + " ORDER BY id", values.toArray(new String[0]));
    }

    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }
}
