/*
 * Splits the grid menu items chosen for the given app settings into pages of columns × rows items
 * and serves one prebuilt MenuPageFragment per page to a pager. The constructor gets the item
 * provider from the context and then runs setup once. getItem and getCount only read the page list
 * that setup filled, so the page count is fixed after construction unless setup is called again.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelnonix.schoolinfocore.fragment.MenuPageFragment;
import com.pelnonix.schoolinfocore.fragment.MenuPageFragment_;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.util.GridMenuItemProvider;
import com.pelnonix.schoolinfocore.util.GridMenuItemProvider_;

import java.util.ArrayList;
import java.util.List;

public class MenuPagerAdapter extends FragmentStatePagerAdapter {

    private List<MenuPageFragment> menuPages;
    private GridMenuItemProvider gridMenuItemProvider;

    /**
     * The provider must be assigned before setup runs, because setup asks it for the item list.
     */
    public MenuPagerAdapter(FragmentManager fm, AppSettings appSettings, Context context) {
        super(fm);
        menuPages = new ArrayList<>();
        gridMenuItemProvider = GridMenuItemProvider_.getInstance_(context);
        setup(appSettings);
    }

    /**
     * Appends pages to menuPages without clearing it first, so a second call adds its pages after
     * the existing ones.
     */
    public void setup(AppSettings appSettings) {
        List<DrawerItem> items = gridMenuItemProvider.getMenuItems(appSettings);

        // With 3 columns and 4 rows, a page holds 12 items, so 30 items give pages of 12, 12 and
        // 6. If the product is 0 or negative, the counter (already at least 1) never matches, and
        // every item ends up on one page through the remainder step.
        int numberOfItemsPerPage = appSettings.getAppTheme().getGridMenuColumns() * appSettings.getAppTheme().getGridMenuRows();
        int pageItemCount = 0;

        List<DrawerItem> currentPageItems = new ArrayList<>();
        for (DrawerItem item : items) {
            currentPageItems.add(item);
            pageItemCount++;

            if (pageItemCount == numberOfItemsPerPage) {
                addPage(currentPageItems);
                currentPageItems.clear();
                pageItemCount = 0;
            }
        }

        // take care of the remaining
        if(currentPageItems.size() > 0) {
            addPage(currentPageItems);
        }
    }

    private void addPage(List<DrawerItem> items) {
        MenuPageFragment page = MenuPageFragment_.builder().build();
        // The copy keeps each page's items apart from the shared buffer, which is cleared right
        // after this call.
        page.setMenuItems(new ArrayList<>(items));
        menuPages.add(page);
    }
    @Override
    public Fragment getItem(int position) {
        return menuPages.get(position);
    }

    @Override
    public int getCount() {
        return menuPages.size();
    }
}
