/*
 * Hosts the navigation drawer's menu list and connects it to a DrawerLayout that the host passes
 * in through setup. onAttach requires the host to be a MainActivity that implements
 * NavigationDrawerCallbacks. After the views are bound, the fragment sets up the list and adapter,
 * builds the menu from the organization's app settings, and colors the action bar from the theme.
 * setup must come after onAttach; it registers the slide listener and the ActionBarDrawerToggle,
 * and leaves the drawer locked closed until enableDrawer is called. Drawer actions are no-ops
 * until setup runs. A tap goes through selectItem, which records the position and forwards the
 * item's data to the callbacks; that position is saved and restored with the instance state.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.adapter.MenuAdapter;
import com.pelnonix.schoolinfocore.event.NavigationDrawerOpenedEvent;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.AppSystemFunctionUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.HeaderListView;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_navigation_drawer)
public class NavigationDrawerFragment extends Fragment {

    /**
     * Bundle key under which currentSelectedPosition is saved and restored.
     */
    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    /**
     * Host activity, cast in onAttach and cleared in onDetach; selectItem skips the callback while
     * it is null.
     */
    private NavigationDrawerCallbacks callbacks;
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Set only by setup; every drawer operation returns early or does nothing while this is null.
     */
    private DrawerLayout drawer;
    @ViewById(R.id.navigationFragmentListView)
    protected HeaderListView menuListView;
    /**
     * Container view found by setup's fragmentId; DrawerLayout uses it to tell which drawer to
     * open, close or query.
     */
    private View fragmentContainerView;
    private MainActivity activity;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    public MenuAdapter menuAdapter;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    /**
     * Adapter position of the current item; row 0 is treated as a header, so the drawer-open code
     * and adjustFocus move 0 to 1.
     */
    private int currentSelectedPosition = 0;

    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(AppSystemFunction appFunction, String url, String label, boolean openInBrowser, int itemId);
    }

    @AfterInject
    protected void afterInjectNavigationDrawerFragment() {
    }

    public boolean isDrawerOpen() {
        // Reports false before setup, since drawer is still null.
        return drawer != null && drawer.isDrawerOpen(fragmentContainerView);
    }

    @UiThread
    public void disableDrawer() {
        if (drawer != null) {
            // LOCKED_CLOSED keeps the drawer shut and ignores swipes; setup ends by calling this,
            // so the host must call enableDrawer before the user can open it.
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @UiThread
    public void enableDrawer() {
        if (drawer != null) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    public void toggleDrawer() {
        if (drawer == null) {
            return;
        }
        if (drawer.isDrawerOpen(fragmentContainerView)) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    /**
     * Called with false while the drawer slides or after a selection, so taps are ignored until it
     * is enabled again.
     */
    public void setDrawerItemsEnabled(boolean enabled) {
        if (menuListView != null)
            menuListView.setEnabled(enabled);

        if (drawer != null)
            drawer.setEnabled(enabled);
    }

    public void closeDrawer() {
        if (drawer == null) {
            return;
        }
        drawer.closeDrawer(fragmentContainerView);

        // Items are enabled again because a slide or selection may have disabled them.
        setDrawerItemsEnabled(true);
    }

    public void openDrawer() {
        if (drawer == null) {
            return;
        }
        drawer.openDrawer(fragmentContainerView);

        setDrawerItemsEnabled(true);

        Utils.setFocusDelayed(drawer);
    }

    public void executeSelected() {
        selectItem(currentSelectedPosition);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing key falls back to the current value, which is 0 on first creation.
        if (savedInstanceState != null) {
            currentSelectedPosition = savedInstanceState.getInt(STATE_SELECTED_POSITION, currentSelectedPosition);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needed so the fragment receives onOptionsItemSelected, where the drawer toggle handles
        // the home button.
        setHasOptionsMenu(true);
    }

    public DrawerItem getItem(int position) {
        Object item = menuAdapter.getItem(position);
        if (item instanceof DrawerItem) {
            return (DrawerItem) item;
        }
        return null;
    }

    @AfterViews
    protected void afterViewsNavigationDrawerFragment() {
        // With a hardware keyboard, a visible selector shows the focused row; otherwise the
        // selector is transparent.
        if (Utils.isHardwareKeyboard(getContext())) {
            menuListView.setSelector(R.color.menu_list_selector);
        } else {
            menuListView.setSelector(android.R.color.transparent);
        }

        menuListView.setItemsCanFocus(false);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });
        menuListView.setAdapter(menuAdapter);
        // Restores the saved position's checked state and scroll before the menu content is built
        // below.
        menuListView.setItemChecked(currentSelectedPosition, true);
        menuListView.setSelection(currentSelectedPosition);

        // The menu is built after the adapter is attached, and invalidateViews redraws the rows
        // that already exist.
        menuAdapter.setupMenu(organizationManager.getAppSettings());
        menuListView.invalidateViews();

        AppTheme appTheme = organizationManager.getAppTheme();

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);

            // The current title is wrapped in a span over its full length, for example 0 to 6 for
            // a six-character title, so all of it takes the theme's navbar text color.
            Spannable text = new SpannableString(actionBar.getTitle());
            text.setSpan(new ForegroundColorSpan(appTheme.getNavbarTextColor()), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            actionBar.setTitle(text);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(appTheme.getNavbarColor());
            actionBar.setBackgroundDrawable(drawable);
        }

        appThemeService.setMenuBackground(menuListView);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws a plain ClassCastException if the host is not a MainActivity, which
        // happens before the callbacks check and its custom message.
        activity = (MainActivity) context;
        try {
            callbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    public void setup(int fragmentId, DrawerLayout drawerLayout) {
        // Relies on activity from onAttach, so setup must be called after the fragment is
        // attached.
        fragmentContainerView = activity.findViewById(fragmentId);
        drawer = drawerLayout;

        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Posts the opened event only when the offset reaches exactly 1.0, which means the
                // drawer is fully open.
                if (slideOffset == 1.0f) {
                    Bus.post(new NavigationDrawerOpenedEvent());
                }
            }
        });

        drawer.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Zero for both description resources means no accessibility strings are given for open
        // and close.
        drawerToggle = new ActionBarDrawerToggle(activity, drawer, R.drawable.slide_menu_icon, 0, 0) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // If the fragment is no longer added, the callback stops here so it does not touch
                // the activity or list.
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                activity.supportInvalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!NavigationDrawerFragment.this.isAdded()) {
                    return;
                }
                // DO NOT SELECT HEADER VIEW
                if (currentSelectedPosition == 0) {
                    // Row 0 is the header, so selection moves to row 1. The scroll is posted with
                    // zero delay so it runs after this callback; an offset of half the list height
                    // (400 px for an 800 px list) places the row near the middle.
                    currentSelectedPosition = 1;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            menuListView.setSelectionFromTop(currentSelectedPosition, menuListView.getHeight() / 2);
                        }
                    }, 0);
                }

                activity.supportInvalidateOptionsMenu();
                menuListView.setFocusable(false);
                menuListView.setFocusableInTouchMode(false);
                menuListView.setFocusable(true);
                menuListView.setFocusableInTouchMode(true);
                menuListView.requestFocus();

            }

            /**
             * HACK
             *
             * We want to disable the drawer items when it's moving, and
             * enable them when it's fully closed or opened. When slideOffset
             * is 1.0 or 0.0, it's considered fully closed or opened. This
             * function is called on every view update so, on every call we
             * get the info whether it's fully closed or opened.
             */
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // Example: an offset of 0.5 gives false and disables the items mid-slide, while
                // 0.0 or 1.0 enables them again.
                setDrawerItemsEnabled(slideOffset == 1.0f || slideOffset == 0.0f);
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };

        // Posted to the drawer's queue, so the icon sync runs after setup returns and not during
        // it.
        drawer.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });

        // The toggle is also registered as a listener, so its onDrawerSlide override controls item
        // enabling alongside the event listener added above.
        drawer.setDrawerListener(drawerToggle);

        disableDrawer();
    }

    private void selectItem(int position) {
        // The position is stored before the drawer null check, so a tap before setup is still
        // remembered and executeSelected can replay it later.
        currentSelectedPosition = position;
        menuAdapter.setSelectedItem(position);
        if (menuListView != null)
            menuListView.setItemChecked(position, true);
        if (drawer == null) {
            return;
        }

        DrawerItem item = getItem(position);

        if (callbacks != null && item != null) {
            // Items are disabled only when the function works offline or a network is present; for
            // example, an online-only item tapped offline leaves the drawer usable. The callback
            // fires in both cases.
            if (AppSystemFunctionUtils.isOfflineFunction(item.getAppFunction()) || networkCheckerService.hasNetwork()) {
                setDrawerItemsEnabled(false);
            }

            callbacks.onNavigationDrawerItemSelected(
                    item.getAppFunction(),
                    item.getUrl(),
                    item.getLabel(),
                    item.isOpenInBrowser(),
                    item.getItemId()
            );
        }
    }

    public void adjustFocus(boolean isDown) {
        if (menuListView == null) {
            return;
        }
        // Reads the list's own selection. Row 0 is the header, so the selection moves to row 1 and
        // stops there.
        currentSelectedPosition = menuListView.getSelectedItemPosition();
        if (currentSelectedPosition == 0) {
            currentSelectedPosition = 1;
            menuListView.setSelectionFromTop(currentSelectedPosition, menuListView.getHeight() / 2);
            return;
        }

        // skip over section headers
        int itemViewType = menuAdapter.getItemViewType(currentSelectedPosition);
        if (itemViewType == MenuAdapter.TYPE_SECTION_HEADER) {
            // Moves one row past a header in the direction of travel: a header at 5 becomes 6
            // going down or 4 going up.
            currentSelectedPosition = isDown ? currentSelectedPosition + 1 : currentSelectedPosition - 1;
            menuListView.setSelectionFromTop(currentSelectedPosition, menuListView.getHeight() / 2);
        }
    }

    public View getMenuItemViewAtPosition(int position) {
        if (menuListView == null) {
            return null;
        }
        // getChildAt indexes the visible child views, so position counts from the first visible
        // row, not from adapter position 0.
        return menuListView.getChildAt(position);
    }

    @Override
    public void onStart() {
        // The list is shown when the fragment starts and hidden in onStop.
        if (menuListView != null) {
            menuListView.setVisibility(View.VISIBLE);
        }

        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (menuListView != null) {
            menuListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved here so onCreate can restore the selection after the fragment is recreated.
        outState.putInt(STATE_SELECTED_POSITION, currentSelectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passed on so the toggle can update its state after a configuration change.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes the home-button tap to open or close the drawer; other items fall
        // through to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }
}
