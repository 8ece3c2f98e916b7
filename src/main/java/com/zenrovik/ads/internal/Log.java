/*
 * Thin wrappers over android.util.Log: d and e take the caller's tag, while printStackTrace always
 * logs at warning level under the WudiAds tag.
 */
package com.zenrovik.ads.internal;

/**
 * The SDK's logging, onto android.util.Log.
 */
public class Log {

    public static final String TAG = "WudiAds";

    public static void d(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void printStackTrace(Throwable throwable) {
        android.util.Log.w(TAG, throwable);
    }
}
