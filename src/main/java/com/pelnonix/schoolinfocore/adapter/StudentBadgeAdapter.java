/*
 * Feeds a list-style view with StudentBadge rows: the caller supplies the list through setBadges,
 * and getView binds each badge into a reused or newly built StudentBadgeListItemView.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelnonix.schoolinfocore.model.dto.StudentBadge;
import com.pelnonix.schoolinfocore.view.StudentBadgeListItemView;
import com.pelnonix.schoolinfocore.view.StudentBadgeListItemView_;

import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class StudentBadgeAdapter extends BaseAdapter {

    @RootContext
    protected Context context;

    private List<StudentBadge> badges;

    public List<StudentBadge> getBadges() {
        return badges;
    }

    /**
     * Stores the caller's list as is and does not notify observers, so the caller must call
     * notifyDataSetChanged after replacing it.
     */
    public void setBadges(List<StudentBadge> badges) {
        this.badges = badges;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view asks for no rows while badges is unset.
        return badges == null ? 0 : badges.size();
    }

    @Override
    public StudentBadge getItem(int position) {
        return badges.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view must be a StudentBadgeListItemView, otherwise the cast throws.
        StudentBadgeListItemView view = (convertView != null) ? (StudentBadgeListItemView) convertView : StudentBadgeListItemView_.build(context);
        view.bind(getItem(position));
        return view;
    }
}
