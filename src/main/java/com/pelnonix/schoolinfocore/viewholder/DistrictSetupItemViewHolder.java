/*
 * Binds one organization row of the district setup list: its name, a comma-joined address that is
 * hidden when empty, a logo loaded through SiaGlide, and a check box tied to the model's selected
 * flag. The box writes the flag through its change listener. A tap anywhere on the row toggles the
 * box, so both paths change the model the same way. formatAddress is also used by
 * PortalAppViewHolder.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

/**
 * One organization of the district setup list. The check box is the model's selected flag; a
 * forced primary site is always selected and cannot be unchecked.
 */
public class DistrictSetupItemViewHolder extends SiaViewHolder {
    private final CheckBox checkBox;
    private final TextView name;
    private final TextView address;
    private final ImageView logo;

    public DistrictSetupItemViewHolder(View itemView) {
        super(itemView);
        checkBox = (CheckBox) itemView.findViewById(R.id.districtOrganizationCheckBox);
        name = (TextView) itemView.findViewById(R.id.districtOrganizationName);
        address = (TextView) itemView.findViewById(R.id.districtOrganizationAddress);
        logo = (ImageView) itemView.findViewById(R.id.districtOrganizationLogo);
    }

    public void bind(final PortalAppModel model, boolean forcePrimarySiteSelection) {
        // A row is locked only when forcing is on and the model is the primary site.
        final boolean locked = forcePrimarySiteSelection && model.isPrimarySite();
        if (locked) {
            // Locking writes true into the model itself, not only into the box, so the forced site
            // counts as selected once its row has been bound.
            model.setSelected(true);
        }

        name.setText(model.getName());
        address.setText(formatAddress(model));
        // Visibility follows the formatted text, so a model with no address, city or state shows
        // no empty line.
        address.setVisibility(StringUtils.isNullOrEmpty(address.getText().toString()) ? View.GONE : View.VISIBLE);
        SiaGlide.load(itemView.getContext(), logo, UrlUtils.getFileResourceUrl(model.getLogoId()));

        // The old listener goes first, so setting the state of a recycled row changes no model.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(model.isSelected());
        // A locked row's box is disabled so the user cannot uncheck it.
        checkBox.setEnabled(!locked);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Writes straight into the bound model. The listener is replaced on each bind, so
                // it always points at the model the row shows now.
                model.setSelected(isChecked);
            }
        });

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A locked row ignores taps; otherwise toggle fires the change listener, which
                // updates the model.
                if (!locked) {
                    checkBox.toggle();
                }
            }
        });
    }

    /**
     * For example "1 Main St, Springfield, IL"; missing parts are left out.
     */
    static String formatAddress(PortalAppModel model) {
        StringBuilder builder = new StringBuilder();
        // Parts are joined in a fixed order, and a null or empty part is skipped together with its
        // separator. For example, address null, city "Springfield" and state "IL" give
        // "Springfield, IL".
        for (String part : new String[]{model.getAddress(), model.getCity(), model.getStateAbbr()}) {
            if (!StringUtils.isNullOrEmpty(part)) {
                // A separator goes in only between two kept parts, never before the first one.
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(part.trim());
            }
        }
        return builder.toString();
    }
}
