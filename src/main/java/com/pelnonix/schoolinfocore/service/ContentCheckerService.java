/*
 * Starts a content request for each cache type. ContentManager maps each type to its node class
 * before the request is made.
 */
package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.model.local.ContentCacheType;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Asks the server for every content type of the current organization. Each changed type arrives
 * later as its changed event; app settings and the video tour are loaded by their own screens.
 */
@EBean
public class ContentCheckerService {

    @Bean
    protected ContentManager contentManager;

    @SuppressWarnings("unchecked")
    @Background
    public void checkContents() {
        for (ContentCacheType type : ContentCacheType.values()) {
            // Only these two types are skipped, so any type added to ContentCacheType is checked
            // by default.
            if (type == ContentCacheType.APP_SETTINGS || type == ContentCacheType.VIDEO_TOUR) {
                continue;
            }
            contentManager.getContent(ContentManager.mapDataNodeClassFromContentCacheType(type), false);
        }
    }
}
