package com.zenrovik.ads.internal.model;

/**
 * What the player screen shows of a campaign.
 */
public interface UICampaign {

    String getUIIcon();

    String getUITitle();

    String getUIDescription();

    String getUIButtonText();

    /**
     * The local path of the downloaded video.
     */
    String getUIPlayUrl();

    String getUIEndCard();

    /**
     * 1 for a rewarded video, 2 for an interstitial.
     */
    int getUIType();

    int getUIEndType();

    boolean isHtmlEndCard();

    /**
     * Seconds before the close control shows.
     */
    long getUIPlayTime();

    boolean isPlayable();
}
