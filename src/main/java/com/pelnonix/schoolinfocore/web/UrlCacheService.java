/*
 * Resolves a URL by following its redirects, records its content type, and stores the result in
 * preferences so later lookups skip the network. getUrlCache is the single entry point.
 * cacheAppUrls runs in the background, walks the Web menu items and the quick-link tree, and feeds
 * each URL to getUrlCache to warm the cache. As a singleton bean, it shares one OkHttp client
 * across all callers.
 */
package com.pelnonix.schoolinfocore.web;

import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.MenuItem;
import com.pelnonix.schoolinfocore.model.dto.v2.MenuSection;
import com.pelnonix.schoolinfocore.model.dto.v2.QuickLinkDataNode;
import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;
import com.pelnonix.schoolinfocore.model.local.UrlCache;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean(scope = EBean.Scope.Singleton)
public class UrlCacheService {

    /**
     * Only the connect timeout is set to five seconds; other timeouts keep OkHttp's defaults.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS)
            .build();

    @Bean protected PreferencesManager preferencesManager;
    @Bean protected OrganizationManager organizationManager;
    @Bean protected NetworkCheckerService networkCheckerService;
    @Bean protected ContentManager contentManager;

    public UrlCache getUrlCache(String originalUrl) {
        if (StringUtils.isNullOrEmpty(originalUrl)) {
            return null;
        }

        // The string after addHttp is both the preferences lookup key and the stored originalUrl,
        // so any cached entry is keyed by the transformed form.
        originalUrl = StringUtils.addHttp(originalUrl);
        UrlCache urlCache = preferencesManager.getUrlCache(originalUrl);

        // Check stored cache to see if URL is already cached, return if it is
        if (urlCache != null) {
            return urlCache;
        }
        // If no network, return null (ie don't attempt to cache URL)
        else if (!networkCheckerService.hasNetwork()) {
            return null;
        }

        try {
            urlCache = new UrlCache();
            urlCache.setOriginalUrl(originalUrl);

            // Following any redirects, set resolved URL
            Request request = new Request.Builder().url(originalUrl).build();
            Response redirectResponse;
            try {
                redirectResponse = okHttpClient.newCall(request).execute();
                if (redirectResponse.request().url() != null) {
                    urlCache.setResolvedUrl(redirectResponse.request().url().url().toString());
                } else {
                    urlCache.setResolvedUrl(originalUrl);
                }
                redirectResponse.close();
            } catch (IOException e) {
                // On failure the original URL stands in as the resolved one, and the entry is
                // still built and saved.
                urlCache.setResolvedUrl(originalUrl);
            }

            // Get content type of resolved url
            Request contentTypeRequest = new Request.Builder().url(urlCache.getResolvedUrl()).build();
            Response response = null;
            try {
                response = okHttpClient.newCall(contentTypeRequest).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // On an IO error or a non-2xx status, the content type stays unset, yet the entry is
            // still saved below. A later lookup then returns it without contacting the network.
            if (response != null && response.isSuccessful()) {
                urlCache.setContentType(response.header("Content-Type"));
            }
            if (response != null) {
                response.close();
            }
            preferencesManager.addOrUpdateUrlCache(urlCache);
            return urlCache;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Background
    public void cacheAppUrls() {
        // Menu URLs are resolved first, then quick links, one blocking getUrlCache call at a time
        // on this background thread.
        cacheMenuUrls();
        List<QuickLinkDataNode> quickLinks = contentManager.getQuickLinks(false);
        cacheQuickLinkUrls(quickLinks);
    }

    private void cacheMenuUrls() {
        AppSettings appSettings = organizationManager.getAppSettings();
        if (appSettings == null || appSettings.getMenuSections() == null) {
            return;
        }

        for (MenuSection menuSection : appSettings.getMenuSections()) {
            for (MenuItem menuItem : menuSection.getMenuItems()) {
                // Only menu items with the Web system function and a non-empty link are resolved.
                if (menuItem.getSystemFunction() == AppSystemFunction.Web) {
                    if (!StringUtils.isNullOrEmpty(menuItem.getLinkUrl())) {
                        getUrlCache(menuItem.getLinkUrl());
                    }
                }
            }
        }
    }

    private void cacheQuickLinkUrls(List<QuickLinkDataNode> quickLinkDataNodes) {
        if (quickLinkDataNodes == null) {
            return;
        }

        for (QuickLinkDataNode quickLinkDataNode : quickLinkDataNodes) {
            // A node with children is treated as a folder: only its children are visited,
            // recursively, and its own URL is not cached. A leaf with an empty URL makes
            // getUrlCache return null early.
            if (quickLinkDataNode.getChildren() != null) {
                cacheQuickLinkUrls(quickLinkDataNode.getChildren());
            } else {
                getUrlCache(quickLinkDataNode.getUrl());
            }
        }
    }
}
