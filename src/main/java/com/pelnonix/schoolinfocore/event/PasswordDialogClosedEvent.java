package com.pelnonix.schoolinfocore.event;

/**
 * Payload-free marker; MainActivity shows the starter fragment again.
 */
public class PasswordDialogClosedEvent {
}
