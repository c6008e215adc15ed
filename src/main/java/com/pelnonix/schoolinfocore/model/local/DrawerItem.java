/*
 * A menu entry built through one of two public constructors, one for a drawable icon id and one
 * for a server icon, both of which delegate to a private constructor that sets the shared fields.
 * Only selected changes after construction. hasRemoteIcon tells which kind of icon to load.
 */
package com.pelnonix.schoolinfocore.model.local;

/**
 * One entry of the menu. The icon is a drawable (iconId) or a file id on the server (iconUrl);
 * itemId names the info page for InfoPage entries.
 */
public class DrawerItem {
    private int iconId;
    private String iconUrl;
    private String label;
    private AppSystemFunction appFunction;
    private String url;
    private boolean openInBrowser;
    private int itemId;
    private boolean selected;

    public int getIconId() { return iconId; }

    public String getIconUrl() { return iconUrl; }

    public String getLabel() { return label; }

    public AppSystemFunction getAppFunction() { return appFunction; }

    public String getUrl() { return url; }

    public boolean isOpenInBrowser() { return openInBrowser; }

    public int getItemId() { return itemId; }

    /**
     * The one mutable field, toggled to mark the current entry.
     */
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }

    public DrawerItem(int iconId, String label, AppSystemFunction appFunction, String url, boolean openInBrowser, int itemId) {
        this(label, appFunction, url, openInBrowser, itemId);
        this.iconId = iconId;
    }

    public DrawerItem(String iconUrl, String label, AppSystemFunction appFunction, String url, boolean openInBrowser, int itemId) {
        this(label, appFunction, url, openInBrowser, itemId);
        this.iconUrl = iconUrl;
    }

    /**
     * Shared setup. The icon fields stay 0 and null until the calling public constructor sets its
     * own.
     */
    private DrawerItem(String label, AppSystemFunction appFunction, String url, boolean openInBrowser, int itemId) {
        this.label = label;
        this.appFunction = appFunction;
        this.url = url;
        this.openInBrowser = openInBrowser;
        this.itemId = itemId;
    }

    /**
     * True only for items made with the icon URL constructor and given a non-null URL. An item
     * made there with a null URL reads as having no remote icon, and its iconId is 0.
     */
    public boolean hasRemoteIcon() {
        return iconUrl != null;
    }
}
