/*
 * Resolves the app's licence into a list of MapInfo entries and then starts the SDK kits from that
 * list. A single shared instance is used. init tries three sources in turn, stopping at the first
 * that yields maps or when a fatal status is reached: the licence server, the copy stored in the
 * files directory, and the bundled asset. Every loader records its outcome in the static
 * lastStatus. initAsync runs init on a new thread, seeds CoreKit config and starts the kits in
 * order before calling SdkInitCallback. The health helpers run the database tests, and a map route
 * test that blocks the caller until MapKit reports back.
 */
package com.evmetia.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.evmetia.sdk.analytics.AnalyticsKit;
import com.evmetia.sdk.analytics.enums.AnalyticsEventType;
import com.evmetia.sdk.core.Config;
import com.evmetia.sdk.core.CoreKit;
import com.evmetia.sdk.core.enums.Environment;
import com.evmetia.sdk.core.interfaces.IEvmetiaSdk;
import com.evmetia.sdk.core.model.LocationCoordinate;
import com.evmetia.sdk.core.model.MapInfo;
import com.evmetia.sdk.core.model.Place;
import com.evmetia.sdk.core.utils.CryptHelper;
import com.evmetia.sdk.core.utils.FileHelper;
import com.evmetia.sdk.core.utils.SpeechHelper;
import com.evmetia.sdk.core.utils.SysHelper;
import com.evmetia.sdk.data.DataKit;
import com.evmetia.sdk.data.dao.MapDao;
import com.evmetia.sdk.health.Test;
import com.evmetia.sdk.health.TestExecutor;
import com.evmetia.sdk.health.TestResult;
import com.evmetia.sdk.health.data.MapTest;
import com.evmetia.sdk.health.data.source.DataTests;
import com.evmetia.sdk.location.LocationKit;
import com.evmetia.sdk.map.MapKit;
import com.evmetia.sdk.map.utils.MapUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EvmetiaSdk implements IEvmetiaSdk {
    static {
        // Runs once when the class is loaded, so the version line is logged before any instance
        // exists.
        Log.d(Config.TAG, String.format(Locale.getDefault(), "Evmetia SDK %s (%d)",
                "3.6.7.1", 111));
    }

    //region Constants
    public static final int INIT_OK = 0;
    /**
     * Failure codes are negative and INIT_OK is zero. init returns a map count, not one of these
     * codes, so callers read the reason from getLastStatus().
     */
    public static final int INIT_ERR_UNKNOWN = -1;
    public static final int INIT_ERR_LICENCE_SERVER_UNREACHABLE = -2;
    public static final int INIT_ERR_INVALID_CONFIG = -3;
    public static final int INIT_ERR_INVALID_API_KEY = -4;
    public static final int INIT_ERR_LICENCE_SERVER_PROBLEM = -5;
    public static final int INIT_ERR_CONFIG_PARSE = -6;
    public static final int INIT_ERR_LICENCE_FILE_UNAVAILABLE = -7;
    public static final int INIT_ERR_LICENCE_ASSET_UNAVAILABLE = -8;
    public static final int INIT_ERR_NETWORK_SSL_EXCEPTION = -9;
    public static final int INIT_ERR_LICENCE_EXPIRED = -10;

    public static final String TAG = EvmetiaSdk.class.getSimpleName();

    /**
     * The two %s slots are filled in order by loadLicenseRemote: the environment subdomain from
     * getEnvironmentUrl, then the licence id. A custom root URL set through setLicenseRootUrl is
     * formatted with the same two arguments.
     */
    private static final String GET_LICENCE_URL = "https://%s.sdk-license.example/api/client/sdklicense?license_id=%s";
    //endregion

    //region Static properties
    /** The instance of the EvmetiaSDK class */
    private static EvmetiaSdk instance = null;
    /** The error code of the last initialisation. */
    private static int lastStatus = INIT_OK;
    /** The default SDK language */
    public static Locale DEFAULT_SDK_LOCALE = Locale.ENGLISH;
    //endregion

    //region Private properties
    /** The environment is used to target the appropriate server when connecting to the license server */
    private Environment environment = Environment.DEV;
    /** The list of maps stored in the Evmetia configuration file */
    private List<MapInfo> mapInfoList = new ArrayList<>();
    /** The android application context */
    private Context appContext = null;
    /** The SDK APP Key */
    private String apiKey;
    /** The URL used by the SDK to synch the maps with the server **/
    private String syncRootUrl;
    /** The URL used by the SDK to get license informations from the server **/
    private String licenseRootUrl;
    /** Returns true when the initialisation is complete (start as false and becomes true at completion.) This is only used in the initAsync() method. */
    private boolean isReady = false;
    /** The locale */
    private Locale locale = DEFAULT_SDK_LOCALE;
    //endregion

    //region Public Properties

    /**
     * Returns the environment used when connecting to the license server.
     */
    @Override
    public Environment getEnvironment() {
        return environment;
    }

    /**
     * Defines the environment used to connect to the license server. Defaults to DEV.
     * @param value The environment.
     */
    @Override
    public void setEnvironment(Environment value) {
        environment = value;
    }

    /**
     * Only initAsync changes this flag. It becomes true once every kit has started and is reset to
     * false at the start of each initAsync run, so a plain init() call leaves it unchanged.
     */
    public boolean isReady() {
        return isReady;
    }

    /**
     * The alphanumeric string that identifies your application when connecting to the CXM license server.
     */
    @Override
    public String getSdkApiKey() {
        return apiKey;
    }

    /**
     * Defines the alphanumeric string that identifies your application when connecting to the CXM license server.
     */
    public void setSdkApiKey(String value) {
        apiKey = value;
    }

    /**
     * the URL used to sync the map data
     */
    public String getSyncRootUrl() {
        return syncRootUrl;
    }

    /**
     * Defines the URL used by the SDK when syncing the map data
     */
    public void setSyncRootUrl(String value) {
        syncRootUrl = value;
    }

    /**
     * the URL used to get the informations from the server
     */
    public String getLicenseRootUrl() { return licenseRootUrl; }

    /**
     * Defines the Root URL used to get the license informations
     * This property setter MUST be called prior to init for this value to work.
     */
    public void setLicenseRootUrl(String value) {licenseRootUrl = value; }

    /**
     * The app locale
     */
    @Override
    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale value) {
        // No null check is made; the value is stored exactly as given.
        this.locale = value;
    }

    /**
     * The name of the Evmetia license file which stores the licensed maps.
     * The updated license file is stored to the application files directory.
     * If the licence cannot be retrieved from the server or the 'local' file
     * the SDK will attempt to use the bundled licence file from the asset collection.
     */
    private String getConfigFileName() {
        // The same name is used for the bundled asset and for the copy in the files directory. For
        // example, key ABC123 gives ABC123.txt, and a null key gives null.txt through string
        // concatenation.
        return getSdkApiKey() + ".txt";
    }

    //endregion

    /**
     * Retrieves the bundled map configuration by map id
     * @param mapId the mapId of the MapInfo entity
     * @return the MapInfo entity if available in the asset-based licence; NULL otherwise.
     */
    @Override
    public MapInfo getBundledMapInfo(int mapId)
    {
        MapInfo mapInfo = null;
        List<MapInfo> resultList = new ArrayList<>();
        // The asset is read and decrypted again on every call; neither mapInfoList nor the stored
        // copy is consulted.
        String configText = FileHelper.readTextFileFromAssets(appContext, this.getConfigFileName());
        if (!TextUtils.isEmpty(configText))
        {
            String decryptedText = decryptLicense(configText);
            // parseLicence writes lastStatus and may set AnalyticsKit.APP_CLIENT_ID as side
            // effects, so calling this after init can change what getLastStatus() reports.
            if (decryptedText != null) {
                // Load the licence
                resultList.addAll(parseLicence(decryptedText, getSdkApiKey()));
                // now find the map by MapId
                for (MapInfo mapInfoItem :resultList)
                {
                    // The first entry with a matching id wins; parseLicence has already dropped
                    // later entries that share an id.
                    if (mapInfoItem.getMapId() == mapId)
                    {
                        mapInfo = mapInfoItem;
                        break;
                    }
                }
            }
        }
        return mapInfo;
    }

    private boolean isLastStatusFatal() {
        // These two codes end init's fallback chain. If the server answers 404 or the licence
        // dates have passed, the stored and bundled copies are not tried and init returns 0.
        return lastStatus == INIT_ERR_LICENCE_EXPIRED || lastStatus == INIT_ERR_INVALID_API_KEY;
    }

    @Override
    public Context getContext() {
        return appContext;
    }

    /**
     * Returns the default mapId.
     */
    @Override
    public int getDefaultMapId() {
        // The value comes from MapKit, so it is only meaningful after MapKit.init has run in
        // initAsync.
        return MapKit.getDefaultMapId();
    }

    /**
     * The status of the last initialisation.
     */
    public static int getLastStatus() {
        return lastStatus;
    }
    private static void setLastStatus(int value) {
        lastStatus = value;
    }

    /**
     * Returns the EvmetiaSdk class instance, creating it on first use
     */
    public static EvmetiaSdk getInstance() {
        // The instance is created lazily on first access and then reused for every later call.
        if (instance == null)
            instance = new EvmetiaSdk();
        return instance;
    }

    /**
     * Initialises the SDK for the current Application Context and APP License.
     * @param context The current context
     * @param appLicence The APP network licence
     * @return Returns the number of maps found.
     */
    public int init(Context context, String appLicence) {
        // SSL is enabled by default.
        return init(context, appLicence, true);
    }

    /**
     * Initialises the SDK for the current Application Context and APP License.
     * @param context The current context
     * @param appLicence The APP network licence
     * @param ssl Enable or disable SSL connections
     * @return Returns the number of maps found.
     */
    public int init(Context context, String appLicence, boolean ssl) {
        // All state is reset before any source is tried, so a second init call never mixes in maps
        // from an earlier run.
        appContext = context;
        mapInfoList.clear();
        apiKey = appLicence;
        setLastStatus(INIT_OK);

        // First, try Internet!

        if (SysHelper.isNetworkAvailable(context) && !isLocalOnlyLicense(appLicence)) {
            String rootUrl = getLicenseRootUrl();
            // A root URL is only used if it is non-empty; otherwise the built-in template is used.
            List<MapInfo> panacea = loadLicenseRemote((!TextUtils.isEmpty(rootUrl) ) ? rootUrl : GET_LICENCE_URL, appLicence, ssl);

            if (panacea != null && !panacea.isEmpty()) {
                Log.d(Config.TAG, "EvmetiaSdk.init: loaded license from remote service");
                mapInfoList.addAll(panacea);
            }
        }

        // Second, try local storage

        if (mapInfoList.isEmpty() && !isLastStatusFatal()) {
            // This path is the one loadLicenseRemote and loadLicenseAssets write to, so a licence
            // fetched or unpacked earlier is found here on a later offline start.
            List<MapInfo> panacea = loadLicenseStorage(
                    FileHelper.getFilesDirectory(getContext()) + "/" + getConfigFileName(), appLicence
            );

            if (panacea != null && !panacea.isEmpty()) {
                Log.d(Config.TAG, "EvmetiaSdk.init: loaded license file from local storage");
                mapInfoList.addAll(panacea);
            }
        }

        // Third, try bundled configuration file

        if (mapInfoList.isEmpty() && !isLastStatusFatal()) {
            // The bundled asset is the last resort; on success it is also copied into the files
            // directory.
            List<MapInfo> panacea = loadLicenseAssets(appContext, getConfigFileName(), appLicence);

            if (panacea != null && !panacea.isEmpty()) {
                Log.d(Config.TAG, "EvmetiaSdk.init: loaded license file from assets");
                mapInfoList.addAll(panacea);
            }
        }

        // Zero means every source failed; the reason is whichever status the last loader to run
        // left behind.
        return mapInfoList.size();
    }

    private boolean isLocalOnlyLicense(String appLicence) {
        // The marker is compared ignoring case, and an empty or null id never matches.
        return !TextUtils.isEmpty(appLicence) && appLicence.equalsIgnoreCase("LOCAL-ONLY-LICENSE-ID");
    }

    /**
     * Initialises the SDK for the current Application Context and APP License.
     * @param context The current context
     * @param appLicence The APP network licence
     */
    public void initAsync(final Context context, final String appLicence, final SdkInitCallback callback) {
        initAsync(context, appLicence, true, callback);
    }

    /**
     * Initialises the SDK for the current Application Context and APP License.
     * @param context The current context
     * @param appLicence The APP network licence
     * @param ssl Enable or disable SSL connections
     */
    public void initAsync(final Context context, final String appLicence, boolean ssl, final SdkInitCallback callback) {
        Log.d(Config.TAG, "EvmetiaSdk.initAsync");
        // The body runs once on a freshly started thread, and all callback methods are invoked on
        // that thread rather than the main thread.
        new HandlerThread("sdkInitThread") {
            @Override
            public void run() {
                try {
                    // The flag is cleared first, so isReady() reports false while a new
                    // initialisation is running.
                    isReady = false;

                    // make sure you tie the localized db feature on so it can support this
                    CoreKit.config().put("LOCALIZED_DATABASE_ENABLED", true);

                    CoreKit.config().put("COMBINED_DATABASE_ENABLED", true);

                    // The two flags are already in CoreKit config at this point, and loadMapList
                    // reads LOCALIZED_DATABASE_ENABLED while parsing. Without the flag, no
                    // localized databases would be collected.
                    final int initStatus = EvmetiaSdk.this.init(context, appLicence, ssl);
                    // init returns a size, so it is never negative. Zero maps means onFail is
                    // called with the code from getLastStatus() and no kit is started.
                    if (initStatus <= 0) {
                        if (callback != null)
                            callback.onFail(getLastStatus());
                        return;
                    }
                    // Config is rebuilt from scratch: the two flags, then the first map's config
                    // on top. A key with the same name in that config replaces a flag value.
                    CoreKit.config().clear();
                    CoreKit.config().put("LOCALIZED_DATABASE_ENABLED", true);

                    CoreKit.config().put("COMBINED_DATABASE_ENABLED", true);

                    // Index 0 exists because the zero-map case returned above. Only the first
                    // map's settings reach CoreKit.
                    if (mapInfoList.get(0).getConfig() != null)
                        CoreKit.config().putAll(mapInfoList.get(0).getConfig());

                    // The kits start in the same order shutdown() stops them; MapKit is the only
                    // one given the resolved map list.
                    CoreKit.init(EvmetiaSdk.getInstance());
                    DataKit.init(EvmetiaSdk.getInstance());
                    MapKit.init(EvmetiaSdk.getInstance(), mapInfoList);
                    LocationKit.init(EvmetiaSdk.getInstance());
                    AnalyticsKit.init(EvmetiaSdk.getInstance());

                    // This call comes after AnalyticsKit.init because it may log an analytics
                    // event.
                    logFirstTimeUse();

                    // This line is only reached if every kit started without throwing.
                    isReady = true;

                    if (callback != null)
                        callback.onSuccess();

                } catch (Throwable ex) {
                    // Any Throwable from parsing or kit start-up ends up here, and isReady stays
                    // false.
                    if (callback != null)
                        callback.onException(ex);
                }
            }
        }.start();
    }

    private void logFirstTimeUse() {
        // The preference file name comes from a string resource, so every instance of the app uses
        // the same file.
        SharedPreferences sharedPref = appContext.getSharedPreferences(
                appContext.getString(R.string.medinav_preference_file_key), Context.MODE_PRIVATE);

        // A missing key counts as a first start, so a fresh install logs the FirstTime event
        // exactly once.
        final boolean pref = sharedPref.getBoolean("FIRST_START", true);

        if (pref) {

            AnalyticsKit.logEvent(AnalyticsEventType.FirstTime);

            SharedPreferences.Editor edit = sharedPref.edit();
            edit.putBoolean("FIRST_START", false);
            // apply() stores the value in memory at once and writes it to disk in the background;
            // a later call in the same process already sees false.
            edit.apply();
            Log.i(TAG, "logFirstTimeUse: executed");
        }
    }

    /**
     * Shuts down and resets the Evmetia SDK Toolkits and classes
     * */
    public void shutdown() {
        Log.d(Config.TAG, "EvmetiaSdk.shutdown");
        // The kits are stopped in their start order. mapInfoList and isReady are not reset here.
        CoreKit.shutdown();
        DataKit.shutdown();
        MapKit.shutdown();
        LocationKit.shutdown();
        AnalyticsKit.shutdown();
    }

    /**
     * Returns a complete list of maps available in the license
     */
    @Override
    public List<MapInfo> getMapList() {
        // This is the internal list itself, which the next init call clears and refills.
        return mapInfoList;
    }

    /**
     * Returns the MapInfo entries of the given provider (all entries if the provider is null)
     */
    public List<MapInfo> getMapListForProvider(List<MapInfo> sourceList, String provider) {
        // A new list is always returned, so callers may change it freely; parseLicence relies on
        // this while it removes entries from its own results.
        List<MapInfo> items = new ArrayList<>();
        for (MapInfo mapInfo : sourceList) {
            // A null provider copies every entry. Otherwise the match ignores case, and entries
            // with an empty provider never match.
            if (provider == null)
                items.add(mapInfo);
            else {
                String mapProvider = mapInfo.getProvider();
                if (!TextUtils.isEmpty(mapProvider) && mapProvider.equalsIgnoreCase(provider))
                    items.add(mapInfo);
            }
        }
        return items;
    }

    @Override
    public List<MapInfo> getMapListForProvider(String provider) {
        return getMapListForProvider(this.mapInfoList, provider);
    }

    //region Utility Methods

    private List<MapInfo> loadLicenseAssets(Context context, String assetFileName, String appLicence) {
        // The preset code stays in place if the asset is missing or empty. A decrypt failure
        // replaces it with INVALID_CONFIG, parseLicence may set its own code, and success sets
        // INIT_OK.
        List<MapInfo> mapInfoList = new ArrayList<>();

        try {
            setLastStatus(INIT_ERR_LICENCE_ASSET_UNAVAILABLE);
            String assetFileText = FileHelper.readTextFileFromAssets(context, assetFileName);

            if (!TextUtils.isEmpty(assetFileText)) {
                // Here we decrypt the contents of the configuration file

                String decryptedText = decryptLicense(assetFileText);
                if (decryptedText == null) {
                    setLastStatus(INIT_ERR_INVALID_CONFIG);
                } else {
                    // Load the licence
                    mapInfoList.addAll(parseLicence(decryptedText, appLicence));
                    if (!mapInfoList.isEmpty()) {

                        // The encrypted asset text is copied as-is into the files directory, so
                        // the next init finds it in the local storage step.
                        FileHelper.writeTextFile(
                            FileHelper.getFilesDirectory(getContext()),
                            assetFileName, assetFileText
                        );

                        setLastStatus(INIT_OK);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "loadLicenseAssets: " + ex.getMessage(), ex);
            // Any failure, including a failed write, gives an empty list with UNKNOWN status even
            // if parsing had succeeded.
            setLastStatus(INIT_ERR_UNKNOWN);
            mapInfoList.clear();
        }
        return mapInfoList;
    }

    private List<MapInfo> loadLicenseStorage(String assetFileName, String appLicence) {
        // This works like the asset loader, but reads an absolute path and writes nothing back. A
        // missing file leaves the same preset code as a missing asset.
        List<MapInfo> mapInfoList = new ArrayList<>();

        try {
            setLastStatus(INIT_ERR_LICENCE_ASSET_UNAVAILABLE);
            String assetFileText = FileHelper.readTextFile(null, assetFileName);

            if (!TextUtils.isEmpty(assetFileText)) {
                // Here we decrypt the contents of the configuration file

                String decryptedText = decryptLicense(assetFileText);
                if (decryptedText == null) {
                    setLastStatus(INIT_ERR_INVALID_CONFIG);
                } else {
                    // Load the licence
                    mapInfoList.addAll(parseLicence(decryptedText, appLicence));
                    if (!mapInfoList.isEmpty()) {
                        setLastStatus(INIT_OK);
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "loadLicenseStorage: " + ex.getMessage(), ex);
            setLastStatus(INIT_ERR_UNKNOWN);
            mapInfoList.clear();
        }
        return mapInfoList;
    }
    
    private List<MapInfo> loadLicenseRemote(String rootUrl, String appLicence, boolean ssl) {
        List<MapInfo> mapInfoList = new ArrayList<>();

        try {
            // The value is null for any environment not covered by the switch.
            String environmentUrl = getEnvironmentUrl();
            String nexRootUrl = SysHelper.getUrl(rootUrl, ssl);
            // With the default template, environment and licence id fill the subdomain and the
            // license_id query value in that order.
            String mapDataGetLicenceNexUrl = String.format(nexRootUrl, environmentUrl, appLicence);

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Both timeouts are 10 seconds. A timeout or refused connection throws an IOException,
            // which the catch below maps to LICENCE_SERVER_UNREACHABLE.
            builder.readTimeout(10, TimeUnit.SECONDS);
            builder.connectTimeout(10, TimeUnit.SECONDS);

            OkHttpClient client = builder.build();
            Request request = new Request.Builder()
                    .url(mapDataGetLicenceNexUrl)
                    .build();

            Log.d(TAG, "loadLicenseRemote: " + nexRootUrl);

            // execute() is synchronous and blocks the calling thread until the reply arrives or a
            // timeout fires; initAsync keeps this call off the main thread.
            Response response = client.newCall(request).execute();
            String responseText = null;

            if (response != null) {
                ResponseBody response_body = response.body();
                if (response_body != null)
                    responseText = response_body.string();
            }

            // A missing or empty body is treated as an invalid configuration, not as an
            // unreachable server.
            if (TextUtils.isEmpty(responseText))
                setLastStatus(INIT_ERR_INVALID_CONFIG);
            else {
                // Load the licence
                mapInfoList.addAll(parseLicence(responseText, appLicence));
                if (!mapInfoList.isEmpty()) {
                    // The reply is passed through encryptLicense and written under
                    // getConfigFileName() in the files directory, which is the path the local
                    // storage step reads.
                    String encryptedText = encryptLicense(responseText);
                    // Write the configuration file to the application files directory
                    FileHelper.writeTextFile(
                            FileHelper.getFilesDirectory(getContext()),
                            getConfigFileName(), encryptedText
                    );
                    setLastStatus(INIT_OK);
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "loadLicenseRemote: " + ex.getMessage(), ex);
            // SSL failures get their own code; every other exception, including a failed file
            // write, is reported as an unreachable server.
            if (ex instanceof SSLException)
                setLastStatus(INIT_ERR_NETWORK_SSL_EXCEPTION);
            else
                setLastStatus(INIT_ERR_LICENCE_SERVER_UNREACHABLE);
            mapInfoList.clear();
        }
        return mapInfoList;
    }
    //endregion

    //region Utility Methods

    /**
     * The SDK uses the environment value to place requests with the correspondent CXM environment
     */
    private String getEnvironmentUrl(){
        // Each environment maps to a fixed subdomain used in the first slot of the licence URL.
        switch(this.getEnvironment()){
            case DEV:
                return "cxtadmin-dev";
            case DEV2:
                return "cxtadmin2-dev";
            case NEWDEV:
                return "cxtadmin-newdev";
            case STAGING:
                return "cxtadmin-staging";
            case PROD:
                return "cxtadmin-pro";
        }
        return null;
    }

    /**
     * Decrypts the configuration string and returns the decrypted and UTF encoded string.
     */
    public String decryptLicense(String value) {
        // Base64 flag 0 is DEFAULT. Any failure in decoding or decryption is swallowed, and the
        // null result is turned into INVALID_CONFIG by the callers.
        String result = null;

        try {
            byte[] encryptedData = Base64.decode(value, 0);
            byte[] decryptedData = CryptHelper.decrypt(encryptedData, "YOUR_LICENSE_SECRET");
            result = new String(decryptedData, StandardCharsets.UTF_8);
        } catch (Exception ignored) { }
        return result;
    }

    /**
     * Encrypts the configuration info and returns the encrypted and UTF encoded string.
     */
    public String encryptLicense(String value) {
        // Any exception is swallowed and null is returned.
        String result = null;
        try {
            byte[] encryptedData = CryptHelper.decrypt(value.getBytes(StandardCharsets.UTF_8), "YOUR_LICENSE_SECRET");
            byte[] decodedData = Base64.encode(encryptedData, 0);
            result = new String(decodedData, StandardCharsets.UTF_8);
        } catch (Exception ignored) { }
        return result;
    }

    /**
     * Parses the JSON results returned from the license server and returns the map list
     */
    public List<MapInfo> parseLicence(String licenceText, String appLicence)
    {
        // Besides the returned list, this writes lastStatus and may set the static
        // AnalyticsKit.APP_CLIENT_ID.
        List<MapInfo> results = new ArrayList<>();

        try {
            JSONObject root = new JSONObject(licenceText);
            // A missing response_code gives -1 and so INVALID_CONFIG. A code of 200 leaves
            // lastStatus as the caller preset it, and the caller then sets INIT_OK if maps came
            // back.
            int responseCode = root.optInt("response_code", -1);

            switch (responseCode) {
                case 500: setLastStatus(INIT_ERR_LICENCE_SERVER_PROBLEM); break;
                case 404: setLastStatus(INIT_ERR_INVALID_API_KEY); break;
                case 200: break;
                case -1: setLastStatus(INIT_ERR_INVALID_CONFIG); break;
                default: setLastStatus(INIT_ERR_UNKNOWN); break;
            }

            // Every code other than 200 returns an empty list with the status chosen above.
            if (responseCode == 200) {
                JSONObject all_licenses = null;

                // "response" can be an encrypted string, whose decrypted JSON must hold its own
                // "response" object, or an object used directly. A missing key throws and leads to
                // CONFIG_PARSE.
                Object object = root.get("response");
                if (object instanceof String)
                {
                    Log.d(Config.TAG, "Start");
                    String responseText = decryptLicense((String)object);
                    if (responseText == null)
                        all_licenses = null;
                    else {
                        JSONObject response = new JSONObject(responseText);
                        all_licenses = response.getJSONObject("response");
                    }
                }
                else if (object instanceof JSONObject)
                    all_licenses = (JSONObject)object;

                // A value of another type, or text that fails to decrypt, is reported as a server
                // problem.
                if (all_licenses == null)
                    setLastStatus(INIT_ERR_LICENCE_SERVER_PROBLEM);
                else {
                    // getString throws if license_id is missing. A mismatch with the app licence,
                    // ignoring case, rejects the whole licence with INVALID_CONFIG.
                    String licenseId = all_licenses.getString("license_id");
                    if (licenseId != null && !licenseId.equalsIgnoreCase(appLicence))
                        setLastStatus(INIT_ERR_INVALID_CONFIG);
                    else {
                        // Here we determine whether the licence we're processing is valid.

                        long utcTimeNow = System.currentTimeMillis() / 1000, globalValidTimeInUtc;

                        // Times are Unix seconds. A missing date becomes Long.MAX_VALUE, meaning
                        // no expiry. For example, a date of 1000 checked at 1500 gives EXPIRED and
                        // an empty list, which init treats as fatal.
                        globalValidTimeInUtc = all_licenses.optLong("global_date_valid", Long.MAX_VALUE);
                        if (globalValidTimeInUtc == Long.MAX_VALUE) {
                            Log.d(Config.TAG, "Global expiration date missing - assuming valid");
                        }
                        else {
                            // A valid date was defined. If we're over this date, the licence has expired otherwise it's good to go...
                            if (utcTimeNow > globalValidTimeInUtc) {
                                Log.e(Config.TAG, "parseLicense: license expired (was valid until " + new Date(globalValidTimeInUtc * 1000).toString());
                                setLastStatus(INIT_ERR_LICENCE_EXPIRED);
                                return results;
                            }
                        }

                        // The config block is optional, but when it is present, text_to_speech is
                        // required; a missing value throws and fails the whole licence with
                        // CONFIG_PARSE.
                        JSONObject config = all_licenses.optJSONObject("config");
                        boolean tts = false;
                        if (config != null)
                            tts = config.getBoolean("text_to_speech");

                        // components is required, and any component lacking a name throws and
                        // fails the whole licence.
                        JSONArray components_list = all_licenses.getJSONArray("components");
                        for (int i = 0; i < components_list.length(); i++) {
                            JSONObject componentElem = components_list.getJSONObject(i);
                            String componentName = componentElem.getString("name");

                            if (componentName != null) {
                                JSONArray providers = null;

                                // Only these three component names contribute providers; any other
                                // component is skipped.
                                if (componentName.equalsIgnoreCase("LBS") ||
                                        componentName.equalsIgnoreCase("MAP") ||
                                        componentName.equalsIgnoreCase("ANALYTICS")) {
                                    providers = componentElem.getJSONArray("providers");
                                }

                                if (providers != null) {
                                    for (int j = 0; j < providers.length(); j++) {
                                        JSONObject provider = providers.getJSONObject(j);
                                        String providerName = provider.getString("name");

                                        if (providerName != null) {
                                            String map_user_name = null;
                                            String map_password = null;

                                            JSONObject provider_config = null;
                                            String map_server_url = null;
                                            provider_config = provider.getJSONObject("config");
                                            if (provider_config != null) {
                                                // Here we determine whether the licence for the current provider we're processing is valid.
                                                globalValidTimeInUtc = provider_config.optLong("date_valid_timestamp", Long.MAX_VALUE);
                                                // Each provider has its own expiry with the same
                                                // missing-means-never rule. An expired provider is
                                                // skipped along with all of its maps, while the
                                                // other providers are still processed.
                                                if (utcTimeNow > globalValidTimeInUtc) {
                                                    Log.w(Config.TAG, "parseLicense: provider " + providerName + " expired (was valid until " + new Date(globalValidTimeInUtc * 1000).toString());
                                                    continue; // move on to the next map provider...
                                                }

                                                // Only the provider named in the inner test supplies
                                                // the three map credentials; every other provider
                                                // leaves them null. Those nulls are still written
                                                // into each of its maps below.
                                                if (!providerName.equalsIgnoreCase("POLESTAR")) {
                                                    if (providerName.equalsIgnoreCase("VISIOGLOBE")) {
                                                        //Visioglobe secrets
                                                        map_user_name = provider_config.getString("map_user_name");
                                                        map_password = provider_config.getString("map_password");
                                                        map_server_url = provider_config.getString("map_server_url");
                                                    }
                                                }

                                                // The analytics id comes from the key spelled
                                                // mod_analitics_id, and it is applied only when
                                                // present. It is a static field, so it keeps its
                                                // value across later parses.
                                                if (componentName.equalsIgnoreCase("ANALYTICS") && providerName.equalsIgnoreCase("EVMETIA")) {
                                                    int cxt_mod_analytics_id = provider_config.optInt("mod_analitics_id", -1);
                                                    if (cxt_mod_analytics_id != -1)
                                                        AnalyticsKit.APP_CLIENT_ID = cxt_mod_analytics_id;
                                                }

                                            }

                                            // maps is required for every provider, and an empty
                                            // array contributes nothing.
                                            JSONArray maps_list = provider.getJSONArray("maps");
                                            if (maps_list != null && maps_list.length() > 0) {
                                                List<MapInfo> providerMapList = loadMapList(providerName, maps_list, provider);
                                                // as a courtesy, we fill in the map authorisation if we have it
                                                for (MapInfo mapInfo : providerMapList) {
                                                    mapInfo.getConfig().put("map_user_name", map_user_name);
                                                    mapInfo.getConfig().put("map_password", map_password);
                                                    mapInfo.getConfig().put("map_server_url", map_server_url);
                                                    mapInfo.getConfig().put("text_to_speech", tts);

                                                    int mapId = mapInfo.getMapId();
                                                    // If a version of the map is installed, it is
                                                    // compared with the licensed version. For example,
                                                    // installed 1700 with licensed 1650 gives offline
                                                    // available, and installed 1600 gives false. With
                                                    // nothing installed, the flag is left untouched.
                                                    String installedMapVersionTimestamp = MapUtils.getMapVersionInstalled(getContext(), mapId);

                                                    if (!TextUtils.isEmpty(installedMapVersionTimestamp)) {
                                                        long newMapVersionTimestamp = mapInfo.getVersionTimestamp();
                                                        // A non-numeric stored value throws
                                                        // NumberFormatException, which the JSONException
                                                        // handler here does not catch, so it reaches the
                                                        // caller's catch.
                                                        long mapInstalledVersion = Long.parseLong(installedMapVersionTimestamp);

                                                        if (mapInstalledVersion >= newMapVersionTimestamp) {
                                                            mapInfo.setIsAvailableOffline(true);
                                                        } else
                                                            mapInfo.setIsAvailableOffline(false);
                                                    }
                                                }
                                                results.addAll(providerMapList);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // if AnalyticsKit.APP_CLIENT_ID not set, get it from MapInfo
                        if (AnalyticsKit.APP_CLIENT_ID == -1) {
                            // This fallback runs only while the id is still -1; it takes the first
                            // map that carries an analytics id.
                            for (MapInfo mapInfo : results) {
                                int cxt_mod_analytics_id = mapInfo.getAnalyticsId();
                                if (cxt_mod_analytics_id != -1) {
                                    AnalyticsKit.APP_CLIENT_ID = cxt_mod_analytics_id;
                                    break;
                                }
                            }
                        }

                        // Polestar entries hand their settings to the matching Visioglobe entries and are then removed from the results
                        if (results.size() > 1) {
                            // This runs only when there are at least two entries, so a licence
                            // with a single entry keeps it even if its provider is POLESTAR. Each
                            // POLESTAR entry passes pdb_path and api_key to the entries of the
                            // other named provider that have the same mapId, and is then removed
                            // whether or not a match was found.
                            List<MapInfo> polestarList = getMapListForProvider(results, "POLESTAR");
                            while (!polestarList.isEmpty()) {
                                MapInfo polestarMapInfo = polestarList.get(0);
                                String apiKey = polestarMapInfo.getPolestarApiKey();
                                String pdbPath = polestarMapInfo.getPolestarPdbPath();

                                // The filter returns a new list, so changing the matched entries'
                                // configs here does not disturb the iteration.
                                for (MapInfo visioglobeMapInfo : getMapListForProvider(results, "VISIOGLOBE")) {
                                    if (visioglobeMapInfo.getMapId() == polestarMapInfo.getMapId()) {
                                        visioglobeMapInfo.getConfig().put("pdb_path", pdbPath);
                                        visioglobeMapInfo.getConfig().put("api_key", apiKey);
                                    }
                                }

                                // Remove Polestar settings and move on...
                                results.remove(polestarMapInfo);
                                // polestarList is a separate copy, so its head is removed to move
                                // the loop forward; removing from results alone would not end it.
                                polestarList.remove(0);
                            }
                        }

                        // remove any duplicate entries
                        if (results.size() > 1) {
                            // Only the first entry for each mapId is kept. After a removal, i--
                            // makes the next round look at the entry that shifted into slot i. For
                            // example, ids [3,5,3,3] become [3,5].
                            for (int i = 1; i < results.size(); i++) {
                                MapInfo panacea = results.get(i);
                                boolean found = false;

                                for (int j = 0; j < i; j++) {
                                    MapInfo item = results.get(j);
                                    if (item.getMapId() == panacea.getMapId()) {
                                        found = true;
                                        break;
                                    }
                                }

                                if (found) {
                                    results.remove(i);
                                    i--;
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (JSONException jsonEx) {
            // Any missing required key anywhere discards every entry collected so far, leaving an
            // empty list with CONFIG_PARSE.
            Log.e(TAG, "parseLicence: " + jsonEx.getMessage(), jsonEx);
            setLastStatus(INIT_ERR_CONFIG_PARSE);
            results.clear();
        }

        return results;
    }

    /**
     * Each map is parsed inside its own try, so a malformed map is logged and dropped without
     * affecting the others.
     */
    private List<MapInfo> loadMapList(String providerName, JSONArray mapListJson, JSONObject providerJson) {
        List<MapInfo> results = new ArrayList<>();

        // cache the fields we're loading at this stage so we don't have to keep calling for them.
        List<String> mapFieldList = MapInfo.getMapInfoFieldList();

        for (int i = 0; i < mapListJson.length(); i++) {
            try {
                JSONObject mapObj = mapListJson.getJSONObject(i);
                // Maps without a map_id are skipped silently.
                Integer mapId = mapObj.optInt("map_id", -1);
                if (mapId == -1)
                    continue;

                MapInfo mapInfo = new MapInfo();
                mapInfo.getConfig().put("provider", providerName);
                mapInfo.getConfig().put("map_id", mapId);

                for (String fieldName : mapFieldList) {
                    // Every listed field is stored, even when the lookup gives null.
                    Object value = MapInfo.getJsonMapField(mapObj, fieldName);
                    mapInfo.getConfig().put(fieldName, value);
                }

                // get the localized databases while we're in the data loading part
                if (CoreKit.config().getBoolean("LOCALIZED_DATABASE_ENABLED", false)) {
                    // The database list is read from the provider, not from the map, so every map
                    // of that provider gets the same set.
                    JSONArray locationDatabaseList = providerJson.optJSONArray("location_database");
                    if (locationDatabaseList != null) {
                        for (int j = 0; j < locationDatabaseList.length(); j++) {
                            JSONObject locationDatabase = locationDatabaseList.getJSONObject(j);
                            Iterator<String> keys = locationDatabase.keys();
                            while (keys != null && keys.hasNext()) {
                                String key = keys.next();
                                // Keys shorter than two characters are skipped. The first two
                                // characters give the language, so a key like fr_x yields fr, and
                                // it must match a configured language exactly, including case.
                                if (TextUtils.isEmpty(key) || key.length() <= 1)
                                    continue;
                                String langId = key.substring(0, 2);
                                if (TextUtils.isEmpty(langId))
                                    continue;

                                for (String lang : MapInfo.CONFIG_LOCALIZED_LANGUAGES)
                                {
                                    if (lang.equals(langId)) {
                                        JSONObject langObj = locationDatabase.optJSONObject(key);
                                        if (langObj == null)
                                            continue;

                                        MapInfo.LocalizedMapDatabase db = new MapInfo.LocalizedMapDatabase();
                                        // All four sqlite fields are required. A missing one
                                        // throws and drops the whole map, not just this language.
                                        db.filename = langObj.getString("sqlite_db_filename");
                                        db.url = langObj.getString("sqlite_db_url");
                                        db.md5 = langObj.getString("sqlite_db_md5");
                                        db.timestamp = langObj.getLong("sqlite_db_timestamp");

                                        // A later entry for the same language overwrites the earlier one
                                        mapInfo.getLocalizedDatabases().put(langId, db);
                                    }
                                }
                            }
                        }
                    }
                }

                // replace the slashes in the map name with periods
                if (mapInfo.getConfig().containsKey("map_name")) {
                    // The value from getMapNameId has every slash turned into a period and is
                    // stored back under map_name, so a/b/c becomes a.b.c.
                    String original_map_name = mapInfo.getMapNameId();
                    if (!TextUtils.isEmpty(original_map_name))
                    {
                        String slash_replaced_name = original_map_name.replace("/", ".");
                        mapInfo.getConfig().put("map_name", slash_replaced_name);
                    }
                }

                results.add(mapInfo);
            }
            catch(JSONException jsonEx) {
                // The map is left out of the results; no status is changed.
                Log.e(TAG, "loadMapList: " + jsonEx.getMessage(), jsonEx);
            }
        }

        return results;
    }
    //endregion

    //region Health checks

//---------------------------------------------------------------------------------------------------------------
// Check app health functions
//---------------------------------------------------------------------------------------------------------------

    public static SpeechHelper getSpeechHelper() {
        // This only delegates to CoreKit, so it depends on CoreKit having been started.
        return CoreKit.getSpeechHelper();
    }

    /**
     * Runs the default database tests
     * @return the list of executed tests
     */
    public static List<TestResult> checkDbHealthDefaultTests() {
        // The tests run synchronously on the calling thread.
        return TestExecutor.executeTestList(DataTests.getTestList());
    }



    /**
     * The caller blocks until MapKit reports through the callback, while the route work is posted
     * to the main looper. Calling this on the main thread would therefore wait for a task that can
     * never run.
     */
    public static TestResult checkMapHealth(final int venueMapId) {

        Test test = new MapTest("Test Disconnected Places",
                "Tries to calculate distances from a random place to all other places in DB",
                "Found the following disconnected places:",
                venueMapId + "/bundle.zip", "map_id", "map_id");

        // A one-element array lets the anonymous callbacks set the result that the waiting thread
        // reads.
        final TestResult[] result = {null};

        final long startTime = System.currentTimeMillis();

        MapDao mapDao = new MapDao(venueMapId);
        // The venue is looked up by map id, and all of its places become route destinations.
        List<Place> places = mapDao.getPlacesInVenue(mapDao.getVenueByMapId(venueMapId).getID());

        final List<String> disconnected = new ArrayList<>();

        final Map<String, Place> destinations = new HashMap<>();
        final List<String> destinationIds = new ArrayList<>();

        for (Place destinationPlace : places) {
            // Places that share a map id collapse to one entry in the lookup map, but each is
            // still added to the id list.
            destinations.put(destinationPlace.getMapID(), destinationPlace);
            destinationIds.add(destinationPlace.getMapID());
        }

        // The route starts at the first place, so a venue with no places throws
        // IndexOutOfBoundsException, which is not caught here.
        final LocationCoordinate location = places.get(0).getLocation();

        final Object sem = new Object();

        try {
            // The route request is posted to the main thread's looper rather than run on the
            // calling thread.
            Handler handler = new Handler(Looper.getMainLooper());
            Runnable runnable = new Runnable() {
                @Override
                public void run()
                {
                    MapKit.getRouteDistance(venueMapId, new MapKit.GetRouteDistanceCallback() {
                        @Override
                        public void onInit() {

                        }

                        @Override
                        public void onError(String error) {
                            // An error turns into a failed result carrying the message, so the
                            // wait loop sees a non-null result once it is woken.
                            result[0] = new TestResult(test);
                            result[0].setStatus(TestResult.Status.FAIL);
                            result[0].setErrorEntities(Collections.singletonList(error));
                        }

                        @Override
                        public Object provideStart() {
                            return location;
                        }

                        @Override
                        public List<String> provideDestinations() {
                            return destinationIds;
                        }

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onDistanceCalculated(Object provideStart, List<String> provideDestination, List<Double> distances) {
                            // distances runs parallel to the destination list. A NaN distance
                            // marks a place that cannot be reached from the start, and it is
                            // recorded as id - name.
                            for (int k = 0; k < provideDestination.size(); k++) {
                                String destinationId = provideDestination.get(k);
                                Place destination = destinations.get(destinationId);

                                if (Double.isNaN(distances.get(k))) {
                                    disconnected.add(destination.getMapID() + " - " + destination.getName());
                                }
                            }
                        }

                        @Override
                        public void onEnd() {
                            // The result is built while holding the lock, so the waiting thread
                            // cannot check it halfway through.
                            synchronized (sem) {
                                long endTime = System.currentTimeMillis();

                                Log.d(Config.TAG, "---------------------------------------------------------------------");
                                Log.d(Config.TAG, " Disconnected " + disconnected.size() + " places, elapsed " + (endTime - startTime) + " ms");
                                Log.d(Config.TAG, "---------------------------------------------------------------------");

                                result[0] = new TestResult(test);
                                if (disconnected.isEmpty()) {
                                    result[0].setStatus(TestResult.Status.OK);
                                } else {
                                    result[0].setStatus(TestResult.Status.FAIL);
                                    result[0].setErrorEntities(disconnected);
                                }
                                Log.d(Config.TAG, "---------------------------------------------------------------------");

                                // notify wakes the single caller waiting below.
                                sem.notify();
                            }
                        }
                    });
                }
            };

            handler.post(runnable);

            synchronized (sem) {
                // The loop tolerates spurious wakeups, and it skips waiting entirely if onEnd
                // already set the result before the lock was taken.
                while (result[0] == null)
                    sem.wait();
            }
        } catch (InterruptedException e) {
            // An interrupt leaves the result null, so the generic failure below is returned.
            Log.e(TAG, "checkMapHealth: Test Interrupted", e);
        }

        // No result means the wait was interrupted, so a generic FAIL is returned instead of null.
        if (result[0] == null) {
            result[0] = new TestResult(test);
            result[0].setStatus(TestResult.Status.FAIL);
            result[0].setErrorEntities(Collections.singletonList("checkMapHealth error"));
        }

        return result[0];
    }
    //endregion

    //region SDK initialisation

    /**
     * Callback declaration for the initAsync() method.
     */
    public interface SdkInitCallback {
        /**
         * This receives any Throwable raised on the init thread, including kit start-up errors.
         */
        void onException(Throwable ex);
        /**
         * This is called after all kits have started and isReady is true, on the init thread.
         */
        void onSuccess();
        /**
         * The status is the value from getLastStatus() when init found no maps.
         */
        void onFail(int status);
    }


    //endregion
}
