/*
 * Shows a meet-me target from intent extras: the person's name, the coordinate marked inside or
 * outside when given, and the map id string when given.
 */
package com.evmetia.medinav3.ui;

import android.os.Bundle;

import com.evmetia.sdk.core.model.LocationCoordinate;

/**
 * Meet-me profile: shows who to meet ("profileName") and where ("coordinates", "mapId").
 */
public class MeetMeProfileActivity extends BaseAppActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the intent has no such extra; checked before use.
        LocationCoordinate coordinates = (LocationCoordinate) getIntent().getSerializableExtra("coordinates");
        setTitle("Meet me");
        addText("Meet " + getIntent().getStringExtra("profileName"));
        if (coordinates != null) {
            addText("At " + coordinates + (coordinates.isInside() ? " (inside)" : " (outside)"));
        }
        // Read as a String extra, so an int put under "mapId" reads as null and is skipped.
        if (getIntent().getStringExtra("mapId") != null) {
            addText("Place " + getIntent().getStringExtra("mapId"));
        }
    }
}
