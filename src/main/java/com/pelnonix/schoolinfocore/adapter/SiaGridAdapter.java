package com.pelnonix.schoolinfocore.adapter;

import android.widget.BaseAdapter;

/**
 * Adapter of a SiaFitGridView. The grid hands it the cell size that makes its columns and rows
 * fill the view; getView gives each cell that size.
 */
public abstract class SiaGridAdapter extends BaseAdapter {
    protected int columnWidth;
    protected int columnHeight;

    public void setColumnSize(int columnWidth, int columnHeight) {
        this.columnWidth = columnWidth;
        this.columnHeight = columnHeight;
    }
}
