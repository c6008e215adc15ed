package com.pelnonix.schoolinfocore.event;

/**
 * Payload-free marker; MainActivity fades its background out behind a detail screen.
 */
public class FadeOutMainBackgroundOpacityEvent {
}
