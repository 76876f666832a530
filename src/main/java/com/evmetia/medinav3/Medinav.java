package com.evmetia.medinav3;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.evmetia.sdk.EvmetiaSdk;
import com.evmetia.sdk.core.Config;

/**
 * Starts the app library and the SDK.
 */
public class Medinav {
    private static AppDeepLinkHandler appDeepLinkHandler;

    /**
     * Sets App up, runs the helper's init, then starts the SDK with the key the app configured.
     */
    public static void init(Application application, BaseAppHelper helper) {
        App.init(application, helper);
        helper.onApplicationInit();

        EvmetiaSdk sdk = EvmetiaSdk.getInstance();
        sdk.initAsync(application, sdk.getSdkApiKey(), new EvmetiaSdk.SdkInitCallback() {
            @Override
            public void onException(Throwable ex) {
                Log.e(Config.TAG, "Medinav.init: SDK start failed", ex);
            }

            @Override
            public void onSuccess() {
                Log.i(Config.TAG, "Medinav.init: SDK started with " + sdk.getMapList().size() + " maps");
                App.ui().initLocalUi();
            }

            @Override
            public void onFail(int status) {
                Log.e(Config.TAG, "Medinav.init: SDK start failed with status " + status);
            }
        });
    }

    public static void setAppDeepLinkHandler(AppDeepLinkHandler handler) {
        appDeepLinkHandler = handler;
    }

    public static AppDeepLinkHandler getAppDeepLinkHandler() {
        return appDeepLinkHandler;
    }

    /**
     * Lets the app share a deep link, such as a "meet me" link, its own way.
     */
    public interface AppDeepLinkHandler {
        void handleLink(Activity activity, String message, String deepLink);
    }
}
