/*
 * Base reporter for calls shared by ad types: device registration, server log messages and the age
 * answer. Each is queued through ApiManager with a SimpleCallback whose outcome is not checked
 * here.
 */
package com.zenrovik.ads.internal.core;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.Utils;
import com.zenrovik.ads.internal.cache.WudiPre;

public class Reporter implements ReportApi {

    public final static String TAG = "BaseReporter";

    @Override
    public void register() {
        ApiManager.getInstance().getService().register(Utils.getDeviceInfo()).enqueue(new SimpleCallback<>());
    }

    @Override
    public void log(String tag, String message) {
        // Sends the country, tag and message, with an empty string as the fourth argument.
        ApiManager.getInstance().getService().log(ResourceManager.getInstance().getCountry(), tag, message, "").enqueue(new SimpleCallback<>());
    }

    @Override
    public void reportAge(boolean eighteen) {
        Log.d(TAG, String.format("BaseReporter report click eighteen is %s", eighteen));
        // The age flag is stored locally before the request, so it stays set even if the request
        // fails.
        WudiPre.setAgeCollected();
        ApiManager.getInstance().getService().reportAge(eighteen ? "1" : "0").enqueue(new SimpleCallback<>());
    }
}
