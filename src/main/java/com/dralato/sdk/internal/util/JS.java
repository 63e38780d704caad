/*
 * Builds a JSONObject from alternating keys and values; for example, obj("cmd", "x") gives
 * {"cmd":"x"}. Keys must be Strings, and an odd count of arguments throws.
 */
package com.dralato.sdk.internal.util;

import com.dralato.sdk.json.JSONObject;

public class JS {
    /** A JSONObject from key, value pairs. */
    public static JSONObject obj(Object... keysAndValues) {
        JSONObject result = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            result.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return result;
    }
}
