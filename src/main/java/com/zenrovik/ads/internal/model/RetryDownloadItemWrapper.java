/*
 * Wraps another download item with a retry counter. Every DownloadItem call is forwarded
 * unchanged, so progress, paths and verification stay with the wrapped item. Only the counter
 * belongs to the wrapper, and getOrigin returns the wrapped item.
 */
package com.zenrovik.ads.internal.model;

import java.io.File;

public class RetryDownloadItemWrapper implements DownloadItem {

    public final DownloadItem mReal;

    public int count;

    public RetryDownloadItemWrapper(DownloadItem real, int retry) {
        this.mReal = real;
        this.count = retry;
    }

    public int count() {
        // Reads and decrements share the wrapper's lock, so one thread's countDown is visible to
        // another's count.
        synchronized (this) {
            return count;
        }
    }

    public void countDown() {
        synchronized (this) {
            // No lower bound: built with 3, three calls leave 0 and a fourth leaves -1.
            --this.count;
        }
    }

    @Override
    public String myUrl() {
        return mReal.myUrl();
    }

    @Override
    public String myUnique() {
        return mReal.myUnique();
    }

    @Override
    public String getStoragePath() {
        return mReal.getStoragePath();
    }

    @Override
    public long getProgress() {
        return mReal.getProgress();
    }

    @Override
    public void setProgress(long progress) {
        mReal.setProgress(progress);
    }

    @Override
    public long getContentLength() {
        return mReal.getContentLength();
    }

    @Override
    public void setContentLength(long contentLength) {
        mReal.setContentLength(contentLength);
    }

    @Override
    public void updateSave() {
        mReal.updateSave();
    }

    @Override
    public boolean verify(File file) {
        return mReal.verify(file);
    }

    @Override
    public File getStorageFile() {
        return mReal.getStorageFile();
    }

    public DownloadItem getOrigin() {
        return mReal;
    }
}
