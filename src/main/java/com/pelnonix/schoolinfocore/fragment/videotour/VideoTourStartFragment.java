/*
 * Root screen of the video tour: it sizes the header image, slides it in on the first display,
 * then fills the adapter with the activity's root items and routes taps on them. Listing the items
 * waits for the header load to finish and, the first time, for the slide-in to end. The instance
 * field disableHeaderAnimation limits the slide-in and progress indicator to the first time views
 * are built for this instance. A tapped node either skips the tour, opens a survey, plays a local
 * video, opens a video fragment or opens a list fragment, checked in that order.
 */
package com.pelnonix.schoolinfocore.fragment.videotour;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.VideoTourRootViewAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.animation.AnimatorEndListener;
import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

// region [ClassDef]

@EFragment(R.layout.fragment_video_tour_start)
public class VideoTourStartFragment
        extends VideoTourFragmentBase {

// region [Injected]

    @ViewById(R.id.videoTourHeaderImage)
    protected ImageView headerImage;

    /**
     * Bound to the root adapter by initAdapter at the end of afterViews.
     */
    @ViewById(R.id.videoTourRootItemList)
    protected RecyclerView rootItemList;

    /**
     * Items are loaded only from showItemsRunnable, after the header image callback fires.
     */
    @Bean
    protected VideoTourRootViewAdapter adapter;

// endregion

// region [Properties]

    //Set once the header has animated, so the animation is not repeated when the view is recreated
    private boolean disableHeaderAnimation;

// endregion

// region [Overrides]

    @AfterViews
    protected void afterViewsVideoTourStartFragment() {

        // Computed once and used both for the layout height and for the off-screen starting
        // offset.
        final int headerHeight = DisplayUtils.getHeaderImageHeight();

        this.headerImage.getLayoutParams().height = headerHeight;

        if (!this.disableHeaderAnimation) {
            // With a header height of 400 px, a translationY of -400 puts the image just above its
            // slot, and animating to 0 slides it down into place.
            this.headerImage.setTranslationY(-headerHeight);
            // The progress indicator is shown only on the animated path, but the runnable hides it
            // on both paths.
            this.videoTourActivity.showProgress();
        }

        // Set up new runnable to load items list after header animation
        final Runnable showItemsRunnable = new Runnable() {
            @Override
            public void run() {
                videoTourActivity.hideProgress();

                if (!disableHeaderAnimation) {
                    // The flag is set before the animation starts, so a second run of this
                    // runnable or a rebuilt view loads items directly without animating.
                    disableHeaderAnimation = true;

                    // A 300 ms slide from the negative offset back to 0; the items are loaded only
                    // when it ends.
                    headerImage.animate().setDuration(300).translationY(0)
                            .setListener(new AnimatorEndListener() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    adapter.loadItems(videoTourActivity.getVideoTourItems());
                                    // Clearing the listener keeps later animate() calls on this
                                    // view from reloading the items.
                                    headerImage.animate().setListener(null);
                                }
                            })
                            .start();
                } else {
                    // When the slide-in has already happened, the items load as soon as the header
                    // callback fires.
                    adapter.loadItems(videoTourActivity.getVideoTourItems());
                }
            }
        };

        // The header image comes from the newsfeed header in the activity's app settings, not from
        // any node.
        final String url = UrlUtils.getFileResourceUrl(this.videoTourActivity.getAppSettings().getImages().getNewsfeedHeader());
        SiaGlide.load(this.videoTourActivity, this.headerImage, url, DisplayUtils.getScreenWidth(), showItemsRunnable, showItemsRunnable);

        this.adapter.setClickListener(new IClickListener<VideoTourDataNode>() {
            @Override
            public void onClick(VideoTourDataNode node) {
                // Order decides a node that matches several checks: a start-app button skips even
                // if it is a leaf, and a local video name wins over a JW Player id.
                if (node.isStartAppButton()) {
                    videoTourActivity.skipVideoTour();
                }
                else if (node.isLeaf()) {

                    VideoTourSurveyFragment uiFragment = VideoTourSurveyFragment_.
                            builder().
                            build();

                    uiFragment.setVideoTourDataNode(node);

                    videoTourActivity.openFragment(uiFragment, true, VideoTourStartFragment.class.getSimpleName());
                }
                else if (!StringUtils.isNullOrEmpty(node.getLocalVideoName())) {

                    // playVideo receives no node, so which video plays is decided by the activity.
                    videoTourActivity.playVideo();
                }
                else if (!StringUtils.isNullOrEmpty(node.getJwPlayerVideoId())) {

                    VideoTourVideoFragment uiFragment = VideoTourVideoFragment_.
                            builder().
                            build();

                    // The node is set before openFragment so the video fragment has it when it is
                    // created.
                    uiFragment.setParentNode(node);

                    videoTourActivity.openFragment(uiFragment, true, VideoTourStartFragment.class.getSimpleName());
                }
                else {
                    VideoTourListFragment uiFragment = VideoTourListFragment_.
                            builder().
                            build();

                    uiFragment.setParentNode(node);

                    videoTourActivity.openFragment(uiFragment, true, VideoTourStartFragment.class.getSimpleName());
                }
            }
        });

        // Runs after the click listener is set, so cells respond once items load.
        this.adapter.initAdapter(this.rootItemList);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Each resume resets the title to the organization name, replacing titles set by list
        // fragments when the user comes back here.
        this.videoTourActivity.setTitle(this.videoTourActivity.getAppSettings().getOrganizationName());
    }

// endregion
}

// endregion
