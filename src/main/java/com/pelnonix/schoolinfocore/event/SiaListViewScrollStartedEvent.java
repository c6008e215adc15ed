package com.pelnonix.schoolinfocore.event;

/**
 * Payload-free marker; SupplyListItemAdapter reacts to the list starting to scroll.
 */
public class SiaListViewScrollStartedEvent {
}
