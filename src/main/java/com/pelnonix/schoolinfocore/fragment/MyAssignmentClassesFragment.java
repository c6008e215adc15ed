/*
 * Lists the current organization's assignment classes from the local database and lets the user
 * add, edit or delete them. Once the views are bound, the adapter gets two listeners. A tap opens
 * the add-or-edit screen in edit mode for that class. A long press asks for confirmation and then
 * deletes the row. Every data change goes through reloadClassesAdapter, which queries classes by
 * the current orgId, hands them to the adapter and then switches between the list and the
 * empty-state panel so visibility follows the item count.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.j256.ormlite.dao.Dao;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.MyClassesAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellLongClickListener;
import com.pelnonix.schoolinfocore.db.SiaOrmLiteHelper;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.local.MyClass;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaCell;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import java.sql.SQLException;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.ormlite.annotations.OrmLiteDao;

@EFragment(R.layout.fragment_my_assignment_classes)
public class MyAssignmentClassesFragment extends ContentFragmentBase {

    @ViewById(R.id.myClassesList) protected RecyclerView myClassesList;
    @ViewById(R.id.myClassesNoClasses) protected SiaShadowLayout myClassesNoClasses;
    @Bean protected AppThemeService appThemeService;
    @Bean protected MyClassesAdapter myClassesAdapter;
    @Bean protected OrganizationManager organizationManager;
    /**
     * DAO for the local class table keyed by a Long id; the subclass fills it from the shared ORM
     * helper during onCreate, before the after-views method runs.
     */
    @OrmLiteDao(helper = SiaOrmLiteHelper.class) Dao<MyClass, Long> myClassesDao;

    @AfterViews
    protected void afterViewsMyAssignmentClassesFragment() {
        appThemeService.setTheme(myClassesNoClasses);
        setToolBarTitle(R.string.My_Classes);
        myClassesAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel data, SiaCell view) {
                MyClass myClass = (MyClass) data;

                AddOrEditMyAssignmentClassFragment addOrEditClassFragment = AddOrEditMyAssignmentClassFragment_.builder().build();
                // Edit mode together with setCurrentClass tells the next screen to change this
                // existing row; the add action uses the same tag but ADD mode and no current
                // class.
                addOrEditClassFragment.setEditMode(AddOrEditMyAssignmentClassFragment.EditMode.EDIT);
                addOrEditClassFragment.setCurrentClass(myClass);
                openFragment(addOrEditClassFragment, true, "ADD_OR_EDIT_ASSIGNMENT_CLASS");
            }
        });

        myClassesAdapter.setSiaCellLongClickListener(new ISiaCellLongClickListener() {
            @Override
            public boolean onLongClick(ISiaCellModel data, SiaCell view) {
                final MyClass clazz = (MyClass) data;
                // The prompt is the localized Delete word, a space and the class name, e.g.
                // "Delete Math"; the row is only deleted from the positive callback.
                Utils.showConfirmation(mainActivity, getString(R.string.Delete) + " " + clazz.getClassName(), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            myClassesDao.delete(clazz);
                            // Reloading from the database instead of removing one cell keeps both
                            // the adapter and the empty-state panel in step with what is left.
                            reloadClassesAdapter();
                        }
                        catch (SQLException e) {
                            // If the delete fails, the list is not reloaded and the error is only
                            // printed.
                            e.printStackTrace();
                        }
                    }
                });
                // Returning true reports the long press as consumed.
                return true;
            }
        });
        myClassesAdapter.initAdapter(myClassesList);
        // reloadClassesAdapter repeats this check after its query, so this first call only sets
        // visibility for whatever the adapter held before loading.
        showMessageIfEmpty();
        reloadClassesAdapter();
        Utils.hideKeyboard(mainActivity);
    }

    private void showMessageIfEmpty() {
        // A count of zero hides the list and shows the empty-state panel; any other count does the
        // reverse.
        if (myClassesAdapter.getItemCount() == 0) {
            myClassesList.setVisibility(View.GONE);
            myClassesNoClasses.setVisibility(View.VISIBLE);
        }
        else {
            myClassesNoClasses.setVisibility(View.GONE);
            myClassesList.setVisibility(View.VISIBLE);
        }
    }

    private void reloadClassesAdapter() {
        try {
            // Only rows whose orgId column equals the current organization's id are loaded, so a
            // change of organization changes what this screen lists.
            List<MyClass> items = myClassesDao.queryBuilder().where().eq("orgId", organizationManager.getCurrentOrgId()).query();
            myClassesAdapter.setItems(items);
        } catch (SQLException e) {
            e.printStackTrace();
        }
        showMessageIfEmpty();
    }

    /**
     * Bound by name to the menu item actionClassAdd; the subclass routes that item id here.
     */
    @OptionsItem
    protected void actionClassAddSelected() {
        AddOrEditMyAssignmentClassFragment addOrEditClassFragment = AddOrEditMyAssignmentClassFragment_.builder().build();
        addOrEditClassFragment.setEditMode(AddOrEditMyAssignmentClassFragment.EditMode.ADD);
        openFragment(addOrEditClassFragment, true, "ADD_OR_EDIT_ASSIGNMENT_CLASS");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.my_assignment_classes, menu);
        // Icons are themed right after inflation, so every item from this menu picks up the app
        // theme.
        appThemeService.setToolbarMenuIcons(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected boolean hasOptionsMenuInternal() {
        return true;
    }

}
