package com.zenrovik.ads.internal;

import java.io.Closeable;

public class IOUtils {

    /**
     * Closes the stream if there is one; a failure to close is only logged.
     */
    public static void closeStream(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
    }
}
