/*
 * Supplies default progress and length bookkeeping for download items. Progress starts at 0,
 * updateSave does nothing, and verify accepts any file unless a subclass overrides it, as Media
 * does.
 */
package com.zenrovik.ads.internal.model;

import java.io.File;

public abstract class BaseDownloadItem implements DownloadItem {

    public long progress = 0;
    public long contentLength;

    @Override
    public long getProgress() {
        return progress;
    }

    @Override
    public void setProgress(long progress) {
        this.progress = progress;
    }

    @Override
    public long getContentLength() {
        return contentLength;
    }

    @Override
    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    @Override
    public void updateSave() {

    }

    @Override
    public boolean verify(File file) {
        return true;
    }
}
