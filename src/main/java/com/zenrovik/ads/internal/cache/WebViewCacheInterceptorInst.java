package com.zenrovik.ads.internal.cache;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

/**
 * The process's one web-view cache, set up by the SDK's init.
 */
public class WebViewCacheInterceptorInst {

    private static final WebViewCacheInterceptorInst sInstance = new WebViewCacheInterceptorInst();

    public WebViewCacheInterceptor mInterceptor;

    public static WebViewCacheInterceptorInst getInstance() {
        return sInstance;
    }

    /**
     * Only the first call builds the cache; the later ones keep it.
     */
    public synchronized void init(WebViewCacheInterceptor.Builder builder) {
        if (mInterceptor == null) {
            mInterceptor = builder.build();
        }
    }

    /**
     * Null before init, so the web view loads the resource itself.
     */
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return mInterceptor != null ? mInterceptor.interceptRequest(request) : null;
    }
}
