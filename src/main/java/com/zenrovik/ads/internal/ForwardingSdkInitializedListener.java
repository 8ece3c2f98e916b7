/*
 * Wraps a possibly null SdkInitializedListener and relays onInitialized to it, while exposing the
 * wrapped instance through a public field and a getter.
 */
package com.zenrovik.ads.internal;

import com.zenrovik.ads.SdkInitializedListener;

/**
 * Forwards the initialized callback to the wrapped listener, if any
 */
public class ForwardingSdkInitializedListener implements SdkInitializedListener {

    public final SdkInitializedListener mListener;

    public ForwardingSdkInitializedListener(SdkInitializedListener listener) {
        mListener = listener;
    }

    public SdkInitializedListener getOriginListener() {
        return mListener;
    }

    @Override
    public void onInitialized() {
        // A null wrapped listener turns the callback into a no-op instead of throwing.
        if (mListener != null) {
            mListener.onInitialized();
        }
    }
}
