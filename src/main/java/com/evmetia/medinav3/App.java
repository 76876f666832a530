/*
 * Holds process-wide singletons: the config store, class factory and UI settings exist as soon as
 * the class loads, while the Application and helper stay null until init runs. So get() and
 * helper() must not be used before init.
 */
package com.evmetia.medinav3;

import android.app.Application;

import com.evmetia.medinav3.ui.UiSettings;
import com.evmetia.sdk.core.ConfigStore;

/**
 * Static access to the running app, set up by Medinav.init.
 */
public class App {
    private static final ConfigStore config = new ConfigStore();
    private static final BaseClassFactory factory = new BaseClassFactory();
    private static final UiSettings ui = new UiSettings();
    private static Application application;
    private static BaseAppHelper helper;

    /**
     * Package-private, so only code in this package can set the two references; a second call
     * replaces both.
     */
    static void init(Application app, BaseAppHelper appHelper) {
        application = app;
        helper = appHelper;
    }

    public static Application get() {
        return application;
    }

    public static ConfigStore config() {
        return config;
    }

    public static BaseAppHelper helper() {
        return helper;
    }

    public static BaseClassFactory factory() {
        return factory;
    }

    public static UiSettings ui() {
        return ui;
    }
}
