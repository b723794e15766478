package com.calrolio;

/**
 * 应用的基本配置
 */
public final class AppConfig {

    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.calrolio";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 19;
    public static final String VERSION_NAME = "1.0.5";

    /**
     * This evaluates to "com.calrolio.sdcardpath.fileprovider". FileProvider lookups need the
     * manifest to declare exactly this authority.
     */
    public static final String FILE_PROVIDER_AUTHORITY = PACKAGE_NAME + ".sdcardpath.fileprovider";
}
