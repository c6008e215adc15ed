/*
 * Extends a named node with a subtitle, a URL and a browser flag. It overrides drawing and
 * filtering so that both include the subtitle.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.util.FilterHelper;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * A web link, or a group of links when it has children.
 */
public class QuickLinkDataNode extends NamedDataNode<QuickLinkDataNode> {
    private String subtitle;
    private String url;
    private boolean openInBrowser;

    public String getSubtitle() { return subtitle; }

    public String getUrl() { return url; }

    public boolean isOpenInBrowser() { return openInBrowser; }

    /**
     * Shows the name alone when there is no subtitle; otherwise the name is the header and the
     * subtitle the body. For example, "Lunch Menu" with subtitle "Updated weekly" shows on two
     * lines.
     */
    @Override
    public void bindToSIACellImpl(SiaCell siaCell) {
        if (StringUtils.isNullOrEmpty(subtitle)) {
            siaCell.setCenterText(getName(), 1);
        } else {
            siaCell.setBodyHeaderText(getName(), 1);
            siaCell.setBodyText(subtitle);
        }

        siaCell.setLeftImage(getImage());
        siaCell.showNavigationArrow();
    }

    /**
     * Matches on the name or the subtitle; the URL is never searched.
     */
    @Override
    public boolean matchesFilter(String filter) {
        return FilterHelper.filter(filter, getName(), subtitle);
    }
}
