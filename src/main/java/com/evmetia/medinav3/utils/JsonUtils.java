package com.evmetia.medinav3.utils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

/**
 * JSON to model objects. JSON keys are in snake case ("permission_screen").
 */
public class JsonUtils {
    private static final Gson gson = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    public static <T> T jsonToObject(TypeToken<T> typeToken, String json) {
        return gson.fromJson(json, typeToken.getType());
    }
}
