/*
 * Slides tab content in and out when a TabHost switches tabs, choosing the direction by comparing
 * the new tab index with the index saved on the previous change. An optional wrapped listener is
 * told of the change first. The incoming and outgoing views are then animated, and both are saved
 * for the next call.
 */
package com.pelnonix.schoolinfocore.view;

import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.pelnonix.schoolinfocore.R;

public class AnimatedTabHostListener implements TabHost.OnTabChangeListener {
	private View previousView;
	private final TabHost tabHost;
	/**
	 * Index of the tab shown after the last change. It starts at the int default of 0, so a first
	 * move to any tab above 0 slides in from the right.
	 */
	private int currentTab;
	private TabHost.OnTabChangeListener tabChangeListener;

	public AnimatedTabHostListener(TabHost tabHost) {
		this.tabHost = tabHost;
	    previousView = tabHost.getCurrentView();
	}
	
	public AnimatedTabHostListener(TabHost tabHost, TabHost.OnTabChangeListener listener) {
		this.tabHost = tabHost;
		previousView = tabHost.getCurrentView();
		tabChangeListener = listener;
	}

	@Override
	public void onTabChanged(final String tabId) {
		if(tabChangeListener != null) {
			tabChangeListener.onTabChanged(tabId);
		}
		
	    View currentView = tabHost.getCurrentView();
	    
	    if(previousView != null && currentView != null) {
	    	// A higher index than before slides the new view in from the right. An equal or lower
	    	// index slides it in from the left, e.g. going from tab 2 to tab 1.
	    	if (tabHost.getCurrentTab() > currentTab) {
	    		currentView.startAnimation(AnimationUtils.loadAnimation(this.tabHost.getContext(), R.anim.slide_in_right));
	    		previousView.startAnimation(AnimationUtils.loadAnimation(this.tabHost.getContext(), R.anim.slide_out_left));
	    		
	    	} else {
	    		currentView.startAnimation(AnimationUtils.loadAnimation(this.tabHost.getContext(), R.anim.slide_in_left));
	    		previousView.startAnimation(AnimationUtils.loadAnimation(this.tabHost.getContext(), R.anim.slide_out_right));
	    	}
	    }
	    
	    previousView = currentView;
	    currentTab = tabHost.getCurrentTab();
	}
}
