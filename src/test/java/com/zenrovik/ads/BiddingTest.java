/*
 * Robolectric tests of bidding. A bid check sends a report to its ad kind's bid endpoint, and a
 * later show sends a winning report only once, after a bid that matched.
 */
package com.zenrovik.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;

public class BiddingTest extends SdkTestBase {

    public static final String BID = "/api/reward_video/report/bid";
    public static final String INTER_BID = "/api/interstitial/report/bid";

    @Test
    public void bidTakesOnlyCampaignsAtOrAboveItAndReportsLossAndWinOnce() throws Exception {
        // Two rewarded campaigns with ecpm 2.0 and 3.0; the loss report names ad2, the higher of
        // the two, against the bid of 3.5.
        loadRewarded(2, campaign(1, "2.0", 1, "0"), campaign(2, "3.0", 1, "0"));

        assertFalse(WudiRewardedVideos.hasRewardedVideo(3.5));
        Map<String, String> loss = params(request(BID));
        assertEquals("ad2", loss.get("ad_id"));
        assertEquals("3.5", loss.get("bid_ecpm"));
        assertEquals("0", loss.get("winner"));

        // 3.0 equals ad2's ecpm, so the bid passes; the show then sends the second report, with
        // winner 1.
        assertTrue(WudiRewardedVideos.hasRewardedVideo(3.0));
        WudiRewardedVideos.showRewardedVideo();
        await(() -> count(BID) == 2 && shadowOf(app).getNextStartedActivity() != null);
        Map<String, String> win = params(requests(BID).get(1));
        assertEquals("ad2", win.get("ad_id"));
        assertEquals("1", win.get("winner"));

        // A second show finds no pending win, so after the 300 ms wait the count is still 2.
        WudiRewardedVideos.showRewardedVideo();
        await(() -> shadowOf(app).getNextStartedActivity() != null);
        Thread.sleep(300);
        assertEquals(2, count(BID));
    }

    @Test
    public void interstitialBidThatMatchesNothingLeavesNoWinForTheNextShow() throws Exception {
        answers.put("/api/interstitial/list", list(campaign(5, "2.0", 2, "0")));
        WudiInterstitial.loadInterstitial();
        await(() -> WudiInterstitial.hasInterstitial(1.0));
        // 4.0 is above the only campaign's 2.0, so the check fails and reports winner 0, and the
        // show that follows adds no bid report.
        assertFalse(WudiInterstitial.hasInterstitial(4.0));
        assertEquals("0", params(request(INTER_BID)).get("winner"));

        WudiInterstitial.showInterstitial();
        await(() -> shadowOf(app).getNextStartedActivity() != null);
        Thread.sleep(300);
        assertEquals(1, count(INTER_BID));
    }
}
