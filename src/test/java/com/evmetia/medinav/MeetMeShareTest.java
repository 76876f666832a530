/*
 * Exercises the Meet me here share from a place profile. A venue with two places is seeded, the
 * button is clicked, and the resulting chooser is checked for its subject, its message and a short
 * link built from a logged long link. A second test drives the deep link handler into failure,
 * then sends the force-report broadcast with bad and with good customValues.
 */
package com.evmetia.medinav;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.evmetia.medinav3.Medinav;
import com.evmetia.medinav3.ui.PlaceProfileActivity;
import com.evmetia.sdk.TestData;
import com.evmetia.sdk.data.DataKit;
import com.evmetia.sdk.data.dao.MapDao;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MeetMeShareTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        DataKit.shutdown();
    }

    /**
     * Opens the profile of the place with this map id in venue 1 and clicks Meet me here. It runs
     * queued main-thread work, then returns the next activity the application started, which
     * callers treat as the chooser.
     */
    private Intent shareFrom(String placeMapId) {
        Intent intent = new Intent(context, PlaceProfileActivity.class).putExtra("place", new MapDao().getPlaceInVenueByMapId(1, placeMapId));
        PlaceProfileActivity activity = Robolectric.buildActivity(PlaceProfileActivity.class, intent).setup().get();
        TestData.find(activity.getRootView(), "Meet me here").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void meetMeHereSharesShortLink() throws Exception {
        TestData.openDatabase();
        TestData.venue(1, 100, "North", "{}", null);
        TestData.place(1, "A1", null, "Lobby", null, 10.5, 10.5);
        TestData.place(1, "A2", null, "Clinic", null, 10.6, 10.6);
        ShadowLog.clear();

        Intent chooser = shareFrom("A1");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(context.getString(R.string.meet_me_link_subject), share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the message and the link separated by a blank line, so index 0 is the
        // message and index 1 the link.
        String[] text = share.getStringExtra(Intent.EXTRA_TEXT).split("\n\n");
        assertEquals("Meet me at Lobby", text[0]);
        assertTrue(text[1].startsWith(BuildConfig.DYNAMIC_LINK_DOMAIN_URI_PREFIX + "/"));
        // The prefix "Firebase deep link (long): " is 27 characters, so substring(27) leaves the
        // long link. Its link parameter carries the place, with the comma in dest_lla encoded as
        // %2C and an altitude of 0.0.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.startsWith("Firebase deep link (long): ")
                && Uri.parse(log.msg.substring(27)).getQueryParameter("link").equals(
                "medinav3://meetme?venue_map_id=100&dest_map_id=A1&profile_name=Lobby&dest_lla=10.5%2C10.5%2C0.0")));

        // Sharing the second place must give a different short link.
        String other = shareFrom("A2").<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertNotEquals(text[1], other.split("\n\n")[1]);
    }

    @Test
    public void shareFailureShowsToastAndReceiverLogsBadExtras() {
        // With these arguments link creation fails, so a toast is expected and no activity is
        // started.
        Medinav.getAppDeepLinkHandler().handleLink(Robolectric.buildActivity(PlaceProfileActivity.class).get(), "Meet me", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to create share link"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ShadowLog.clear();
        // A String where a map is expected makes the receiver log an error. The same broadcast
        // with an empty HashMap must log none.
        Intent report = new Intent("medinav-sdk-force-report").putExtra("customValues", "not a map");
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(report);
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("error processing message")));
        report.putExtra("customValues", new HashMap<String, String>());
        ShadowLog.clear();
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(report);
        assertTrue(ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("error processing message")));
    }
}
