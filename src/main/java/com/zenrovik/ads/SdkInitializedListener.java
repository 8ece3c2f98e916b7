package com.zenrovik.ads;

/**
 * Told once the SDK has finished initialising, on the main thread.
 */
public interface SdkInitializedListener {

    void onInitialized();
}
