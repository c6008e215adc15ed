/*
 * Holds three read-only ids for the logo, the newsfeed header and the background. Nothing here
 * sets them, so each getter returns null when the parsed data left that image out.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

/**
 * Image file ids of an organization.
 */
public class AppImages {
    private String logo;
    private String newsfeedHeader;
    private String background;

    public String getLogo() { return logo; }

    public String getNewsfeedHeader() { return newsfeedHeader; }

    public String getBackground() { return background; }
}
