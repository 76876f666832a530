/*
 * Maps six integer ids to the library's activity and route-builder classes. get returns the class,
 * for Intents; build creates an instance through get, so a subclass that overrides get changes
 * both.
 */
package com.evmetia.medinav3;

import com.evmetia.medinav3.routebuilder.RouteBuilder;
import com.evmetia.medinav3.ui.CampusSelectionActivity;
import com.evmetia.medinav3.ui.MainDrawerActivity;
import com.evmetia.medinav3.ui.MapRouteActivity;
import com.evmetia.medinav3.ui.MeetMeProfileActivity;
import com.evmetia.medinav3.ui.PlaceProfileActivity;

/**
 * Names the classes the library opens or builds, so that an app can swap them.
 */
public class BaseClassFactory {
    public static final int CLASS_PLACE_PROFILE_ACTIVITY = 1;
    public static final int CLASS_MAP_ROUTE_ACTIVITY = 2;
    public static final int CLASS_MEETME_PROFILE_ACTIVITY = 3;
    public static final int CLASS_MAIN_DRAWER_ACTIVITY = 4;
    public static final int CLASS_CAMPUS_SELECTION_ACTIVITY = 5;
    public static final int CLASS_ROUTE_BUILDER = 6;

    public Class get(int classId) {
        switch (classId) {
            case CLASS_PLACE_PROFILE_ACTIVITY:
                return PlaceProfileActivity.class;
            case CLASS_MAP_ROUTE_ACTIVITY:
                return MapRouteActivity.class;
            case CLASS_MEETME_PROFILE_ACTIVITY:
                return MeetMeProfileActivity.class;
            case CLASS_MAIN_DRAWER_ACTIVITY:
                return MainDrawerActivity.class;
            case CLASS_CAMPUS_SELECTION_ACTIVITY:
                return CampusSelectionActivity.class;
            case CLASS_ROUTE_BUILDER:
                return RouteBuilder.class;
            default:
                // An unknown id fails at once instead of returning null.
                throw new IllegalArgumentException("Unknown class id " + classId);
        }
    }

    /**
     * Returns a new instance of the class.
     */
    public Object build(int classId) {
        try {
            // The class needs a no-argument constructor. An activity class built this way is only
            // a plain object, not a started screen.
            return get(classId).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // Reflection failures, such as a missing or inaccessible constructor or one that
            // throws, are rethrown unchecked with the cause kept.
            throw new IllegalStateException("Unable to build class id " + classId, e);
        }
    }
}
