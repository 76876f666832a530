/*
 * Sets up the application process: onCreate stores this object in a static field, passes the
 * build's API key, environment and sync and license root URLs to the Evmetia SDK, and initialises
 * Medinav with CustomAppHelper. It then installs a deep-link share handler, a local broadcast
 * receiver and two App.config entries. The share handler turns a deep link into a Firebase dynamic
 * link, shortens it asynchronously and opens a share chooser from the activity that asked.
 */
package com.evmetia.medinav;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.evmetia.medinav3.App;
import com.evmetia.medinav3.Medinav;
import com.evmetia.medinav3.custom.CustomAppHelper;
import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.core.enums.Environment;
import com.evmetia.sdk.sync.SyncManager;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.util.HashMap;

public class MedinavApp extends Application {

    private static final String TAG = MedinavApp.class.getSimpleName();

    /**
     * Set in onCreate; null until the Application object has been created.
     */
    private static MedinavApp instance;

    private static void initDebug() {
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;

        //sdk
        EvmetiaSdk.getInstance().setSdkApiKey(BuildConfig.CXTSDK_API_KEY);
        // Environment.valueOf needs CXTADMIN_ENVIRONMENT to match an enum constant name exactly,
        // case included; any other text throws IllegalArgumentException during startup.
        EvmetiaSdk.getInstance().setEnvironment(Environment.valueOf(BuildConfig.CXTADMIN_ENVIRONMENT));
        EvmetiaSdk.getInstance().setSyncRootUrl(BuildConfig.SYNC_ROOT_URL);
        EvmetiaSdk.getInstance().setLicenseRootUrl(BuildConfig.LICENSE_ROOT_URL);

        //medinav
        Medinav.init(this, new CustomAppHelper());

        initFirebaseDynamicLinks();

        // Only broadcasts sent in this process through LocalBroadcastManager with this action
        // reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("medinav-sdk-force-report"));

        // These entries are written after Medinav.init returns, so they are in App.config only
        // from this point on.
        App.config().put("CONFIG_SYNC_UPDATE_METHOD", SyncManager.UpdateMethod.Auto);
        App.config().put("CONFIG_SDK_LIBRARY_APP", false);
    }

    /**
     * Static, so it holds no reference to an Application instance; the action is compared
     * case-insensitively, and the extras are examined only when they carry a customValues key.
     */
    private static BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if(intent.getAction() != null &&
                        intent.getAction().equalsIgnoreCase("medinav-sdk-force-report")) {

                    if(intent.getExtras() != null) {
                        if (intent.getExtras().containsKey("customValues")) {
                            //noinspection unchecked
                            HashMap<String, String> customValues = (HashMap<String, String>) intent.getExtras().get("customValues");
                        }
                    }
                }
            } catch (Exception e) {
                // A customValues extra of another type fails the HashMap cast with
                // ClassCastException and ends here, logged, instead of escaping onReceive.
                Log.e(TAG, "mMessageReceiver.onReceive: error processing message", e);
            }
        }
    };

    /**
     * Medinav calls this handler to share a deep link; nothing is shared until Firebase returns
     * the short form.
     */
    private void initFirebaseDynamicLinks() {
        Medinav.setAppDeepLinkHandler(new Medinav.AppDeepLinkHandler() {
            @Override
            public void handleLink(Activity activity, String message, String deepLink) {

                Log.e(TAG, "App handle deep link:");
                Log.e(TAG, " -- message: " + message);
                Log.e(TAG, " -- link: " + deepLink);

                // The Android side of the link opens this app's own package, read at run time,
                // while the iOS side uses the fixed bundle and App Store IDs from BuildConfig.
                String androidBundleId = App.get().getPackageName();
                DynamicLink.Builder builder = FirebaseDynamicLinks
                        .getInstance()
                        .createDynamicLink()
                        .setLink(Uri.parse(deepLink))
                        .setDomainUriPrefix(BuildConfig.DYNAMIC_LINK_DOMAIN_URI_PREFIX)
                        // Open links with this app on Android
                        .setAndroidParameters(new DynamicLink.AndroidParameters.Builder(androidBundleId).build())
                        // Open links with the iOS app on iOS
                        .setIosParameters(new DynamicLink.IosParameters.Builder(BuildConfig.DYNAMIC_LINK_DOMAIN_IOS_BUNDLE_ID)
                                .setAppStoreId(BuildConfig.DYNAMIC_LINK_DOMAIN_IOS_APPSTORE_ID).build());

                // The long link is built locally and only logged; the shared text uses the short
                // link from the asynchronous call below.
                DynamicLink dynamicLink = builder.buildDynamicLink();
                Log.e(TAG, "Firebase deep link (long): " + dynamicLink.getUri());

                //resolve shortened url
                builder.buildShortDynamicLink()
                        .addOnCompleteListener(activity, new OnCompleteListener<ShortDynamicLink>() {
                            @Override
                            public void onComplete(Task<ShortDynamicLink> task) {
                                // Both listeners are tied to the activity, so the Task API drops
                                // them when it stops. On failure this listener also runs and logs,
                                // while the failure listener shows the toast.
                                if (task.isSuccessful() && (task.getResult() != null)) {
                                    Uri shortLink = task.getResult().getShortLink();
                                    Uri previewLink = task.getResult().getPreviewLink();

                                    Log.e(TAG, "Firebase deep link (short): " + shortLink.toString());
                                    Log.e(TAG, "Firebase deep link (preview): " + previewLink.toString());

                                    // The shared text is the caller's message, one blank line,
                                    // then the short link; for a message of "Meet me", the link
                                    // ends up on the third line.
                                    String messageWithLink = message + "\n\n" + shortLink.toString();

                                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.meet_me_link_subject));
                                    shareIntent.putExtra(Intent.EXTRA_TEXT, messageWithLink);
                                    activity.startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_using)));

                                } else {
                                    Log.e(TAG, "Firebase deep link (short) error");
                                }
                            }
                        })
                        .addOnFailureListener(activity, new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Log.e(TAG, "Firebase deep link error");
                                Log.e(TAG, String.valueOf(e.getMessage()));
                                // Uses the application context from App.get, so the toast does not
                                // depend on the activity that started the share.
                                Toast.makeText(App.get(), "Unable to create share link at this time. Please try again later.", Toast.LENGTH_SHORT).show();
                            }
                        });
            }
        });
    }
}
