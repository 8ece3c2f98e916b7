package com.zenrovik.ads.internal.model;

import java.io.File;

/**
 * A file the download queue fetches from myUrl() and keeps at getStorageFile().
 */
public interface DownloadItem {

    String myUrl();

    String myUnique();

    String getStoragePath();

    File getStorageFile();

    long getProgress();

    void setProgress(long progress);

    long getContentLength();

    void setContentLength(long contentLength);

    /**
     * Persists the progress and length, where the item keeps them.
     */
    void updateSave();

    /**
     * True when the downloaded file is the one expected.
     */
    boolean verify(File file);
}
