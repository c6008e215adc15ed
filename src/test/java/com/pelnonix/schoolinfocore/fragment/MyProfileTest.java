/*
 * Drives the profile screen against the test server's user records. signInFromMyProfile opens the
 * profile while signed out, follows its Log In button to the login screen, and returns to the
 * profile showing the signed-in user. Changes made on screen are checked on the server (names,
 * role, password, registered devices) and in the app's preferences. The @After hook stops the
 * server so each test starts from fresh user data, and the h1000dp qualifier gives every test a
 * screen 1000dp high.
 */
package com.pelnonix.schoolinfocore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.AppTest;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.LoginActivity_;
import com.pelnonix.schoolinfocore.activity.MainActivity_;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * My Profile, reached from the side menu, signing in from it, editing the profile, the role
 * and the password, and logging out; a user who may not edit the profile gets no update button.
 * Each test changes the server's users, so each test gets a server of its own.
 */
@Config(qualifiers = "h1000dp")
public class MyProfileTest extends AppTest {

    private void waitForToast(String text) {
        // Only the latest toast counts, so a matching toast followed by another no longer passes.
        waitUntil("the message " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Opens My Profile, signs in from its "Log In" button and opens My Profile again. */
    private void signInFromMyProfile(String user, String password) {
        openFromMenu("My profile");
        waitForFragment(MyProfileFragment.class);
        click("Log In");
        waitFor(LoginActivity_.class);
        // The login screen's link shows it is fully up before the credentials are typed.
        find("Forgot password?");
        signIn(user, password);
        waitForHome();
        openMenu("My profile");
        find(user);
    }

    @After
    public void newServerForTheNextTest() {
        stopServer();
    }

    @Test
    public void profileShowsTheUserSavesNamesAndLogsOut() throws Exception {
        signInFromMyProfile("parent@pinecrest.example", "Parent123");
        assertEquals("Pat", ((EditText) view(R.id.myProfileFirstName)).getText().toString());
        find("Parent");
        type(R.id.myProfileFirstName, "Patricia");
        type(R.id.myProfileLastName, "Jones");
        click("Update Profile");
        waitForToast("Profile updated.");
        JsonObject user = server.api().user("parent@pinecrest.example");
        assertEquals("Patricia", user.get("firstName").getAsString());
        assertEquals("Jones", user.get("lastName").getAsString());

        // A device is registered while signed in; logging out must remove it on the server and
        // clear the stored auth data.
        assertFalse(server.api().devices().isEmpty());
        click("Log Out");
        find("Do you want to log out?");
        click("OK");
        waitFor(LoginActivity_.class);
        assertNull(prefs().getAuthData());
        assertTrue(server.api().devices().isEmpty());

        // Signs in again from the login screen the logout led to.
        signIn("fixed@pinecrest.example", "Fixed123");
        waitForHome();
        openMenu("My profile");
        find("fixed@pinecrest.example");
        assertFalse(shows("Update Profile"));
    }

    @Test
    public void roleChangeReloadsTheAppWithTheNewRole() throws Exception {
        signInFromMyProfile("parent@pinecrest.example", "Parent123");
        Activity before = activity();
        // Tapping the shown role opens the choice of roles.
        click("Parent");
        click("Student");
        waitForToast("Role changed!");
        // The reload replaces the activity, so the wait looks for a new MainActivity instance
        // rather than the one held before.
        waitUntil("the reloaded app", () -> activity() != before && activity() instanceof MainActivity_);
        waitForFragment(HomeFragment.class);
        // The new role id must match in the preferences for organization 1 and in the user's first
        // connected organization on the server.
        assertEquals(1, prefs().getCurrentRoleId(1));
        assertEquals(1, server.api().user("parent@pinecrest.example").getAsJsonArray("connectedOrganizations")
                .get(0).getAsJsonObject().get("roleId").getAsInt());
    }

    @Test
    public void changePasswordRefusesAWrongOldPassword() throws Exception {
        signInFromMyProfile("teacher@pinecrest.example", "Teacher123");
        click("Change Password");
        type(R.id.changePasswordOldPassword, "Wrong123");
        type(R.id.changePasswordNewPassword, "Teacher456");
        type(R.id.changePasswordConfirmPassword, "Teacher456");
        click("Change Password");
        // The dialog stays open after the refusal, so only the old password is retyped and the new
        // ones are kept.
        waitForToast("The current password is incorrect.");
        type(R.id.changePasswordOldPassword, "Teacher123");
        click("Change Password");
        waitForToast("Password changed");
        // view returns null once the dialog and its field are gone.
        waitUntil("the dialog to close", () -> view(R.id.changePasswordOldPassword) == null);
        assertEquals("Teacher456", server.api().user("teacher@pinecrest.example").get("password").getAsString());
    }
}
