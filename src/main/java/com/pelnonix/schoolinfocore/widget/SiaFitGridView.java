/*
 * Sizes the cells of a GridView so that a fixed grid of columns × rows fills the view. The cell
 * size is worked out from the view's size and the spacing, handed to the SiaGridAdapter, and then
 * the adapter is told to refresh. This runs both from update, after the settings change, and from
 * onSizeChanged.
 */
package com.pelnonix.schoolinfocore.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import com.pelnonix.schoolinfocore.adapter.SiaGridAdapter;

/**
 * A grid of a fixed number of columns and rows whose cells are sized to fill the view exactly,
 * with the spacing between them and around the edge.
 */
public class SiaFitGridView extends GridView {
    /**
     * Columns and rows are never below 1, so the cell-size divisions never divide by zero.
     */
    private int columns = 1;
    private int rows = 1;
    /**
     * The same spacing is used between cells and as padding on all four sides, which is why
     * fitCells subtracts it one more time than there are cells.
     */
    private int spacing;
    private SiaGridAdapter siaGridAdapter;

    public SiaFitGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColumns(int columns) {
        this.columns = Math.max(1, columns);
    }

    public void setRows(int rows) {
        this.rows = Math.max(1, rows);
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setSiaGridAdapter(SiaGridAdapter siaGridAdapter) {
        this.siaGridAdapter = siaGridAdapter;
        // Kept as a SiaGridAdapter so that fitCells can pass it the cell size.
        setAdapter(siaGridAdapter);
    }

    /**
     * Applies columns, rows and spacing. The cell size follows once the view has its size.
     */
    public void update() {
        setNumColumns(columns);
        setHorizontalSpacing(spacing);
        setVerticalSpacing(spacing);
        setPadding(spacing, spacing, spacing, spacing);
        // Before layout both sizes are 0, so this does nothing and onSizeChanged sizes the cells
        // later.
        fitCells(getWidth(), getHeight());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCells(w, h);
    }

    private void fitCells(int width, int height) {
        // Sizing needs an adapter and a laid-out view.
        if (siaGridAdapter == null || width == 0 || height == 0) {
            return;
        }

        // For example 3 columns in 320 px with 8 px spacing: (320 - 4 * 8) / 3 = 96 px each.
        int columnWidth = (width - (columns + 1) * spacing) / columns;
        // Rows work the same way: 2 rows in 200 px with 8 px spacing give (200 − 3 × 8) / 2 = 88
        // px.
        int columnHeight = (height - (rows + 1) * spacing) / rows;
        siaGridAdapter.setColumnSize(columnWidth, columnHeight);
        // Posted, because a layout pass may be running when the size changes.
        post(new Runnable() {
            @Override
            public void run() {
                siaGridAdapter.notifyDataSetChanged();
            }
        });
    }
}
