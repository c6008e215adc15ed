/*
 * Starts the main activity under different school ids and server settings and checks what the
 * shell shows. This covers the school name held by the organization manager, the drawer or grid
 * menu built from the server's settings, and the screens that withhold content for a cancelled
 * school or one behind a password. A school is chosen by setting OrgId before launching.
 * launchAgain restarts over the running app to check what the first start kept. Whether content is
 * shown is judged by whether a fragment is attached.
 */
package com.pelnonix.schoolinfocore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonParser;
import com.pelnonix.schoolinfocore.AppTest;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.fragment.CalendarsFragment;
import com.pelnonix.schoolinfocore.fragment.ContactsFragment;
import com.pelnonix.schoolinfocore.fragment.HomeFragment;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opening a school (settings from the server, then from the cache; the unreachable server
 * is in ReceiversTest), the main shell and its menus, and the two gates before the
 * content: the cancelled school and the school password.
 */
public class MainShellTest extends AppTest {

    @Test
    public void schoolOpensFromTheServerThenFromTheCache() {
        launchHome();
        assertEquals("Pinecrest Academy", organizationName());

        // With the server stopped, the second start can only get the settings from what the first
        // start cached, so the same name proves the cache is used.
        stopServer();
        launchAgain();
        waitForFragment(HomeFragment.class);
        assertEquals("Pinecrest Academy", organizationName());
    }

    @Test
    public void drawerListsTheServerMenuAndOpensItsScreens() {
        launchHome();
        // containsAll ignores order and extra entries, so headers and items are checked as a set.
        List<String> menu = menu(activity().findViewById(R.id.navigationFragmentListView));
        assertTrue(menu.toString(), menu.containsAll(Arrays.asList("School", "Home", "Calendars", "Supply lists",
                "Students", "Student ID", "My grades", "More", "About", "Video tour")));

        openMenu("Calendars");
        waitForFragment(CalendarsFragment.class);
        assertEquals("Calendars", toolbarTitle());
        // Back from Calendars must return to the Home fragment rather than leave the app.
        back();
        waitForFragment(HomeFragment.class);
    }

    @Test
    public void gridMenuWhereTheThemeAsksForIt() throws Exception {
        // The theme for school 4 is changed on the server before launch, so the activity builds
        // the vertical grid from it. Only the first nine cells are compared, in order.
        server.api().changeAppSettings(4, new JsonParser()
                .parse("{appTheme: {useGridMenu: true, useVerticalGridMenu: true}}").getAsJsonObject());
        metaData("OrgId", 4);
        launchHome();
        List<String> grid = menu(activity().findViewById(R.id.menuVerticalGrid));
        assertEquals(Arrays.asList("Home", "News", "Calendars", "Staff directory", "Documents", "My alerts",
                "My profile", "About", "District schools"), grid.subList(0, 9));

        click("Staff directory");
        waitForFragment(ContactsFragment.class);
        assertEquals("Staff directory", toolbarTitle());
    }

    @Test
    public void cancelledSchoolStaysLocked() throws Exception {
        metaData("OrgId", 5);
        launchTo(MainActivity_.class);
        find("The school app service of Lakeside School has been cancelled.");
        find("Leave Feedback");
        // The lock screen offers no way on: there is no My Schools entry and no fragment.
        assertFalse(shows("My Schools"));
        assertNull(fragment());

        click("Leave Feedback");
        // The mail intent is read from EXTRA_INTENT of the last outgoing intent, as a chooser
        // wraps it. The school contact must be the recipient, with a support copy in BCC.
        Intent mail = otherIntents.get(otherIntents.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("principal@lakeside.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("support@brightlane.example", mail.getStringArrayExtra(Intent.EXTRA_BCC)[0]);

        // A second start must show the lock again, so the cancellation holds across launches.
        launchAgain();
        find("The school app service of Lakeside School has been cancelled.");
        assertNull(fragment());
    }

    @Test
    public void schoolPasswordIsAskedOnceThenRemembered() throws Exception {
        metaData("OrgId", 6);
        launchTo(MainActivity_.class);
        find("Cedar Hollow School");
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNull(fragment());

        // A wrong password keeps the same dialog open with an access toast and no content. The
        // right one closes it and lets Home appear.
        dialog.getInputEditText().setText("oak2026");
        click("OK");
        assertEquals("Access denied.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(fragment());

        dialog.getInputEditText().setText("cedar2026");
        click("OK");
        assertFalse(dialog.isShowing());
        waitForFragment(HomeFragment.class);

        launchAgain();
        waitForFragment(HomeFragment.class);
        // After the restart, any MaterialDialog with an input field must be the first dialog, so
        // the accepted password was not asked for again.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            assertTrue(shown == dialog || !(shown instanceof MaterialDialog) || ((MaterialDialog) shown).getInputEditText() == null);
        }
    }

    /** Launches the app again over the running one. */
    private void launchAgain() {
        // The wait requires exactly one activity and that it be MainActivity_, so the previous
        // instance is gone before the test goes on.
        launch();
        waitUntil("a second start", () -> activities.size() == 1 && activity() instanceof MainActivity_);
    }

    private String organizationName() {
        // Reads the name from the activity's organization manager rather than from the screen.
        return ((MainActivity_) activity()).organizationManager.getAppSettings().getOrganizationName();
    }

    private String toolbarTitle() {
        return String.valueOf(((Toolbar) activity().findViewById(R.id.appToolbar)).getTitle());
    }

    /** The labels of a menu list or grid: section headers and item names. */
    private static List<String> menu(AdapterView<? extends ListAdapter> list) {
        List<String> labels = new ArrayList<>();
        // DrawerItem entries give their label; any other entry, such as a section header, is
        // turned into text with String.valueOf.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            labels.add(item instanceof DrawerItem ? ((DrawerItem) item).getLabel() : String.valueOf(item));
        }
        return labels;
    }
}
