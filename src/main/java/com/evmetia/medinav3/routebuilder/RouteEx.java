/*
 * Turns an ordered list of points into legs between neighbours, so n points give n-1 legs. It can
 * also drop empty legs, log the route, and choose the map mode from where the first leg starts.
 */
package com.evmetia.medinav3.routebuilder;

import android.util.Log;

import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.core.model.LocationCoordinate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A route: one leg for each pair of consecutive points (places or locations).
 */
public class RouteEx implements Serializable {
    private final List<Leg> legList = new ArrayList<>();

    RouteEx(List<Serializable> points) {
        // For example, start, parking, destination give the legs start→parking and
        // parking→destination. One point, or none, gives no legs.
        for (int i = 1; i < points.size(); i++) {
            legList.add(new Leg(points.get(i - 1), points.get(i)));
        }
    }

    public List<Leg> getLegList() {
        return legList;
    }

    /**
     * Drops the legs that start where they end.
     */
    public void compact() {
        Iterator<Leg> iterator = legList.iterator();
        while (iterator.hasNext()) {
            Leg leg = iterator.next();
            // Points count as equal when their toString texts match, even if they are different
            // objects or different types.
            if (leg.getStart().toString().equals(leg.getEnd().toString())) {
                // Removing through the iterator avoids a ConcurrentModificationException during
                // the loop.
                iterator.remove();
            }
        }
    }

    public void dump() {
        Log.d(Config.TAG, "Route with " + legList.size() + " legs:");
        for (Leg leg : legList) {
            Log.d(Config.TAG, " -- " + leg);
        }
    }

    /**
     * "outside" when the first leg starts at a location outside the venue, else "inside".
     */
    public String getRequiredMapMode() {
        // With no legs the start is null, instanceof is false for null, and the mode falls back to
        // "inside".
        Serializable start = legList.isEmpty() ? null : legList.get(0).getStart();
        // Only a LocationCoordinate start can give "outside"; a Place start always gives "inside".
        boolean outside = start instanceof LocationCoordinate && !((LocationCoordinate) start).isInside();
        return outside ? "outside" : "inside";
    }

    public static class Leg implements Serializable {
        private final Serializable start;
        private final Serializable end;

        Leg(Serializable start, Serializable end) {
            this.start = start;
            this.end = end;
        }

        public Serializable getStart() {
            return start;
        }

        public Serializable getEnd() {
            return end;
        }

        @Override
        public String toString() {
            // Uses each point's own toString, which both dump and compact depend on.
            return start + " -> " + end;
        }
    }
}
