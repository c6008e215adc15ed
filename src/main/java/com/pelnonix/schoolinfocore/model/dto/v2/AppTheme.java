/*
 * Holds an app's visual theme as raw color strings plus layout numbers and flags, and turns each
 * color string into an Android color int when it is read. Every color getter goes through
 * getColor, which adds a missing '#', parses with Color.parseColor and memoizes results in
 * colorCache keyed by the raw string. Seven getters return null for an unset color; the rest fall
 * back to opaque black. getDefaultTheme builds a whole theme from one organization color, and
 * getDynamicHtmlTextColor picks black or white text against the app background.
 */
package com.pelnonix.schoolinfocore.model.dto.v2;

import android.graphics.Color;

import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

public class AppTheme {
    /**
     * Used when parsing fails, while DEFAULT_COLOR_STRING is used when a color is unset; both
     * describe the same opaque black.
     */
    private static final int DEFAULT_COLOR = Color.BLACK;
    private static final String DEFAULT_COLOR_STRING = "#ff000000";

    /**
     * Maps a raw color string to its parsed int and is shared by all color getters, so equal
     * strings in different fields parse once. Null, empty and unparseable strings are never
     * stored, so a bad string is parsed again on each read.
     */
    private Map<String, Integer> colorCache = new HashMap<>();
    /**
     * The given map is used directly, not copied, so entries already in it are returned without
     * parsing and new results are written into it.
     */
    public void setColorCache(Map<String, Integer> colorCache) {
        this.colorCache = colorCache;
    }

    /**
     * Layout sizes are plain ints with no unit conversion here; the default theme sets padding 8,
     * border 1 and radius 6 and leaves menuItemHeight at 0.
     */
    private int contentPadding;
    private int borderWidth;
    private int cornerRadius;
    private int menuItemHeight;

    private boolean collapseHeader;

    private boolean gradientAppBackground;
    private boolean gradientContentBackground;
    private boolean gradientMenuBackground;
    private boolean fillBackground;

    private boolean useGridMenu;
    private boolean useVerticalGridMenu;

    /**
     * Grid sizes stay 0 unless set; getDefaultTheme does not set them.
     */
    private int gridMenuColumns;
    private int gridMenuRows;
    private int gridMenuSpacing;

    private String profileIcon;
    private boolean showSponsorOnHome;

    private String gridMenuItemOutlineColor;
    private String gridMenuItemBackgroundColor;
    private String gridMenuItemIconColor;
    private String gridMenuIndicatorColor;

    private String appBackgroundColor;
    private String appBackgroundColor2;
    private String contentBackgroundColor;
    private String contentBackgroundColor2;

    private String menuBackgroundColor;
    private String menuBackgroundColor2;
    private String menuTextColor;
    private String menuTintColor;
    private String menuSeparatorColor;
    private String menuItemIconBackgroundColor;
    private String menuButtonBorderColor;

    private String borderColor;
    private String listSeparatorColor;
    private String shadowColor;
    private String textColor;

    private String navbarColor;
    private String navbarTextColor;

    private String dailyMessageBackgroundColor;
    private String dailyMessageTextColor;

    private String bottomBarColor;
    private String bottomBarTintColor;
    private String bottomBarInactiveTintColor;

    private String buttonColor;

    private String headerSliderArrowColor;


    public int getContentPadding() {
        return contentPadding;
    }

    public void setContentPadding(int contentPadding) {
        this.contentPadding = contentPadding;
    }

    public int getBorderWidth() { return borderWidth; }

    public void setBorderWidth(int borderWidth) { this.borderWidth = borderWidth; }

    public int getCornerRadius() { return cornerRadius; }

    public void setCornerRadius(int cornerRadius) { this.cornerRadius = cornerRadius; }

    public int getMenuItemHeight() { return menuItemHeight; }

    public void setMenuItemHeight(int menuItemHeight) { this.menuItemHeight = menuItemHeight; }

    public boolean isCollapseHeader() {
        return collapseHeader;
    }

    public void setCollapseHeader(boolean collapseHeader) {
        this.collapseHeader = collapseHeader;
    }

    public boolean isGradientAppBackground() {
        return gradientAppBackground;
    }

    public void setGradientAppBackground(boolean gradientAppBackground) {
        this.gradientAppBackground = gradientAppBackground;
    }

    public boolean isGradientContentBackground() {
        return gradientContentBackground;
    }

    public void setGradientContentBackground(boolean gradientContentBackground) {
        this.gradientContentBackground = gradientContentBackground;
    }

    public boolean isGradientMenuBackground() { return gradientMenuBackground; }

    public void setGradientMenuBackground(boolean gradientMenuBackground) { this.gradientMenuBackground = gradientMenuBackground; }

    public boolean isFillBackground() { return fillBackground; }

    public void setFillBackground(boolean fillBackground) { this.fillBackground = fillBackground; }

    public boolean isUseGridMenu() {
        return useGridMenu;
    }

    public void setUseGridMenu(boolean useGridMenu) {
        this.useGridMenu = useGridMenu;
    }

    public boolean isUseVerticalGridMenu() {
        return useVerticalGridMenu;
    }

    public void setUseVerticalGridMenu(boolean useVerticalGridMenu) {
        this.useVerticalGridMenu = useVerticalGridMenu;
    }

    public int getGridMenuColumns() {
        return gridMenuColumns;
    }

    public void setGridMenuColumns(int gridMenuColumns) {
        this.gridMenuColumns = gridMenuColumns;
    }

    public int getGridMenuRows() {
        return gridMenuRows;
    }

    public void setGridMenuRows(int gridMenuRows) {
        this.gridMenuRows = gridMenuRows;
    }

    public int getGridMenuSpacing() {
        return gridMenuSpacing;
    }

    public void setGridMenuSpacing(int gridMenuSpacing) {
        this.gridMenuSpacing = gridMenuSpacing;
    }

    public String getProfileIcon() {
        return profileIcon;
    }

    public void setProfileIcon(String profileIcon) {
        this.profileIcon = profileIcon;
    }

    public boolean isShowSponsorOnHome() { return showSponsorOnHome; }

    public void setShowSponsorOnHome(boolean showSponsorOnHome) { this.showSponsorOnHome = showSponsorOnHome; }

    public void setGridMenuItemOutlineColor(String value) { this.gridMenuItemOutlineColor = value; }
    /**
     * Like the grid background, menu background, menu separator, menu button border, list
     * separator and shadow getters, this one passes true, so an unset color gives null rather than
     * black.
     */
    public Integer getGridMenuItemOutlineColor() {
        return getColor(gridMenuItemOutlineColor, true);
    }

    public void setGridMenuItemBackgroundColor(String value) { this.gridMenuItemBackgroundColor = value; }
    public Integer getGridMenuItemBackgroundColor() {
        return getColor(gridMenuItemBackgroundColor, true);
    }

    public void setGridMenuItemIconColor(String value) { this.gridMenuItemIconColor = value; }
    public Integer getGridMenuItemIconColor() {
        return getColor(gridMenuItemIconColor);
    }

    public void setGridMenuIndicatorColor(String value) { this.gridMenuIndicatorColor = value; }
    public Integer getGridMenuIndicatorColor() { return getColor(gridMenuIndicatorColor); }

    public void setAppBackgroundColor(String value) { this.appBackgroundColor = value; }
    public Integer getAppBackgroundColor() {
        return getColor(appBackgroundColor);
    }

    public void setAppBackgroundColor2(String value) { this.appBackgroundColor2 = value; }
    public Integer getAppBackgroundColor2() {
        return getColor(appBackgroundColor2);
    }

    public void setContentBackgroundColor(String value) { this.contentBackgroundColor = value; }
    public Integer getContentBackgroundColor() {
        return getColor(contentBackgroundColor);
    }

    public void setContentBackgroundColor2(String value) { this.contentBackgroundColor2 = value; }
    public Integer getContentBackgroundColor2() {
        return getColor(contentBackgroundColor2);
    }

    public void setMenuBackgroundColor(String value) { this.menuBackgroundColor = value; }
    public Integer getMenuBackgroundColor() {
        return getColor(menuBackgroundColor, true);
    }

    public void setMenuBackgroundColor2(String value) { this.menuBackgroundColor2 = value; }
    public Integer getMenuBackgroundColor2() {
        return getColor(menuBackgroundColor2);
    }

    public void setMenuTextColor(String value) { this.menuTextColor = value; }
    public Integer getMenuTextColor() {
        return getColor(menuTextColor);
    }

    public void setMenuTintColor(String value) { this.menuTintColor = value; }
    public Integer getMenuTintColor() {
        return getColor(menuTintColor);
    }

    public void setMenuSeparatorColor(String value) { this.menuSeparatorColor = value; }
    public Integer getMenuSeparatorColor() {
        return getColor(menuSeparatorColor, true);
    }

    public void setMenuItemIconBackgroundColor(String value) { this.menuItemIconBackgroundColor = value; }
    public Integer getMenuItemIconBackgroundColor() {
        return getColor(menuItemIconBackgroundColor);
    }

    public void setMenuButtonBorderColor(String value) { this.menuButtonBorderColor = value; }
    public Integer getMenuButtonBorderColor() {
        return getColor(menuButtonBorderColor, true);
    }

    public void setBorderColor(String value) { this.borderColor = value; }
    public Integer getBorderColor() {
        return getColor(borderColor);
    }

    public void setListSeparatorColor(String value) { this.listSeparatorColor = value; }
    public Integer getListSeparatorColor() {
        return getColor(listSeparatorColor, true);
    }

    public void setShadowColor(String value) { this.shadowColor = value; }
    public Integer getShadowColor() {
        return getColor(shadowColor, true);
    }

    public void setTextColor(String value) { this.textColor = value; }
    public Integer getTextColor() {
        return getColor(textColor);
    }

    public void setNavbarColor(String value) { this.navbarColor = value; }
    public Integer getNavbarColor() {
        return getColor(navbarColor);
    }

    public void setNavbarTextColor(String value) { this.navbarTextColor = value; }
    public Integer getNavbarTextColor() {
        return getColor(navbarTextColor);
    }

    public void setDailyMessageBackgroundColor(String value) { this.dailyMessageBackgroundColor = value; }
    public Integer getDailyMessageBackgroundColor() {
        return getColor(dailyMessageBackgroundColor);
    }

    public void setDailyMessageTextColor(String value) { this.dailyMessageTextColor = value; }
    public Integer getDailyMessageTextColor() {
        return getColor(dailyMessageTextColor);
    }

    public void setBottomBarColor(String value) { this.bottomBarColor = value; }
    public Integer getBottomBarColor() {
        return getColor(bottomBarColor);
    }

    public void setBottomBarTintColor(String value) { this.bottomBarTintColor = value; }
    public Integer getBottomBarTintColor() {
        return getColor(bottomBarTintColor);
    }

    public void setBottomBarInactiveTintColor(String value) { this.bottomBarInactiveTintColor = value; }
    public Integer getBottomBarInactiveTintColor() {
        return getColor(bottomBarInactiveTintColor);
    }

    public void setButtonColor(String value) { this.buttonColor = value; }
    public Integer getButtonColor() {
        return getColor(buttonColor);
    }

    public void setHeaderSliderArrowColor(String value) { this.headerSliderArrowColor = value; }

    public Integer getHeaderSliderArrowColor() { return getColor(headerSliderArrowColor); }

    /**
     * The background is read through getAppBackgroundColor, so an unset background counts as
     * black; DisplayUtils.useDarkTextColor makes the choice, and the result is a six-digit hex
     * string with no alpha.
     */
    public String getDynamicHtmlTextColor() {
        Integer backgroundColor = getAppBackgroundColor();
        boolean useDarkText = DisplayUtils.useDarkTextColor(backgroundColor);
        if (useDarkText) {
            return "#000000";
        }
        else {
            return "#ffffff";
        }
    }

    @Nullable
    private Integer getColor(String value) {
        return getColor(value, false);
    }

    @Nullable // With returnNullIfNull, a null or empty value gives null instead of DEFAULT_COLOR
    private Integer getColor(String value, boolean returnNullIfNull) {
        Integer color;

        // Null and empty values are never added as keys here, so they fall through to the checks
        // below unless a map passed to setColorCache already holds them.
        if (colorCache.containsKey(value)) {
            return colorCache.get(value);
        }

        // Example: "1e88e5" is parsed as "#1e88e5", while the cache key stays the raw "1e88e5"
        // that the next lookup uses.
        String colorString = value;
        if (StringUtils.isNullOrEmpty(value)) {
            if (returnNullIfNull) {
                return null;
            }
            else {
                // An unset value with false becomes black by parsing the default string; that
                // result is not cached because the value is empty.
                colorString = DEFAULT_COLOR_STRING;
            }
        }
        else if (!value.startsWith("#")) {
            colorString = '#' + value;
        }

        try {
            color = Color.parseColor(colorString);
            // Only non-empty raw strings are cached, matching the key that the containsKey check
            // above will see next time.
            if (!StringUtils.isNullOrEmpty(value))
                colorCache.put(value, color);
        }
        catch (Exception e) {
            // Any parse failure, such as "#zzz" or a string of the wrong length, yields black even
            // for getters that return null when unset, and nothing is cached.
            e.printStackTrace();
            color = DEFAULT_COLOR;
        }

        return color;
    }

    /**
     * Normalizes the color the same way getColor does, so a missing '#' is added and a null, empty
     * or unparseable input falls back to black before it is stored in the theme.
     */
    public static AppTheme getDefaultTheme(String color) {
        if (StringUtils.isNullOrEmpty(color)) {
            color = DEFAULT_COLOR_STRING;
        }
        else if (!color.startsWith("#")) {
            color = "#" + color;
        }

        try {
            // The color is parsed only to test it; the int is discarded and the string itself is
            // stored.
            Color.parseColor(color);
        }
        catch (Exception e) {
            e.printStackTrace();
            color = DEFAULT_COLOR_STRING;
        }

        AppTheme theme = new AppTheme();

        // The fixed literals are in #AARRGGBB form, and the organization color tints the menu,
        // menu tint, border, navbar, bottom bar and button.
        theme.setAppBackgroundColor("#ffffffff");
        theme.setAppBackgroundColor2("#ffffffff");
        theme.setMenuBackgroundColor(color);
        // Leaving menuBackgroundColor2 null still reads back as black, whereas the null list
        // separator below reads back as null, because only getListSeparatorColor passes true.
        theme.setMenuBackgroundColor2(null);
        theme.setMenuTintColor(color);
        theme.setMenuItemIconBackgroundColor("#ffffffff");
        theme.setMenuTextColor("#ffffffff");
        // Alpha 00 makes this separator fully transparent; the two content backgrounds below use
        // partial alpha over white.
        theme.setMenuSeparatorColor("#00ffffff");
        theme.setBorderColor(color);
        theme.setContentBackgroundColor("#ddffffff");
        theme.setContentBackgroundColor2("#eeffffff");
        theme.setListSeparatorColor(null);
        theme.setShadowColor("#ff000000");
        theme.setTextColor("#ff000000");
        theme.setNavbarColor(color);
        theme.setNavbarTextColor("#ffffffff");
        theme.setBottomBarColor(color);
        theme.setBottomBarTintColor("#ffffffff");
        theme.setBottomBarInactiveTintColor("#ffc6c6c6");
        theme.setButtonColor(color);
        theme.setContentPadding(8);
        theme.setBorderWidth(1);
        theme.setCornerRadius(6);
        theme.setCollapseHeader(false);
        theme.setGradientAppBackground(false);
        theme.setGradientContentBackground(false);
        theme.setGradientMenuBackground(false);
        theme.setFillBackground(false);
        // The grid menu colors, menu button border, daily message colors, header arrow, profile
        // icon, sponsor and vertical grid flags, grid sizes and menu item height are left at their
        // field defaults.
        theme.setUseGridMenu(false);

        return theme;
    }
}
