/*
 * Gives the video tour's fragments a common base. onAttach stores the host activity, and
 * getVideoUri asks that activity for a node's video address. The lifecycle callbacks keep the
 * paused flag current so that subclasses can check it before they act.
 */
package com.pelnonix.schoolinfocore.fragment.videotour;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelnonix.schoolinfocore.activity.VideoTourActivity;
import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;

import org.androidannotations.annotations.EFragment;

/**
 * Base class for the fragments shown in the video tour activity.
 */
@EFragment
public class VideoTourFragmentBase extends Fragment {

    /**
     * Instance of the video tour activity, set in onAttach.
     */
    protected VideoTourActivity videoTourActivity;

    /**
     * Indicates whether this fragment is paused or not.
     */
    protected boolean paused;

    /**
     * The address the player loads for the node's video, as the activity builds it.
     */
    protected String getVideoUri(VideoTourDataNode node) {
        // Delegates to the activity. videoTourActivity stays null until onAttach runs, so a call
        // before attachment throws a NullPointerException.
        return videoTourActivity.getVideoUri(node);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every host of these fragments must be a VideoTourActivity, or this cast throws.
        videoTourActivity = (VideoTourActivity) context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Clears a flag that an earlier onPause left true when the view is rebuilt, before
        // onResume runs.
        paused = false;
    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Set after super.onPause, so subclasses read true from here until the next onViewCreated
        // or onResume.
        paused = true;
    }
}
