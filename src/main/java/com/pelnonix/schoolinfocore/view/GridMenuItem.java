/*
 * Renders one tile of a grid menu from a DrawerItem and keeps that item for getMenuItem. bind
 * loads the remote or bundled icon, converts the dp padding, and tints icon and title with the
 * theme's grid icon colour. It then picks the tile background: a plain colour when the theme gives
 * neither a background nor an outline colour, otherwise a GradientDrawable that combines fill and
 * stroke. Child views and the OrganizationManager are assigned by the GridMenuItem_ subclass, so
 * bind needs an inflated instance.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.grid_menu_item)
public class GridMenuItem extends RelativeLayout {

    @Bean
    protected OrganizationManager organizationManager;

    @ViewById(R.id.gridItemImage)
    protected ImageView image;
    @ViewById(R.id.gridItemTitle)
    protected TextView title;

    /**
     * Last item passed to bind; null until bind is first called.
     */
    private DrawerItem menuItem;

    private Context context;

    public DrawerItem getMenuItem() {
        return menuItem;
    }

    public GridMenuItem(Context context) {
        super(context);
        init(context);
    }

    public GridMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GridMenuItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
    }


    /**
     * Padding arguments are in dp, and each is converted with DisplayUtils.dpToPx before
     * setPadding.
     */
    public void bind(final DrawerItem menuItem, int leftPadding, int topPadding, int rightPadding, int bottomPadding) {

        this.menuItem = menuItem;

        if (menuItem.hasRemoteIcon()) {
            final String iconUrl = UrlUtils.getFileResourceUrl(menuItem.getIconUrl());

            // The runnable reapplies the icon colour filter through setMenuItemIcon when SiaGlide
            // invokes it.
            SiaGlide.load(context, image, iconUrl, false, new Runnable() {
                @Override
                public void run() {
                    setMenuItemIcon();
                }
            });
        } else {
            image.setImageResource(menuItem.getIconId());
        }

        setPadding(
                DisplayUtils.dpToPx(leftPadding, context),
                DisplayUtils.dpToPx(topPadding, context),
                DisplayUtils.dpToPx(rightPadding, context),
                DisplayUtils.dpToPx(bottomPadding, context));

        setMenuItemIcon();
        title.setText(menuItem.getLabel());
        AppTheme appTheme = organizationManager.getAppTheme();
        // The title uses the same theme colour as the icon filter, so icon and label match.
        title.setTextColor(appTheme.getGridMenuItemIconColor());

        title.setSelected(true);

        if (menuItem.isSelected()) {
            this.setBackgroundColor(DrawerItemView.SELECTED_COLOR);
        } else {
            this.setBackgroundColor(Color.TRANSPARENT);
        }

        // Every path below replaces the background set just above, either with a plain colour or
        // with the shape drawable, and keeps the selection colour for a selected item.
        if (appTheme.getGridMenuItemBackgroundColor() == null
                && appTheme.getGridMenuItemOutlineColor() == null) {
            setBackgroundColor(menuItem.isSelected() ? DrawerItemView.SELECTED_COLOR : Color.TRANSPARENT);
        } else {
            GradientDrawable itemShape = new GradientDrawable();

            // Selection takes priority over the theme fill, so a selected tile shows the selection
            // colour even when a background colour is set.
            if (menuItem.isSelected()) {
                itemShape.setColor(DrawerItemView.SELECTED_COLOR);
            } else if (appTheme.getGridMenuItemBackgroundColor() != null) {
                itemShape.setColor(appTheme.getGridMenuItemBackgroundColor());
            } else {
                itemShape.setColor(Color.TRANSPARENT);
            }

            if (appTheme.getGridMenuItemOutlineColor() != null) {
                // Widths below 1 are raised to 1 dp so the outline stays visible; for example a
                // border width of 0 gives a 1 dp stroke, and 3 gives 3 dp.
                int borderWidth = appTheme.getBorderWidth();
                itemShape.setStroke(
                        DisplayUtils.dpToPx(borderWidth < 1 ? 1 : borderWidth, context),
                        appTheme.getGridMenuItemOutlineColor());
            } else {
                // Without an outline colour, a 1 dp stroke is still drawn, but in transparent.
                itemShape.setStroke(DisplayUtils.dpToPx(1, context), Color.TRANSPARENT);
            }

            setBackground(itemShape);
        }
    }

    private void setMenuItemIcon() {

        // Only the icon colour is applied here; unlike DrawerItemView, the icon gets no background
        // shape.
        image.setColorFilter(organizationManager.getAppTheme().getGridMenuItemIconColor());
    }

}
