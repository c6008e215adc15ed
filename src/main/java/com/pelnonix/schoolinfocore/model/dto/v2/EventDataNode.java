/*
 * Models one calendar event: its name, its timing as DateTime values and as interval strings, a
 * location with optional coordinates, an HTML description and a link flag. It is a leaf with no
 * children. It renders as a header, an interval and an optional location line, matches filters
 * across four text fields, and builds share text from its interval and description.
 * CalendarDataNode reads start and end to pick the next event and to decide visibility.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import android.text.Html;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.infrastructure.ShareDialogFactory;
import com.pelnonix.schoolinfocore.util.FilterHelper;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

import org.joda.time.DateTime;

public class EventDataNode extends DataNode<EventDataNode> implements ShareDialogFactory.ICanBeShared {
    private String name;
    private boolean allDayEvent;
    private boolean ignoreLocation;
    private String location;
    private Double locationLat;
    private Double locationLon;
    private String intervalStr;
    private String shortIntervalStr;
    private String descriptionHtml;
    /**
     * Either value may be null; CalendarDataNode skips events with no start when choosing the next
     * event and falls back to start when end is null.
     */
    private DateTime start;
    private DateTime end;
    private String iCalUrl;
    private boolean openLinksInBrowser;

    public EventDataNode() {
    }

    public DateTime getStart() {
        return start;
    }

    public void setStart(DateTime start) {
        this.start = start;
    }

    public DateTime getEnd() {
        return end;
    }

    public void setEnd(DateTime end) {
        this.end = end;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public boolean isAllDayEvent() {
        return allDayEvent;
    }

    public void setAllDayEvent(boolean allDayEvent) {
        this.allDayEvent = allDayEvent;
    }

    public boolean isIgnoreLocation() {
        return ignoreLocation;
    }

    public void setIgnoreLocation(boolean ignoreLocation) {
        this.ignoreLocation = ignoreLocation;
    }

    public Double getLocationLat() {
        return locationLat;
    }

    public void setLocationLat(Double locationLat) {
        this.locationLat = locationLat;
    }

    public Double getLocationLon() {
        return locationLon;
    }

    public void setLocationLon(Double locationLon) {
        this.locationLon = locationLon;
    }

    public String getIntervalStr() {
        return intervalStr;
    }

    public void setIntervalStr(String intervalStr) {
        this.intervalStr = intervalStr;
    }

    public String getShortIntervalStr() {
        return shortIntervalStr;
    }

    public void setShortIntervalStr(String shortIntervalStr) {
        this.shortIntervalStr = shortIntervalStr;
    }

    public String getDescriptionHtml() {
        return descriptionHtml;
    }

    public void setDescriptionHtml(String descriptionHtml) {
        this.descriptionHtml = descriptionHtml;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public List getChildren() {
        // Events have no children, so this returns null rather than a list, and callers must check
        // before iterating.
        return null;
    }

    public String getICalUrl() {
        return iCalUrl;
    }

    public void setICalUrl(String iCalUrl) {
        this.iCalUrl = iCalUrl;
    }

    public boolean isOpenLinksInBrowser() {
        return openLinksInBrowser;
    }

    public void setOpenLinksInBrowser(boolean openLinksInBrowser) {
        this.openLinksInBrowser = openLinksInBrowser;
    }

    @Override
    public int getShareDialogTitleId() {
        return R.string.Share_via_text;
    }

    @Override
    public String getShareSubject() {
        return name;
    }

    @Override
    public String getShareBody() {
        // A null description becomes the empty string, so Html.fromHtml always receives text.
        String eventDescription = descriptionHtml != null ? descriptionHtml : "";
        // The body is "Event: ", the long interval string, a blank line, then the description with
        // its HTML turned into plain text.
        return "Event: " + intervalStr + "\n\n" + Html.fromHtml(eventDescription).toString();
    }

    @Override
    public void bindToSIACellImpl(SiaCell siaCell) {
        siaCell.setHeaderText(name);
        siaCell.setBodyText(shortIntervalStr);
        // The location line, prefixed with "@", is set only when location holds text.
        if(!StringUtils.isNullOrEmpty(location))
            siaCell.setBottomText("@"+location,2);
        siaCell.showNavigationArrow();
    }

    @Override
    public boolean matchesFilter(String filter) {
        // Matches when FilterHelper finds the filter in any of name, location, raw description
        // HTML or the long interval string.
        return FilterHelper.filter(filter, name, location, descriptionHtml, intervalStr);
    }

    @Override
    public String getSortProperty() {
        return name;
    }

    @Override
    public String getShareLink() {
        // Events offer no share link.
        return null;
    }
}
