/*
 * Exercises EvmetiaSdk initialisation against a local licence server stub, its licence parsing and
 * the kits started behind a licence. setUp waits for any app-started init, starts a fresh stub and
 * points the SDK at its root URL, then resets the analytics client id and the core config, because
 * the SDK is a singleton and this static state lasts from test to test. tearDown stops the server
 * and shuts the SDK down. The tests expect the running stub to refuse KEY, and stopping it makes
 * the server unreachable. parseLicence is called directly on JSON built by licence and
 * mapComponent, and each failure is read back through the static getLastStatus.
 */
package com.evmetia.sdk;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.evmetia.sdk.analytics.AnalyticsKit;
import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.core.utils.FileHelper;
import com.evmetia.sdk.data.DataKit;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.map.MapKit;
import com.evmetia.sdk.map.utils.MapUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import licenceserver.LicenceServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EvmetiaSdkTest {
    /**
     * The parse tests write KEY as license_id and pass it to parseLicence, so a licence with any
     * other id counts as invalid.
     */
    private static final String KEY = "TEST-KEY";
    private final Context context = RuntimeEnvironment.getApplication();
    private final EvmetiaSdk sdk = EvmetiaSdk.getInstance();
    private LicenceServerStub server;

    @Before
    public void setUp() throws Exception {
        TestData.awaitAppStart();
        server = new LicenceServerStub(0);
        sdk.setLicenseRootUrl(server.getRootUrl());
        // -1 shows whether parseLicence wrote a new client id (7 from a map entry, 42 from an
        // ANALYTICS component).
        AnalyticsKit.APP_CLIENT_ID = -1;
        CoreKit.config().clear();
    }

    @After
    public void tearDown() {
        server.stop();
        sdk.shutdown();
    }

    @Test
    public void initWithRefusingServerIsFatalAndTriesNoFile() {
        // An undecodable licence file would turn the status into INIT_ERR_INVALID_CONFIG if read.
        FileHelper.writeTextFile(FileHelper.getFilesDirectory(context), KEY + ".txt", "not a licence");

        // init returns 0 on failure. The empty map list and the missing bundled map 1 show that
        // nothing was loaded from the file written above.
        assertEquals(0, sdk.init(context, KEY, false));
        assertEquals(EvmetiaSdk.INIT_ERR_INVALID_API_KEY, EvmetiaSdk.getLastStatus());
        assertTrue(sdk.getMapList().isEmpty());
        assertNull(sdk.getBundledMapInfo(1));
    }

    @Test
    public void initWithUnreachableServerFallsBackToFilesAndLocalOnlySkipsServer() throws Exception {
        // An unreachable server is a different path from a refusing one and ends in
        // INIT_ERR_LICENCE_ASSET_UNAVAILABLE.
        server.stop();
        assertEquals(0, sdk.init(context, KEY, false));
        assertEquals(EvmetiaSdk.INIT_ERR_LICENCE_ASSET_UNAVAILABLE, EvmetiaSdk.getLastStatus());

        // The stopped stub cannot be restarted, so a new one is made and its root URL is set
        // again.
        server = new LicenceServerStub(0);
        sdk.setLicenseRootUrl(server.getRootUrl());
        assertEquals(0, sdk.init(context, KEY, false));
        assertEquals(EvmetiaSdk.INIT_ERR_INVALID_API_KEY, EvmetiaSdk.getLastStatus());
        // The local-only licence never asks the refusing server, and the old fatal status does
        // not keep it from the files.
        assertEquals(0, sdk.init(context, "LOCAL-ONLY-LICENSE-ID", false));
        assertEquals(EvmetiaSdk.INIT_ERR_LICENCE_ASSET_UNAVAILABLE, EvmetiaSdk.getLastStatus());
    }

    @Test
    public void initAsyncReportsFailure() throws Exception {
        // A one-element array lets the anonymous callback, which can capture only effectively
        // final variables, hand the status back.
        final int[] status = {0};
        final CountDownLatch done = new CountDownLatch(1);
        // initAsync reports on another thread, so the latch makes the test wait up to 20 seconds.
        // Each of the three callbacks counts it down, so a wrong outcome fails on the status check
        // rather than as a timeout.
        sdk.initAsync(context, KEY, false, new EvmetiaSdk.SdkInitCallback() {
            @Override
            public void onException(Throwable ex) {
                done.countDown();
            }

            @Override
            public void onSuccess() {
                done.countDown();
            }

            @Override
            public void onFail(int value) {
                status[0] = value;
                done.countDown();
            }
        });
        assertTrue(done.await(20, TimeUnit.SECONDS));
        assertEquals(EvmetiaSdk.INIT_ERR_INVALID_API_KEY, status[0]);
        assertFalse(sdk.isReady());
    }

    @Test
    public void kitsBehindTheLicenceStartAndShutDown() throws Exception {
        // The local-only licence passes init without the server. setUp runs before
        // LocationKit.init so that Bluetooth, location and their permissions are on when it
        // starts.
        sdk.init(context, "LOCAL-ONLY-LICENSE-ID");
        CoreKit.init(sdk);
        DataKit.init(sdk);
        // Map 7 comes first in the list, and it is what getDefaultMapId returns later.
        MapKit.init(sdk, Arrays.asList(TestData.mapInfo(7, "VISIOGLOBE"), TestData.mapInfo(8, "Polestar")));
        TestData.setServices(true, true);
        LocationKit.init(sdk);
        AnalyticsKit.init(sdk);
        assertNull(LocationKit.getLocationProvider().getLastOutsideLocation());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(2);
        // The fix goes through the shadow LocationManager; idling the main looper runs the
        // listener, so the provider records longitude 2.
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2.0, LocationKit.getLocationProvider().getLastOutsideLocation().getLongitude(), 0);
        assertNotNull(EvmetiaSdk.getSpeechHelper());
        assertNotNull(DataKit.getDatabase());
        assertEquals(7, sdk.getDefaultMapId());

        // logFirstTimeUse is private, so reflection calls it. Two calls must log FirstTime once,
        // which checks that it remembers it has already run.
        Method logFirstTimeUse = EvmetiaSdk.class.getDeclaredMethod("logFirstTimeUse");
        logFirstTimeUse.setAccessible(true);
        ShadowLog.clear();
        logFirstTimeUse.invoke(sdk);
        logFirstTimeUse.invoke(sdk);
        assertEquals(1, ShadowLog.getLogs().stream().filter(log -> log.msg.contains("logEvent: FirstTime")).count());

        // shutdown clears the speech helper and the database and resets the default map id to -1,
        // the same value MapDataTest sees before MapKit.init.
        sdk.shutdown();
        assertNull(EvmetiaSdk.getSpeechHelper());
        assertNull(DataKit.getDatabase());
        assertEquals(-1, sdk.getDefaultMapId());
    }

    @Test
    public void mapListForProviderIgnoresCase() {
        List<MapInfo> maps = Arrays.asList(TestData.mapInfo(1, "VISIOGLOBE"), TestData.mapInfo(2, "Polestar"));
        // A null provider returns the whole list; "polestar" matches "Polestar" ignoring case, so
        // the single result is map 2.
        assertEquals(2, sdk.getMapListForProvider(maps, null).size());
        assertEquals(2, sdk.getMapListForProvider(maps, "polestar").get(0).getMapId());
        assertTrue(sdk.getMapListForProvider(Collections.emptyList(), "polestar").isEmpty());
    }

    @Test
    public void licenceTextSurvivesEncryption() {
        String text = "{\"license_id\":\"é-1\"}";
        // The é checks that a non-ASCII character survives the round trip; "A" is not encrypted
        // text and gives null instead of throwing.
        assertEquals(text, sdk.decryptLicense(sdk.encryptLicense(text)));
        assertNull(sdk.decryptLicense("A"));
    }

    @Test
    public void parseLicenceStatuses() throws Exception {
        // Each case must return an empty list and set its own status: 500 is a server problem, 404
        // a bad key, a missing response_code an invalid config, and 403 unknown. A license_id
        // other than KEY is an invalid config, a past global_date_valid is expired, and an empty
        // response object is a parse error.
        assertLicenceStatus(new JSONObject().put("response_code", 500), EvmetiaSdk.INIT_ERR_LICENCE_SERVER_PROBLEM);
        assertLicenceStatus(new JSONObject().put("response_code", 404), EvmetiaSdk.INIT_ERR_INVALID_API_KEY);
        assertLicenceStatus(new JSONObject(), EvmetiaSdk.INIT_ERR_INVALID_CONFIG);
        assertLicenceStatus(new JSONObject().put("response_code", 403), EvmetiaSdk.INIT_ERR_UNKNOWN);
        assertLicenceStatus(licence("OTHER-KEY", new JSONArray()), EvmetiaSdk.INIT_ERR_INVALID_CONFIG);
        JSONObject expired = licence(KEY, mapComponent());
        // licence() writes global_date_valid in seconds since the epoch, so 1000 is long past.
        expired.getJSONObject("response").put("global_date_valid", 1000);
        assertLicenceStatus(expired, EvmetiaSdk.INIT_ERR_LICENCE_EXPIRED);
        assertLicenceStatus(new JSONObject("{\"response_code\":200,\"response\":{}}"), EvmetiaSdk.INIT_ERR_CONFIG_PARSE);
    }

    @Test
    public void parseLicenceMapRules() throws Exception {
        // With this key on, the en_US location database entry is kept, and the map reads it back
        // under "en".
        CoreKit.config().put("LOCALIZED_DATABASE_ENABLED", true);
        // The stored version for map 100 is 50, equal to its version_timestamp 50, so it is
        // available offline. Map 200 has 10 stored, below its 80, so it is not.
        context.getSharedPreferences(context.getString(R.string.medinav_preference_file_key), Context.MODE_PRIVATE).edit()
                .putString(MapUtils.PREF_MAP_VERSION_PREFIX + 100, "50")
                .putString(MapUtils.PREF_MAP_VERSION_PREFIX + 200, "10").commit();

        List<MapInfo> maps = sdk.parseLicence(licence(KEY, mapComponent()).toString(), KEY);

        // The Polestar entry and the duplicate of map 100 are gone, and so is the expired provider.
        assertEquals(2, maps.size());
        MapInfo north = maps.get(0);
        // The map_name "north/wing" comes back as "north.wing".
        assertEquals("north.wing", north.getMapNameId());
        assertEquals("VISIOGLOBE", north.getProvider());
        // The POLESTAR entry for map 100 adds no map of its own; its api_key and pdb_path end up
        // in the config of the VISIOGLOBE map 100.
        assertEquals("pk", north.getConfig().get("api_key"));
        assertEquals("/pdb", north.getConfig().get("pdb_path"));
        assertEquals("user", north.getConfig().get("map_user_name"));
        // text_to_speech comes from the licence-wide config, not from the provider.
        assertEquals(true, north.getConfig().get("text_to_speech"));
        assertEquals("en.db", north.getLocalizedDatabases().get("en").filename);
        assertTrue(north.isAvailableOffline());
        assertEquals(200, maps.get(1).getMapId());
        assertFalse(maps.get(1).isAvailableOffline());
        // The mod_analitics_id 7 on map 100 sets the analytics client id.
        assertEquals(7, AnalyticsKit.APP_CLIENT_ID);
    }

    @Test
    public void parseLicenceReadsEncryptedResponseAndLicenceAnalyticsId() throws Exception {
        // An ANALYTICS component's mod_analitics_id of 42 must end up as the client id instead of
        // map 100's 7.
        JSONArray components = mapComponent().put(new JSONObject("{\"name\":\"ANALYTICS\",\"providers\":[{\"name\":\"EVMETIA\","
                + "\"config\":{\"mod_analitics_id\":42},\"maps\":[]}]}"));
        JSONObject inner = licence(KEY, components);
        String encrypted = sdk.encryptLicense(inner.toString());

        // Here "response" is an encrypted string, not an object; parseLicence decrypts it and
        // applies the same rules, so the result is still 2 maps.
        List<MapInfo> maps = sdk.parseLicence(new JSONObject().put("response_code", 200).put("response", encrypted).toString(), KEY);

        assertEquals(2, maps.size());
        // LOCALIZED_DATABASE_ENABLED is not set in this test, because setUp cleared the config, so
        // no localized database is kept.
        assertTrue(maps.get(0).getLocalizedDatabases().isEmpty());
        assertEquals(42, AnalyticsKit.APP_CLIENT_ID);
    }

    private void assertLicenceStatus(JSONObject licence, int status) {
        assertTrue(sdk.parseLicence(licence.toString(), KEY).isEmpty());
        assertEquals(status, EvmetiaSdk.getLastStatus());
    }

    private static JSONObject licence(String licenceId, JSONArray components) throws Exception {
        // The licence is valid for one more hour: global_date_valid is in seconds, so the
        // millisecond clock is divided by 1000.
        JSONObject response = new JSONObject()
                .put("license_id", licenceId)
                .put("global_date_valid", System.currentTimeMillis() / 1000 + 3600)
                .put("config", new JSONObject().put("text_to_speech", true))
                .put("components", components);
        return new JSONObject().put("response_code", 200).put("response", response);
    }

    /**
     * There are three MAP providers. VISIOGLOBE has map 100, a duplicate 100 and map 200, plus an
     * en_US database; POLESTAR adds keys to map 100; OLDMAPS, whose date_valid_timestamp 1000 has
     * passed, holds map 300.
     */
    private static JSONArray mapComponent() throws Exception {
        return new JSONArray().put(new JSONObject("{\"name\":\"MAP\",\"providers\":["
                + "{\"name\":\"VISIOGLOBE\",\"config\":{\"map_user_name\":\"user\",\"map_password\":\"secret\",\"map_server_url\":\"https://maps.example\"},"
                + "\"maps\":[{\"map_id\":100,\"map_name\":\"north/wing\",\"version_timestamp\":50,\"mod_analitics_id\":7},"
                + "{\"map_id\":100,\"map_name\":\"copy\"},{\"map_id\":200,\"map_name\":\"south\",\"version_timestamp\":80}],"
                + "\"location_database\":[{\"en_US\":{\"sqlite_db_filename\":\"en.db\",\"sqlite_db_url\":\"https://maps.example/en.db\","
                + "\"sqlite_db_md5\":\"abc\",\"sqlite_db_timestamp\":5}}]},"
                + "{\"name\":\"POLESTAR\",\"config\":{},\"maps\":[{\"map_id\":100,\"api_key\":\"pk\",\"pdb_path\":\"/pdb\"}]},"
                + "{\"name\":\"OLDMAPS\",\"config\":{\"date_valid_timestamp\":1000},\"maps\":[{\"map_id\":300}]}]}"));
    }
}
