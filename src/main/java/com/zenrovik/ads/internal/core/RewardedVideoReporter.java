/*
 * Sends rewarded-video ad events (bidding results, clicks, dislikes and impressions) to the ad
 * server through the service from ApiManager. Each method builds its request from a Campaign and,
 * for most events, the country held by ResourceManager, then enqueues it asynchronously, so none
 * of them blocks or returns a result. Only the click report inspects the reply and reruns the call
 * when it is bad. The other reports use SimpleCallback and ignore the outcome.
 */
package com.zenrovik.ads.internal.core;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.model.Campaign;
import com.zenrovik.ads.internal.model.ServerModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Response;

public class RewardedVideoReporter extends Reporter implements AdReportApi {

    public static final String TAG = "RewardedVideoReporter";

    /**
     * The server gets the campaign's own ecpm and the bid ecpm passed in as separate values, with
     * winner flattened to "1" or "0". The log prints the bid value first, then the campaign's.
     */
    @Override
    public void reportBidding(Campaign item, String ecpm, boolean winner) {
        Log.d(TAG, String.format("RewardedVideoReporter report bidding for bid_ecpm:%s ecpm:%s winner:%s ad_id:%s",
                ecpm, item.getEcpm(), winner ? "1" : "0", item.getAd_id()));
        ApiManager.getInstance().getService()
                .reportBidding(
                        item.getAd_id(),
                        item.getEcpm(),
                        ecpm,
                        winner ? "1" : "0"
                )
                .enqueue(new SimpleCallback<>());
    }

    @Override
    public void reportClick(Campaign item) {
        Log.d(TAG, String.format("RewardedVideoReporter report click sub_task_id is %s", String.valueOf(item.getSub_task_id())));
        ApiManager.getInstance().getService()
                .reportClick(
                        ResourceManager.getInstance().getCountry(),
                        String.valueOf(item.getSub_task_id())
                )
                .enqueue(new RetryCallback<ServerModel<String>>(3) {
                    @Override
                    public void onResponse(Call<ServerModel<String>> call, Response<ServerModel<String>> response) {
                        ServerModel<String> body = response.body();
                        // A reply counts as failed on a non-2xx status, a null body, or a body
                        // whose code differs from CODE_SUCCESS (0). Each such case hands the call
                        // to retry from the RetryCallback built with 3.
                        if (!response.isSuccessful() || body == null || body.getCode() != ServerModel.CODE_SUCCESS) {
                            retry(call);
                        }
                    }
                });
    }

    @Override
    public void reportDislike(List<Campaign> items) {
        // Stays null when the list is null or empty, so the request then carries no bundle list.
        String downloaded = null;
        if (items != null && items.size() > 0) {
            List<String> bundle_ids = new ArrayList<>();
            for (Campaign item : items) {
                bundle_ids.add(item.getBundle_id());
            }
            // Two campaigns with bundle ids a and b produce the string ["a","b"].
            downloaded = new JSONArray(bundle_ids).toString();
        }
        ApiManager.getInstance().getService()
                .reportDislike(
                        ResourceManager.getInstance().getCountry(),
                        downloaded
                )
                .enqueue(new SimpleCallback<>());
    }

    @Override
    public void reportImpression(Campaign item, String ua) {
        // item must be non-null here too; the user agent string is passed through unchanged as the
        // last request value.
        Log.d(TAG, String.format("RewardedVideoReporter report impression sub_task_id is %s ,ua is %s", String.valueOf(item.getSub_task_id()), ua));
        ApiManager.getInstance().getService()
                .reportImpression(
                        ResourceManager.getInstance().getCountry(),
                        item.getEcpm(),
                        item.getIs_normal(),
                        String.valueOf(item.getSub_task_id()),
                        ua
                )
                .enqueue(new SimpleCallback<>());
    }
}
