/*
 * Checks what happens when a player's click is dispatched for a campaign that is built in place
 * rather than loaded. With is_redirect "1", the click opens WebViewActivity on a signed jump URL
 * chosen by the campaign's type, and the mock server from SdkTestBase records no request to either
 * jump path. With "0", the market link opens and the store jump report keeps being sent while the
 * server answers a nonzero code. The test expects four jump requests in all, and no further one
 * after another second of looper time.
 */
package com.zenrovik.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zenrovik.ads.internal.core.ResourceManager;
import com.zenrovik.ads.internal.core.RewardedVideo;
import com.zenrovik.ads.internal.core.WebViewActivity;
import com.zenrovik.ads.internal.model.Campaign;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ClickTest extends SdkTestBase {

    /**
     * The path both tests match recorded requests against; it is the jump path expected for type 1
     * campaigns.
     */
    public static final String JUMP = "/api/app_store/jump";

    /**
     * Sets only the fields the click path reads here: sub_task_id "9" must come back as a query
     * parameter, and bundle_id gives the market link for com.ad9.
     */
    private static Campaign campaign(String isRedirect) {
        Campaign campaign = new Campaign();
        campaign.sub_task_id = "9";
        campaign.bundle_id = "com.ad9";
        campaign.is_redirect = isRedirect;
        return campaign;
    }

    @Test
    public void redirectOpensTheSignedJumpPageOfItsKindWithoutClickReport() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] jumps = {JUMP, "/api/interstitial/jump"};
        // Type 1 is expected to use the app-store jump path and type 2 the interstitial one;
        // jumps[type - 1] maps 1 to index 0 and 2 to index 1.
        for (int type = 1; type <= 2; type++) {
            Campaign campaign = campaign("1");
            campaign.type = type;
            ResourceManager.getInstance().dispatchPlayerClicked(activity, campaign);

            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            Uri uri = intent.getData();
            assertEquals(jumps[type - 1], uri.getPath());
            assertEquals("9", uri.getQueryParameter("sub_task_id"));
            assertNotNull(uri.getQueryParameter("sign"));
        }
        // The jump URL only goes into an activity intent and is never fetched, so after a pause
        // the server must have recorded no request to either path.
        Thread.sleep(300);
        assertEquals(0, count(jumps[0]) + count(jumps[1]));
    }

    @Test
    public void storeClickReportIsRetriedWhileCodeIsNotZero() throws Exception {
        // Every answer to the store jump path carries code 1, so each report counts as failed.
        answers.put(JUMP, "{\"code\":1}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardedVideo.getInstance().dispatchPlayerClicked(activity, campaign("0"));

        assertEquals("market://details?id=com.ad9", shadowOf(activity).getNextStartedActivity().getDataString());
        // Each pass advances the main looper by 200 ms so delayed retries can fire; the wait ends
        // at the fourth request, which is the first report plus three retries.
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return count(JUMP) == 4;
        });
        // The sleep and one more second of looper time give a fifth attempt the chance to appear,
        // so a count still at 4 shows the retries stop there.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(4, count(JUMP));
    }
}
