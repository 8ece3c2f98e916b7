/*
 * Hands out the SDK's shared singletons for initialization, interstitial ads and rewarded video
 * through the DynamicApi interface.
 */
package com.zenrovik.ads.internal.core;

public class DynamicApiImpl implements DynamicApi {

    @Override
    public SdkInitializer getSdkInitializer() {
        return ResourceManager.getInstance();
    }

    @Override
    public WudiInterstitial getWudiInterstitial() {
        return Interstitial.getInstance();
    }

    @Override
    public WudiRewardedVideo getWudiRewardedVideo() {
        return RewardedVideo.getInstance();
    }

}
