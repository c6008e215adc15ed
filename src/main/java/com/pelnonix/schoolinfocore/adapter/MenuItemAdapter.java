/*
 * List adapter for one drawer section, drawing each DrawerItem in a DrawerItemView. The list is
 * held by reference from setItems, so changes to it and to its items show up on the next redraw.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.view.DrawerItemView;
import com.pelnonix.schoolinfocore.view.DrawerItemView_;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class MenuItemAdapter extends BaseAdapter {

	@RootContext protected Context context;
	protected List<DrawerItem> items;

	public void setItems(List<DrawerItem> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// A section with no list yet reports zero rows instead of failing.
		return items == null ? 0 : items.size();
	}

	@Override
	public DrawerItem getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DrawerItemView view;
		if(convertView == null) {
			view = DrawerItemView_.build(context);
		} else {
			// Reuses the recycled view only if it is a DrawerItemView; if the cast fails, a new
			// one is built.
			try {
				view = (DrawerItemView) convertView;
			} catch(Exception e) {
				view = DrawerItemView_.build(context);
			}
		}
		view.bind(getItem(position));
		return view;
	}

	/**
	 * Clears the selected flag on the shared DrawerItem objects themselves, so every view bound to
	 * them shows the change.
	 */
	public void setAllItemsUnselected() {
		if (items == null)
			return;

		for (DrawerItem drawerItem : items) {
			drawerItem.setSelected(false);
		}
	}

}
