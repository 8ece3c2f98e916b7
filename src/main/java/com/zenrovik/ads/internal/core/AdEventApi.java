package com.zenrovik.ads.internal.core;

import android.app.Activity;

import com.zenrovik.ads.internal.model.Campaign;

/**
 * Reports player events of an ad campaign.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public interface AdEventApi {
    /**
     * Notifies us that the user clicked the ad.
     */
    void dispatchPlayerClicked(Activity context, Campaign campaign);

    /**
     * Notifies us that the user closed the ad.
     */
    void dispatchPlayerClosed(Campaign campaign);

    /**
     * Notifies us that the ad completed playing.
     */
    void dispatchPlayerCompleted(Activity context, Campaign campaign);

    /**
     * Notifies us that the ad experienced an error.
     */
    void dispatchPlayerError(Activity context, Campaign campaign, final String description, boolean removeCache);

    /**
     * Notifies us that the ad has started.
     */
    void dispatchPlayerStarted(Activity containerContext, Campaign campaign, final String ua);
}
