/*
 * Describes one bottom bar entry: a type string, a data string, an icon, a title, an item id and
 * two display flags, each with a plain getter and setter. isValid checks, based on the type
 * string, whether this combination of fields is usable.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.service.ResourceUrlParser;
import com.pelnonix.schoolinfocore.util.StringUtils;

public class BottomBarItem {
    private String itemType;
    private String data;
    private String icon;
    private String title;
    private boolean openInBrowser;
    private boolean localIcon;
    private Integer itemId;

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isOpenInBrowser() {
        return openInBrowser;
    }

    public void setOpenInBrowser(boolean openInBrowser) {
        this.openInBrowser = openInBrowser;
    }

    public boolean isLocalIcon() {
        return localIcon;
    }

    public void setLocalIcon(boolean localIcon) {
        this.localIcon = localIcon;
    }

    public Integer getItemId() {
        return itemId;
    }

    public void setItemId(Integer itemId) {
        this.itemId = itemId;
    }

    /**
     * Rules run in order: a missing icon always fails; System, Web, Call and Email need data; a
     * System item whose data is InfoPage also needs an itemId; OpenResource data must pass
     * ResourceUrlParser.isValidResourceUrl. Any other type, including a null type, passes once an
     * icon is set.
     */
    public boolean isValid() {
        if(StringUtils.isNullOrEmpty(icon)){
            return false;
        }
        if (("System".equals(itemType) || "Web".equals(itemType) || "Call".equals(itemType) || "Email".equals(itemType)) && StringUtils.isNullOrEmpty(data)) {
            return false;
        }
        // Example: type System, data InfoPage and itemId null gives false; the same item with
        // itemId 5 gives true.
        if("System".equals(itemType) && "InfoPage".equals(data) && (itemId == null)) {
            return false;
        }
        if("OpenResource".equals(itemType) && !ResourceUrlParser.isValidResourceUrl(data)) {
            return false;
        }
        return true;
    }
}
