/*
 * Defines the contract for filling an object from a JSON string, plus a reflective engine that
 * chooses how to build a value from a runtime Type. Deserialize returns strings unchanged,
 * instantiates and fills JsonDeserializable classes, and hands list types to ListDeserialize.
 * ListDeserialize walks a JSON array and calls back into Deserialize, or into itself, for each
 * element. The full generic Type travels with every call so element types of nested lists can be
 * resolved.
 */
package com.zenrovik.ads.internal.model;

import com.zenrovik.ads.internal.ClassUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public interface JsonDeserializable {

    void deserialize(String json, Type type) throws JSONException;

    class Deserialize {

        @SuppressWarnings("unchecked")
        public static <T> T deserialize(final Type typeOfT, final String json) throws JSONException {
            T out = null;
            if (typeOfT != null && json != null) {
                Class<T> dataClass = (Class<T>) ClassUtils.getRawType(typeOfT);
                if (dataClass != null) {
                    if (dataClass == String.class) {
                        out = (T) json;
                    } else {
                        // JsonDeserializable is tested before List, so a type that is both fills
                        // itself instead of being read as an array.
                        if (JsonDeserializable.class.isAssignableFrom(dataClass)) {
                            Object d = ClassUtils.newInstance(dataClass);
                            if (d instanceof JsonDeserializable) {
                                ((JsonDeserializable) d).deserialize(json, typeOfT);
                                out = (T) d;
                            }
                        } else if (List.class.isAssignableFrom(dataClass)) {
                            ListDeserialize deserialize = new ListDeserialize();
                            deserialize.deserialize(json, typeOfT);
                            out = (T) deserialize.getData();
                        }
                    }
                }
            }
            return out;
        }
    }

    class ListDeserialize implements JsonDeserializable {

        public final List data;

        public ListDeserialize() {
            this.data = new ArrayList();
        }

        @SuppressWarnings("unchecked")
        @Override
        public void deserialize(String json, Type type) throws JSONException {
            Type genericType = ClassUtils.getGenericType(type);
            Class itemClass = ClassUtils.getRawType(genericType);
            if (itemClass != null) {
                // Each element is taken back out as text with optString so the element's own
                // deserialize can parse it again.
                JSONArray array = new JSONArray(json);
                // A nested list recurses with the element type, so each inner array of a list of
                // lists becomes its own list.
                if (List.class.isAssignableFrom(itemClass)) {
                    for (int i = 0; i < array.length(); i++) {
                        JsonDeserializable.ListDeserialize itemDeserialize = new ListDeserialize();
                        itemDeserialize.deserialize(array.optString(i), genericType);
                        data.add(itemDeserialize.getData());
                    }
                } else if (JsonDeserializable.class.isAssignableFrom(itemClass)) {
                    for (int i = 0; i < array.length(); i++) {
                        data.add(JsonDeserializable.Deserialize.deserialize(genericType, array.optString(i)));
                    }
                }
            }
        }

        private List getData() {
            return data;
        }
    }
}
