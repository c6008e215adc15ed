/*
 * Binds one external school row: the name, a city-and-state line that is hidden when both parts
 * are missing, and a row tap that reports the school to the given listener.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.view.View;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.model.local.ExternalSchool;
import com.pelnonix.schoolinfocore.util.StringUtils;

/**
 * One school of the external schools list: its name, and its city and state below it.
 */
public class ExternalSchoolViewHolder extends SiaViewHolder {
    private final TextView name;
    private final TextView location;

    public ExternalSchoolViewHolder(View itemView) {
        super(itemView);
        name = (TextView) itemView.findViewById(R.id.externalSchoolName);
        location = (TextView) itemView.findViewById(R.id.externalSchoolLocation);
    }

    public void bind(final ExternalSchool school, final IClickListener<ExternalSchool> clickListener) {
        name.setText(school.getName());

        // For example "Austin, TX"; either part may be missing.
        String city = StringUtils.isNullOrEmpty(school.getCity()) ? "" : school.getCity();
        String state = StringUtils.isNullOrEmpty(school.getState()) ? "" : school.getState();
        // The comma appears only when both parts are present. For example, city "Austin" with no
        // state gives just "Austin".
        String separator = city.isEmpty() || state.isEmpty() ? "" : ", ";
        location.setText(city + separator + state);
        // The line is hidden only when both parts are empty, so a recycled row never shows a blank
        // line.
        location.setVisibility(city.isEmpty() && state.isEmpty() ? View.GONE : View.VISIBLE);

        // A new listener on each bind captures this school, so a recycled row reports the item it
        // now shows. With a null listener, taps do nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(school);
                }
            }
        });
    }
}
