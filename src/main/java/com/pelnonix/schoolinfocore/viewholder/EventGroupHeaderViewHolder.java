/*
 * Renders one day header of the grouped event list. Colours are set once in the constructor and
 * bind replaces only the title, so a recycled header keeps its colours.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.view.View;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.local.EventListGroupHeader;

/**
 * The day header of the grouped event list, in the navbar colours.
 */
public class EventGroupHeaderViewHolder extends SiaViewHolder {
    private final TextView title;

    public EventGroupHeaderViewHolder(View itemView, int backgroundColor, int textColor) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.eventGroupHeaderTitle);
        itemView.setBackgroundColor(backgroundColor);
        title.setTextColor(textColor);
    }

    public void bind(EventListGroupHeader header) {
        title.setText(header.getTitle());
    }
}
