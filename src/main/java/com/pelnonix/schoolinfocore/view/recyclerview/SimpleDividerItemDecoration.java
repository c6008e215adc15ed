/*
 * Spaces and divides RecyclerView rows. getItemOffsets reserves height pixels under each row
 * except the last, and onDraw paints a rectangle into that gap for each attached child. Both use
 * the same rule, a known position below itemCount minus one, so the reserved space and the drawn
 * line always match.
 */
package com.pelnonix.schoolinfocore.view.recyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelnonix.schoolinfocore.util.DisplayUtils;

/**
 * Draws a 1 dp line of the given colour below every row but the last.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;

    public SimpleDividerItemDecoration(Context context, int color) {
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        // Math.max keeps the line at least 1 pixel even if the dp conversion gives 0.
        height = Math.max(1, DisplayUtils.dpToPx(1, context));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // With 5 items, positions 0 to 3 get a gap and position 4 does not. A child with
        // NO_POSITION, such as one being removed, gets none.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, height);
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // The line spans the list's width inside its horizontal padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // Skips the same rows that getItemOffsets gave no gap, so nothing is drawn over the
            // last row.
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Starts below the child's bottom margin and adds translationY, so the line moves with
            // a row during item animations.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            canvas.drawRect(left, top, right, top + height, paint);
        }
    }
}
