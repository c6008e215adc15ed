/*
 * Holds one flag next to the row view. Subclasses such as RecyclerViewLoadingHolder set it in
 * their constructor to opt out of the bind animation.
 */
package com.pelnonix.schoolinfocore.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Base holder of the app's lists. A holder can opt out of the scale-in animation that
 * AnimationAdapter plays on bind.
 */
public class SiaViewHolder extends RecyclerView.ViewHolder {
    /**
     * False by default, so rows animate unless a holder opts out.
     */
    private boolean disableAnimation;

    public SiaViewHolder(View itemView) {
        super(itemView);
    }

    public boolean isDisableAnimation() {
        return disableAnimation;
    }

    public void setDisableAnimation(boolean disableAnimation) {
        this.disableAnimation = disableAnimation;
    }
}
