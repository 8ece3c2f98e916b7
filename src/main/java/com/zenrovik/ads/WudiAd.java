package com.zenrovik.ads;

import android.content.Context;

import com.zenrovik.ads.internal.ForwardingSdkInitializedListener;
import com.zenrovik.ads.internal.core.DynamicApi;
import com.zenrovik.ads.internal.core.DynamicApiImpl;

/**
 * The SDK's start. Call init once, with the key and secret of the app, before loading any ad.
 */
public class WudiAd {

    static final DynamicApi sDynamicApi = new DynamicApiImpl();

    private static Context sContext;
    private static String sAppKey;
    private static String sAppSecret;
    private static volatile boolean sSdkInitialized;

    /**
     * Keeps the application context, key and secret, then runs the SDK initializer. The listener
     * is called on the main thread once the SDK is ready.
     */
    public static void init(Context context, String appKey, String appSecret, SdkInitializedListener listener) {
        sContext = context.getApplicationContext();
        sAppKey = appKey;
        sAppSecret = appSecret;
        sDynamicApi.getSdkInitializer().init(sContext, new ForwardingSdkInitializedListener(listener) {
            @Override
            public void onInitialized() {
                sSdkInitialized = true;
                super.onInitialized();
            }
        });
    }

    public static Context getContext() {
        return sContext;
    }

    public static String getAppKey() {
        return sAppKey;
    }

    public static String getAppSecret() {
        return sAppSecret;
    }

    public static String getPackageName() {
        return sContext != null ? sContext.getPackageName() : null;
    }

    public static boolean isSdkInitialized() {
        return sSdkInitialized;
    }
}
