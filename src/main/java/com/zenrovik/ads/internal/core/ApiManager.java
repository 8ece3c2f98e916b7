/*
 * Builds the Retrofit services and signed URLs for the ad server, and the services for file
 * downloads. Server calls pass through CommonInterceptor. It appends common device and app fields,
 * the app key and a nonce, plus a sign computed over the sorted fields and the app secret. These
 * go into GET query strings or POST form bodies. Jump URLs for clicks are signed the same way but
 * returned as Android Uris for a page to open. Download services point at the file's own directory
 * and use two interceptors: one records the total length, the other adds each read chunk to the
 * item's progress and saves it.
 */
package com.zenrovik.ads.internal.core;

import android.net.Uri;
import android.text.TextUtils;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.WudiAdConfigs;
import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.MD5Utils;
import com.zenrovik.ads.internal.RandomString;
import com.zenrovik.ads.internal.Utils;
import com.zenrovik.ads.internal.model.DownloadItem;
import com.zenrovik.ads.retrofit2.converter.ServerConverterFactory;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import retrofit2.Retrofit;

public class ApiManager {

    /**
     * The system property wudi.base_url overrides the default root. The root must end in a slash,
     * because Retrofit resolves relative paths such as log against it.
     */
    public static final String BASE_URL = System.getProperty("wudi.base_url", "https://ad.adserver.example/api/");
    public static final String APP_KEY_NAME = "AccessKey";
    public static final String APP_SECRET_NAME = "AccessSecret";


    public static ApiManager getInstance() {
        return Holder.sInstance;
    }

    public ApiManager() {
    }

    private final static class Holder {
        final static ApiManager sInstance = new ApiManager();
    }

    /**
     * Builds a new client and Retrofit on each call and reads the app key and secret at that
     * moment, so credentials set after an earlier call are used. ServerConverterFactory parses the
     * replies.
     */
    public ApiService getService() {
        String appKey = WudiAd.getAppKey();
        String appSecret = WudiAd.getAppSecret();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(new OkHttpClient.Builder()
                        .addInterceptor(new CommonInterceptor(appKey, appSecret))
                        .build())
                .addConverterFactory(new ServerConverterFactory())
                .build();
        return retrofit.create(ApiService.class);
    }

    /**
     * Signs the regular jump path with the current app key and secret. Returns null if BASE_URL
     * does not parse or if signing throws.
     */
    public Uri getClickedUri(String subTaskId, String country) {
        Uri uri = null;
        String appKey = WudiAd.getAppKey();
        String appSecret = WudiAd.getAppSecret();
        HttpUrl httpUrl = HttpUrl.parse(BASE_URL);
        if (httpUrl != null) {
            HttpUrl signUrl = httpUrl.newBuilder()
                    .addPathSegments(ApiService.CLICKED_URL)
                    .addQueryParameter("country", country)
                    .addQueryParameter("sub_task_id", String.valueOf(subTaskId))
                    .build();
            try {
                CommonInterceptor interceptor = new CommonInterceptor(appKey, appSecret);
                uri = Uri.parse(interceptor.getSignUrl(signUrl).uri().toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return uri;
    }

    /**
     * Same as getClickedUri for the interstitial jump path, but signed with the key and secret the
     * caller passes.
     */
    public Uri getInterClickedUri(String appKey, String appSecret, String subTaskId, String country) {
        Uri uri = null;
        HttpUrl httpUrl = HttpUrl.parse(BASE_URL);
        if (httpUrl != null) {
            HttpUrl signUrl = httpUrl.newBuilder()
                    .addPathSegments(ApiService.INTERSTITIAL_CLICKED_URL)
                    .addQueryParameter("country", country)
                    .addQueryParameter("sub_task_id", String.valueOf(subTaskId))
                    .build();
            try {
                CommonInterceptor interceptor = new CommonInterceptor(appKey, appSecret);
                uri = Uri.parse(interceptor.getSignUrl(signUrl).uri().toString());
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return uri;
    }

    /**
     * The base URL is the item's URL up to and including its last slash. An item URL ending in
     * /files/app.apk gives a base ending in /files/, so the name passed to download is the
     * remainder. No CommonInterceptor is added, so download requests are not signed. Callbacks run
     * on DownloadManager.executors.
     */
    public ApiService getDownloadService(DownloadItem item) {
        String url = item.myUrl();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(url.substring(0, url.lastIndexOf("/") + 1))
                .client(new OkHttpClient.Builder()
                        .addInterceptor(new DownloadInterceptor(item))
                        .addNetworkInterceptor(new RecordLengthInterceptor(item))
                        .build())
                .callbackExecutor(DownloadManager.executors)
                .build();
        return retrofit.create(ApiService.class);
    }

    //监听当前请求连接和服务器响应连接，也能够正确获取ContentLength
    static class RecordLengthInterceptor implements Interceptor {

        public final DownloadItem mItem;

        public RecordLengthInterceptor(@NotNull DownloadItem item) {
            mItem = item;
        }

        @NotNull
        @Override
        public Response intercept(@NotNull Chain chain) throws IOException {
            // As a network interceptor it sees the response before DownloadInterceptor wraps the
            // body. It stores the total as the bytes already saved plus this body's length:
            // progress 400 and a 600-byte body record 1000.
            Response response = chain.proceed(chain.request());
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                mItem.setContentLength(mItem.getProgress() + responseBody.contentLength());
                mItem.updateSave();
            }
            return response;
        }
    }

    static class DownloadInterceptor implements Interceptor {
        public final DownloadItem mItem;

        public DownloadInterceptor(DownloadItem item) {
            this.mItem = item;
        }

        @NotNull
        @Override
        public Response intercept(@NotNull Chain chain) throws IOException {
            // Swaps in a counting body, so progress grows as the caller reads, not when the
            // response arrives.
            Response originalResponse = chain.proceed(chain.request());
            return originalResponse.newBuilder()
                    .body(new DownloadResponseBody(originalResponse.body(), mItem))
                    .build();
        }
    }

    static class DownloadResponseBody extends ResponseBody {

        @NotNull
        public final ResponseBody mResponseBody;
        public final DownloadItem mItem;
        public BufferedSource mBufferedSource;

        public DownloadResponseBody(@NotNull ResponseBody response,
                                    @NotNull DownloadItem item) {
            mResponseBody = response;
            mItem = item;
        }

        @Override
        public long contentLength() {
            return mResponseBody.contentLength();
        }

        @Nullable
        @Override
        public MediaType contentType() {
            return mResponseBody.contentType();
        }

        @NotNull
        @Override
        public BufferedSource source() {
            // Wraps the upstream source once and caches it, so repeated source() calls share one
            // buffer and each byte is counted only once.
            if (mBufferedSource == null) {
                mBufferedSource = Okio.buffer(source(mResponseBody.source()));
            }
            return mBufferedSource;
        }

        public Source source(Source source) {
            return new ForwardingSource(source) {
                @Override
                public long read(@NotNull Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    // A result of -1 marks end of stream and adds nothing. Every other read adds
                    // its byte count to progress and saves the item.
                    if (bytesRead != -1) {
                        long progress = mItem.getProgress();
                        mItem.setProgress(progress + bytesRead);
                        mItem.updateSave();
                    }
                    return bytesRead;
                }
            };
        }
    }

    /**
     * Acts both as the OkHttp interceptor that signs requests and as the comparator that orders
     * parameter names for the signature.
     */
    private static class CommonInterceptor implements Interceptor, Comparator<String> {
        public final String appKey;
        public final String appSecret;

        public CommonInterceptor(String appKey, String appSecret) {
            this.appKey = appKey;
            this.appSecret = appSecret;
        }

        private HttpUrl getSignUrl(HttpUrl httpUrl) throws UnsupportedEncodingException {
            HttpUrl signedUrl = httpUrl.newBuilder()
                    .addQueryParameter("platform", "android")
                    .addQueryParameter("idfa", AdvertisingId.Holder.getAdvertisingTrackingId())
                    .addQueryParameter("bundle_id", WudiAd.getPackageName())
                    .addQueryParameter("app_version", String.valueOf(Utils.getAppVersionCode()))
                    .addQueryParameter("sdk_version", String.valueOf(WudiAdConfigs.SDK_VERSION_CODE))
                    .addQueryParameter(APP_KEY_NAME, appKey)
                    .addQueryParameter("nonce", RandomString.randomString())
                    .build();
            // Names come from a set, so a repeated query name is signed once, with its first
            // value. AccessSecret joins the list only for signing and is not added to the URL.
            // device_info and ua stay in the URL but are left out of the signature.
            List<String> paramNames = new ArrayList<>(signedUrl.queryParameterNames());
            paramNames.add(APP_SECRET_NAME);
            paramNames.remove("device_info");
            paramNames.remove("ua");
            // With this comparator AccessKey comes before AccessSecret, since 'K' is below 'S'.
            // Both come before app_version, because uppercase letters have lower char values than
            // lowercase.
            Collections.sort(paramNames, this);
            StringBuilder builder = new StringBuilder();
            for (int i = 0, size = paramNames.size(); i < size; i++) {
                String itemName = paramNames.get(i);
                if (TextUtils.equals(itemName, APP_SECRET_NAME)) {
                    builder.append(itemName).append("=").append(appSecret);
                } else {
                    String value = signedUrl.queryParameter(itemName);
                    if (value == null) continue; // bad case
                    builder.append(itemName).append("=").append(value);
                }
                if (i != size - 1) {
                    builder.append("&");
                }
            }
            // Joined text such as AccessKey=k&AccessSecret=s&app_version=3 is URL-encoded as UTF-8
            // before hashing. The uppercased hash is then appended as sign after all other
            // parameters.
            String sign = MD5Utils.getStringMD5(URLEncoder.encode(builder.toString(), "UTF-8")).toUpperCase();
            return signedUrl.newBuilder()
                    .addQueryParameter("sign", sign)
                    .build();
        }

        private FormBody postSignBody(FormBody body) throws UnsupportedEncodingException {
            FormBody.Builder builder = new FormBody.Builder();
            for (int i = 0; i < body.size(); i++) {
                // addEncoded copies the caller's fields with their existing encoding, so they are
                // not encoded a second time.
                builder.addEncoded(body.encodedName(i), body.encodedValue(i));
            }
            builder.add("platform", "android")
                    .add("idfa", AdvertisingId.Holder.getAdvertisingTrackingId())
                    .add("bundle_id", WudiAd.getPackageName())
                    .add("app_version", String.valueOf(Utils.getAppVersionCode()))
                    .add("sdk_version", String.valueOf(WudiAdConfigs.SDK_VERSION_CODE))
                    .add(APP_KEY_NAME, appKey)
                    .add("nonce", RandomString.randomString());

            FormBody formBody = builder.build();
            List<String> paramNames = new ArrayList<>();
            // Values are read back decoded, so the signature covers the plain values. For a
            // repeated name, the map keeps the last value.
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < formBody.size(); i++) {
                String name = formBody.name(i);
                paramNames.add(name);
                params.put(name, formBody.value(i));
            }

            // Same rules as getSignUrl: the secret is signed but not sent. device_info and ua,
            // such as the ua field of the impression reports, are sent but not signed.
            paramNames.add(APP_SECRET_NAME);
            paramNames.remove("device_info");
            paramNames.remove("ua");
            Collections.sort(paramNames, this);

            StringBuilder signBuilder = new StringBuilder();
            for (int i = 0, size = paramNames.size(); i < size; i++) {
                String itemName = paramNames.get(i);
                if (TextUtils.equals(itemName, APP_SECRET_NAME)) {
                    signBuilder.append(itemName).append("=").append(appSecret);
                } else {
                    String value = params.get(itemName);
                    if (value == null) {
                        continue;
                    }
                    signBuilder.append(itemName).append("=").append(value);
                }
                if (i != size - 1) {
                    signBuilder.append("&");
                }
            }
            String sign = MD5Utils.getStringMD5(URLEncoder.encode(signBuilder.toString(), "UTF-8")).toUpperCase();
            // Adding to the same builder keeps every field already in it and puts sign last.
            return builder.add("sign", sign).build();
        }

        @Override
        public int compare(String o1, String o2) {
            try {
                int minLength = Math.min(o1.length(), o2.length());
                for (int i = 0; i < minLength; i++) {
                    char char1 = o1.charAt(i);
                    char char2 = o2.charAt(i);
                    if (char1 < char2) {
                        return -1;
                    } else if (char1 > char2) {
                        return 1;
                    }
                }
                return o1.length() > minLength ? 1 : o2.length() > minLength ? -1 : 0;

            } catch (Throwable e) {
                Log.printStackTrace(e);
            }
            return 0;
        }

        @NotNull
        @Override
        public Response intercept(@NotNull Chain chain) throws IOException {
            Request request = chain.request();
            String method = request.method();
            // Only GET requests, and POST requests with a form body, are signed. Other methods and
            // bodies go out unchanged, and if signing throws, the unsigned request is still sent.
            if ("GET".equalsIgnoreCase(method)) {
                try {
                    HttpUrl signUrl = getSignUrl(request.url());
                    request = request.newBuilder()
                            .url(signUrl)
                            .build();
                } catch (Throwable e) {
                    Log.printStackTrace(e);
                }
            } else if ("POST".equalsIgnoreCase(method)) {
                RequestBody body = request.body();
                if (body instanceof FormBody) {
                    try {
                        FormBody signBody = postSignBody((FormBody) body);
                        request = request.newBuilder()
                                .post(signBody)
                                .build();
                    } catch (Throwable e) {
                        Log.printStackTrace(e);
                    }
                }
            }
            return chain.proceed(request);
        }
    }

}
