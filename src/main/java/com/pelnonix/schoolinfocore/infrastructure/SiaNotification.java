/*
 * Holds the notification channel id that builders use on Android O and later.
 */
package com.pelnonix.schoolinfocore.infrastructure;

public class SiaNotification {

    // Channel ID
    public static final String NEWS_NOTIFICATION_CHANNEL = "newschannel";

}
