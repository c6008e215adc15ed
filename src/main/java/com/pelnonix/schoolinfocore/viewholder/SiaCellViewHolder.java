/*
 * Adapts a SiaCell view to the list. Each bind empties the cell with prepare, lets the model fill
 * it, tells the cell the bind is done, and then installs click and long-click listeners that
 * report this model and cell. Clicks play AnimationHelper's click animation before the listener
 * runs.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellLongClickListener;
import com.pelnonix.schoolinfocore.animation.AnimationHelper;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.view.SiaCell;

/**
 * Holds a SiaCell. bind clears the cell, lets the model fill it and wires the listeners for this
 * model.
 */
public class SiaCellViewHolder extends SiaViewHolder {
    private final SiaCell cell;

    public SiaCellViewHolder(View itemView) {
        super(itemView);
        // The item view must itself be a SiaCell, or this cast throws.
        this.cell = (SiaCell) itemView;
        // A cell built in code has no layout params, and the list's default would wrap its width.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
    }

    public void bind(final ISiaCellModel model, final ISiaCellClickListener clickListener, final ISiaCellLongClickListener longClickListener) {
        cell.prepare();
        // A null model leaves the cell prepared but empty. The listeners below are still set, and
        // they report null as the model.
        if (model != null) {
            model.bindToSIACell(cell);
            cell.onBindFinished(model);
        }

        if (clickListener != null) {
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs once the click animation has ended, as in SiaListView.
                    AnimationHelper.animateClick(cell, new Runnable() {
                        @Override
                        public void run() {
                            clickListener.onClick(model, cell);
                        }
                    });
                }
            });
        } else {
            // setOnClickListener makes a view clickable even when given null, so clickability is
            // turned off after it. A cell recycled from a clickable row then no longer takes taps.
            cell.setOnClickListener(null);
            cell.setClickable(false);
        }

        if (longClickListener != null) {
            cell.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The listener's return value tells the view whether the long press was
                    // consumed.
                    return longClickListener.onLongClick(model, cell);
                }
            });
        } else {
            // Long clicks get the same treatment: setting a null listener alone would leave the
            // cell long-clickable.
            cell.setOnLongClickListener(null);
            cell.setLongClickable(false);
        }
    }
}
