/*
 * Tests the My Assignments screens end to end. Classes are made in the class editor, assignments
 * are saved to the OrmLite database and read back through its DAO, and reminders go to a test
 * calendar provider registered under the calendar authority. One test grants the calendar
 * permission before opening the screen; another denies it through the permission request, so the
 * reminder switch starts on or off accordingly. menu() clicks an options item on the shadow
 * activity and idles, so the screen change finishes before the next step.
 */
package com.pelnonix.schoolinfocore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TimePicker;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.pelnonix.schoolinfocore.AppTest;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.db.SiaOrmLiteHelper;
import com.pelnonix.schoolinfocore.model.local.MyAssignment;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * My Assignments, classes and assignments kept on the device (OrmLite), reminders in the
 * device calendar.
 */
public class MyAssignmentsTest extends AppTest {

    /** The device's calendar provider: one calendar; events and reminders are kept as inserted. */
    public static class CalendarProvider extends ContentProvider {
        /**
         * Rows inserted at the events URI, in order; each row's index plus one is the id handed
         * back for it.
         */
        final List<ContentValues> events = new ArrayList<>();
        /**
         * Every insert at any other URI lands here, not only reminders.
         */
        final List<ContentValues> reminders = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Every query, whatever its URI or selection, gets this one calendar row with _id 7,
            // which the inserted event's CALENDAR_ID must then carry.
            MatrixCursor calendars = new MatrixCursor(new String[] {"_id", "account_name"});
            calendars.addRow(new Object[] {7, "student@pinecrest.example"});
            return calendars;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // URIs are compared exactly; anything but the events URI counts as a reminder.
            List<ContentValues> table = uri.equals(CalendarContract.Events.CONTENT_URI) ? events : reminders;
            table.add(values);
            // The id is the list's new size, so the first event and the first reminder both get id
            // 1.
            return ContentUris.withAppendedId(uri, table.size());
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Nothing is ever removed, so the lists keep every insert even after an assignment is
            // deleted.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void classesAreAddedEditedAndDeleted() {
        openMyAssignments();
        addClass("Algebra I");
        // The class row combines the period and the class time set in addClass.
        find("2nd - 10:30");

        click("Algebra I");
        waitForFragment(AddOrEditMyAssignmentClassFragment.class);
        find("David Chen");
        type(R.id.className, "Algebra II");
        menu(R.id.actionClassDone);
        find("Algebra II");

        // After the long press and OK the only class is gone, so the empty-state prompt replaces
        // the list.
        longPress("Algebra II");
        click("OK");
        find("Please add a class first.");
        assertFalse(shows("Algebra II"));
    }

    @Test
    public void assignmentWithReminderGoesIntoTheCalendar() throws Exception {
        // Registering under the calendar authority routes the app's calendar reads and writes to
        // this provider's lists.
        CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        // With the permission granted up front, the reminder switch starts checked.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_CALENDAR);
        openMyAssignments();
        addClass("Algebra I");
        back();
        waitForFragment(MyAssignmentsFragment.class);

        // The due date follows today's date, so every expected value below is derived from it
        // rather than fixed.
        LocalDate due = LocalDate.now().plusDays(7);
        menu(R.id.actionAssignmentAdd);
        waitForFragment(AddOrEditMyAssignmentFragment.class);
        assertTrue(this.<Switch>view(R.id.assignmentSetReminder).isChecked());
        type(R.id.assignmentName, "Chapter 3 problems");
        // Spinner position 2 is read back below as the TEST type.
        this.<Spinner>view(R.id.assignmentType).setSelection(2);
        // DatePicker months count from zero while Joda's count from one, hence the minus one.
        this.<DatePicker>view(R.id.assignmentDate).updateDate(due.getYear(), due.getMonthOfYear() - 1, due.getDayOfMonth());
        click(view(R.id.assignmentSelectClass));
        click("Algebra I");
        menu(R.id.actionAssignmentDone);

        // the reminder time asked: 16 hours before the class time on the due date
        find("Set Reminder");
        TimePicker time = view(R.id.timePicker);
        click(view(R.id.dateTimeNextButton));
        // Worked: the class meets at 10:30, and 16 hours before 10:30 on the due date is 18:30 on
        // the day before, which the time step shows after the first Next.
        assertEquals(18, time.getHour());
        assertEquals(30, time.getMinute());
        click(view(R.id.dateTimeNextButton));

        waitForFragment(MyAssignmentsFragment.class);
        find("Chapter 3 problems");
        ContentValues event = calendar.events.get(0);
        assertEquals("Chapter 3 problems", event.getAsString(CalendarContract.Events.TITLE));
        // DTSTART must be that moment in millis: start of the day before the due date plus 18 h 30
        // min.
        assertEquals(due.minusDays(1).toDateTimeAtStartOfDay().plusHours(18).plusMinutes(30).getMillis(),
                (long) event.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(7, (int) event.getAsInteger(CalendarContract.Events.CALENDAR_ID));
        assertEquals(15, (int) calendar.reminders.get(0).getAsInteger(CalendarContract.Reminders.MINUTES));
        MyAssignment saved = assignments().get(0);
        assertEquals(MyAssignment.MyAssignmentType.TEST, saved.getType());
        // The stored date is not zero-padded: month 3, day 5 is written as -3-5.
        assertEquals(due.toString("yyyy-M-d"), saved.getDateStr());
        assertEquals("Algebra I", saved.getMyClass().getClassName());

        click("Chapter 3 problems");
        waitForFragment(AddOrEditMyAssignmentFragment.class);
        type(R.id.assignmentName, "Chapter 4 problems");
        menu(R.id.actionAssignmentDone);
        find("Chapter 4 problems");
        // Editing updates the same row, and the calendar gets no second event.
        assertEquals(1, assignments().size());
        assertEquals(1, calendar.events.size());

        longPress("Chapter 4 problems");
        click("OK");
        find("No assignments");
        assertTrue(assignments().isEmpty());
    }

    @Test
    public void withoutCalendarPermissionTheAssignmentIsSavedWithNoEntry() throws Exception {
        CalendarProvider calendar = Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        openMyAssignments();
        menu(R.id.actionAssignmentAdd);
        waitForFragment(AddOrEditMyAssignmentFragment.class);
        Switch reminder = view(R.id.assignmentSetReminder);
        // Without the permission the switch starts off; turning it on asks for the permission.
        assertFalse(reminder.isChecked());
        type(R.id.assignmentName, "Science fair poster");
        click(reminder);
        assertTrue(answerPermissions(false));
        // After the request is denied the switch is off again, yet saving still stores the
        // assignment, with no calendar event.
        assertFalse(reminder.isChecked());
        menu(R.id.actionAssignmentDone);

        waitForFragment(MyAssignmentsFragment.class);
        find("Science fair poster");
        assertEquals(1, assignments().size());
        assertTrue(calendar.events.isEmpty());
    }

    private void openMyAssignments() {
        openFromMenu("My assignments");
        waitForFragment(MyAssignmentsFragment.class);
    }

    /** Adds a class from the classes screen: period 2nd, Mondays at 10:30, taught by David Chen. */
    private void addClass(String name) {
        menu(R.id.actionClasses);
        waitForFragment(MyAssignmentClassesFragment.class);
        menu(R.id.actionClassAdd);
        waitForFragment(AddOrEditMyAssignmentClassFragment.class);
        type(R.id.className, name);
        type(R.id.classPeriod, "2nd");
        click(view(R.id.classMondaySwitch));
        TimePicker time = view(R.id.classTime);
        time.setHour(10);
        time.setMinute(30);
        click(view(R.id.classSelectTeacher));
        click("David Chen");
        menu(R.id.actionClassDone);
        waitForFragment(MyAssignmentClassesFragment.class);
        find(name);
    }

    private List<MyAssignment> assignments() throws Exception {
        // Reads straight from the database through the app's OrmLite helper, so assertions see
        // stored rows rather than what the list shows.
        return OpenHelperManager.getHelper(app(), SiaOrmLiteHelper.class).getDao(MyAssignment.class).queryForAll();
    }

    private void menu(int id) {
        shadowOf(activity()).clickMenuItem(id);
        // Runs the work the item posted, such as a fragment change, before the caller goes on.
        idle();
    }
}
