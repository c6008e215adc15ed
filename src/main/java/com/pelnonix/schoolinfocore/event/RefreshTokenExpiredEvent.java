package com.pelnonix.schoolinfocore.event;

/**
 * Payload-free marker; MainActivity logs out and shows the login screen.
 */
public class RefreshTokenExpiredEvent {
}
