/*
 * Describes an ad's creative: the video URL and checksum, plus the icon, title, description,
 * button text and end card shown around it. It fills itself from JSON, travels as a Parcelable
 * inside Campaign, and acts as a download item. Its local file sits in the app cache under
 * wudi_ad, named by the MD5 of the URL. A downloaded file is accepted only when its MD5 matches
 * the hash field, and getters turn null strings into empty ones.
 */
package com.zenrovik.ads.internal.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.zenrovik.ads.WudiAd;
import com.zenrovik.ads.internal.MD5Utils;

import java.io.File;
import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class Media extends BaseDownloadItem implements JsonDeserializable, Parcelable {

    public static final String VIDEO_PATH = "wudi_ad";

    public static String getVideoPath() {
        File root = WudiAd.getContext().getCacheDir();
        File file = new File(root, VIDEO_PATH);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public long media_id;

    public String url;

    public String icon;

    public String title;

    public String description;

    public String button_text;

    public String end_card;

    public String hash;

    @Override
    public void deserialize(String data, Type type) throws JSONException {
        JSONObject json = new JSONObject(data);
        // optString yields an empty string for any missing key, so absent text fields become ""
        // rather than null; a missing media_id reads as 0.
        media_id = json.optLong("media_id");
        url = json.optString("url");
        icon = json.optString("icon");
        title = json.optString("title");
        description = json.optString("description");
        button_text = json.optString("button_text");
        end_card = json.optString("end_card");
        hash = json.optString("hash");
    }

    @Override
    public String myUrl() {
        return getUrl();
    }

    @Override
    public String myUnique() {
        // The downloader's identity uses media_id, while the stored file is named from the URL, so
        // two media with the same URL share one file.
        return String.valueOf(getMedia_id());
    }

    @Override
    public String getStoragePath() {
        return new File(getVideoPath(), MD5Utils.getStringMD5(getUrl())).getAbsolutePath();
    }

    @Override
    public boolean verify(File file) {
        // Compares the file's MD5 text with hash as an exact string match, so letter case must
        // agree.
        return TextUtils.equals(MD5Utils.getFileMD5String(file), getHash());
    }

    @Override
    public File getStorageFile() {
        return new File(getVideoPath(), MD5Utils.getStringMD5(getUrl()));
    }

    /**
     * Reads in the same order writeToParcel writes; progress and content length are not parcelled.
     */
    public Media(Parcel in) {
        media_id = in.readLong();
        url = in.readString();
        icon = in.readString();
        title = in.readString();
        description = in.readString();
        button_text = in.readString();
        end_card = in.readString();
        hash = in.readString();
    }

    public Media() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(getMedia_id());
        dest.writeString(getUrl());
        dest.writeString(getIcon());
        dest.writeString(getTitle());
        dest.writeString(getDescription());
        dest.writeString(getButton_text());
        dest.writeString(getEnd_card());
        dest.writeString(getHash());
    }

    public static final Creator<Media> CREATOR = new Creator<Media>() {
        @Override
        public Media createFromParcel(Parcel in) {
            return new Media(in);
        }

        @Override
        public Media[] newArray(int size) {
            return new Media[size];
        }
    };

    public long getMedia_id() {
        return media_id;
    }

    public String getUrl() {
        return url == null ? "" : url;
    }

    public String getIcon() {
        return icon == null ? "" : icon;
    }

    public String getTitle() {
        return title == null ? "" : title;
    }

    public String getDescription() {
        return description == null ? "" : description;
    }

    public String getButton_text() {
        return button_text == null ? "" : button_text;
    }

    public String getEnd_card() {
        return end_card == null ? "" : end_card;
    }

    public String getHash() {
        return hash == null ? "" : hash;
    }
}
