package com.pelnonix.schoolinfocore.event;

/**
 * Payload-free marker; MainActivity clears its language-selection flag.
 */
public class LanguageSelectionEndedEvent {
}
