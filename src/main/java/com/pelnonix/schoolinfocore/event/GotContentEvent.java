package com.pelnonix.schoolinfocore.event;

/**
 * Payload-free marker; OfflineFragmentBase hides its empty message once an adapter has items.
 */
public class GotContentEvent {
}
