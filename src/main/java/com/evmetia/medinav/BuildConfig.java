package com.evmetia.medinav;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "hospitalFlavour";
    public static final String APPLICATION_ID = "com.example.hospitalnav";
    public static final int VERSION_CODE = 6960;
    public static final String VERSION_NAME = "3.6.7.16960-HOSP";
    public static final String DYNAMIC_LINK_DOMAIN_URI_PREFIX = "https://share.hospitalnav.example";
    public static final String DYNAMIC_LINK_DOMAIN_IOS_BUNDLE_ID = "com.example.hospitalnav";
    public static final String DYNAMIC_LINK_DOMAIN_IOS_APPSTORE_ID = "YOUR_APPSTORE_ID";
    public static final String CXTSDK_API_KEY = "YOUR_CXTSDK_API_KEY";
    public static final String CXTADMIN_ENVIRONMENT = "PROD";
    public static final String SYNC_ROOT_URL = "";
    public static final String LICENSE_ROOT_URL = "";
    public static final boolean SYNC_ENABLED = Boolean.parseBoolean("true");
    public static final long BUILD_TIME = 1616175491323L;
}
