/*
 * Shows events as a list grouped by day, with a header row for each day, and filters that list by
 * text. refreshItems runs in the background and turns events into header and item rows through
 * groupEvents. It then hands the rows to showList or showEmptyView on the UI thread and runs the
 * ready callback. originalItems keeps every grouped row, while filteredItems holds what is on
 * screen. The filter matches against originalItems and regroups the matching events, so each
 * visible event sits under every day it spans. Header rows use the organization's navbar colors,
 * and event rows use cell views.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.SiaRecyclerViewAdapterBase;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellLongClickListener;
import com.pelnonix.schoolinfocore.comparator.EventDataNodeComparator;
import com.pelnonix.schoolinfocore.model.dto.v2.EventDataNode;
import com.pelnonix.schoolinfocore.model.local.EventListGroupHeader;
import com.pelnonix.schoolinfocore.model.local.EventListGroupItem;
import com.pelnonix.schoolinfocore.model.local.EventListItem;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell_;
import com.pelnonix.schoolinfocore.viewholder.EventGroupHeaderViewHolder;
import com.pelnonix.schoolinfocore.viewholder.SiaCellViewHolder;
import com.pelnonix.schoolinfocore.viewholder.SiaViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.DurationFieldType;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

@EBean
public class GroupedEventAdapter extends SiaRecyclerViewAdapterBase<SiaViewHolder> implements Filterable, StickyHeaderHandler {
    //region Vars
    public static final int VIEW_TYPE_HEADER = 0;
    /**
     * getItemViewType returns each row's getViewType, so those values must match these constants;
     * any other value is given an event cell.
     */
    public static final int VIEW_TYPE_ITEM = 1;

    /**
     * Header text: full weekday name, a dash, the full month name, the day without padding, a
     * comma and the four-digit year.
     */
    private static final DateTimeFormatter formatter = DateTimeFormat.forPattern("EEEE - MMMM d, yyyy");

    /**
     * All grouped rows from the last showList; the filter always starts from this list.
     */
    private final List<EventListItem> originalItems = new ArrayList<>();
    /**
     * Rows on screen; positions, view types, the item count and getAdapterData all read this list,
     * and each change is followed by notifyDataSetChanged.
     */
    private final List<EventListItem> filteredItems = new ArrayList<>();
    private final EventFilter filter = new EventFilter();
    private ISiaCellClickListener siaCellClickListener;
    private ISiaCellLongClickListener siaCellLongClickListener;

    @Bean
    protected OrganizationManager organizationManager;
    @RootContext
    protected Context context;
    //endregion

    //region Setter
    public void setSiaCellClickListener(final ISiaCellClickListener listener){
        siaCellClickListener = listener;
    }

    public void setSiaCellLongClickListener(final ISiaCellLongClickListener listener){
        siaCellLongClickListener = listener;
    }
    //endregion

    //region Refresh
    @Background
    public void refreshItems(final List<EventDataNode> items){
        // showEmptyView leaves both row lists as they were.
        if(items == null || items.size() == 0){
            showEmptyView();
        }
        else{
            final List<EventListItem> itemList = groupEvents(items);

            showList(itemList);
        }

        if(onAdapterReadyCallback != null){
            // Runs on this background thread right after the UI work is posted, so it can run
            // before showList or showEmptyView has finished.
            onAdapterReadyCallback.run();
        }
    }

    private List<EventListItem> groupEvents(final List<EventDataNode> events) {
        // TreeMap compares DateTime keys by instant, so events whose day starts at the same
        // instant share one group, and groups come out earliest day first.
        final Map<DateTime, List<EventDataNode>> allEvents = new TreeMap<>();

        for (final EventDataNode event : events) {
            final DateTime startDay = event.getStart().withTimeAtStartOfDay();

            // Whole days from the start of the start day to the end; an event without an end
            // counts as zero extra days. Example: a start at 9:00 on day 1 and an end at 10:00 on
            // day 3 give 2, so the loop files the event under days 1, 2 and 3. An end before the
            // start day gives a negative count, and the event lands in no group.
            final int spanDays = Days.daysBetween(startDay, event.getEnd() != null ? event.getEnd() : startDay).getDays();

            for (int currentDayIndex = 0; currentDayIndex <= spanDays; currentDayIndex++) {
                // Adds whole calendar days to the start-of-day value, so each key is the start of
                // a later day in the event's zone.
                final DateTime spannedDay = startDay.withFieldAdded(DurationFieldType.days(), currentDayIndex);
                if (allEvents.containsKey(spannedDay)) {
                    allEvents.get(spannedDay).add(event);
                } else {
                    final List<EventDataNode> eventDataNodes = new ArrayList<>();
                    eventDataNodes.add(event);
                    allEvents.put(spannedDay, eventDataNodes);
                }
            }
        }

        final List<EventListItem> itemList = new ArrayList<>();

        //produce grouped list
        for (final Map.Entry<DateTime, List<EventDataNode>> dateEventEntry : allEvents.entrySet()) {
            //add header
            final DateTime date = dateEventEntry.getKey();
            // One header per day in chronological order, followed directly by that day's events.
            final EventListGroupHeader eventListGroupHeader = new EventListGroupHeader(date.toString(formatter));
            itemList.add(eventListGroupHeader);

            //add items
            final List<EventDataNode> groupedEvents = dateEventEntry.getValue();
            // Sorts in place with EventDataNodeComparator; each list was created in this method,
            // so the caller's list order is untouched.
            Collections.sort(groupedEvents, new EventDataNodeComparator());

            for (final EventDataNode groupedEvent : groupedEvents) {
                // A multi-day event gets one item row under each of its days, and all of them wrap
                // the same EventDataNode instance.
                final EventListGroupItem eventListGroupItem = new EventListGroupItem(groupedEvent);
                itemList.add(eventListGroupItem);
            }
        }
        return itemList;
    }

    @UiThread
    protected void showEmptyView(){
        if(recyclerView != null){
            // Drops cached holders so that rows from the old data are not reused.
            recyclerView.getRecycledViewPool().clear();
        }

        notifyDataSetChanged();

        ((View)recyclerView.getParent()).setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    @UiThread
    protected void showList(final List<EventListItem> items){
        emptyView.setVisibility(View.GONE);
        ((View)recyclerView.getParent()).setVisibility(View.VISIBLE);

        // Both lists get the same rows, which drops any earlier filter result until the filter
        // runs again.
        originalItems.clear();
        filteredItems.clear();

        originalItems.addAll(items);
        filteredItems.addAll(items);

        notifyDataSetChanged();
    }
    //endregion

    //region SiaAdapterOverrides
    @Override
    public int getItemViewType(final int position) {
        return filteredItems.get(position).getViewType();
    }

    @Override
    public SiaViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        if (viewType == VIEW_TYPE_ITEM) {
            return new SiaCellViewHolder(SiaCell_.build(context));
        } else if (viewType == VIEW_TYPE_HEADER) {
            final LayoutInflater layoutInflater = LayoutInflater.from(context);
            final View view = layoutInflater.inflate(R.layout.event_group_header, parent, false);
            // Header holders receive the navbar colors when they are created, so a theme change
            // reaches only headers created after it.
            return new EventGroupHeaderViewHolder(view, organizationManager.getAppTheme().getNavbarColor(), organizationManager.getAppTheme().getNavbarTextColor());
        } else{
            // Any unknown view type falls back to an event cell.
            return new SiaCellViewHolder(SiaCell_.build(context));
        }
    }

    @Override
    public void onBindViewHolder(final SiaViewHolder holder, final int position) {
        holder.setDisableAnimation(true);

        final EventListItem item = filteredItems.get(position);

        if (holder instanceof SiaCellViewHolder){
            SiaCellViewHolder siaCellViewHolder = (SiaCellViewHolder)holder;

            // The same click and long-click listeners serve every event cell; they are read at
            // bind time.
            siaCellViewHolder.bind(item, siaCellClickListener, siaCellLongClickListener);
        } else if (holder instanceof EventGroupHeaderViewHolder) {
            EventGroupHeaderViewHolder eventGroupHeaderViewHolder = (EventGroupHeaderViewHolder)holder;

            // Header holders receive only EventListGroupHeader rows, because that row class
            // reports the header view type.
            eventGroupHeaderViewHolder.bind((EventListGroupHeader) item);
        }
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }
    //endregion

    //region Filterable
    @Override
    public Filter getFilter() {
        return filter;
    }
    //endregion

    //region CoreAdapter Overrides
    public int countAllItems(){
        // Counts every grouped row, headers included, and ignores the current filter.
        return originalItems.size();
    }

    @Override
    public List<?> getAdapterData() {
        return filteredItems;
    }
    //endregion

    //region Classes
    private class EventFilter extends Filter{

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercased and trimmed, so text that is only whitespace counts as empty and restores
            // every row.
            final String filterString = constraint.toString().toLowerCase().trim();

            final FilterResults results = new FilterResults();

            if(StringUtils.isNullOrEmpty(filterString)){
                // Passes originalItems itself, not a copy; publishResults builds a new list from
                // it.
                results.values = originalItems;
                results.count = originalItems.size();
            }
            else{
                final List<EventListItem> matchingItems = new ArrayList<>();

                applyFilter(matchingItems, originalItems, filterString);

                results.values = matchingItems;
                results.count = matchingItems.size();
            }

            return results;
        }

        private void applyFilter(final List<EventListItem> filteredList, final List<EventListItem> list, final String filterString) {
            if (list == null) {
                return;
            }

            for (final EventListItem item : list) {
                //determine whether the item / header contains the filter
                final boolean containerMatches = item.matchesFilter(filterString);

                if (containerMatches) {
                    filteredList.add(item);
                }
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if(results.values != null) {
                // Both branches of performFiltering produce an ArrayList of rows, which this cast
                // relies on.
                final List<EventListItem> filtered = (ArrayList<EventListItem>) results.values;
                // Row animation is switched off before the displayed rows are replaced.
                animationAdapter.setEnableAnimation(false);
                if(filtered.size() > 0){
                    List<EventDataNode> events = new ArrayList<>();
                    // An identity set keeps one copy of each EventDataNode instance. A two-day
                    // event appears as two item rows, becomes one event here, and regrouping then
                    // places it under both days again; without the set, each day would show it
                    // twice.
                    Set<EventDataNode> seenEvents = Collections.newSetFromMap(new IdentityHashMap<EventDataNode, Boolean>());
                    for (EventListItem listItem : filtered) {
                        if (listItem instanceof  EventListGroupItem){
                            EventDataNode event = ((EventListGroupItem) listItem).getEvent();
                            if (seenEvents.add(event)) {
                                events.add(event);
                            }
                        }
                    }
                    // Regrouping rebuilds the headers, so a day's header appears only when at
                    // least one of that day's events matched; a header that matched on its own is
                    // not shown.
                    List<EventListItem> regroupedItems = groupEvents(events);
                    filteredItems.clear();
                    filteredItems.addAll(regroupedItems);
                    notifyDataSetChanged();
                }
                else{
                    filteredItems.clear();
                    // With no matches, a single header row carries the no-result text, and the
                    // list stays visible instead of switching to the empty view.
                    EventListGroupHeader eventListGroupHeader = new EventListGroupHeader(context.getString(R.string.no_result));
                    filteredItems.add(eventListGroupHeader);

                    if(recyclerView != null){
                        recyclerView.getRecycledViewPool().clear();
                    }

                    notifyDataSetChanged();
                }
            }
        }
    }
    //endregion
}
