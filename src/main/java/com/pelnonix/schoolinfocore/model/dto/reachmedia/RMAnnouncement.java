/*
 * Either list can be null or empty, and nothing here checks that a first textbox or a first image
 * exists.
 */
package com.pelnonix.schoolinfocore.model.dto.reachmedia;

import java.util.List;

/**
 * One Reach Media announcement. Its first textbox and first image make a home header slide.
 */
public class RMAnnouncement {
    private List<RMText> textboxes;
    private List<RMImage> images;

    public List<RMText> getTextboxes() { return textboxes; }

    public List<RMImage> getImages() { return images; }
}
