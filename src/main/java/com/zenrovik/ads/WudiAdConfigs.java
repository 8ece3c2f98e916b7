package com.zenrovik.ads;

/**
 * WudiPre.getVersion stores SDK_VERSION_CODE, and every signed request sends it as sdk_version.
 */
public class WudiAdConfigs {
    /**
     * Only if you publish app to China region, you should set it true
     */
    public static final boolean CHINA_CHANNEL           = false;
    /**
     * The Wudi SDK version name, matches "major.minor.micro" pattern
     */
    public static final String  SDK_VERSION_NAME        = "0.0.4";
    /**
     * The Wudi SDK version code, do not change it
     */
    public static final int     SDK_VERSION_CODE        = 4;
}
