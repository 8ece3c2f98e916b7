/*
 * Wraps one private SharedPreferences file named wudi.prop with typed getters and setters. Named
 * accessors for the SDK version, advertising ID, a random UUID, an age flag and an eCPM list are
 * built on top of them. Every call reaches the preferences through WudiAd.getContext, so that
 * context must be available before any method here runs. Writes use apply, which updates the
 * in-memory values at once and persists them to disk asynchronously.
 */
package com.zenrovik.ads.internal.cache;

import android.content.Context;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.WudiAdConfigs;

import java.util.UUID;

public class WudiPre {

    public static final String PROP_NAME = "wudi.prop";

    /**
     * Passing a null value to putString removes the key, so a later getString returns the caller's
     * default.
     */
    public static void setString(String key, String value) {
        WudiAd.getContext()                                 // Context
                .getSharedPreferences(PROP_NAME, Context.MODE_PRIVATE)  // SP
                .edit()                                             // Editor
                .putString(key, value)                              // Put
                .apply();                                           // Apply
    }

    public static String getString(String key, String defaultValue) {
        return WudiAd.getContext()                          // Context
                .getSharedPreferences(PROP_NAME, Context.MODE_PRIVATE)  // SP
                .getString(key, defaultValue);                  // Get
    }

    public static void setBoolean(String key, boolean value) {
        WudiAd.getContext()                                 // Context
                .getSharedPreferences(PROP_NAME, Context.MODE_PRIVATE)  // SP
                .edit()                                             // Editor
                .putBoolean(key, value)                             // Put
                .apply();                                           // Apply
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return WudiAd.getContext()                          // Context
                .getSharedPreferences(PROP_NAME, Context.MODE_PRIVATE)  // SP
                .getBoolean(key, defaultValue);                 // Get
    }

    public static void setInt(String key, int value) {
        WudiAd.getContext()                                 // Context
                .getSharedPreferences(PROP_NAME, Context.MODE_PRIVATE)  // SP
                .edit()                                             // Editor
                .putInt(key, value)                                 // Put
                .apply();                                           // Apply
    }

    public static int getInt(String key, int defaultValue) {
        return WudiAd.getContext()                          // Context
                .getSharedPreferences(PROP_NAME, Context.MODE_PRIVATE)  // SP
                .getInt(key, defaultValue);                     // Get
    }

    /**
     * Returns the version stored before this call, which is 0 on first run, and then stores
     * SDK_VERSION_CODE. Only the first call after a version change sees the old value; later calls
     * return SDK_VERSION_CODE.
     */
    public static int getVersion() {
        final int currentVersion = WudiAdConfigs.SDK_VERSION_CODE;
        int installedVersion = getInt("sdk_version", 0x00);

        // Writes only when the stored value differs, so calls after the first one in a given
        // version do no write.
        if (installedVersion != currentVersion) {
            setInt("sdk_version", currentVersion);
        }

        return installedVersion;
    }

    public static void setAdvertisingId(String value) {
        setString("advertising_id", value);
    }

    public static String getAdvertisingId() {
        // Null until setAdvertisingId stores a value.
        return getString("advertising_id", null);
    }

    public static String getRandom_uuid() {
        // A UUID is generated only when none is stored, and it is then persisted. Later calls,
        // including those from getDeviceInfo, return the same value until the preferences are
        // cleared.
        String uuid = getString("random_uuid", null);

        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            setString("random_uuid", uuid);
        }

        return uuid;
    }

    public static boolean isAgeCollected() {
        return getBoolean("age_collected", false);
    }

    /**
     * No method here sets the flag back to false, so once set it stays true until the stored
     * preferences are cleared.
     */
    public static void setAgeCollected() {
        setBoolean("age_collected", true);
    }

    public static String getEcpmList() {
        // Returns null when no list has been saved; the value is kept as a plain string without
        // parsing.
        return getString("ecpm_list", null);
    }

    public static void setEcpmList(String value) {
        setString("ecpm_list", value);
    }

}
