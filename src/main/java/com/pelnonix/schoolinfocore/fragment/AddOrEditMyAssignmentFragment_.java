/*
 * Subclass that wires up AddOrEditMyAssignmentFragment at run time: it creates the injected beans
 * and OrmLite DAOs, binds the view fields once the layout exists, attaches the click and
 * checked-change listeners and routes the Done and Share menu items. onCreate runs init_,
 * onCreateView inflates the layout, and onViewCreated fires the notifier, whose onViewChanged
 * callback binds the views and then calls the base classes' after-views methods. The database
 * helper taken in init_ is released in onDestroy, and the view fields are cleared in
 * onDestroyView. FragmentBuilder_ creates instances with an optional title argument.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.db.SiaOrmLiteHelper;
import com.pelnonix.schoolinfocore.infrastructure.DateTimePickerDialogFactory_;
import com.pelnonix.schoolinfocore.infrastructure.FilteredItemSelectorDialogFactory_;
import com.pelnonix.schoolinfocore.infrastructure.ShareDialogFactory_;
import com.pelnonix.schoolinfocore.model.local.MyAssignment;
import com.pelnonix.schoolinfocore.model.local.MyClass;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import java.sql.SQLException;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddOrEditMyAssignmentFragment_ extends AddOrEditMyAssignmentFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Argument key shared by the builder's title method and injectFragmentArguments_.
     */
    public final static String TITLE_ARG = "title";
    /**
     * The fragment's root view; it is null before onCreateView and after onDestroyView, and
     * internalFindViewById returns null at those times.
     */
    private View contentView_;
    private SiaOrmLiteHelper siaOrmLiteHelper_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Making this fragment's notifier current means the registration inside init_ attaches to
        // it; the previous notifier is restored afterwards so other objects set up later are
        // unaffected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the beans, DAOs and title exist before the base class's
        // own creation logic.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static AddOrEditMyAssignmentFragment_.FragmentBuilder_ builder() {
        return new AddOrEditMyAssignmentFragment_.FragmentBuilder_();
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class may supply its own view; the assignment layout is inflated here only when
        // it returns null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_add_or_edit_assignment, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references to the destroyed views; they are bound again on the next
        // onViewChanged.
        contentView_ = null;
        assignmentContainer = null;
        assignmentType = null;
        assignmentName = null;
        assignmentDate = null;
        assignmentNotes = null;
        assignmentSelectClass = null;
        assignmentSetReminder = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        itemSelectorDialogFactory = FilteredItemSelectorDialogFactory_.getInstance_(getActivity());
        shareDialogFactory = ShareDialogFactory_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        dateTimePickerDialogFactory = DateTimePickerDialogFactory_.getInstance_(getActivity());
        // Obtained once per fragment instance and balanced by releaseHelper in onDestroy.
        siaOrmLiteHelper_ = ((SiaOrmLiteHelper) OpenHelperManager.getHelper(getActivity(), SiaOrmLiteHelper.class));
       try {
            // If DAO creation fails, the error is logged and the field stays null.
            myClassesDao = siaOrmLiteHelper_ .getDao(MyClass.class);
       } catch (SQLException e) {
            Log.e("AddOrEditMyAssignmentFr", "Could not create DAO myClassesDao", e);
       }
       try {
            myAssignmentsDao = siaOrmLiteHelper_ .getDao(MyAssignment.class);
       } catch (SQLException e) {
            Log.e("AddOrEditMyAssignmentFr", "Could not create DAO myAssignmentsDao", e);
       }
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged now that the root view exists, so the view lookups can succeed.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        assignmentContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.assignmentContainer));
        assignmentType = ((Spinner) hasViews.internalFindViewById(R.id.assignmentType));
        assignmentName = ((EditText) hasViews.internalFindViewById(R.id.assignmentName));
        assignmentDate = ((DatePicker) hasViews.internalFindViewById(R.id.assignmentDate));
        assignmentNotes = ((EditText) hasViews.internalFindViewById(R.id.assignmentNotes));
        assignmentSelectClass = ((Button) hasViews.internalFindViewById(R.id.assignmentSelectClass));
        assignmentSetReminder = ((Switch) hasViews.internalFindViewById(R.id.assignmentSetReminder));
        {
            // The listener is attached only if the view exists in the inflated layout.
            View view = hasViews.internalFindViewById(R.id.assignmentSelectClass);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        AddOrEditMyAssignmentFragment_.this.selectClassClick();
                    }

                }
                );
            }
        }
        {
            CompoundButton compoundButton = ((CompoundButton) hasViews.internalFindViewById(R.id.assignmentSetReminder));
            if (compoundButton!= null) {
                compoundButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        AddOrEditMyAssignmentFragment_.this.onSetReminderChanged(compoundButton, b);
                    }

                }
                );
            }
        }
        // Listeners are attached before the after-views methods run, so the switch's setChecked in
        // add mode already reaches onSetReminderChanged; the base class's after-views step runs
        // before this fragment's.
        afterViewsContentFragmentBase();
        afterViewsAddOrEditMyAssignmentFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Only the title key is read; any other arguments are ignored.
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Before super inflates the menu the item may not exist yet; the base method looks it up
        // again after inflating.
        actionAssignmentShare = ((MenuItem) menu.findItem(R.id.actionAssignmentShare));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Done and Share are consumed here; any other item falls through to the superclass.
        if (itemId == R.id.actionAssignmentDone) {
            actionAssignmentDoneSelected();
            return true;
        }
        if (itemId == R.id.actionAssignmentShare) {
            actionAssignmentShareSelected();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Balances the getHelper call in init_ before the base class is destroyed.
        OpenHelperManager.releaseHelper();
        siaOrmLiteHelper_ = null;
        super.onDestroy();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AddOrEditMyAssignmentFragment_.FragmentBuilder_, AddOrEditMyAssignmentFragment>
    {


        @Override
        public AddOrEditMyAssignmentFragment build() {
            // Builds this subclass so the wiring above runs, passing along whatever arguments the
            // builder collected.
            AddOrEditMyAssignmentFragment_ fragment_ = new AddOrEditMyAssignmentFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public AddOrEditMyAssignmentFragment_.FragmentBuilder_ title(String title) {
            // Stored under TITLE_ARG and copied into the title field by injectFragmentArguments_
            // during onCreate.
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
