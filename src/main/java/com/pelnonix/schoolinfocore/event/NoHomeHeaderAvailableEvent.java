package com.pelnonix.schoolinfocore.event;

/**
 * Payload-free marker; HomeFragment reacts when the newsfeed slider has nothing to show.
 */
public class NoHomeHeaderAvailableEvent {
}
