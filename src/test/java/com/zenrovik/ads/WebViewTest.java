/*
 * Tests two web views. The cache web view from ResourceManager has a client that answers a
 * repeated resource request without a second fetch. WebViewActivity loads the jump URL it is
 * started with, lets ordinary URLs load, and hands market links to another activity before
 * finishing. Requests are passed to each WebViewClient directly rather than through page loads.
 */
package com.zenrovik.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenrovik.ads.internal.cache.CacheWebView;
import com.zenrovik.ads.internal.core.ResourceManager;
import com.zenrovik.ads.internal.core.WebViewActivity;

import java.util.Collections;
import java.util.Map;

import okio.Okio;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WebViewTest extends SdkTestBase {

    /**
     * A main-frame GET with no headers, the only kind of request the cache test sends.
     */
    private static WebResourceRequest get(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void secondLoadOfAResourceIsAnsweredFromTheCache() throws Exception {
        media.put("/media/end.html", "<html>end card</html>".getBytes());
        CacheWebView view = ResourceManager.getInstance().getCacheWebView(app);
        WebViewClient client = shadowOf(view).getWebViewClient();

        // Both passes must return the full body, and the server count afterwards shows that the
        // second came from the cache.
        for (int i = 0; i < 2; i++) {
            WebResourceResponse response = client.shouldInterceptRequest(view, get(url("/media/end.html")));
            assertEquals("<html>end card</html>", Okio.buffer(Okio.source(response.getData())).readUtf8());
        }
        assertEquals(1, count("/media/end.html"));
    }

    @Test
    public void jumpPageHandsMarketLinksToTheirApp() {
        Intent intent = new Intent(app, WebViewActivity.class).setData(Uri.parse(url("/api/app_store/jump")));
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView view = activity.mWebView;
        assertEquals(url("/api/app_store/jump"), shadowOf(view).getLastLoadedUrl());
        WebViewClient client = shadowOf(view).getWebViewClient();

        // Returning false lets the web view load an ordinary http URL itself.
        assertFalse(client.shouldOverrideUrlLoading(view, url("/other")));
        // A market URL is taken over: an ACTION_VIEW intent for it is started and the activity
        // finishes.
        assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=com.ad1"));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals("market://details?id=com.ad1", next.getDataString());
        assertTrue(activity.isFinishing());
    }
}
