/*
 * Backs a fast-scroll RecyclerView list of external schools. refreshItems replaces the rows from a
 * set and switches between the list and the empty view; onCreateViewHolder inflates one row layout
 * per item, and onBindViewHolder passes each school and the shared click listener to its holder.
 * getSectionName supplies the letter shown by the fast-scroll bubble. The item list and the
 * listener are both read at bind time, so a listener set after a refresh still applies to rows
 * bound later.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.SiaRecyclerViewAdapterBase;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.model.local.ExternalSchool;
import com.pelnonix.schoolinfocore.viewholder.ExternalSchoolViewHolder;
import com.pelnonix.schoolinfocore.viewholder.SiaViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean
public class ExternalSchoolAdapter extends SiaRecyclerViewAdapterBase<SiaViewHolder> implements FastScrollRecyclerView.SectionedAdapter {
    @RootContext
    protected Context context;

    private final List<ExternalSchool> items = new ArrayList<>();
    private IClickListener<ExternalSchool> clickListener;

    @UiThread
    public void refreshItems(final Set<ExternalSchool> schools) {
        // The list is cleared before the null or empty check, so a null or empty set leaves zero
        // rows. Rows come from a Set, so their order is the set's iteration order.
        items.clear();
        if(schools != null && schools.size() > 0) {
            if(emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
            recyclerView.setVisibility(View.VISIBLE);
            items.addAll(schools);
        } else if(emptyView != null) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        notifyDataSetChanged();
    }

    public void setClickListener(IClickListener<ExternalSchool> clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public SiaViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        final LayoutInflater layoutInflater = LayoutInflater.from(context);
        final View view = layoutInflater.inflate(R.layout.external_school_item, parent, false);

        return new ExternalSchoolViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SiaViewHolder holder, final int position) {
        holder.setDisableAnimation(true);

        // Only ExternalSchoolViewHolder rows are bound; any other holder type is left as created.
        if (holder instanceof ExternalSchoolViewHolder) {
            final ExternalSchool item = items.get(position);
            final ExternalSchoolViewHolder externalSchoolViewHolder = (ExternalSchoolViewHolder) holder;
            externalSchoolViewHolder.bind(item, clickListener);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public String getSectionName(final int position) {
        // Expects a name that is not blank after trimming; for example, " Lincoln High" gives the
        // section "L".
        return items.get(position).getName().trim().substring(0, 1);
    }
}
