/*
 * Shows a page of menu entries as a grid. The caller hands in the list of DrawerItem entries. Once
 * the views exist, the grid takes its columns, rows and spacing from the organization's AppTheme
 * and is filled through a MenuPageAdapter. A tap on a cell looks up its DrawerItem and passes its
 * function, url, label, browser flag and id to the hosting MainActivity.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.adapter.MenuPageAdapter;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.widget.SiaFitGridView;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@SuppressWarnings("WeakerAccess")
@EFragment(R.layout.fragment_menu_page)
public class MenuPageFragment extends Fragment {

    @ViewById(R.id.menuPageGrid)
    protected SiaFitGridView grid;
    private MenuPageAdapter menuPageAdapter;

    @Bean
    protected OrganizationManager organizationManager;
    private List<DrawerItem> menuItems;
    private MainActivity mainActivity;

    /**
     * Must be called before the views are set up, because afterViewsMenuPageFragment hands the
     * list to the adapter only at that point; a later call replaces only this field, not the
     * adapter's list.
     */
    public void setMenuItems(List<DrawerItem> menuItems) {
        this.menuItems = menuItems;
    }

    @AfterViews
    protected  void afterViewsMenuPageFragment() {
        menuPageAdapter = new MenuPageAdapter(getContext());
        menuPageAdapter.setMenuItems(menuItems);
        AppTheme appTheme = organizationManager.getAppTheme();
        grid.setColumns(appTheme.getGridMenuColumns());
        grid.setRows(appTheme.getGridMenuRows());
        // The theme gives the spacing in dp, and it is converted to pixels with the attached
        // activity before it reaches the grid.
        grid.setSpacing(DisplayUtils.dpToPx(appTheme.getGridMenuSpacing(), mainActivity));
        grid.setSiaGridAdapter(menuPageAdapter);
        // Called only after the columns, rows, spacing and adapter are all set, so the grid is
        // refreshed with the complete configuration.
        grid.update();
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The click position indexes the adapter, so the tapped cell maps directly to its
                // DrawerItem.
                DrawerItem selectedItem = menuPageAdapter.getItem(position);
                mainActivity.onNavigationDrawerItemSelected(selectedItem.getAppFunction(),
                        selectedItem.getUrl(),
                        selectedItem.getLabel(),
                        selectedItem.isOpenInBrowser(), selectedItem.getItemId());
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host is not a MainActivity. onAttach runs
        // before the views are built, so mainActivity is already set when
        // afterViewsMenuPageFragment uses it for spacing and clicks.
        this.mainActivity = (MainActivity)context;
    }
}
