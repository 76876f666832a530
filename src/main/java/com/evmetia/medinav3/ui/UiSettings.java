package com.evmetia.medinav3.ui;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.utils.JsonUtils;
import com.evmetia.sdk.core.model.Venue;
import com.evmetia.sdk.data.dao.MapDao;
import com.google.gson.reflect.TypeToken;

/**
 * The UI settings of the selected venue, from the "general" entry of its config JSON.
 */
public class UiSettings {
    private General general = new General();

    /**
     * Never null: an empty General where the venue gives none.
     */
    public General getGeneral() {
        return general;
    }

    public void initLocalUi() {
        Venue venue = new MapDao().getVenueByMapId(App.helper().getSelectedMapId());
        UiSettings settings = (venue == null) ? null : JsonUtils.jsonToObject(new TypeToken<UiSettings>(){}, venue.getConfig());
        general = (settings == null || settings.general == null) ? new General() : settings.general;
    }

    public static class General {
        private String initialTarget;
        private NavBar navBar;

        public String getInitialTarget() {
            return initialTarget;
        }

        public NavBar getNavBar() {
            return navBar;
        }
    }

    public static class NavBar {
        /** "#RRGGBB" */
        private String bgColor;

        public String getBgColor() {
            return bgColor;
        }
    }
}
