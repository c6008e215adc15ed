/*
 * Keeps its own list of HallPass records. At bind time each one is wrapped in an anonymous
 * ISiaCellModel, which fills the cell's header, body, bottom line and round left photo. The
 * wrapper's matchesFilter accepts every filter, so a filter would never hide a pass.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.adapter.recyclerview.SiaRecyclerViewAdapterBase;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.HallPass;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaCell;
import com.pelnonix.schoolinfocore.view.SiaCell_;
import com.pelnonix.schoolinfocore.viewholder.SiaCellViewHolder;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * The pending hall passes: the student's photo and name, the reason and when it was issued, by
 * whom. The rows take no clicks.
 */
@EBean
public class HallPassAdapter extends SiaRecyclerViewAdapterBase<SiaCellViewHolder> {
    @RootContext
    protected Context context;

    /**
     * Final list that setItems clears and refills, so the adapter never shares the caller's list.
     */
    private final List<HallPass> items = new ArrayList<>();

    public void setItems(List<HallPass> hallPasses) {
        // Null input leaves the list empty.
        items.clear();
        if (hallPasses != null) {
            items.addAll(hallPasses);
        }
        // Unlike GenericAdapter, it notifies whatever the calling thread is.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public SiaCellViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SiaCellViewHolder(SiaCell_.build(context));
    }

    @Override
    public void onBindViewHolder(SiaCellViewHolder holder, int position) {
        final HallPass hallPass = items.get(position);
        // A new model object is made on every bind; it reads the HallPass captured here.
        holder.bind(new ISiaCellModel() {
            @Override
            public void bindToSIACell(SiaCell siaCell) {
                siaCell.setHeaderText(hallPass.getIssuedToName(), 1);
                siaCell.setBodyText(hallPass.getReasonString());
                // For example "10:15 AM - Mr. Smith"; a missing part is left out.
                String issuedAt = StringUtils.isNullOrEmpty(hallPass.getIssuedAtStr()) ? "" : hallPass.getIssuedAtStr();
                String issuedBy = StringUtils.isNullOrEmpty(hallPass.getIssuedByName()) ? "" : hallPass.getIssuedByName();
                // The separator needs both parts. With no time the line is just the name, and with
                // neither part it is an empty string, not null.
                siaCell.setBottomText(issuedAt + (issuedAt.isEmpty() || issuedBy.isEmpty() ? "" : " - ") + issuedBy);
                siaCell.setLeftImageWithCircleCrop(hallPass.getIssuedToImageUrl());
            }

            @Override
            public boolean matchesFilter(String filter) {
                return true;
            }
        }, null, null);
    }
}
