/*
 * A generic content tree that takes its revision from Content, where T is the node type of the
 * top-level items. Either list is null when the data leaves it out.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import java.util.List;

/**
 * A content tree: its top-level items and the file ids its nodes refer to (for caching).
 */
public class DataTree<T> extends Content {
    private List<T> items;
    private List<String> resources;

    public List<T> getItems() { return items; }

    public List<String> getResources() { return resources; }
}
