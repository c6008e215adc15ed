/*
 * Models a calendar list entry that can pick its soonest upcoming event and decide whether it
 * still has anything to show. getNextEvent scans the events list, and bindToSIACellImpl uses its
 * result to choose between a cell with a next-event line and a cell with only the centered name.
 * canShow recurses through child calendars down to leaves, where each event's end (or start) plus
 * pastEventVisibilityDays is compared with now. Filtering and sorting use only the name.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import android.content.Context;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.util.FilterHelper;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Calendar tree node. Inner nodes hold child calendars in children, and leaves hold events. isLeaf
 * (or allEventsCalendar, which gathers every calendar's events) decides which list canShow looks
 * at.
 */
public class CalendarDataNode extends DataNode<CalendarDataNode> {
    private String name;
    private String image;
    private String alternateWeb;
    private String iCalUrl;
    /**
     * Extra days an event stays visible after its last day; canShow adds nothing when this is zero
     * or negative.
     */
    private int pastEventVisibilityDays;
    private List<CalendarDataNode> children;
    private List<EventDataNode> events;
    private EventDataNode nextEvent;
    private boolean allEventsCalendar;
    private boolean openLinksInBrowser;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getAlternateWeb() {
        return alternateWeb;
    }

    public void setAlternateWeb(String alternateWeb) {
        this.alternateWeb = alternateWeb;
    }

    public String getICalUrl() {
        return iCalUrl;
    }

    public void setICalUrl(String iCalUrl) {
        this.iCalUrl = iCalUrl;
    }

    public int getPastEventVisibilityDays() {
        return pastEventVisibilityDays;
    }

    public void setPastEventVisibilityDays(int pastEventVisibilityDays) {
        this.pastEventVisibilityDays = pastEventVisibilityDays;
    }

    @Override
    public List<CalendarDataNode> getChildren() {
        return children;
    }

    public void setChildren(List<CalendarDataNode> children) {
        this.children = children;
    }

    public List<EventDataNode> getEvents() {
        return events;
    }

    public void setEvents(List<EventDataNode> events) {
        this.events = events;
    }

    public boolean isAllEventsCalendar() {
        return allEventsCalendar;
    }

    public void setAllEventsCalendar(boolean allEventsCalendar) {
        this.allEventsCalendar = allEventsCalendar;
    }

    public boolean isOpenLinksInBrowser() {
        return openLinksInBrowser;
    }

    public void setOpenLinksInBrowser(boolean openLinksInBrowser) {
        this.openLinksInBrowser = openLinksInBrowser;
    }

    /**
     * Returns the stored nextEvent when it is set. Otherwise it scans events on every call for the
     * earliest start that is after now. Null or empty events, or events that all lack a start or
     * are in the past, give null.
     */
    public EventDataNode getNextEvent() {
        if (nextEvent != null)
            return nextEvent;
        if (events == null || events.size() <= 0)
            return null;
        DateTime closestDate = null;
        EventDataNode nextEvent = null;
        for (EventDataNode eventItem : events) {
            if ((eventItem.getStart() == null) || !eventItem.getStart().isAfterNow())
                continue;
            // Keeps only a strictly earlier start, so on a tie the event met first stays; for
            // starts of tomorrow 9:00, tomorrow 8:00 and tomorrow 8:00, the second event wins.
            if ((closestDate != null) && !eventItem.getStart().isBefore(closestDate))
                continue;
            closestDate = eventItem.getStart();
            nextEvent = eventItem;
        }
        return nextEvent;
    }

    /**
     * A leaf or the all-events calendar is shown if any event is still within its visibility
     * window. An inner node is shown if any child can be shown. Null lists and empty leaves give
     * false.
     */
    public boolean canShow() {
        if (isLeaf() || allEventsCalendar) {
            if (events != null && events.size() > 0) {
                for (EventDataNode item : events) {
                    // The end time counts when present, so a multi-day event stays visible until
                    // it ends; events with neither time are skipped.
                    DateTime eventDate = item.getEnd() != null ? item.getEnd(): item.getStart();
                    if (eventDate == null) {
                        continue;
                    }
                    // Moves the time to 23:59 of that day, with seconds kept, so an event stays
                    // visible for the rest of its final day. Example: an event ending Monday 10:00
                    // with pastEventVisibilityDays 2 stays visible until Wednesday 23:59.
                    eventDate = eventDate.hourOfDay().withMaximumValue().minuteOfHour().withMaximumValue();
                    if (pastEventVisibilityDays > 0) {
                        eventDate = eventDate.plusDays(pastEventVisibilityDays);
                    }
                    if (eventDate.isAfterNow()) {
                        return true;
                    }
                }
            }
        } else if (children != null){
            for (CalendarDataNode child : children) {
                if (child.canShow()) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void bindToSIACellImpl(SiaCell siaCell) {
        // With an upcoming event, the name becomes the body header and a next-event line goes
        // below it; without one, only the centered name is set.
        EventDataNode nextEvent = getNextEvent();
        if (nextEvent != null) {
            siaCell.setBodyHeaderText(name);
            siaCell.setBottomText(getNextEventText(siaCell.getContext(), nextEvent));
        } else {
            siaCell.setCenterText(name);
        }

        siaCell.setLeftImage(image);
        siaCell.showNavigationArrow();
    }

    private String getNextEventText(Context context, EventDataNode eventItem) {
        // Builds "<next_event text>: <event name> <start formatted by Utils.commonDateFormat>".
        return String.format("%s: %s %s", context.getString(R.string.next_event), eventItem.getName(), Utils.commonDateFormat(eventItem.getStart()));
    }

    @Override
    public boolean matchesFilter(String filter) {
        return FilterHelper.filter(filter, name);
    }

    @Override
    public String getSortProperty() {
        return name;
    }
}
