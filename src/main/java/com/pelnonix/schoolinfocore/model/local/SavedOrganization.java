/*
 * A locally saved organization entry: id, name, icon path, an optional alternate base URL, a badge
 * count and an attached PortalAppModel. Whole arrays of entries are turned into JSON text and back
 * through the shared Gson from GsonProvider. As an ISiaCellModel, each entry draws itself into a
 * SiaCell as its name plus an icon with a badge.
 */
package com.pelnonix.schoolinfocore.model.local;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

public class SavedOrganization implements ISiaCellModel {

    private int id;
    private String name;
    private String iconUrl;
    private String alternateBaseUrl;
    /**
     * Shown with the icon in bindToSIACell; it stays 0 unless set.
     */
    private int badgeCount;

    private PortalAppModel portalAppModel;

    public SavedOrganization() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getAlternateBaseUrl() {
        return alternateBaseUrl;
    }

    public void setAlternateBaseUrl(String alternateBaseUrl) {
        this.alternateBaseUrl = alternateBaseUrl;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public PortalAppModel getPortalAppModel() {
        return portalAppModel;
    }

    public void setPortalAppModel(PortalAppModel portalAppModel) {
        this.portalAppModel = portalAppModel;
    }

    /**
     * Takes any Object array, so callers must pass SavedOrganization items if fromJson is to read
     * the text back as this type.
     */
    public static String toJson(Object[] data) {
        return GsonProvider.getGson().toJson(data);
    }

    /**
     * A null string gives null rather than an empty array; any other string, empty included, is
     * handed straight to Gson.
     */
    public static SavedOrganization[] fromJson(String json) {
        return json == null ? null : GsonProvider.getGson().fromJson(json, SavedOrganization[].class);
    }

    @Override
    public void bindToSIACell(SiaCell siaCell) {
        siaCell.setCenterText(name);
        // The icon URL is built from alternateBaseUrl when it holds text; when it is null or
        // empty, the fixed admin host is used with the same iconUrl. The badge count goes along
        // with the image.
        siaCell.setLeftImage(
                StringUtils.isNullOrEmpty(alternateBaseUrl) ?
                        UrlUtils.getFileResourceUrl("https://admin.example", iconUrl) :
                        UrlUtils.getFileResourceUrl(alternateBaseUrl, iconUrl),
                badgeCount);
    }

    @Override
    public boolean matchesFilter(String filter) {
        // Every filter string matches, so saved organizations are never hidden when a list is
        // filtered.
        return true;
    }
}
