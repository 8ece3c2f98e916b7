/*
 * Feeds parsed list responses straight to onResponse of the rewarded and interstitial singletons
 * and checks the delay it returns, in milliseconds, before the next list request. For both kinds
 * it expects 120000 for a successful empty list, 60000 for a list whose only campaign is already
 * installed, 60000 for code 10000 and 0 for code 10001.
 */
package com.zenrovik.ads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;

import com.zenrovik.ads.internal.core.BaseAdvertising;
import com.zenrovik.ads.internal.core.Interstitial;
import com.zenrovik.ads.internal.core.RewardedVideo;
import com.zenrovik.ads.internal.model.Campaign;
import com.zenrovik.ads.internal.model.Media;
import com.zenrovik.ads.internal.model.ServerModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class ListRetryTest extends SdkTestBase {

    /**
     * Builds what a list call would parse to: the code, plus data holding the given videos, which
     * may be null for the error codes.
     */
    private static ServerModel<ServerModel.Data<List<Campaign>>> model(int code, List<Campaign> campaigns) {
        ServerModel.Data<List<Campaign>> data = new ServerModel.Data<>();
        data.setVideos(campaigns);
        ServerModel<ServerModel.Data<List<Campaign>>> model = new ServerModel<>();
        model.setCode(code);
        model.setData(data);
        return model;
    }

    @Test
    public void delayFollowsTheListResponse() {
        // Installing com.installed leaves the single-campaign list with nothing the device lacks,
        // and the test expects the same 60000 delay as for code 10000.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.installed";
        shadowOf(app.getPackageManager()).installPackage(installed);
        Campaign campaign = new Campaign();
        campaign.bundle_id = "com.installed";
        campaign.media = new Media();

        List<BaseAdvertising<ServerModel<ServerModel.Data<List<Campaign>>>>> kinds =
                Arrays.asList(RewardedVideo.getInstance(), Interstitial.getInstance());
        for (BaseAdvertising<ServerModel<ServerModel.Data<List<Campaign>>>> kind : kinds) {
            assertEquals(120000, kind.onResponse(model(0, Collections.emptyList())));
            assertEquals(60000, kind.onResponse(model(0, Collections.singletonList(campaign))));
            assertEquals(60000, kind.onResponse(model(10000, null)));
            assertEquals(0, kind.onResponse(model(10001, null)));
        }
    }
}
