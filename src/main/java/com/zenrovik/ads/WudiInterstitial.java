/*
 * Static entry points for interstitial ads. Each call fetches the interstitial object from
 * WudiAd's static DynamicApi and passes the call on with its arguments unchanged, so loading,
 * caching and listener handling all live behind that object.
 */
package com.zenrovik.ads;

/**
 * Public calls for interstitial ads.
 */
public class WudiInterstitial {

    /**
     * Returns before any campaign arrives; the bidding test waits for hasInterstitial to turn true
     * after calling it.
     */
    public static void loadInterstitial() {
        WudiAd.sDynamicApi.getWudiInterstitial().load();
    }

    public static boolean hasInterstitial() {
        return WudiAd.sDynamicApi.getWudiInterstitial().hasInterstitial();
    }

    /**
     * True when a cached campaign's ecpm is at least the bid.
     */
    public static boolean hasInterstitial(double bid) {
        return WudiAd.sDynamicApi.getWudiInterstitial().hasInterstitial(bid);
    }

    public static void showInterstitial() {
        WudiAd.sDynamicApi.getWudiInterstitial().showInterstitial();
    }

    public static void addInterstitialListener(WudiInterstitialListener listener) {
        WudiAd.sDynamicApi.getWudiInterstitial().addInterstitialListener(listener);
    }

    public static void removeInterstitialListener(WudiInterstitialListener listener) {
        WudiAd.sDynamicApi.getWudiInterstitial().removeInterstitialListener(listener);
    }
}
