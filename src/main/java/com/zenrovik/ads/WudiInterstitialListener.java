package com.zenrovik.ads;

/**
 * Interstitial events, all on the main thread.
 */
public interface WudiInterstitialListener {

    void onInterstitialLoadSuccess();

    void onInterstitialStarted();

    void onInterstitialClicked();

    void onInterstitialCompleted();

    void onInterstitialClosed();
}
