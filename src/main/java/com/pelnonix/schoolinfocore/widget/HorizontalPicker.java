/*
 * Lays out values as equal-width TextViews in a horizontal LinearLayout inside a scroll view, each
 * one 1 / (2 × sideItems + 1) of the picker's width. A tap selects a value, makes it bold and
 * opaque, scrolls it to the centre in a posted step, and then calls the listener. setSelectedItem
 * does the same without the callback. onSizeChanged resizes every item to the new width, because
 * setValues sizes them at whatever width the view has at that moment.
 */
package com.pelnonix.schoolinfocore.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A horizontal row of values of which one is selected. sideItems values fit on each side of the
 * selected one; tapping a value selects it, centres it and tells the listener.
 */
public class HorizontalPicker extends HorizontalScrollView {
    private final LinearLayout row;
    /**
     * Defaults to 1, so three values span the width.
     */
    private int sideItems = 1;
    /**
     * -1 means nothing is selected; setValues resets the selection to it.
     */
    private int selectedItem = -1;
    private OnItemSelected onItemSelectedListener;

    public HorizontalPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // A wrap-content width lets the row grow past the picker's width, which is what lets it
        // scroll.
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setSideItems(int sideItems) {
        // Negative counts become 0, which makes each item as wide as the picker. Items already
        // added keep their width until the next size change.
        this.sideItems = Math.max(0, sideItems);
        requestLayout();
    }

    public void setOnItemSelectedListener(OnItemSelected onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public void setValues(CharSequence[] values) {
        row.removeAllViews();
        selectedItem = -1;
        for (int i = 0; i < values.length; i++) {
            // A final copy of i for the click listener.
            final int index = i;
            TextView item = new TextView(getContext());
            item.setText(values[i]);
            item.setGravity(Gravity.CENTER);
            item.setSingleLine(true);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is applied before the listener runs, so the listener sees the
                    // new state.
                    setSelectedItem(index);
                    if (onItemSelectedListener != null) {
                        onItemSelectedListener.onItemSelected(index);
                    }
                }
            });
            // This uses the current width, which is 0 before the first layout; onSizeChanged later
            // sets the real width.
            row.addView(item, new LinearLayout.LayoutParams(itemWidth(), LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Selects without telling the listener.
     */
    public void setSelectedItem(int index) {
        // Out-of-range indexes, including any call made before setValues, are ignored and keep the
        // old selection.
        if (index < 0 || index >= row.getChildCount()) {
            return;
        }
        selectedItem = index;
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView item = (TextView) row.getChildAt(i);
            // Every item is restyled, so exactly one is bold at full opacity and the rest are
            // normal at 60%.
            item.setTypeface(null, i == index ? Typeface.BOLD : Typeface.NORMAL);
            item.setAlpha(i == index ? 1f : 0.6f);
        }
        // Posted so that the scroll uses child positions from the coming layout.
        post(new Runnable() {
            @Override
            public void run() {
                scrollToSelected();
            }
        });
    }

    private int itemWidth() {
        // For example, 300 px wide with sideItems 1 gives 300 / 3 = 100 px per item; with
        // sideItems 2 it gives 300 / 5 = 60 px.
        return getWidth() / (sideItems * 2 + 1);
    }

    private void scrollToSelected() {
        if (selectedItem >= 0 && selectedItem < row.getChildCount()) {
            View item = row.getChildAt(selectedItem);
            // Centres the item. With 100 px items in a 300 px picker, item 3 (left edge at 300)
            // scrolls to 300 + 50 − 150 = 200.
            smoothScrollTo(item.getLeft() + item.getWidth() / 2 - getWidth() / 2, 0);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The width is worked out from the new size now and applied in the posted step.
        final int width = itemWidth();
        // Resized after this layout pass, which set the size.
        post(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < row.getChildCount(); i++) {
                    row.getChildAt(i).getLayoutParams().width = width;
                }
                row.requestLayout();
                scrollToSelected();
            }
        });
    }

    /**
     * Called only from taps, with the tapped index.
     */
    public interface OnItemSelected {
        void onItemSelected(int index);
    }
}
