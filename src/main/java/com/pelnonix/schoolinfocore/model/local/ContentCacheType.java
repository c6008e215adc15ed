/*
 * Gives each cached content kind a fixed string name, which toString returns in place of the
 * constant's name and which equalsName tests against.
 */
package com.pelnonix.schoolinfocore.model.local;

public enum ContentCacheType {
    CONTACTS("Contacts"),
    APP_SETTINGS("AppSettings"),
    QUICK_LINKS("QuickLinks"),
    DOCUMENTS("Documents"), APP_STORE_LINKS("AppStoreLinks"),
    PICTURES("Pictures"),
    FORMS("Forms"),
    NEWSFEED_SLIDES("NewsfeedHeaderSlides"),
    SPONSORS("Sponsors"),
    CALENDARS("Events"),
    LOCATIONS("Locations"), INFO_PAGES("InfoPages"),
    AB_DAYS("AbDays"),
    NEWS("News"),
    VIDEO_TOUR("VideoTour");

    private final String name;
    ContentCacheType(String name) {
        this.name = name;
    }

    /**
     * Exact, case-sensitive match, and null gives false; for example
     * CALENDARS.equalsName("Events") is true, but CALENDARS.equalsName("CALENDARS") is false.
     */
    public boolean equalsName(String otherName) {
        return otherName != null && name.equals(otherName);
    }

    public String toString() {
        return this.name;
    }
}
