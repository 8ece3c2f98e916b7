/*
 * The interstitial object that DynamicApi hands out; the public WudiInterstitial class forwards
 * each call to it one to one, and load comes from Advertising.
 */
package com.zenrovik.ads.internal.core;

import com.zenrovik.ads.WudiInterstitialListener;

/**
 * What the public interstitial calls reach.
 */
public interface WudiInterstitial extends Advertising {

    boolean hasInterstitial();

    boolean hasInterstitial(double bid);

    void showInterstitial();

    void addInterstitialListener(WudiInterstitialListener listener);

    void removeInterstitialListener(WudiInterstitialListener listener);
}
