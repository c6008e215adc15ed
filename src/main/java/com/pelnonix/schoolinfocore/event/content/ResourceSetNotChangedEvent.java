package com.pelnonix.schoolinfocore.event.content;

import com.pelnonix.schoolinfocore.model.local.ContentCacheType;

/**
 * The server answered not-modified for the content of one type.
 */
public class ResourceSetNotChangedEvent {

    private final ContentCacheType _contentCacheType;

    public ContentCacheType getContentCacheType() {
        return _contentCacheType;
    }

    public ResourceSetNotChangedEvent(ContentCacheType contentCacheType) {
        _contentCacheType = contentCacheType;
    }
}
