package com.zenrovik.ads.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zenrovik.ads.internal.core.PlayerActivity;
import com.zenrovik.ads.internal.core.ResourceApiWrapper;
import com.zenrovik.ads.internal.core.WebViewActivity;

import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/**
 * Runs ExampleActivity on Robolectric, the host here, against the ad server at wudi.base_url, and
 * plays the part of the user: the first rewarded video and the first interstitial that the SDK
 * shows are watched to the end, clicked and closed. Run by stubs/run-example.sh, not by CI.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    private static void print(String step) {
        System.out.println("[user] " + step);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This device has no Play services, so the SDK makes its own advertising id.
        shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        Robolectric.buildActivity(ExampleActivity.class).setup();

        Set<Integer> shown = new HashSet<>();
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
            Intent intent = shadowOf(app).getNextStartedActivity();
            String target = intent == null || intent.getComponent() == null ? "" : intent.getComponent().getClassName();
            if (target.equals(PlayerActivity.class.getName())) {
                ResourceApiWrapper ad = intent.getParcelableExtra("campaign");
                if (shown.add(ad.getUIType())) {
                    watch(intent);
                }
                if (shown.size() == 2) {
                    // a second more for the last reports
                    end = Math.min(end, System.currentTimeMillis() + 1000);
                }
            } else if (target.equals(WebViewActivity.class.getName())) {
                // Robolectric's WebView loads nothing, so the jump page is fetched as it would.
                print("the jump page opens: " + intent.getData().getPath());
                new URL(intent.getDataString()).openStream().close();
            } else if (intent != null) {
                print("the store opens: " + intent.getDataString());
            }
        }
        assertEquals("both ads shown", 2, shown.size());
    }

    private static void watch(Intent intent) {
        ResourceApiWrapper ad = intent.getParcelableExtra("campaign");
        print("the SDK shows " + (ad.getUIType() == 1 ? "a rewarded video" : "an interstitial") + ": " + ad.getUITitle());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf(player.mVideoView);
        print("the video starts");
        video.getOnPreparedListener().onPrepared(null);
        print("taps \"" + ad.getUIButtonText() + "\"");
        player.mButton.performClick();
        print("the video ends");
        video.getOnCompletionListener().onCompletion(null);
        if (player.mAgeQuestion != null && player.mAgeQuestion.getParent() != null) {
            print("answers Yes: 18 or older");
            player.mAgeYes.performClick();
        }
        print("closes the ad");
        player.mClose.performClick();
    }
}
