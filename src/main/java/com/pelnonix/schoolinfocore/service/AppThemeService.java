/*
 * Applies the organization's colour theme to Android views, windows, menus and login controls, and
 * loads the themed background image. Every styling method reads colours, corner radius, border
 * width and content padding from getCurrentAppTheme. That method prefers an override theme over
 * the one from organizationManager, so an override set once changes all later styling. Most
 * background methods funnel into the private setBackground pair, which builds a GradientDrawable
 * from one or two colours plus optional corners and border. setTextColor then recolours the text
 * inside a view tree. Because the bean is a singleton, every caller of the service shares the
 * override.
 */
package com.pelnonix.schoolinfocore.service;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.ybq.android.spinkit.SpinKitView;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean(scope = EBean.Scope.Singleton)
public class AppThemeService {
    @RootContext
    protected Context context;

    @Bean
    protected OrganizationManager organizationManager;

    /**
     * Theme used instead of the organization's while it is non-null; setting it back to null falls
     * back to organizationManager.getAppTheme().
     */
    private AppTheme overrideAppTheme;

    public void setOverrideAppTheme(AppTheme value) {
        this.overrideAppTheme = value;
    }

    public AppTheme getCurrentAppTheme() {
        return overrideAppTheme != null ? overrideAppTheme : organizationManager.getAppTheme();
    }

    /**
     * Dispatches on the view type: a SiaShadowLayout gets its first child styled and the shadow
     * drawn around it, and any other view is styled directly as a content card.
     */
    public void setTheme(View view) {
        if(view == null) return;

        if(view instanceof SiaShadowLayout) {
            setThemeForViewWithShadow((SiaShadowLayout) view);
        } else {
            setThemeForView(view);
        }
    }

    /**
     * Styles a plain view as a card: content background with border and rounded corners, a fixed 5
     * dp inner padding, an outer margin of the theme's content padding on all four sides, then
     * text colours down the tree.
     */
    private void setThemeForView(View view) {
        if(view == null) return;

        AppTheme appTheme = getCurrentAppTheme();

        setContentBackground(view, true, true);

        int padding = DisplayUtils.dpToPx(5, context);
        view.setPadding(padding, padding, padding, padding);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if(layoutParams != null) {
            int margin= DisplayUtils.dpToPx(appTheme.getContentPadding(), context);
            layoutParams.setMargins(margin, margin, margin, margin);
        }

        setTextColor(view);
    }

    /**
     * Styles the card inside a shadow layout; only child 0 receives the background, padding and
     * text colours.
     */
    private void setThemeForViewWithShadow(final SiaShadowLayout shadowLayout) {
        if(shadowLayout == null) return;

        final AppTheme appTheme = getCurrentAppTheme();
        View view = shadowLayout.getChildAt(0);

        setContentBackground(view, true, true);

        int padding = DisplayUtils.dpToPx(5, context);
        view.setPadding(padding, padding, padding, padding);

        // With a shadow colour, the spacing comes from the shadow layout's own shadow padding and
        // corner radius and the outer margin is left untouched; without one, the layout gets a
        // plain margin as in setThemeForView.
        if(appTheme.getShadowColor() != null) {
            shadowLayout.setCornerRadius(DisplayUtils.dpToPx(appTheme.getCornerRadius(), context));
            // The tint is applied in a posted runnable, so the layout's background is read when
            // that runnable runs rather than now; if it is still null then, nothing is tinted.
            // SRC_IN replaces the background's colours with the shadow colour while keeping its
            // alpha shape.
            shadowLayout.post(new Runnable() {
                @Override
                public void run() {
                    Drawable background = shadowLayout.getBackground();
                    if(background != null) {
                        background.setColorFilter(appTheme.getShadowColor(), PorterDuff.Mode.SRC_IN);
                    }
                }
            });
            shadowLayout.setShadowPadding(DisplayUtils.dpToPx(appTheme.getContentPadding(), context));
        } else {
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) shadowLayout.getLayoutParams();
            if (layoutParams != null) {
                int margin = DisplayUtils.dpToPx(appTheme.getContentPadding(), context);
                layoutParams.setMargins(margin, margin, margin, margin);
            }
        }

        setTextColor(view);
    }

    /**
     * Styles a loading box with the navbar colours swapped: fill in the navbar text colour, border
     * in the navbar colour. Any SpinKitView among the direct children is drawn in the navbar
     * colour so it contrasts with the fill; nested children are not searched.
     */
    public void setThemeForLoading(View view) {
        if(view == null) return;

        AppTheme appTheme = getCurrentAppTheme();

        GradientDrawable background = new GradientDrawable();
        background.setColor(appTheme.getNavbarTextColor());
        background.setCornerRadius(DisplayUtils.dpToPx(appTheme.getCornerRadius(), context));
        background.setStroke(DisplayUtils.dpToPx(appTheme.getBorderWidth(), context), appTheme.getNavbarColor());
        setBackground(view, background);

        int padding = DisplayUtils.dpToPx(5, context);
        view.setPadding(padding, padding, padding, padding);

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        if(layoutParams != null) {
            int margin = DisplayUtils.dpToPx(appTheme.getContentPadding(), context);
            layoutParams.setMargins(margin, margin, margin, margin);
        }

        ViewGroup viewGroup = view instanceof ViewGroup ? (ViewGroup) view : null;
        if(viewGroup == null) return;

        int childCount = viewGroup.getChildCount();
        for(int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof SpinKitView) {
                ((SpinKitView) child).setColor(appTheme.getNavbarColor());
            }
        }
    }

    public void setThemeForSearchView(SearchView searchView) {
        if(searchView != null) {
            // Removes the background of the search plate inside the support SearchView, leaving
            // the query area over whatever lies behind it.
            View searchPlate = searchView.findViewById(R.id.search_plate);
            if(searchPlate != null) {
                searchPlate.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    public void setRefreshLayoutTheme(SwipeRefreshLayout refreshLayout) {
        AppTheme appTheme = getCurrentAppTheme();
        // On a light navbar the refresh spinner uses the navbar text colour; otherwise it uses the
        // navbar colour itself.
        if (DisplayUtils.isLightColor(appTheme.getNavbarColor())) {
            refreshLayout.setColorSchemeColors(appTheme.getNavbarTextColor());
        } else {
            refreshLayout.setColorSchemeColors(appTheme.getNavbarColor());
        }
    }

    public void setStatusBarColor(Activity activity) {
        // The default status bar colour is the navbar colour passed through Utils.darkenColor.
        setStatusBarColor(activity, Utils.darkenColor(getCurrentAppTheme().getNavbarColor()));
    }

    public void setStatusBarColor(Activity activity, @ColorInt int color) {
        // Status bar was only intoduced in lollipop, therefore we need to check if we
        // are running Lollipop or later in order to set the status bar color
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            if(window == null) return;

            // The window must draw system bar backgrounds and must not have a translucent status
            // bar, or setStatusBarColor has no visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(color);
        }
    }

    /**
     * Dialog button: background resource tinted with the navbar colour, text in the navbar text
     * colour, original capitalization kept.
     */
    public void setLoginDialogButtonTheme(Button button) {
        AppTheme appTheme = getCurrentAppTheme();

        button.setAllCaps(false);
        Drawable drawable = ContextCompat.getDrawable(button.getContext(), R.drawable.login_dialog_button_background);
        drawable.setColorFilter(appTheme.getNavbarColor(), PorterDuff.Mode.SRC_IN);
        button.setBackground(drawable);
        button.setTextColor(appTheme.getNavbarTextColor());
    }

    public void setLoginButtonTheme(Button button) { setLoginButtonTheme(button, false); }
    /**
     * The two login button variants differ only in their background resource; each is tinted with
     * the navbar text colour, and the label uses that same colour.
     */
    public void setLoginButtonTheme(Button button, boolean primaryButton) {
        button.setAllCaps(false);

        Drawable drawable;
        if (primaryButton) {
            drawable = ContextCompat.getDrawable(button.getContext(), R.drawable.login_primary_button_background);
        } else {
            drawable = ContextCompat.getDrawable(button.getContext(), R.drawable.login_secondary_button_background);
        }

        int navbarTextColor = getCurrentAppTheme().getNavbarTextColor();
        drawable.setColorFilter(navbarTextColor, PorterDuff.Mode.SRC_IN);
        button.setBackground(drawable);
        button.setTextColor(navbarTextColor);
    }

    /**
     * All three login colours are derived from the theme: primary and light come from the navbar
     * colour via DisplayUtils with factors 0.9 and 0.15, and the separator comes from the navbar
     * text colour via adjustAlpha with 0.50.
     */
    public int getLoginPrimaryColor() {
        return DisplayUtils.darkenColor(getCurrentAppTheme().getNavbarColor(), 0.9F);
    }

    public int getLoginLightColor() {
        return DisplayUtils.lightenColor(getCurrentAppTheme().getNavbarColor(), 0.15F) ;
    }

    public int getLoginSeparatorColor() {
        return DisplayUtils.adjustAlpha(getCurrentAppTheme().getNavbarTextColor(), 0.50F);
    }

    /**
     * Login field: flat fill of getLoginPrimaryColor, text in the navbar text colour, and hints in
     * that colour adjusted with alpha factor 0.70.
     */
    public void setLoginEditText(EditText editText) {
        editText.setBackground(new ColorDrawable(getLoginPrimaryColor()));

        AppTheme appTheme = getCurrentAppTheme();
        int textColor = appTheme.getNavbarTextColor();
        editText.setTextColor(textColor);
        editText.setHintTextColor(DisplayUtils.adjustAlpha(textColor, 0.70F));
    }

    public void setLoginSecondaryButton(Button button) {
        button.setAllCaps(false);

        AppTheme appTheme = getCurrentAppTheme();
        button.setTextColor(appTheme.getNavbarTextColor());
    }

    /**
     * A second content colour is passed only when the theme flags the content background as a
     * gradient; otherwise colorEnd is null and setBackground paints a solid fill.
     */
    public void setContentBackground(View view, boolean stroke, boolean corners) {
        if(view == null) return;

        AppTheme appTheme = getCurrentAppTheme();

        Integer colorEnd = appTheme.isGradientContentBackground() ? appTheme.getContentBackgroundColor2() : null;

        setBackground(view, appTheme.getContentBackgroundColor(), colorEnd, stroke, corners);
    }

    /**
     * Same pattern for the app background, but never with a border or corners.
     */
    public void setAppBackground(View view) {
        if(view == null) return;

        AppTheme appTheme = getCurrentAppTheme();

        Integer colorEnd = appTheme.isGradientAppBackground() ? appTheme.getAppBackgroundColor2() : null;

        setBackground(view, appTheme.getAppBackgroundColor(), colorEnd, false, false);
    }

    public void setAppBackgroundImage(final ImageView backgroundImage) {
        this.setAppBackgroundImage(backgroundImage, null);
    }

    /**
     * Loads the organization's background image from the app settings into the view through Glide,
     * with automatic disk caching, memory caching and high priority. The callback runs only after
     * a successful load. If the URL is null or empty the method returns before loading, and a
     * failed load never calls the callback.
     */
    public void setAppBackgroundImage(final ImageView backgroundImage, final Runnable callback) {
        final AppTheme appTheme = getCurrentAppTheme();

        AppSettings appSettings = organizationManager.getAppSettings();
        String backgroundUrl = UrlUtils.getFileResourceUrl(appSettings.getImages().getBackground());

        if(StringUtils.isNullOrEmpty(backgroundUrl)) return;

        GlideApp
            .with(context)
            .load(backgroundUrl)
            .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
            .skipMemoryCache(false)
            .priority(Priority.HIGH)
            .dontAnimate()
            .listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    // Returning false leaves the failure to Glide's normal handling on the target.
                    return false;
                }
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // The scale type and callback are posted to the image view's queue, and
                    // returning false below lets Glide set the drawable on the view itself. A fill
                    // background is cropped to cover the view; otherwise the whole image is fitted
                    // inside it.
                    backgroundImage.post(new Runnable() {
                        @Override
                        public void run() {
                            backgroundImage.setScaleType(appTheme.isFillBackground() ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.CENTER_INSIDE);
                            if (callback != null) {
                                callback.run();
                            }
                        }
                    });
                    return false;
                }
            })
            .into(backgroundImage);
    }

    public void setMenuBackground(View view) {
        if(view == null) return;

        AppTheme appTheme = getCurrentAppTheme();

        // The menu background falls back to the navbar colour when no menu colour is set; the
        // gradient end colour is used only when the menu gradient is enabled.
        Integer color2 = appTheme.isGradientMenuBackground() ? appTheme.getMenuBackgroundColor2() : null;
        Integer color = appTheme.getMenuBackgroundColor() != null ? appTheme.getMenuBackgroundColor() : appTheme.getNavbarColor();

        setBackground(view, color, color2, false, false);
    }

    public void setNavbarBackground(View view) {
        if(view == null) return;

        AppTheme appTheme = getCurrentAppTheme();

        setBackground(view, appTheme.getNavbarColor(), null, false, false);
    }

    public void setBottomBarBackground(View view) {
        if(view == null) return;

        AppTheme appTheme = getCurrentAppTheme();

        setBackground(view, appTheme.getBottomBarColor(), null, false, false);
    }

    /**
     * Builds the drawable from up to two colours. Both set gives a top-to-bottom linear gradient
     * from color to color2; only color gives a solid fill; a null color gives a drawable with no
     * fill, even if color2 is set. Corners and border are then added, with the theme's dp values
     * converted to pixels.
     */
    private void setBackground(View view, Integer color, Integer color2, boolean stroke, boolean corners) {
        if(view == null) return;

        AppTheme appTheme = getCurrentAppTheme();

        final GradientDrawable background;
        if(color != null && color2 != null) {
            background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] { color, color2 });
            background.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        } else if(color != null) {
            background = new GradientDrawable();
            background.setColor(color);
        } else {
            background = new GradientDrawable();
        }

        if(corners) {
            background.setCornerRadius(DisplayUtils.dpToPx(appTheme.getCornerRadius(), context));
        }
        if(stroke) {
            background.setStroke(DisplayUtils.dpToPx(appTheme.getBorderWidth(), context), appTheme.getBorderColor());
        }
        setBackground(view, background);
    }

    private void setBackground(View view, Drawable drawable) {
        if(view == null) return;

        view.setBackground(drawable);
    }

    /**
     * Recolours text in a view tree. A Button or TextView passed in directly is coloured and
     * nothing else happens. For a ViewGroup, each child ViewGroup is handled by a recursive call.
     * Buttons get the theme's button colour as their text colour, and text views get the text
     * colour. Progress bars have their indeterminate drawable, or else their progress drawable,
     * tinted with the text colour. Other view types are left alone.
     */
    public void setTextColor(View view) {
        if(view == null) return;

        AppTheme appTheme = getCurrentAppTheme();
        int textColor = appTheme.getTextColor();
        int buttonTextColor = appTheme.getButtonColor();

        // Button is checked before TextView because Button extends TextView; swapping the order
        // would give buttons the plain text colour.
        if (view instanceof Button) {
            Button button = (Button) view;
            button.setTextColor(buttonTextColor);

            return;
        }
        else if(view instanceof TextView) {
            TextView textView = (TextView) view;
            textView.setTextColor(textColor);

            return;
        }

        ViewGroup viewGroup = view instanceof ViewGroup ? (ViewGroup) view : null;
        if(viewGroup == null) return;

        int childCount = viewGroup.getChildCount();
        for(int i = 0; i < childCount; i++) {
            View child = viewGroup.getChildAt(i);

            if (child instanceof ViewGroup) {
                setTextColor(child);
                continue;
            }

            if (child instanceof Button) {
                Button button = (Button) child;
                button.setTextColor(buttonTextColor);
            } else if (child instanceof TextView) {
                TextView textView = (TextView) child;
                // Only children are checked for the badge id; a badge view passed directly to
                // setTextColor is still recoloured.
                if(textView.getId() != R.id.badgeView) {
                    textView.setTextColor(textColor);
                }
            } else if (child instanceof ProgressBar) {
                ProgressBar progressBar = (ProgressBar) child;

                Drawable drawable = progressBar.getIndeterminateDrawable();
                if(drawable == null) {
                    drawable = progressBar.getProgressDrawable();
                }

                if (drawable != null) {
                    drawable.setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    /**
     * Tints each menu icon with the navbar text colour and skips items without an icon. mutate
     * detaches the icon's state from other drawables loaded from the same resource, so the filter
     * stays on this icon.
     */
    public void setToolbarMenuIcons(Menu menu) {
        AppTheme appTheme = this.getCurrentAppTheme();
        for (int index = 0; index < menu.size(); index++) {
            MenuItem menuItem = menu.getItem(index);
            Drawable icon = menuItem.getIcon();
            if(icon != null) {
                icon.mutate();
                icon.setColorFilter(appTheme.getNavbarTextColor(), PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
