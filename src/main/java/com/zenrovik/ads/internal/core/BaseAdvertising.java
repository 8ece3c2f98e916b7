/*
 * Runs a repeating load cycle for one ad type and handles its downloads and clicks. load enqueues
 * the subclass's newCall with this object as callback. A successful body goes to the abstract
 * onResponse, whose returned delay schedules the next load through a main-looper handler; failures
 * and error responses retry after REQUEST_INTERVAL. The same handler takes messages that request a
 * download or deliver a finished item. Clicks start an apk download, open a signed jump page or
 * open the store listing, depending on channel and campaign.
 */
package com.zenrovik.ads.internal.core;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.WudiAdConfigs;
import com.zenrovik.ads.internal.LaunchUtils;
import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.Views;
import com.zenrovik.ads.internal.model.Apk;
import com.zenrovik.ads.internal.model.Campaign;
import com.zenrovik.ads.internal.model.DownloadItem;
import com.zenrovik.ads.internal.model.Media;
import com.zenrovik.ads.internal.model.RetryDownloadItemWrapper;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseAdvertising<T> implements Advertising, Handler.Callback, Callback<T> {

    public static final String TAG = "BaseAdvertising";

    public static final long MAX_RESPONSE_CODE = 10000;

    /**
     * 60,000 ms, one minute between retries; the no-data interval is 120,000 ms.
     */
    public static final long REQUEST_INTERVAL = 60 * 1000;
    public static final long NO_DATA_REQUEST_INTERVAL = 2 * 60 * 1000;

    public final AdReportApi mAdReportApi;
    /**
     * Bound to the main looper, so every message here runs on the UI thread, whatever thread posts
     * it.
     */
    public final Handler mHandler = new Handler(Looper.getMainLooper(), this);
    public boolean loading;

    public BaseAdvertising(AdReportApi reportApi) {
        mAdReportApi = reportApi;
    }

    /**
     * Unwraps nested RetryDownloadItemWrapper objects until a Media is reached; other item types
     * are ignored.
     */
    private void dealDownloadSuccess(DownloadItem item) {
        if (item instanceof Media) {
            onDownloadSuccess(item);
        } else if (item instanceof RetryDownloadItemWrapper) {
            dealDownloadSuccess(((RetryDownloadItemWrapper) item).getOrigin());
        }
    }

    private void delayRetry(long delay) {
        // 594183 triggers a new load
        Message message = Message.obtain(mHandler, 594183);
        mHandler.sendMessageDelayed(message, delay);
    }

    public void download(DownloadItem item) {
        DownloadManager.download(item, mHandler);
    }

    public boolean isLoading() {
        return loading;
    }


    public abstract Call<T> newCall();

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 594183:
                loadInternal();
                return true;

            case 594180://在主线程执行，可以保证ad_downloading的唯一性
                Object obj = msg.obj;
                if (obj instanceof DownloadItem) {
                    download((DownloadItem) obj);
                }
                // Breaking here returns false, which lets the plain Handler's empty handleMessage
                // run.
                break;

            case 594177:
                Object data = msg.obj;
                if (data instanceof DownloadItem) {
                    dealDownloadSuccess((DownloadItem) data);
                    return true;
                }
                break;
            default:
        }
        return false;
    }

    /**
     * If newCall returns null, or a call already executed or canceled, nothing is enqueued and no
     * retry is scheduled.
     */
    public void load() {
        loading = true;
        Call<T> call = newCall();
        if (call != null && !call.isExecuted() && !call.isCanceled()) {
            call.enqueue(this);
        }
    }

    /**
     * Clears loading only for load to set it again right away.
     */
    public void loadInternal() {
        loading = false;
        load();
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        Log.printStackTrace(t);
        delayRetry(REQUEST_INTERVAL);
    }


    public abstract void onDownloadSuccess(DownloadItem item);

    public abstract long onResponse(T body);

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        boolean successful = response.isSuccessful();
        if (successful && body != null) {
            // A delay of zero or less ends the cycle; a positive one is in milliseconds.
            long delay = onResponse(body);
            if (delay > 0) {
                delayRetry(delay);
            }
        } else {
            // Error statuses and bodiless responses both log the error body, if any, and retry
            // after one minute.
            ResponseBody responseBody = response.errorBody();
            if (responseBody != null) {
                try {
                    String errorMessage = responseBody.string();
                    String format = String.format("ErrorBody is:%s", errorMessage);
                    Log.d(TAG, format);
                } catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            }
            delayRetry(REQUEST_INTERVAL);
        }
    }

    /**
     * 点击媒体文件
     */
    public void onClickMedia(Campaign campaign, Activity activity) {
        // Checked first, so in the China channel is_redirect is ignored.
        if (WudiAdConfigs.CHINA_CHANNEL) {
            // The China channel downloads the apk itself.
            onClickMediaChinaV1(campaign, activity);
            return;
        }
        if ("1".equalsIgnoreCase(campaign.getIs_redirect())) {
            //重定向版本
            onClickMediaV1(campaign, activity);
        } else {
            onClickMediaV2(campaign, activity); //跳转google play商店
        }
    }

    private void onClickMediaChinaV1(Campaign campaign, Activity activity) {
        //原生方案
        Apk apk = new Apk(campaign.getDownload_url());
        // An apk that is already downloading only shows a toast: no new download and no click
        // report.
        if (DownloadManager.isDownloading(apk)) {
            Views.toast("应用已经在下载了");
        } else {
            ResourceManager resourceManager = ResourceManager.getInstance();
            resourceManager.download(apk);
            mAdReportApi.reportClick(campaign);
        }
    }

    /**
     * No reportClick here. The page opens the jump URL, which uses the same path as
     * ApiService.reportClick, or reportInterClick for an interstitial. Nothing happens if the URL
     * could not be signed.
     */
    private void onClickMediaV1(Campaign campaign, Activity activity) {
        String subTaskId = String.valueOf(campaign.getSub_task_id());
        String country = ResourceManager.getInstance().getCountry();
        // A UI type of 2 selects the interstitial jump path; any other type selects the regular
        // one.
        Uri uri = campaign.getUIType() == 2
                ? ApiManager.getInstance().getInterClickedUri(WudiAd.getAppKey(), WudiAd.getAppSecret(), subTaskId, country)
                : ApiManager.getInstance().getClickedUri(subTaskId, country);
        if (uri != null) {
            // A failure to start WebViewActivity is logged and the click is dropped.
            Intent intent = new Intent(activity, WebViewActivity.class);
            try {
                intent.setData(uri);
                activity.startActivity(intent);
            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
        }
    }

    private void onClickMediaV2(Campaign campaign, Activity activity) {
        // Opens the store listing for bundle_id, then reports the click.
        LaunchUtils.launchGooglePlayAppDetail(activity, campaign.getBundle_id());
        mAdReportApi.reportClick(campaign);
    }

}
