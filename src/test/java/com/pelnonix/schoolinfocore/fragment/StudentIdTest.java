/*
 * Links a student card with the form on the student ID screen and checks the card on screen, on
 * the server (server.api().linkedCard by org and device token) and in prefs. The network helper
 * switches the active connection off and on by setting the shadow ConnectivityManager's active
 * network info. It saves the real info on the first call so that switching back restores it.
 */
package com.pelnonix.schoolinfocore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelnonix.schoolinfocore.AppTest;
import com.pelnonix.schoolinfocore.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Linking the device to a student shows the ID card, which stays readable offline; unlinking
 * removes it.
 */
public class StudentIdTest extends AppTest {

    /**
     * Null until network() first runs. After that it holds the connection to restore when the
     * network is turned back on.
     */
    private NetworkInfo network;

    private void openStudentId() {
        openFromMenu("Student ID");
        waitForFragment(StudentIdFragment.class);
    }

    private void link(String studentId, String lastName) {
        find("Get My ID");
        type(R.id.studentIdStudentId, studentId);
        type(R.id.studentIdLastName, lastName);
        click("Get My ID");
    }

    /**
     * The push token is the device id that the server links cards to, so lookups use it.
     */
    private String device() {
        return prefs().getCurrentFirebaseToken();
    }

    private void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null) {
            network = manager.getActiveNetworkInfo();
        }
        // A null active network makes the app see no connection.
        shadowOf(manager).setActiveNetworkInfo(on ? network : null);
    }

    @Test
    public void linkingShowsTheCardAndUnlinkingRemovesIt() {
        openStudentId();
        link("100234", "Johnson");
        find("Emma Johnson");
        find("10");
        find("100234");
        ImageView photo = activity().findViewById(R.id.studentIdCardImage);
        ImageView barcode = activity().findViewById(R.id.studentIdCardBarcode);
        waitUntil("the photo and barcode", () -> photo.getDrawable() != null && barcode.getDrawable() != null);
        // The server has linked card 71 to this device for org 1.
        assertEquals(71, server.api().linkedCard(1, device()).get("id").getAsInt());
        click(((ViewGroup) activity().findViewById(R.id.studentIdCardBadgesListView)).getChildAt(0));
        find("Honor roll");
        click("OK");

        // The remove button lies below the card and must be scrolled into view before it can be
        // clicked.
        scrollTo(R.id.studentIdCardDisassociate);
        click("Remove ID");
        click("OK");
        find("Get My ID");
        waitUntil("the link removed on the server", () -> server.api().linkedCard(1, device()) == null);
        // Unlinking also deletes the card stored for org 1.
        assertNull(prefs().getStudentIdCard(1));
    }

    @Test
    public void unknownStudentIsRefusedWithTheServersMessage() {
        openStudentId();
        link("100234", "Smith");
        find("No student matches this student ID and last name.");
        // A refused match leaves nothing linked on the server.
        assertNull(server.api().linkedCard(1, device()));
    }

    @Test
    public void storedCardShowsOffline() {
        launchHome();
        network(false);
        openMenu("Student ID");
        // With no network and no stored card, the menu item shows only a toast and home stays in
        // place.
        assertEquals("No network connection.", ShadowToast.getTextOfLatestToast());
        assertTrue(fragment() instanceof HomeFragment);

        network(true);
        openMenu("Student ID");
        link("100234", "Johnson");
        find("Emma Johnson");
        ImageView barcode = activity().findViewById(R.id.studentIdCardBarcode);
        waitUntil("the barcode", () -> barcode.getDrawable() != null);
        openMenu("Home");
        waitForFragment(HomeFragment.class);
        // The card is now stored, so with the network off again the screen opens from prefs.
        network(false);
        openMenu("Student ID");
        waitForFragment(StudentIdFragment.class);
        find("Emma Johnson");
        assertNotNull(prefs().getStudentIdCard(1));
    }
}
