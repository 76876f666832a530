/*
 * Checks how RouteBuilder turns a start, a destination and the optional registration and parking
 * waypoints into a RouteEx, using a small venue that setUp writes to a fresh database. The route
 * helper always calls the builder in the same order: start, destination, registration waypoint
 * (only when there is a destination), parking, then build. Tests read the legs and the map mode to
 * see which waypoints were added, then switch both waypoints off through App.config.
 */
package com.evmetia.medinav3.routebuilder;

import com.evmetia.medinav3.App;
import com.evmetia.sdk.TestData;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.data.DataKit;
import com.evmetia.sdk.data.dao.MapDao;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class RouteBuilderTest {
    private Place lobby;
    private Place clinic;

    @Before
    public void setUp() throws Exception {
        TestData.openDatabase();
        // The places sit between 10.1 and 10.6, inside the bounds "10,10,11,11", while the start
        // (12, 12) used later lies outside them.
        TestData.venue(1, 100, "North", "{}", "10,10,11,11");
        TestData.place(1, "A1", null, "Lobby", null, 10.5, 10.5);
        TestData.place(1, "A3", null, "Clinic", null, 10.6, 10.6);
        // R1 and P1 are the only places with a category, and the tests expect the waypoint legs to
        // end at them.
        TestData.place(1, "R1", null, "Registration", "registration", 10.4, 10.4);
        TestData.place(1, "P1", null, "Car park", "parking", 10.1, 10.1);
        lobby = new MapDao().getPlaceInVenueByMapId(1, "A1");
        clinic = new MapDao().getPlaceInVenueByMapId(1, "A3");
    }

    @After
    public void tearDown() {
        DataKit.shutdown();
    }

    /**
     * start is an Object so one helper covers a Place, a LocationCoordinate and null; null adds no
     * start, so build can be checked for its null result.
     */
    private RouteEx route(Object start, Place destination) {
        RouteBuilder builder = new RouteBuilder();
        if (start instanceof Place) {
            builder.addStart((Place) start);
        } else if (start != null) {
            builder.addStart((LocationCoordinate) start);
        }
        builder.addDestination(destination);
        // Skipping the registration waypoint for a null destination lets that case reach build
        // instead of passing null into addRegistrationWaypoint.
        if (destination != null) {
            builder.addRegistrationWaypoint(RuntimeEnvironment.getApplication(), destination);
        }
        builder.addParkingWaypoint();
        return builder.build();
    }

    @Test
    public void waypointsFollowTheConfig() {
        // CustomAppHelper enables both the registration waypoint and the parking planner.
        RouteEx fromPlace = route(lobby, clinic);
        assertEquals(2, fromPlace.getLegList().size());
        assertEquals("R1 - Registration", fromPlace.getLegList().get(0).getEnd().toString());
        assertEquals("inside", fromPlace.getRequiredMapMode());

        // From (12, 12) the route gains a parking leg first (car park, registration, clinic): 3
        // legs and the "outside" map mode.
        RouteEx fromOutside = route(new LocationCoordinate(12, 12, 0), clinic);
        assertEquals(3, fromOutside.getLegList().size());
        assertEquals("P1 - Car park", fromOutside.getLegList().get(0).getEnd().toString());
        assertEquals("outside", fromOutside.getRequiredMapMode());

        // A coordinate inside the bounds behaves like a place start: 2 legs and no parking leg.
        assertEquals(2, route(new LocationCoordinate(10.5, 10.5, 0), clinic).getLegList().size());

        App.config().put("registration_waypoint_enabled", false);
        App.config().put("CONFIG_PARKING_PLANNER_ENABLED", false);
        // With both keys off, the outside start gives one direct leg, so each waypoint follows its
        // own key.
        assertEquals(1, route(new LocationCoordinate(12, 12, 0), clinic).getLegList().size());
    }

    @Test
    public void buildNeedsStartAndDestinationAndCompactDropsEmptyLegs() {
        assertNull(route(null, clinic));
        assertNull(route(lobby, null));

        Place registration = new MapDao().getPlaceInVenueByMapId(1, "R1");
        // Starting at the registration place still adds the registration waypoint, so the first
        // leg is empty; compact drops it and leaves the single leg to A3.
        RouteEx route = route(registration, clinic);
        assertEquals(2, route.getLegList().size());
        route.compact();
        assertEquals(1, route.getLegList().size());
        assertEquals("A3 - Clinic", route.getLegList().get(0).getEnd().toString());
    }
}
