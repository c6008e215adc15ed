/*
 * Stores a user-created assignment as an ORMLite table row, holding its name, notes, type, due
 * date string, org id and a foreign link to its class, and renders it in a SiaCell and a share
 * dialog. bindToSIACell formats the date, copies share text and a link from OrganizationManager's
 * app settings into the unstored shareInfo and shareLink fields, and then fills the cell.
 * getShareBody and getShareLink read those fields, so they hold the values from the last bind
 * unless the setters were called.
 */
package com.pelnonix.schoolinfocore.model.local;

import android.support.v4.content.ContextCompat;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.infrastructure.ShareDialogFactory;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.joda.time.DateTime;

@DatabaseTable
public class MyAssignment implements ISiaCellModel, ShareDialogFactory.ICanBeShared {

    /**
     * ORMLite assigns this value when the row is created, because generatedId is set.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField
    private String name;

    @DatabaseField
    private String notes;

    @DatabaseField
    private MyAssignmentType type;

    /**
     * Stored as the class's id; foreignAutoRefresh makes ORMLite load the full MyClass when an
     * assignment is read, so bindToSIACell can call getClassName on it.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private MyClass myClass;

    /**
     * Both getDate and formattedDate split this on "-" and need at least three parts, in year,
     * month, day order.
     */
    @DatabaseField //format: yyyy-MM-dd
    private String dateStr;

    @DatabaseField
    private int orgId;

    /**
     * Not annotated, so never stored; bindToSIACell fills these two on each bind.
     */
    private String shareInfo;
    private String shareLink;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public MyAssignmentType getType() {
        return type;
    }

    public void setType(MyAssignmentType type) {
        this.type = type;
    }

    public MyClass getMyClass() {
        return myClass;
    }

    public void setMyClass(MyClass myClass) {
        this.myClass = myClass;
    }

    public String getDateStr() {
        return dateStr;
    }

    public void setDateStr(String dateStr) {
        this.dateStr = dateStr;
    }

    public int getOrgId() {
        return orgId;
    }

    public void setOrgId(int orgId) {
        this.orgId = orgId;
    }

    /**
     * Parses the three parts as integers and builds midnight in the default time zone; the parts
     * "05" and "5" both give 5, and a missing or non-numeric part throws.
     */
    public DateTime getDate() {
        String[] elements = getDateStr().split("-");

        int year = Integer.valueOf(elements[0]);
        int month = Integer.valueOf(elements[1]);
        int day = Integer.valueOf(elements[2]);

        return new DateTime(year, month, day, 0, 0);
    }

    /**
     * Pads a one-digit month or day and reorders the parts, so a month part "5" becomes "05"; the
     * year part passes through unchanged.
     */
    private String formattedDate() {
        // converts dateStr from yyyy-MM-dd to MM/dd/yyyy
        String[] elements = dateStr.split("-");
        String year = elements[0];
        String month = elements[1];
        if (month.length() == 1) { month = "0" + month; } // append leading zero to month, if needed
        String day = elements[2];
        if (day.length() == 1) { day = "0" + day; } // append leading zero to day, if needed

        return String.format("%s/%s/%s", month, day, year);
    }

    public String getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(String shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    //######################
    //ISiaCellModel methods
    //######################
    @Override
    public void bindToSIACell(SiaCell siaCell) {
        // init shared data
        String date = formattedDate();
        // Gets the OrganizationManager from the cell's context on every bind.
        OrganizationManager organizationManager = OrganizationManager_.getInstance_(siaCell.getContext());
        // Kept in fields so getShareBody and getShareLink, which take no context, can use them
        // later.
        shareInfo = organizationManager.getAppSettings().getAboutInfo().getAssignmentShareInfo();
        shareLink = organizationManager.getAppSettings().getAboutInfo().getMarketingUrl();

        siaCell.setHeaderText(name, 1);

        siaCell.setBodyText(date);

        // With no linked class, no bottom text is set.
        if (myClass != null) {
            siaCell.setBottomText(myClass.getClassName(), 2);
        }

        // Picks the left icon by type, with one drawable for each of the four constants.
        switch (type) {
            case HOMEWORK:
                siaCell.getLeftImageView().setImageDrawable(ContextCompat.getDrawable(siaCell.getContext(), R.drawable.myassignments_homework_128));
                break;
            case OTHER:
                siaCell.getLeftImageView().setImageDrawable(ContextCompat.getDrawable(siaCell.getContext(), R.drawable.myassignments_other_128));
                break;
            case PROJECT:
                siaCell.getLeftImageView().setImageDrawable(ContextCompat.getDrawable(siaCell.getContext(), R.drawable.myassignments_project_128));
                break;
            case TEST:
                siaCell.getLeftImageView().setImageDrawable(ContextCompat.getDrawable(siaCell.getContext(), R.drawable.myassignments_test_128));
                break;
        }

        siaCell.showNavigationArrow();
    }

    @Override
    public boolean matchesFilter(String filter) {
        return true;
    }

    //##########################
    //ICanBeShared methods
    //##########################
    @Override
    public String getShareBody() {
        // Builds a plain-text message from the name, the padded due date, the notes and shareInfo;
        // String.format prints a null notes or shareInfo as "null".
        return String.format("Here is your assignment information:" + "\n" + "\n" + "Assignment Name: %s"+ "\n" + "Due: %s" + "\n" + "Notes: %s" + "\n" + "\n" + "%s", name, formattedDate(), notes, shareInfo);
    }

    @Override
    public String getShareLink() {
        return shareLink;
    }

    @Override
    public int getShareDialogTitleId() {
        return R.string.Share_this_assignment;
    }

    @Override
    public String getShareSubject() {
        return "Here is your Assignment";
    }

    /**
     * Persisted in the type column; the switch in bindToSIACell maps each constant to its own
     * icon.
     */
    public enum MyAssignmentType {
        HOMEWORK,
        PROJECT,
        TEST,
        OTHER
    }
}
