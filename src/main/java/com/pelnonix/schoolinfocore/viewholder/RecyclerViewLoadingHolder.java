package com.pelnonix.schoolinfocore.viewholder;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

/**
 * The load-more footer: a progress spinner in the given colour.
 */
public class RecyclerViewLoadingHolder extends SiaViewHolder {
    public RecyclerViewLoadingHolder(View itemView, int color) {
        super(itemView);
        // The footer is not animated in.
        setDisableAnimation(true);

        ProgressBar progressBar = findProgressBar(itemView);
        if (progressBar != null && progressBar.getIndeterminateDrawable() != null) {
            progressBar.getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }

    private static ProgressBar findProgressBar(View view) {
        if (view instanceof ProgressBar) {
            return (ProgressBar) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ProgressBar progressBar = findProgressBar(group.getChildAt(i));
                if (progressBar != null) {
                    return progressBar;
                }
            }
        }
        return null;
    }
}
