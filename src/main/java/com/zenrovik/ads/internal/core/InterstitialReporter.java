/*
 * Sends interstitial events to the ad service through ApiManager: impressions, clicks, bid
 * outcomes and campaigns skipped because their app is installed. Each request is queued
 * asynchronously. Register, log and age reports come from Reporter. Interstitial creates this
 * reporter in getInstance and calls it through mAdReportApi.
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

public class InterstitialReporter extends Reporter implements AdReportApi {

    public static final String TAG = "InterstitialReporter";
    @Override
    public void reportImpression(Campaign campaign, String userAgent) {
        Log.d(TAG, String.format("InterstitialReporter report impression sub_task_id is %s ,ua is %s", String.valueOf(campaign.getSub_task_id()), userAgent));
        // Sends the country, the campaign's ecpm and is_normal, its sub task id as text and the
        // user agent; the outcome is not checked.
        ApiManager.getInstance().getService().reportInterImpression(ResourceManager.getInstance().getCountry(), campaign.getEcpm(), campaign.getIs_normal(), String.valueOf(campaign.getSub_task_id()), userAgent).enqueue(new SimpleCallback<>());
    }

    @Override
    public void reportClick(Campaign campaign) {
        Log.d(TAG, String.format("InterstitialReporter report click sub_task_id is %s", String.valueOf(campaign.getSub_task_id())));
        // Only clicks use a RetryCallback, built with 3. It retries when the HTTP call fails, the
        // body is missing or the code is not CODE_SUCCESS.
        ApiManager.getInstance().getService().reportInterClick(ResourceManager.getInstance().getCountry(), String.valueOf(campaign.getSub_task_id())).enqueue(new RetryCallback<ServerModel<String>>(3) {
            @Override
            public void onResponse(Call<ServerModel<String>> call, Response<ServerModel<String>> response) {
                ServerModel<String> model = response.body();
                if (!response.isSuccessful() || model == null || model.getCode() != ServerModel.CODE_SUCCESS) {
                    retry(call);
                }
            }
        });
    }

    @Override
    public void reportBidding(Campaign campaign, String ecpm, boolean isWinner) {
        Log.d(TAG, String.format("InterstitialReporter report bidding for bid_ecpm:%s ecpm:%s winner:%s ad_id:%s", ecpm, campaign.getEcpm(), isWinner ? "1":"0", campaign.getAd_id()));
        // Sends the ad id, the campaign ecpm, the bid as text, and "1" for a win or "0" for a
        // loss.
        ApiManager.getInstance().getService().reportInterBidding(campaign.getAd_id(), campaign.getEcpm(), ecpm, isWinner ? "1":"0").enqueue(new SimpleCallback<>());
    }

    @Override
    public void reportDislike(List<Campaign> dislikes) {
        // Bundle ids go out as one JSON array string, e.g. two campaigns give ["a","b"]. A null or
        // empty list still sends a request, with null.
        String jsBundle = null;
        if (dislikes != null && dislikes.size() > 0)
        {
            List<String> strings = new ArrayList<>();
            for (Campaign element : dislikes) {
                strings.add(element.getBundle_id());
            }
            JSONArray jsonArray = new JSONArray(strings);
            jsBundle = jsonArray.toString();
        }
        ApiManager.getInstance().getService().reportInterDislike(ResourceManager.getInstance().getCountry(), jsBundle).enqueue(new SimpleCallback<>());
    }
}
