/*
 * Supplies a device identifier for ad tracking. The constructor reads the wlan0 MAC by a method
 * chosen by API level. If that is empty it falls back to a stored advertising id or a new "wudi_"
 * UUID, and a MAC or new UUID is saved under "advertising_id". getAdvertisingTrackingId returns
 * that fixed value, and limited tracking is always reported as false.
 */
package com.zenrovik.ads.internal.core;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.zenrovik.ads.internal.Log;
import com.zenrovik.ads.internal.cache.WudiPre;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class MacAdvertisingId implements AdvertisingId {

    public static final String TAG = "MacAdvertisingId";
    public final String mac;

    /**
     * Below API 23 the MAC comes from WifiInfo, on API 23 from the sysfs file through a shell, and
     * from 24 up from NetworkInterface.
     */
    private String getMac(Context context) {

        String mac = "";
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mac = getMacDefault(context);
        } else if (Build.VERSION.SDK_INT < 24) {
            mac = getMacAddress();
        } else {
            mac = getMacFromHardware();
        }
        Log.d(TAG, "device mac address = " + mac);
        // A stored id is returned as it is, without being saved again; a random one is made only
        // when no id is stored.
        if (TextUtils.isEmpty(mac)) {
            mac = WudiPre.getAdvertisingId();
            if (!TextUtils.isEmpty(mac)) {
                return mac;
            }

            //noinspection SpellCheckingInspection
            mac = "wudi_" + UUID.randomUUID().toString();
        }
        WudiPre.setString("advertising_id", mac);
        return mac;
    }

    public MacAdvertisingId(Context context) {
        mac = getMac(context);
    }

    /**
     * Runs cat on the wlan0 address file and keeps its first line, trimmed; any failure leaves "".
     */
    public static String getMacAddress() {
        String macSerial = "";
        try {
            Process pp = Runtime.getRuntime().exec("cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // The initial "" only lets the loop start; the body reads the first line itself, and a
            // null first line ends the loop with "".
            for (String str = ""; str != null; str = input.readLine()) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();
                    break;
                }
            }
            input.close();
            pp.destroy();
        } catch (Throwable ex) {
            Log.printStackTrace(ex);
        }
        return macSerial;
    }

    /**
     * Returns "" when the context or the connection info is missing. Otherwise it returns the
     * WifiInfo address, uppercased with the English locale so the letters do not depend on the
     * device language.
     */
    public static String getMacDefault(Context context) {
        String mac = "";
        if (context == null) {
            return mac;
        }

        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null;
        try {
            info = wifi.getConnectionInfo();
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }

        if (info == null) {
            return mac;
        }

        mac = info.getMacAddress();
        if (!TextUtils.isEmpty(mac)) {
            mac = mac.toUpperCase(Locale.ENGLISH);
        }
        return mac;
    }

    /**
     * Returns "" when there is no wlan0 interface, its address is null, or the lookup throws.
     */
    public static String getMacFromHardware() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon; a 6-byte address
                    // builds 18 characters, and removing the trailing colon leaves 17.
                    mac.append(String.format("%02X:",b));
                }

                // An empty address array leaves the builder empty, so nothing is deleted and "" is
                // returned.
                if (!TextUtils.isEmpty(mac)) {
                    mac.deleteCharAt(mac.length() - 1);
                }
                return mac.toString();
            }

        } catch (Throwable e) {
            Log.printStackTrace(e);
        }

        return "";
    }



    @Override
    public String getAdvertisingTrackingId() {
        return mac;
    }

    @Override
    public boolean isLimitedAdTracking() {
        return false;
    }

}
