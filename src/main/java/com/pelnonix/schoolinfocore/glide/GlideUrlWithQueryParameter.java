/*
 * Builds a GlideUrl whose request url carries one added query parameter, while getCacheKey returns
 * the url as it was given, without that parameter.
 */
package com.pelnonix.schoolinfocore.glide;

import com.bumptech.glide.load.model.GlideUrl;

/**
 * Requests the url with one extra query parameter (e.g. width=320) but caches it under the plain
 * url, so an image cached at one size is found again when it is asked for at another, offline too.
 */
public class GlideUrlWithQueryParameter extends GlideUrl {
    private final String cacheKey;

    public GlideUrlWithQueryParameter(String url, String name, String value) {
        // Example: url "img/a.png" becomes "img/a.png?width=320", and "img/a.png?v=2" becomes
        // "img/a.png?v=2&width=320". name and value are appended without encoding.
        super(url + (url.contains("?") ? "&" : "?") + name + "=" + value);
        this.cacheKey = url;
    }

    @Override
    public String getCacheKey() {
        return cacheKey;
    }
}
