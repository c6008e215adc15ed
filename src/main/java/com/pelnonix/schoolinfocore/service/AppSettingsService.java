/*
 * Loads an organization's app settings JSON and caches it in the content repository under a file
 * name derived from the cache type and org id. A cached copy's revision hash is sent to the REST
 * client, and a non-null response is taken as newer settings, which are parsed and saved over the
 * cache. The public getAppSettings variants are cache-first: a hit is returned at once and
 * refreshed in the background, while a miss is fetched synchronously. hasNewAppSettings and
 * getLatestAppSettings always contact the server, and getAppSettingsFromCache never does.
 */
package com.pelnonix.schoolinfocore.service;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.pelnonix.schoolinfocore.db.ContentRepository;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.local.ContentCache;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class AppSettingsService {
    @Bean
    protected ContentRestClient contentRestClient;

    @Bean
    protected ContentRepository contentRepository;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    /**
     * One Gson instance from GsonProvider is used for every parse in this service.
     */
    private final Gson gson = GsonProvider.getGson();

    /**
     * Passing a null cache forces a synchronous network fetch with no revision hash. With no org
     * id given, the current organization is used.
     */
    public AppSettings getAppSettingsFromNetwork() {
        return getAppSettings(null, null);
    }

    public AppSettings getAppSettingsFromNetwork(int orgId) {
        return getAppSettings(null, orgId);
    }

    /**
     * Checks only that a cache row exists, without parsing its contents.
     */
    public boolean isAppSettingsInCache(int orgId) {
        String fileName = contentRepository.getFileName(ContentCacheType.APP_SETTINGS, orgId);
        ContentCache cache = contentRepository.getContentCacheById(fileName);
        return cache != null;
    }

    public AppSettings getAppSettings(int orgId) {
        String fileName = contentRepository.getFileName(ContentCacheType.APP_SETTINGS, orgId);

        ContentCache cache = contentRepository.getContentCacheById(fileName);
        return getAppSettings(cache, orgId);
    }

    /**
     * Finds the cache through getContentCache rather than by file name. Passes a null org id, so
     * the background refresh resolves the current organization again.
     */
    public AppSettings getAppSettings() {
        ContentCache cache = contentRepository.getContentCache(ContentCacheType.APP_SETTINGS, organizationManager.getCurrentOrgId());
        return getAppSettings(cache, null);
    }

    public boolean hasNewAppSettings() {
        return hasNewAppSettings(null);
    }

    /**
     * A null orgId falls back to the current organization. With no cached copy the revision hash
     * stays null, so any non-null server response counts as new and is saved. Returns true only
     * when the server sent settings.
     */
    public boolean hasNewAppSettings(Integer orgId) {
        if (orgId == null) {
            orgId = organizationManager.getCurrentOrgId();
        }
        String fileName = contentRepository.getFileName(ContentCacheType.APP_SETTINGS, orgId);

        AppSettings appSettings;
        ContentCache contentCache = contentRepository.getContentCacheById(fileName);
        String revisionHash = null;
        if (contentCache != null) {
            appSettings = gson.fromJson(contentCache.getJson(), new TypeToken<AppSettings>() {
            }.getType());
            // Reading the revision requires the cached JSON to contain one, or getRevision()
            // returns null and this line throws.
            revisionHash = appSettings.getRevision().getRevisionHash();
        }
        JsonElement appSettingsJson;
        appSettingsJson = contentRestClient.getAppSettings(revisionHash, orgId);
        if (appSettingsJson != null) {
            appSettings = gson.fromJson(appSettingsJson, new TypeToken<AppSettings>() {
            }.getType());
            contentRepository.saveOrUpdateContentCache(ContentCacheType.APP_SETTINGS, orgId, appSettingsJson.toString());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the server copy when one is sent, otherwise the parsed cached copy, and null when
     * neither exists. A non-null response also overwrites the cache.
     */
    public AppSettings getLatestAppSettings(Integer orgId) {
        String fileName = contentRepository.getFileName(ContentCacheType.APP_SETTINGS, orgId);
        ContentCache contentCache = contentRepository.getContentCacheById(fileName);
        AppSettings appSettings = null;
        String revisionHash = null;
        if (contentCache != null) {
            appSettings = gson.fromJson(contentCache.getJson(), new TypeToken<AppSettings>() {
            }.getType());
            revisionHash = appSettings.getRevision().getRevisionHash();
        }
        JsonElement appSettingsJson = contentRestClient.getAppSettings(revisionHash, orgId);
        if (appSettingsJson != null) {
            appSettings = gson.fromJson(appSettingsJson, new TypeToken<AppSettings>() {
            }.getType());
            contentRepository.saveOrUpdateContentCache(ContentCacheType.APP_SETTINGS, orgId, appSettingsJson.toString());
        }
        return appSettings;
    }

    /**
     * Reads the cache only and returns null on a miss, with no network call.
     */
    public AppSettings getAppSettingsFromCache(int orgId) {
        AppSettings appSettings = null;
        String fileName = contentRepository.getFileName(ContentCacheType.APP_SETTINGS, orgId);
        ContentCache cache = contentRepository.getContentCacheById(fileName);
        if (cache != null) {
            appSettings = gson.fromJson(cache.getJson(), new TypeToken<AppSettings>() {
            }.getType());
        }
        return appSettings;
    }


    /**
     * Shared by the public getters. A non-null cache means a hit; null means fetch now.
     */
    private AppSettings getAppSettings(ContentCache cache, Integer orgId) {
        if (cache != null) {
            AppSettings appSettings = gson.fromJson(cache.getJson(), new TypeToken<AppSettings>() {
            }.getType());
            // Inside the generated subclass this call is queued on a background executor. The
            // caller therefore gets the cached copy right away, and a newer revision becomes
            // visible only on a later read.
            refreshAppSettings(appSettings.getRevision().getRevisionHash(), orgId);
            return appSettings;
        } else {
            JsonElement appSettingsJson;
            // The org id is resolved here only on the miss path. On the hit path a null is passed
            // through to refreshAppSettings, which resolves it there.
            if (orgId == null) {
                orgId = organizationManager.getCurrentOrgId();
            }
            appSettingsJson = contentRestClient.getAppSettings(null, orgId);
            if (appSettingsJson != null) {
                AppSettings appSettings = gson.fromJson(appSettingsJson, new TypeToken<AppSettings>() {
                }.getType());
                contentRepository.saveOrUpdateContentCache(ContentCacheType.APP_SETTINGS, orgId, appSettingsJson.toString());

                return appSettings;
            } else {
                return null;
            }
        }
    }

    /**
     * Saves the server response only when it is non-null. A null response leaves the existing
     * cache untouched.
     */
    @Background
    protected void refreshAppSettings(String revision, Integer orgId) {
        if (orgId == null) {
            orgId = organizationManager.getCurrentOrgId();
        }
        JsonElement appSettingsJson;
        appSettingsJson = contentRestClient.getAppSettings(revision, orgId);
        if (appSettingsJson != null) {
            contentRepository.saveOrUpdateContentCache(ContentCacheType.APP_SETTINGS, orgId, appSettingsJson.toString());
        }
    }

}
