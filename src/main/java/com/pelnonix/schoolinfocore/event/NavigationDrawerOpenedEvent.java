package com.pelnonix.schoolinfocore.event;

/**
 * Payload-free marker; HomeFragment may show its my-schools overlay.
 */
public class NavigationDrawerOpenedEvent {
}
