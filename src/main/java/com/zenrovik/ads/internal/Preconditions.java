/*
 * Checks whether a download item's URL looks like a web address.
 */
package com.zenrovik.ads.internal;

import com.zenrovik.ads.internal.model.DownloadItem;

public class Preconditions {

    public static final String TAG = "Preconditions";

    /**
     * True if the item's URL has an http or https base URL
     */
    public static boolean isDownloadServiceSource(DownloadItem item) {
        boolean valid = false;

        if (item != null) {

            String url = item.myUrl();
            if (url != null && url.contains("/")) {
                // The base keeps the URL up to and including its last slash, so a file name after
                // that slash cannot supply the scheme; the scheme test then matches anywhere in
                // the base.
                String baseUrl = url.substring(0, url.lastIndexOf("/") + 1);

                if (baseUrl.contains("http://") || baseUrl.contains("https://")) {
                    valid = true;
                }

            }

        }

        return valid;
    }

}
