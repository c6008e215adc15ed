/*
 * Supplies grid cells for a menu: setup asks GridMenuItemProvider for the DrawerItem entries built
 * from the given AppSettings, and getView binds each entry into a GridMenuItem, reusing the
 * recycled view when it has that type.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.GridMenuItemProvider;
import com.pelnonix.schoolinfocore.view.GridMenuItem;
import com.pelnonix.schoolinfocore.view.GridMenuItem_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class VerticalGridMenuAdapter extends BaseAdapter {

    @RootContext
    protected Context context;

    @Bean
    protected GridMenuItemProvider gridMenuItemProvider;

    @Bean
    protected OrganizationManager organizationManager;

    private List<DrawerItem> menuItems;

    public VerticalGridMenuAdapter() {
        super();

        // Starts empty so getCount returns 0 before setup is called.
        menuItems = new ArrayList<>();
    }

    /**
     * Replaces the list without notifying observers; the caller must call notifyDataSetChanged if
     * the grid is already showing.
     */
    public void setup(AppSettings appSettings) {
        menuItems = gridMenuItemProvider.getMenuItems(appSettings);
    }

    @Override
    public int getCount() {
        return menuItems.size();
    }

    @Override
    public DrawerItem getItem(int position) {
        return menuItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridMenuItem gridMenuItem;
        if (convertView == null) {
            gridMenuItem = GridMenuItem_.build(context);
        } else {
            // A recycled view of another class fails the cast, and a fresh GridMenuItem is built
            // instead of letting the exception escape.
            try {
                gridMenuItem = (GridMenuItem) convertView;
            } catch (Exception e) {
                gridMenuItem = GridMenuItem_.build(context);
            }
        }
        gridMenuItem.bind(getItem(position), 10, 25, 10, 25);
        return gridMenuItem;
    }
}
