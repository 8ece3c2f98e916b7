/*
 * Contract for model types that can turn themselves into JSON.
 */
package com.zenrovik.ads.internal.model;

import org.json.JSONException;

public interface JsonSerializable {

    /**
     * The return type is Object, so any JSON value may be returned; building it may throw
     * JSONException.
     */
    Object toJson() throws JSONException;
}
