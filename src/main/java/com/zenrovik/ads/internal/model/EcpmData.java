/*
 * Holds a reference value and a list of per-network eCPM records with a fetch time, and converts
 * the whole set to and from JSON. Deserialization reads the list's element type from the declared
 * field through reflection, so ListDeserialize can build Ecpm objects. Serialization writes each
 * Ecpm through its own toJson.
 */
package com.zenrovik.ads.internal.model;

import com.zenrovik.ads.internal.ClassUtils;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EcpmData implements JsonDeserializable, JsonSerializable {

    public double refer_value;
    public List<Ecpm> list;
    public long fetch_time;

    public long getFetch_time() {
        return fetch_time;
    }

    public List<Ecpm> getList() {
        return list;
    }

    public double getRefer_value() {
        return refer_value;
    }

    public void setFetch_time(long fetch_time) {
        this.fetch_time = fetch_time;
    }

    public void setList(List<Ecpm> list) {
        this.list = list;
    }

    public void setRefer_value(double refer_value) {
        this.refer_value = refer_value;
    }

    @Override
    public void deserialize(String data, Type type) throws JSONException {
        JSONObject json = new JSONObject(data);
        // Missing numbers default to 0, so an absent refer_value or fetch_time reads as zero.
        refer_value = json.optDouble("refer_value", 0);
        fetch_time = json.optLong("fetch_time");
        // The type List<Ecpm> is taken from the declared field, so the string "list" must keep
        // matching that field's name.
        Field field = ClassUtils.getField(EcpmData.class, "list");
        // An absent "list" key passes null, which leaves list null.
        list = JsonDeserializable.Deserialize.deserialize(field.getGenericType(), json.optString("list", null));
    }

    @Override
    public Object toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("refer_value", refer_value);
        json.put("fetch_time", fetch_time);
        // With no list the output has no "list" key at all, which deserialize reads back as a null
        // list.
        if (this.list == null) {
            return json;
        }
        JSONArray list = new JSONArray();
        for (int i = 0; i < this.list.size(); i++) {
            list.put(this.list.get(i).toJson());
        }
        json.put("list", list);
        return json;
    }

    /**
     * One eCPM record: date, network_id and country read as empty strings and worth as 0 when
     * their keys are missing.
     */
    public static class Ecpm implements JsonDeserializable, JsonSerializable {

        public String date;
        public String network_id;
        public double worth;
        public String country;

        public String getCountry() {
            return country;
        }

        public String getDate() {
            return date;
        }

        public String getNetwork_id() {
            return network_id;
        }

        public double getWorth() {
            return worth;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setNetwork_id(String network_id) {
            this.network_id = network_id;
        }

        public void setWorth(double worth) {
            this.worth = worth;
        }

        @Override
        public void deserialize(String data, Type type) throws JSONException {
            JSONObject json = new JSONObject(data);
            date = json.optString("date");
            network_id = json.optString("network_id");
            worth = json.optDouble("worth", 0);
            country = json.optString("country");
        }

        @Override
        public Object toJson() throws JSONException {
            // Writes the same four keys that deserialize reads, so a record round-trips.
            JSONObject json = new JSONObject();
            json.put("date", date);
            json.put("network_id", network_id);
            json.put("worth", worth);
            json.put("country", country);
            return json;
        }
    }
}
