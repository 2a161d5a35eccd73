package com.htc.sphere.intent;

import com.google.gson.Gson;

/**
 * The one Gson that reads and writes the JSON of social stream items, such as their click
 * actions (MenuUtils.SimpleMenuItem).
 */
public class GsonUtils {
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }
}
