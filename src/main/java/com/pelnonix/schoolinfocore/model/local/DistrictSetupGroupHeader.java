/*
 * Header row of the district setup list that carries only its title. getViewType tells the adapter
 * to use its header layout.
 */
package com.pelnonix.schoolinfocore.model.local;

import com.pelnonix.schoolinfocore.adapter.DistrictSetupAdapter;

public class DistrictSetupGroupHeader extends DistrictSetupListItem {
    private String title;

    public String getTitle() { return title; }

    public DistrictSetupGroupHeader(String title) {
        this.title = title;
    }

    @Override
    public int getViewType() {
        return DistrictSetupAdapter.VIEW_TYPE_HEADER;
    }
}
