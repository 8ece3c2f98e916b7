/*
 * Static entry points for rewarded video ads. Each call fetches the rewarded video object from
 * WudiAd's static DynamicApi and forwards the call with its arguments unchanged, so all state
 * lives behind that object.
 */
package com.zenrovik.ads;

/**
 * Public calls for rewarded video ads.
 */
public class WudiRewardedVideos {

    /**
     * Returns before the load finishes; callers poll hasRewardedVideo or wait for a listener
     * event.
     */
    public static void loadRewardedVideo() {
        WudiAd.sDynamicApi.getWudiRewardedVideo().load();
    }

    public static boolean hasRewardedVideo() {
        return WudiAd.sDynamicApi.getWudiRewardedVideo().hasRewardedVideo();
    }

    /**
     * True when a cached campaign's ecpm is at least the bid.
     */
    public static boolean hasRewardedVideo(double bid) {
        // Per the bidding test, a bid that finds no campaign still sends a bid report, with winner
        // 0.
        return WudiAd.sDynamicApi.getWudiRewardedVideo().hasRewardedVideo(bid);
    }

    public static void showRewardedVideo() {
        WudiAd.sDynamicApi.getWudiRewardedVideo().showRewardedVideo();
    }

    public static void addRewardedVideoListener(WudiRewardedVideoListener listener) {
        WudiAd.sDynamicApi.getWudiRewardedVideo().addRewardedVideoListener(listener);
    }

    public static void removeRewardedVideoListener(WudiRewardedVideoListener listener) {
        WudiAd.sDynamicApi.getWudiRewardedVideo().removeRewardedVideoListener(listener);
    }
}
