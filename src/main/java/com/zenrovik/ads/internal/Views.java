/*
 * Small view helpers built on the application context that WudiAd.init stores.
 */
package com.zenrovik.ads.internal;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import com.zenrovik.ads.WudiAd;

public class Views {

    /**
     * Makes the toast with WudiAd's stored context, so it relies on init having run.
     */
    public static void toast(String message) {
        Toast.makeText(WudiAd.getContext(), message, Toast.LENGTH_SHORT).show();
    }

    public static void removeFromParent(View view) {
        // A null view, or one whose parent is not a ViewGroup, is left as it is.
        ViewParent parent = view != null ? view.getParent() : null;
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(view);
        }
    }
}
