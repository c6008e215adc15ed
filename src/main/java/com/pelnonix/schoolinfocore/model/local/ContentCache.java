/*
 * ORMLite table row holding one JSON text. id is the primary key, so two rows never share an id.
 */
package com.pelnonix.schoolinfocore.model.local;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The cached JSON of one content type of one organization; id is the cache's file name.
 */
@DatabaseTable
public class ContentCache {
    @DatabaseField(id = true)
    private String id;

    @DatabaseField
    private String json;

    public String getJson() { return json; }

    /**
     * ORMLite needs a no-argument constructor to build the rows it reads. Package access leaves
     * the public constructor for other code.
     */
    ContentCache() {
        // for ORMLite
    }

    public ContentCache(String id, String json) {
        this.id = id;
        this.json = json;
    }
}
