/*
 * Checks the map data layer against a database that setUp fills with two venues (North with
 * bounds, South without) and three places, one of them without a location. MapDao() reads every
 * map and MapDao(mapId) only that map; after DataKit.shutdown, reads give empty or null. The tests
 * also cover venue bounds, the licensed map list in MapKit, the order of the route distance
 * callbacks, and the database and map health checks. tearDown shuts down MapKit before DataKit.
 */
package com.evmetia.sdk;

import android.os.Looper;

import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.DataKit;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.health.TestResult;
import com.evmetia.sdk.map.MapKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapDataTest {
    @Before
    public void setUp() throws Exception {
        TestData.openDatabase();
        TestData.venue(1, 100, "North", "{}", "10,10,11,11");
        // South has null bounds, so no location counts as inside it.
        TestData.venue(2, 200, "South", "{}", null);
        TestData.place(1, "A1", "ext-A1", "Lobby", "entrance", 10.5, 10.5);
        // A2 has no coordinates. Its location reads back as null, and it is the place the map
        // health check reports.
        TestData.place(1, "A2", null, "Cardiology", null, null, null);
        TestData.place(2, "B1", "ext-B1", "Pharmacy", null, 20.0, 20.0);
    }

    @After
    public void tearDown() {
        MapKit.shutdown();
        DataKit.shutdown();
    }

    @Test
    public void mapDaoReadsAllMapsOrOne() {
        assertEquals(2, new MapDao().getVenues().size());
        List<Venue> north = new MapDao(100).getVenues();
        assertEquals(1, north.size());
        assertEquals(Integer.valueOf(200), new MapDao().getVenue(2).getMapID());
        assertEquals(2, new MapDao().getVenueByMapId(200).getID());
        assertEquals("{}", north.get(0).getConfig());

        assertEquals("Pharmacy", new MapDao().getPlaceByExternalId("ext-B1").getName());
        // MapDao(100) reads only map 100, so B1 (venue 2, map 200) is found neither by external id
        // nor by venue.
        assertNull(new MapDao(100).getPlaceByExternalId("ext-B1"));
        assertEquals("Lobby", new MapDao(100).getPlaceInVenueByMapId(1, "A1").getName());
        assertNull(new MapDao(100).getPlaceInVenueByMapId(2, "B1"));
        // Venue 1 holds A1 and A2; both are counted even though A2 has no location.
        assertEquals(2, new MapDao(100).getPlacesInVenue(1).size());
        assertNull(new MapDao().getPlaceInVenueByMapId(1, "A2").getLocation());

        // Once DataKit is shut down, the DAO reads give an empty list and null instead of
        // throwing.
        DataKit.shutdown();
        assertTrue(new MapDao().getVenues().isEmpty());
        assertNull(new MapDao().getPlaceByExternalId("ext-A1"));
    }

    @Test
    public void venueBoundsDecideInside() {
        Venue north = new MapDao().getVenue(1);
        // With bounds "10,10,11,11", (10.5, 10.9) falls within both ranges, while 11.5 is past the
        // upper edge of 11.
        assertTrue(north.isLocationInside(new LocationCoordinate(10.5, 10.9, 0)));
        assertFalse(north.isLocationInside(new LocationCoordinate(11.5, 10.5, 0)));
        assertFalse(new MapDao().getVenue(2).isLocationInside(new LocationCoordinate(20, 20, 0)));
    }

    @Test
    public void mapKitKeepsLicensedMaps() {
        // Before init no map is licensed, so the default is -1.
        assertEquals(-1, MapKit.getDefaultMapId());
        MapKit.init(EvmetiaSdk.getInstance(), Arrays.asList(TestData.mapInfo(100, "VISIOGLOBE"), TestData.mapInfo(200, "VISIOGLOBE")));
        // The first map in the list, 100, becomes the default.
        assertEquals(100, MapKit.getDefaultMapId());
        assertEquals(200, MapKit.getMapInfoForId(200).getMapId());
        assertNull(MapKit.getMapInfoForId(300));
        MapKit.loadMap(RuntimeEnvironment.getApplication(), 200);
        assertEquals(Integer.valueOf(200), MapKit.getLoadedMapId());
    }

    @Test
    public void routeDistancesInCallbackOrder() {
        List<String> calls = new ArrayList<>();
        List<Double> result = new ArrayList<>();
        // From (10.5, 10.5), A1 at the same point gives 0. A2 has no location and X9 does not
        // exist, so both give NaN. All three distances arrive in one onDistanceCalculated between
        // onStart and onEnd.
        MapKit.getRouteDistance(100, recorder(calls, result, new LocationCoordinate(10.5, 10.5, 0), Arrays.asList("A1", "A2", "X9")));
        assertEquals(Arrays.asList("onInit", "onStart", "onDistanceCalculated", "onEnd"), calls);
        assertEquals(0.0, result.get(0), 0.001);
        assertTrue(Double.isNaN(result.get(1)));
        assertTrue(Double.isNaN(result.get(2)));

        calls.clear();
        MapKit.getRouteDistance(300, recorder(calls, result, null, Collections.singletonList("A1")));
        // Map 300 has no venue, so onError replaces onStart and onDistanceCalculated, but onEnd
        // still follows.
        assertEquals(Arrays.asList("onInit", "onError", "onEnd"), calls);
    }

    @Test
    public void dbHealthChecksNameFaultyRows() {
        // With only the setUp rows, every default check passes.
        for (TestResult result : EvmetiaSdk.checkDbHealthDefaultTests()) {
            assertEquals(TestResult.Status.OK, result.getStatus());
        }
        // Z1 points at venue 99, which does not exist, and A3 has an empty name. Failing rows are
        // listed as "mapId - name", so A3 shows as "A3 - ".
        TestData.place(99, "Z1", null, "Lost", null, 1.0, 1.0);
        TestData.place(1, "A3", null, "", null, 1.0, 1.0);

        List<TestResult> results = EvmetiaSdk.checkDbHealthDefaultTests();
        assertEquals(2, results.size());
        assertEquals(TestResult.Status.FAIL, results.get(0).getStatus());
        assertEquals(Collections.singletonList("Z1 - Lost"), results.get(0).getErrorEntities());
        assertEquals(TestResult.Status.FAIL, results.get(1).getStatus());
        assertEquals(Collections.singletonList("A3 - "), results.get(1).getErrorEntities());
    }

    @Test
    public void mapHealthFindsDisconnectedPlaces() throws Exception {
        TestResult result = checkMapHealthOffMainThread(100);
        assertEquals(TestResult.Status.FAIL, result.getStatus());
        assertEquals(Collections.singletonList("A2 - Cardiology"), result.getErrorEntities());

        assertEquals(TestResult.Status.OK, checkMapHealthOffMainThread(200).getStatus());
    }

    /**
     * checkMapHealth runs on a worker while this thread idles the Robolectric main looper every 10
     * ms, so anything the check posts there can run. After 10 seconds the loop stops, and
     * future.get throws if the check is still not done.
     */
    private static TestResult checkMapHealthOffMainThread(int venueMapId) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor();
        Future<TestResult> future = executor.submit(() -> EvmetiaSdk.checkMapHealth(venueMapId));
        long deadline = System.currentTimeMillis() + 10000;
        while (!future.isDone() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        executor.shutdownNow();
        return future.get(1, TimeUnit.SECONDS);
    }

    /**
     * The recorder logs each callback name to calls and appends the distances to result; the two
     * provide methods supply the fixed start and destinations.
     */
    private static MapKit.GetRouteDistanceCallback recorder(List<String> calls, List<Double> result, Object start, List<String> destinations) {
        return new MapKit.GetRouteDistanceCallback() {
            @Override
            public void onInit() {
                calls.add("onInit");
            }

            @Override
            public void onError(String error) {
                calls.add("onError");
            }

            @Override
            public Object provideStart() {
                return start;
            }

            @Override
            public List<String> provideDestinations() {
                return destinations;
            }

            @Override
            public void onStart() {
                calls.add("onStart");
            }

            @Override
            public void onDistanceCalculated(Object provideStart, List<String> provideDestination, List<Double> distances) {
                calls.add("onDistanceCalculated");
                result.addAll(distances);
            }

            @Override
            public void onEnd() {
                calls.add("onEnd");
            }
        };
    }
}
