/*
 * Fieldless event: subscribers react to its type alone, as it carries no data.
 */
package com.pelnonix.schoolinfocore.event;

public class NewsNotificationReceivedEvent {
}
