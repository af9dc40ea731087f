package com.galsatix.smartpark.util;

import com.google.gson.Gson;

/** JSON serialisation of beans (field names are the JSON keys; null fields are left out). */
public class JsonUtils {

    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
