/*
 * Models one news post as a list node. It holds a title, an HTML body and a stripped text body, a
 * creation text, categories, image and video ids, attachments, category and role ids, a visibility
 * end time and pinned and scheduled flags. Binding fills a cell with the text fields, the image
 * and a pin marker. Sharing turns the HTML body into plain text and uses the first attachment's
 * download URL as the link. It is a leaf with no children and no sort key, and it matches every
 * filter.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import android.text.Html;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.infrastructure.ShareDialogFactory;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

import org.joda.time.DateTime;

public class NewsDataNode extends DataNode<Integer> implements ShareDialogFactory.ICanBeShared {
    public static final int BODY_MAX_LENGTH = 500;

    private String          title;
    private String          bodyHtml;
    private String          link;
    /**
     * The cell body shows this text; in this class bodyHtml is read only when building the share
     * body.
     */
    private String          strippedBody;
    private String          createdAtStr;
    private String          createdBy;
    private String          categoriesStr;
    private String          imageId;
    private String          videoId;
    private List<NewsItemAttachment>    attachments;
    private List<Integer>   categoryIds;
    private List<Integer>   roleIds;
    private DateTime        visibleUntil;
    private boolean openLinksInBrowser;
    private boolean pinned;
    /**
     * setScheduled writes this field, and isScheduled reads it.
     */
    private boolean isScheduled;

    public boolean isPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public boolean isScheduled() {
        return isScheduled;
    }

    public void setScheduled(boolean scheduled) {
        isScheduled = scheduled;
    }

    public boolean isOpenLinksInBrowser() {
        return openLinksInBrowser;
    }

    public void setOpenLinksInBrowser(boolean openLinksInBrowser) {
        this.openLinksInBrowser = openLinksInBrowser;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBodyHtml() {
        return bodyHtml;
    }

    public void setBodyHtml(String bodyHtml) {
        this.bodyHtml = bodyHtml;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getStrippedBody() {
        return strippedBody;
    }

    public void setStrippedBody(String strippedBody) {
        this.strippedBody = strippedBody;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getCategoriesStr() {
        return categoriesStr;
    }

    public void setCategoriesStr(String categoriesStr) {
        this.categoriesStr = categoriesStr;
    }

    public String getCreatedAtStr() {
        return createdAtStr;
    }

    public void setCreatedAtStr(String createdAtStr) {
        this.createdAtStr = createdAtStr;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public List<NewsItemAttachment> getAttachments() {
        return attachments;
    }

    public void setAttachments(List<NewsItemAttachment> attachments) {
        this.attachments = attachments;
    }

    public List<Integer> getCategoryIds() {
        return categoryIds;
    }

    public void setCategoryIds(List<Integer> categoryIds) {
        this.categoryIds = categoryIds;
    }

    public List<Integer> getRoleIds() {
        return roleIds;
    }

    public void setRoleIds(List<Integer> roleIds) {
        this.roleIds = roleIds;
    }

    public DateTime getVisibleUntil() {
        return visibleUntil;
    }

    public void setVisibleUntil(DateTime visibleUntil) {
        this.visibleUntil = visibleUntil;
    }

    /**
     * Null-safe: a null or empty list counts as having no attachments.
     */
    private boolean hasAttachments() {
        return (attachments != null) && (attachments.size() > 0);
    }

    @Override
    public List<Integer> getChildren() {
        return null;
    }

    @Override
    public String getSortProperty() {
        // News nodes supply no sort key, so this property is null for every news node.
        return null;
    }

    @Override
    public boolean matchesFilter(String filter) {
        // Any filter text matches, so filtering never hides a news post.
        return true;
    }

    @Override
    public int getShareDialogTitleId() {
        return R.string.Share_via_text;
    }

    @Override
    public void bindToSIACellImpl(SiaCell siaCell) {

        // The cell body is the stripped text, not bodyHtml; createdAtStr goes to the left footer
        // and categoriesStr to the right footer.
        siaCell.setBodyText(strippedBody);
        siaCell.setHeaderText(title);
        siaCell.setLeftFooterText(createdAtStr);
        siaCell.setRightFooterText(categoriesStr);
        siaCell.setLeftImage(imageId);

        //Show marker for pinned news
        if (pinned) {
            // Only pinned posts get the push-pin image in the top right corner.
            siaCell.showTopRightImage(R.drawable.push_pin);
        }
    }

    @Override
    public String getShareSubject() {
        return title;
    }

    @Override
    public String getShareBody() {
        // Turns bodyHtml into plain text for the share message.
        return Html.fromHtml(bodyHtml).toString();
    }

    @Override
    public String getShareLink() {
        // The link is the first attachment's download URL, or the empty string when there are no
        // attachments, whereas EventDataNode returns null.
        return hasAttachments() ? attachments.get(0).getDownloadUrl() : "";
    }
}
