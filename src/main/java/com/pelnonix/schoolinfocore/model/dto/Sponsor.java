/*
 * A read-only view of a sponsor: name, image, link, and whether the link opens outside the app.
 */
package com.pelnonix.schoolinfocore.model.dto;

/**
 * A sponsor the random banner shows. SponsorDataNode is the one the content gives.
 */
public interface Sponsor {
    int getNodeId();

    String getName();

    String getImage();

    String getUrl();

    boolean isOpenExternally();
}
