package com.zenrovik.ads.internal.cache;

import android.content.Context;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.zenrovik.ads.internal.Log;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches the GET http(s) resources of a web view through an OkHttp disk cache under the cache
 * dir's wudi_ad/ folder, and answers a resource from that cache while it is younger than 72 hours.
 */
public class WebViewCacheInterceptor {

    public static final String CACHE_PATH = "wudi_ad/web";
    public static final long CACHE_SIZE = 100 * 1024 * 1024L;
    public static final int MAX_STALE_HOURS = 72;

    public final OkHttpClient mClient;

    public WebViewCacheInterceptor(Builder builder) {
        mClient = new OkHttpClient.Builder()
                .cache(new Cache(new File(builder.mContext.getCacheDir(), CACHE_PATH), CACHE_SIZE))
                .build();
    }

    /**
     * Null, so the web view loads the resource itself, for anything but a GET http(s) request and
     * when the fetch fails.
     */
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (!"GET".equalsIgnoreCase(request.getMethod()) || !URLUtil.isNetworkUrl(url)) {
            return null;
        }
        try {
            Response response = mClient.newCall(new Request.Builder()
                    .url(url)
                    .cacheControl(new CacheControl.Builder().maxStale(MAX_STALE_HOURS, TimeUnit.HOURS).build())
                    .build()).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                response.close();
                return null;
            }
            MediaType type = body.contentType();
            String mimeType = type != null ? type.type() + "/" + type.subtype() : "text/html";
            String encoding = type != null && type.charset() != null ? type.charset().name() : "utf-8";
            return new WebResourceResponse(mimeType, encoding, body.byteStream());
        } catch (Throwable e) {
            Log.printStackTrace(e);
            return null;
        }
    }

    public static class Builder {
        public final Context mContext;

        public Builder(Context context) {
            mContext = context.getApplicationContext();
        }

        public WebViewCacheInterceptor build() {
            return new WebViewCacheInterceptor(this);
        }
    }
}
