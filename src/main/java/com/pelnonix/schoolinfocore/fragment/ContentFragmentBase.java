package com.pelnonix.schoolinfocore.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.animation.AnimationEndListener;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;

/**
 * Base class for the content fragments shown in the main activity.
 */
@EFragment
public class ContentFragmentBase
extends Fragment
{

    /**
     * Fragment title, shown in the AppBarLayout.
     */
    @FragmentArg
    protected String title;

    /**
     * Instance of the main activity.
     */
    protected MainActivity mainActivity;

    /**
     * Indicates whether this fragment is paused or not.
     */
    protected boolean paused;


    /**
     * Runs after the views are bound. An empty or null title argument leaves the toolbar as it is.
     */
    @AfterViews
    protected void afterViewsContentFragmentBase()
    {
        //set the fragment title
        if (!StringUtils.isNullOrEmpty(title))
        {
            setToolBarTitle(title);
        }
    }

    /**
     * Sets the given title to the toolbar.
     *
     * @param stringId The String resource id.
     */
    protected void setToolBarTitle(int stringId)
    {
        //get the string from the resource using the id
        setToolBarTitle(mainActivity.getResources().getString(stringId));
    }

    /**
     * Sets the given title to the toolbar.
     *
     * @param title The title.
     */
    protected void setToolBarTitle(String title)
    {
        // Whitespace-only titles are dropped here, even though afterViewsContentFragmentBase lets
        // them through.
        if (!StringUtils.isNullOrWhiteSpace(title))
        {
            mainActivity.setTitle(title);
        }
    }

    /**
     * Opens the given fragment in the content holder, but doesn't add it to the back stack.
     *
     * @param fragment The fragment to open and display.
     */
    protected void openFragment(Fragment fragment)
    {
        openFragment(fragment, false, null);
    }

    /**
     * Opens the given fragment in the content holder, using the given tag and back stack event.
     *
     * @param fragment       The fragment to open and display.
     * @param addToBackStack If true, the currently shown fragment will be placed on the back stack when added.
     * @param tag            The unique tag for the fragment.
     */
    protected void openFragment(Fragment fragment, boolean addToBackStack, String tag)
    {
        //check if the main activity is null
        MainActivity actualMainActivity;
        // mainActivity is set in onAttach. getActivity is the fallback when that field is still
        // null.
        if (mainActivity != null)
        {
            actualMainActivity = mainActivity;
        }
        else
        {
            // Throws ClassCastException if the host is not a MainActivity.
            actualMainActivity = (MainActivity) getActivity();
        }

        //don't continue if no main activity is found
        if (actualMainActivity == null) {
            return;
        }

        //fill screen with fragment to open
        actualMainActivity.openFragment(fragment, addToBackStack, tag);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Relies on onAttach having set mainActivity.
        mainActivity.supportInvalidateOptionsMenu();
        setHasOptionsMenu(hasOptionsMenuInternal());

        paused = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        paused = false;
    }

    @Override
    public void onPause()
    {
        super.onPause();

        paused = true;
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // Every host of these fragments must be a MainActivity, or this cast throws.
        mainActivity = (MainActivity) context;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        //try to load the animation, otherwise use the default one
        Animation animation;
        try
        {
            // loadAnimation throws when nextAnim is 0 or not a valid animation resource, and the
            // default is used instead.
            animation = AnimationUtils.loadAnimation(mainActivity, nextAnim);
        }
        catch (Exception e)
        {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }

        //only use the animation when it's not null
        if (animation != null)
        {
            // The navigation drawer closes only after the transition animation has ended.
            animation.setAnimationListener(new AnimationEndListener()
            {
                @Override
                public void onAnimationEnd(Animation endedAnimation)
                {
                    //don't continue if the main activity is null
                    if (mainActivity == null) {
                        return;
                    }

                    NavigationDrawerFragment drawer = mainActivity.getNavigationDrawerFragment();

                    //don't continue if there is no navigation drawer
                    if (drawer == null) {
                        return;
                    }

                    //close the navigation drawer
                    drawer.closeDrawer();
                }
            });

            return animation;
        }

        //use the default animation
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    /**
     * Returns whether this fragment uses an options menu.
     *
     * @return true when it does, otherwise false
     */
    protected boolean hasOptionsMenuInternal()
    {
        //don't use a menu by default
        return false;
    }
}
