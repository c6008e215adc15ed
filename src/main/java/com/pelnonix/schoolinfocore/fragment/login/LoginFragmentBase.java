/*
 * Shared base for the login pages. It keeps the hosting LoginActivity, taken at attach, and a
 * paused flag that subclasses check before touching views. The flag is true only from onPause
 * until the next onResume or view creation.
 */
package com.pelnonix.schoolinfocore.fragment.login;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.pelnonix.schoolinfocore.activity.LoginActivity;

import org.androidannotations.annotations.EFragment;

/**
 * Base class for the pages of the login pager shown in the login activity.
 */
@EFragment
public class LoginFragmentBase extends Fragment {

    /**
     * Instance of the login activity, set in onAttach.
     */
    protected LoginActivity loginActivity;

    /**
     * Indicates whether this fragment is paused or not.
     */
    protected boolean paused;

    /**
     * Shows the message as a toast through the login activity.
     */
    protected void showMessage(String message) {
        loginActivity.showMessage(message);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Every host of these fragments must be a LoginActivity, or this cast throws.
        loginActivity = (LoginActivity) context;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Reset here as well because after-views code runs from view creation, before onResume,
        // and must not see a pause left over from an earlier view.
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

        paused = true;
    }
}
