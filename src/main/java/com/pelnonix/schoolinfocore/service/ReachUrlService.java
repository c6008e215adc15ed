/*
 * Appends the device's reach id to a link only when reach is on and the link's host matches the
 * host of the reach settings URL.
 */
package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.model.dto.v2.ReachSettings;
import com.pelnonix.schoolinfocore.util.StringUtils;

import okhttp3.HttpUrl;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Adds the device's Reach Media id to links that lead to the Reach Media host, when the
 * organization's reach settings are enabled. Other links stay as they are.
 */
@EBean
public class ReachUrlService {

    @Bean
    protected ReachService reachService;

    public String createReachUrl(String url) {
        ReachSettings reachSettings = reachService.getReachSettings();
        // A null or empty link, or reach being off, returns the argument itself, so callers can
        // pass any link through.
        if (StringUtils.isNullOrEmpty(url) || reachSettings == null) {
            return url;
        }

        HttpUrl link = HttpUrl.parse(url);
        HttpUrl reachUrl = HttpUrl.parse(reachSettings.getUrl());
        // Only hosts are compared, ignoring case. Scheme, port and path may differ. Relative
        // links, and anything else HttpUrl cannot parse, are returned unchanged.
        if (link == null || reachUrl == null || !link.host().equalsIgnoreCase(reachUrl.host())) {
            return url;
        }

        // Adds uuid after the link's existing query parameters and returns the rebuilt link as a
        // string.
        return link.newBuilder().addQueryParameter("uuid", reachService.getReachUUID()).build().toString();
    }
}
