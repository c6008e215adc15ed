/*
 * ViewPager calls this for each page as it scrolls, with 0 for the centred page and ±1 one page
 * width to either side; it sets the page's scale, horizontal shift and opacity from that position.
 */
package com.pelnonix.schoolinfocore.animation;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Pages shrink and fade as they slide away from the centre of the pager.
 */
public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();

        if (position < -1 || position > 1) {
            // The page is off screen.
            page.setAlpha(0f);
        } else {
            // A page one full width away is at MIN_SCALE; the centred page is at full size.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float verticalMargin = pageHeight * (1 - scaleFactor) / 2;
            float horizontalMargin = pageWidth * (1 - scaleFactor) / 2;
            // The shift pulls a shrunk page back toward the centre. With width 1080, height 1920
            // and scale 0.85, the margins are 81 and 144, so a left page moves 81 − 72 = 9 px
            // right.
            if (position < 0) {
                page.setTranslationX(horizontalMargin - verticalMargin / 2);
            } else {
                page.setTranslationX(-horizontalMargin + verticalMargin / 2);
            }

            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            // Opacity rises linearly from MIN_ALPHA at MIN_SCALE to 1 at full size. A scale of 0.9
            // gives 0.5 + (0.05 / 0.15) × 0.5 ≈ 0.67.
            page.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    }
}
