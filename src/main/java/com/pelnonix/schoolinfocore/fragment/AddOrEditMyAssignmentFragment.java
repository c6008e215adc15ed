/*
 * Lets the user create or edit one assignment: a type from a four-entry spinner, a name, notes, a
 * due date and an optional class, saved through an OrmLite DAO for the current organization. The
 * caller sets the edit mode and, for editing, the assignment before the views are built, because
 * the after-views step reads both to pick the title, show or hide the reminder switch and prefill
 * the fields. On Done the views are read back into an assignment. In add mode with the reminder
 * switch on, a date-time picker is shown first, and the chosen time becomes a calendar event with
 * an alert; then the record is saved and the back stack popped. The reminder switch is tied to the
 * calendar write permission: turning it on requests the permission, and a denial turns the switch
 * off again.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.Switch;

import com.j256.ormlite.dao.Dao;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.db.SiaOrmLiteHelper;
import com.pelnonix.schoolinfocore.infrastructure.DateTimePickerDialogFactory;
import com.pelnonix.schoolinfocore.infrastructure.FilteredItemSelectorDialogFactory;
import com.pelnonix.schoolinfocore.infrastructure.ShareDialogFactory;
import com.pelnonix.schoolinfocore.model.local.MyAssignment;
import com.pelnonix.schoolinfocore.model.local.MyClass;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.joda.time.DateTime;

@EFragment(R.layout.fragment_add_or_edit_assignment)
public class AddOrEditMyAssignmentFragment extends ContentFragmentBase {
    /**
     * Request code checked in onRequestPermissionsResult, so results of any other permission
     * request are ignored there.
     */
    private static final int WRITE_CALENDAR_PERMISSION_REQUEST_CODE = 1;
    /**
     * Host activity captured in onAttach and used for permission checks, the adapter, messages,
     * the content resolver and back-stack navigation, so those methods only work while the
     * fragment is attached.
     */
    private FragmentActivity activity;
    /**
     * Kept in a field so the item-click listener created together with the dialog can dismiss it
     * after a choice.
     */
    private AlertDialog classSelectorDialog;
    /**
     * Set from the selector dialog or, when editing, from the loaded assignment; null means no
     * class, which also changes the suggested reminder time.
     */
    private MyClass selectedClass;
    /**
     * Null in add mode until a save succeeds; when set, Done writes into this same object instead
     * of a new one, and Share shares it.
     */
    private MyAssignment currentAssignment;
    private EditMode editMode;

    @ViewById
    protected SiaShadowLayout assignmentContainer;
    @ViewById
    protected Spinner assignmentType;
    @ViewById
    protected EditText assignmentName;
    @ViewById
    protected DatePicker assignmentDate;
    @ViewById
    protected EditText assignmentNotes;
    @ViewById
    protected Button assignmentSelectClass;
    @ViewById
    protected Switch assignmentSetReminder;

    @OptionsMenuItem
    protected MenuItem actionAssignmentShare;

    @OrmLiteDao(helper = SiaOrmLiteHelper.class)
    Dao<MyClass, Integer> myClassesDao;

    @OrmLiteDao(helper = SiaOrmLiteHelper.class)
    Dao<MyAssignment, Integer> myAssignmentsDao;

    @Bean
    protected FilteredItemSelectorDialogFactory itemSelectorDialogFactory;

    @Bean
    protected ShareDialogFactory shareDialogFactory;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected DateTimePickerDialogFactory dateTimePickerDialogFactory;

    /**
     * Must be called before the views are built, because setupForEditing reads it only then, and
     * only in EDIT mode.
     */
    public void setCurrentAssignment(MyAssignment currentAssignment) {
        this.currentAssignment = currentAssignment;
    }

    public EditMode getEditMode() {
        return editMode;
    }

    /**
     * Read when the menu is created and after the views are built, so set it before the fragment
     * is shown; a null mode takes the EDIT branch in both places but is not treated as ADD on
     * Done.
     */
    public void setEditMode(EditMode editMode) {
        this.editMode = editMode;
    }

    @CheckedChange(R.id.assignmentSetReminder)
    protected void onSetReminderChanged(CompoundButton buttonView, boolean isChecked) {
        if (!isChecked)
            return;

        int permissionState = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.WRITE_CALENDAR}, WRITE_CALENDAR_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.add_or_edit_assignment, menu);
        actionAssignmentShare = menu.findItem(R.id.actionAssignmentShare);
        appThemeService.setToolbarMenuIcons(menu);

        super.onCreateOptionsMenu(menu, inflater);

        // Share is hidden in add mode, where no saved assignment exists to share, and shown in
        // every other mode.
        if (this.editMode == EditMode.ADD) {
            if (actionAssignmentShare != null)
                actionAssignmentShare.setVisible(false);
        } else {
            if (actionAssignmentShare != null)
                actionAssignmentShare.setVisible(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the calendar request is handled; an empty result array, as for a cancelled request,
        // counts as denial and unchecks the switch.
        if (requestCode != WRITE_CALENDAR_PERMISSION_REQUEST_CODE)
            return;

        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            assignmentSetReminder.setChecked(false);
    }

    @AfterViews
    protected void afterViewsAddOrEditMyAssignmentFragment() {
        this.setupTypeSpinner();

        appThemeService.setTheme(assignmentContainer);

        // In add mode the switch starts on only if permission is already granted. Editing hides
        // the switch, and Done ignores it outside add mode anyway.
        if (editMode == EditMode.ADD) {
            setToolBarTitle(R.string.Create_Assignment);

            assignmentSetReminder.setVisibility(View.VISIBLE);
            int permissionState = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR);
            assignmentSetReminder.setChecked(permissionState == PackageManager.PERMISSION_GRANTED);
        } else {
            setToolBarTitle(R.string.Edit_Assignment);

            assignmentSetReminder.setVisibility(View.GONE);
            this.setupForEditing();
        }
    }

    private void setupForEditing() {
        if (currentAssignment != null) {
            int index = 0;
            // Maps the stored type to a spinner position; this order must match the entries added
            // in setupTypeSpinner and the reverse mapping in getAssignmentFromViews.
            switch (currentAssignment.getType()) {
                case HOMEWORK:
                    index = 0;
                    break;
                case PROJECT:
                    index = 1;
                    break;
                case TEST:
                    index = 2;
                    break;
                case OTHER:
                    index = 3;
                    break;
            }

            assignmentName.setText(currentAssignment.getName());
            assignmentNotes.setText(currentAssignment.getNotes());
            assignmentType.setSelection(index);

            setSelectedClass(currentAssignment.getMyClass());

            // The stored date is year-month-day with a 1-based month, while DatePicker months are
            // 0-based; for example, a stored month of 3 becomes updateDate(year, 2, day).
            String[] dateParts = currentAssignment.getDateStr().split("-");
            int year = Integer.valueOf(dateParts[0]);
            int month = Integer.valueOf(dateParts[1]);
            int day = Integer.valueOf(dateParts[2]);

            assignmentDate.updateDate(year, month - 1, day);
        }
    }

    private MyAssignment getAssignmentFromViews() {
        MyAssignment assignment;

        // Reusing currentAssignment keeps the same object, so saving an edited assignment updates
        // its row rather than adding another.
        if (currentAssignment != null)
            assignment = currentAssignment;
        else
            assignment = new MyAssignment();

        // The organization is overwritten with the current one on every save, edits included.
        assignment.setOrgId(organizationManager.getCurrentOrgId());

        MyAssignment.MyAssignmentType type = MyAssignment.MyAssignmentType.HOMEWORK;

        // Positions 1 to 3 map to Project, Test and Other; any other position, including 0, leaves
        // Homework.
        int selectedItem = this.assignmentType.getSelectedItemPosition();
        if (selectedItem == 1)
            type = MyAssignment.MyAssignmentType.PROJECT;
        if (selectedItem == 2)
            type = MyAssignment.MyAssignmentType.TEST;
        if (selectedItem == 3)
            type = MyAssignment.MyAssignmentType.OTHER;

        assignment.setName(assignmentName.getText().toString());
        assignment.setNotes(assignmentNotes.getText().toString());
        assignment.setMyClass(selectedClass);
        // Written as year-month-day without zero padding, with the 0-based picker month shifted to
        // 1-based; setupForEditing parses this same form back.
        assignment.setDateStr(String.format("%d-%d-%d", assignmentDate.getYear(), assignmentDate.getMonth() + 1, assignmentDate.getDayOfMonth()));
        assignment.setType(type);

        return assignment;
    }

    private void setupTypeSpinner() {
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();

        data.add(addData(getString(R.string.Homework)));
        data.add(addData(getString(R.string.Project)));
        data.add(addData(getString(R.string.Test)));
        data.add(addData(getString(R.string.Other)));

        // Each row is a one-key map that SimpleAdapter reads under "assignmentTypes" into the
        // standard text1 view; the order of the adds fixes the position-to-type mapping.
        SimpleAdapter adapter = new SimpleAdapter(activity, data, android.R.layout.simple_list_item_1, new String[]{"assignmentTypes"}, new int[]{android.R.id.text1});
        assignmentType.setAdapter(adapter);
    }

    private Map<String, String> addData(String name) {
        Map<String, String> item = new HashMap<String, String>();
        item.put("assignmentTypes", name);

        return item;
    }

    @OptionsItem(R.id.actionAssignmentDone)
    protected void actionAssignmentDoneSelected() {
        final MyAssignment assignment = getAssignmentFromViews();

        // A reminder is offered only when creating. In this branch the save runs inside the picker
        // callback, so the assignment is saved only once a time is selected.
        if (assignmentSetReminder.isChecked() && editMode == EditMode.ADD) {
            org.joda.time.DateTime dt = new org.joda.time.DateTime(
                    assignment.getDate().year().get(),
                    assignment.getDate().monthOfYear().get(),
                    assignment.getDate().dayOfMonth().get(),
                    0,
                    0);

            // Suggested reminder: 16 hours before the class time (or 08:00 without a class) on the due date
            if (assignment.getMyClass() == null) {
                // With no class the suggestion is midnight of the due day plus 8 hours minus 16
                // hours, that is 16:00 on the day before.
                dt = dt.plusSeconds(8 * 60 * 60).plusSeconds(-16 * 60 * 60);
            } else {
                // The class time is split as hours and minutes; for example 09:30 gives 34200
                // seconds, and minus 57600 gives -23400, that is 17:30 on the day before the due
                // date.
                String[] time = assignment.getMyClass().getTime24hour().split(":");

                dt = dt.plusSeconds(Integer.valueOf(time[0]) * 60 * 60 + Integer.valueOf(time[1]) * 60).plusSeconds(-16 * 60 * 60);
            }

            dateTimePickerDialogFactory.showDialog(getString(R.string.Set_Reminder), dt, new DateTimePickerDialogFactory.DateTimeSelectedListener() {
                @Override
                public void dateTimeSelected(DateTime selectedDateTime) {
                    addReminder(assignment, selectedDateTime);

                    saveAssignmentAndGoBack(assignment);
                }
            });
        } else {
            this.saveAssignmentAndGoBack(assignment);
        }
    }

    private void saveAssignmentAndGoBack(MyAssignment assignment) {
        try {
            // createIfNotExists inserts a new assignment and leaves an existing row alone; the
            // update that follows then writes the current field values into that row in both
            // cases.
            myAssignmentsDao.createIfNotExists(assignment);
            myAssignmentsDao.update(assignment);

            currentAssignment = assignment;
        } catch (SQLException e) {
            e.printStackTrace();
            // The screen stays open with the user's input, so saving can be tried again.
            Utils.showMessage(activity, getString(R.string.something_went_wrong_try_again));
            return;
        }

        // The screen is left only after a successful save.
        activity.getSupportFragmentManager().popBackStack();
    }

    @Click(R.id.assignmentSelectClass)
    protected void selectClassClick() {
        try {
            // Only classes that belong to the current organization are offered.
            List<MyClass> myClasses = myClassesDao.queryBuilder().where().eq("orgId", this.organizationManager.getCurrentOrgId()).query();

            if (myClasses == null || myClasses.size() == 0) {
                Utils.showMessage(this.activity, this.getString(R.string.No_Classes));
            } else {
                classSelectorDialog = itemSelectorDialogFactory.getBuilder(myClasses, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The chosen class is taken from the dialog's adapter at the clicked
                        // position.
                        MyClass myClass = (MyClass) parent.getAdapter().getItem(position);
                        setSelectedClass(myClass);

                        classSelectorDialog.dismiss();
                    }
                }).show();
            }
        } catch (SQLException ex) {
            // A query failure is only printed; no message is shown to the user.
            ex.printStackTrace();
        }
    }

    @OptionsItem(R.id.actionAssignmentShare)
    protected void actionAssignmentShareSelected() {
        // Shares currentAssignment, which is set when editing or after a save; the item is hidden
        // in add mode.
        this.shareDialogFactory.showShareDialogFor(currentAssignment);
    }

    private void setSelectedClass(MyClass myClass) {
        selectedClass = myClass;
        // A null class leaves the button's existing text unchanged.
        if (selectedClass != null)
            assignmentSelectClass.setText(selectedClass.getClassName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        activity = (FragmentActivity) context;
    }

    /**
     * ADD creates a new assignment and offers a calendar reminder; EDIT prefills the views from
     * the current assignment and hides the reminder switch.
     */
    public enum EditMode {
        ADD,
        EDIT
    }

    private void addReminder(MyAssignment myAssignment, DateTime dateTime) {
        // Checked again here because the permission can change after the switch was set; without
        // it no event is written, but the caller still saves.
        final int permissionState = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR);
        if (permissionState != PackageManager.PERMISSION_GRANTED)
            return;

        int[] calendarIds = null;

        // Reads the id and account name of every calendar row the provider returns; only the ids
        // are used below.
        String projection[] = {"_id", "account_name"};
        ContentResolver contentResolver = activity.getContentResolver();
        Cursor managedCursor = contentResolver.query(Uri.parse("content://com.android.calendar/calendars"), projection, null, null, null);
        // The cursor starts before the first row; each loop pass reads the current row and then
        // advances to the next.
        if (managedCursor.moveToFirst()) {
            int idCol = managedCursor.getColumnIndex(projection[0]);
            int nameCol = managedCursor.getColumnIndex(projection[1]);

            String[] calNames = new String[managedCursor.getCount()];
            calendarIds = new int[managedCursor.getCount()];

            for (int i = 0; i < calNames.length; i++) {
                calendarIds[i] = managedCursor.getInt(idCol);
                calNames[i] = managedCursor.getString(nameCol);
                managedCursor.moveToNext();
            }
        }

        try {
            // The event goes into the first calendar found on the device
            ContentValues event = new ContentValues();
            // Start and end are the same instant, so the event has zero length at the selected
            // time.
            event.put(CalendarContract.Events.DTSTART, dateTime.getMillis());
            event.put(CalendarContract.Events.DTEND, dateTime.getMillis());
            event.put(CalendarContract.Events.TITLE, myAssignment.getName());
            event.put(CalendarContract.Events.DESCRIPTION, myAssignment.getNotes());

            // The event goes into the first calendar the query returned.
            event.put(CalendarContract.Events.CALENDAR_ID, calendarIds[0]);
            event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

            Uri eventsUri = CalendarContract.Events.CONTENT_URI;
            Uri eventUri = contentResolver.insert(eventsUri, event);
            // The new event's id is the last path segment of the returned URI, and it links the
            // reminder to the event.
            long eventID = Long.parseLong(eventUri.getLastPathSegment());

            ContentValues reminder = new ContentValues();
            reminder.put(CalendarContract.Reminders.EVENT_ID, eventID);
            reminder.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            // The alert fires 15 minutes before the event start.
            reminder.put(CalendarContract.Reminders.MINUTES, 15);

            Uri remindersUri = CalendarContract.Reminders.CONTENT_URI;
            contentResolver.insert(remindersUri, reminder);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected boolean hasOptionsMenuInternal() {
        return true;
    }
}
