package com.zenrovik.ads;

/**
 * Rewarded video events, all on the main thread.
 */
public interface WudiRewardedVideoListener {

    void onRewardedVideoLoadSuccess();

    void onRewardedVideoStarted();

    void onRewardedVideoClicked();

    void onRewardedVideoCompleted();

    void onRewardedVideoClosed();
}
