/*
 * Binds one retailer row of a supply list: the retailer's name, its logo loaded through SiaGlide
 * from a file-resource URL, and a row tap that reports the retailer to the given listener.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.model.dto.SupplyListAffiliate;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.UrlUtils;

/**
 * One retailer a supply list can be bought from: its logo and name.
 */
public class RetailerViewHolder extends SiaViewHolder {
    private final ImageView logo;
    private final TextView name;

    public RetailerViewHolder(View itemView) {
        super(itemView);
        logo = (ImageView) itemView.findViewById(R.id.retailerLogo);
        name = (TextView) itemView.findViewById(R.id.retailerName);
    }

    public void bind(final SupplyListAffiliate retailer, final IClickListener<SupplyListAffiliate> clickListener) {
        name.setText(retailer.getName());
        // The image value goes through UrlUtils.getFileResourceUrl before loading, as the logo ids
        // of the other rows do.
        SiaGlide.load(itemView.getContext(), logo, UrlUtils.getFileResourceUrl(retailer.getImageUrl()));

        // The listener is replaced on every bind, so a recycled row reports the retailer it now
        // shows. With a null listener, taps do nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(retailer);
                }
            }
        });
    }
}
