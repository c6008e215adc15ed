package com.pelnonix.schoolinfocore.event;

/**
 * Payload-free marker; SupplyListItemAdapter reacts to the list having stopped scrolling.
 */
public class SiaListViewScrollEndedEvent {
}
