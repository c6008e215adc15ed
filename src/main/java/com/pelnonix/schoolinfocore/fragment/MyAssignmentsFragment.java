/*
 * Shows the current organization's assignments from the local database either as a list or as a
 * month calendar with a per-day list, and stores that choice in preferences. myAssignmentsAdapter
 * holds every loaded assignment and is the source for the calendar: the day and month filters scan
 * it rather than query again. Picking a date fills the second adapter with that day's rows.
 * Changing month colours every date with assignments and shows the 1st. A long-press delete
 * removes the row, reloads, recolours the remaining dates and redraws the remembered day.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.j256.ormlite.dao.Dao;
import com.roomorama.caldroid.CaldroidListener;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.MyAssignmentsAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellLongClickListener;
import com.pelnonix.schoolinfocore.db.SiaOrmLiteHelper;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.local.MyAssignment;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaCell;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.ormlite.annotations.OrmLiteDao;
import org.joda.time.DateTime;

@EFragment(R.layout.fragment_my_assignments)
public class MyAssignmentsFragment extends ContentFragmentBase {

    @ViewById(R.id.assignmentsList) protected RecyclerView assignmentsList;
    @ViewById(R.id.selectedDateAssignments) protected RecyclerView selectedDateAssignments;
    @ViewById(R.id.assignmentsNoAssignments) protected SiaShadowLayout assignmentsNoAssignments;
    @ViewById(R.id.assignmentsCalendarContainer) protected LinearLayout assignmentsCalendarContainer;
    /**
     * Holds every assignment loaded for the current organization; the filters below read from it,
     * and the day list uses selectedDateAssignmentsAdapter.
     */
    @Bean protected MyAssignmentsAdapter myAssignmentsAdapter;
    @Bean protected OrganizationManager organizationManager;
    @Bean protected MyAssignmentsAdapter selectedDateAssignmentsAdapter;
    @OrmLiteDao(helper = SiaOrmLiteHelper.class) Dao<MyAssignment, Long> myAssignmentsDao;
    @Bean protected PreferencesManager preferencesManager;
    @Bean protected AppThemeService appThemeService;

    /**
     * Created in setupCaldroidFragment; the delete path and presentSelectedDayAssignments call
     * into it, so they rely on that setup having run.
     */
    private SiaCaldroidFragment caldroidFragment;
    private AlertDialog viewDialog;
    /**
     * Year, 1-12 month and day last shown in the day list; the delete path redraws this day after
     * reloading.
     */
    private int shownYear;
    private int shownMonth;
    private int shownDay;

    @AfterViews
    protected void afterViewsMyAssignmentsFragment() {
        myAssignmentsAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel data, SiaCell view) {
                MyAssignment myAssignment = (MyAssignment) data;

                AddOrEditMyAssignmentFragment addOrEditMyAssignmentFragment = AddOrEditMyAssignmentFragment_.builder().build();
                addOrEditMyAssignmentFragment.setEditMode(AddOrEditMyAssignmentFragment.EditMode.EDIT);
                addOrEditMyAssignmentFragment.setCurrentAssignment(myAssignment);
                openFragment(addOrEditMyAssignmentFragment, true, "ADD_OR_EDIT_MY_ASSIGNMENT");
            }
        });
        myAssignmentsAdapter.setSiaCellLongClickListener(new ISiaCellLongClickListener() {
            @Override
            public boolean onLongClick(ISiaCellModel data, SiaCell view) {
                final MyAssignment assignment = (MyAssignment) data;
                Utils.showConfirmation(mainActivity, getString(R.string.Delete) + " " + assignment.getName(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            myAssignmentsDao.delete(assignment);
                            // The deleted date is cleared first, then every remaining assignment's
                            // date is set red again. So if two assignments share the 5th and one
                            // is deleted, the 5th is cleared and then coloured by the other.
                            caldroidFragment.clearTextColorForDate(assignment.getDate().toDate());
                            reloadAssignmentsAdapter();
                            // The loop covers all loaded assignments, not only those of the shown
                            // month.
                            for (int i = 0; i < myAssignmentsAdapter.getItemCount(); i++) {
                                caldroidFragment.setTextColorForDate(android.R.color.holo_red_dark, myAssignmentsAdapter.getItem(i).getDate().toDate());
                            }
                            // Redraws the remembered day so the deleted row leaves the day list.
                            presentSelectedDayAssignments(shownYear, shownMonth, shownDay);
                        }
                        catch (SQLException e) {
                            e.printStackTrace();
                        }
                    }
                });
                return true;
            }
        });
        // reloadAssignmentsAdapter already runs showMessageIfEmpty before the calendar is created;
        // setupCaldroidFragment then attaches it and the check runs once more.
        myAssignmentsAdapter.initAdapter(assignmentsList);
        reloadAssignmentsAdapter();
        setupCaldroidFragment();
        showMessageIfEmpty();
        Utils.hideKeyboard(mainActivity);
        appThemeService.setTheme(assignmentsNoAssignments);
    }

    /**
     * Reapplies the stored choice; each setup method writes the same value back to preferences.
     */
    private void showPreferredView() {
        if (preferencesManager.isMyAssignmentsShowCalendarView()) {
            setupForCalendarView();
        }
        else {
            setupForListView();
        }
    }

    private void reloadAssignmentsAdapter() {
        List<MyAssignment> items;
        try {
            items = myAssignmentsDao.queryBuilder().where().eq("orgId", organizationManager.getCurrentOrgId()).query();
        } catch (SQLException e) {
            e.printStackTrace();
            // On a query failure the screen gets an empty list, which then shows the empty-state
            // panel.
            items = new ArrayList<MyAssignment>();
        }

        myAssignmentsAdapter.setItems(items);

        showMessageIfEmpty();
    }

    private void showMessageIfEmpty() {
        // With no assignments every content view is hidden, including the day list; otherwise only
        // the empty panel is hidden and the stored list-or-calendar choice decides the rest.
        if (myAssignmentsAdapter.getItemCount() == 0) {
            assignmentsCalendarContainer.setVisibility(View.GONE);
            assignmentsList.setVisibility(View.GONE);
            selectedDateAssignments.setVisibility(View.GONE);
            assignmentsNoAssignments.setVisibility(View.VISIBLE);
        }
        else {
            assignmentsNoAssignments.setVisibility(View.GONE);
            showPreferredView();
        }
    }

    private void setupCaldroidFragment() {
        caldroidFragment = new SiaCaldroidFragment();

        // Setup arguments
        Bundle args = new Bundle();

        // Calendar arguments: non-square cells, and month as Calendar.MONTH (zero-based) plus one,
        // so March is passed as 3.
        args.putBoolean("squareTextViewCell", false);

        Calendar cal = Calendar.getInstance();
        args.putInt("month", cal.get(Calendar.MONTH) + 1);
        args.putInt("year", cal.get(Calendar.YEAR));
        caldroidFragment.setArguments(args);

        caldroidFragment.setCaldroidListener(new CaldroidListener() {
            @Override
            public void onSelectDate(Date date, View view) {
                // Converting to Joda gives a 1-based month and day, the same form the filters
                // compare against; a date on the 7th of March yields month 3 and day 7.
                DateTime dateTime = new DateTime(date.getTime());
                int year = dateTime.getYear();
                int month = dateTime.getMonthOfYear();
                int day = dateTime.getDayOfMonth();

                presentSelectedDayAssignments(year, month, day);
                // Equal start and end dates mark a single selected day.
                caldroidFragment.setSelectedDates(dateTime.toDate(), dateTime.toDate());
            }

            @Override
            public void onChangeMonth(int month, int year) {
                super.onChangeMonth(month, year);
                // The listener receives month before year, and the arguments are swapped here into
                // year-then-month order.
                refreshCurrentMonthsEvents(year, month);
            }
        });

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();

        // replace swaps out any calendar already in the container rather than stacking another;
        // commit is asynchronous, so the calendar attaches after this method returns.
        fragmentTransaction.replace(R.id.assignmentsCaldroidFragment, caldroidFragment);
        fragmentTransaction.commit();

        // Tapping a row in the day list opens the same edit screen as the main list.
        selectedDateAssignmentsAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel data, SiaCell view) {
                MyAssignment myAssignment = (MyAssignment)data;

                AddOrEditMyAssignmentFragment addOrEditMyAssignmentFragment = AddOrEditMyAssignmentFragment_.builder().build();
                addOrEditMyAssignmentFragment.setEditMode(AddOrEditMyAssignmentFragment.EditMode.EDIT);
                addOrEditMyAssignmentFragment.setCurrentAssignment(myAssignment);
                openFragment(addOrEditMyAssignmentFragment, true, "ADD_OR_EDIT_MY_ASSIGNMENT");
            }
        });
        selectedDateAssignmentsAdapter.initAdapter(selectedDateAssignments);
    }

    /**
     * Colours every date in the given year and 1-12 month that has an assignment, shows the 1st of
     * that month in the day list and then broadcasts a hide-progress intent.
     */
    private void refreshCurrentMonthsEvents(int year, int month) {
        List<MyAssignment> assignmentsOfThisMonth = new ArrayList<MyAssignment>();
        for (int i = 0; i < myAssignmentsAdapter.getItemCount(); i++) {
            MyAssignment myAssignment = myAssignmentsAdapter.getItem(i);
            // Month and year must both match, so the same month of another year stays unmarked.
            if (myAssignment.getDate().getMonthOfYear() == month && myAssignment.getDate().getYear() == year) {
                assignmentsOfThisMonth.add(myAssignment);
            }
        }

        for (int i = 0; i < assignmentsOfThisMonth.size(); i++) {
            caldroidFragment.setTextColorForDate(android.R.color.holo_red_dark, assignmentsOfThisMonth.get(i).getDate().toDate());
        }

        // Changing month resets the day list and the remembered day to the 1st.
        presentSelectedDayAssignments(year, month, 1);
        ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
    }

    @UiThread
    protected void presentSelectedDayAssignments(int year, int month, int day) {
        // While paused, the call returns before it changes the remembered day or either list.
        if (paused) {
            return;
        }
        shownYear = year;
        shownMonth = month;
        shownDay = day;
        List<MyAssignment> assignmentsOfThisDay = new ArrayList<MyAssignment>();

        for (int i = 0; i < myAssignmentsAdapter.getItemCount(); i++) {
            MyAssignment myAssignment = myAssignmentsAdapter.getItem(i);

            DateTime date = myAssignment.getDate();
            // Exact match on day, month and year; asking for month 3, day 1 picks only assignments
            // dated the 1st of March of that year.
            if (date.getDayOfMonth() == day && date.getYear() == year && date.getMonthOfYear() == month) {
                assignmentsOfThisDay.add(myAssignment);
            }
        }

        // Redraws the calendar so colours set since the last refresh appear.
        caldroidFragment.refreshView();
        selectedDateAssignmentsAdapter.setItems(assignmentsOfThisDay);
    }

    private String getMonthKey(int year, int month) {
        return String.format("%d-%d", year, month);
    }

    @OptionsItem
    protected void actionAssignmentAddSelected() {
        AddOrEditMyAssignmentFragment addOrEditMyAssignmentFragment = AddOrEditMyAssignmentFragment_.builder().build();
        addOrEditMyAssignmentFragment.setEditMode(AddOrEditMyAssignmentFragment.EditMode.ADD);
        openFragment(addOrEditMyAssignmentFragment, true, "ADD_ASSIGNMENT");
    }

    @OptionsItem
    protected void actionViewSelected() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
        builder.setTitle(getString(R.string.Select_View));
        // The negative button selects the list and the positive button the calendar; both persist
        // the choice through the setup methods.
        builder.setNegativeButton(getString(R.string.List), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setupForListView();
                // viewDialog is assigned by builder.show() below, before any button can be
                // pressed.
                viewDialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.Calendar), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setupForCalendarView();
                viewDialog.dismiss();
            }
        });
        viewDialog = builder.show();
    }

    private void setupForListView() {
        assignmentsCalendarContainer.setVisibility(View.GONE);
        assignmentsList.setVisibility(View.VISIBLE);
        // Saving false makes showPreferredView reapply list mode on later loads.
        preferencesManager.setMyAssignmentsShowCalendarView(false);
    }

    private void setupForCalendarView() {
        assignmentsList.setVisibility(View.GONE);
        assignmentsCalendarContainer.setVisibility(View.VISIBLE);
        preferencesManager.setMyAssignmentsShowCalendarView(true);
    }

    @OptionsItem
    protected void actionClassesSelected() {
        // Opens the class list screen through its builder, with no title argument.
        openFragment(MyAssignmentClassesFragment_.builder().build(), true, "MY_ASSIGNMENT_CLASSES");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_assignments, menu);
        appThemeService.setToolbarMenuIcons(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected boolean hasOptionsMenuInternal() {
        return true;
    }

}
