/*
 * Describes an APK download identified by its source URL, stored in the app cache under
 * wudi_ad/apk with a file name made from the MD5 of that URL plus ".apk". Equality follows the
 * source string. Only the source crosses a Parcel, so progress and content length start from their
 * defaults after unparcelling.
 */
package com.zenrovik.ads.internal.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.internal.MD5Utils;

import java.io.File;

public class Apk extends BaseDownloadItem implements Parcelable {

    public static final String APK_PATH = "wudi_ad/apk";

    /**
     * Creates the directory whenever it is missing, so callers can write into the returned path
     * directly.
     */
    public static String getApkPath() {
        File root = WudiAd.getContext().getCacheDir();
        File file = new File(root, APK_PATH);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public final String source;

    @Override
    public boolean equals(@Nullable Object obj) {
        // Two Apk objects with the same source are equal; any other object falls through to Object
        // identity, which cannot match an Apk.
        if (obj instanceof Apk) {
            Apk another = (Apk) obj;
            return TextUtils.equals(another.getSource(), this.getSource());
        }
        return super.equals(obj);
    }

    public Apk(String source) {
        this.source = source;
    }

    public String getSource() {
        return source;
    }

    @Override
    public String myUrl() {
        return source;
    }

    @Override
    public String myUnique() {
        return MD5Utils.getStringMD5(source) + ".apk";
    }

    @Override
    public String getStoragePath() {
        return new File(getApkPath(), myUnique()).getAbsolutePath();
    }

    @Override
    public File getStorageFile() {
        return new File(getApkPath(), myUnique());
    }


    /**
     * Names the same file as getStorageFile and getStoragePath.
     */
    public File getApkFile() {
        return new File(getApkPath(), myUnique());
    }

    public Apk(Parcel in) {
        source = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
    }

    public static final Creator<Apk> CREATOR = new Creator<Apk>() {
        @Override
        public Apk createFromParcel(Parcel in) {
            return new Apk(in);
        }

        @Override
        public Apk[] newArray(int size) {
            return new Apk[size];
        }
    };
}
