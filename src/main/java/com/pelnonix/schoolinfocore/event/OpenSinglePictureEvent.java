/*
 * Immutable event carrying the single picture node to display. The reference is stored as given.
 */
package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.model.dto.v2.PictureDataNode;

/**
 * MainActivity shows this single picture.
 */
public class OpenSinglePictureEvent {

    private final PictureDataNode _picture;

    public PictureDataNode getPicture() {
        return _picture;
    }

    public OpenSinglePictureEvent(PictureDataNode picture) {
        _picture = picture;
    }
}
