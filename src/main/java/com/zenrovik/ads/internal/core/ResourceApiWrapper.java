/*
 * Parcelable handle that carries a campaign into the player through an intent. UI getters read
 * from the campaign and fall back to fixed defaults when it is null. Player events, images, the
 * web view, the installer and age calls go to the ResourceManager singleton, with the campaign
 * where one is needed. Only the campaign is written to the parcel, so a rebuilt wrapper holds no
 * other state.
 */
package com.zenrovik.ads.internal.core;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.zenrovik.ads.internal.cache.CacheWebView;
import com.zenrovik.ads.internal.model.Campaign;

public class ResourceApiWrapper implements ResourceApi, Parcelable {
    public final Campaign mUICampaign;

    public ResourceApiWrapper(Parcel in) {
        // Reads the campaign written by writeToParcel, using this class's loader to resolve its
        // class.
        mUICampaign = in.readParcelable(ResourceApiWrapper.class.getClassLoader());
    }

    public ResourceApiWrapper(Campaign campaign) {
        this.mUICampaign = campaign;
    }

    public void dispatchPlayerClicked(Activity activity) {
        // Each dispatch passes this wrapper's campaign, so ResourceManager gets the campaign the
        // player is showing.
        ResourceManager.getInstance().dispatchPlayerClicked(activity, mUICampaign);
    }

    public void dispatchPlayerClosed() {
        ResourceManager.getInstance().dispatchPlayerClosed(mUICampaign);
    }

    public void dispatchPlayerCompleted(Activity activity) {
        ResourceManager.getInstance().dispatchPlayerCompleted(activity, mUICampaign);
    }

    public void dispatchPlayerError(Activity activity, String info, boolean removeCache) {
        ResourceManager.getInstance().dispatchPlayerError(activity, mUICampaign, info, removeCache);
    }

    public void dispatchPlayerStarted(Activity activity, String ua) {
        ResourceManager.getInstance().dispatchPlayerStarted(activity, mUICampaign, ua);
    }

    public CacheWebView getCacheWebView(Context context) {
        return ResourceManager.getInstance().getCacheWebView(context);
    }

    public String getUIButtonText() {
        // Text getters return null without a campaign.
        return mUICampaign != null ? mUICampaign.getUIButtonText() : null;
    }

    public String getUIDescription() {
        return mUICampaign != null ? mUICampaign.getUIDescription() : null;
    }

    public String getUIEndCard() {
        return mUICampaign != null ? mUICampaign.getUIEndCard() : null;
    }

    public int getUIEndType() {
        return mUICampaign != null ? mUICampaign.getUIEndType() : 0;
    }

    public String getUIIcon() {
        return mUICampaign != null ? mUICampaign.getUIIcon() : null;
    }

    public long getUIPlayTime() {
        // Falls back to a play time of 5 without a campaign.
        return mUICampaign != null ? mUICampaign.getUIPlayTime() : 5;
    }

    public String getUIPlayUrl() {
        return mUICampaign != null ? mUICampaign.getUIPlayUrl() : null;
    }

    public String getUITitle() {
        return mUICampaign != null ? mUICampaign.getUITitle() : null;
    }

    public int getUIType() {
        // Falls back to type 1 without a campaign, while the end type falls back to 0.
        return mUICampaign != null ? mUICampaign.getUIType() : 1;
    }

    public boolean isAgeCollected() {
        return ResourceManager.getInstance().isAgeCollected();
    }

    public boolean isHtmlEndCard() {
        // False without a campaign, which also stops PlayRun from preloading an HTML end card.
        return mUICampaign != null && mUICampaign.isHtmlEndCard();
    }

    public boolean isPlayable() {
        return mUICampaign != null && mUICampaign.isPlayable();
    }

    public void launchAppInstaller(Object apk) {
        ResourceManager.getInstance().launchAppInstaller(apk);
    }

    public void loadImage(ImageView target, String uri) {
        ResourceManager.getInstance().loadImage(target, uri);
    }

    public void reportAge(boolean eighteen) {
        ResourceManager.getInstance().reportAge(eighteen);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The campaign is the only field written, matching the single read in the Parcel
        // constructor.
        dest.writeParcelable(mUICampaign, 0);
    }

    /**
     * Android uses CREATOR to rebuild the wrapper from the intent's parcel in the player.
     */
    public static final Creator<ResourceApiWrapper> CREATOR = new Creator<ResourceApiWrapper>() {
        @Override
        public ResourceApiWrapper createFromParcel(Parcel in) {
            return new ResourceApiWrapper(in);
        }

        @Override
        public ResourceApiWrapper[] newArray(int size) {
            return new ResourceApiWrapper[size];
        }
    };
}
