/*
 * One slide in a timed sequence, with an image, text, a display duration and, for newsfeed slides,
 * a file id, sort rank and link. A slide is built from a ReachMedia announcement with optional
 * ReachSettings, or from a newsfeed slide node. Both constructors replace a non-positive duration
 * with DEFAULT_DURATION. Only the newsfeed constructor fills fileId, sortRank, linkUrl and
 * openExternally; announcement slides leave them null, 0 and false.
 */
package com.pelnonix.schoolinfocore.model.local;

import com.pelnonix.schoolinfocore.model.dto.reachmedia.RMAnnouncement;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsfeedSlideDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.ReachSettings;
import com.pelnonix.schoolinfocore.util.Utils;

public class Slide {
    /**
     * Used when a source duration is zero or negative, or when the announcement settings are null;
     * it uses the same unit as the source durations it replaces.
     */
    public static final int DEFAULT_DURATION = 8;

    private String imageUrl;
    private String fileId;
    private String text;
    private int duration;
    /**
     * Only newsfeed slides set this; Slide itself never compares or sorts on it.
     */
    private int sortRank;
    private String linkUrl;
    private boolean openExternally;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getSortRank() {
        return sortRank;
    }

    public void setSortRank(int sortRank) {
        this.sortRank = sortRank;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public boolean isOpenExternally() {
        return openExternally;
    }

    public void setOpenExternally(boolean openExternally) {
        this.openExternally = openExternally;
    }

    // REACHMEDIA
    public Slide(RMAnnouncement rmAnnouncement, ReachSettings settings) {
        // Only the first textbox is used, with its HTML stripped.
        if (rmAnnouncement.getTextboxes() != null && rmAnnouncement.getTextboxes().size() > 0) {
            text = Utils.stripHtml(rmAnnouncement.getTextboxes().get(0).getText());
        }
        // Likewise only the first image's path is used. With no textboxes and no images, the slide
        // keeps null text and a null imageUrl.
        if (rmAnnouncement.getImages() != null && rmAnnouncement.getImages().size() > 0) {
            imageUrl = rmAnnouncement.getImages().get(0).getImgpath();
        }
        // settings may be null: null settings or a duration of 0 gives 8, while a duration of 15
        // gives 15. rmAnnouncement itself must not be null, since it is dereferenced first.
        duration = settings != null && settings.getDuration() > 0 ? settings.getDuration() : DEFAULT_DURATION;
    }

    // NEWSFEED
    public Slide(NewsfeedSlideDataNode newsfeedSlideDataNode) {
        // The node must not be null; its values are copied without checks, so a null file URL
        // leaves imageUrl null.
        imageUrl = newsfeedSlideDataNode.getFileUrl();
        fileId = newsfeedSlideDataNode.getFileId();
        text = newsfeedSlideDataNode.getTicker();
        // non-positive durations fall back to the default
        duration = newsfeedSlideDataNode.getDuration() > 0 ? newsfeedSlideDataNode.getDuration() : DEFAULT_DURATION;
        // Copied as given, whether negative or zero; unlike duration, no fallback applies.
        sortRank = newsfeedSlideDataNode.getSortRank();
        linkUrl = newsfeedSlideDataNode.getLinkUrl();
        openExternally = newsfeedSlideDataNode.isOpenLinkExternally();
    }
}
