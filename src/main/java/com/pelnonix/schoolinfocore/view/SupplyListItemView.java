/*
 * List row for one supply list entry. bind fills in the quantity, title, memo and image, colours
 * the row from the organization's app theme, and shows a check mark when the item is checked.
 * toggleCheck flips that state, stores it through PreferencesManager under the item id, and swaps
 * the image and the check mark. Beans and views are injected by AndroidAnnotations, so bind must
 * run before toggleCheck and only after injection.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.SupplyListItem;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.list_item_supply_list_item)
public class SupplyListItemView extends RelativeLayout
{
    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected OrganizationManager organizationManager;

    @ViewById
    protected SiaShadowLayout supplyListItemContainer;

    @ViewById
    protected TextView supplyListItemQuantity;

    @ViewById
    protected TextView supplyListItemTitle;

    @ViewById
    protected TextView supplyListItemMemo;

    @ViewById
    protected ImageView supplyListItemImage;

    @ViewById
    protected ImageView supplyListItemCheck;

    /**
     * Kept from bind so toggleCheck can read the image URL and the id.
     */
    private SupplyListItem supplyListItem;
    private int itemId;
    private final Context context;

    public SupplyListItemView(Context context)
    {
        super(context);
        this.context = context;
    }

    public void bind(SupplyListItem supplyListItem, boolean isChecked)
    {
        appThemeService.setTheme(this.supplyListItemContainer);

        AppTheme appTheme = organizationManager.getAppTheme();
        this.supplyListItemQuantity.setBackgroundColor(appTheme.getBottomBarColor());
        this.supplyListItemQuantity.setTextColor(appTheme.getBottomBarTintColor());

        // The check mark is tinted with the same bottom bar color as the quantity badge.
        Utils.drawColorOverlay(this.supplyListItemCheck, appTheme.getBottomBarColor());

        this.supplyListItem = supplyListItem;
        this.itemId = supplyListItem.getId();

        this.supplyListItemQuantity.setText(String.valueOf(supplyListItem.getQuantity()));
        this.supplyListItemTitle.setText(supplyListItem.getItemName());
        this.supplyListItemMemo.setText(supplyListItem.getMemo());

        // The image is shown only when it has a URL and the item is unchecked. Otherwise bind
        // leaves the image's visibility as it was.
        if (!StringUtils.isNullOrEmpty(supplyListItem.getImageUrl()) && !isChecked)
        {
            supplyListItemImage.setVisibility(VISIBLE);
        }

        SiaGlide.load(this.context, this.supplyListItemImage, supplyListItem.getImageUrl());
        this.supplyListItemCheck.setVisibility(isChecked ? VISIBLE : GONE);
    }

    public void toggleCheck()
    {
        // Reads the visibility before the next line flips it, so a hidden check mark stores true,
        // meaning the item becomes checked.
        preferencesManager.checkSupplyListItem(itemId, supplyListItemCheck.getVisibility() != VISIBLE);
        this.supplyListItemCheck.setVisibility(this.supplyListItemCheck.getVisibility() == VISIBLE ? GONE : VISIBLE);

        // Uses the visibility just after the flip: the image shows only for an unchecked item that
        // has a URL.
        this.supplyListItemImage.setVisibility(
                StringUtils.isNullOrEmpty(supplyListItem.getImageUrl()) ||
                        this.supplyListItemCheck.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }
}
