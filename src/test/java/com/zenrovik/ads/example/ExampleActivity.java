/*
 * Acts as a host app for the ad SDK: creating the activity starts SDK initialization, and the
 * initialized callback then registers this activity for rewarded-video and interstitial events and
 * loads one of each. Each load-success callback shows its ad if one is available. All other
 * callbacks only print their name, so the log records the order of events.
 */
package com.zenrovik.ads.example;

import android.app.Activity;
import android.os.Bundle;

import com.zenrovik.ads.SdkInitializedListener;
import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.WudiInterstitial;
import com.zenrovik.ads.WudiInterstitialListener;
import com.zenrovik.ads.WudiRewardedVideoListener;
import com.zenrovik.ads.WudiRewardedVideos;

/**
 * The host app's part: what an app using the SDK does, printing each callback.
 */
public class ExampleActivity extends Activity implements SdkInitializedListener,
        WudiRewardedVideoListener, WudiInterstitialListener {

    public static final String APP_KEY = "example-key";
    public static final String APP_SECRET = "example-secret";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This activity is both the context and the init listener, so nothing is loaded until
        // onInitialized runs.
        WudiAd.init(this, APP_KEY, APP_SECRET, this);
    }

    /**
     * The "[app]" prefix tells these lines apart from the runner's "[user]" steps in the same
     * output.
     */
    private static void print(String callback) {
        System.out.println("[app] " + callback);
    }

    @Override
    public void onInitialized() {
        print("onInitialized");
        // Each listener is added before its load call, so the load-success callback reaches this
        // activity.
        WudiRewardedVideos.addRewardedVideoListener(this);
        WudiRewardedVideos.loadRewardedVideo();
        WudiInterstitial.addInterstitialListener(this);
        WudiInterstitial.loadInterstitial();
    }

    @Override
    public void onRewardedVideoLoadSuccess() {
        print("onRewardedVideoLoadSuccess");
        // If no video is ready, nothing is shown and nothing is loaded again.
        if (WudiRewardedVideos.hasRewardedVideo()) {
            WudiRewardedVideos.showRewardedVideo();
        }
    }

    @Override
    public void onRewardedVideoStarted() { print("onRewardedVideoStarted"); }

    @Override
    public void onRewardedVideoClicked() { print("onRewardedVideoClicked"); }

    @Override
    public void onRewardedVideoCompleted() { print("onRewardedVideoCompleted"); }

    @Override
    public void onRewardedVideoClosed() { print("onRewardedVideoClosed"); }

    @Override
    public void onInterstitialLoadSuccess() {
        print("onInterstitialLoadSuccess");
        // As with the rewarded video, a false result skips showing without retrying.
        if (WudiInterstitial.hasInterstitial(1.0)) {   // takes part in a bid of 1.0
            WudiInterstitial.showInterstitial();
        }
    }

    @Override
    public void onInterstitialStarted() { print("onInterstitialStarted"); }

    @Override
    public void onInterstitialClicked() { print("onInterstitialClicked"); }

    @Override
    public void onInterstitialCompleted() { print("onInterstitialCompleted"); }

    @Override
    public void onInterstitialClosed() { print("onInterstitialClosed"); }
}
