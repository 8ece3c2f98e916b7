/*
 * Holds the rewarded-video ad state: a cache of campaigns fetched from the server, the one
 * campaign picked for the next show, and the listeners told about load and playback events. A load
 * clears the cache and asks BaseAdvertising to fetch; onResponse filters the returned campaigns
 * and starts their media downloads, and its return value sets the delay before the next attempt.
 * hasRewardedVideo picks a random playable campaign, optionally only among those that win an eCPM
 * bid, and showRewardedVideo posts a PlayRun for that pick and removes it from the cache. Player
 * events routed from ResourceManager are reported through the AdReportApi and then passed to
 * listeners.
 */
package com.zenrovik.ads.internal.core;

import android.app.Activity;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.WudiRewardedVideoListener;
import com.zenrovik.ads.internal.LaunchUtils;
import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.Utils;
import com.zenrovik.ads.internal.model.Campaign;
import com.zenrovik.ads.internal.model.DownloadItem;
import com.zenrovik.ads.internal.model.ServerModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import retrofit2.Call;

public class RewardedVideo extends BaseAdvertising<ServerModel<ServerModel.Data<List<Campaign>>>> implements WudiRewardedVideo, AdEventApi {
    public static final String TAG = "RewardedVideo";
    public static RewardedVideo sInstance;
    /**
     * Filled by onResponse, emptied by load, and shrunk by one each time showRewardedVideo plays a
     * campaign.
     */
    public final List<Campaign> mCachingCampaign;
    public List<WudiRewardedVideoListener> mListener;
    public double biddingEcpm;
    /**
     * Group number from the last response that had campaigns; passed with each campaign to
     * PlayRun.
     */
    public int group;
    /**
     * Current pick; set by hasRewardedVideo and cleared by load and by a successful show. An
     * invalid pick is kept, so the no-argument check keeps returning false while it stays invalid.
     */
    public Campaign mCampaign;

    public RewardedVideo(AdReportApi adReportApi) {
        super(adReportApi);
        mCachingCampaign = Collections.synchronizedList(new ArrayList<Campaign>());
    }

    public static RewardedVideo getInstance() {
        // Created on the first call with a RewardedVideoReporter as its report API; the second
        // null check inside the lock stops two threads from both creating an instance.
        if (sInstance == null) {
            synchronized (RewardedVideo.class) {
                if (sInstance == null) {
                    sInstance = new RewardedVideo(new RewardedVideoReporter());
                }
            }
        }

        return sInstance;
    }

    public void addRewardedVideoListener(WudiRewardedVideoListener listener) {
        if (mListener == null) {
            mListener = Collections.synchronizedList(new ArrayList<WudiRewardedVideoListener>());
        }
        // A listener already in the list is not added twice.
        if (!mListener.contains(listener)) {
            mListener.add(listener);
        }
    }

    @Override
    public void dispatchPlayerClicked(Activity activity, Campaign item) {
        onClickMedia(item, activity);
        Log.d(TAG, "Rewarded video clicked.");
        if (mListener != null) {
            // Listeners run from last to first by index, so one that removes itself in its
            // callback does not cause another to be skipped; the other dispatch and load callbacks
            // loop the same way.
            for (int i = mListener.size() - 1; i >= 0; i--) {
                mListener.get(i).onRewardedVideoClicked();
            }
        }
    }

    @Override
    public void dispatchPlayerClosed(Campaign item) {
        Log.d(TAG, "Rewarded video closed.");
        if (mListener != null) {
            for (int i = mListener.size() - 1; i >= 0; i--) {
                mListener.get(i).onRewardedVideoClosed();
            }
        }
    }

    @Override
    public void dispatchPlayerCompleted(Activity activity, Campaign item) {
        // loadInternal is called before listeners are told of the completion, so fetching of the
        // next ad is started first.
        loadInternal();
        Log.d(TAG, "Rewarded video completed.");
        if (mListener != null) {
            for (int i = mListener.size() - 1; i >= 0; i--) {
                mListener.get(i).onRewardedVideoCompleted();
            }
        }
    }

    @Override
    public void dispatchPlayerError(Activity activity, Campaign item, String innerErrorMsg, boolean removeCache) {
        // Errors are only logged and reported; listeners are not notified, and the campaign's
        // cached media is cleared only when removeCache is set.
        mAdReportApi.log("PlayerError", innerErrorMsg);
        if (removeCache && item != null) {
            DownloadManager.clear(item.getMedia());
        }
    }

    @Override
    public void dispatchPlayerStarted(Activity activity, Campaign item, String ua) {
        mAdReportApi.reportImpression(item, ua);
        Log.d(TAG, "Rewarded video started.");
        if (mListener != null) {
            for (int i = mListener.size() - 1; i >= 0; i--) {
                mListener.get(i).onRewardedVideoStarted();
            }
        }
    }

    public boolean hasRewardedVideo() {
        boolean result = false;
        // An existing pick is reused without a new selection; only when there is no pick is the
        // cache scanned.
        if (mCampaign != null) {
            result = mCampaign.isValid();
            if (!result) {
                loadInternal();
            }
        } else {
            try {
                List<Campaign> playList = new ArrayList<>();
                for (Campaign campaign : mCachingCampaign) {
                    if (campaign != null && campaign.isPlayable()) {
                        playList.add(campaign);
                    }
                }
                int playableSize = playList.size();
                result = playableSize > 0;
                // Example: with three cached campaigns of which two are playable, nextInt(2)
                // returns 0 or 1 and one of those two becomes mCampaign.
                mCampaign = result ? playList.get(new Random().nextInt(playableSize)) : null;
                if (mCampaign != null) {
                    result = mCampaign.isValid();
                    // A chosen but invalid campaign makes the result false and starts a reload,
                    // while it stays selected.
                    if (!result) {
                        loadInternal();
                    }
                }
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }
        return result;
    }

    public boolean hasRewardedVideo(double ecpm) {
        Log.d(TAG, "WudiAds RewardedVideo bidding: " + ecpm);
        boolean result = false;
        // A non-positive bid returns at once and leaves any current pick and bid untouched.
        if (ecpm <= 0)
            return false;
        try {
            List<Campaign> playList = new ArrayList<>();
            // best playable campaign, reported as the losing bid when none matches
            Campaign campaignMax = null;
            for (Campaign campaign : mCachingCampaign) {
                if (campaign != null && campaign.isPlayable()) {
                    // Only campaigns for which bidding(ecpm) is true can be shown, but every
                    // playable one, matching or not, is also compared for campaignMax.
                    if (campaign.bidding(ecpm))
                        playList.add(campaign);
                    if (campaign.bidding(campaignMax))
                        campaignMax = campaign;
                }
            }
            int playableSize = playList.size();
            result = playableSize > 0;
            // Unlike the no-argument check, this always replaces the current pick, with null when
            // nothing matches.
            mCampaign = result ? playList.get(new Random().nextInt(playableSize)) : null;
            if (mCampaign != null) {
                result = mCampaign.isValid();
                if (!result) {
                    loadInternal();
                }
            } else {
                if (campaignMax != null) {
                    // The losing bid is reported only when no campaign matched and at least one
                    // playable campaign existed.
                    mAdReportApi.reportBidding(campaignMax, String.valueOf(ecpm), false);
                }
            }
            // Kept so showRewardedVideo can report the winning bid; no pick clears it.
            biddingEcpm = mCampaign != null ? ecpm : 0;
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
        return result;
    }

    @Override
    public void load() {
        if (WudiAd.isSdkInitialized()) {
            if (isLoading()) {
                Log.e(TAG, "[WudiRewardedVideos.loadRewardedVideo()] can only be called once.");
            } else {
                // A new load drops the current selection and its bid, removes any queued 594183
                // message and empties the cache before fetching.
                mCampaign = null;
                biddingEcpm = 0;
                mHandler.removeMessages(594183);
                mCachingCampaign.clear();
                super.load();
            }
        } else {
            Log.e(TAG, "Sdk not Initialized, Can not loadRewardedVideo!");
        }

    }

    @Override
    public Call<ServerModel<ServerModel.Data<List<Campaign>>>> newCall() {
        // With no known country, flag 0 and device info are sent in place of the country; once a
        // response has supplied one, flag 1 and the country are sent without device info.
        String country = ResourceManager.getInstance().getCountry();
        return ApiManager.getInstance().getService()
                .getRewardedVideoList(country == null ? 0 : 1,
                        country,
                        country == null ? Utils.getDeviceInfo() : null,
                        AdvertisingId.Holder.getIMEI());
    }

    @Override
    public void onDownloadSuccess(DownloadItem item) {
        Log.d(TAG, "Rewarded video fetch success.");
        if (mListener != null) {
            for (int i = mListener.size() - 1; i >= 0; i--) {
                mListener.get(i).onRewardedVideoLoadSuccess();
            }
        }
    }

    // returns the delay in milliseconds before the next load attempt, 0 for none
    @Override
    public long onResponse(ServerModel<ServerModel.Data<List<Campaign>>> serverModelInfo) {
        long retryDelayed = 0L;
        if (serverModelInfo.getCode() == ServerModel.CODE_SUCCESS) {
            ResourceManager resourceManager = ResourceManager.getInstance();
            resourceManager.onServerTimeFetched(serverModelInfo.getTime());
            resourceManager.setCountry(serverModelInfo.getCountry());
            ServerModel.Data<List<Campaign>> data = serverModelInfo.getData();
            List<Campaign> campaignList = data != null ? data.getVideos() : null;
            if (campaignList != null && campaignList.size() > 0) {
                group = data.getGroup();
                final List<Campaign> dislikeList = new ArrayList<>();
                for (Campaign campaign : campaignList) {
                    // Campaigns without media are dropped without notice; those whose bundle is
                    // already installed are collected for one dislike report instead of being
                    // cached.
                    if (campaign.getMedia() != null) {
                        boolean install = LaunchUtils.isInstall(campaign.getBundle_id());
                        if (install) {
                            dislikeList.add(campaign);
                            continue;
                        }
                        mCachingCampaign.add(campaign);
                        download(campaign.getMedia());
                    }
                }
                if (dislikeList.size() > 0) {
                    mAdReportApi.reportDislike(dislikeList);
                }
                // No cached campaigns after filtering, for example when every returned app is
                // installed, waits REQUEST_INTERVAL; an empty server list instead waits
                // NO_DATA_REQUEST_INTERVAL.
                if (mCachingCampaign.size() == 0) {
                    Log.d(TAG, "Rewarded video not fill.");
                    retryDelayed = REQUEST_INTERVAL;
                }
            } else {
                Log.d(TAG, "Rewarded video not fill.");
                retryDelayed = NO_DATA_REQUEST_INTERVAL;
            }
        } else if (serverModelInfo.getCode() > MAX_RESPONSE_CODE) {
            retryDelayed = 0L;
        } else {
            retryDelayed = REQUEST_INTERVAL;
        }
        Log.d(TAG, "Rewarded video load completed. code is " + serverModelInfo.getCode());
        return retryDelayed;
    }

    public void removeRewardedVideoListener(WudiRewardedVideoListener listener) {
        if (mListener != null) {
            mListener.remove(listener);
        }
    }

    public void showRewardedVideo() {
        // Shows are serialized on the class lock; a missing pick is made here by the no-argument
        // check, so no bid filter applies to it.
        synchronized (RewardedVideo.class) {
            if (mCampaign == null) {
                hasRewardedVideo();
            }
            if (mCampaign != null) {
                if (mCampaign.isValid()) {
                    // A winning bid is reported once and then reset, so a later show without a new
                    // bid check reports nothing.
                    if (biddingEcpm > 0) {
                        mAdReportApi.reportBidding(mCampaign, String.valueOf(biddingEcpm), true);
                        biddingEcpm = 0;
                    }
                    // The PlayRun is posted to mHandler rather than run here, and the campaign is
                    // removed and the pick cleared so the next call selects afresh.
                    mHandler.post(new PlayRun(mCampaign, group));
                    mCachingCampaign.remove(mCampaign);
                    mCampaign = null;
                } else {
                    // An invalid pick is not shown; it stays selected and a reload is started.
                    loadInternal();
                }
            }
        }
    }
}
