package com.brasarix.ikan2.zjviewer.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Turns the SDK's IoT prop JSON into beans and back, with Gson.
 */
public final class JsonSerializer {

    private static final Gson GSON = new Gson();

    private JsonSerializer() {
    }

    /** The bean read from {@code json}, or null when the text is null, empty or not a matching JSON. */
    public static <T> T deSerialize(String json, Class<T> clazz) {
        if (json == null) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException | IllegalStateException e) {
            return null;
        }
    }

    public static String serialize(Object object) {
        return GSON.toJson(object);
    }
}
