/*
 * Gathers device, locale, app-version and time values for the SDK, mostly through the Context
 * returned by WudiAd.getContext. It also offers small helpers that parse input or run code while
 * logging exceptions instead of propagating them. getDeviceInfo combines build fields, the locale
 * from getLanguage, Wi-Fi state, screen size and the persisted random UUID from WudiPre into one
 * JSON string.
 */
package com.zenrovik.ads.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.internal.cache.WudiPre;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * General util method
 */
public class Utils {

    public static String getDeviceInfo() {

        Context context = WudiAd.getContext();

        JSONObject jsonObject = new JSONObject();
        String jsonStrRaw;
        String jsonStrRawEncoded;

        try {

            jsonObject.put("release", Build.VERSION.RELEASE);
            jsonObject.put("sdk_int", Build.VERSION.SDK_INT);
            jsonObject.put("brand", Build.BRAND);
            jsonObject.put("model", Build.MODEL);
            jsonObject.put("id", Build.ID);
            jsonObject.put("product", Build.PRODUCT);
            jsonObject.put("timezone", TimeZone.getDefault().getID());
            jsonObject.put("language", getLanguage());

            // CPU ABI info
            String cpu_abi;
            // SUPPORTED_ABIS exists from API 21 on; its entries are joined with commas, e.g.
            // "arm64-v8a,armeabi-v7a", and a null array gives an empty string. Older devices use
            // the single CPU_ABI field instead.
            if (Build.VERSION.SDK_INT >= 21){

                StringBuilder stringBuilder = new StringBuilder();
                if (null != Build.SUPPORTED_ABIS) {
                    int size = Build.SUPPORTED_ABIS.length;
                    for (int i=0; i<size; i++) {
                        stringBuilder.append(Build.SUPPORTED_ABIS[i]);
                        if (i < size - 1) {
                            stringBuilder.append(",");
                        }
                    }
                }

                cpu_abi = stringBuilder.toString();
            }else{
                cpu_abi = Build.CPU_ABI;
            }

            jsonObject.put("cpu_abi", cpu_abi);
            jsonObject.put("board", Build.BOARD);
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

            // The Wi-Fi keys are simply left out when the service or the connection info is null.
            if (wifiManager != null) {
                jsonObject.put("wifiEnable", wifiManager.isWifiEnabled());
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                if (wifiInfo != null) {
                    jsonObject.put("bssid", wifiInfo.getBSSID());
                    jsonObject.put("ssid", wifiInfo.getSSID());
                }
            }

            int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
            int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
            jsonObject.put("screen_width", screenWidth);
            jsonObject.put("screen_height", screenHeight);

            jsonObject.put("random_uuid", WudiPre.getRandom_uuid());

            jsonStrRaw = jsonObject.toString();
            // Only ampersands are escaped, so a value a&b becomes a%26b; every other character
            // stays as JSONObject emitted it.
            jsonStrRawEncoded = jsonStrRaw.replaceAll("&","%26");

        } catch (Throwable e) {
            Log.printStackTrace(e);
            // Any failure, including a null context, yields an empty string rather than partial
            // JSON.
            jsonStrRawEncoded = "";
        }

        return jsonStrRawEncoded;
    }

    /**
     * Returns the fallback when parsing fails, which includes null and non-numeric input, since
     * Double.parseDouble throws in both cases.
     */
    public static double toSafeDouble(final String string, double fallback) {
        double temp = fallback;

        try {
            temp = Double.parseDouble(string);
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }

        return temp;
    }

    /**
     * Get the App Version.
     */
    public static long getAppVersionCode() {
        Context context = WudiAd.getContext();
        // Stays 0 if the package lookup fails; the int versionCode is widened to long.
        long versionCode = 0;

        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Log.printStackTrace(e);
        }
        return versionCode;
    }

    /**
     * Get the App Version.
     */
    public static String getAppVersionName() {
        Context context = WudiAd.getContext();
        // This default is returned unchanged if the app's own package is not found.
        String versionName = "1.0.1";

        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.printStackTrace(e);
        }
        return versionName;
    }



    public static String getLanguage(){
        Context context = WudiAd.getContext();
        Locale locale;
        if (Build.VERSION.SDK_INT >= 24){
            locale = context.getResources().getConfiguration().getLocales().get(0);
        }else {
            locale = context.getResources().getConfiguration().locale;
        }

        // Joins language and country with a hyphen, e.g. "en-US"; a locale without a country gives
        // "en-". On API 24 and later, the first entry of the locale list is used.
        return locale.getLanguage() + "-"
                + locale.getCountry();
    }

    public static String getTimeZone(){
        return TimeZone.getDefault().getID();
    }

    /**
     * Current timestamp in milliseconds
     */
    public static long getTimestamp(){
        return System.currentTimeMillis();
    }

    /**
     * Returns origin unless it is null, so a null replacement can still yield null.
     */
    public static <D> D replaceNotNull(D origin, D replacement) {
        return origin == null ? replacement : origin;
    }

    /**
     * Try to run Task and avoid crash
     */
    public static void safeRun(Runnable runnable) {
        try {
            runnable.run();
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
    }

    /**
     * Returns the start of the current day in the device's default time zone by zeroing the hour,
     * minute, second and millisecond on a Calendar set to now.
     */
    public static long getTodayZeroTimestamp(){

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
