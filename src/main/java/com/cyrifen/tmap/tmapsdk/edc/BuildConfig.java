package com.cyrifen.tmap.tmapsdk.edc;

/** Build constants of the interlock SDK. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.cyrifen.tmap.tmapsdk.edc";
    public static final String BUILD_TYPE = "release";
}
