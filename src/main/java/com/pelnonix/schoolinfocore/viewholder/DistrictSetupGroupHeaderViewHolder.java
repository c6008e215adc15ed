/*
 * Renders one group header of the district setup list. The constructor colours the row and its
 * title once, and bind only replaces the title text, so a recycled header keeps its colours.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.view.View;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.local.DistrictSetupGroupHeader;

/**
 * The header above one organization class in the district setup list, in the navbar colours.
 */
public class DistrictSetupGroupHeaderViewHolder extends SiaViewHolder {
    private final TextView title;

    public DistrictSetupGroupHeaderViewHolder(View itemView, int backgroundColor, int textColor) {
        super(itemView);
        // The title view must be in the inflated layout; it is looked up once here rather than on
        // every bind.
        title = (TextView) itemView.findViewById(R.id.districtOrganizationGroupHeaderTitle);
        itemView.setBackgroundColor(backgroundColor);
        title.setTextColor(textColor);
    }

    public void bind(DistrictSetupGroupHeader header) {
        title.setText(header.getTitle());
    }
}
