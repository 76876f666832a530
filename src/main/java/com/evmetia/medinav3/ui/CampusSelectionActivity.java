/*
 * Lists each venue as a button. A tap stores its map id, loads the map, rebuilds the UI settings
 * for the newly selected venue, and opens the main-screen class from the factory with that venue's
 * initial target.
 */
package com.evmetia.medinav3.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseClassFactory;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.map.MapKit;

/**
 * Campus selection: lists the venues; choosing one selects and loads its map and UI settings and
 * opens the main screen with its initial target.
 */
public class CampusSelectionActivity extends BaseAppActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Choose a campus");
        addText("Campuses:");
        for (final Venue venue : new MapDao().getVenues()) {
            addButton(venue.getName(), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // This must come before initLocalUi, which looks up the venue by the stored
                    // selected map id.
                    App.helper().setSelectedMapId(venue.getMapID());
                    MapKit.loadMap(App.get(), venue.getMapID());
                    App.ui().initLocalUi();
                    Intent intent = new Intent(CampusSelectionActivity.this, App.factory().get(BaseClassFactory.CLASS_MAIN_DRAWER_ACTIVITY));
                    intent.putExtra("initialTarget", App.ui().getGeneral().getInitialTarget());
                    startActivity(intent);
                    // Finishing means Back from the main screen does not return to this list.
                    finish();
                }
            });
        }
    }
}
