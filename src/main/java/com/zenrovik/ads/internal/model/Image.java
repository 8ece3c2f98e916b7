/*
 * Describes an image download keyed by its source URL, stored in the app cache under wudi_ad/image
 * with the MD5 of the URL as its file name and no extension. It keeps the BaseDownloadItem
 * defaults, so any downloaded file passes verify.
 */
package com.zenrovik.ads.internal.model;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.internal.MD5Utils;

import java.io.File;

public class Image extends BaseDownloadItem {

    public static final String IMAGE_PATH = "wudi_ad/image";

    /**
     * Creates the directory when missing, so returned paths are ready to write into.
     */
    public static String getImagePath() {
        File root = WudiAd.getContext().getCacheDir();
        File file = new File(root, IMAGE_PATH);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public final String source;

    public Image(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    @Override
    public String myUrl() {
        return source;
    }

    @Override
    public String myUnique() {
        return MD5Utils.getStringMD5(source);
    }

    @Override
    public String getStoragePath() {
        return new File(getImagePath(), myUnique()).getAbsolutePath();
    }

    @Override
    public File getStorageFile() {
        return new File(getImagePath(), myUnique());
    }
}
