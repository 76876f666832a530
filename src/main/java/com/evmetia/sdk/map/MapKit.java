package com.evmetia.sdk.map;

import android.content.Context;
import android.util.Log;

import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.core.interfaces.IEvmetiaSdk;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.dao.MapDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the licensed maps and the loaded one. The map renderer and the routing engine are not
 * part of this build: route distances are straight lines between places.
 */
public class MapKit {
    private static final List<MapInfo> mapInfoList = new ArrayList<>();
    private static Integer loadedMapId = null;

    public static synchronized void init(IEvmetiaSdk sdk, List<MapInfo> mapList) {
        mapInfoList.clear();
        mapInfoList.addAll(mapList);
    }

    public static synchronized void shutdown() {
        mapInfoList.clear();
        loadedMapId = null;
    }

    /**
     * Returns the id of the first licensed map, -1 without any.
     */
    public static synchronized int getDefaultMapId() {
        return mapInfoList.isEmpty() ? -1 : mapInfoList.get(0).getMapId();
    }

    public static synchronized MapInfo getMapInfoForId(int mapId) {
        for (MapInfo mapInfo : mapInfoList) {
            if (mapInfo.getMapId() == mapId) {
                return mapInfo;
            }
        }
        return null;
    }

    public static synchronized void loadMap(Context context, Integer mapId) {
        Log.d(Config.TAG, "MapKit.loadMap: " + mapId);
        loadedMapId = mapId;
    }

    public static synchronized Integer getLoadedMapId() {
        return loadedMapId;
    }

    /**
     * Calculates the distance from the callback's start (a LocationCoordinate) to each of its
     * destination places of the given map: NaN where a place is unknown or has no location.
     * onEnd is always called last, also after onError.
     */
    public static void getRouteDistance(int venueMapId, GetRouteDistanceCallback callback) {
        callback.onInit();
        MapDao mapDao = new MapDao(venueMapId);
        Venue venue = mapDao.getVenueByMapId(venueMapId);
        if (venue == null) {
            callback.onError("No venue for map ID " + venueMapId);
        } else {
            Map<String, Place> places = new HashMap<>();
            for (Place place : mapDao.getPlacesInVenue(venue.getID())) {
                places.put(place.getMapID(), place);
            }
            Object start = callback.provideStart();
            List<String> destinations = callback.provideDestinations();
            callback.onStart();

            List<Double> distances = new ArrayList<>();
            for (String destinationId : destinations) {
                Place place = places.get(destinationId);
                boolean reachable = start instanceof LocationCoordinate && place != null && place.getLocation() != null;
                distances.add(reachable ? ((LocationCoordinate) start).distanceTo(place.getLocation()) : Double.NaN);
            }
            callback.onDistanceCalculated(start, destinations, distances);
        }
        callback.onEnd();
    }

    public interface GetRouteDistanceCallback {
        void onInit();

        void onError(String error);

        Object provideStart();

        List<String> provideDestinations();

        void onStart();

        void onDistanceCalculated(Object provideStart, List<String> provideDestination, List<Double> distances);

        void onEnd();
    }
}
