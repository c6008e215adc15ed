/*
 * Gives each school finder fragment a typed reference to its hosting PortalAppActivity. The
 * reference is taken in onAttach, so subclasses can call the activity from onCreate onward without
 * casting getActivity themselves.
 */
package com.pelnonix.schoolinfocore.fragment.portal;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.pelnonix.schoolinfocore.activity.PortalAppActivity;

import org.androidannotations.annotations.EFragment;

/**
 * Base class for the school finder fragments shown in the portal app activity.
 */
@EFragment
public class PortalFragmentBase extends Fragment {

    /**
     * Instance of the portal app activity, set in onAttach.
     */
    protected PortalAppActivity portalAppActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every host of these fragments must be a PortalAppActivity, or this cast throws.
        portalAppActivity = (PortalAppActivity) context;
    }
}
