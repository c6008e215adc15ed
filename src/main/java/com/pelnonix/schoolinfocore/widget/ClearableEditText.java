/*
 * Adds a clear button to an EditText. A text watcher puts the button in the right-hand compound
 * drawable slot whenever the field holds text. onTouchEvent treats a release over that slot as a
 * request to empty the field.
 */
package com.pelnonix.schoolinfocore.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * EditText with a clear button at its end while it holds text. Tapping the button empties it,
 * which text-change listeners see like any other edit.
 */
public class ClearableEditText extends AppCompatEditText {
    private Drawable clearDrawable;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        clearDrawable = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        if (clearDrawable != null) {
            // Bounds are set by hand because setCompoundDrawables uses the drawable's own bounds.
            // Here the button is a square whose side equals the text size.
            int size = (int) getTextSize();
            clearDrawable.setBounds(0, 0, size, size);
        }
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateClearButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // This also runs once at creation, so text already set from the layout attributes shows
        // the button.
        updateClearButton();
    }

    private void updateClearButton() {
        Drawable[] drawables = getCompoundDrawables();
        // The array holds left, top, right and bottom; only the right slot changes, and the other
        // three are kept.
        Drawable end = getText() != null && getText().length() > 0 ? clearDrawable : null;
        setCompoundDrawables(drawables[0], drawables[1], end, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a release counts, and only when x lies within the button's width of the right
        // padding. For example, with a 400 px field, 16 px right padding and a 40 px button, taps
        // count from x = 344.
        Drawable end = getCompoundDrawables()[2];
        // A tap that ends on the button clears the text instead of moving the cursor.
        if (end != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= getWidth() - getPaddingRight() - end.getBounds().width()) {
            // Emptying the text fires the watcher, which removes the button again.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }
}
