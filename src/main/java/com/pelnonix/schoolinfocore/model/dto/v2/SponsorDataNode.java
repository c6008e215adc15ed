/*
 * A named node that also serves as a Sponsor. Its cell override draws the name and the logo but,
 * unlike the base, shows no navigation arrow.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.model.dto.Sponsor;
import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * A sponsor with its logo and the page its cell opens.
 */
public class SponsorDataNode extends NamedDataNode<SponsorDataNode> implements Sponsor {
    private String url;
    private boolean openExternally;

    public String getUrl() { return url; }

    public boolean isOpenExternally() { return openExternally; }

    @Override
    public void bindToSIACellImpl(SiaCell siaCell) {
        siaCell.setCenterText(getName(), 1);
        siaCell.setLeftImage(getImage());
    }
}
