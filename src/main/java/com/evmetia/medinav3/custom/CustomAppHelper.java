/*
 * Extends the base helper's application-init step: after the base setup it writes fixed switches
 * into App.config, turning on favorites, parking planner, pavilions, landmarks and COVID-19 info,
 * disabling route sharing, and setting hospital ID "21".
 */
package com.evmetia.medinav3.custom;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.BaseAppHelper;

public class CustomAppHelper extends BaseAppHelper {
    @Override
    public void onApplicationInit() {
        // Base setup runs first, so these puts replace any base value for the same keys.
        super.onApplicationInit();
        App.config().put("disable_share_route", true);
        App.config().put("using_pavilions", true);
        App.config().put("CONFIG_ENABLE_OPTION_FAVORITES", true);
        App.config().put("CONFIG_PARKING_PLANNER_ENABLED", true);
        App.config().put("CONFIG_ENABLE_INSIDE_MAP_PARKING_PLANNER", true);
        App.config().put("registration_waypoint_enabled", true);
        App.config().put("CONFIG_ENABLE_FIREBASE_QUERIES", true);
        App.config().put("CONFIG_ALLOW_CHANGE_ROUTE_RANKING", true);
        App.config().put("CONFIG_HOSPITAL_ID", "21");
        App.config().put("display_visual_landmarks", true);
        App.config().put("CONFIG_COVID_19_INFO", true);
    }
}
