/*
 * Returns a SiaCell bound to a model, reusing the list's convertView when allowed; every returned
 * cell has gone through prepare, then the model's bindToSIACell, then onBindFinished.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.view.View;

import com.pelnonix.schoolinfocore.model.ISiaCellModel;

public class SiaCellProvider {

    public static SiaCell getSIACell(ISiaCellModel cellModel, View convertView, Context context) {
        return getSIACell(cellModel, convertView, context, true);
    }

    /**
     * With recycleCell true, a non-null convertView must be a SiaCell or the cast throws; with
     * false, a new cell is built every time. A null model returns the cell prepared but empty.
     */
    public static SiaCell getSIACell(ISiaCellModel cellModel, View convertView, Context context, boolean recycleCell) {
        SiaCell cell;
        if (recycleCell) {
            if (convertView != null) {
                cell = (SiaCell) convertView;
            } else {
                cell = SiaCell_.build(context);
            }
        } else {
            cell = SiaCell_.build(context);
        }
        cell.prepare();
        if (cellModel != null) {
            cellModel.bindToSIACell(cell);
            cell.onBindFinished(cellModel);

            // Resetting the height to wrap content and requesting layout makes a reused row
            // measure again for its new content.
            if (cell.getLayoutParams() != null) {
                cell.getLayoutParams().height = android.widget.ListView.LayoutParams.WRAP_CONTENT;
                cell.requestLayout();
            }
        }
        return cell;
    }
}
