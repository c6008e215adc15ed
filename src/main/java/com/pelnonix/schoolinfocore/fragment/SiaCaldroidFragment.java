package com.pelnonix.schoolinfocore.fragment;

import com.roomorama.caldroid.CaldroidFragment;

/**
 * The Caldroid month grid embedded as a child fragment by the events and assignments screens. They
 * configure it through the Caldroid arguments and mark days with setTextColorForDate.
 */
public class SiaCaldroidFragment extends CaldroidFragment {
}
