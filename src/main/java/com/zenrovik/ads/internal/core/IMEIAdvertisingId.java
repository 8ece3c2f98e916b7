/*
 * Reports the device IMEI as the tracking identifier, read once in the constructor and only when
 * this process holds READ_PHONE_STATE; limited tracking is always reported as false.
 */
package com.zenrovik.ads.internal.core;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;

import com.zenrovik.ads.internal.Log;

public class IMEIAdvertisingId implements AdvertisingId {

    public static final String TAG = "IMEIAdvertisingId";

    public final String imei;

    public IMEIAdvertisingId(Context context) {
        imei = getPhoneIMEI(context);
    }

    @Override
    public String getAdvertisingTrackingId() {
        return imei;
    }

    @Override
    public boolean isLimitedAdTracking() {
        return false;
    }

    private String getPhoneIMEI(Context context) {
        // Stays empty when the permission is missing or when the read throws before assigning.
        String imei = "";
        if (context.checkPermission("android.permission.READ_PHONE_STATE", Process.myPid()
                , Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // getImei from API 26 (O) onward, getDeviceId on older versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    imei = telephonyManager.getImei();
                } else {
                    imei = telephonyManager.getDeviceId();
                }
            } catch (Throwable throwable) {
                Log.printStackTrace(throwable);
            }
        }
        Log.d(TAG, "device imei = " + imei);
        return imei;
    }

}
