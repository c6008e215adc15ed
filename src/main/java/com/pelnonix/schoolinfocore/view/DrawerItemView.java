/*
 * Renders one row of the side drawer from a DrawerItem. bind loads either a remote icon through
 * SiaGlide or a bundled resource, sets the label and row height from the organization's AppTheme,
 * and paints the selected or transparent background. setMenuItemIcon then tints the icon and gives
 * it a rounded background shape, bordered when the theme has a border colour; it runs right after
 * the icon is set and again from the SiaGlide callback. The views and the OrganizationManager are
 * filled in by the DrawerItemView_ subclass, so bind needs an instance whose layout is already
 * inflated.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import com.pelnonix.schoolinfocore.util.Utils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.drawer_item)
public class DrawerItemView extends RelativeLayout {
    /**
     * Theme heights below this many dp are ignored and the layout's own height is kept; for
     * example a theme height of 48 becomes dpToPx(48), while 30 leaves the height unchanged.
     */
    private static final int MIN_HEIGHT = 40;
    @ViewById
    protected ImageView iconImageView;
    @ViewById
    protected TextView drawerItemText;
    @ViewById
    protected RelativeLayout drawerItemContainer;

    /**
     * Background for selected rows; GridMenuItem reuses it for its selected tiles.
     */
    public static final int SELECTED_COLOR = Color.parseColor("#11000000");

    private Context context;

    @Bean
    protected OrganizationManager organizationManager;

    public DrawerItemView(Context context) {
        super(context);
        this.context = context;
    }

    public void bind(final DrawerItem item) {

        if (item.hasRemoteIcon()) {
            final String iconUrl = UrlUtils.getFileResourceUrl(item.getIconUrl());

            // The runnable reapplies the tint and icon background through setMenuItemIcon when
            // SiaGlide invokes it for the remote image.
            SiaGlide.load(context, iconImageView, iconUrl, false, new Runnable() {
                @Override
                public void run() {
                    setMenuItemIcon();
                }
            });
        } else {
            iconImageView.setImageResource(item.getIconId());
        }

        // Applied here for every item, so bundled icons, which get no callback, are also tinted
        // and shaped.
        setMenuItemIcon();

        drawerItemText.setText(item.getLabel());
        AppTheme appTheme = organizationManager.getAppTheme();
        drawerItemText.setTextColor(appTheme.getMenuTextColor());
        if (appTheme.getMenuItemHeight() >= MIN_HEIGHT) {
            drawerItemContainer.getLayoutParams().height = DisplayUtils.dpToPx(appTheme.getMenuItemHeight(), context);
        }

        // Both branches set a colour, so rebinding the same view to an unselected item clears an
        // earlier highlight.
        if (item.isSelected()) {
            this.setBackgroundColor(SELECTED_COLOR);
        } else {
            this.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    private void setMenuItemIcon() {

        // Every call builds a new shape from the current AppTheme, so repeated calls replace the
        // icon background rather than stacking it.
        Utils.drawColorOverlay(iconImageView, organizationManager.getAppTheme().getMenuTintColor());

        GradientDrawable iconShape = new GradientDrawable();
        iconShape.setCornerRadius(DisplayUtils.dpToPx(3, context));
        iconShape.setColor(organizationManager.getAppTheme().getMenuItemIconBackgroundColor());
        // The border colour may be null; then the shape gets no stroke and only the 3 dp rounded
        // fill shows.
        if (organizationManager.getAppTheme().getMenuButtonBorderColor() != null) {
            iconShape.setStroke(DisplayUtils.dpToPx(1, context), organizationManager.getAppTheme().getMenuButtonBorderColor());
        }
        iconImageView.setBackground(iconShape);
    }

}
