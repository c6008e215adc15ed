/*
 * Immutable request that pairs a fragment with whether to push it on the back stack.
 */
package com.pelnonix.schoolinfocore.event;

import android.support.v4.app.Fragment;

/**
 * Asks MainActivity to show a fragment. Without a back stack entry the fragment becomes the root
 * screen, as MainActivity.openFragment(Fragment) does.
 */
public class OpenFragmentEvent {

    private final Fragment _fragment;
    private final boolean _withBackStack;

    public Fragment getFragment() {
        return _fragment;
    }

    public boolean isWithBackStack() {
        return _withBackStack;
    }

    /**
     * The one-argument form passes false, so it always opens the fragment without a back stack
     * entry.
     */
    public OpenFragmentEvent(Fragment fragment) {
        this(fragment, false);
    }

    public OpenFragmentEvent(Fragment fragment, boolean withBackStack) {
        _fragment = fragment;
        _withBackStack = withBackStack;
    }
}
