/*
 * Base AppCompat activity for the app's screens. It applies the user's chosen language to the base
 * context, fades activities in and out, and keeps a ProgressIntentReceiver registered between
 * onStart and onStop with its callbacks routed to this activity. showProgress and hideProgress act
 * on whatever view each subclass returns from getProgressIndicatorView. It also drops focus and
 * hides the keyboard when a press lands outside a focused EditText, and tints action menu items
 * with the organization theme's navbar text color once the menu is laid out.
 */
package com.pelnonix.schoolinfocore.activity;

import android.support.v7.app.ActionBar;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageButton;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.context.SiaContextWrapper;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.util.Utils;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

@EActivity
public abstract class SiaActivity extends AppCompatActivity implements ProgressIntentReceiver.ProgressIntentReceivedCallbacks {

    /**
     * When true, dispatchTouchEvent skips the focus-clearing logic and dispatches normally.
     */
    public boolean disableTouchEventHandling = false;

    protected ProgressIntentReceiver progressIntentReceiver = new ProgressIntentReceiver();

    public SiaActivity() {
        // Callbacks are set at construction so they are in place before onStart registers the
        // receiver.
        progressIntentReceiver.setCallbacks(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Registered in onStart and unregistered in onStop so the pair stays balanced;
        // unregistering a receiver that is not registered throws IllegalArgumentException.
        registerReceiver(progressIntentReceiver, ProgressIntentReceiver.getIntentFilter());
    }

    @Override
    protected void onStop() {
        unregisterReceiver(progressIntentReceiver);

        super.onStop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        overridePendingTransition(
                R.anim.activity_fade_in,
                R.anim.activity_fade_out);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the language is read through newBase and the
        // wrapped context carries it into the activity's resource lookups.
        String lang = PreferencesManager_.getInstance_(newBase).getSelectedLanguageGTranCode();
        super.attachBaseContext(SiaContextWrapper.wrap(newBase, lang));
    }

    @Override
    @UiThread
    public void showProgress() {
        View progressIndicator = getProgressIndicatorView();
        // Subclasses without an indicator return null, which turns both show and hide into no-ops.
        if(progressIndicator == null)
            return;

        progressIndicator.setVisibility(View.VISIBLE);

        // Raises the indicator above its siblings so it draws over content added after it.
        progressIndicator.bringToFront();
    }

    @Override
    @UiThread
    public void hideProgress() {
        View progressIndicator = getProgressIndicatorView();
        if(progressIndicator == null)
            return;

        progressIndicator.setVisibility(View.GONE);
    }

    abstract View getProgressIndicatorView();

    protected void showStatusBar(){

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);

        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null){
            actionBar.show();
        }
    }

    protected void hideStatusBar(){

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        ActionBar actionBar = getSupportActionBar();

        if(actionBar != null) {
            actionBar.hide();
        }
    }

    protected <T> T getFragment(Class<T> type) {
        if(getSupportFragmentManager() == null)
            return null;

        // Fragments are found by their class's simple name used as the tag, so only fragments
        // added with that tag are returned; otherwise null.
        Fragment f = getSupportFragmentManager().findFragmentByTag(type.getSimpleName());
        if(f != null)
            return (T) f;

        return null;
    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent event ) {

        if(disableTouchEventHandling) {
            return super.dispatchTouchEvent(event);
        }

        // Only the initial press is checked; moves and releases pass straight through.
        if(event.getAction () == MotionEvent.ACTION_DOWN)
        {
            View currentFocus = getCurrentFocus();

            if(currentFocus instanceof EditText)
            {
                Rect rect = new Rect();

                currentFocus.getGlobalVisibleRect(rect);

                // Raw coordinates are screen-based, matching getGlobalVisibleRect; e.g. a press at
                // (100, 900) with the field visible at (0,200)-(1080,320) falls outside and clears
                // focus.
                if(!rect.contains((int)event.getRawX(),(int)event.getRawY()))
                {
                    currentFocus.clearFocus();

                    // Focusability is switched off and then restored, so the field ends up
                    // focusable as before but without focus.
                    currentFocus.setFocusable(false);

                    currentFocus.setFocusableInTouchMode(false);

                    currentFocus.setFocusable(true);

                    currentFocus.setFocusableInTouchMode(true);

                    Utils.hideKeyboard(SiaActivity.this);
                }
            }
        }

        // The event is always dispatched normally; the focus handling only adds to it.
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {

        final boolean ret = super.onPrepareOptionsMenu(menu);

        // An empty menu has nothing to tint, so no layout listener is added.
        if(menu.size() == 0) {
            return ret;
        }

        final int textColor = OrganizationManager_.getInstance_(this).getAppTheme().getNavbarTextColor();

        final ViewGroup decorView = (ViewGroup) getWindow().getDecorView();

        // Item views exist only after layout, so tinting waits for the next global layout pass;
        // the listener removes itself at the end, so it runs once per onPrepareOptionsMenu call.
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                for (int i = 0; i < menu.size(); i++) {

                    // Items are looked up by item id in the decor view; an item with no matching
                    // view gives null and is skipped.
                    View menuView = decorView.findViewById(menu.getItem(i).getItemId());

                    if(menuView instanceof ActionMenuItemView) {

                        ActionMenuItemView actionMenuItemView = (ActionMenuItemView) menuView;

                        actionMenuItemView.setTextColor(textColor);
                        actionMenuItemView.setFocusable(true);

                        final Drawable[] compoundDrawables = actionMenuItemView.getCompoundDrawables();
                        if(compoundDrawables != null) {
                            for(int c = 0; c < compoundDrawables.length; c++) {

                                final int drawableIndex = c;

                                if(compoundDrawables[c] != null) {
                                    // The tint is posted to run after the view's pending work;
                                    // drawableIndex is a final copy of c so the Runnable can use
                                    // it.
                                    actionMenuItemView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            compoundDrawables[drawableIndex].setColorFilter(textColor, PorterDuff.Mode.SRC_IN);
                                        }
                                    });
                                }
                            }
                        }


                    }
                    else if(menuView instanceof ImageButton) {
                        // Image buttons are made focusable but not tinted.
                        menuView.setFocusable(true);
                    }
                }

                Utils.removeOnGlobalLayoutListener(decorView, this);
            }
        });

        return ret;
    }
}
