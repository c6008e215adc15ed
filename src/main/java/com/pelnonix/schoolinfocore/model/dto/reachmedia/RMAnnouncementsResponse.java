/*
 * Wraps the list of announcements. Nothing here guards against that list being null.
 */
package com.pelnonix.schoolinfocore.model.dto.reachmedia;

import java.util.List;

/**
 * The Reach Media feed's answer, kept in preferences as the last one received.
 */
public class RMAnnouncementsResponse {
    private List<RMAnnouncement> announcements;

    public List<RMAnnouncement> getAnnouncements() { return announcements; }
}
