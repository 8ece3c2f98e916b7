/*
 * Declares the ad server's endpoints as Retrofit calls, each resolved against ApiManager.BASE_URL,
 * except download, which runs on the per-file service. GET endpoints send their arguments as query
 * parameters and POST endpoints as form fields. These are the two request forms that ApiManager's
 * interceptor signs.
 */
package com.zenrovik.ads.internal.core;

import com.zenrovik.ads.internal.model.Campaign;
import com.zenrovik.ads.internal.model.ServerModel;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * Instances come from ApiManager.getService for the signed server and from getDownloadService for
 * files. The device_info query of the list calls is left out of the signature.
 */
public interface ApiService {


    /**
     * Streaming stops Retrofit from reading the whole file into memory first, so the counting
     * wrapper sees bytes as they are read. getDownloadService registers no converter, so this
     * relies on Retrofit's built-in support for a raw ResponseBody.
     */
    @GET("{name}")
    @Streaming
    Call<ResponseBody> download(@Path("name") String name);

    /**
     * 常规接口
     */

    @POST("device/register")
    @FormUrlEncoded
    Call<ServerModel<String>> register(@Field("device_info") String deviceInfo);

    /**
     * FormUrlEncoded makes Retrofit send a FormBody, which is the only kind of POST body the
     * interceptor signs.
     */
    @POST("log")
    @FormUrlEncoded
    Call<ServerModel<String>> log(@Field("country") String country,
                                  @Field("event") String event,
                                  @Field("msg1") String msg1,
                                  @Field("msg2") String msg2);


    /**
     * 激励视频接口
     */

    @GET("reward_video/list")
    Call<ServerModel<ServerModel.Data<List<Campaign>>>> getRewardedVideoList(
            @Query("status") int status,
            @Query("country") String country,
            @Query("device_info") String device_info,
            @Query("imei") String imei);

    /**
     * Same fields as reportInterBidding; only the path differs.
     */
    @POST("reward_video/report/bid")
    @FormUrlEncoded
    Call<ServerModel<String>> reportBidding(@Field("ad_id") String adId,
                                            @Field("ecpm") String ecpm,
                                            @Field("bid_ecpm") String bidEcpm,
                                            @Field("winner") String winner);

    /**
     * A constant, so ApiManager.getClickedUri builds the same path that reportClick requests.
     */
    String CLICKED_URL = "app_store/jump";

    @GET(CLICKED_URL)
    Call<ServerModel<String>> reportClick(@Query("country") String country,
                                          @Query("sub_task_id") String subTaskId);

    /**
     * ua is sent here but left out of the signature.
     */
    @POST("reward_video/report/impression")
    @FormUrlEncoded
    Call<ServerModel<String>> reportImpression(@Field("country") String country,
                                               @Field("ecpm") String ecpm,
                                               @Field("is_normal") String isNormal,
                                               @Field("sub_task_id") String subTaskId,
                                               @Field("ua") String ua);

    @POST("reward_video/dislike")
    @FormUrlEncoded
    Call<ServerModel<String>> reportDislike(@Field("country") String country,
                                            @Field("installed") String installed);

    @POST("reward_video/collect")
    @FormUrlEncoded
    Call<ServerModel<String>> reportAge(@Field("valid_age") String validAge);

    /**
     * 插屏广告接口
     */

    @GET("interstitial/list")
    Call<ServerModel<ServerModel.Data<List<Campaign>>>> getInterstitialList(
            @Query("status") int status,
            @Query("country") String country,
            @Query("device_info") String device_info,
            @Query("imei") String imei);

    @POST("interstitial/report/bid")
    @FormUrlEncoded
    Call<ServerModel<String>> reportInterBidding(@Field("ad_id") String adId,
                                                 @Field("ecpm") String ecpm,
                                                 @Field("bid_ecpm") String bidEcpm,
                                                 @Field("winner") String winner);

    /**
     * Shared with ApiManager.getInterClickedUri, which builds the signed jump URL opened on
     * interstitial clicks.
     */
    String INTERSTITIAL_CLICKED_URL = "interstitial/jump";

    @GET(INTERSTITIAL_CLICKED_URL)
    Call<ServerModel<String>> reportInterClick(@Query("country") String country,
                                               @Query("sub_task_id") String subTaskId);

    /**
     * Same fields as reportImpression, and ua again stays outside the signature.
     */
    @POST("interstitial/report/impression")
    @FormUrlEncoded
    Call<ServerModel<String>> reportInterImpression(@Field("country") String country,
                                                    @Field("ecpm") String ecpm,
                                                    @Field("is_normal") String isNormal,
                                                    @Field("sub_task_id") String subTaskId,
                                                    @Field("ua") String ua);

    /**
     * Interstitial counterpart of reportDislike, with the same fields.
     */
    @POST("interstitial/dislike")
    @FormUrlEncoded
    Call<ServerModel<String>> reportInterDislike(@Field("country") String country,
                                                 @Field("installed") String installed);


}
