/*
 * Grid adapter that shows drawer items as GridMenuItem cells sized by the inherited column width
 * and height. It starts with an empty list, and setMenuItems replaces the list by reference.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.view.GridMenuItem;
import com.pelnonix.schoolinfocore.view.GridMenuItem_;

import java.util.ArrayList;
import java.util.List;

public class MenuPageAdapter extends SiaGridAdapter {
    private Context context;
    private List<DrawerItem> menuItems;

    public void setMenuItems(List<DrawerItem> menuItems) {
        this.menuItems = menuItems;
    }

    public MenuPageAdapter(Context context) {
        this.context = context;
        // Starts with an empty list, so getCount returns zero until setMenuItems is called.
        this.menuItems = new ArrayList<>();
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
        GridMenuItem menuItem;

        if(convertView == null) {
            menuItem = GridMenuItem_.build(context);
        } else {
            // A recycled view is reused only when it is a GridMenuItem; otherwise a new cell is
            // built.
            try {
                menuItem = (GridMenuItem) convertView;
            } catch(Exception e) {
                menuItem = GridMenuItem_.build(context);
            }
        }

        // Every cell, new or reused, is resized to the current column size, so changes to the
        // inherited size apply on the next draw.
        menuItem.setLayoutParams(new AbsListView.LayoutParams(columnWidth, columnHeight));
        menuItem.bind(getItem(position), 0, 0, 0, 0);

        return menuItem;
    }
}
