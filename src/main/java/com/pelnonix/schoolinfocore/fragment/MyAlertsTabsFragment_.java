/*
 * Wires MyAlertsTabsFragment into the fragment lifecycle through AndroidAnnotations. onCreate
 * reads the title argument, fetches the five service instances and calls the after-inject hook,
 * which starts the background load; onViewCreated then binds the tab strip and pager and runs the
 * after-views hooks. loadMyAlerts is sent to a background thread and loadMyAlertsFinished to the
 * main thread. As a result, the base load, which calls loadMyAlertsFinished from its worker
 * thread, reaches the UI code on the main thread. Instances come from FragmentBuilder_.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyAlertsTabsFragment_
    extends MyAlertsTabsFragment
    implements HasViews, OnViewChangedListener
{

    public final static String TITLE_ARG = "title";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier swap makes init_ register this fragment on its own notifier, and the old
        // one is restored right after.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Returns null whenever no view exists, for example after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflated unattached only when the base class returns no view; the fragment manager
            // attaches it.
            contentView_ = inflater.inflate(R.layout.fragment_my_alerts_contacts, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clearing these keeps the destroyed views from being held. tabAdapter is kept and reused
        // by the next view setup.
        slidingTabs = null;
        tabsViewPager = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        restService = RestService_.getInstance_(getActivity());
        // Runs after every service is set, because the hook's loadMyAlerts uses the rest service
        // and the organization manager.
        myAlertsTabFragmentAfterInject();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyAlertsTabsFragment_.FragmentBuilder_ builder() {
        return new MyAlertsTabsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        slidingTabs = ((TabLayout) hasViews.internalFindViewById(R.id.slidingTabs));
        tabsViewPager = ((ViewPager) hasViews.internalFindViewById(R.id.tabsViewPager));
        // Base view setup runs first, then the tab setup, which needs slidingTabs and
        // tabsViewPager already bound.
        afterViewsContentFragmentBase();
        myAlertsTabFragmentAfterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    protected void loadMyAlertsFinished(final MyAlerts myAlerts) {
        // Queues the base method on the main thread. The background load calls this override, so
        // the widget updates happen on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyAlertsTabsFragment_.super.loadMyAlertsFinished(myAlerts);
            }

        }
        , 0);
    }

    protected void loadMyAlerts() {
        // The base load runs on a background thread; a Throwable escaping it goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MyAlertsTabsFragment_.super.loadMyAlerts();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<MyAlertsTabsFragment_.FragmentBuilder_, MyAlertsTabsFragment>
    {


        @Override
        public MyAlertsTabsFragment build() {
            MyAlertsTabsFragment_ fragment_ = new MyAlertsTabsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public MyAlertsTabsFragment_.FragmentBuilder_ title(String title) {
            // Stored under the same key that injectFragmentArguments_ reads as TITLE_ARG.
            args.putString("title", title);
            return this;
        }

    }

}
