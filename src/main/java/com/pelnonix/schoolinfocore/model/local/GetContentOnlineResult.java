/*
 * Pairs a list of DataNode items with a freshness flag, both set once in the constructor; the
 * fields are final, though the list is kept by reference.
 */
package com.pelnonix.schoolinfocore.model.local;

import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;

import java.util.List;

public class GetContentOnlineResult<T extends DataNode> {
    private final List<T> items;
    private final boolean hasNewContent; // true if items are not from cache

    public List<T> getItems() {
        return items;
    }

    public boolean hasNewContent() {
        return hasNewContent;
    }

    public GetContentOnlineResult(List<T> items, boolean hasNewContent) {
        this.items = items;
        this.hasNewContent = hasNewContent;
    }
}
