/*
 * Extends the navigation drawer fragment with AndroidAnnotations wiring. onCreate assigns the menu
 * adapter and three services from their getInstance_ factories, then runs the after-inject hook.
 * When onViewCreated fires, the notifier calls onViewChanged, which binds the menu list and runs
 * the after-views hook. Drawer enable and disable calls are moved onto the main thread, and the
 * static builder creates instances that carry an arguments bundle.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.MenuAdapter_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.view.HeaderListView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class NavigationDrawerFragment_ extends NavigationDrawerFragment implements HasViews, OnViewChangedListener {

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one, so the static register call in init_
        // attaches to it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the parent's onCreate already sees the adapter
        // and services assigned.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView and after onDestroyView, so lookups outside that window
        // return null.
        return (contentView_ == null)?null:(T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Used only when the parent supplies no view. attachToRoot is false because the
            // fragment manager adds the returned view to the container itself.
            contentView_ = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Dropped so a destroyed view is not kept alive. onViewChanged binds it again for the next
        // view.
        menuListView =  null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        menuAdapter = MenuAdapter_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        afterInjectNavigationDrawerFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A null result means the layout lacks that id. A view of another type would fail this
        // cast.
        menuListView = ((HeaderListView) hasViews.internalFindViewById(R.id.navigationFragmentListView));
        afterViewsNavigationDrawerFragment();
    }

    @Override
    public void disableDrawer() {
        // Queued to the main thread with no delay, so any thread may call this and the drawer
        // change happens asynchronously.
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                NavigationDrawerFragment_.super.disableDrawer();
            }

        }
                , 0L);
    }

    @Override
    public void enableDrawer() {
        UiThreadExecutor.runTask("", new Runnable() {

            @Override
            public void run() {
                NavigationDrawerFragment_.super.enableDrawer();
            }

        }
                , 0L);
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, NavigationDrawerFragment> {


        @Override
        public NavigationDrawerFragment build() {
            // Builds the subclass so the wiring above applies, and hands it the arguments
            // collected by the builder.
            NavigationDrawerFragment_ fragment_ = new NavigationDrawerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
