/*
 * Immutable pair of a raw JSON response and the cache type that names which content it holds.
 * Parsing is left to whoever receives it.
 */
package com.pelnonix.schoolinfocore.event.content;

import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;

/**
 * The server returned new content of one type; ContentManager parses, caches and announces it.
 */
public class ResourceSetChangedEvent {

    private final JsonObject _response;
    /**
     * Names the content type the response belongs to, since the JSON itself is passed untyped.
     */
    private final ContentCacheType _contentCacheType;

    public JsonObject getResponse() {
        return _response;
    }

    public ContentCacheType getContentCacheType() {
        return _contentCacheType;
    }

    public ResourceSetChangedEvent(JsonObject response, ContentCacheType contentCacheType) {
        _response = response;
        _contentCacheType = contentCacheType;
    }
}
