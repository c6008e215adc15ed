/*
 * Stores one timetable class as an ORMLite table row and lets the shared list cell show and filter
 * it. Rows are keyed by an id the database assigns and are tied to an organization by orgId. A
 * class repeats on whichever weekdays have their flag set. bindToSIACell fills a SiaCell from the
 * name, period and time, matchesFilter passes the name and period to FilterHelper, and toString
 * returns the bare name.
 */
package com.pelnonix.schoolinfocore.model.local;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.util.FilterHelper;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * A class of the user's timetable, which assignments belong to. time24hour is "HH:mm"; toString
 * gives the name the class picker shows.
 */
@DatabaseTable
public class MyClass implements ISiaCellModel {
    /**
     * ORMLite assigns this on insert, so a new object keeps 0 until it is saved.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private int orgId;

    @DatabaseField
    private String className;

    @DatabaseField
    private String period;

    @DatabaseField
    private String time24hour;

    /**
     * Boxed Integer so that a class can have no teacher, in which case the column holds null.
     */
    @DatabaseField
    private Integer teacherId;

    /**
     * One flag per school day from Monday to Friday; there are no weekend columns.
     */
    @DatabaseField
    private boolean monday;

    @DatabaseField
    private boolean tuesday;

    @DatabaseField
    private boolean wednesday;

    @DatabaseField
    private boolean thursday;

    @DatabaseField
    private boolean friday;

    public void setOrgId(int orgId) { this.orgId = orgId; }

    public String getClassName() { return className; }
    public void setClassName(String className) { this.className = className; }

    public String getPeriod() { return period; }
    public void setPeriod(String period) { this.period = period; }

    public String getTime24hour() { return time24hour; }
    public void setTime24hour(String time24hour) { this.time24hour = time24hour; }

    public Integer getTeacherId() { return teacherId; }
    public void setTeacherId(Integer teacherId) { this.teacherId = teacherId; }

    public boolean isMonday() { return monday; }
    public void setMonday(boolean monday) { this.monday = monday; }

    public boolean isTuesday() { return tuesday; }
    public void setTuesday(boolean tuesday) { this.tuesday = tuesday; }

    public boolean isWednesday() { return wednesday; }
    public void setWednesday(boolean wednesday) { this.wednesday = wednesday; }

    public boolean isThursday() { return thursday; }
    public void setThursday(boolean thursday) { this.thursday = thursday; }

    public boolean isFriday() { return friday; }
    public void setFriday(boolean friday) { this.friday = friday; }

    @Override
    public void bindToSIACell(SiaCell siaCell) {
        siaCell.setHeaderText(className, 1);
        // Without a period the body shows only the time, e.g. "08:15"; with period "2" it reads "2
        // - 08:15".
        siaCell.setBodyText(StringUtils.isNullOrEmpty(period) ? time24hour : period + " - " + time24hour);
        siaCell.showNavigationArrow();
    }

    @Override
    public boolean matchesFilter(String filter) {
        // Only the name and the period are searched; the time and the weekdays are not.
        return FilterHelper.filter(filter, className, period);
    }

    @Override
    public String toString() {
        return className;
    }
}
