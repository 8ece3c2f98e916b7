/*
 * Tests PlayerActivity with a loaded rewarded campaign. show() loads one campaign, calls
 * showRewardedVideo, clears the events collected so far and builds the activity from the intent
 * the SDK started. The tests cover a VideoView error, a campaign the player cannot play, the age
 * question together with an HTML end card held in ResourceManager's preloaded web view, and an APK
 * download that finishes while the player is open.
 */
package com.zenrovik.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zenrovik.ads.internal.core.PlayerActivity;
import com.zenrovik.ads.internal.core.ResourceApiWrapper;
import com.zenrovik.ads.internal.core.ResourceManager;
import com.zenrovik.ads.internal.model.Apk;
import com.zenrovik.ads.internal.model.Campaign;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class PlayerActivityTest extends SdkTestBase {

    /**
     * Events are cleared only after the start intent appears, so each test sees just what the
     * player reports; taking the intent off the queue leaves later peeks to find only newer
     * activities.
     */
    private PlayerActivity show(String campaign) throws Exception {
        loadRewarded(1, campaign);
        WudiRewardedVideos.showRewardedVideo();
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        events.clear();
        return Robolectric.buildActivity(PlayerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    @Test
    public void playerErrorIsLoggedAndDropsTheCachedMedia() throws Exception {
        PlayerActivity player = show(campaign(1, "1.0", 1, "0"));
        // The play URL is a local file path here, because the video was cached during load.
        File video = new File(player.mResource.getUIPlayUrl());
        assertTrue(video.exists());

        // The what value 1 and the extra value -1004 are reported together as "1/-1004" in msg1;
        // the player must also delete the cached file, finish, and report only closed.
        shadowOf(player.mVideoView).getOnErrorListener().onError(null, 1, -1004);
        Map<String, String> log = params(request("/api/log"));
        assertEquals("PlayerError", log.get("event"));
        assertEquals("1/-1004", log.get("msg1"));
        assertFalse(video.exists());
        assertTrue(player.isFinishing());
        assertEquals(Arrays.asList("closed"), events);
    }

    @Test
    public void campaignThatIsNotPlayableReportsErrorAndCloses() throws Exception {
        // A Campaign with only its type set has no media, which the test expects the player to
        // treat as not playable.
        Campaign campaign = new Campaign();
        campaign.type = 1;
        Intent intent = new Intent(app, PlayerActivity.class).putExtra("campaign", new ResourceApiWrapper(campaign));
        WudiRewardedVideos.addRewardedVideoListener(rewardedListener);
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();

        assertEquals("PlayerError", params(request("/api/log")).get("event"));
        assertTrue(player.isFinishing());
        assertEquals(Arrays.asList("closed"), events);
    }

    @Test
    public void ageAnswerIsReportedOnceAndHtmlEndCardIsThePreloadedView() throws Exception {
        String page = url("/media/end.html");
        // end_type 7 plus an end_card pointing at end.html make the end card an HTML page;
        // matching the icon URL followed by ","hash changes only end_card, since the icon field is
        // followed by title.
        PlayerActivity player = show(campaign(1, "1.0", 1, "0")
                .replace("\"end_type\":1", "\"end_type\":7").replace(url("/media/icon1.png") + "\",\"hash", page + "\",\"hash"));
        // The page must already be loaded into the shared cache web view before the video ends.
        assertEquals(page, shadowOf(ResourceManager.getInstance().mCacheWebView).getLastLoadedUrl());

        player.mAgeYes.performClick();
        assertEquals("1", params(request("/api/reward_video/collect")).get("valid_age"));
        // Answering yes sends valid_age 1 to the collect endpoint and removes the question from
        // the view tree.
        assertNull(player.mAgeQuestion.getParent());
        shadowOf(player.mVideoView).getOnCompletionListener().onCompletion(null);
        // The completed video's end card is that same preloaded web view instance, not a new one.
        assertSame(ResourceManager.getInstance().mCacheWebView, player.mEndCard);

        // A second player for the same intent gets no age question at all, so the answer is kept.
        PlayerActivity next = Robolectric.buildActivity(PlayerActivity.class, player.getIntent()).setup().get();
        assertNull(next.mAgeQuestion);
    }

    @Test
    public void apkDownloadedWhilePlayerIsOpenGoesToThePackageInstaller() throws Exception {
        show(campaign(1, "1.0", 1, "0"));
        // Served only after show, so the download finishes while the player activity exists.
        media.put("/media/app.apk", VIDEO);
        Apk apk = new Apk(url("/media/app.apk"));
        ResourceManager.getInstance().download(apk);
        // The install intent is started from the application context, so the wait watches the
        // application's shadow.
        await(() -> shadowOf(app).peekNextStartedActivity() != null);

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        assertEquals(apk.getApkFile().getAbsolutePath(), intent.getData().getPath());
        assertTrue(apk.getApkFile().exists());
    }
}
