/*
 * Subclass that carries out the annotations of PortalExternalSchoolsFragment: it reads the
 * filterText argument, looks up the service, adapter and theme beans, binds the four views, and
 * routes the background and UI-thread methods to executors. onCreate installs its own view-change
 * notifier while init_ runs, so this fragment registers as a listener on it. onViewCreated later
 * notifies that listener, which binds the views and calls the after-views hook. The after-inject
 * hook therefore runs during onCreate, before any view exists. A static builder creates instances
 * with their arguments set.
 */
package com.pelnonix.schoolinfocore.fragment.portal;

import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ExternalSchoolAdapter_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ExternalSchoolService_;
import com.pelnonix.schoolinfocore.widget.HorizontalPicker;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PortalExternalSchoolsFragment_ extends PortalExternalSchoolsFragment implements HasViews, OnViewChangedListener {

    /**
     * Bundle key shared by the builder's filterText setter and injectFragmentArguments_.
     */
    public static final String FILTER_TEXT_ARG = "filterText";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The previous notifier is put back after super.onCreate, so only registrations made in
        // between attach to this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the beans are assigned and the after-inject hook has run
        // before the base class's onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so view lookups at those times
        // leave the fields null.
        return (this.contentView_ == null)
                ?null
                :((T) this.contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the annotated layout only when the superclass supplies no view.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_external_schools, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references to the destroyed view hierarchy; onViewChanged fills them again
        // when a new view is created.
        contentView_ = null;
        searchView = null;
        statePicker = null;
        schoolListView = null;
        emptyView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier installed in onCreate, so the notifyViewChanged call in
        // onViewCreated reaches onViewChanged.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        externalSchoolService = ExternalSchoolService_.getInstance_(getActivity());
        externalSchoolAdapter = ExternalSchoolAdapter_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        // Called last, so every bean it uses is already assigned.
        afterInjectPortalExternalSchoolsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        searchView = ((SearchView) hasViews.internalFindViewById(R.id.externalSchoolSearchView));
        statePicker = ((HorizontalPicker) hasViews.internalFindViewById(R.id.externalSchoolStatePicker));
        schoolListView = ((FastScrollRecyclerView) hasViews.internalFindViewById(R.id.externalSchoolListView));
        emptyView = ((LinearLayout) hasViews.internalFindViewById(R.id.externalSchoolEmptyView));
        // Views are assigned first because the after-views hook uses them.
        afterViewsPortalExternalSchoolsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = this.getArguments();
        // A missing bundle or key leaves filterText null, which the base class treats as no
        // initial query.
        if (args != null) {
            if (args.containsKey(FILTER_TEXT_ARG)) {
                filterText = args.getString(FILTER_TEXT_ARG);
            }
        }
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, PortalExternalSchoolsFragment> {


        @Override
        public PortalExternalSchoolsFragment build() {
            PortalExternalSchoolsFragment_ fragment_ = new PortalExternalSchoolsFragment_();
            // args is the builder's bundle; filterText(...) must be called before build for the
            // value to reach the fragment.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ filterText(String filterText) {
            args.putString(FILTER_TEXT_ARG, filterText);
            return this;
        }
    }

    @Override
    protected void setupStatePicker(final String[] states) {
        // Posts the picker setup to the UI thread with no delay, since getStates calls it from a
        // background task.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PortalExternalSchoolsFragment_.super.setupStatePicker(states);
            }
        }, 0L);
    }

    @Override
    protected void filterItems(final String query) {
        // Runs the filtering on a background executor; any Throwable is passed to the default
        // uncaught-exception handler for the current thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    PortalExternalSchoolsFragment_.super.filterItems(query);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void getStates() {
        // Same wrapping as filterItems, so the state scan also runs off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    PortalExternalSchoolsFragment_.super.getStates();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
