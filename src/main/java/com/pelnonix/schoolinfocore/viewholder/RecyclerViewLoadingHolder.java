/*
 * Builds the load-more footer row: it turns off its own bind animation and tints the spinner once,
 * when the holder is created.
 */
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

        // load_more_footer holds only the spinner.
        ProgressBar progressBar = (ProgressBar) ((ViewGroup) itemView).getChildAt(0);
        if (progressBar.getIndeterminateDrawable() != null) {
            // mutate gives this bar its own drawable state, so the tint does not spread to other
            // bars that share the same drawable.
            progressBar.getIndeterminateDrawable().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
    }
}
