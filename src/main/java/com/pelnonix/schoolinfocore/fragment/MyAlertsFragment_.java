/*
 * Wires MyAlertsFragment into the Android fragment lifecycle through AndroidAnnotations. During
 * onCreate it reads the title argument, fetches the service and adapter instances from their
 * getInstance_ factories, and runs the after-inject hook. Once the view exists, it binds the
 * widget fields, hooks up the alerts switch and runs the after-views hooks. The overridden async
 * methods move each base implementation onto a background thread or the main thread, so callers
 * never pick the thread themselves. View fields are cleared in onDestroyView and bound again on
 * the next onViewCreated; instances are made through FragmentBuilder_.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.NewsfeedCategorySubscriptionAdapter_;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyAlertsFragment_
    extends MyAlertsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Key under which FragmentBuilder_.title stores the title and injectFragmentArguments_ reads
     * it back.
     */
    public final static String TITLE_ARG = "title";
    /**
     * Root view from onCreateView. It is null before that call and after onDestroyView, and
     * internalFindViewById depends on it.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in so that the registration inside init_ lands on this
        // fragment's own notifier. The previous one is restored afterwards so that views or
        // fragments created later are not registered here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so the fields and the after-inject hook are ready
        // when the base class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Before the view is created, or after it is destroyed, every lookup yields null, so
        // onViewChanged would bind null fields.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class wins. Only when it returns null is fragment_my_alerts
        // inflated, unattached, because the fragment manager attaches it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_my_alerts, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Widget references are dropped so the destroyed view hierarchy is not held while the
        // fragment instance lives on.
        super.onDestroyView();
        contentView_ = null;
        myAlertsContainer = null;
        myAlertsEnableContainer = null;
        myAlertsCategoriesContainer = null;
        myAlertsCategories = null;
        myAlertsEnable = null;
        myAlertsEnableLabel = null;
        categoryInfoText = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        restService = RestService_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        firebaseTokenService = FirebaseTokenService_.getInstance_(getActivity());
        categorySubscriptionAdapter = NewsfeedCategorySubscriptionAdapter_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        // The hook runs last, after the title and every service field are set.
        afterInjectMyAlertsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Calls onViewChanged with this fragment, which binds the widget fields from contentView_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static MyAlertsFragment_.FragmentBuilder_ builder() {
        return new MyAlertsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        myAlertsContainer = ((RelativeLayout) hasViews.internalFindViewById(R.id.myAlertsContainer));
        myAlertsEnableContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.myAlertsEnableContainer));
        myAlertsCategoriesContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.myAlertsCategoriesContainer));
        myAlertsCategories = ((ListView) hasViews.internalFindViewById(R.id.myAlertsCategories));
        myAlertsEnable = ((Switch) hasViews.internalFindViewById(R.id.myAlertsEnable));
        myAlertsEnableLabel = ((TextView) hasViews.internalFindViewById(R.id.myAlertsEnableLabel));
        categoryInfoText = ((TextView) hasViews.internalFindViewById(R.id.myAlertsCategoryInfoText));
        // The listener is attached only when the layout has the switch. It calls enableClick on
        // each checked-state change, whether that comes from a tap or from setChecked in code.
        if (myAlertsEnable!= null) {
            myAlertsEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    MyAlertsFragment_.this.enableClick();
                }

            }
            );
        }
        // Base-class view setup runs before this fragment's own after-views hook, so that hook can
        // rely on it.
        afterViewsContentFragmentBase();
        afterViewsMyAlertsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // A missing key leaves title untouched instead of setting it to null.
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    protected void setCategoryInfoText(final boolean enabled) {
        // Queues the base implementation on the main thread with no delay, so background work can
        // call it to update views.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyAlertsFragment_.super.setCategoryInfoText(enabled);
            }

        }
        , 0);
    }

    protected void checkIfSubscribedDone(final boolean isSubscribed) {
        // Same main-thread hand-off, so the subscription check result reaches the widgets on the
        // UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyAlertsFragment_.super.checkIfSubscribedDone(isSubscribed);
            }

        }
        , 0);
    }

    protected void subscribeDone(final ApiOperationResult result) {
        // Same main-thread hand-off for the result of a subscribe call.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MyAlertsFragment_.super.subscribeDone(result);
            }

        }
        , 0);
    }

    protected void checkIfSubscribed() {
        // Runs the base check on a background thread. Any Throwable it throws is handed to the
        // default uncaught-exception handler instead of being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MyAlertsFragment_.super.checkIfSubscribed();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    protected void subscribe(final boolean subscribe, final Integer orgId) {
        // Same background hand-off as checkIfSubscribed; the flag and orgId, which may be null,
        // pass through unchanged.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    MyAlertsFragment_.super.subscribe(subscribe, orgId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Creates MyAlertsFragment_ instances, so injection and view binding take place, with the
     * accumulated bundle set as the fragment's arguments.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<MyAlertsFragment_.FragmentBuilder_, MyAlertsFragment>
    {


        @Override
        public MyAlertsFragment build() {
            MyAlertsFragment_ fragment_ = new MyAlertsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public MyAlertsFragment_.FragmentBuilder_ title(String title) {
            // The literal matches TITLE_ARG, so the value reaches the title field in
            // injectFragmentArguments_.
            args.putString("title", title);
            return this;
        }

    }

}
