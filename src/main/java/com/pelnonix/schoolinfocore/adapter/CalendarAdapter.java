/*
 * Lists calendars and their events for a RecyclerView: either the root calendars from the content
 * manager, or the children of one chosen parent calendar. The initial load and the bus handler for
 * changed calendars both feed the private loadItems. It drops nodes that cannot show, may put a
 * synthetic all-events calendar first, and hands the result to refreshItems. Search runs through
 * the inner CalendarFilter, which walks calendars, their children and their events, then publishes
 * either a sorted, diffed list or a single empty placeholder. The instance registers with Bus on
 * construction, so onDestroy must run to unregister it.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.support.v7.util.DiffUtil;
import android.view.ViewGroup;
import android.widget.Filter;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.callback.CalendarDiffUtilCallback;
import com.pelnonix.schoolinfocore.comparator.CalendarDataNodeComparator;
import com.pelnonix.schoolinfocore.event.ContentUpToDateEvent;
import com.pelnonix.schoolinfocore.event.content.CalendarsChangedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.DataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.EmptyDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.EventDataNode;
import com.pelnonix.schoolinfocore.model.local.GetContentOnlineResult;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.util.DataNodeUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell_;
import com.pelnonix.schoolinfocore.viewholder.SiaCellViewHolder;
import com.pelnonix.schoolinfocore.viewholder.SiaViewHolder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EBean;
import org.greenrobot.eventbus.Subscribe;

@EBean
public class CalendarAdapter extends SiaCellAdapter<DataNode> {
    /**
     * Calendar whose children are shown; null means the root calendars are shown, and it picks the
     * branch taken in loadItems and onCalendarsUpdated.
     */
    private CalendarDataNode parentCalendar;

    /**
     * One filter instance and one comparator instance, handed out by getFilter and
     * getDataNodeComparator on every call.
     */
    private CalendarFilter calendarFilter = new CalendarFilter();
    private CalendarDataNodeComparator calendarDataNodeComparator = new CalendarDataNodeComparator();

    @Override
    public DiffUtil.Callback getDiffUtilCallback(List<DataNode> oldItems, List<DataNode> newItems) {
        return new CalendarDiffUtilCallback(oldItems, newItems);
    }

    @Override
    public Class<DataNode> getParameterClass() {
        return DataNode.class;
    }

    public CalendarAdapter() {
        // This registration is what lets onCalendarsUpdated receive CalendarsChangedEvent; it is
        // balanced by the unregister in onDestroy.
        Bus.register(this);
    }

    public CalendarDataNode getParentCalendar() {
        return parentCalendar;
    }

    public void setParentCalendar(CalendarDataNode parentCalendar) {
        this.parentCalendar = parentCalendar;
    }

    @Override
    public void loadItems() {
        // Only the root branch passes isRootLevel true, which is the only case in which the
        // all-events calendar can be built.
        if (parentCalendar != null) {
            loadItems(parentCalendar.getChildren(), false);
        } else {
            loadItems(contentManager.getCalendars(true), true);
        }
    }

    @Subscribe
    public void onCalendarsUpdated(CalendarsChangedEvent calendarsUpdated) {
        if (parentCalendar != null) {
            // Picks the updated copy of the shown parent out of the event's items by node id; the
            // cast assumes that node is a CalendarDataNode. If no node has that id, both
            // parentCalendar and the list stay as they were.
            CalendarDataNode calendar = (CalendarDataNode)DataNodeUtils.getDataNodeById(calendarsUpdated.getItems(), parentCalendar.getNodeId());
            if (calendar != null) {
                // Replacing the reference makes later loadItems calls read the fresh node's
                // children, not the stale ones.
                parentCalendar = calendar;
                loadItems(calendar.getChildren(), false);
            }
        } else {
            loadItems(calendarsUpdated.getItems(), true);
        }
    }

    @Background
    @Override
    public void checkForNewContent() {
        // Runs off the UI thread. New online content is loaded with isRootLevel true. Otherwise
        // the refresh is ended, and a ContentUpToDateEvent tagged with DataNode.class tells
        // listeners that nothing changed.
        GetContentOnlineResult<CalendarDataNode> getContentOnlineResult = contentManager.getCalendarsOnline();
        if (getContentOnlineResult.hasNewContent()) {
            loadItems(getContentOnlineResult.getItems(), true);
        } else {
            onContentRefreshed();
            Bus.post(new ContentUpToDateEvent(getParameterClass()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a calendar, 1 is an event, and Integer.MIN_VALUE is any other node.
        DataNode dataNode = filteredItems.get(position);
        if (dataNode instanceof CalendarDataNode) {
            return 0;
        } else if (dataNode instanceof EventDataNode) {
            return 1;
        } else {
            return Integer.MIN_VALUE;
        }
    }

    @Override
    public SiaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // All three branches build the same SiaCellViewHolder around a SiaCell_, so the view type
        // does not change the cell that is created.
        if (viewType == 0) {
            return new SiaCellViewHolder(SiaCell_.build(context));
        } else if (viewType == 1) {
            return new SiaCellViewHolder(SiaCell_.build(context));
        } else {
            return new SiaCellViewHolder(SiaCell_.build(context));
        }
    }

    @Override
    protected String getEmptyMessage() {
        return context.getString(R.string.no_event);
    }

    /**
     * A null list or missing app settings ends the call without touching the shown items.
     */
    private void loadItems(List<CalendarDataNode> calendars, boolean isRootLevel) {
        if (calendars == null)
            return;

        AppSettings appSettings = organizationManager.getAppSettings();
        if (appSettings == null) {
            return;
        }

        List<DataNode> filteredDataNodes = new ArrayList<>();
        CalendarDataNode allEventsCalendar = null;
        // The all-events calendar is built only at root level, when settings enable it and there
        // are at least two calendars. With 3 root calendars it gathers the events of their leaf
        // calendars; with 1 calendar it is not created.
        if (isRootLevel && appSettings.isAllEventsCalendarEnabled()  && calendars.size() > 1) {
            allEventsCalendar = new CalendarDataNode();
            allEventsCalendar.setName(context.getString(R.string.all_events));
            allEventsCalendar.setImage(appSettings.getImages().getLogo());
            allEventsCalendar.setLeaf(false);
            allEventsCalendar.setAllEventsCalendar(true);
            allEventsCalendar.setEvents(new ArrayList<EventDataNode>());
            setAllEvents(allEventsCalendar, calendars);
        }

        // Each calendar whose canShow is false is left out; the all-events node is tested
        // separately below.
        for (CalendarDataNode calendarDataNode : calendars) {
            if (calendarDataNode.canShow())
                filteredDataNodes.add(calendarDataNode);
        }

        if (allEventsCalendar != null && allEventsCalendar.canShow()) {
            // Inserted after the loop so it lands at index 0, ahead of the real calendars.
            filteredDataNodes.add(0, allEventsCalendar);
        }

        refreshItems(filteredDataNodes);
    }

    // Collects the events of all leaf calendars, descending into nested calendars
    private void setAllEvents(CalendarDataNode allEventsNode, List<CalendarDataNode> calendars) {
        // A leaf with events adds them directly. Any other calendar, including a leaf with null
        // events, is searched through its children if it has any. Events are appended by reference
        // into one shared list, so an event held by two leaves is added twice.
        for (CalendarDataNode calendarDataNode : calendars) {
            if (calendarDataNode.isLeaf() && calendarDataNode.getEvents() != null) {
                allEventsNode.getEvents().addAll(calendarDataNode.getEvents());
            } else if (calendarDataNode.getChildren() != null){
                setAllEvents(allEventsNode, calendarDataNode.getChildren());
            }
        }
    }

    @Override
    public int countAllItems() {
        // Counts only the non-leaf nodes of the unfiltered list. For example, the all-events node,
        // one leaf calendar and one calendar with sub-calendars give 2.
        int itemCount = 0;
        for (DataNode dataNode : originalItems) {
            if (!dataNode.isLeaf()) {
                itemCount++;
            }
        }
        return itemCount;
    }

    @Override
    public Filter getFilter() {
        return calendarFilter;
    }

    @Override
    public Comparator<DataNode> getDataNodeComparator() {
        return calendarDataNodeComparator;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the constructor's registration so no further CalendarsChangedEvent reaches this
        // adapter once it is destroyed.
        Bus.unregister(this);
    }

    private class CalendarFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The constraint must be non-null because toString is called on it. Matching uses the
            // lower-cased, trimmed text, so "  Exam " becomes "exam".
            String filterString = constraint.toString().toLowerCase().trim();

            FilterResults results = new FilterResults();
            if (StringUtils.isNullOrEmpty(filterString)) {
                // A blank query publishes originalItems itself rather than a copy.
                results.values = originalItems;
                results.count = originalItems.size();
            } else {
                final List<DataNode> filteredDataNodes = new ArrayList<>();
                applyFilter(filteredDataNodes, originalItems, filterString);
                results.values = filteredDataNodes;
                results.count = filteredDataNodes.size();
            }

            return results;
        }

        /**
         * Each node is tested on its own, then its children are searched if it is not a leaf, then
         * its events if it is a calendar. So a calendar that does not match can still contribute
         * matching events.
         */
        private void applyFilter(final List<DataNode> filteredDataNodes, List<? extends DataNode> dataNodes, String filterString) {
            if (dataNodes == null) return;

            for (DataNode dataNode : dataNodes) {
                if (dataNode.matchesFilter(filterString)) {
                    filteredDataNodes.add(dataNode);
                }

                if (!dataNode.isLeaf()) {
                    applyFilter(filteredDataNodes, dataNode.getChildren(), filterString);
                }

                if (dataNode instanceof CalendarDataNode) {
                    applyFilter(filteredDataNodes, ((CalendarDataNode) dataNode).getEvents(), filterString);
                }
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast requires results.values to be an ArrayList, which holds for both the
            // filtered list and originalItems only if the latter is one.
            if (results.values != null) {
                ArrayList<DataNode> newDataNodes = (ArrayList<DataNode>) results.values;
                // With at least one match, the list is sorted with the comparator and diffed
                // against filteredItems with move detection on, and refreshUI then applies it.
                if (newDataNodes.size() > 0) {
                    sortItems(newDataNodes);
                    DiffUtil.DiffResult result = DiffUtil.calculateDiff(getDiffUtilCallback(filteredItems, newDataNodes), true);
                    refreshUI(newDataNodes, result, true);
                } else {
                    // With no match, the shown list becomes a single EmptyDataNode, any attached
                    // RecyclerView's recycled-view pool is emptied, and a full rebind replaces the
                    // diff.
                    filteredItems.clear();
                    filteredItems.add(new EmptyDataNode());
                    if (recyclerView != null) {
                        recyclerView.getRecycledViewPool().clear();
                    }
                    notifyDataSetChanged();
                }
            }
        }
    }
}
