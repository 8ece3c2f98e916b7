/*
 * Holds one ad campaign parsed from server JSON and carries it between components as a Parcelable.
 * It exposes the campaign to display code through the UICampaign getters and to auctions through
 * Biddable. The creation time in fetch_time drives expiry, and the nested Media supplies the
 * creative text, end card and local video file. deserialize fills fields from JSON, while
 * parcelling copies them field by field in a fixed order.
 */
package com.zenrovik.ads.internal.model;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import com.zenrovik.ads.internal.Utils;
import com.zenrovik.ads.internal.core.Biddable;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class Campaign implements Parcelable, JsonDeserializable, Biddable<Campaign>, UICampaign {

    @Override
    public boolean bidding(double ecpm) {
        return Utils.toSafeDouble(getEcpm(), 0) >= ecpm;
    }

    @Override
    public boolean bidding(@Nullable Campaign entity) {
        return entity == null || Utils.toSafeDouble(getEcpm(), 0) >= Utils.toSafeDouble(entity.getEcpm(), 0);
    }

    /**
     * Thirty minutes in milliseconds: 30 × 60 × 1000 = 1,800,000.
     */
    public static final long ADVERTISING_TIMEOUT = 30 * 60 * 1000L;

    /**
     * A campaign fetched 10 minutes ago gives 600,000 < 1,800,000 and is valid; at exactly 30
     * minutes it is not.
     */
    public boolean isValid() {
        return System.currentTimeMillis() - fetch_time < ADVERTISING_TIMEOUT;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, so a field added or moved in
     * one needs the same change in the other. fetch_time is restored here, so an unparcelled
     * campaign keeps its original age.
     */
    public Campaign(Parcel in) {
        ecpm = in.readString();
        bundle_id = in.readString();
        sub_task_id = in.readString();
        end_type = in.readInt();
        ad_id = in.readString();
        download_url = in.readString();
        is_normal = in.readString();
        is_redirect = in.readString();
        type = in.readInt();
        media = in.readParcelable(Media.class.getClassLoader());
        play_time = in.readLong();
        fetch_time = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getEcpm());
        dest.writeString(getBundle_id());
        dest.writeString(getSub_task_id());
        dest.writeInt(getEnd_type());
        dest.writeString(getAd_id());
        dest.writeString(getDownload_url());
        dest.writeString(getIs_normal());
        dest.writeString(getIs_redirect());
        dest.writeInt(getType());
        dest.writeParcelable(getMedia(), 0);
        dest.writeLong(getPlay_time());
        dest.writeLong(getFetch_time());
    }

    public static final Creator<Campaign> CREATOR = new Creator<Campaign>() {
        @Override
        public Campaign createFromParcel(Parcel in) {
            return new Campaign(in);
        }

        @Override
        public Campaign[] newArray(int size) {
            return new Campaign[size];
        }
    };

    public Campaign() {
        // deserialize never sets fetch_time, so a parsed campaign expires 30 minutes after this
        // constructor ran.
        fetch_time = System.currentTimeMillis();
    }

    public long fetch_time;
    public String ecpm;
    public String bundle_id;
    public String sub_task_id;
    public int end_type;
    public String ad_id;
    public String download_url;
    public String is_normal;
    public String is_redirect;
    public int type;
    public Media media;
    public long play_time;

    public String getEcpm() {
        return ecpm;
    }

    public String getBundle_id() {
        return bundle_id;
    }

    public String getSub_task_id() {
        return sub_task_id;
    }

    public int getEnd_type() {
        return end_type;
    }

    public String getAd_id() {
        return ad_id;
    }

    public String getDownload_url() {
        return download_url;
    }

    public String getIs_normal() {
        return is_normal;
    }

    public String getIs_redirect() {
        return is_redirect;
    }

    public int getType() {
        return type;
    }

    public Media getMedia() {
        return media;
    }

    public long getPlay_time() {
        return play_time;
    }

    @Override
    public void deserialize(String data, Type type) {
        try {
            JSONObject json = new JSONObject(data);
            ecpm = json.optString("ecpm");
            bundle_id = json.optString("bundle_id");
            sub_task_id = json.optString("sub_task_id");
            end_type = json.optInt("end_type");
            ad_id = json.optString("ad_id");
            download_url = json.optString("download_url");
            is_normal = json.optString("is_normal");
            is_redirect = json.optString("is_redirect");
            this.type = json.optInt("type");
            if (media == null) {
                this.media = new Media();
            }
            play_time = json.optLong("play_time");
            // A missing "media" key gives an empty string, which Media.deserialize cannot parse;
            // the resulting JSONException leaves through sneakyThrow unchecked.
            media.deserialize(json.optString("media"), Media.class);
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws E {
        // The cast to E is erased at runtime, so the original exception propagates unchanged; the
        // RuntimeException return type only lets callers write throw.
        throw (E) throwable;
    }

    public long getFetch_time() {
        return fetch_time;
    }

    public String getUIIcon() {
        return getMedia() == null ? "" : getMedia().getIcon();
    }

    public String getUITitle() {
        return getMedia() == null ? "" : getMedia().getTitle();
    }

    public String getUIDescription() {
        return getMedia() == null ? "" : getMedia().getDescription();
    }

    public String getUIButtonText() {
        return getMedia() == null ? "" : getMedia().getButton_text();
    }

    public String getUIPlayUrl() {
        return getMedia() == null ? "" : getMedia().getStoragePath();
    }

    public String getUIEndCard() {
        return getMedia() == null ? "" : getMedia().getEnd_card();
    }

    public int getUIType() {
        // Type 2 maps to 2, and every other value, including 0 from a missing key, maps to 1.
        return getType() == 1 ? 1 : getType() == 2 ? 2 : 1;
    }

    public int getUIEndType() {
        return getEnd_type();
    }

    public boolean isHtmlEndCard() {
        return getUIEndType() == 7;
    }

    public long getUIPlayTime() {
        return getPlay_time();
    }

    public boolean isPlayable() {
        Media media = getMedia();
        // True only when the video file named from the media's URL already exists on disk.
        return media != null && media.getStorageFile().exists();
    }
}
