package com.evmetia.medinav3.ui;

import android.os.Bundle;

import com.evmetia.medinav3.routebuilder.RouteEx;

/**
 * Map route: lists the legs of the route given in "route". The map renderer is not part of this
 * build.
 */
public class MapRouteActivity extends BaseAppActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RouteEx route = (RouteEx) getIntent().getSerializableExtra("route");
        setTitle("Route");
        addText("Map " + getIntent().getIntExtra("map_id", -1) + ", " + getIntent().getStringExtra("mapMode") + " mode");
        for (RouteEx.Leg leg : route.getLegList()) {
            addText(leg.toString());
        }
    }
}
