/*
 * Browses a tree of picture nodes. The after-inject hook points the adapter at the parent node,
 * when one was set, and loads items. The after-views hook installs a click handler: empty nodes
 * are ignored, a non-leaf node opens a nested PicturesFragment for that node, and a leaf opens the
 * image slider over every leaf image on the current level, starting at the one tapped. onDestroy
 * releases the adapter, and openPicture opens the slider for a single image.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Context;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.ImageSliderActivity_;
import com.pelnonix.schoolinfocore.adapter.PictureListItemAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PictureDataNode;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_generic_list)
public class PicturesFragment extends OfflineFragmentBase {
    @Bean
    protected PictureListItemAdapter picturesAdapter;
    /**
     * Must be set before the after-inject hook runs; otherwise the adapter loads without a parent
     * node.
     */
    private PictureDataNode parentPicture;

    public PictureDataNode getParentPicture() {
        return parentPicture;
    }

    public void setParentPicture(PictureDataNode parentPicture) {
        this.parentPicture = parentPicture;
    }

    @AfterInject
    protected void afterInjectPicturesFragment() {
        if (parentPicture != null) {
            picturesAdapter.setParentNode(parentPicture);
        }
        // Items are loaded whether or not a parent is set; only the parent-node call is
        // conditional.
        picturesAdapter.loadItems();
    }

    @AfterViews
    protected void afterViewsPicturesFragment() {
        picturesAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel cellModel, SiaCell cell) {
                PictureDataNode pictureDataNode = (PictureDataNode) cellModel;
                // Empty nodes get no navigation at all.
                if (pictureDataNode.isEmpty())
                    return;

                if (!pictureDataNode.isLeaf()) {
                    //open next level of fragments
                    PicturesFragment fragment = PicturesFragment_.builder()
                            .build();
                    // The parent is set right after build, before the new fragment is created, so
                    // its after-inject hook sees it.
                    fragment.setParentPicture(pictureDataNode);
                    // The back-stack tag is made from the node id, so each level gets a distinct
                    // tag.
                    mainActivity.openFragment(fragment, true, "Pictures_" + pictureDataNode.getNodeId());
                } else {
                    ArrayList<String> pictureUrls = new ArrayList<>();
                    //get node index since it will be different from adapter index
                    int startIndex = picturesAdapter.getPosition(pictureDataNode);
                    for (int i = 0; i < picturesAdapter.getItemCount(); ++i) {
                        PictureDataNode listedNode = picturesAdapter.getItem(i);
                        //decrement start index for non-leaf nodes before the selected node
                        //else add the picture
                        if (listedNode.isLeaf()) {
                            pictureUrls.add(listedNode.getImage());
                        } else if (i < picturesAdapter.getPosition(pictureDataNode))
                            --startIndex;
                    }
                    // The slider receives only leaf image URLs, in adapter order, together with
                    // the corrected start index.
                    ImageSliderActivity_.intent(PicturesFragment.this)
                            .stringArrayListExtra("pictureUrls", pictureUrls)
                            .extra("startIndex", startIndex)
                            .startForResult(1);
                }
            }
        });

        // Filtering is enabled only from the adapter's completion callback, once the list has been
        // initialised on the recycler view.
        picturesAdapter.initAdapter(recyclerView, new Runnable() {
            @Override
            public void run() {
                enableFilter(picturesAdapter);
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null-checked in case the adapter bean was never injected before destruction.
        if (picturesAdapter != null)
            picturesAdapter.onDestroy();
    }

    /**
     * Opens the slider with a one-image list, so startIndex is always 0.
     */
    public static void openPicture(Context context, PictureDataNode pictureDataNode) {
        ArrayList<String> pictureUrls = new ArrayList<>();
        pictureUrls.add(pictureDataNode.getImage());
        ImageSliderActivity_.intent(context)
                .stringArrayListExtra("pictureUrls", pictureUrls)
                .extra("startIndex", 0)
                .startForResult(1);

    }
}
