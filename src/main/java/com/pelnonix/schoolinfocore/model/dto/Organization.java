/*
 * An organization row that shows its name and icon without a navigation arrow. Its name is checked
 * against the filter.
 */
package com.pelnonix.schoolinfocore.model.dto;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.util.FilterHelper;
import com.pelnonix.schoolinfocore.view.SiaCell;

public class Organization implements ISiaCellModel {
    private String name;
    private String iconUrl;

    @Override
    public void bindToSIACell(SiaCell siaCell) {
        siaCell.setCenterText(name);
        siaCell.setLeftImage(iconUrl);
    }

    @Override
    public boolean matchesFilter(String filter) {
        return FilterHelper.filter(filter, name);
    }
}
