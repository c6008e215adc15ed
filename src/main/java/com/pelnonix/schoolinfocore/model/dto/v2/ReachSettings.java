/*
 * Read-only settings from parsed data. duration is an int that reads 0 when omitted, and url is
 * null then.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * The Reach Media announcements shown in the home header instead of the newsfeed slides: url is the
 * announcements feed, duration the seconds per slide.
 */
public class ReachSettings {
    private boolean enabled;
    private String url;
    private int duration;

    public boolean isEnabled() { return enabled; }

    public String getUrl() { return url; }

    public int getDuration() { return duration; }
}
