/*
 * Covers the rewarded-video flow against the mock server. The first test loads two campaigns while
 * com.ad2 is installed and expects that bundle to be sent to the dislike endpoint, only the other
 * campaign's video to be downloaded, and one load success. The second test shows a loaded
 * campaign, drives PlayerActivity through prepare, click, completion and close, and checks each
 * report and listener event in order.
 */
package com.zenrovik.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.ImageView;

import com.zenrovik.ads.internal.core.PlayerActivity;
import com.zenrovik.ads.internal.core.ResourceApiWrapper;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVideoView;

public class RewardedVideoTest extends SdkTestBase {

    @Test
    public void loadReportsInstalledAppAndDownloadsTheRest() throws Exception {
        // com.ad2 belongs to the campaign with the higher ecpm, 3.0 against 2.5; being installed,
        // it is reported as installed and its video2 is never fetched.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.ad2";
        shadowOf(app.getPackageManager()).installPackage(installed);

        loadRewarded(1, campaign(1, "2.5", 1, "0"), campaign(2, "3.0", 1, "0"));

        Map<String, String> list = params(request("/api/reward_video/list"));
        assertEquals("0", list.get("status"));
        assertEquals("", list.get("imei"));
        assertEquals("[\"com.ad2\"]", params(request("/api/reward_video/dislike")).get("installed"));
        assertEquals(1, count("/media/video1.mp4"));
        assertEquals(0, count("/media/video2.mp4"));
        assertEquals(Arrays.asList("loaded"), events);
        assertTrue(WudiRewardedVideos.hasRewardedVideo());
    }

    @Test
    public void showPlaysTheCampaignAndReportsItsEvents() throws Exception {
        loadRewarded(1, campaign(1, "2.5", 1, "0"));
        WudiRewardedVideos.showRewardedVideo();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The start intent carries the campaign as the "campaign" parcelable extra, wrapped in
        // ResourceApiWrapper.
        ResourceApiWrapper wrapper = intent.getParcelableExtra("campaign");
        assertEquals("1", wrapper.mUICampaign.getSub_task_id());
        events.clear();

        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        ShadowVideoView video = shadowOf(player.mVideoView);
        video.getOnPreparedListener().onPrepared(null);
        Map<String, String> impression = params(request("/api/reward_video/report/impression"));
        assertEquals("1", impression.get("sub_task_id"));
        assertNotNull(impression.get("ua"));

        player.mButton.performClick();
        assertEquals("1", params(request("/api/app_store/jump")).get("sub_task_id"));
        // Because is_redirect is "0", the click both posts the store jump report and opens the
        // market link from the player activity.
        assertEquals("market://details?id=com.ad1", shadowOf(player).getNextStartedActivity().getDataString());

        video.getOnCompletionListener().onCompletion(null);
        // Completion triggers a new list request and load success; the end card, which is the icon
        // image here, must then get its drawable.
        await(() -> count("/api/reward_video/list") == 2 && events.contains("loaded"));
        await(() -> ((ImageView) player.mEndCard).getDrawable() != null);

        player.mClose.performClick();
        assertTrue(player.isFinishing());
        // "loaded" falls between completed and closed because the reload finished while the player
        // was still open.
        assertEquals(Arrays.asList("started", "clicked", "completed", "loaded", "closed"), events);
    }
}
