/*
 * Singleton interstitial ad source. load() clears the pick, the bid and the cache, then calls the
 * base load; newCall() builds the list request; onResponse() caches each campaign that has media
 * and whose bundle is not installed, and starts its download. hasInterstitial() puts a random
 * playable cached campaign into mCampaign, optionally filtered by a bid. showInterstitial() posts
 * a PlayRun for that pick, removes it from the cache and clears it. The player reports back
 * through the dispatch methods, which call the reporter and notify listeners. mCampaign,
 * biddingEcpm and mCachingCampaign are shared state across all these calls.
 */
package com.zenrovik.ads.internal.core;

import android.app.Activity;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.WudiInterstitialListener;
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

public class Interstitial extends BaseAdvertising<ServerModel<ServerModel.Data<List<Campaign>>>> implements
        WudiInterstitial, AdEventApi {
    public static final String TAG = "Interstitial";
    public static Interstitial sInstance;
    /**
     * Campaigns taken from responses and queued for download; hasInterstitial draws from it and
     * showInterstitial removes the shown one.
     */
    public final List<Campaign> mCachingCampaign = Collections.synchronizedList(new ArrayList<Campaign>());
    public List<WudiInterstitialListener> mListener;
    /**
     * Current pick; null means the next hasInterstitial or showInterstitial draws a new one from
     * the cache.
     */
    public Campaign mCampaign;
    /**
     * Bid accepted by hasInterstitial(double); a positive value is reported as a win when the pick
     * is shown, then reset to 0.
     */
    public double biddingEcpm;

    public Interstitial(AdReportApi adReportApi) {
        super(adReportApi);
    }

    /**
     * Lazily builds the single instance with an InterstitialReporter, checking again inside the
     * class lock so concurrent first calls create only one.
     */
    public static Interstitial getInstance() {
        if (sInstance == null)
            synchronized (Interstitial.class) {
                if (sInstance == null)
                    sInstance = new Interstitial(new InterstitialReporter());
            }
        return sInstance;
    }

    /**
     * Group number from the last filled response, handed to each PlayRun.
     */
    public int group;

    /**
     * The listener list is created on first use, and a listener that is already present is not
     * added a second time.
     */
    public void addInterstitialListener(WudiInterstitialListener listener) {
        if (mListener == null) {
            mListener = Collections.synchronizedList(new ArrayList<WudiInterstitialListener>());
        }
        if (!mListener.contains(listener)) {
            mListener.add(listener);
        }
    }

    @Override
    public void dispatchPlayerClicked(Activity activity, Campaign campaign) {
        // The click goes to onClickMedia with the activity before any listener is told.
        onClickMedia(campaign, activity);
        Log.d(TAG, "Interstitial clicked.");
        if (mListener != null) {
            // Listeners run from last added to first; walking indexes downward also means a
            // listener that removes itself during the callback does not cause another to be
            // skipped.
            for (int i = mListener.size() - 1; i >= 0; i--) {
                mListener.get(i).onInterstitialClicked();
            }
        }
    }

    @Override
    public void dispatchPlayerClosed(Campaign campaign) {
        Log.d(TAG, "Interstitial closed.");
        if (mListener != null) {
            for (int i = mListener.size() - 1; i >= 0; i--) {
                mListener.get(i).onInterstitialClosed();
            }
        }
    }

    @Override
    public void dispatchPlayerCompleted(Activity activity, Campaign campaign) {
        // A reload is started as soon as playback completes, before listeners hear about it.
        loadInternal();

        Log.d(TAG, "Interstitial completed.");
        if (mListener != null) {
            for (int i = mListener.size() - 1; i >= 0; i--) {
                mListener.get(i).onInterstitialCompleted();
            }
        }
    }

    @Override
    public void dispatchPlayerError(Activity activity, Campaign campaign, String info, boolean removeCache) {
        // Errors are only logged to the server; listeners are not notified.
        super.mAdReportApi.log("PlayerError", info);

        if (removeCache && campaign != null) {
            // With removeCache set, the downloaded media of this campaign is dropped so it is not
            // reused.
            DownloadManager.clear(campaign.getMedia());
        }
    }

    @Override
    public void dispatchPlayerStarted(Activity activity, Campaign campaign, String ua) {
        // The impression is reported with the player's user agent before onInterstitialStarted
        // fires.
        super.mAdReportApi.reportImpression(campaign, ua);

        Log.d(TAG, "Interstitial started.");
        if (mListener != null) {
            for (int i = mListener.size() - 1; i >= 0; i--) {
                mListener.get(i).onInterstitialStarted();
            }
        }
    }

    /**
     * True only for a valid existing pick, or a newly drawn playable pick that is also valid. An
     * invalid pick triggers loadInternal, returns false and stays in mCampaign, so later calls
     * keep reloading until load() clears it.
     */
    public boolean hasInterstitial() {
        boolean has = false;
        if (mCampaign != null) {
            if (mCampaign.isValid()) {
                has = true;
            } else {
                loadInternal();
            }
        } else {
            try {
                List<Campaign> array = new ArrayList<>();
                for (Campaign element : mCachingCampaign) {
                    if (element != null && element.isPlayable()) {
                        array.add(element);
                    }
                }
                int size = array.size();
                has = size > 0;
                // Example: with five cached and two playable, nextInt(2) yields 0 or 1 and one of
                // those two is picked; with none playable mCampaign becomes null.
                mCampaign = has ? array.get(new Random().nextInt(size)) : null;
                if (mCampaign != null && !mCampaign.isValid()) {
                    loadInternal();
                    has = false;
                }
            } catch (Throwable e) {
                // Failures are logged, and has keeps whatever value it had reached.
                Log.printStackTrace(e);
            }
        }
        return has;
    }

    /**
     * Bid-aware variant: a bid of 0 or less returns false without touching mCampaign. Only
     * playable campaigns that accept bidding(bid) are candidates. The random pick and biddingEcpm
     * carry the bid on to showInterstitial.
     */
    public boolean hasInterstitial(double bid) {
        Log.d(TAG, "WudiAds Interstitial bidding: " + bid);
        if (bid <= 0) {
            return false;
        }
        boolean has = false;
        try {
            Campaign campaignMax = null;
            List<Campaign> array = new ArrayList<>();
            for (Campaign element : mCachingCampaign) {
                if (element != null && element.isPlayable()) {

                    if (element.bidding(bid)) {
                        array.add(element);
                    }

                    // remember the best playable campaign for the loss report
                    if (element.bidding(campaignMax))
                        campaignMax = element;
                }
            }
            int size = array.size();
            has = size > 0;
            mCampaign = has ? array.get(new Random().nextInt(size)) : null;
            // An invalid choice stays in mCampaign and false is returned; the reload clears
            // biddingEcpm.
            if (mCampaign != null && !mCampaign.isValid()) {
                loadInternal();
                return false;
            }

            // When nothing accepts the bid, the strongest playable campaign is reported as a loss.
            // With no playable campaign, nothing is reported. No pick leaves no bid to win.
            if (mCampaign == null) {
                biddingEcpm = 0;

                if (campaignMax != null) {
                    super.mAdReportApi.reportBidding(campaignMax, String.valueOf(bid), false);
                }

            } else {
                biddingEcpm = bid;
            }

        } catch (Throwable e) {
            Log.printStackTrace(e);
        }

        return has;
    }

    @Override
    public void load() {
        // Runs only when the SDK is initialised and no load is in flight. The pick, its bid, the
        // pending handler message with that id and the cache are all cleared before the request.
        if (WudiAd.isSdkInitialized()) {
            if (!isLoading()) {
                mCampaign = null;
                biddingEcpm = 0;
                mHandler.removeMessages(594183);
                mCachingCampaign.clear();
                super.load();
            } else {
                Log.e(TAG, "[WudiInterstitial.loadInterstitial()] can only be called once.");
            }
        } else {
            Log.e(TAG, "Sdk not Initialized, Can not loadInterstitial!");
        }
    }

    @Override
    public Call<ServerModel<ServerModel.Data<List<Campaign>>>> newCall() {
        // With a known country the request sends flag 1 and the country, without device info; with
        // none it sends 0 and the device info. The IMEI holder value is sent either way.
        String country = ResourceManager.getInstance().getCountry();
        return ApiManager.getInstance().getService().getInterstitialList(country == null ? 0 : 1,
                country,
                country == null ? Utils.getDeviceInfo() : null,
                AdvertisingId.Holder.getIMEI());
    }

    @Override
    public void onDownloadSuccess(DownloadItem downloadItem) {
        Log.d(TAG, "Interstitial fetch success.");
        if (mListener != null) {
            for (int i = mListener.size() - 1; i >= 0; i--) {
                mListener.get(i).onInterstitialLoadSuccess();
            }
        }
    }

    @Override
    public long onResponse(ServerModel<ServerModel.Data<List<Campaign>>> body) {
        long retry = 0;

        if (body.getCode() == ServerModel.CODE_SUCCESS) {

            ResourceManager res = ResourceManager.getInstance();
            // Server time and country are stored first; newCall reads this country when it builds
            // the next request.
            res.onServerTimeFetched(body.getTime());
            res.setCountry(body.getCountry());

            //noinspection ConstantConditions
            ServerModel.Data<List<Campaign>> data = body.getData();
            List<Campaign> list = data != null ? data.getVideos() : null;
            if (list != null && list.size() > 0) {
                group = data.getGroup();
                List<Campaign> dislikes = new ArrayList<>();
                for (Campaign element : list) {
                    // Campaigns without media are dropped. Those whose bundle is already installed
                    // are gathered for one dislike report instead of being cached.
                    if (element.getMedia() != null) {
                        if (LaunchUtils.isInstall(element.getBundle_id())) {
                            dislikes.add(element);
                        } else {
                            mCachingCampaign.add(element);
                            super.download(element.getMedia());
                        }
                    }
                }

                if (dislikes.size() > 0) {
                    super.mAdReportApi.reportDislike(dislikes);
                }

                // This checks the whole shared cache, so campaigns left from an earlier response
                // also count as a fill.
                if (mCachingCampaign.size() == 0) {
                    retry = REQUEST_INTERVAL;
                    Log.d(TAG, "Interstitial not fill.");
                }
            } else {
                retry = NO_DATA_REQUEST_INTERVAL;
                Log.d(TAG, "Interstitial not fill.");
            }
        } else if (body.getCode() <= MAX_RESPONSE_CODE) {
            retry = REQUEST_INTERVAL;
        }

        Log.d(TAG, "Interstitial load completed. code is " + body.getCode());
        return retry;
    }

    public void removeInterstitialListener(WudiInterstitialListener listener) {
        if (mListener != null) {
            mListener.remove(listener);
        }
    }

    public void showInterstitial() {
        // Holds the same class lock as getInstance. If there is no pick yet, one is drawn; an
        // invalid pick starts loadInternal and nothing plays.
        synchronized (Interstitial.class) {
            if (mCampaign == null) {
                hasInterstitial();
            }
            if (mCampaign != null) {
                if (mCampaign.isValid()) {
                    if (biddingEcpm > 0) {
                        // The win is reported once with the accepted bid, then zeroed so a later
                        // show without a bid does not report again.
                        super.mAdReportApi.reportBidding(mCampaign, String.valueOf(biddingEcpm), true);
                        biddingEcpm = 0;
                    }
                    // Playback runs through mHandler. The campaign then leaves the cache and the
                    // pick is cleared, so the same campaign cannot be shown twice.
                    mHandler.post(new PlayRun(mCampaign, group));
                    mCachingCampaign.remove(mCampaign);
                    mCampaign = null;
                } else {
                    loadInternal();
                }
            }
        }
    }


}
