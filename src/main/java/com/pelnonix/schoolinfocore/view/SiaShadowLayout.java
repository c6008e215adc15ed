/*
 * Draws a drop shadow behind its children by painting a rounded rectangle with a shadow layer into
 * an alpha-only bitmap and setting that bitmap as the view's background. Whether a shadow is drawn
 * at all is decided once, at construction, from the organization's app theme. When it is off,
 * every size, layout and background hook returns early. The background is rebuilt in
 * onSizeChanged, and in onLayout after invalidateShadow raises a one-shot flag. setShadowPadding
 * keeps the children inside the frame the shadow leaves.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.util.DisplayUtils;

public class SiaShadowLayout extends FrameLayout
{
    private float mShadowRadius;
    private float mCornerRadius;
    private float mDx;
    private float mDy;
    private int mShadowColor;
    /**
     * Defaults to true, so every size change with a positive width and height regenerates the
     * background bitmap.
     */
    private boolean mInvalidateShadowOnSizeChanged = true;
    /**
     * One-shot request set by invalidateShadow and cleared by whichever of onSizeChanged or
     * onLayout rebuilds the background first.
     */
    private boolean mForceInvalidateShadow = false;
    /**
     * Set only in initView; all other shadow work is skipped while it is false.
     */
    private boolean mShadowEnabled;

    public float getShadowRadius()
    {
        return mShadowRadius;
    }

    /**
     * The setters only store the value, and the current bitmap keeps its old geometry until
     * invalidateShadow or a size change rebuilds it.
     */
    public void setShadowRadius(float shadowRadius)
    {
        mShadowRadius = shadowRadius;
    }

    public float getCornerRadius()
    {
        return mCornerRadius;
    }

    public void setCornerRadius(float cornerRadius)
    {
        mCornerRadius = cornerRadius;
    }

    public float getDx()
    {
        return mDx;
    }

    public void setDx(float dx)
    {
        mDx = dx;
    }

    public float getDy()
    {
        return mDy;
    }

    public void setDy(float dy)
    {
        mDy = dy;
    }

    public SiaShadowLayout(Context context)
    {
        super(context);
        initView(context);

    }

    public SiaShadowLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public SiaShadowLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (!mShadowEnabled)
            return;

        // Zero sizes are skipped because Bitmap.createBitmap rejects a width or height of zero.
        if (w > 0 && h > 0)
        {
            // With rebuild-on-resize turned off, a new bitmap is still made when there is no
            // background yet or a forced rebuild is pending.
            if (getBackground() == null || mInvalidateShadowOnSizeChanged || mForceInvalidateShadow)
            {
                mForceInvalidateShadow = false;
                setBackgroundCompat(w, h);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        if (!mShadowEnabled)
            return;

        // Handles invalidateShadow calls where the size stays the same and onSizeChanged never
        // fires; the size is taken from the layout bounds.
        if (mForceInvalidateShadow)
        {
            mForceInvalidateShadow = false;
            setBackgroundCompat(right - left, bottom - top);
        }
    }

    public void setInvalidateShadowOnSizeChanged(boolean invalidateShadowOnSizeChanged)
    {
        mInvalidateShadowOnSizeChanged = invalidateShadowOnSizeChanged;
    }

    /**
     * The flag is set before requestLayout so the next onLayout sees it, and invalidate redraws
     * with the new background.
     */
    public void invalidateShadow()
    {
        mForceInvalidateShadow = true;
        requestLayout();
        invalidate();
    }

    private void initView(Context context)
    {
        // A theme with no shadow color turns the shadow off for the whole life of this view, and
        // the defaults below are then never set.
        mShadowEnabled = OrganizationManager_
                .getInstance_(context)
                .getAppTheme()
                .getShadowColor() != null;

        if (!mShadowEnabled)
            return;

        mShadowColor = R.color.supply_list_shadow;
        mCornerRadius = 0;
        // In edit mode the raw values are used without converting from dp.
        mShadowRadius = isInEditMode() ? 5 : DisplayUtils.dpToPx(5, context);
        mDx = 0;
        mDy = isInEditMode() ? 3 : DisplayUtils.dpToPx(3, context);
    }

    /**
     * Example: radius 5, dx 0, dy 3 and minPadding 2 give horizontal padding max(5, 2) = 5 and
     * vertical padding max(8, 2) = 8; the int cast drops any fractional pixel.
     */
    public void setShadowPadding(int minPadding)
    {
        int paddingH = (int) Math.max(mShadowRadius + Math.abs(mDx), minPadding);
        int paddingV = (int) Math.max(mShadowRadius + Math.abs(mDy), minPadding);
        setPadding(paddingH, paddingV, paddingH, paddingV);
    }

    @SuppressWarnings("deprecation")
    private void setBackgroundCompat(int w, int h)
    {
        if (!mShadowEnabled)
            return;
        Bitmap bitmap = createShadowBitmap(w, h, mCornerRadius, mShadowRadius, mDx, mDy, mShadowColor, 0);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
        // setBackground is not available on older API levels, so the deprecated call is used for
        // those.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
            setBackgroundDrawable(drawable);
        else
            setBackground(drawable);

    }

    private Bitmap createShadowBitmap(int shadowWidth, int shadowHeight, float cornerRadius, float shadowRadius,
                                      float dx, float dy, int shadowColor, int fillColor)
    {

        // ALPHA_8 stores only an alpha value per pixel, so the bitmap holds just the shadow's
        // coverage.
        Bitmap output = Bitmap.createBitmap(shadowWidth, shadowHeight, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(output);

        // The rectangle is inset by the blur radius on every side so that the blur stays inside
        // the bitmap.
        RectF shadowRect = new RectF(
                shadowRadius,
                shadowRadius,
                shadowWidth - shadowRadius,
                shadowHeight - shadowRadius);

        // An offset of either sign shrinks the rectangle by its size on both opposite edges, which
        // leaves room for the displaced shadow. Example: a 100x60 bitmap with radius 5, dy 3 and
        // dx 0 gives the rectangle (5, 8, 95, 52).
        if (dy > 0)
        {
            shadowRect.top += dy;
            shadowRect.bottom -= dy;
        } else if (dy < 0)
        {
            shadowRect.top += Math.abs(dy);
            shadowRect.bottom -= Math.abs(dy);
        }

        if (dx > 0)
        {
            shadowRect.left += dx;
            shadowRect.right -= dx;
        } else if (dx < 0)
        {
            shadowRect.left += Math.abs(dx);
            shadowRect.right -= Math.abs(dx);
        }

        Paint shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        // The caller passes 0, so the shape itself adds no alpha and only its shadow layer marks
        // the bitmap.
        shadowPaint.setColor(fillColor);
        shadowPaint.setStyle(Paint.Style.FILL);

        // No shadow layer is set in edit mode, so previews show no shadow.
        if (!isInEditMode())
            shadowPaint.setShadowLayer(shadowRadius, dx, dy, shadowColor);

        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint);

        return output;
    }

    /**
     * Returning 0 ignores the minimum height and the background bitmap's size, so a generated
     * background never makes the layout grow.
     */
    @Override
    protected int getSuggestedMinimumHeight()
    {
        return 0;
    }

    /**
     * Same as the height: the generated background does not set a minimum width.
     */
    @Override
    protected int getSuggestedMinimumWidth()
    {
        return 0;
    }
}
