/*
 * Gives each district setup fragment a typed reference to its host DistrictSetupActivity. The
 * reference is taken in onAttach, before any view exists, so subclasses can call the activity from
 * onCreate onward without casting getActivity themselves.
 */
package com.pelnonix.schoolinfocore.fragment.districtsetup;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.pelnonix.schoolinfocore.activity.DistrictSetupActivity;

import org.androidannotations.annotations.EFragment;

/**
 * Base class for the fragments shown in the district setup activity.
 */
@EFragment
public class DistrictSetupFragmentBase extends Fragment {

    /**
     * Instance of the district setup activity, set in onAttach.
     */
    protected DistrictSetupActivity districtSetupActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every host of these fragments must be a DistrictSetupActivity, or this cast throws.
        districtSetupActivity = (DistrictSetupActivity) context;
    }
}
