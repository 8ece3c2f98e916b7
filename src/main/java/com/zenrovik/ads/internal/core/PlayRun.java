/*
 * Starts the interstitial player. run() wraps the campaign in a parcelable ResourceApiWrapper and
 * puts it, with the group, into an intent for PlayerActivity. It then starts preloading the end
 * card or image and launches the activity. Interstitial posts it to its handler when showing.
 */
package com.zenrovik.ads.internal.core;

import android.content.Context;
import android.content.Intent;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.internal.model.Campaign;

public class PlayRun implements Runnable {
    public final Campaign campaign;
    public int group;

    public PlayRun(Campaign campaign, int group) {
        this.campaign = campaign;
        this.group = group;
    }

    @Override
    public void run() {
        Context context = WudiAd.getContext();
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("group", group);
        // NEW_TASK is required because the activity is started from the SDK context, which may not
        // be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ResourceApiWrapper wrapper = new ResourceApiWrapper(campaign);
        intent.putExtra("campaign", wrapper);

        // An HTML end card is preloaded from the media's end card URL; otherwise preloadImage is
        // given the whole campaign.
        if (wrapper.isHtmlEndCard()) {
            ResourceManager.getInstance().preload(context, campaign.getMedia().getEnd_card());
        } else {
            ResourceManager.getInstance().preloadImage(campaign);
        }
        context.startActivity(intent);
    }
}
