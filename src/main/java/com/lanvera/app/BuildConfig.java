package com.lanvera.app;

/**
 * Compile-time build constants for this flavor/variant.
 */
public final class BuildConfig {

    public static final boolean DEBUG           = Boolean.parseBoolean("true");
    public static final String  APPLICATION_ID  = "com.lanvera.app";
    public static final String  BUILD_TYPE      = "debug";
    public static final int     VERSION_CODE    = 8;
    public static final String  VERSION_NAME    = "1.6.0";
    public static final String  SUPABASE_URL    = "https://YOUR_PROJECT_ID.supabase.co";
    public static final String  SUPABASE_KEY    = "YOUR_SUPABASE_KEY";
    public static final String  DOWNLOAD_URL         = "https://downloads.example/lanvera/Lanvera.apk";
    public static final boolean ON_GOOGLE_PLAY       = false;
    public static final String  APP_STORE_URL        = "";

}
