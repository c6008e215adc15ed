/*
 * Wraps one page of news items. items is null if the data omits it, which is not the same as an
 * empty page.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import java.util.List;

/**
 * One page of older news; an empty page means there is no more.
 */
public class NewsDataNodePage {
    private List<NewsDataNode> items;

    public List<NewsDataNode> getItems() { return items; }
}
