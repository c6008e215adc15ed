/*
 * Builds one Gson when the class loads and gives the same instance to every caller; the class
 * itself cannot be instantiated.
 */
package com.pelnonix.schoolinfocore.serialization;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelnonix.schoolinfocore.util.DateTimeTypeConverter;

import org.joda.time.DateTime;

/**
 * The one Gson the app parses and writes its JSON with; Joda DateTime goes through
 * DateTimeTypeConverter.
 */
public final class GsonProvider {

    // Gson is thread-safe, so one instance serves every caller.
    private static final Gson gson = new GsonBuilder()
            .registerTypeAdapter(DateTime.class, new DateTimeTypeConverter())
            .create();

    /**
     * Private, so the class is used only through its static getter.
     */
    private GsonProvider() {
    }

    public static Gson getGson() {
        return gson;
    }
}
