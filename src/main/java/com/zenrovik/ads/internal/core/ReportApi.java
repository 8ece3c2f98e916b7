package com.zenrovik.ads.internal.core;

/**
 * Reports that do not belong to one ad kind.
 */
public interface ReportApi {

    void register();

    void log(String tag, String message);

    void reportAge(boolean eighteen);
}
