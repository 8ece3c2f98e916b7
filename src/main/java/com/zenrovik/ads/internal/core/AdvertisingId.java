/*
 * Keeps two identifier providers that are created once for the whole process. create() builds both
 * from WudiAd's context under a lock on Holder. Until that succeeds, the static getters return
 * empty text, false or null.
 */
package com.zenrovik.ads.internal.core;

import android.content.Context;

import com.zenrovik.ads.WudiAd;

public interface AdvertisingId {

    //使用Holder可以避免静态初始化过早
    class Holder {
        public static AdvertisingId sAdvertisingId;
        public static AdvertisingId IMEI;

        /**
         * If the context is still null, nothing is stored and null is returned, so a later call
         * tries again.
         */
        public static AdvertisingId create() {
            synchronized (Holder.class) {
                if (sAdvertisingId == null) {
                    Context context = WudiAd.getContext();
                    if (context != null) {
                        sAdvertisingId = new GoogleAdvertisingId(context);
                        IMEI = new IMEIAdvertisingId(context);
                    }
                }
                return sAdvertisingId;
            }
        }

        public static String getAdvertisingTrackingId() {
            return sAdvertisingId != null ? sAdvertisingId.getAdvertisingTrackingId() : "";
        }

        public static boolean isLimitedAdTracking() {
            return sAdvertisingId != null && sAdvertisingId.isLimitedAdTracking();
        }

        public static String getIMEI() {
            return IMEI != null ? IMEI.getAdvertisingTrackingId() : null;
        }
    }

    String getAdvertisingTrackingId();

    boolean isLimitedAdTracking();
}
