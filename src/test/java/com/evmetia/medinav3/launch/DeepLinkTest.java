/*
 * Drives deep links end to end. setUp seeds two venues with places and initialises MapKit with
 * their map infos. open() passes a link through the launcher and the permissions screen and
 * returns the next started screen, or null if none starts. The tests check screens and extras for
 * map, route, meet-me, goto and home links, the fallback to campus selection, and
 * DeepLinkHandler's parsing rules called directly.
 */
package com.evmetia.medinav3.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.routebuilder.RouteEx;
import com.evmetia.medinav3.ui.CampusSelectionActivity;
import com.evmetia.medinav3.ui.MainDrawerActivity;
import com.evmetia.medinav3.ui.MapRouteActivity;
import com.evmetia.medinav3.ui.MeetMeProfileActivity;
import com.evmetia.medinav3.ui.PlaceProfileActivity;
import com.evmetia.sdk.TestData;
import com.evmetia.sdk.analytics.AnalyticsKit;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.data.DataKit;
import com.evmetia.sdk.map.MapKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestData.openDatabase();
        // Venue 1 is map 100, North, with initial target search; venue 2 is map 200, South, with
        // initial target Toys. These targets later come back as the initialTarget extra.
        TestData.venue(1, 100, "North", "{\"general\":{\"initial_target\":\"search\"}}", "10,10,11,11");
        TestData.venue(2, 200, "South", "{\"general\":{\"initial_target\":\"Toys\"}}", "20,20,21,21");
        TestData.place(1, "A1", null, "Lobby", null, 10.5, 10.5);
        TestData.place(1, "A3", null, "Clinic", null, 10.6, 10.6);
        // R1 is the only typed place, of type registration, which the goto route passes through.
        TestData.place(1, "R1", null, "Registration", "registration", 10.4, 10.4);
        // B1 is the only place with an external id and is used by the https link.
        TestData.place(2, "B1", "ext-B1", "Pharmacy", null, 20.5, 20.5);
        MapInfo north = TestData.mapInfo(100, "VISIOGLOBE");
        // Puts 5 in North's config. The map link test expects it to become
        // AnalyticsKit.APP_CLIENT_ID once venue 100 loads.
        north.getConfig().put("mod_analitics_id", 5);
        MapKit.init(null, Arrays.asList(TestData.mapInfo(200, "VISIOGLOBE"), north));
        TestData.setServices(true, true);
    }

    @After
    public void tearDown() {
        MapKit.shutdown();
        DataKit.shutdown();
    }

    /** Opens the link as a user would: the launcher, then Start on the permissions screen. */
    private Intent open(String link) {
        // The link is the launcher's data. The launcher must start the permissions screen, whose
        // intent is taken next.
        Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup();
        Intent permissions = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity start = Robolectric.buildActivity(StartPermissionsActivity.class, permissions).setup().get();
        // Idles one second so posted work on the permissions screen finishes before Start is
        // clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        start.findViewById(R.id.btnPermissionsStart).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void mapLinkOpensPlaceProfileAndLoadsVenue() {
        // Reset first, so the later check for 5 passes only if loading venue 100 set it.
        AnalyticsKit.APP_CLIENT_ID = -1;
        ShadowLog.clear();
        Intent intent = open("medinav3://map?venue_map_id=100&map_id=A1");
        assertScreen(PlaceProfileActivity.class, intent);
        assertEquals("Lobby", ((Place) intent.getSerializableExtra("place")).getName());
        assertEquals(100, App.helper().getSelectedMapId());
        assertEquals(5, AnalyticsKit.APP_CLIENT_ID);
        assertEquals(Integer.valueOf(100), MapKit.getLoadedMapId());
        assertEquals("search", App.ui().getGeneral().getInitialTarget());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("logEvent: OpenApp")));

        // An https link finds the place by external_map_id alone and switches the selected map to
        // 200, B1's venue.
        Intent external = open("https://hospitalnav.example/links/map?external_map_id=ext-B1");
        assertEquals("Pharmacy", ((Place) external.getSerializableExtra("place")).getName());
        assertEquals(200, App.helper().getSelectedMapId());
    }

    @Test
    public void routeLinkOpensMapRoute() {
        Intent intent = open("medinav3://route?venue_map_id=100&src_map_id=A1&dest_map_id=A3");
        assertScreen(MapRouteActivity.class, intent);
        RouteEx route = (RouteEx) intent.getSerializableExtra("route");
        // A1 to A3 gives a route of two legs, opened in inside mode at leg 0 on map 100.
        assertEquals(2, route.getLegList().size());
        assertEquals("inside", intent.getStringExtra("mapMode"));
        assertEquals(0, intent.getIntExtra("routeLegIndex", -1));
        assertEquals(100, intent.getIntExtra("map_id", -1));
    }

    @Test
    public void meetMeLinkOpensMeetMeProfile() {
        // The third dest_lla value, 2, becomes the altitude. With no map id in the link, the mapId
        // extra is null.
        Intent intent = open("medinav3://meetme?venue_map_id=100&dest_lla=10.5,10.5,2&profile_name=Ann");
        assertScreen(MeetMeProfileActivity.class, intent);
        assertEquals("Ann", intent.getStringExtra("profileName"));
        LocationCoordinate coordinates = (LocationCoordinate) intent.getSerializableExtra("coordinates");
        assertEquals(2.0, coordinates.getAltitude(), 0);
        assertTrue(coordinates.isInside());
        assertNull(intent.getStringExtra("mapId"));
        // Non-numeric coordinates start no screen.
        assertNull(open("medinav3://meetme?venue_map_id=100&dest_lla=a,b,c&profile_name=Ann"));
    }

    @Test
    public void gotoLinkRoutesFromLastLocation() {
        // Without a last known location, goto starts nothing and shows a toast.
        assertNull(open("medinav3://goto?venue_map_id=100&dest_map_id=A3"));
        assertEquals(context.getString(R.string.unable_to_detect_current_location), ShadowToast.getTextOfLatestToast());

        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(12);
        location.setLongitude(12);
        location.setTime(1);
        // Gives the GPS provider a last known fix at 12,12 so the second attempt can go ahead.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        Intent intent = open("medinav3://goto?venue_map_id=100&dest_map_id=A3");
        assertScreen(MapRouteActivity.class, intent);
        RouteEx route = (RouteEx) intent.getSerializableExtra("route");
        // The parking planner has no parking place here, so the route passes registration only.
        assertEquals(2, route.getLegList().size());
        // The route itself needs outside mode, while the screen opens in inside mode.
        assertEquals("outside", route.getRequiredMapMode());
        assertEquals("inside", intent.getStringExtra("mapMode"));
    }

    @Test
    public void homeLinkOpensMainDrawerAndCampusSelectionOpensChosenVenue() {
        Intent home = open("medinav3://home?venue_map_id=100");
        assertScreen(MainDrawerActivity.class, home);
        assertEquals("search", home.getStringExtra("initialTarget"));
        // A non-numeric venue id starts no screen.
        assertNull(open("medinav3://home?venue_map_id=abc"));

        // An unknown host falls back to campus selection. Picking South there starts the main
        // screen with South's initial target and loads map 200.
        Intent campus = open("medinav3://nowhere?venue_map_id=100");
        assertScreen(CampusSelectionActivity.class, campus);
        Activity selection = Robolectric.buildActivity(CampusSelectionActivity.class, campus).setup().get();
        TestData.find(selection.getWindow().getDecorView(), "South").performClick();
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertScreen(MainDrawerActivity.class, main);
        assertEquals("Toys", main.getStringExtra("initialTarget"));
        assertEquals(Integer.valueOf(200), MapKit.getLoadedMapId());
    }

    @Test
    public void parseRules() {
        DeepLinkHandler handler = App.helper().getDeepLinkHandler();
        // A map link needs external_map_id or map_id; venue_map_id alone is rejected.
        assertEquals(DeepLinkHandler.RequestType.MAP, handler.parseUri(Uri.parse("medinav3://map?external_map_id=x")).getType());
        assertNull(handler.parseUri(Uri.parse("medinav3://map?venue_map_id=100")));
        // Scheme case is ignored, and the https link is typed by its final path segment.
        assertEquals(DeepLinkHandler.RequestType.ROUTE, handler.parseUri(Uri.parse("HTTPS://a.example/x/route?venue_map_id=1&src_map_id=2&dest_map_id=3")).getType());
        // Each type needs its own parameters: route without dest_map_id, meetme without
        // profile_name, goto without dest_map_id and a bare route are all rejected.
        assertNull(handler.parseUri(Uri.parse("medinav3://route?venue_map_id=1&src_map_id=2")));
        assertNull(handler.parseUri(Uri.parse("medinav3://meetme?venue_map_id=1&dest_lla=1,2,3")));
        assertNull(handler.parseUri(Uri.parse("medinav3://goto?venue_map_id=1")));
        assertNull(handler.parseUri(Uri.parse("medinav3://route")));
        assertNull(handler.parseUri(Uri.parse("ftp://a.example/home")));
        // A home link without venue_map_id gets 200 filled in.
        assertEquals("200", handler.parseUri(Uri.parse("medinav3://home")).getParamValue("venue_map_id"));
        assertNull(handler.parseUri(Uri.parse("medinav://home")));

        // Turning CONFIG_SDK_LIBRARY_APP on swaps the accepted scheme from medinav3 to medinav.
        App.config().put("CONFIG_SDK_LIBRARY_APP", true);
        assertNotNull(handler.parseUri(Uri.parse("medinav://home")));
        assertNull(handler.parseUri(Uri.parse("medinav3://home")));
        // An intent with no data parses to null.
        assertNull(handler.parseIntent(new Intent(Intent.ACTION_MAIN)));
    }
}
