/*
 * A LinearLayoutManager whose layout pass catches any Exception thrown by the parent layout, then
 * logs it and prints the stack trace instead of letting it propagate.
 */
package com.pelnonix.schoolinfocore.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;

public class WorkaroundLinearLayoutManager extends LinearLayoutManager {

    public WorkaroundLinearLayoutManager(Context context) {
        super(context);
    }

    public WorkaroundLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public WorkaroundLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only Exception is caught, so Error subclasses still propagate. A caught failure ends
        // this pass at the point where it was thrown.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception e) {
            Log.e("LayoutManager", "Error during layout children: " + e);
            e.printStackTrace();
        }
    }
}
