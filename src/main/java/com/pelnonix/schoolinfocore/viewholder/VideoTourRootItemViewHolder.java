/*
 * Binds one item of the video tour's start screen: the node's name, its image loaded through
 * SiaGlide from a file-resource URL, and a row tap that passes the node to the listener.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.UrlUtils;

/**
 * One item of the video tour's start screen: its image and name.
 */
public class VideoTourRootItemViewHolder extends SiaViewHolder {
    private final ImageView image;
    private final TextView title;

    public VideoTourRootItemViewHolder(View itemView) {
        super(itemView);
        image = (ImageView) itemView.findViewById(R.id.videoTourRootItemImage);
        title = (TextView) itemView.findViewById(R.id.videoTourRootItemTitle);
    }

    public void bind(final VideoTourDataNode node, final IClickListener<VideoTourDataNode> clickListener) {
        title.setText(node.getName());
        // The node's image value is turned into a URL by UrlUtils.getFileResourceUrl before
        // loading.
        SiaGlide.load(itemView.getContext(), image, UrlUtils.getFileResourceUrl(node.getImage()));

        // A new listener on each bind captures this node, so a recycled row reports the node it
        // now shows. With a null listener, taps do nothing.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(node);
                }
            }
        });
    }
}
