package com.zenrovik.ads.internal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.internal.model.Apk;

/**
 * Asks the system about other apps, and opens the store or the installer.
 */
public class LaunchUtils {

    public static boolean isInstall(String packageName) {
        Context context = WudiAd.getContext();
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Opens the app's detail page in the store app, or in the browser when no store app answers.
     */
    public static void launchGooglePlayAppDetail(Activity activity, String bundleId) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + bundleId)));
        } catch (Throwable e) {
            Log.printStackTrace(e);
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + bundleId)));
            } catch (Throwable ex) {
                Log.printStackTrace(ex);
            }
        }
    }

    /**
     * Opens the downloaded apk with the package installer.
     */
    public static void launchAppInstaller(Apk apk) {
        Context context = WudiAd.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(apk.getApkFile()), "application/vnd.android.package-archive");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            Log.printStackTrace(e);
        }
    }
}
