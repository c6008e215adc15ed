/*
 * Shows one level of the video tour tree: the children of parentNode in a RecyclerView below a
 * header image. After injection the adapter is given parentNode and loads its items; after the
 * views exist the header is sized and loaded, and a cell tap opens a survey fragment for a leaf
 * node or a new list fragment for an inner node. onPause stores the layout manager's scroll state
 * in listState and onResume reapplies it, so a list whose view was recreated returns to its last
 * position. parentNode is an instance-state field and survives recreation; listState does not.
 */
package com.pelnonix.schoolinfocore.fragment.videotour;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.VideoTourListItemAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.ViewById;

// region [ClassDef]

@EFragment(R.layout.fragment_video_tour_list)
public class VideoTourListFragment
        extends VideoTourFragmentBase {

// region [Constants]
    private static final String LIST_STATE_KEY = "VideoTourListFragmentListKey";
// endregion

// region [Injected]

    @ViewById(R.id.videoTourListListContainer)
    protected LinearLayout listContainer;

    /**
     * Its height is forced to the shared header height in afterViews, and the last callback given
     * to SiaGlide.load hides it.
     */
    @ViewById(R.id.videoTourListHeaderImage)
    protected ImageView headerImage;

    /**
     * Null after onDestroyView, which is why onResume and onPause check it before touching the
     * layout manager.
     */
    @ViewById(R.id.videoTourListListView)
    protected RecyclerView recyclerView;

    /**
     * Loaded in afterInject before any view exists; initAdapter binds it to the RecyclerView
     * later.
     */
    @Bean
    protected VideoTourListItemAdapter adapter;

// endregion

// region [Properties]
        @InstanceState
        protected VideoTourDataNode parentNode;

        /**
         * Held only in memory, never written to the saved instance state, so the scroll position
         * survives view destruction while this instance lives but not recreation of the fragment.
         */
        private Bundle listState;

        public VideoTourDataNode getParentNode()
        {
            // Null until setParentNode is called or the saved state is restored.
            return this.parentNode;
        }

        /**
         * This must be called before the fragment's onCreate. afterInject, afterViews and onResume
         * all dereference parentNode without a null check; a recreated fragment gets it back from
         * its saved state.
         */
        public void setParentNode(VideoTourDataNode parentNode)
        {
            this.parentNode = parentNode;
        }

// endregion

// region [Public Methods]

        @AfterInject
        protected void afterInjectVideoTourListFragment()
        {
            // Runs during onCreate, before the view exists; the node is handed over before
            // loadItems so the adapter has it when loading.
            this.adapter.setParentNode(this.parentNode);
            this.adapter.loadItems();
        }

        @AfterViews
        protected void afterViewsVideoTourListFragment()
        {
            // Changing the layout params height before the first layout pass sets the header
            // height without a further layout request.
            this.headerImage.getLayoutParams().height = DisplayUtils.getHeaderImageHeight();

            // Loads the node's header image at screen width; no runnable is given for the fifth
            // argument, and the last one sets the header to GONE so the list moves up into its
            // space.
            SiaGlide.load(
                this.videoTourActivity,
                this.headerImage,
                UrlUtils.getFileResourceUrl(this.parentNode.getHeaderImage()),
                DisplayUtils.getScreenWidth(),
                null,
                new Runnable() {
                    @Override
                    public void run() {
                        headerImage.setVisibility(View.GONE);
                    }
                });

            this.adapter.setSiaCellClickListener(new ISiaCellClickListener() {
                @Override
                public void onClick(ISiaCellModel item, SiaCell view) {
                    // The cast assumes every cell model this adapter supplies is a
                    // VideoTourDataNode; any other model would throw ClassCastException here.
                    VideoTourDataNode node = (VideoTourDataNode)item;

                    // A leaf ends the descent with a survey; an inner node opens another list
                    // fragment with the tapped node as its parent, so the tree can be walked level
                    // by level.
                    if (node.isLeaf()) {
                        VideoTourSurveyFragment uiFragment = VideoTourSurveyFragment_.
                                builder().
                                build();

                        uiFragment.setVideoTourDataNode(node);

                        videoTourActivity.openFragment(uiFragment, true, VideoTourListFragment.class.getSimpleName());
                    }
                    else {
                        VideoTourListFragment uiFragment = VideoTourListFragment_.
                                builder().
                                build();

                        // Set before openFragment, so the new fragment already has its node when
                        // its onCreate runs afterInject.
                        uiFragment.setParentNode(node);

                        videoTourActivity.openFragment(uiFragment, true, VideoTourListFragment.class.getSimpleName());
                    }
                }
            });

            // Runs after the click listener is set, so the bound cells respond to taps.
            this.adapter.initAdapter(this.recyclerView);
        }

        public boolean hasVideo()
        {
            // Unlike the other methods, this one tolerates a null parentNode and reports false.
            return (this.parentNode != null) && this.parentNode.hasVideo();
        }

// endregion

// region [Overrides]

        @Override
        public void onResume()
        {
            super.onResume();

            // Prefers the header title and falls back to the node name: a header title of "" with
            // name "Science" gives the title "Science".
            String title = StringUtils.isNullOrEmpty(this.parentNode.getHeaderTitle()) ? this.parentNode.getName() : this.parentNode.getHeaderTitle();
            this.videoTourActivity.setTitle(title);

            // listState is null until the first onPause, so nothing is restored on the first
            // resume.
            if ((this.listState != null) && (this.recyclerView != null)) {
                this.recyclerView
                        .getLayoutManager()
                        .onRestoreInstanceState(this.listState.getParcelable(LIST_STATE_KEY));
            }

            // Portrait is requested on both resume and pause, so the activity stays in portrait
            // whether this fragment is gaining or losing focus.
            this.videoTourActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        @Override
        public void onPause()
        {
            super.onPause();

            // Save off the state of the recycler
            if (this.recyclerView != null) {
                // A fresh Bundle on each pause replaces the earlier snapshot, so only the latest
                // scroll position is kept.
                this.listState = new Bundle();
                this.listState.putParcelable(LIST_STATE_KEY, this.recyclerView.getLayoutManager().onSaveInstanceState());
            }

            this.videoTourActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            // The adapter is released only when the fragment itself is destroyed, not when just
            // its view is, because afterInject loads it only once per instance.
            if (this.adapter != null) {
                this.adapter.onDestroy();
            }
        }



// endregion
}

// endregion
