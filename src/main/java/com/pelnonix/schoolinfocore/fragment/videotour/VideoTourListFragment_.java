/*
 * Adds to VideoTourListFragment the lifecycle wiring its annotations ask for. During onCreate it
 * restores parentNode, fetches the adapter and calls the after-inject step; once the view exists
 * it binds the three views and calls the after-views step. onSaveInstanceState writes parentNode
 * as a Serializable under "parentNode" and restoreSavedInstanceState_ reads it back under the same
 * key, so a recreated fragment regains its node. onDestroyView clears the view fields, so they are
 * valid only between onViewChanged and onDestroyView.
 */
package com.pelnonix.schoolinfocore.fragment.videotour;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.VideoTourListItemAdapter_;
import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

// region [ClassDef]
@SuppressWarnings("all")
public final class VideoTourListFragment_
    extends VideoTourListFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Current root view, set in onCreateView and cleared in onDestroyView; internalFindViewById
     * searches only inside it.
     */
    private View contentView_;
    /**
     * Per-instance notifier that onCreate makes current so init_'s registration attaches to it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is kept and put back after super.onCreate, so registrations made
        // during init_ reach only this fragment.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        // Because init_ has already run, afterInject executes before the base classes' onCreate
        // and must not depend on anything they set up there.
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView, so the lookups in onViewChanged then
        // yield null.
        return ((T) contentView_ == null?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass is kept; otherwise fragment_video_tour_list is inflated
        // without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_video_tour_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the fields lets the old view tree be collected; the scroll state saved in
        // onPause is kept separately in listState.
        contentView_ = null;
        listContainer = null;
        headerImage = null;
        recyclerView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on the listener registered in init_, once per created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The restore must come before afterInject below, since afterInject passes parentNode to
        // the adapter.
        restoreSavedInstanceState_(savedInstanceState);
        // The adapter must be assigned before afterInject runs, because that method uses it. Both
        // steps happen before super.onCreate, so parentNode has to be set on the instance returned
        // by build(), or restored from the saved state.
        adapter = VideoTourListItemAdapter_.getInstance_(getActivity());
        afterInjectVideoTourListFragment();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // The key must match the one read in restoreSavedInstanceState_; parentNode is stored
        // through putSerializable.
        bundle_.putSerializable("parentNode", parentNode);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // A null bundle means a first creation, and parentNode keeps the value given to
        // setParentNode.
        if (savedInstanceState == null) {
            return;
        }
        // Overwrites any node set through setParentNode with the saved one; if the key is missing,
        // parentNode becomes null.
        parentNode = ((VideoTourDataNode) savedInstanceState.getSerializable("parentNode"));
    }

    public static VideoTourListFragment_.FragmentBuilder_ builder() {
        return new VideoTourListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        listContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.videoTourListListContainer));
        headerImage = ((ImageView) hasViews.internalFindViewById(R.id.videoTourListHeaderImage));
        recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.videoTourListListView));
        // Runs after all three fields are assigned, so the after-views code can size and load the
        // header and bind the list.
        afterViewsVideoTourListFragment();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<VideoTourListFragment_.FragmentBuilder_, VideoTourListFragment>
    {


        @Override
        public VideoTourListFragment build() {
            // The new instance has no parentNode; the caller must call setParentNode before the
            // fragment is added.
            VideoTourListFragment_ fragment_ = new VideoTourListFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
// endregion
