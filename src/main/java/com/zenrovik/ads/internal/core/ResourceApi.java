/*
 * The player screen's view of its campaign: the UICampaign getters feed the layout, and the
 * dispatch methods carry player events back into the SDK.
 */
package com.zenrovik.ads.internal.core;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.zenrovik.ads.internal.cache.CacheWebView;
import com.zenrovik.ads.internal.model.UICampaign;

/**
 * What the player screen reads of its campaign and calls back into the SDK.
 */
public interface ResourceApi extends UICampaign {

    void dispatchPlayerClicked(Activity activity);

    void dispatchPlayerClosed();

    void dispatchPlayerCompleted(Activity activity);

    /**
     * PlayerActivity passes removeCache true both for an unplayable campaign and for a media
     * error.
     */
    void dispatchPlayerError(Activity activity, String info, boolean removeCache);

    void dispatchPlayerStarted(Activity activity, String ua);

    CacheWebView getCacheWebView(Context context);

    boolean isAgeCollected();

    void launchAppInstaller(Object sender);

    void loadImage(ImageView item, String uri);

    void reportAge(boolean eighteen);
}
