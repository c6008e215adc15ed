/*
 * Carries no data; posting it only signals that the launcher icon alias was switched.
 */
package com.pelnonix.schoolinfocore.event;

/**
 * Posted sticky by AppIconService when the launcher icon alias changes; HomeFragment shows the icon
 * dialog for AppIconService's current icon, so the alias is not kept.
 */
public class AppIconChangedEvent {

    public AppIconChangedEvent(String alias) {
    }
}
