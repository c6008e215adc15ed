package com.pelnonix.schoolinfocore.event;

/**
 * Payload-free marker; MainActivity sets its language-selection flag.
 */
public class LanguageSelectionStartedEvent {
}
