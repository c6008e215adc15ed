/*
 * Binds ContentChangedEvent to NewsfeedSlideDataNode. Unlike its siblings, it sits in the event
 * package rather than event.content.
 */
package com.pelnonix.schoolinfocore.event;

import com.pelnonix.schoolinfocore.event.content.ContentChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsfeedSlideDataNode;

import java.util.List;

public class NewsfeedSlidesChangedEvent extends ContentChangedEvent<NewsfeedSlideDataNode> {

    public NewsfeedSlidesChangedEvent(List<NewsfeedSlideDataNode> items) {
        super(items);
    }
}
