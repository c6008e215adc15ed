/*
 * Adds to VideoTourStartFragment the wiring its annotations ask for: it fetches the root adapter
 * during onCreate and, once the view exists, binds the header image and list and calls
 * afterViewsVideoTourStartFragment. Nothing is written to the saved instance state, so a recreated
 * fragment starts with disableHeaderAnimation false and the header slides in again.
 */
package com.pelnonix.schoolinfocore.fragment.videotour;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.VideoTourRootViewAdapter_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

// region [ClassDef]
@SuppressWarnings("all")
public final class VideoTourStartFragment_
    extends VideoTourStartFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Current root view, valid from onCreateView until onDestroyView; internalFindViewById
     * searches only inside it.
     */
    private View contentView_;
    /**
     * Per-instance notifier installed as current during onCreate so init_ registers this fragment
     * on it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is restored after super.onCreate, so registrations made during
        // init_ reach only this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Gives null when no view exists, so the lookups in onViewChanged then return null.
        return ((T) contentView_ == null?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A superclass view is kept; otherwise fragment_video_tour_start is inflated without
        // attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_video_tour_start, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the view fields lets the old view tree be collected; the adapter and
        // disableHeaderAnimation persist for the next view.
        contentView_ = null;
        headerImage = null;
        rootItemList = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, and through it the after-views setup, once for every newly created
        // view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Assigned during onCreate, so the adapter already exists when afterViews sets its click
        // listener and binds it.
        adapter = VideoTourRootViewAdapter_.getInstance_(getActivity());
    }

    public static VideoTourStartFragment_.FragmentBuilder_ builder() {
        return new VideoTourStartFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        headerImage = ((ImageView) hasViews.internalFindViewById(R.id.videoTourHeaderImage));
        rootItemList = ((RecyclerView) hasViews.internalFindViewById(R.id.videoTourRootItemList));
        // Called after both fields are assigned, since the after-views code sizes headerImage and
        // binds rootItemList.
        afterViewsVideoTourStartFragment();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<VideoTourStartFragment_.FragmentBuilder_, VideoTourStartFragment>
    {


        @Override
        public VideoTourStartFragment build() {
            // Callers get a fresh instance with no view and disableHeaderAnimation false.
            VideoTourStartFragment_ fragment_ = new VideoTourStartFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
// endregion
