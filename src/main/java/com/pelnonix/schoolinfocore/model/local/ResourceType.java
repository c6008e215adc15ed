/*
 * Lists the content kinds a resource link can name. Each plain kind pairs with a GROUP kind,
 * except INFOPAGEGROUP and QUICKLINKGROUP, which exist only as groups.
 */
package com.pelnonix.schoolinfocore.model.local;

/**
 * The kinds of content an appres://orgId/type/id link opens; the type segment is matched
 * case-insensitively.
 */
public enum ResourceType {
    APP,
    APPGROUP,
    CALENDAR,
    CALENDARGROUP,
    CONTACT,
    CONTACTGROUP,
    DOCUMENT,
    DOCUMENTGROUP,
    FORM,
    FORMGROUP,
    INFOPAGEGROUP,
    LOCATION,
    LOCATIONGROUP,
    PICTURE,
    PICTUREGROUP,
    QUICKLINKGROUP
}
