/*
 * A read-only attachment row drawn as its name with a navigation arrow and no image.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * A file attached to a news item; downloadUrl is the file's resource path.
 */
public class NewsItemAttachment implements ISiaCellModel {
    private String name;
    private String downloadUrl;

    public String getDownloadUrl() { return downloadUrl; }

    @Override
    public void bindToSIACell(SiaCell siaCell) {
        siaCell.setCenterText(name, 1);
        siaCell.showNavigationArrow();
    }

    /**
     * Always true, so filtering a list never hides an attachment.
     */
    @Override
    public boolean matchesFilter(String filter) {
        return true;
    }
}
