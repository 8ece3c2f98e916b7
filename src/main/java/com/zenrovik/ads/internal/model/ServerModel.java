/*
 * Models the server's reply envelope: a status code, server time, message and country around a
 * typed data payload. deserialize reads the envelope fields, then takes the payload type from the
 * generic argument of the Type it is given and hands the raw "data" text to Deserialize. Data<V>
 * applies the same step one level down to a group number and a videos payload.
 */
package com.zenrovik.ads.internal.model;

import com.zenrovik.ads.internal.ClassUtils;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerModel<T> implements JsonDeserializable {

    /**
     * The click report treats any other code as a failed reply and retries.
     */
    public static final int CODE_SUCCESS = 0;

    public int code;

    public long time;

    public String message;

    public T data;

    public String country;

    public int getCode() {
        return code;
    }

    public long getTime() {
        return time;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }

    public String getCountry() {
        return country;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    @Override
    public void deserialize(String json, Type type) throws JSONException {
        JSONObject j = new JSONObject(json);
        code = j.optInt("code");
        time = j.optLong("time");
        message = j.optString("message");
        country = j.optString("country");

        // The payload type comes from the generic argument of type, e.g. String for
        // ServerModel<String>.
        Type generic = ClassUtils.getGenericType(type);

        // A missing "data" key passes null and leaves data null.
        data = Deserialize.deserialize(generic, j.optString("data", null));
    }

    public static class Data<V> implements JsonDeserializable {

        public int group;
        public V videos;

        public int getGroup() {
            return group;
        }

        public V getVideos() {
            return videos;
        }

        public void setGroup(int group) {
            this.group = group;
        }

        public void setVideos(V videos) {
            this.videos = videos;
        }

        @Override
        public void deserialize(String json, Type type) throws JSONException {
            JSONObject j = new JSONObject(json);
            group = j.optInt("group");
            Type generic = ClassUtils.getGenericType(type);
            // A missing "videos" key leaves videos null, and a missing group reads as 0.
            videos = Deserialize.deserialize(generic, j.optString("videos", null));
        }
    }
}
