/*
 * Supplies the wiring EventsFragment relies on: it finds beans and fragment arguments in onCreate,
 * inflates and binds the views, and then calls the after-views methods. It also moves setup,
 * enableFilter, presentSelectedDayEvents and onCalendarsChangedDone onto the UI thread and
 * initEventListData onto a background thread. Instances come from FragmentBuilder_, which puts the
 * title into the arguments that onCreate reads back.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.EventAdapter_;
import com.pelnonix.schoolinfocore.adapter.GroupedEventAdapter_;
import com.pelnonix.schoolinfocore.infrastructure.FileService_;
import com.pelnonix.schoolinfocore.infrastructure.SiaRecyclerViewFilterHandler_;
import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventsFragment_
    extends EventsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument key shared by the builder's title method and injectFragmentArguments_.
     */
    public final static String TITLE_ARG = "title";
    /**
     * Collects this fragment as the listener for its own view-binding notifications.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in only while init_ runs, so the registration inside it goes to
        // this fragment's notifier; the previous one is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    /**
     * Returns null before onCreateView or after onDestroyView, when no content view is held.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to inflating fragment_events when the parent class supplies no view.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_events, container, false);
        }
        return contentView_;
    }

    /**
     * Clearing the bound views after destruction is what lets setup() detect through a null
     * eventsRoot that the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        eventsRoot = null;
        selectedDateEventsListView = null;
        selectedDateEmptyView = null;
        eventsListView = null;
        eventListEmptyView = null;
        eventFilter = null;
        eventFilterContainer = null;
    }

    /**
     * Beans are looked up through the host activity, so this requires the fragment to be attached
     * when onCreate runs.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        eventAdapter = EventAdapter_.getInstance_(getActivity());
        eventListAdapter = GroupedEventAdapter_.getInstance_(getActivity());
        filterHandler = SiaRecyclerViewFilterHandler_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        fileService = FileService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the views and runs the after-views methods.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static EventsFragment_.FragmentBuilder_ builder() {
        return new EventsFragment_.FragmentBuilder_();
    }

    /**
     * Binds each field from the content view, then runs the base class's after-views step before
     * this fragment's own, so the base setup is done first.
     */
    public void onViewChanged(HasViews hasViews) {
        eventsRoot = ((LinearLayout) hasViews.internalFindViewById(R.id.eventsRoot));
        selectedDateEventsListView = ((RecyclerView) hasViews.internalFindViewById(R.id.selectedDateEvents));
        selectedDateEmptyView = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.selectedDateEmptyView));
        eventsListView = ((RecyclerView) hasViews.internalFindViewById(R.id.eventsListView));
        eventListEmptyView = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.eventsListEmptyView));
        eventFilter = ((SearchView) hasViews.internalFindViewById(R.id.eventFilter));
        eventFilterContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.eventFilterContainer));
        afterViewsContentFragmentBase();
        afterViewsEventsFragment();
    }

    /**
     * Copies the title argument into the title field only when the key is present, so a builder
     * without a title leaves title unchanged.
     */
    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    /**
     * Maps the actionSubscribe menu item to actionSubscribeSelected and passes any other item to
     * the parent class.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.actionSubscribe) {
            actionSubscribeSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This and the three similar overrides below hand the parent call to UiThreadExecutor with no
     * delay, so the view work runs on the main thread.
     */
    @Override
    protected void enableFilter() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EventsFragment_.super.enableFilter();
            }
        }, 0L);
    }

    @Override
    protected void onCalendarsChangedDone(final CalendarDataNode updatedCalendar) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EventsFragment_.super.onCalendarsChangedDone(updatedCalendar);
            }
        }, 0L);
    }

    @Override
    protected void setup() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EventsFragment_.super.setup();
            }
        }, 0L);
    }

    @Override
    protected void presentSelectedDayEvents(final int year, final int month, final int day) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                EventsFragment_.super.presentSelectedDayEvents(year, month, day);
            }
        }, 0L);
    }

    @Override
    protected void initEventListData() {
        // The parent method runs on BackgroundExecutor, and any Throwable is passed to the default
        // uncaught-exception handler instead of being lost on that thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    EventsFragment_.super.initEventListData();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Builds EventsFragment_ instances whose arguments carry the title read back in onCreate.
     */
    @SuppressWarnings("unchecked")
    public static class FragmentBuilder_
        extends FragmentBuilder<EventsFragment_.FragmentBuilder_, EventsFragment>
    {


        /**
         * Creates the subclass, not the plain EventsFragment, so the wiring above applies to every
         * built fragment.
         */
        @Override
        public EventsFragment build() {
            EventsFragment_ fragment = new EventsFragment_();
            fragment.setArguments(args);
            return fragment;
        }

        /**
         * Returns the builder itself so calls can be chained before build().
         */
        public EventsFragment_.FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
