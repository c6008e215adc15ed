/*
 * One node of a video tour tree: a named entry with an image, an optional video source given by a
 * local name or a player id, a form URL and header data, plus child nodes of the same type. It
 * fits the DataNode contract by sorting on name, accepting every filter and exposing its children.
 * bindToSIACellImpl draws the node into a SiaCell, picking the layout by whether a description is
 * present.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

public class VideoTourDataNode extends DataNode {
    private String name;
    private String image;
    private String jwPlayerVideoId;
    private String localVideoName;
    private String formUrl;
    private String description;
    private String headerImage;
    private String headerTitle;
    private boolean startAppButton;

    private List<VideoTourDataNode> children;

    /**
     * The sort key is the name, which is null until setName is called.
     */
    @Override
    public String getSortProperty() {
        return name;
    }

    @Override
    public boolean matchesFilter(String filter) {
        return true;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getJwPlayerVideoId() {
        return jwPlayerVideoId;
    }

    public void setJwPlayerVideoId(String jwPlayerVideoId) {
        this.jwPlayerVideoId = jwPlayerVideoId;
    }

    public String getLocalVideoName() {
        return localVideoName;
    }

    public void setLocalVideoName(String localVideoName) {
        this.localVideoName = localVideoName;
    }

    public String getFormUrl() {
        return formUrl;
    }

    public void setFormUrl(String formUrl) {
        this.formUrl = formUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHeaderImage() {
        return headerImage;
    }

    public void setHeaderImage(String headerImage) {
        this.headerImage = headerImage;
    }

    public String getHeaderTitle() {
        return headerTitle;
    }

    public void setHeaderTitle(String headerTitle) {
        this.headerTitle = headerTitle;
    }

    public boolean isStartAppButton() {
        return startAppButton;
    }

    public void setStartAppButton(boolean startAppButton) {
        this.startAppButton = startAppButton;
    }

    @Override
    public List<VideoTourDataNode> getChildren() {
        return children;
    }

    public void setChildren(List<VideoTourDataNode> children) {
        this.children = children;
    }

    /**
     * True when either source string is non-empty; for example an empty localVideoName with
     * jwPlayerVideoId "abc" still gives true, and both null gives false.
     */
    public boolean hasVideo() {
        return !StringUtils.isNullOrEmpty(localVideoName) || !StringUtils.isNullOrEmpty(jwPlayerVideoId);
    }

    @Override
    public void bindToSIACellImpl(SiaCell cell) {
        // With no description the name alone goes to the center text; otherwise the name becomes
        // the body header and the description the body text.
        if (StringUtils.isNullOrEmpty(description))
            cell.setCenterText(name, 1);
        else {
            cell.setBodyHeaderText(name, 1);
            cell.setBodyText(description);
        }

        // The image and navigation arrow are set in both layouts.
        cell.setLeftImage(image);
        cell.showNavigationArrow();
    }
}
