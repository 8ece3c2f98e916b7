package com.zenrovik.ads.internal.core;

/**
 * An ad kind whose campaigns can be loaded.
 */
public interface Advertising {

    void load();
}
