package com.pelnonix.schoolinfocore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.pelnonix.schoolinfocore.AppTest;
import com.pelnonix.schoolinfocore.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/**
 * My Alerts, against the subscriptions the server keeps for this device (org 1), and a
 * contact's news, reached from its contacts tab.
 */
public class MyAlertsTest extends AppTest {

    @Test
    public void switchesShowAndChangeTheServersSubscriptions() {
        String device = launchAndSubscribe();
        openMyAlerts();
        Switch master = activity().findViewById(R.id.myAlertsEnable);
        assertTrue(master.isChecked());
        assertTrue(switchOf("Sports").isChecked());

        // each change is sent, then read back from the server
        click(switchOf("Sports"));
        waitForBackground();
        assertFalse(server.api().subscribed(1, device, 2));
        assertTrue(server.api().subscribed(1, device, 3));

        click(master);
        waitForBackground();
        assertFalse(server.api().subscribed(1, device, null));
        find("Turn on alerts to choose categories.");
        click(master);
        waitForBackground();
        assertTrue(server.api().subscribed(1, device, null));

        openMyAlerts();
        assertFalse(switchOf("Sports").isChecked());
        assertTrue(switchOf("PTA").isChecked());
    }

    @Test
    public void contactsTabFiltersAndSubscribesContactCategories() {
        String device = launchAndSubscribe();
        openMyAlerts();
        openContactsTab("David Chen");
        find("Grace Okafor");

        type(R.id.contactSubscriptionFilter, "band");
        waitUntil("the filtered list", () -> !shows("David Chen"));
        find("Jazz ensemble");

        click(switchOf("Band"));
        waitUntil("Band subscribed", () -> server.api().subscribed(1, device, 12));
        // dragging the thumb changes the switch without a click
        switchOf("Band").setChecked(false);
        waitUntil("Band unsubscribed", () -> !server.api().subscribed(1, device, 12));
    }

    @Test
    public void switchesChangedWhileTheServerIsDownSaySo() throws Exception {
        launchAndSubscribe();
        openMyAlerts();
        String failed = app().getString(R.string.something_went_wrong_try_again);
        server.stop();
        try {
            click(switchOf("Sports"));
            waitUntil("the toast", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
            openContactsTab("David Chen");
            click(switchOf("Math club"));
            find(failed);
        } finally {
            server = StandInServer.start();
        }
    }

    @Test
    public void contactNewsCategoryShowsItsItemsFromTheServer() {
        launchHome();
        openMyAlerts();
        openContactsTab("Math club");
        click("Math club");
        ContactNewsFragment news = waitForFragment(ContactNewsFragment.class);
        find("Math club results");
        assertEquals(1, news.contactNewsAdapter.getItemCount());
    }

    @Test
    public void tappingTheLabelShowsTheDeviceId() {
        String device = launchAndSubscribe();
        openMyAlerts();
        View label = activity().findViewById(R.id.myAlertsEnableLabel);
        // the dialog comes on the tap after five counted ones, all within two seconds
        for (int i = 0; i < 5; i++) {
            click(label);
        }
        assertFalse(shows("Your device id"));
        click(label);
        find("Your device id");
        find(device);
    }

    /** Opens My Alerts from the menu; the server answers once the screen is laid out, as on a device. */
    private void openMyAlerts() {
        Runnable release = holdBackground();
        openMenu("My alerts");
        MyAlertsTabsFragment tabs = waitForFragment(MyAlertsTabsFragment.class);
        waitUntil("the alerts page", () -> !tabs.getChildFragmentManager().getFragments().isEmpty());
        release.run();
        find("Sports");
    }

    /** Switches to the contacts tab, which shows this text. */
    private void openContactsTab(String shown) {
        TabLayout tabs = activity().findViewById(R.id.slidingTabs);
        click(((ViewGroup) tabs.getChildAt(0)).getChildAt(1));
        // the pager slides to the tab in drawing passes, which do not run here
        ViewPager pager = activity().findViewById(R.id.tabsViewPager);
        waitUntil("the contacts tab", () -> {
            pager.computeScroll();
            return shows(shown);
        });
    }

    /** The switch in the row that shows this category. */
    private Switch switchOf(String category) {
        ViewGroup row = (ViewGroup) find(category).getParent();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof Switch) {
                return (Switch) row.getChildAt(i);
            }
        }
        throw new AssertionError("no switch beside " + category);
    }
}
