/*
 * WudiAd.init calls it with the application context and a listener that marks the SDK ready.
 */
package com.zenrovik.ads.internal.core;

import android.content.Context;

import com.zenrovik.ads.SdkInitializedListener;

public interface SdkInitializer {

    void init(Context context, SdkInitializedListener listener);
}
