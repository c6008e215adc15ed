/*
 * Adapts a list of AppRole objects to a spinner, showing each role's name in the platform's simple
 * dropdown row for both the closed spinner and its dropdown list.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;

import java.util.List;

public class AppRoleSpinnerAdapter extends ArrayAdapter<AppRole> {

    /**
     * The same list is handed to ArrayAdapter. Count and items are read straight from this field.
     */
    private final List<AppRole> roles;

    public AppRoleSpinnerAdapter(Context context, List<AppRole> roles) {
        super(context, android.R.layout.simple_spinner_dropdown_item, roles);
        this.roles = roles;
    }

    @Override
    public int getCount() {
        return roles.size();
    }

    @Override
    public AppRole getItem(int position) {
        return roles.get(position);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // The cast holds because the root of simple_spinner_dropdown_item is a CheckedTextView.
        // The row text is then replaced with getName instead of the item's toString.
        CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
        row.setText(roles.get(position).getName());
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        // Reuses getView, so the open dropdown rows look the same as the closed spinner row.
        return getView(position, convertView, parent);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id changes when the list is reordered.
        return position;
    }
}
