/*
 * Runs an interstitial from load to close. The list request answers one type 2 campaign, the SDK
 * reports load success, showInterstitial starts PlayerActivity, and the test fires its VideoView
 * listeners and button by hand. Each step is checked against the interstitial endpoints and the
 * interstitial listener. A rewarded listener is also registered, so the test can show that it
 * hears nothing and that no rewarded impression or store jump is sent.
 */
package com.zenrovik.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenrovik.ads.internal.core.PlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

public class InterstitialTest extends SdkTestBase {

    @Test
    public void loadAndShowThroughItsOwnEndpointsAndListener() throws Exception {
        // Records listener callbacks in order; the final assertion compares the whole sequence.
        List<String> calls = new ArrayList<>();
        WudiInterstitial.addInterstitialListener(new WudiInterstitialListener() {
            public void onInterstitialLoadSuccess() { calls.add("loaded"); }
            public void onInterstitialStarted() { calls.add("started"); }
            public void onInterstitialClicked() { calls.add("clicked"); }
            public void onInterstitialCompleted() { calls.add("completed"); }
            public void onInterstitialClosed() { calls.add("closed"); }
        });
        WudiRewardedVideos.addRewardedVideoListener(rewardedListener);
        answers.put("/api/interstitial/list", list(campaign(5, "1.0", 2, "0")));
        WudiInterstitial.loadInterstitial();
        await(() -> calls.contains("loaded"));
        assertTrue(WudiInterstitial.hasInterstitial());

        WudiInterstitial.showInterstitial();
        // The player is started from the application context, so the intent is taken from the
        // application's shadow and used to build the activity.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf(player.mVideoView);
        // Firing onPrepared by hand is what triggers the impression report checked next.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals("5", params(request("/api/interstitial/report/impression")).get("sub_task_id"));
        player.mButton.performClick();
        assertEquals("5", params(request("/api/interstitial/jump")).get("sub_task_id"));
        video.getOnCompletionListener().onCompletion(null);
        // After completion the SDK requests the list again; the wait needs that second list
        // request and five callbacks, the fifth being the second "loaded".
        await(() -> count("/api/interstitial/list") == 2 && calls.size() == 5);
        player.onBackPressed();

        assertEquals(Arrays.asList("loaded", "started", "clicked", "completed", "loaded", "closed"), calls);
        assertTrue(events.isEmpty());
        assertEquals(0, count("/api/reward_video/report/impression") + count("/api/app_store/jump"));
    }
}
