/*
 * Central singleton that starts the SDK, routes player events and fetches downloadable resources
 * for the ad formats. Downloads go to DownloadManager together with a main-looper Handler, and
 * their completion messages come back to handleMessage, which fills waiting ImageViews or
 * broadcasts a finished APK. Initialization fetches the advertising ID on a background executor,
 * then posts the caller's listener back to the main thread, while cache files older than three
 * days are pruned. Player events are forwarded by campaign UI type to RewardedVideo or
 * Interstitial, and one shared CacheWebView is created on demand and torn down when a player
 * closes.
 */
package com.zenrovik.ads.internal.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.zenrovik.ads.SdkInitializedListener;
import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.internal.ForwardingSdkInitializedListener;
import com.zenrovik.ads.internal.LaunchUtils;
import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.Preconditions;
import com.zenrovik.ads.internal.Utils;
import com.zenrovik.ads.internal.Views;
import com.zenrovik.ads.internal.cache.CacheWebView;
import com.zenrovik.ads.internal.cache.WebViewCacheInterceptor;
import com.zenrovik.ads.internal.cache.WebViewCacheInterceptorInst;
import com.zenrovik.ads.internal.cache.WudiPre;
import com.zenrovik.ads.internal.image.Transformation;
import com.zenrovik.ads.internal.model.Apk;
import com.zenrovik.ads.internal.model.Campaign;
import com.zenrovik.ads.internal.model.DownloadItem;
import com.zenrovik.ads.internal.model.Image;
import com.zenrovik.ads.internal.model.RetryDownloadItemWrapper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;

public class ResourceManager implements SdkInitializer, AdEventApi, Handler.Callback {

    public static final String TAG = "ResourceManager";
    /**
     * Cache age limit in milliseconds: 4320 minutes × 60 × 1000 = 259,200,000 ms, which is three
     * days; clearDir deletes files older than this.
     */
    public static final long SDK_DATA_CACHE_TIME = 4320 * 60 * 1000L;
    /**
     * Bound to the main looper with this object as its callback, so every message sent to it,
     * including download results, is handled on the UI thread by handleMessage.
     */
    public final Handler mHandler;
    /**
     * Views waiting for an image download, keyed by the requested Image; values are weak so a
     * waiting view can still be garbage-collected, and entries are removed once a download with
     * the same source finishes.
     */
    public final Map<Image, WeakReference<ImageView>> images;
    public String country;
    public CacheWebView mCacheWebView;

    private ResourceManager() {
        images = new ArrayMap<>();
        mHandler = new Handler(Looper.getMainLooper(), this);
    }

    public static ResourceManager getInstance() {
        // Holder's static initializer creates the instance on the first call, and class loading
        // makes that creation happen once.
        return Holder.sInstance;
    }


    public void download(DownloadItem item) {
        DownloadManager.download(item, mHandler);
    }

    public CacheWebView getCacheWebView(Context context) {
        // Lazily creates one shared WebView from the given context and returns that same view
        // until releaseCacheWebView clears it; a later context is ignored while the view exists.
        if (mCacheWebView == null) {
            mCacheWebView = new CacheWebView(context);
        }
        return mCacheWebView;
    }

    public String getCountry() {
        // Null and the empty string both come back as null, which newCall uses to send device info
        // instead of a country.
        return TextUtils.isEmpty(country) ? null : country;
    }

    /**
     * Always returns true, so the Handler treats every message as consumed, even one with an
     * unknown what code.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // 594176: sdk initialized, 594177: download finished, 594180: start a download
        switch (msg.what) {
            case 594176:
                // Both checks run independently because this code can carry either the init
                // listener posted by init or a finished DownloadItem.
                if (msg.obj instanceof SdkInitializedListener)
                    ((SdkInitializedListener) msg.obj).onInitialized();
                if (msg.obj instanceof DownloadItem)
                    dealDownloadSuccess((DownloadItem) msg.obj);
                break;
            case 594177:
                if (msg.obj instanceof DownloadItem)
                    dealDownloadSuccess((DownloadItem) msg.obj);
                break;
            case 594180:
                if (msg.obj instanceof DownloadItem)
                    download((DownloadItem) msg.obj);
                break;
        }
        return true;
    }

    public void init(final Context context, final SdkInitializedListener listener) {
        // The advertising ID is fetched only when none is stored yet; when one already exists,
        // this method never calls listener, and only the cache interceptor setup and cleanup run.
        if (TextUtils.isEmpty(AdvertisingId.Holder.getAdvertisingTrackingId())) {
            asyncInitAdvertisingId(new ForwardingSdkInitializedListener(listener) {
                @Override
                public void onInitialized() {
                    // This runs on the executor thread that fetched the ID, so the start-up work
                    // happens off the UI thread; only the listener is then handed to the main
                    // thread as message 594176.
                    ResourceManager.this.onInitialized();
                    ResourceManager.this.mHandler.sendMessage(Message.obtain(ResourceManager.this.mHandler,
                            594176, getOriginListener()));
                }
            });
        }
        // Runs on every init call, whether or not the advertising ID was already present.
        WebViewCacheInterceptorInst.getInstance().init(new WebViewCacheInterceptor.Builder(context));
        dealClearSdkDataTask();
    }

    public void onServerTimeFetched(long currentTimeMillis) {

    }

    @Override
    public void dispatchPlayerStarted(Activity activity, Campaign campaign, String ua) {
        if (campaign == null)
            return;
        // The default label shares case 1, so any UI type other than 2 goes to RewardedVideo; the
        // other dispatch methods route the same way.
        switch (campaign.getUIType()) {
            default:
            case 1:
                RewardedVideo.getInstance().dispatchPlayerStarted(activity, campaign, ua);
                break;
            case 2:
                Interstitial.getInstance().dispatchPlayerStarted(activity, campaign, ua);
                break;
        }
    }

    @Override
    public void dispatchPlayerClicked(Activity activity, Campaign item) {
        if (item == null)
            return;
        switch (item.getUIType()) {
            default:
            case 1:
                RewardedVideo.getInstance().dispatchPlayerClicked(activity, item);
                break;
            case 2:
                Interstitial.getInstance().dispatchPlayerClicked(activity, item);
                break;
        }
    }

    @Override
    public void dispatchPlayerCompleted(Activity activity, Campaign item) {
        if (item == null)
            return;
        switch (item.getUIType()) {
            default:
            case 1:
                RewardedVideo.getInstance().dispatchPlayerCompleted(activity, item);
                break;
            case 2:
                Interstitial.getInstance().dispatchPlayerCompleted(activity, item);
                break;
        }
    }

    @Override
    public void dispatchPlayerError(Activity activity, Campaign item, String innerErrorMsg, boolean removeCache) {
        if (item == null)
            return;
        switch (item.getUIType()) {
            default:
            case 1:
                RewardedVideo.getInstance().dispatchPlayerError(activity, item, innerErrorMsg, removeCache);
                break;
            case 2:
                Interstitial.getInstance().dispatchPlayerError(activity, item, innerErrorMsg, removeCache);
                break;
        }
    }

    @Override
    public void dispatchPlayerClosed(Campaign item) {
        if (item == null)
            return;
        switch (item.getUIType()) {
            default:
            case 1:
                RewardedVideo.getInstance().dispatchPlayerClosed(item);
                break;
            case 2:
                Interstitial.getInstance().dispatchPlayerClosed(item);
                break;
        }
        // Every close, for either format, destroys the shared WebView, so the next preload or
        // getCacheWebView call builds a new one.
        releaseCacheWebView();
    }

    private void onInitialized() {
        Log.d(TAG, "WudiAds Initialized");
        WudiPre.getVersion();
        new Reporter().register();
    }

    private void asyncInitAdvertisingId(final SdkInitializedListener listener) {
        // The ID lookup runs on DownloadManager's executor rather than on the caller's thread, and
        // listener is called there after Holder.create() returns.
        DownloadManager.executors.submit(new Runnable() {
            @Override
            public void run() {
                AdvertisingId.Holder.create();
                if (listener != null) {
                    listener.onInitialized();
                }
            }
        });
    }

    private void clearDir(File clearDir) {
        if (clearDir == null || !clearDir.exists() || !clearDir.isDirectory())
            return;
        File[] files = clearDir.listFiles();
        if (files == null)
            return;
        // Only files are deleted; subdirectories are walked recursively but kept, even when they
        // end up empty. Example: a file last modified four days ago is 345,600,000 ms old, above
        // the 259,200,000 ms limit, so it is deleted, while one modified yesterday stays.
        for (File file : files) {
            if (file == null || !file.exists())
                continue;
            if (file.isFile()) {
                long lastModified = file.lastModified();
                if (System.currentTimeMillis() - lastModified > SDK_DATA_CACHE_TIME) {
                    file.delete();
                }
            } else if (file.isDirectory()) {
                clearDir(file);
            }
        }
    }

    private void dealClearSdkDataTask() {
        Utils.safeRun(new Runnable() {
            @Override
            public void run() {
                // Only the wudi_ad folder inside the app's cache directory is pruned, and this
                // relies on WudiAd.getContext() being non-null by the time init runs.
                File file = new File(WudiAd.getContext().getCacheDir(), "wudi_ad");
                if (file.exists() && file.isDirectory()) {
                    clearDir(file);
                }
            }
        });
    }

    /**
     * For an image, every pending view waiting on the same source gets the file. Each matching
     * entry is then dropped, even if its view was collected, so the map does not grow. A finished
     * APK is announced by broadcast. A retry wrapper is unwrapped first.
     */
    private void dealDownloadSuccess(DownloadItem item) {
        if (item instanceof Image) {
            String source = ((Image) item).getSource();
            Iterator<Map.Entry<Image, WeakReference<ImageView>>> iterator = images.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Image, WeakReference<ImageView>> entry = iterator.next();
                if (entry != null) {
                    Image image = entry.getKey();
                    if (image != null && TextUtils.equals(image.getSource(), source)) {
                        WeakReference<ImageView> reference = entry.getValue();
                        if (reference != null && reference.get() != null) {
                            setImageViewSource(reference.get(), item.getStoragePath());
                        }
                        iterator.remove();
                    }
                }
            }
        } else if (item instanceof Apk) {
            Context context = WudiAd.getContext();
            if (context != null) {
                // The Apk travels as the apk extra, which the putExtra overload requires to be
                // Parcelable or Serializable.
                Intent intent = new Intent("com.zenrovik.ads.ApkDownloaded");
                intent.putExtra("apk", (Apk) item);
                context.sendBroadcast(intent);
            }
        } else if (item instanceof RetryDownloadItemWrapper) {
            dealDownloadSuccess(((RetryDownloadItemWrapper) item).getOrigin());
        }
    }

    public boolean isAgeCollected() {
        return WudiPre.isAgeCollected();
    }

    private void onCheckVersionChanged() {
        WudiPre.getVersion();
    }

    private static final class Holder {
        private static final ResourceManager sInstance = new ResourceManager();
    }

    public static void setImageViewSource(ImageView target, String path) {
        Bitmap bitmap = null;
        if (target == null)
            return;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            bitmap = BitmapFactory.decodeFile(path, opts);
            Object tag = target.getTag();
            // A Transformation stored as the view's tag is applied to the decoded bitmap before
            // display; a view without one shows the raw image.
            if (bitmap != null && tag instanceof Transformation) {
                bitmap = ((Transformation) tag).transform(bitmap);
            }
            if (bitmap != null)
                target.setImageBitmap(bitmap);
        } catch (OutOfMemoryError ome) {
            Log.printStackTrace(ome);
            // If memory runs out during the transform, bitmap still holds the decoded original,
            // which is recycled to free its pixels; if decoding itself failed, bitmap is still
            // null.
            if (bitmap != null) {
                bitmap.recycle();
            }
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
    }

    public void launchAppInstaller(Object obj) {
        if (obj instanceof Apk) {
            LaunchUtils.launchAppInstaller((Apk) obj);
        }
    }

    public void loadImage(ImageView target, String url) {
        Image image = new Image(url);
        // Images that fail Preconditions.isDownloadServiceSource are dropped without registering
        // the view, so the view keeps its current content.
        if (!Preconditions.isDownloadServiceSource(image)) {
            return;
        }
        images.put(image, new WeakReference<>(target));
        download(image);
    }

    public void preload(Context context, String url) {
        if (context != null && URLUtil.isValidUrl(url)) {
            // The application context keeps the long-lived shared WebView from holding an
            // Activity, but an existing WebView is reused whatever context it was built with.
            mCacheWebView = getCacheWebView(context.getApplicationContext());
            if (mCacheWebView != null) {
                mCacheWebView.loadUrl(url);
            }
        }
    }

    public void preloadImage(Campaign campaign) {
        if (WudiAd.getContext() == null || campaign == null || campaign.getMedia() == null)
            return;
        // Both media images are downloaded without a registered view, so their completion matches
        // no entry in images and no view gets set.
        download(new Image(campaign.getMedia().getEnd_card()));
        download(new Image(campaign.getMedia().getIcon()));
    }

    public void releaseCacheWebView() {
        if (mCacheWebView != null) {
            try {
                // The page is blanked and its history cleared before the view is detached and
                // destroyed; finally drops the reference even if a step throws, so getCacheWebView
                // builds a fresh view next time.
                mCacheWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
                mCacheWebView.clearHistory();
                Views.removeFromParent(mCacheWebView);
                mCacheWebView.destroy();
            } catch (Throwable e) {
                Log.printStackTrace(e);
            } finally {
                mCacheWebView = null;
            }
        }
    }

    public void reportAge(boolean age) {
        new Reporter().reportAge(age);
    }

    public void setCountry(String country) {
        // Only a change is logged, but the new value, including null, is always stored.
        if (!TextUtils.equals(country, this.country)) {
            Log.d(TAG, "County code is " + country);
        }
        this.country = country;
    }
}
