/*
 * Read-only strings. Nothing here checks that url is present or well formed.
 */
package com.pelnonix.schoolinfocore.model.dto;

/**
 * A retailer that sells a supply list; url opens the list in the retailer's shop.
 */
public class SupplyListAffiliate {
    private String name;
    private String imageUrl;
    private String url;

    public String getName() { return name; }

    public String getImageUrl() { return imageUrl; }

    public String getUrl() { return url; }
}
