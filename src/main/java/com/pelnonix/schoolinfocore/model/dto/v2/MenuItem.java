/*
 * A read-only menu entry from parsed data: the name and icon to show, plus the system function,
 * link URL, browser flag and item id that a tap may use.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;

/**
 * One menu entry. icon is a drawable name when localIcon is set, otherwise a file id; itemId names
 * the info page for InfoPage items.
 */
public class MenuItem {
    private String name;
    private String icon;
    private boolean localIcon;
    private AppSystemFunction systemFunction;
    private String linkUrl;
    private boolean openInExternalBrowser;
    /**
     * A primitive int, so an entry without an item id reads 0.
     */
    private int itemId;

    public String getName() { return name; }

    public String getIcon() { return icon; }

    public boolean isLocalIcon() { return localIcon; }

    /**
     * Null when the data gives no system function.
     */
    public AppSystemFunction getSystemFunction() { return systemFunction; }

    public String getLinkUrl() { return linkUrl; }

    public boolean isOpenInExternalBrowser() { return openInExternalBrowser; }

    public int getItemId() { return itemId; }
}
