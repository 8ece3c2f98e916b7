/*
 * Downloads the file for a DownloadItem into a temporary file through a per-item ApiService,
 * checks it with the item's verify, then renames it onto the item's storage file and reports the
 * outcome to the caller's Handler. The two-argument download is the entry point: it skips items
 * with no URL or already in flight, and rechecks an existing storage file on a pooled thread
 * before fetching again. The shared downloading map, keyed by URL, marks items as in flight from
 * enqueue until the callback ends. Failed results go back to the Handler as message 594180
 * carrying a RetryDownloadItemWrapper.
 */
package com.zenrovik.ads.internal.core;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.zenrovik.ads.internal.IIOUtils;
import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.Preconditions;
import com.zenrovik.ads.internal.model.DownloadItem;
import com.zenrovik.ads.internal.model.RetryDownloadItemWrapper;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadManager {

    public static final String TAG = "DownloadManager";

    /**
     * Format for the temporary path: the storage path with ".tmp" appended, so "x.apk" downloads
     * into "x.apk.tmp" and becomes "x.apk" only after it verifies.
     */
    public static final String TEMP_FILE_SUFFIX = "%s.tmp";

    /**
     * In-flight items keyed by URL; an entry is put just before the request is enqueued and
     * removed in both callback paths, and isDownloading and the entry download read it to skip
     * duplicates.
     */
    public static final Map<String, DownloadItem> downloading = Collections
            .synchronizedMap(new HashMap<String, DownloadItem>());

    public static final ExecutorService executors = Executors
            .newCachedThreadPool();

    /**
     * Retrofit callback for one request, holding the item, the temporary file it writes to and the
     * Handler that receives the outcome messages.
     */
    private static class DownloadCallback implements Callback<ResponseBody> {

        public final DownloadItem mItem;
        public final File mTargetFile;
        public final Handler mHandler;

        public DownloadCallback(DownloadItem pItem, File pTargetFile,
                Handler pHandler) {
            mItem = pItem;
            mTargetFile = pTargetFile;
            mHandler = pHandler;
        }

        @Override
        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            // Ends true only if the body was written, verified and renamed onto the storage file;
            // every other path deletes the temporary file and leaves it false.
            boolean verifyResult = false;
            ResponseBody body = response.body();
            if (body != null) {
                boolean writeResult = IIOUtils.writeResponseBodyToFile(body,
                        mTargetFile);
                verifyResult = mItem.verify(mTargetFile);
                if (writeResult && verifyResult) {
                    verifyResult = mTargetFile.renameTo(mItem.getStorageFile());
                    if (verifyResult) {
                        // Sent only after the rename, so the Handler gets the item once its
                        // storage file is in place.
                        mHandler.sendMessage(Message.obtain(mHandler,
                                594177, mItem));
                    } else {
                        delete(mTargetFile);
                    }
                } else {
                    delete(mTargetFile);
                }
            } else {
                delete(mTargetFile);
            }
            // Removed before the retry message is posted, so a download started from that message
            // is not rejected as already in flight.
            downloading.remove(mItem.myUrl());
            if (!verifyResult) {
                // A wrapper whose count() is above zero is counted down and posted again, while
                // one at zero gets no message; a plain item is wrapped with a count of 0, so a
                // plain item that fails is posted once and a second failure of that wrapper posts
                // nothing.
                if (mItem instanceof RetryDownloadItemWrapper) {
                    if (((RetryDownloadItemWrapper) mItem).count() > 0) {
                        ((RetryDownloadItemWrapper) mItem).countDown();
                        mHandler.sendMessage(Message.obtain(mHandler,
                                594180, mItem));
                    }
                } else {
                    mHandler.sendMessage(Message.obtain(mHandler,
                            594180,
                            new RetryDownloadItemWrapper(mItem, 0)));
                }
            }
        }

        @Override
        public void onFailure(Call<ResponseBody> call, Throwable pThrowable) {
            Log.printStackTrace(pThrowable);
            downloading.remove(mItem.myUrl());
            // Transport failures post a wrapper only for plain items; an item that is already a
            // wrapper gets no message here, whatever its count.
            if (!(mItem instanceof RetryDownloadItemWrapper)) {
                mHandler.sendMessage(Message.obtain(mHandler, 594180,
                        new RetryDownloadItemWrapper(mItem, 0)));
            }
        }
    }

    /**
     * Starts the request only when Preconditions accepts the item; otherwise nothing is recorded
     * in downloading and no message is ever sent.
     */
    public static void download(final DownloadItem pItem, File pTmpFile,
            Handler pHandler) {
        if (Preconditions.isDownloadServiceSource(pItem)) {
            downloading.put(pItem.myUrl(), pItem);
            ApiService jsonDownloader = ApiManager.getInstance()
                    .getDownloadService(pItem);
            Call<ResponseBody> call = jsonDownloader.download(getDownloadPath(pItem));
            call.enqueue(new DownloadCallback(pItem, pTmpFile, pHandler));
        }
    }

    public static void clear(DownloadItem pItem) {
        if (pItem != null) {
            delete(pItem.getStorageFile());
        }
    }

    /**
     * Returns true only when the file existed and was removed; a missing file or a thrown error
     * gives false.
     */
    public static boolean delete(File pFile) {
        try {
            if (pFile.exists()) {
                return pFile.delete();
            }
        } catch (Throwable pThrowable) {
            Log.printStackTrace(pThrowable);
        }
        return false;
    }

    /**
     * Returns at once for a null item, an empty URL or a URL already in downloading; an existing
     * storage file is verified on a pool thread and either reported as is or deleted and fetched
     * again.
     */
    public static void download(final DownloadItem pItem,
            final Handler pHandler) {
        if (pItem == null || TextUtils.isEmpty(pItem.myUrl())
                || downloading.get(pItem.myUrl()) != null) {
            return;
        }

        final File downloadFile = pItem.getStorageFile();
        final File tempFile = new File(String.format(TEMP_FILE_SUFFIX,
                downloadFile.getAbsolutePath()));
        if (downloadFile.exists()) {
            executors.submit(new Runnable() {

                @Override
                public void run() {
                    if (pItem.verify(downloadFile)) {
                        pHandler.sendMessage(Message.obtain(pHandler,
                                594177, pItem));
                    } else {
                        delete(downloadFile);
                        download(pItem, tempFile, pHandler);
                    }
                }

            });
            return;
        }

        download(pItem, tempFile, pHandler);
    }

    /**
     * Takes the text after the last slash, e.g. "a/b/c.zip" gives "c.zip"; with no slash
     * lastIndexOf is -1, so the index becomes 0 and the whole URL is returned.
     */
    public static String getDownloadPath(DownloadItem pItem) {
        String url = pItem.myUrl();
        return url.substring(url.lastIndexOf("/") + 1);
    }

    public static boolean isDownloading(DownloadItem pItem) {
        return pItem != null && !TextUtils.isEmpty(pItem.myUrl())
                && downloading.get(pItem.myUrl()) != null;
    }

}
