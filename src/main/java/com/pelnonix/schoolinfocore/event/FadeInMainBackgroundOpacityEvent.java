package com.pelnonix.schoolinfocore.event;

/**
 * Payload-free marker; MainActivity fades its background back in.
 */
public class FadeInMainBackgroundOpacityEvent {
}
