/*
 * Tints the tabs of a TabHost with the theme's bottom-bar colors: the current tab gets the active
 * tint and every other tab the inactive one. For each tab view that is a LinearLayout, it filters
 * the background and each AppCompatImageView child's drawable. A child with no drawable has its
 * background filtered instead, and other views are left as they are.
 */
package com.pelnonix.schoolinfocore.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;

public class TabUtils {
    public static void setTabColors(TabHost tabHost, AppTheme appTheme) {

        TabWidget tabWidget = tabHost.getTabWidget();
        // A TabHost without a tab widget has nothing to tint.
        if (tabWidget == null) {
            return;
        }

        int selectedTabColor = appTheme.getBottomBarTintColor();
        int unselectedTabColor = appTheme.getBottomBarInactiveTintColor();

        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            int currentColor;
            // Colors follow getCurrentTab at the time of the call, so the tints move only when
            // this method runs again after the selection changes.
            if (i == tabHost.getCurrentTab()) {
                currentColor = selectedTabColor;
            }else{
                currentColor = unselectedTabColor;
            }

            View tabView = tabWidget.getChildAt(i);
            if (!(tabView instanceof LinearLayout)) {
                continue;
            }

            Drawable background = tabView.getBackground();
            if (background != null) {
                // SRC_IN keeps the drawable's alpha shape and replaces its color with the tint.
                background.setColorFilter(currentColor, PorterDuff.Mode.SRC_IN);
            }

            for (int j = 0; j < ((LinearLayout) tabView).getChildCount(); j++) {
                View iconView = ((LinearLayout) tabView).getChildAt(j);
                if (!(iconView instanceof AppCompatImageView)) {
                    continue;
                }

                Drawable drawable = ((AppCompatImageView) iconView).getDrawable();
                if (drawable == null) {
                    drawable = iconView.getBackground();
                }
                if (drawable != null) {
                    drawable.setColorFilter(currentColor, PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }
}
