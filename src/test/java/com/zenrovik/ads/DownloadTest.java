/*
 * Exercises media downloading through the rewarded-video load path and through ResourceManager's
 * image loading, with the mock server counting requests per media path. The tests cover a video
 * whose served bytes never match the campaign's hash, a video already cached by an earlier load,
 * and an image whose first request fails.
 */
package com.zenrovik.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.zenrovik.ads.internal.core.DownloadManager;
import com.zenrovik.ads.internal.core.ResourceManager;
import com.zenrovik.ads.internal.core.RewardedVideo;

import org.junit.Test;

public class DownloadTest extends SdkTestBase {

    @Test
    public void fileWithAnotherMd5IsDeletedAndRetriedOnce() throws Exception {
        // Replacing the md5 in the campaign JSON with another value makes every downloaded copy
        // fail verification.
        answers.put("/api/reward_video/list", list(campaign(1, "1.0", 1, "0").replace(md5(VIDEO), "0bad")));
        WudiRewardedVideos.addRewardedVideoListener(rewardedListener);
        WudiRewardedVideos.loadRewardedVideo();
        // Two requests means exactly one retry, and an empty downloading set means the manager has
        // stopped; the sleep and the always-true await then drain the looper once more, so a third
        // attempt would show in the count.
        await(() -> count("/media/video1.mp4") == 2 && DownloadManager.downloading.isEmpty());
        Thread.sleep(300);
        await(() -> true);

        assertEquals(2, count("/media/video1.mp4"));
        // No load success is reported, because the campaign never got a verified file.
        assertTrue(events.isEmpty());
        assertFalse(RewardedVideo.getInstance().mCachingCampaign.get(0).isPlayable());
    }

    @Test
    public void verifiedFileAlreadyThereIsReportedWithoutRequest() throws Exception {
        loadRewarded(1, campaign(1, "1.0", 1, "0"));
        // A second load of the same list finds the file from the first load already present and
        // verified, so events reach 2 while video requests stay at 1.
        RewardedVideo.getInstance().loadInternal();
        await(() -> events.size() == 2);

        assertEquals(2, count("/api/reward_video/list"));
        assertEquals(1, count("/media/video1.mp4"));
    }

    @Test
    public void imageWhoseFirstAnswerFailsReachesItsViewOnRetry() throws Exception {
        media.put("/media/flaky.png", VIDEO);
        // The first request for this path answers 500; the retry is served the placeholder bytes.
        failOnce.add("/media/flaky.png");
        ImageView view = new ImageView(app);
        ResourceManager.getInstance().loadImage(view, url("/media/flaky.png"));
        await(() -> view.getDrawable() != null);

        assertEquals(2, count("/media/flaky.png"));
    }
}
