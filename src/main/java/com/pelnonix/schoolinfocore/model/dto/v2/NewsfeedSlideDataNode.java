/*
 * Holds one slide of a news feed: a file URL and id, a link URL, ticker text, a duration, an
 * external-link flag and a list of ContactDataNode children. It sorts by its rank, matches every
 * filter, and sets nothing when it is bound to a cell.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

public class NewsfeedSlideDataNode extends DataNode<ContactDataNode> {
    private String fileUrl;
    private String fileId;
    private String linkUrl;
    private String ticker;
    private int duration;
    private boolean openLinkExternally;
    private List<ContactDataNode> children;

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public String getTicker() {
        return ticker;
    }

    public void setTicker(String ticker) {
        this.ticker = ticker;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean isOpenLinkExternally() {
        return openLinkExternally;
    }

    public void setOpenLinkExternally(boolean openLinkExternally) {
        this.openLinkExternally = openLinkExternally;
    }

    public List<ContactDataNode> getChildren() {
        return children;
    }

    public void setChildren(List<ContactDataNode> children) {
        this.children = children;
    }

    @Override
    public String getSortProperty() {
        // The sort key is the rank as decimal text; for example, rank 12 gives "12".
        return String.valueOf(getSortRank());
    }

    @Override
    public boolean matchesFilter(String filter) {
        // Always matches, so filtering never removes a slide.
        return true;
    }

    /**
     * The body is empty, so binding a non-empty slide leaves the cell as it was.
     */
    @Override
    public void bindToSIACellImpl(SiaCell siaCell) {

    }
}
