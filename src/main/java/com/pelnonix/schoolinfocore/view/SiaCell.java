/*
 * A reusable list row that can show a header, body, center, bottom and footer texts, a left image
 * with a count badge, a right image and a top-right icon. Each use starts with prepare, which
 * hides every part and restores the right image and the text-holder layout. Callers then show
 * parts through the setters, and onBindFinished stores the model and applies theme tints and a
 * layout change that depend on which parts ended up visible. The right image's layout values are
 * captured once after the views exist, so the shopping-cart styling can be undone on a reused
 * cell.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.animation.AnimationHelper;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

/**
 * The layout is inflated into this LinearLayout by the SiaCell_ subclass; SiaCell itself never
 * assigns the view or bean fields, so they stay null on an instance that is not a SiaCell_.
 */
@EViewGroup(R.layout.sia_cell)
public class SiaCell extends LinearLayout {
    /**
     * Themed by appThemeService on every prepare.
     */
    @ViewById(R.id.siaCellContainer)
    protected SiaShadowLayout container;
    @ViewById(R.id.siaCellContent)
    protected LinearLayout content;
    @ViewById(R.id.siaCellLeftImage)
    protected ImageView leftImageView;
    @ViewById(R.id.siaCellRightImage)
    protected ImageView rightImageView;
    @ViewById(R.id.siaCellRightTopImage)
    protected ImageView topRightImage;
    @ViewById(R.id.siaCellHeader)
    protected TextView headerTV;
    @ViewById(R.id.siaCellBodyHeader)
    protected TextView bodyHeaderTV;
    @ViewById(R.id.siaCellBody)
    protected TextView bodyTV;
    @ViewById(R.id.siaCellCenterText)
    protected TextView centerTV;
    @ViewById(R.id.siaCellBottom)
    protected TextView bottomTV;
    @ViewById(R.id.siaCellLeftFooter)
    protected TextView leftFooterTV;
    @ViewById(R.id.siaCellRightFooter)
    protected TextView rightFooterTV;
    @ViewById(R.id.siaCellFooterContainer)
    protected LinearLayout footerContainer;
    /**
     * Shows the notification count by the left image; only setLeftImage with a positive count
     * makes it visible.
     */
    @ViewById(R.id.badgeView)
    protected TextView badgeView;
    /**
     * Its layout rules are rebuilt by setupTextHolderLayout on every prepare and may be loosened
     * by onBindFinished; its minimum height is raised whenever a left image or the shopping cart
     * is shown.
     */
    @ViewById(R.id.textHolder)
    protected RelativeLayout textHolder;

    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected AppThemeService appThemeService;

    /**
     * Set by showNavigationArrow and cleared by prepare; onBindFinished tints the right image only
     * while it is true, and clearing it together with the color filter keeps the tint off a later
     * non-arrow right image on a reused cell.
     */
    private boolean isNavigationArrowVisible;
    private Context context;
    /**
     * Last model passed to onBindFinished; the shopping-cart click reads this field at click time,
     * so the callback gets the currently bound model rather than whatever was stored when the
     * listener was set.
     */
    private ISiaCellModel model;
    /**
     * Starts at -1 and changes only through setPosition; prepare does not reset it.
     */
    private int position = -1;
    private AppTheme appTheme;
    /**
     * These right-image fields hold the layout's values as captured in setupLayout, and
     * resetRightImage writes them back. The background is kept as a ConstantState so that each
     * reset builds a new Drawable from it instead of reusing one instance.
     */
    private boolean rightImageClickable;
    private Drawable.ConstantState rightImageBackground;
    private int rightImagePaddingLeft;
    private int rightImagePaddingTop;
    private int rightImagePaddingRight;
    private int rightImagePaddingBottom;
    private int rightImageWidth;
    private int rightImageHeight;
    private int rightImageRightMargin;

    public SiaCell(Context context) {
        super(context);
        init(context);
    }

    public SiaCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SiaCell(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ImageView getLeftImageView() {
        return leftImageView;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public TextView getHeaderTV() {
        return headerTV;
    }

    public TextView getBodyHeaderTV() {
        return bodyHeaderTV;
    }

    public TextView getBodyTV() {
        return bodyTV;
    }

    public TextView getCenterTV() {
        return centerTV;
    }

    public TextView getBottomTV() {
        return bottomTV;
    }

    public TextView getLeftFooterTV() {
        return leftFooterTV;
    }

    public TextView getRightFooterTV() {
        return rightFooterTV;
    }

    public RelativeLayout getTextHolder() {
        return textHolder;
    }

    public OrganizationManager getOrganizationManager() {
        return organizationManager;
    }

    /**
     * Runs from every constructor before any view or bean exists. It only stores the context used
     * for Glide loads and drawable lookups, and gives the cell full width and content height.
     */
    private void init(Context context) {
        this.context = context;
        this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Called by SiaCell_ after both beans are assigned and before the layout is inflated;
     * setShoppingCartImage and onBindFinished use the theme read here.
     */
    @AfterInject
    protected void initAfterInject() {
        appTheme = organizationManager.getAppTheme();
    }

    /**
     * Runs once the child views have been found. The right image's clickability, background,
     * padding, size and right margin are recorded before anything changes them, and prepare then
     * puts the cell into its empty state.
     */
    @AfterViews
    protected void setupLayout() {
        rightImageClickable = rightImageView.isClickable();
        Drawable background = rightImageView.getBackground();
        // A layout with no background stores null, and resetRightImage then clears the background
        // instead of calling newDrawable.
        rightImageBackground = background == null ? null : background.getConstantState();
        rightImagePaddingLeft = rightImageView.getPaddingLeft();
        rightImagePaddingTop = rightImageView.getPaddingTop();
        rightImagePaddingRight = rightImageView.getPaddingRight();
        rightImagePaddingBottom = rightImageView.getPaddingBottom();
        // The cast requires the right image's parent to be a RelativeLayout.
        RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
        rightImageWidth = rightParams.width;
        rightImageHeight = rightParams.height;
        rightImageRightMargin = rightParams.rightMargin;
        prepare();
    }

    /**
     * Undoes every change setShoppingCartImage makes. It removes the click listener, then restores
     * the recorded clickability, background, padding, size and margin; setLayoutParams is called
     * again so that the altered params trigger a new layout.
     */
    private void resetRightImage() {
        rightImageView.setOnClickListener(null);
        rightImageView.setClickable(rightImageClickable);
        rightImageView.setBackgroundDrawable(rightImageBackground == null ? null : rightImageBackground.newDrawable());
        rightImageView.setPadding(rightImagePaddingLeft, rightImagePaddingTop, rightImagePaddingRight, rightImagePaddingBottom);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
        params.width = rightImageWidth;
        params.height = rightImageHeight;
        params.rightMargin = rightImageRightMargin;
        rightImageView.setLayoutParams(params);
    }

    public void setHeaderText(String text) {
        setHeaderText(text, null);
    }

    /**
     * Each setter of this form shows its view, sets the text, and applies style only when it is a
     * valid Typeface style. A null style keeps whatever typeface the view already has, including
     * one set during an earlier bind of a reused cell.
     */
    public void setHeaderText(String text, Integer style) {
        headerTV.setVisibility(VISIBLE);
        headerTV.setText(text);
        setTypefaceStyle(headerTV, style);
    }

    public void setBodyHeaderText(String text) {
        setBodyHeaderText(text, null);
    }

    public void setBodyHeaderText(String text, Integer style) {
        bodyHeaderTV.setVisibility(VISIBLE);
        bodyHeaderTV.setText(text);
        setTypefaceStyle(bodyHeaderTV, style);
    }

    public void setBodyText(String text) {
        setBodyText(text, null);
    }

    public void setBodyText(String text, Integer style) {
        bodyTV.setVisibility(VISIBLE);
        bodyTV.setText(text);
        setTypefaceStyle(bodyTV, style);
    }

    public void setCenterText(String text) {
        setCenterText(text, null, false);
    }

    public void setCenterText(String text, Integer style) {
        setCenterText(text, style, false);
    }

    /**
     * With centered true the view is widened to MATCH_PARENT and its gravity set to center, so the
     * text centers across the row. With false, neither width nor gravity is touched, so centering
     * from an earlier bind remains on a reused cell.
     */
    public void setCenterText(String text, Integer style, boolean centered) {
        centerTV.setVisibility(VISIBLE);
        centerTV.setText(text);
        setTypefaceStyle(centerTV, style);

        if (centered) {
            if (centerTV.getLayoutParams() != null) {
                // LayoutParams here resolves to LinearLayout's nested class, but MATCH_PARENT is
                // the same inherited constant for every layout params type.
                centerTV.getLayoutParams().width = LayoutParams.MATCH_PARENT;
            }
            centerTV.setGravity(Gravity.CENTER);
        }
    }

    public void setBottomText(String text) {
        setBottomText(text, null);
    }

    public void setBottomText(String text, Integer style) {
        bottomTV.setVisibility(VISIBLE);
        bottomTV.setText(text);
        setTypefaceStyle(bottomTV, style);
    }

    public void setLeftFooterText(String text) {
        setLeftFooterText(text, null);
    }

    /**
     * Each footer setter also shows the footer container, because hideAll hides it and a footer
     * text inside a hidden container would stay invisible.
     */
    public void setLeftFooterText(String text, Integer style) {
        footerContainer.setVisibility(VISIBLE);
        leftFooterTV.setVisibility(VISIBLE);
        leftFooterTV.setText(text);
        setTypefaceStyle(leftFooterTV, style);
    }

    public void setRightFooterText(String text) {
        setRightFooterText(text, null);
    }

    public void setRightFooterText(String text, Integer style) {
        footerContainer.setVisibility(VISIBLE);
        rightFooterTV.setVisibility(VISIBLE);
        rightFooterTV.setText(text);
        setTypefaceStyle(rightFooterTV, style);
    }

    /**
     * This resource-id form skips the badge and circle-crop handling of the URL form; the text
     * holder's minimum height is raised to the left image's layout height.
     */
    public void setLeftImage(int resId) {
        leftImageView.setVisibility(VISIBLE);
        textHolder.setMinimumHeight(leftImageView.getLayoutParams().height);
        Glide.with(context).load(resId).into(leftImageView);
    }

    public void setLeftImage(String url) {
        setLeftImage(url, true, false, 0);
    }

    public void setLeftImage(String url, int notificationCount) {
        setLeftImage(url, true, false, notificationCount);
    }

    public void setLeftImage(String url, boolean prependServerUrl) {
        setLeftImage(url, prependServerUrl, false, 0);
    }

    public void setLeftImageWithCircleCrop(String imageUrl) {
        setLeftImage(imageUrl, true, true, 0);
    }

    /**
     * A null or empty url becomes null before SiaGlide.load; otherwise it is used as given or,
     * when prependServerUrl is true, passed through UrlUtils.getFileResourceUrl. A count of zero
     * or less hides the badge, and a positive count such as 3 is shown as the text "3".
     */
    public void setLeftImage(String url, boolean prependServerUrl, boolean forceCircleCrop, int notificationCount) {
        leftImageView.setVisibility(VISIBLE);
        textHolder.setMinimumHeight(leftImageView.getLayoutParams().height);
        if (!StringUtils.isNullOrEmpty(url)) {
            url = prependServerUrl ? UrlUtils.getFileResourceUrl(url) : url;
        } else {
            url = null;
        }

        SiaGlide.load(context, leftImageView, url, null, true, forceCircleCrop, null, null, null);

        if (notificationCount <= 0) {
            badgeView.setVisibility(GONE);
        } else {
            RelativeLayout.LayoutParams badgeLayoutParams = (RelativeLayout.LayoutParams) badgeView.getLayoutParams();
            RelativeLayout.LayoutParams leftImageLayoutParams = (RelativeLayout.LayoutParams) leftImageView.getLayoutParams();

            // Badge spacing depends on whether a header was already shown, so setHeaderText has to
            // come before setLeftImage for the header case to apply. Without a header, the badge
            // gets no top margin and the image's top margin becomes dpToPx(15); with a header,
            // only the badge moves down.
            if (headerTV.getVisibility() == View.GONE) {
                badgeLayoutParams.topMargin = DisplayUtils.dpToPx(0, context);
                leftImageLayoutParams.topMargin = DisplayUtils.dpToPx(15, context);
            } else {
                badgeLayoutParams.topMargin = DisplayUtils.dpToPx(15, context);
            }

            badgeView.setText(String.valueOf(notificationCount));
            badgeView.setVisibility(VISIBLE);
        }
    }

    /**
     * Turns the right image into a square themed button: the cart drawable is tinted with the
     * navbar text color on a navbar-colored background, sized dpToPx(50) with dpToPx(10) padding
     * and right margin, and the text holder is made at least that tall. resetRightImage reverts
     * all of this on the next prepare.
     */
    public void setShoppingCartImage(final ISiaCellClickListener clickListener) {
        rightImageView.setVisibility(VISIBLE);
        Drawable wrappedDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(context, R.drawable.shopping_cart));
        // Calling mutate before tinting keeps the tint on this drawable rather than on every
        // drawable that shares its constant state.
        DrawableCompat.setTint(wrappedDrawable.mutate(), appTheme.getNavbarTextColor());
        rightImageView.setImageDrawable(wrappedDrawable);
        rightImageView.setBackgroundColor(appTheme.getNavbarColor());
        int width = DisplayUtils.dpToPx(50, context);
        int padding = DisplayUtils.dpToPx(10, context);
        rightImageView.setPadding(padding, padding, padding, padding);

        RelativeLayout.LayoutParams rightImageLayoutParams = (RelativeLayout.LayoutParams) rightImageView.getLayoutParams();
        rightImageLayoutParams.width = width;
        rightImageLayoutParams.height = width;
        rightImageLayoutParams.rightMargin = padding;
        rightImageView.setLayoutParams(rightImageLayoutParams);
        textHolder.setMinimumHeight(width);

        // With a null listener the image keeps the clickability recorded from the layout and gets
        // no click handler.
        if (clickListener != null) {
            rightImageView.setClickable(true);
            rightImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimationHelper.animateClick(rightImageView, new Runnable() {
                        @Override
                        public void run() {
                            // model is read when the click happens, so it is the one stored by the
                            // latest onBindFinished; it is null if onBindFinished has not yet run
                            // on this cell.
                            clickListener.onClick(model, SiaCell.this);
                        }
                    });
                }
            });
        }
    }

    public void setRightImage(String url) {
        setRightImage(url, true);
    }

    /**
     * A null or empty url returns before the view is shown, so the right image stays as prepare
     * left it.
     */
    public void setRightImage(String imageUrl, boolean prependServerUrl) {
        if (StringUtils.isNullOrEmpty(imageUrl)) return;
        rightImageView.setVisibility(VISIBLE);
        String url = prependServerUrl ? UrlUtils.getFileResourceUrl(imageUrl) : imageUrl;
        SiaGlide.load(context, rightImageView, url);
    }

    /**
     * The arrow's tint is applied later, in onBindFinished, using the theme text color.
     */
    public void showNavigationArrow() {
        isNavigationArrowVisible = true;
        rightImageView.setVisibility(VISIBLE);
        rightImageView.setImageResource(R.drawable.navigation_next_item);
    }

    public void showTopRightImage(int resId) {
        topRightImage.setVisibility(VISIBLE);
        topRightImage.setImageResource(resId);
    }

    /**
     * Returns the cell to an empty state for the next bind; it runs once after the views are found
     * and again from SiaCellProvider before each bind. The color filter is cleared and the right
     * image reset so an arrow tint or cart styling from the last bind does not carry over. The
     * text-holder rules are rebuilt because onBindFinished may have removed them.
     */
    public void prepare() {
        hideAll();
        isNavigationArrowVisible = false;
        rightImageView.clearColorFilter();
        resetRightImage();
        setupTextHolderLayout();
        appThemeService.setTheme(container);
    }

    // Places the text block below the header, between the left and right images
    private void setupTextHolderLayout() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.siaCellHeader);
        params.addRule(RelativeLayout.LEFT_OF, R.id.siaCellRightImage);
        params.addRule(RelativeLayout.RIGHT_OF, R.id.siaCellLeftImage);
        // START_OF and END_OF exist from API 17 (JELLY_BEAN_MR1) on; they are added alongside
        // LEFT_OF and RIGHT_OF so the placement also holds in right-to-left layouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            params.addRule(RelativeLayout.START_OF, R.id.siaCellRightImage);
            params.addRule(RelativeLayout.END_OF, R.id.siaCellLeftImage);
        }
        textHolder.setLayoutParams(params);
    }

    /**
     * Only visibility changes here; texts, images and typefaces stay set until the next setter
     * overwrites them.
     */
    public void hideAll() {
        headerTV.setVisibility(GONE);
        bodyHeaderTV.setVisibility(GONE);
        bodyTV.setVisibility(GONE);
        centerTV.setVisibility(GONE);
        bottomTV.setVisibility(GONE);
        leftImageView.setVisibility(GONE);
        rightImageView.setVisibility(GONE);
        leftFooterTV.setVisibility(GONE);
        rightFooterTV.setVisibility(GONE);
        footerContainer.setVisibility(GONE);
        badgeView.setVisibility(GONE);
        topRightImage.setVisibility(GONE);
    }

    /**
     * Must run after the model has called the cell's setters, because each step depends on what
     * they left visible or flagged. SRC_IN recolors the arrow and the top-right icon with the
     * theme color while keeping each image's shape.
     */
    public void onBindFinished(ISiaCellModel model) {
        this.model = model;

        if (isNavigationArrowVisible) {
            rightImageView.setColorFilter(appTheme.getTextColor(), PorterDuff.Mode.SRC_IN);
        }

        if (topRightImage.getVisibility() == VISIBLE) {
            topRightImage.setColorFilter(appTheme.getButtonColor(), PorterDuff.Mode.SRC_IN);
        }

        // For a row with a body and a right image but no left image, passing 0 as the anchor
        // removes each horizontal rule. The text holder is then placed only below the header, no
        // longer between the images, until setupTextHolderLayout restores the rules on the next
        // prepare.
        if (leftImageView.getVisibility() == GONE && bodyTV.getVisibility() == VISIBLE && rightImageView.getVisibility() == VISIBLE) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.textHolder.getLayoutParams();
            params.addRule(RelativeLayout.LEFT_OF, 0);
            params.addRule(RelativeLayout.RIGHT_OF, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                params.addRule(RelativeLayout.START_OF, 0);
                params.addRule(RelativeLayout.END_OF, 0);
            }
            textHolder.setLayoutParams(params);
        }
    }

    /**
     * Typeface.NORMAL to BOLD_ITALIC spans 0 to 3. For example, Typeface.BOLD (1) is applied with
     * the default family, while null or 5 is ignored.
     */
    private void setTypefaceStyle(TextView textView, Integer style) {
        if (style != null && style >= Typeface.NORMAL && style <= Typeface.BOLD_ITALIC) {
            textView.setTypeface(null, style);
        }
    }

}
