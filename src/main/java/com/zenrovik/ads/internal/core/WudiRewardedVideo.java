/*
 * The rewarded video object that DynamicApi hands out; the public WudiRewardedVideos class
 * forwards each call to it, and load comes from Advertising.
 */
package com.zenrovik.ads.internal.core;

import com.zenrovik.ads.WudiRewardedVideoListener;

/**
 * What the public rewarded video calls reach.
 */
public interface WudiRewardedVideo extends Advertising {

    boolean hasRewardedVideo();

    boolean hasRewardedVideo(double ecpm);

    void showRewardedVideo();

    void addRewardedVideoListener(WudiRewardedVideoListener listener);

    void removeRewardedVideoListener(WudiRewardedVideoListener listener);
}
