/*
 * Shows the Place from the "place" extra and a button that builds a meet-me deep link for it. The
 * link and a message go to the handler the app registered through Medinav; with no handler, the
 * tap does nothing.
 */
package com.evmetia.medinav3.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.evmetia.medinav3.Medinav;
import com.evmetia.medinav3.R;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.dao.MapDao;

/**
 * Place profile: shows the place given in "place" and lets the user share a meet-me link to it.
 */
public class PlaceProfileActivity extends BaseAppActivity {
    private Place place;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra is required: without it, getName below throws.
        place = (Place) getIntent().getSerializableExtra("place");
        setTitle(place.getName());
        addText(place.getName());
        addText("Place " + place.getMapID());
        if (place.getLocation() != null) {
            addText("Location " + place.getLocation());
        }
        addButton("Meet me here", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareMeetMeLink();
            }
        });
    }

    /**
     * Hands "Meet me at NAME" and a meet-me deep link for the place to the app's handler.
     */
    private void shareMeetMeLink() {
        // The venue may not be found; the venue_map_id value is then null.
        Venue venue = new MapDao().getVenue(place.getVenueID());
        Uri.Builder link = new Uri.Builder()
                .scheme(getString(R.string.deep_links_scheme))
                .authority("meetme")
                .appendQueryParameter("venue_map_id", (venue == null) ? null : String.valueOf(venue.getMapID()))
                .appendQueryParameter("dest_map_id", place.getMapID())
                .appendQueryParameter("profile_name", place.getName());
        if (place.getLocation() != null) {
            // dest_lla is added only when the place has a location, written with its toString.
            link.appendQueryParameter("dest_lla", place.getLocation().toString());
        }
        // The handler is a static field set by the app, so it can be null here.
        if (Medinav.getAppDeepLinkHandler() != null) {
            Medinav.getAppDeepLinkHandler().handleLink(this, "Meet me at " + place.getName(), link.build().toString());
        }
    }
}
