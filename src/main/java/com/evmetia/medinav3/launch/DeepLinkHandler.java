/*
 * Turns an incoming Android link into a DeepLinkRequest, then acts on it by opening the matching
 * screen. parseIntent passes the intent's data URI to parseUri. parseUri checks the scheme and
 * reads the request type from the host, or from the last path segment of an http or https link. It
 * then hands the URI to one getRequest* builder, which checks that type's required query
 * parameters and copies them into the request. handleDeepLink finds the venue, switches the app to
 * it through loadVenue when needed, and starts the activity for the request type, finishing the
 * caller when asked.
 */
package com.evmetia.medinav3.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.routebuilder.RouteBuilder;
import com.evmetia.medinav3.routebuilder.RouteEx;
import com.evmetia.medinav3.utils.LocationUtils;
import com.evmetia.sdk.analytics.AnalyticsKit;
import com.evmetia.sdk.analytics.enums.AnalyticsEventType;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.map.MapKit;

/**
 * MediNav Deep Link handler
 * Format: {scheme}://{request_type}?{required_parameters}
 * HTTP(S) links use the last path segment as the request type.
 *
 * Supported requests:
 *  Map - /map?(map_id|external_map_id)
 *  Route - /route?venue_map_id&src_map_id&dest_map_id
 *  Meet Me - /meetme?venue_map_id&dest_lla&profile_name
 *  Goto - /goto?venue_map_id&dest_map_id
 *  Home - /home
 */
public class DeepLinkHandler {
    /**
     * Tag for the meet-me coordinate logs; the other log lines in this class use the fixed tag
     * "MEDINAV_SDK".
     */
    private static final String TAG = DeepLinkHandler.class.getSimpleName();

    //URI Params
    private final String PARAM_MAP_ID = "map_id";
    /**
     * Each name is both a query parameter key in the URI and the key under which the value is
     * stored in, and later read from, the DeepLinkRequest parameter map. Renaming one changes both
     * the accepted link format and the lookups in handleDeepLink.
     */
    private final String PARAM_VENUE_MAP_ID = "venue_map_id";
    private final String PARAM_SRC_MAP_ID = "src_map_id";
    private final String PARAM_DEST_MAP_ID = "dest_map_id";
    private final String PARAM_DEST_LLA = "dest_lla";
    private final String PARAM_PROFILE_NAME = "profile_name";
    private final String PARAM_EXTERNAL_ID = "external_map_id";

    /**
     * Used for the custom scheme string resource, the toast message strings and the registration
     * waypoint of built routes.
     */
    @NonNull private final Context context;
    private DeepLinkRequest deepLinkRequest;

    public DeepLinkHandler(@NonNull Context context) {
        this.context = context;
    }

    @Nullable
    public DeepLinkRequest getRequest() {
        return deepLinkRequest;
    }

    public void setRequest(@Nullable DeepLinkRequest deepLinkRequest) {
        this.deepLinkRequest = deepLinkRequest;
    }

    /**
     * Returns null when the intent carries no data URI; otherwise the result is exactly that of
     * parseUri.
     */
    @Nullable
    public DeepLinkRequest parseIntent(@NonNull Intent intent) {
        final Uri uri = intent.getData();

        if (uri == null) {
            return null;
        }

        return parseUri(uri);
    }

    /**
     * Returns null in five cases: a scheme that is neither the custom one nor http/https, a
     * missing request type, a request other than home with no query string, an unknown request
     * type, or parameters that the type's builder rejects.
     */
    @Nullable
    public DeepLinkRequest parseUri(@NonNull Uri uri) {
        String scheme = uri.getScheme();
        boolean schemeValid = false;
        boolean isHttpRequest = false;

        if (scheme != null && !TextUtils.isEmpty(scheme)) {
            // With CONFIG_SDK_LIBRARY_APP set, the custom scheme is always "medinav"; otherwise it
            // comes from the deep_links_scheme string resource. Both comparisons ignore case.
            if (App.config().getBoolean("CONFIG_SDK_LIBRARY_APP", false)) {
                schemeValid = scheme.equalsIgnoreCase("medinav");
            } else {
                schemeValid = scheme.equalsIgnoreCase(context.getString(R.string.deep_links_scheme));
            }
        }

        //Try http links
        if (!schemeValid && scheme != null) {
            // Reached only when the custom scheme did not match, so http and https links are
            // accepted whatever the configuration.
            if (scheme.equalsIgnoreCase("https") || scheme.equalsIgnoreCase("http")) {
                isHttpRequest = true;
                schemeValid = true;
            }
        }

        if (!schemeValid) {
            return null;
        }

        String host;

        if (isHttpRequest) {
            host = uri.getLastPathSegment();
        } else {
            host = uri.getHost();
        }

        if (host == null || TextUtils.isEmpty(host)) {
            return null;
        }

        // Home is the only type that may come without a query string, because its builder falls
        // back to the default venue.
        if (TextUtils.isEmpty(uri.getQuery())) {
            //Make sure non query requests are allowed
            if (!host.equalsIgnoreCase("home")) {
                return null;
            }
        }

        // Type names match ignoring case; a name that matches none of the five leaves the request
        // null.
        DeepLinkRequest dlRequest = null;

        //Parse HOST
        if (host.equalsIgnoreCase("map")) {
            dlRequest = getRequestMap(uri);
        } else if (host.equalsIgnoreCase("route")) {
            dlRequest = getRequestRoute(uri);
        } else if (host.equalsIgnoreCase("meetme")) {
            dlRequest = getRequestMeetMe(uri);
        } else if (host.equalsIgnoreCase("goto")) {
            dlRequest = getRequestGoto(uri);
        } else if (host.equalsIgnoreCase("home")) {
            dlRequest = getRequestHome(uri);
        }

        return dlRequest;
    }

    /**
     * Accepts the link when map_id or external_map_id is present; venue_map_id is optional. Absent
     * parameters are still stored as null values, so getParamValue returns null for them. Any
     * exception during parsing makes the result null.
     */
    @Nullable
    private DeepLinkRequest getRequestMap(@NonNull Uri uri) {
        DeepLinkRequest dlRequest = null;

        try {
            String venueMapId = uri.getQueryParameter(PARAM_VENUE_MAP_ID);
            String mapId = uri.getQueryParameter(PARAM_MAP_ID);
            String externalId = uri.getQueryParameter(PARAM_EXTERNAL_ID);

            if (TextUtils.isEmpty(mapId) && TextUtils.isEmpty(externalId)) {
                Log.e("MEDINAV_SDK", "Invalid or missing deep link parameters for /map request: " + uri.getQuery());
                return null;
            }

            dlRequest = new DeepLinkRequest();
            dlRequest.setType(DeepLinkHandler.RequestType.MAP);
            dlRequest.addParam(PARAM_VENUE_MAP_ID, venueMapId);
            dlRequest.addParam(PARAM_MAP_ID, mapId);
            dlRequest.addParam(PARAM_EXTERNAL_ID, externalId);
        } catch (Exception e) {
            //Leave it null
        }

        return dlRequest;
    }

    /**
     * venue_map_id, src_map_id and dest_map_id must all be non-empty, or the result is null.
     */
    @Nullable
    private DeepLinkRequest getRequestRoute(@NonNull Uri uri) {
        DeepLinkRequest dlRequest = null;

        try {
            String venueMapId = uri.getQueryParameter(PARAM_VENUE_MAP_ID);
            String srcMapId = uri.getQueryParameter(PARAM_SRC_MAP_ID);
            String destMapId = uri.getQueryParameter(PARAM_DEST_MAP_ID);

            if (TextUtils.isEmpty(srcMapId) || TextUtils.isEmpty(destMapId) || TextUtils.isEmpty(venueMapId)) {
                Log.e("MEDINAV_SDK", "Invalid or missing deep link parameters for /route request: " + uri.getQuery());
                return null;
            }

            dlRequest = new DeepLinkRequest();
            dlRequest.setType(DeepLinkHandler.RequestType.ROUTE);
            dlRequest.addParam(PARAM_VENUE_MAP_ID, venueMapId);
            dlRequest.addParam(PARAM_SRC_MAP_ID, srcMapId);
            dlRequest.addParam(PARAM_DEST_MAP_ID, destMapId);
        } catch (Exception e) {
            //Leave it null
        }

        return dlRequest;
    }

    /**
     * Needs venue_map_id, dest_lla and profile_name. dest_map_id is not copied, so requests built
     * here reach the meet-me case of handleDeepLink with only the coordinate to go on.
     */
    @Nullable
    private DeepLinkRequest getRequestMeetMe(@NonNull Uri uri) {
        DeepLinkRequest dlRequest = null;

        try {
            String venueMapId = uri.getQueryParameter(PARAM_VENUE_MAP_ID);
            String locationLLA = uri.getQueryParameter(PARAM_DEST_LLA);
            String profileName = uri.getQueryParameter(PARAM_PROFILE_NAME);

            if (TextUtils.isEmpty(locationLLA) || TextUtils.isEmpty(venueMapId) || TextUtils.isEmpty(profileName)) {
                Log.e("MEDINAV_SDK", "Invalid or missing deep link parameters for /meetme request: " + uri.getQuery());
                return null;
            }

            dlRequest = new DeepLinkRequest();
            dlRequest.setType(DeepLinkHandler.RequestType.MEET_ME);
            dlRequest.addParam(PARAM_VENUE_MAP_ID, venueMapId);
            dlRequest.addParam(PARAM_DEST_LLA, locationLLA);
            dlRequest.addParam(PARAM_PROFILE_NAME, profileName);
        } catch (Exception e) {
            //Leave it null
        }

        return dlRequest;
    }

    /**
     * Needs venue_map_id and dest_map_id; the start point is not part of the link and is taken
     * from the current location in handleDeepLink.
     */
    @Nullable
    private DeepLinkRequest getRequestGoto(@NonNull Uri uri) {
        DeepLinkRequest dlRequest = null;

        try {
            String venueMapId = uri.getQueryParameter(PARAM_VENUE_MAP_ID);
            String destMapId = uri.getQueryParameter(PARAM_DEST_MAP_ID);

            if (TextUtils.isEmpty(destMapId) || TextUtils.isEmpty(venueMapId)) {
                Log.e("MEDINAV_SDK", "Invalid or missing deep link parameters for /goto request: " + uri.getQuery());
                return null;
            }

            dlRequest = new DeepLinkRequest();
            dlRequest.setType(DeepLinkHandler.RequestType.GOTO);
            dlRequest.addParam(PARAM_VENUE_MAP_ID, venueMapId);
            dlRequest.addParam(PARAM_DEST_MAP_ID, destMapId);
        } catch (Exception e) {
            //Leave it null
        }

        return dlRequest;
    }

    /**
     * Does not reject the link for missing parameters. With no venue_map_id it stores the default
     * map ID as text, so a default of 7 is stored as "7" and parsed back in handleDeepLink.
     */
    @Nullable
    private DeepLinkRequest getRequestHome(@NonNull Uri uri) {
        DeepLinkRequest dlRequest = null;

        try {
            String venueMapId = uri.getQueryParameter(PARAM_VENUE_MAP_ID);

            if (TextUtils.isEmpty(venueMapId)) {
                int defaultMapId = MapKit.getDefaultMapId();
                Log.d("MEDINAV_SDK", "Using default venue map ID (" + defaultMapId + ") for /home request: " + uri.getQuery());
                venueMapId = String.valueOf(defaultMapId);
            }

            dlRequest = new DeepLinkRequest();
            dlRequest.setType(DeepLinkHandler.RequestType.HOME);
            dlRequest.addParam(PARAM_VENUE_MAP_ID, venueMapId);
        } catch (Exception e) {
            //Leave it null
        }

        return dlRequest;
    }

    public void handleDeepLinkAndFinish(@NonNull Activity caller, @NonNull DeepLinkRequest dlRequest) {
        //activity closes after deep link handling
        handleDeepLink(caller, dlRequest, true);
    }

    /**
     * Resolves the venue, loads it, then starts one activity chosen by request type. When no venue
     * is found, the method returns without starting anything and without finishing the caller,
     * whatever finishActivity says. Otherwise, whether the caller finishes depends on the case.
     */
    public void handleDeepLink(@NonNull Activity caller, @NonNull DeepLinkRequest dlRequest, boolean finishActivity) {
        //Get venue
        String venueMapId = dlRequest.getParamValue(PARAM_VENUE_MAP_ID);

        //Get venue by external ID
        if (TextUtils.isEmpty(venueMapId)) {
            // With no venue_map_id, the venue comes from the place with this external ID. Of the
            // requests the builders produce, only /map can get here without a venue ID; the others
            // require one or, for home, fill in the default.
            String externalMapId = dlRequest.getParamValue(PARAM_EXTERNAL_ID);

            if (!TextUtils.isEmpty(externalMapId)) {
                MapDao mapDao = new MapDao();
                Place place = mapDao.getPlaceByExternalId(externalMapId);

                if (place != null) {
                    Venue venue = mapDao.getVenue(place.getVenueID());
                    if (venue != null) {
                        venueMapId = String.valueOf(venue.getMapID());
                    }
                }
            }
        }

        if (TextUtils.isEmpty(venueMapId)) {
            Log.e("MEDINAV_SDK", "handleDeepLink: undefined request venue ID");
            Log.e("MEDINAV_SDK", dlRequest.toString());
            return;
        }

        //Load venue data; an id that is not a number finds no venue
        Venue venue = null;
        try {
            // parseInt throws both for text that is not a number and for numbers outside the int
            // range, such as "99999999999". Either way the venue stays null and the early return
            // below follows.
            venue = new MapDao().getVenueByMapId(Integer.parseInt(venueMapId));
        } catch (NumberFormatException e) {
            //Leave it null
        }
        if (venue == null) {
            Log.e("MEDINAV_SDK", "handleDeepLink: undefined venue for map ID = " + venueMapId);
            Log.e("MEDINAV_SDK", dlRequest.toString());
            return;
        }

        // Must run before the switch. It makes this venue the selected map, and the MapDao objects
        // and map_id extras below read App.helper().getSelectedMapId().
        loadVenue(venue);

        Intent intent;

        switch (dlRequest.getType()) {
            case MAP: {
                final MapDao mapDao = new MapDao(App.helper().getSelectedMapId());

                Place place = null;

                // map_id wins when both IDs are present. map_id is looked up only within the
                // resolved venue, while external_map_id is looked up with no venue filter.
                if (!TextUtils.isEmpty(dlRequest.getParamValue(PARAM_MAP_ID))) {
                    String mapId = dlRequest.getParamValue(PARAM_MAP_ID);
                    place = mapDao.getPlaceInVenueByMapId(venue.getID(), mapId);
                } else if (!TextUtils.isEmpty(dlRequest.getParamValue(PARAM_EXTERNAL_ID))) {
                    String externalId = dlRequest.getParamValue(PARAM_EXTERNAL_ID);
                    place = mapDao.getPlaceByExternalId(externalId);
                }

                // With no matching place, nothing is started and the caller is not finished.
                if (place != null) {
                    Class activity = App.factory().get(BaseClassFactory.CLASS_PLACE_PROFILE_ACTIVITY);
                    intent = new Intent(caller, activity);
                    intent.putExtra("place", place);
                    intent.putExtra("startedFromDeepLink", true);
                    // setFlags replaces any flags already set. CLEAR_TOP closes the activities
                    // above the target when the target is already in the task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    caller.startActivity(intent);

                    if (finishActivity) {
                        caller.finish();
                    }
                }
            }
            break;
            case ROUTE: {
                final MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
                // Both ends are looked up by map ID within the resolved venue. If either is not
                // found, the case ends silently and leaves the caller open.
                Place startPlace = mapDao.getPlaceInVenueByMapId(venue.getID(), dlRequest.getParamValue(PARAM_SRC_MAP_ID));
                Place destinationPlace = mapDao.getPlaceInVenueByMapId(venue.getID(), dlRequest.getParamValue(PARAM_DEST_MAP_ID));

                if (startPlace != null && destinationPlace != null) {
                    RouteBuilder routeBuilder = (RouteBuilder) App.factory().build(BaseClassFactory.CLASS_ROUTE_BUILDER);
                    routeBuilder.addStart(startPlace);
                    routeBuilder.addDestination(destinationPlace);
                    routeBuilder.addRegistrationWaypoint(context, destinationPlace);
                    routeBuilder.addParkingWaypoint();
                    final RouteEx selectedRoute = routeBuilder.build();

                    // A null route, a null leg list or an empty one counts as failure. The user
                    // sees a toast, and break leaves the switch without starting an activity or
                    // finishing the caller.
                    if (selectedRoute == null || selectedRoute.getLegList() == null || selectedRoute.getLegList().isEmpty()) {
                        Log.e("MEDINAV_SDK", "Route creation failed or doesn't have any legs." + selectedRoute);
                        Toast.makeText(App.get(), context.getString(R.string.unable_to_calculate_route), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    selectedRoute.dump();
                    selectedRoute.compact();
                    selectedRoute.dump();

                    Class activity = App.factory().get(BaseClassFactory.CLASS_MAP_ROUTE_ACTIVITY);
                    intent = new Intent(caller, activity);
                    intent.putExtra("route", selectedRoute);
                    // With no last location from LocationUtils, the route screen starts at leg 0
                    // in the map mode the route requires. When a location exists, it opens in
                    // "inside" mode with no leg index extra.
                    if (LocationUtils.getLastLocation(caller, true) == null) {
                        intent.putExtra("routeLegIndex", 0);
                        intent.putExtra("mapMode", selectedRoute.getRequiredMapMode());
                    } else {
                        intent.putExtra("mapMode", "inside");
                    }
                    // This is the venue's map ID, because loadVenue selected it above.
                    intent.putExtra("map_id", App.helper().getSelectedMapId());
                    intent.putExtra("startedFromDeepLink", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    caller.startActivity(intent);

                    if (finishActivity) {
                        caller.finish();
                    }
                }
            }
            break;
            case MEET_ME: {
                // Built from dest_lla, then marked inside or outside by asking the venue whether
                // the point lies within it.
                LocationCoordinate locationCoordinate = null;
                if (!TextUtils.isEmpty(dlRequest.getParamValue(PARAM_DEST_LLA))) {
                    String strLLA = dlRequest.getParamValue(PARAM_DEST_LLA);
                    // Exactly three comma-separated numbers, passed to LocationCoordinate in
                    // order. For example, "1.5,2.5,3" gives 1.5, 2.5 and 3.0. Any other count,
                    // or a part that is not a number, leaves the coordinate null.
                    String[] coordinates = strLLA.split(",");
                    if (coordinates.length == 3) {
                        try {
                            locationCoordinate = new LocationCoordinate(Double.parseDouble(coordinates[0]), Double.parseDouble(coordinates[1]), Double.parseDouble(coordinates[2]));
                            locationCoordinate.setInside(venue.isLocationInside(locationCoordinate));
                        } catch (NumberFormatException e) {
                            Log.e(TAG, "Deep link coordinates are not numbers");
                        }
                    } else {
                        Log.e(TAG, "Deep link coordinates are not complete");
                    }
                } else {
                    Log.w(TAG, "deep link meet me contains no coordinates");
                }

                // Set only for a non-empty dest_map_id. The mapId extra below reads the parameter
                // again rather than this variable.
                String mapId = null;
                if (!TextUtils.isEmpty(dlRequest.getParamValue(PARAM_DEST_MAP_ID))) {
                    mapId = dlRequest.getParamValue(PARAM_DEST_MAP_ID);
                }

                // The meet-me screen opens when a coordinate or a destination map ID is known; its
                // coordinates extra is null when only the map ID is present.
                if (locationCoordinate != null || mapId != null) {
                    Class activity = App.factory().get(BaseClassFactory.CLASS_MEETME_PROFILE_ACTIVITY);
                    intent = new Intent(caller, activity);
                    intent.putExtra("startedFromDeepLink", true);
                    intent.putExtra("profileName", dlRequest.getParamValue(PARAM_PROFILE_NAME));
                    intent.putExtra("coordinates", locationCoordinate);
                    intent.putExtra("mapId", dlRequest.getParamValue(PARAM_DEST_MAP_ID));

                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    caller.startActivity(intent);
                } else {
                    Log.w(TAG, "deep link meet me contains no coordinates");
                }

                // Unlike the other cases, the caller finishes here even when no activity was
                // started.
                if (finishActivity) {
                    caller.finish();
                }
            }
            break;
            case GOTO: {
                final MapDao mapDao = new MapDao(App.helper().getSelectedMapId());
                // The start point is the location provider's last outside location, with the
                // Android provider's last location as fallback. With neither, the user sees a
                // toast and the method returns, finishing the caller only when finishActivity is
                // true.
                LocationCoordinate lla = LocationKit.getLocationProvider().getLastOutsideLocation();
                if (lla == null) {
                    lla = LocationUtils.getLastLocationFromAndroidProvider();
                    if (lla == null) {
                        Toast.makeText(App.get(), context.getString(R.string.unable_to_detect_current_location), Toast.LENGTH_SHORT).show();
                        if (finishActivity) {
                            caller.finish();
                        }
                        return;
                    }
                }
                // From here the case matches ROUTE, except that the start is a coordinate rather
                // than a place. A destination that is not found ends the case without finishing
                // the caller.
                Place destinationPlace = mapDao.getPlaceInVenueByMapId(venue.getID(), dlRequest.getParamValue(PARAM_DEST_MAP_ID));

                if (destinationPlace != null) {
                    RouteBuilder routeBuilder = (RouteBuilder) App.factory().build(BaseClassFactory.CLASS_ROUTE_BUILDER);
                    routeBuilder.addStart(lla);
                    routeBuilder.addDestination(destinationPlace);
                    routeBuilder.addRegistrationWaypoint(context, destinationPlace);
                    routeBuilder.addParkingWaypoint();
                    final RouteEx selectedRoute = routeBuilder.build();

                    if (selectedRoute == null || selectedRoute.getLegList() == null || selectedRoute.getLegList().isEmpty()) {
                        Log.e("MEDINAV_SDK", "Route creation failed or doesn't have any legs." + selectedRoute);
                        Toast.makeText(App.get(), context.getString(R.string.unable_to_calculate_route), Toast.LENGTH_SHORT).show();
                        break;
                    }

                    selectedRoute.dump();
                    selectedRoute.compact();
                    selectedRoute.dump();

                    Class activity = App.factory().get(BaseClassFactory.CLASS_MAP_ROUTE_ACTIVITY);
                    intent = new Intent(caller, activity);
                    intent.putExtra("route", selectedRoute);
                    if (LocationUtils.getLastLocation(caller, true) == null) {
                        intent.putExtra("routeLegIndex", 0);
                        intent.putExtra("mapMode", selectedRoute.getRequiredMapMode());
                    } else {
                        intent.putExtra("mapMode", "inside");
                    }
                    intent.putExtra("map_id", App.helper().getSelectedMapId());
                    intent.putExtra("startedFromDeepLink", true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    caller.startActivity(intent);

                    if (finishActivity) {
                        caller.finish();
                    }
                }
            }
            break;
            case HOME: {
                // Opens the main drawer screen with the initial target from the UI configuration;
                // the request's venue ID takes effect only through loadVenue above.
                Class activity = App.factory().get(BaseClassFactory.CLASS_MAIN_DRAWER_ACTIVITY);
                intent = new Intent(caller, activity);
                intent.putExtra("startedFromDeepLink", true);
                intent.putExtra("startedFromLauncherScreen", true);
                intent.putExtra("initialTarget", App.ui().getGeneral().getInitialTarget());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                caller.startActivity(intent);

                if (finishActivity) {
                    caller.finish();
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Does nothing when the venue's map is already selected. Otherwise, in order, it selects the
     * new map ID and sets the analytics client ID from that map's info, keeping the old ID when
     * there is no map info. It then loads the map, re-initialises the local UI and logs an OpenApp
     * event.
     */
    private void loadVenue(@NonNull Venue venue) {
        //Switch venue when not equal
        if (venue.getMapID().intValue() != App.helper().getSelectedMapId()) {
            App.helper().setSelectedMapId(venue.getMapID());

            MapInfo mapInfo = MapKit.getMapInfoForId(venue.getMapID());

            if (mapInfo != null) {
                AnalyticsKit.APP_CLIENT_ID = mapInfo.getAnalyticsId();
            }

            MapKit.loadMap(App.get(), venue.getMapID());
            App.ui().initLocalUi();

            AnalyticsKit.logEvent(AnalyticsEventType.OpenApp);
        }
    }

    //README - /map must have either map_id or external_map_id parameters.

    public enum RequestType {
        /**
         * Each value is produced by exactly one builder called from parseUri and handled by one
         * case in handleDeepLink.
         */
        MAP,
        ROUTE,
        MEET_ME,
        GOTO,
        HOME
    }
}
