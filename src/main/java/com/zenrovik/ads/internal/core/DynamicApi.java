package com.zenrovik.ads.internal.core;

/**
 * Hands out the SDK's feature objects.
 */
public interface DynamicApi {

    SdkInitializer getSdkInitializer();

    WudiInterstitial getWudiInterstitial();

    WudiRewardedVideo getWudiRewardedVideo();
}
