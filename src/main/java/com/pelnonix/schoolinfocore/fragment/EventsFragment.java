/*
 * Shows one calendar's events in two tabs: a month grid that marks days with events and lists the
 * selected day's events, and a grouped, searchable list of events that have not yet ended. After
 * the views are bound, setup() builds the tabs, attaches the calendar, connects both adapters and
 * starts a background pass that filters upcoming events into the grouped list. Month event lists
 * are cached in eventsMonthly and read by both highlighting and the selected-day list. While
 * resumed, the fragment listens on the bus for calendar changes and answers by opening a fresh
 * copy of itself for the updated calendar.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.roomorama.caldroid.CaldroidListener;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.EventAdapter;
import com.pelnonix.schoolinfocore.adapter.GroupedEventAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.event.OpenFragmentEvent;
import com.pelnonix.schoolinfocore.event.content.CalendarsChangedEvent;
import com.pelnonix.schoolinfocore.infrastructure.FeatureChecker;
import com.pelnonix.schoolinfocore.infrastructure.FileService;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.infrastructure.SiaRecyclerViewFilterHandler;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.EventDataNode;
import com.pelnonix.schoolinfocore.model.local.EventListGroupItem;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.util.DataNodeUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.TabUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.AnimatedTabHostListener;
import com.pelnonix.schoolinfocore.view.SiaCell;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;
import com.pelnonix.schoolinfocore.view.recyclerview.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.joda.time.DateTime;

@EFragment(R.layout.fragment_events)
public class EventsFragment extends ContentFragmentBase implements TabHost.OnTabChangeListener {

    /**
     * Source of all events shown; set through setParentCalendar before the views are set up, and
     * null makes the list loading, month caching and subscribe menu do nothing.
     */
    private CalendarDataNode parentCalendar;
    @Bean
    protected FileService fileService;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected AppThemeService appThemeService;

    /**
     * Per-month event cache keyed by getMonthKey. A missing key means the month has not been
     * loaded yet, so presentSelectedDayEvents shows nothing for it.
     */
    private HashMap<String, List<EventDataNode>> eventsMonthly = new HashMap<>();
    private SiaCaldroidFragment caldroidFragment;
    @Bean
    protected EventAdapter eventAdapter;
    @Bean
    protected GroupedEventAdapter eventListAdapter;
    @Bean
    protected SiaRecyclerViewFilterHandler filterHandler;
    /**
     * Kept across setup() calls so a rebuilt calendar reopens on the last chosen month and day
     * instead of today.
     */
    private DateTime selectedDate;

    /**
     * Lives on the fragment instance, not the view, so only the first view creation of this
     * instance gets the delayed setup.
     */
    private boolean openedBefore;
    @ViewById(R.id.eventsListView)
    protected RecyclerView eventsListView;
    @ViewById(R.id.eventsRoot)
    protected LinearLayout eventsRoot;
    @ViewById(R.id.eventFilter)
    protected SearchView eventFilter;
    @ViewById(R.id.eventFilterContainer)
    protected SiaShadowLayout eventFilterContainer;
    private TabHost eventTabHost;
    @ViewById(R.id.eventsListEmptyView)
    protected SiaShadowLayout eventListEmptyView;
    @ViewById(R.id.selectedDateEvents)
    protected RecyclerView selectedDateEventsListView;

    @ViewById(R.id.selectedDateEmptyView)
    protected SiaShadowLayout selectedDateEmptyView;

    private String fragmentTitle = null;

    public void setFragmentTitle(String fragmentTitle) {
        this.fragmentTitle = fragmentTitle;
    }

    public void setParentCalendar(CalendarDataNode parentCalendar) {
        this.parentCalendar = parentCalendar;
    }

    /**
     * Shows the progress indicator, applies theme colours, then runs setup() and hides the
     * indicator again.
     */
    @AfterViews
    protected void afterViewsEventsFragment() {
        ProgressIntentReceiver.broadcastProgressShowIntent(this.mainActivity);
        appThemeService.setTheme(eventFilterContainer);
        appThemeService.setTheme(selectedDateEmptyView);
        appThemeService.setTheme(eventListEmptyView);
        if (organizationManager.getAppTheme().getListSeparatorColor() != null) {
            eventsListView.addItemDecoration(new SimpleDividerItemDecoration(mainActivity, organizationManager.getAppTheme().getListSeparatorColor()));
        }
        appThemeService.setThemeForSearchView(eventFilter);
        // A repeat view creation sets up at once, while the first one waits 600 ms before building
        // tabs and the calendar; setup() returns early if the views were torn down in the
        // meantime.
        if (openedBefore)
        {
            setup();
            ProgressIntentReceiver.broadcastProgressHideIntent(this.mainActivity);
        }
        else {
            openedBefore = true;
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setup();
                    ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
                }
            }, 600);
        }
    }

    /**
     * Shows the search box only when the grouped list holds at least 10 items, so with 9 items the
     * box stays hidden and focus goes to the list instead. The paused check stops view work after
     * onPause.
     */
    @UiThread
    protected void enableFilter(){
        if (paused) return;
        if (eventListAdapter != null && eventListAdapter.countAllItems() >= 10) {
            eventFilterContainer.setVisibility(View.VISIBLE);
            eventFilter.setActivated(true);
            eventFilter.onActionViewExpanded();
            eventFilter.setQueryHint(getString(R.string.search));
            eventFilter.setFocusable(true);
            eventFilter.setIconified(false);
            eventFilter.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String s) {
                    // Each keystroke re-filters the grouped list; returning false leaves the
                    // SearchView's default handling in place.
                    eventListAdapter.getFilter().filter(s);
                    return false;
                }
            });
            eventFilter.clearFocus();
        }else{
            Utils.setFocusDelayed(eventsListView);
        }
    }

    /**
     * Registering here and unregistering in onPause means calendar-change events reach this
     * fragment only while it is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        Bus.register(this);
        if(!StringUtils.isNullOrEmpty(fragmentTitle)){
            setToolBarTitle(fragmentTitle);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Bus.unregister(this);
    }

    /**
     * The menu is inflated only when the calendar has an iCal URL; actionSubscribeSelected repeats
     * the same check.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        if (parentCalendar == null || StringUtils.isNullOrEmpty(parentCalendar.getICalUrl())) return;
        inflater.inflate(R.menu.events, menu);
    }

    /**
     * Looks up this fragment's calendar by node id in the changed list and passes the match, or
     * null if there is none, to onCalendarsChangedDone.
     */
    @Subscribe
    public void onCalendarsChanged(CalendarsChangedEvent event) {
        if (parentCalendar == null) return;
        onCalendarsChangedDone((CalendarDataNode) DataNodeUtils.getDataNodeById(event.getItems(), parentCalendar.getNodeId()));
    }

    /**
     * Rather than updating in place, a new fragment with the same title and the updated calendar
     * is opened through the bus; a null calendar is ignored.
     */
    @UiThread
    protected void onCalendarsChangedDone(CalendarDataNode updatedCalendar) {
        if (updatedCalendar != null) {
            EventsFragment fragment = EventsFragment_.builder().title(title).build();
            fragment.setParentCalendar(updatedCalendar);
            Bus.post(new OpenFragmentEvent(fragment));
        }
    }

    @UiThread
    protected void setup() {
        // The view may be gone when the delayed run arrives, since onDestroyView clears the bound
        // views.
        if(eventsRoot == null) return;
        eventTabHost = (TabHost)eventsRoot.findViewById(android.R.id.tabhost);
        eventTabHost.setup();

        //Tab 1
        TabHost.TabSpec spec = eventTabHost.newTabSpec("Event_Tab_Calendar");
        TabWidget bottomBar = (TabWidget)eventTabHost.findViewById(android.R.id.tabs);
        appThemeService.setBottomBarBackground(bottomBar);
        spec.setContent(R.id.tab_one_container);
        Drawable calendarDrawable = ContextCompat.getDrawable(getContext(), R.drawable.bb_calendar);
        calendarDrawable.setColorFilter(organizationManager.getAppTheme().getBottomBarTintColor(), PorterDuff.Mode.SRC_IN);
        spec.setIndicator("", calendarDrawable);

        eventTabHost.addTab(spec);

        //Tab 2
        spec = eventTabHost.newTabSpec("Event_Tab_List");
        spec.setContent(R.id.tab_two_container);
        Drawable listDrawable = ContextCompat.getDrawable(getContext(), R.drawable.bb_list);
        listDrawable.setColorFilter(organizationManager.getAppTheme().getBottomBarTintColor(), PorterDuff.Mode.SRC_IN);
        spec.setIndicator("", listDrawable);
        eventTabHost.addTab(spec);
        TabUtils.setTabColors(eventTabHost, organizationManager.getAppTheme());


        /* Tab 1 content */
        // Setup caldroid fragment
        caldroidFragment = new SiaCaldroidFragment();
        Bundle args = new Bundle();
        args.putBoolean("squareTextViewCell", false);
        if(FeatureChecker.calendarStartsOnMonday(mainActivity)){
            args.putInt("startDayOfWeek", Calendar.MONDAY);
        }
        // Calendar.MONTH counts from 0, hence the +1 to match the 1-based getMonthOfYear used in
        // the other branch.
        Calendar cal = Calendar.getInstance();

        if(selectedDate == null) {
            args.putInt("month", cal.get(Calendar.MONTH) + 1);
            args.putInt("year", cal.get(Calendar.YEAR));
        }else{
            args.putInt("month", selectedDate.getMonthOfYear());
            args.putInt("year", selectedDate.getYear());
        }
        caldroidFragment.setArguments(args);

        caldroidFragment.setCaldroidListener(new CaldroidListener() {
            // Shows the tapped day's events, then stores it as the selection and marks it in the
            // grid.
            @Override
            public void onSelectDate(Date date, View view) {

                DateTime newDate = new DateTime(date.getTime());
                int year = newDate.getYear();
                int month = newDate.getMonthOfYear();
                int day = newDate.getDayOfMonth();
                presentSelectedDayEvents(year, month, day);
                selectedDate = newDate;
                caldroidFragment.setSelectedDates(newDate.toDate(), newDate.toDate());
            }

            // The first visit to a month fills the cache, which also highlights; later visits only
            // re-highlight from the cache.
            @Override
            public void onChangeMonth(int month, int year) {
                super.onChangeMonth(month, year);
                String monthLabel = getMonthKey(year, month);
                if (!eventsMonthly.containsKey(monthLabel)){
                    setEventForSelectedMonth(year, month);
                }else{
                    highlightEvents(year, month);
                }
            }
        });

        // Attach to this fragment
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.caldroidFragment, caldroidFragment);
        // The state-loss variant avoids an exception if the activity state was already saved,
        // which can happen because setup may run 600 ms after the view appears.
        transaction.commitAllowingStateLoss();

        // Taps on the selected-day list open event details under the tag "Event_" plus the node
        // id. Events reporting isEmpty are ignored.
        eventAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel model, SiaCell cell) {
                EventDataNode event = (EventDataNode)model;
                if(event.isEmpty()) return;

                EventDetailsFragment fragment = EventDetailsFragment_.builder().build();
                fragment.setEvent(event);
                mainActivity.openFragment(fragment, true, "Event_" + event.getNodeId());
            }
        });

        eventListAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel model, SiaCell cell) {
                // Only cells whose model is an EventListGroupItem open details; other models in
                // the grouped list are ignored.
                if (model instanceof  EventListGroupItem) {
                    EventListGroupItem eventListGroupItem = (EventListGroupItem)model;
                    EventDataNode event = eventListGroupItem.getEvent();
                    if (event.isEmpty()) return;

                    EventDetailsFragment fragment = EventDetailsFragment_.builder().build();
                    fragment.setEvent(event);
                    mainActivity.openFragment(fragment, true, "Event_" + event.getNodeId());
                }
            }
        });

        StickyLayoutManager stickyLayoutManager = new StickyLayoutManager(mainActivity, eventListAdapter);
        // enableFilter is passed as the callback, so the 10-item threshold is checked against
        // whatever the grouped adapter holds when it runs.
        eventListAdapter.initAdapter(eventsListView, stickyLayoutManager, eventListEmptyView, new Runnable() {
            @Override
            public void run() {
                enableFilter();
            }
        });

        eventAdapter.initAdapter(selectedDateEventsListView, selectedDateEmptyView);

        // Defaults to now on the first setup and marks that day before its events are shown.
        if (selectedDate == null)
            selectedDate = DateTime.now();
        caldroidFragment.setSelectedDates(selectedDate.toDate(), selectedDate.toDate());
        presentSelectedDayEvents(selectedDate.getYear(), selectedDate.getMonthOfYear(),
                selectedDate.getDayOfMonth());
        // Restores the saved tab choice. The tab listener is attached afterwards, so this switch
        // does not pass through that listener.
        if (preferencesManager.isEventListViewPreferred()) {
            eventTabHost.setCurrentTab(1);
            TabUtils.setTabColors(eventTabHost, organizationManager.getAppTheme());
        }
        eventTabHost.setOnTabChangedListener(new AnimatedTabHostListener(eventTabHost, this));
        initEventListData();
    }

    /**
     * Runs off the main thread. Keeps events whose end, or whose start when there is no end, lies
     * after now; an event with neither date is dropped.
     */
    @Background
    protected void initEventListData(){
        if(parentCalendar == null) return;
        List<EventDataNode> futureItems = new ArrayList<>();
        List<EventDataNode> items = parentCalendar.getEvents();
        if(items == null) return;

        for (EventDataNode item: items){
            DateTime itemDate = item.getEnd() != null? item.getEnd() : item.getStart();
            if ( itemDate != null && itemDate.isAfterNow()){
                futureItems.add(item);
            }
        }
        eventListAdapter.refreshItems(futureItems);
    }

    /**
     * The whole event list of the calendar is stored under the month's key, then that month is
     * highlighted and the progress indicator hidden.
     */
    protected void setEventForSelectedMonth(int year, int month) {
        if(parentCalendar == null) return;
        String key = getMonthKey(year, month);
        eventsMonthly.put(key, parentCalendar.getEvents());
        highlightEvents(year, month);
        ProgressIntentReceiver.broadcastProgressHideIntent(this.mainActivity);
    }

    /**
     * Walks the month day by day and colours each day that has at least one cached event.
     */
    private void highlightEvents(int year, int month) {
        DateTime day = Utils.getFirstDay(year, month);
        DateTime firstDayFollowingMonth = Utils.getLastDay(year, month).plusDays(1);
        /* Highlight dates having an event on them */
        while (true) {
            String monthLabel = getMonthKey(year, month);
            List<EventDataNode> events = getSelectedDateEvents(eventsMonthly.get(monthLabel), day);
            if (events != null && events.size() > 0) {
                caldroidFragment.setTextColorForDate(android.R.color.holo_red_dark, day.toDate());
            }

            day = day.plusDays(1);
            // Only the day of month is compared: if getFirstDay gives the 1st and getLastDay the
            // 30th, days 1 to 30 are checked, and the step to the next 1st matches the day after
            // the 30th and ends the loop.
            if (firstDayFollowingMonth.getDayOfMonth() == day.getDayOfMonth()) break;
        }

    }

    /**
     * Returns null for a null list and otherwise a new list, possibly empty, of the events
     * touching the given day.
     */
    private List<EventDataNode> getSelectedDateEvents(List<EventDataNode> events, DateTime startOfDate) {
        if (events == null) return null;

        List<EventDataNode> dateEvents = new ArrayList<>();
        // A day starting at 00:00:00 gives an end of 23:59:59 on the same date.
        DateTime endOfDay = startOfDate.plusDays(1).plusSeconds(-1);
        for (int i = 0; i < events.size(); i++) {
            EventDataNode event = events.get(i);
            DateTime start = event.getStart();
            DateTime end;

            // Events without a start are skipped, and an event without an end is treated as ending
            // at its start.
            if (start == null) continue;
            end = event.getEnd() == null? start : event.getEnd();

            // An event is kept if it starts inside the day, ends inside the day including at
            // endOfDay, or starts before and ends after the whole day.
            if ((startOfDate.equals(start) || start.isAfter(startOfDate)) &&
                    (start.isBefore(endOfDay)) || endOfDay.equals(end) ||
                    (startOfDate.equals(end) || end.isAfter(startOfDate)) &&
                            (end.isBefore(endOfDay) || endOfDay.equals(end)) ||
                    (start.isBefore(startOfDate) && end.isAfter(endOfDay))) {
                dateEvents.add(event);
            }

        }
        return dateEvents;
    }

    @UiThread
    protected void presentSelectedDayEvents(int year, int month, int day) {
        if (paused)
            return;

        // Nothing is shown until the month has been cached, because the day's events are picked
        // only from that cache.
        List<EventDataNode> monthEvents = eventsMonthly.get(getMonthKey(year, month));
        if (monthEvents == null) return;

        // The day is taken from midnight so getSelectedDateEvents covers the full day.
        DateTime newSelectedDate = new DateTime(year, month, day, 0, 0);
        List<EventDataNode> newEvents = getSelectedDateEvents(monthEvents, newSelectedDate);
        caldroidFragment.refreshView();
        eventAdapter.refreshItems(newEvents);
    }

    /**
     * Locale.US keeps the digits stable; there is no zero padding, so month 3 becomes "-3" rather
     * than "-03".
     */
    private String getMonthKey(int year, int month){
        return String.format(Locale.US, "%d-%d",year,month);
    }

    /**
     * Hands the calendar's iCal URL to fileService for download and opening, when a calendar with
     * a URL is present.
     */
    @OptionsItem
    protected void actionSubscribeSelected() {
        if(parentCalendar == null || StringUtils.isNullOrEmpty(parentCalendar.getICalUrl())) return;
        fileService.downloadAndOpenGeneralFile(parentCalendar.getICalUrl(), false);
    }

    // When user changes between tabs of this fragment
    @Override
    public void onTabChanged(String tabId) {
        // Saves whether the list tab is the active one so the next setup() reopens it, then
        // recolours the tabs for the new selection.
        if ("Event_Tab_List".equals(tabId)){
            preferencesManager.setEventListViewPreferred(true);
        }else{
            preferencesManager.setEventListViewPreferred(false);
        }
        TabUtils.setTabColors(eventTabHost, organizationManager.getAppTheme());
    }

    /**
     * Always reports an options menu; which items appear is still decided in onCreateOptionsMenu.
     */
    @Override
    protected boolean hasOptionsMenuInternal() {
        return true;
    }
}
