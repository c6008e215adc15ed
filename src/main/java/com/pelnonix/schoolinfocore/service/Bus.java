/*
 * Wraps the default EventBus in static calls, so every caller registers, posts and unregisters
 * against the same bus.
 */
package com.pelnonix.schoolinfocore.service;

import org.greenrobot.eventbus.EventBus;

/**
 * Static access to the default EventBus, which SiaApplication installs with SiaEventBusIndex.
 */
public final class Bus {

    private Bus() {
    }

    /**
     * Registering the same object twice makes EventBus throw, so pair each register with exactly
     * one unregister.
     */
    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * The event stays on the bus and reaches sticky subscribers that register later, until removed.
     */
    public static void postSticky(Object event) {
        EventBus.getDefault().postSticky(event);
    }

    /**
     * Removes the sticky event stored for this exact class, so subscribers that register later no
     * longer get it.
     */
    public static void removeStickyEvent(Class<?> eventType) {
        EventBus.getDefault().removeStickyEvent(eventType);
    }
}
