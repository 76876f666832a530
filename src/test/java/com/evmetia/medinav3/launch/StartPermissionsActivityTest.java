/*
 * Tests the permissions screen shown at start: the Bluetooth, location and Wi-Fi rows, where Start
 * leads, the dialogs and permission requests it raises, and the privacy consent with its links.
 * Each test sets service states through TestData or Robolectric shadows and opens the screen
 * through open(). It then clicks and idles through the helpers and inspects labels, dialogs and
 * started intents.
 */
package com.evmetia.medinav3.launch;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.R;
import com.evmetia.medinav3.favorites.ContainerActivity;
import com.evmetia.medinav3.ui.CampusSelectionActivity;
import com.evmetia.medinav3.utils.WebViewActivity;
import com.evmetia.sdk.TestData;
import com.evmetia.sdk.data.DataKit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartPermissionsActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    private StartPermissionsActivity activity;

    @Before
    public void setUp() throws Exception {
        // Each test gets an open database and a local UI config before the screen is built.
        TestData.openDatabase();
        App.ui().initLocalUi();
    }

    @After
    public void tearDown() {
        DataKit.shutdown();
    }

    private void open(boolean fromLauncher) {
        // The startedFromLauncherScreen extra decides where Start leads: campus selection when
        // true, and only finishing when false.
        Intent intent = new Intent(context, StartPermissionsActivity.class).putExtra("startedFromLauncherScreen", fromLauncher);
        activity = Robolectric.buildActivity(StartPermissionsActivity.class, intent).setup().get();
        idle();
    }

    private static void idle() {
        // Runs the main looper one second ahead, so delayed posts have run before anything is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns and removes the next started activity, or null if there is none.
     */
    private Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void startWithEverythingOnOpensCampusSelectionOrCloses() {
        TestData.setServices(true, true);
        open(true);
        assertEquals("Bluetooth Enabled", text(R.id.txtPermissionsBluetooth));
        assertEquals("Location Enabled", text(R.id.txtPermissionsLocation));
        click(R.id.btnPermissionsStart);
        assertEquals(CampusSelectionActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // This opening does not come from the launcher, so Start only finishes the screen.
        open(false);
        click(R.id.btnPermissionsStart);
        assertNull(nextStarted());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void buttonsFollowAndToggleTheServices() {
        TestData.setServices(false, false);
        // Wi-Fi is switched on the shadow WifiManager, separately from the two TestData services.
        wifi.setWifiEnabled(false);
        open(true);
        assertEquals("Enable Bluetooth", text(R.id.txtPermissionsBluetooth));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.imgPermissionsBluetoothEnabled).getVisibility());
        assertEquals("Enable Wi-Fi", text(R.id.txtPermissionsWifi));

        click(R.id.layoutPermissionsBluetooth);
        // With Bluetooth off, the row asks the system to enable it through a request for result.
        // The Wi-Fi row instead turns Wi-Fi on directly and relabels at once.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        click(R.id.layoutPermissionsWifi);
        assertTrue(wifi.isWifiEnabled());
        assertEquals("Wi-Fi Enabled", text(R.id.txtPermissionsWifi));

        TestData.setServices(true, true);
        // Regaining window focus makes the screen reread the service states. After that, a click
        // on the Bluetooth row turns the adapter off.
        activity.onWindowFocusChanged(true);
        idle();
        assertEquals("Bluetooth Enabled", text(R.id.txtPermissionsBluetooth));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgPermissionsBluetoothEnabled).getVisibility());
        click(R.id.layoutPermissionsBluetooth);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals("Enable Bluetooth", text(R.id.txtPermissionsBluetooth));
    }

    /** The newest location dialog: Play services may show its own dialog after it. */
    private static AlertDialog locationDialog() {
        // Walks back from the newest shown dialog. At least one AlertDialog must have been shown,
        // or the index runs below zero.
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; ; i--) {
            if (dialogs.get(i) instanceof AlertDialog) {
                return (AlertDialog) dialogs.get(i);
            }
        }
    }

    @Test
    public void locationAsksOnlyForWhatIsMissing() {
        TestData.setServices(true, true);
        open(true);
        click(R.id.layoutPermissionsLocation);
        // With everything on, the location row shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());

        // With system location off, OK asks Play services to check the location settings first.
        TestData.setServices(true, false);
        click(R.id.layoutPermissionsLocation);
        locationDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // With system location back on, OK goes on to the runtime request for coarse, fine and
        // background location, the last given as a string literal.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        click(R.id.layoutPermissionsLocation);
        locationDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                "android.permission.ACCESS_BACKGROUND_LOCATION"}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void startWithServiceOffAsksToEnableIt() {
        TestData.setServices(false, true);
        open(true);
        click(R.id.btnPermissionsStart);
        // With Bluetooth off, Start raises the enable dialog instead of moving on, and its Enable
        // button starts the system request.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Enable Bluetooth", ((TextView) dialog.findViewById(R.id.txtPermissionsDialogEnable)).getText().toString());
        dialog.findViewById(R.id.btnPermissionsDialogEnable).performClick();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        click(R.id.btnPermissionsStart);
        // Not now skips enabling and continues to campus selection.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtPermissionsDialogNotNow).performClick();
        assertEquals(CampusSelectionActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void noBluetoothAdapterSaysSo() {
        // With no adapter at all, the Bluetooth row shows a not-available message.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        open(true);
        click(R.id.layoutPermissionsBluetooth);
        assertNotNull(TestData.find(activity.getRootView(), context.getString(R.string.bluetooth_not_available)));
    }

    @Test
    public void consentGatesStartAndDefaultTextOpensPrivacyPolicy() {
        TestData.setServices(true, true);
        App.config().put("CONFIG_HAS_PRIVACY_POLICY", true);
        // The privacy policy flag is on and consent is cleared, so the agree row shows and Start
        // is blocked with a message.
        App.helper().setPrivacyPolicyConsent(false);
        open(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutPermissionsAgreePrivacy).getVisibility());
        click(R.id.btnPermissionsStart);
        assertNotNull(TestData.find(activity.getRootView(), context.getString(R.string.need_to_agree_to_privacy_policy)));
        assertNull(nextStarted());

        // With no venue terms, the agree text opens the default privacy policy URL.
        click(R.id.txtPermissionsAgreePrivacy);
        assertEquals(context.getString(R.string.privacy_policy_url), nextStarted().getDataString());

        ((CheckBox) activity.findViewById(R.id.chkPermissionsAgreePrivacy)).setChecked(true);
        assertTrue(App.helper().hasPrivacyPolicyConsent());
        open(true);
        assertTrue(((CheckBox) activity.findViewById(R.id.chkPermissionsAgreePrivacy)).isChecked());
        click(R.id.btnPermissionsStart);
        assertEquals(CampusSelectionActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Outside the launcher path the agree row is gone.
        open(false);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutPermissionsAgreePrivacy).getVisibility());
    }

    @Test
    public void venueTermsLinkToWebViewAndNavBarColoursStart() {
        TestData.setServices(true, true);
        // North's UI JSON sets the nav bar colour and a consent format. Its %terms and %privacy
        // placeholders become links with the given text and URL.
        TestData.venue(1, 100, "North", "{\"general\":{\"nav_bar\":{\"bg_color\":\"#123456\"}},\"permission_screen\":"
                + "{\"format\":\"I accept the %terms and the %privacy.\",\"terms\":{\"text\":\"Terms\",\"value\":\"https://a.example/terms\"},"
                + "\"privacy\":{\"text\":\"Privacy\",\"value\":\"https://a.example/privacy\"}}}", null);
        // The selected map is set before initLocalUi so the UI config is read from venue 100's
        // JSON.
        App.helper().setSelectedMapId(100);
        App.ui().initLocalUi();
        open(true);
        // #123456 comes back with full alpha as 0xFF123456.
        assertEquals(0xFF123456, ((ColorDrawable) activity.findViewById(R.id.btnPermissionsStart).getBackground()).getColor());

        Spanned text = (Spanned) ((TextView) activity.findViewById(R.id.txtPermissionsAgreePrivacy)).getText();
        assertEquals("I accept the Terms and the Privacy.", text.toString());
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The second span is the privacy link. Clicking it opens WebViewActivity with the URL in
        // the bundle and the link text as toolbar title.
        links[1].onClick(activity.findViewById(R.id.txtPermissionsAgreePrivacy));
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://a.example/privacy", web.getBundleExtra(ContainerActivity.getBundleTag()).getString("url"));
        assertEquals("Privacy", web.getStringExtra(ContainerActivity.getToolbarTitleTag()));

        click(R.id.btnPermissionsStart);
        // Without consent, Start's message names both the terms and the privacy policy.
        assertNotNull(TestData.find(activity.getRootView(), context.getString(R.string.need_to_agree_to_privacy_policy_and_terms)));
    }
}
