/*
 * Provides a form for creating or editing a MyClass entry, which holds a class name, period,
 * weekday switches, a time and a teacher picked from the contacts. The caller sets the edit mode,
 * and for editing the current class, before the views are built. The after-views hook then sets
 * the title, fills the fields and starts loading teachers on a background thread. The teacher list
 * is flattened to the leaf contacts both when it first loads and whenever a ContactsChangedEvent
 * arrives on the bus, and getTeachersDone enables the picker and reselects the class's teacher.
 * The done menu item reads the views into a MyClass, stores it through the DAO and pops the back
 * stack.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TimePicker;

import com.j256.ormlite.dao.Dao;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.db.SiaOrmLiteHelper;
import com.pelnonix.schoolinfocore.event.content.ContactsChangedEvent;
import com.pelnonix.schoolinfocore.infrastructure.FilteredItemSelectorDialogFactory;
import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;
import com.pelnonix.schoolinfocore.model.local.MyClass;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.greenrobot.eventbus.Subscribe;

@EFragment(R.layout.fragment_add_or_edit_assignment_class)
public class AddOrEditMyAssignmentClassFragment extends ContentFragmentBase {

    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected FilteredItemSelectorDialogFactory itemSelectorDialogFactory;
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected ContentManager contentManager;

    /**
     * Reads and writes MyClass rows keyed by a Long id.
     */
    @OrmLiteDao(helper = SiaOrmLiteHelper.class)
    protected Dao<MyClass, Long> myClassesDao;

    @ViewById
    protected SiaShadowLayout myClassesContainer;
    @ViewById
    protected Button classSelectTeacher;
    @ViewById
    protected EditText className, classPeriod;

    @ViewById
    protected Switch classMondaySwitch, classTuesdaySwitch, classWednesdaySwitch, classThursdaySwitch,
            classFridaySwitch;
    @ViewById
    protected TimePicker classTime;

    /**
     * Only ADD gives the create title; any other value, including null, takes the edit path in the
     * after-views hook.
     */
    private EditMode editMode;
    /**
     * When this is set, saving changes this same object, so it updates the existing row instead of
     * making a new one.
     */
    private MyClass currentClass;
    private ContactDataNode selectedTeacher;
    /**
     * Holds a flat list of leaf contacts. It is cleared and refilled in place on each load, and
     * the same list object is passed to the selector dialog.
     */
    private List<ContactDataNode> teachers;
    /**
     * Set in onAttach and used for error messages and for popping the back stack after a save.
     */
    private FragmentActivity activity;
    private AlertDialog teacherSelectorDialog;

    public AddOrEditMyAssignmentClassFragment() {
        // Registering in the constructor means contact updates are delivered for the fragment's
        // whole life, until onDestroy unregisters it.
        Bus.register(this);
    }

    public void setCurrentClass(MyClass currentClass) {
        this.currentClass = currentClass;
    }

    public EditMode getEditMode() {
        return editMode;
    }

    public void setEditMode(EditMode editMode) {
        this.editMode = editMode;
    }

    @AfterViews
    protected void afterViewsAddOrEditMyAssignmentClassFragment() {
        // When the base class reports the fragment as paused, all view setup, including the
        // teacher load, is skipped.
        if (paused) {
            return;
        }

        // The picker stays disabled until getTeachersDone confirms that a teacher list exists.
        classSelectTeacher.setEnabled(false);

        getTeachers();

        if (editMode == EditMode.ADD) {
            setToolBarTitle(R.string.Create_Class);
        }
        else {
            setToolBarTitle(R.string.Edit_Class);

            // Edit mode with no current class leaves every field at its layout default.
            if (currentClass != null) {
                bindCurrentClassToView();
            }
        }

        appThemeService.setTheme(myClassesContainer);
    }

    @Click(R.id.classSelectTeacher)
    protected void selectTeacherClick() {
        // The clicked item is read from the dialog's adapter rather than by indexing teachers, so
        // position counts within whatever list the adapter shows. The listener can only fire after
        // show() has returned, so teacherSelectorDialog is already assigned by the time dismiss is
        // called.
        teacherSelectorDialog = itemSelectorDialogFactory.getBuilder(teachers, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setSelectedTeacher((ContactDataNode) parent.getAdapter().getItem(position));
                teacherSelectorDialog.dismiss();
            }
        }).show();
    }

    private void setSelectedTeacher(ContactDataNode teacher) {
        selectedTeacher = teacher;

        // A null teacher restores the prompt text, and the saved teacher id then becomes null.
        if (teacher != null) {
            classSelectTeacher.setText(teacher.getName());
        }
        else {
            classSelectTeacher.setText(getString(R.string.Select_Teacher));
        }
    }

    @Background
    protected void getTeachers() {
        classSelectTeacher.setEnabled(false);

        // The existing list is reused because the selector dialog may hold this same object.
        if (teachers != null) {
            teachers.clear();
        }
        else {
            teachers = new ArrayList<>();
        }

        // If no contacts are returned, the list stays empty and the picker stays disabled until a
        // ContactsChangedEvent arrives.
        List<ContactDataNode> contacts = contentManager.getContacts(true);
        if (contacts != null) {
            addTeachers(contacts);
            getTeachersDone();
        }
    }

    @Subscribe
    public void onContactsUpdated(ContactsChangedEvent event) {
        if (teachers != null) {
            teachers.clear();
        }
        else {
            teachers = new ArrayList<>();
        }

        // The event's items may be null; addTeachers then adds nothing, but the picker is still
        // enabled with an empty list.
        addTeachers(event.getItems());

        getTeachersDone();
    }

    private void addTeachers(List<ContactDataNode> contacts) {
        if (contacts == null) {
            return;
        }

        // This is a depth-first flatten: leaves are kept and any other node is replaced by its
        // children. For example, a group holding leaves X and Y followed by leaf Z gives [X, Y,
        // Z].
        for (ContactDataNode contact : contacts) {
            if (contact.isLeaf()) {
                teachers.add(contact);
            }
            else {
                addTeachers(contact.getChildren());
            }
        }
    }

    @UiThread
    protected void getTeachersDone() {
        // Returns when the list was never created or when the fragment is paused, so the picker is
        // not enabled in those cases.
        if (teachers == null || paused) {
            return;
        }

        classSelectTeacher.setEnabled(true);

        // The class's saved teacher is reselected only when editing, by matching the node id
        // against the stored teacher id; the first match wins and no selection is made if none
        // matches.
        if (editMode == EditMode.EDIT) {
            if (currentClass != null && currentClass.getTeacherId() != null) {
                for (int i = 0; i < teachers.size(); i++) {
                    ContactDataNode teacher = teachers.get(i);
                    if (teacher.getNodeId() == currentClass.getTeacherId()) {
                        setSelectedTeacher(teacher);
                        break;
                    }
                }
            }
        }
    }

    private void bindCurrentClassToView() {
        // The stored time is split at its last colon, so "09:05" gives hour 9 and minute 5. This
        // is the format that getMyClassFromViews writes.
        int currentHour = Integer.valueOf(currentClass.getTime24hour().substring(0, currentClass.getTime24hour().lastIndexOf(':')));
        int currentMinute = Integer.valueOf(currentClass.getTime24hour().substring(currentClass.getTime24hour().lastIndexOf(':') + 1));

        className.setText(currentClass.getClassName());
        classPeriod.setText(currentClass.getPeriod());
        classMondaySwitch.setChecked(currentClass.isMonday());
        classTuesdaySwitch.setChecked(currentClass.isTuesday());
        classWednesdaySwitch.setChecked(currentClass.isWednesday());
        classThursdaySwitch.setChecked(currentClass.isThursday());
        classFridaySwitch.setChecked(currentClass.isFriday());

        classTime.setCurrentHour(currentHour);
        classTime.setCurrentMinute(currentMinute);
        classTime.invalidate();
    }

    private MyClass getMyClassFromViews() {
        MyClass newClass;
        // When editing, the views are written into the current object itself rather than into a
        // copy.
        if (currentClass != null) {
            newClass = currentClass;
        }
        else  {
            newClass = new MyClass();
        }
        
        // The organization id is taken from whichever organization is current at save time, not
        // from the class being edited.
        newClass.setOrgId(organizationManager.getCurrentOrgId());
        newClass.setClassName(className.getText().toString());
        newClass.setPeriod(classPeriod.getText().toString());

        newClass.setMonday(classMondaySwitch.isChecked());
        newClass.setTuesday(classTuesdaySwitch.isChecked());
        newClass.setWednesday(classWednesdaySwitch.isChecked());
        newClass.setThursday(classThursdaySwitch.isChecked());
        newClass.setFriday(classFridaySwitch.isChecked());

        newClass.setTeacherId(selectedTeacher != null ? selectedTeacher.getNodeId() : null);

        int hour = classTime.getCurrentHour();
        int minutes = classTime.getCurrentMinute();
        // Both parts are zero-padded to two digits, so hour 7 and minute 5 give "07:05" and hour
        // 14 and minute 30 give "14:30", which bindCurrentClassToView can read back.
        String time = (hour < 10 ? String.format("0%d", hour) : String.valueOf(hour)) +
                ":" +
                (minutes < 10 ? String.format("0%d", minutes) : String.valueOf(minutes));
        newClass.setTime24hour(time);

        return newClass;
    }

    @OptionsItem
    protected void actionClassDoneSelected() {
        MyClass newClass = getMyClassFromViews();

        try {
            // createIfNotExists inserts a new row and leaves an existing one untouched, so the
            // update that follows is what writes the edited fields in both cases.
            myClassesDao.createIfNotExists(newClass);
            myClassesDao.update(newClass);
            // Keeping the saved object means a second save from the same screen updates the same
            // row.
            currentClass = newClass;
        } catch (SQLException e) {
            e.printStackTrace();
            // The screen stays open with the user's input, so saving can be tried again.
            Utils.showMessage(activity, getString(R.string.something_went_wrong_try_again));
            return;
        }

        // The form is closed only after a successful save.
        activity.getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must be a FragmentActivity, because the back stack is popped through its
        // support fragment manager.
        activity = (FragmentActivity)context;
    }

    @Override
    protected boolean hasOptionsMenuInternal() {
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Balances the registration made in the constructor so the bus no longer delivers events
        // to this fragment.
        Bus.unregister(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The screen's own menu items are added and themed before the base class adds its items.
        inflater.inflate(R.menu.add_or_edit_assignment_class, menu);
        appThemeService.setToolbarMenuIcons(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public enum EditMode {
        ADD,
        EDIT;
    }
}
