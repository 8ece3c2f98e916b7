/*
 * Checks request signing for a GET, the rewarded list request, and for a POST, an impression
 * report sent directly through mAdReportApi. Each request's sign must equal expectedSign
 * recomputed from its own decoded parameters, a computation that leaves out device_info and ua.
 * The test also checks that device_info is sent and that ua carries exactly the string passed in.
 */
package com.zenrovik.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zenrovik.ads.internal.core.RewardedVideo;
import com.zenrovik.ads.internal.model.Campaign;

import java.util.Map;

import org.junit.Test;

public class SigningTest extends SdkTestBase {

    @Test
    public void getAndPostSignsMatchTheOneRecomputedFromTheRequest() throws Exception {
        WudiRewardedVideos.loadRewardedVideo();
        Campaign campaign = new Campaign();
        campaign.sub_task_id = "7";
        RewardedVideo.getInstance().mAdReportApi.reportImpression(campaign, "Mozilla/5.0 (Linux; Android 15)");

        Map<String, String> get = params(request("/api/reward_video/list"));
        assertNotNull(get.get("device_info"));
        assertEquals(expectedSign(get), get.get("sign"));
        Map<String, String> post = params(request("/api/reward_video/report/impression"));
        assertEquals("Mozilla/5.0 (Linux; Android 15)", post.get("ua"));
        assertEquals(expectedSign(post), post.get("sign"));
    }
}
