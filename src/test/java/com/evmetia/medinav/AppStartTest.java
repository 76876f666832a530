/*
 * Checks the start-up state in one test: the application object is MedinavApp, and the SDK
 * singleton holds the production environment and the BuildConfig key and URLs. It also checks the
 * app config values and that a plain launcher start hands off to the permissions screen.
 */
package com.evmetia.medinav;

import android.content.Intent;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.launch.LauncherActivity;
import com.evmetia.medinav3.launch.StartPermissionsActivity;
import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.core.enums.Environment;
import com.evmetia.sdk.sync.SyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void appStartsConfiguredAndLauncherOpensPermissions() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MedinavApp);
        EvmetiaSdk sdk = EvmetiaSdk.getInstance();
        assertEquals(Environment.PROD, sdk.getEnvironment());
        assertEquals(BuildConfig.CXTSDK_API_KEY, sdk.getSdkApiKey());
        assertEquals(BuildConfig.SYNC_ROOT_URL, sdk.getSyncRootUrl());
        assertEquals(BuildConfig.LICENSE_ROOT_URL, sdk.getLicenseRootUrl());

        // The hospital id is stored as the string "21". Each boolean getter is given a default
        // opposite to the expected value, so a missing key fails the check.
        assertEquals("21", App.config().get("CONFIG_HOSPITAL_ID"));
        assertTrue(App.config().getBoolean("CONFIG_ENABLE_OPTION_FAVORITES", false));
        assertTrue(App.config().getBoolean("registration_waypoint_enabled", false));
        assertFalse(App.config().getBoolean("CONFIG_SDK_LIBRARY_APP", true));
        assertEquals(SyncManager.UpdateMethod.Auto, App.config().get("CONFIG_SYNC_UPDATE_METHOD"));

        // A MAIN intent with no data is the start without a link. The launcher must start
        // StartPermissionsActivity, flag it as coming from the launcher and finish itself.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(StartPermissionsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("startedFromLauncherScreen", false));
        assertTrue(launcher.isFinishing());
    }
}
