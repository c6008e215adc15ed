/*
 * Fetches announcements from the URL in the organization's reach settings, tagging the request
 * with a per-device UUID kept in the preferences. The last good response is stored, and that
 * stored copy is what callers receive. getReachSettings is the gate: when it returns null, nothing
 * is requested. ReachUrlService relies on both getReachSettings and getReachUUID.
 */
package com.pelnonix.schoolinfocore.service;

import com.google.gson.JsonParseException;
import com.pelnonix.schoolinfocore.model.dto.reachmedia.RMAnnouncement;
import com.pelnonix.schoolinfocore.model.dto.reachmedia.RMAnnouncementsResponse;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.ReachSettings;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Loads the Reach Media announcements shown in the home header, when the organization's reach
 * settings enable them. The device is known to Reach Media by a UUID kept in the preferences.
 */
@EBean
public class ReachService {

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected PreferencesManager preferencesManager;

    /**
     * Blocking. Returns the fresh announcements, or the last ones stored when the request fails;
     * null when reach is off.
     */
    public List<RMAnnouncement> getAnnouncements() {
        // Null here means reach is off or has no URL, so no request is made.
        ReachSettings reachSettings = getReachSettings();
        if (reachSettings == null) {
            return null;
        }

        // HttpUrl.parse returns null for text it cannot read as an http or https URL. In that case
        // this method also skips the stored announcements and returns null.
        HttpUrl url = HttpUrl.parse(reachSettings.getUrl());
        if (url == null) {
            return null;
        }

        // The device id is added after any query the settings URL already has. For example, ?a=1
        // becomes ?a=1&uuid=<id>. This may create and store the id on first use.
        Request request = new Request.Builder()
                .url(url.newBuilder().addQueryParameter("uuid", getReachUUID()).build())
                .build();

        // A new client is built on every call. Try-with-resources closes the response on every
        // path, including the failure paths.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (response.isSuccessful()) {
                // The body is parsed with the shared Gson. An empty body parses to null, which
                // leaves the stored response unchanged.
                RMAnnouncementsResponse announcementsResponse = GsonProvider.getGson().fromJson(response.body().string(), RMAnnouncementsResponse.class);
                if (announcementsResponse != null) {
                    preferencesManager.setReachMediaResponse(announcementsResponse);
                }
            }
        } catch (IOException | JsonParseException e) {
            e.printStackTrace();
        }

        // Even after a successful fetch, the result is read back from the preferences. A failed
        // request therefore falls back to the last stored copy, and before any successful fetch
        // the method returns null.
        RMAnnouncementsResponse stored = preferencesManager.getReachMediaResponse();
        return stored != null ? stored.getAnnouncements() : null;
    }

    /**
     * The device's Reach Media id, created on first use.
     */
    public String getReachUUID() {
        String uuid = preferencesManager.getReachUUID();
        // A null or empty stored id counts as missing. A random UUID is created and saved, so
        // every later call and request reuses the same id.
        if (StringUtils.isNullOrEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            preferencesManager.setReachUUID(uuid);
        }
        return uuid;
    }

    /**
     * Null unless reach is enabled with a URL.
     */
    public ReachSettings getReachSettings() {
        AppSettings appSettings = organizationManager.getAppSettings();
        ReachSettings reachSettings = appSettings != null ? appSettings.getReachSettings() : null;
        // All three must hold: the settings exist, reach is enabled, and the URL is non-empty.
        // Otherwise null is returned, even when the settings object is present.
        return reachSettings != null && reachSettings.isEnabled() && !StringUtils.isNullOrEmpty(reachSettings.getUrl()) ? reachSettings : null;
    }
}
