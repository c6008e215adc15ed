/*
 * Binds one school row of the portal's search and nearby lists. It shows the name, an address
 * built by DistrictSetupItemViewHolder.formatAddress and a logo loaded through SiaGlide. In
 * distance mode it also shows a distance label. A row tap reports the school to the listener.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import java.util.Locale;

/**
 * One school of the portal's search and nearby lists; in distance mode it shows how far away it is.
 */
public class PortalAppViewHolder extends SiaViewHolder {
    private final ImageView logo;
    private final TextView name;
    private final TextView address;
    private final TextView distance;

    public PortalAppViewHolder(View itemView) {
        super(itemView);
        logo = (ImageView) itemView.findViewById(R.id.portalAppLogo);
        name = (TextView) itemView.findViewById(R.id.portalAppName);
        address = (TextView) itemView.findViewById(R.id.portalAppAddress);
        distance = (TextView) itemView.findViewById(R.id.portalAppDistance);
    }

    public void bind(final PortalAppModel app, boolean distanceMode, final IClickListener<PortalAppModel> clickListener) {
        name.setText(app.getName());
        // Missing address parts are left out, the same way as in the district setup rows.
        address.setText(DistrictSetupItemViewHolder.formatAddress(app));
        SiaGlide.load(itemView.getContext(), logo, UrlUtils.getFileResourceUrl(app.getLogoId()));

        // The label is hidden both outside distance mode and when the model has no distance, so a
        // recycled row never keeps an old value.
        if (distanceMode && app.getDistance() != null) {
            // One decimal place with a fixed US locale, so the decimal separator is always a dot;
            // for example, 2.36 becomes "2.4 mi".
            distance.setText(String.format(Locale.US, "%.1f mi", app.getDistance()));
            distance.setVisibility(View.VISIBLE);
        } else {
            distance.setVisibility(View.GONE);
        }

        // A new listener on each bind captures this app, so a recycled row reports the school it
        // now shows. With a null listener, taps do nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(app);
                }
            }
        });
    }
}
