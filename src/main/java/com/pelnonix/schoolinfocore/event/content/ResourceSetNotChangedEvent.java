/*
 * Signals a not-modified answer by its type alone. The constructor accepts a cache type and
 * discards it, so receivers learn only that some content was unchanged.
 */
package com.pelnonix.schoolinfocore.event.content;

import com.pelnonix.schoolinfocore.model.local.ContentCacheType;

/**
 * The server answered not-modified for the content of one type. Nothing subscribes to it, so the
 * type is not kept.
 */
public class ResourceSetNotChangedEvent {

    public ResourceSetNotChangedEvent(ContentCacheType contentCacheType) {
    }
}
