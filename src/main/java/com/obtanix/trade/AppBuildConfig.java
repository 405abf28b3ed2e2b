/*
 * Fixed build constants for a release build of the app; code reads them statically, and none of
 * them can change while the app runs.
 */
package com.obtanix.trade;

public final class AppBuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.obtanix.trade";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 222;
    public static final String VERSION_NAME = "2.2.2";
    public static final String BASE_MESSAGE = "I am the base apk";
    public static final String CHANNEL = "all";
    public static final String GIT_HASH = "d76dbbe";

}
