/*
 * Drives the sign-in screen end to end against the test server and checks each outcome in the
 * saved preferences and in the server's own records of devices, users and passwords. Every test
 * starts with openLogin, and any other metaData call, such as a different OrgId, comes before it
 * so it is in place when the activity launches. Actions go through visible texts and view ids.
 * holdBackground and the activity controllers reach states that only occur while a request is
 * running. Robolectric shadows feed the results that Google and the Clever page would normally
 * send back.
 */
package com.pelnonix.schoolinfocore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.AppTest;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.LoginService_;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Signing in to the school (password, Google, Clever, self-registration, forced
 * password change) from the sign-in screen the required login opens, and losing the session.
 * The server keeps its users for the whole class; only the forced change changes a password.
 */
@Config(qualifiers = "h1000dp")
public class LoginTest extends AppTest {

    /**
     * Sets LoginType to required before launching, then waits for the "Log In" text so callers
     * always start from a rendered form.
     */
    private void openLogin() throws Exception {
        metaData("LoginType", "required");
        launchTo(LoginActivity_.class);
        find("Log In");
    }

    @Test
    public void passwordSignInOpensTheApp() throws Exception {
        openLogin();
        // The form shows the school's name before any credentials are entered.
        find("Pinecrest Academy");
        signIn("parent@pinecrest.example", "Parent123");
        waitForHome();
        assertTrue(prefs().isLoginCompleted(1));
        assertEquals("parent@pinecrest.example", prefs().getProfileData().getUserName());
        // Role id 2 for school 1 is the same id the Google test gets after choosing Parent.
        assertEquals(2, prefs().getCurrentRoleId(1));
        // The check passes only if some device record has this user name and a non-empty device
        // id; the |= keeps a match found earlier from being undone by a later record that does not
        // match.
        boolean registered = false;
        for (JsonObject device : server.api().devices()) {
            registered |= "parent@pinecrest.example".equals(device.get("userName").getAsString())
                    && !device.get("deviceId").getAsString().isEmpty();
        }
        assertTrue(registered);
    }

    @Test
    public void wrongPasswordShowsTheServersErrorAndStays() throws Exception {
        openLogin();
        signIn("parent@pinecrest.example", "wrong");
        // The message comes from the server's answer; staying in LoginActivity_ with null auth
        // data shows that a failed sign-in stores nothing.
        find("The user name or password is incorrect.");
        assertTrue(activity() instanceof LoginActivity_);
        assertNull(prefs().getAuthData());
    }

    @Test
    public void signInThatFailsWhileTheUserIsAwayLeavesTheFormUsable() throws Exception {
        openLogin();
        // holdBackground keeps the sign-in request from finishing until the returned Runnable is
        // run. Pausing in between makes the failure arrive while the activity is paused. The
        // resume then checks that both the button and the user name field come back enabled
        // instead of staying locked by the request.
        Runnable release = holdBackground();
        signIn("parent@pinecrest.example", "wrong");
        // The last entry of activities is the controller of the current screen, so pause and
        // resume act on the sign-in activity.
        activities.get(activities.size() - 1).pause();
        release.run();
        waitForBackground();
        activities.get(activities.size() - 1).resume();
        waitUntil("the form enabled", () -> activity().findViewById(R.id.loginLoginButton).isEnabled());
        assertTrue(activity().findViewById(R.id.loginUsername).isEnabled());
    }

    @Test
    public void accessIsCheckedWhereTheSchoolHasNoRegistration() throws Exception {
        // With OrgId 3 the first account is refused with the access message and nothing is stored.
        // A second account on the same form then succeeds, and only school 3 is marked as logged
        // in.
        metaData("OrgId", 3);
        openLogin();
        signIn("visitor@riverbend.example", "River123");
        find("Access denied.");
        assertNull(prefs().getAuthData());
        signIn("parent@riverbend.example", "River123");
        waitForHome();
        assertTrue(prefs().isLoginCompleted(3));
    }

    @Test
    public void skipEntersWithoutSigningIn() throws Exception {
        openLogin();
        click("Skip");
        waitForHome();
        // Skipping sets its own per-school flag while leaving auth data null, so a skipped login
        // and a completed one stay distinguishable.
        assertTrue(prefs().isLoginSkipped(1));
        assertNull(prefs().getAuthData());
    }

    @Test
    public void helpAndForgotPassword() throws Exception {
        openLogin();
        click("Help");
        WebView help = view(R.id.loginHelpWebView);
        // The help text is loaded as data with a base URL, so the shadow's last data is searched
        // rather than a loaded URL.
        assertTrue(shadowOf(help).getLastLoadDataWithBaseURL().data.contains("Ask the school office (555-0100) for your account."));
        click("Got it");
        click("Forgot password?");
        // Forgot password leaves the app: the last intent sent outside must be a view intent on
        // the server's forgot-password path.
        Intent browser = otherIntents.get(otherIntents.size() - 1);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.baseUrl() + "/Account/ForgotPassword", browser.getDataString());
    }

    /**
     * Clicks the Google button and returns the intent it started, asserting its action so that
     * receiveResult later answers that exact request.
     */
    private Intent googleSignInIntent() {
        click(activity().findViewById(R.id.googleSignInButton));
        Intent intent = otherIntents.get(otherIntents.size() - 1);
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, intent.getAction());
        return intent;
    }

    @Test
    public void googleSignInOfANewAccountAsksForTheRole() throws Exception {
        openLogin();
        Intent request = googleSignInIntent();
        // receiveResult delivers an OK result for the request intent, carrying the account's id,
        // email, display name and id token as extras.
        shadowOf(activity()).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignIn.EXTRA_ID, "g-1001")
                .putExtra(GoogleSignIn.EXTRA_EMAIL, "gina@mail.example")
                .putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, "Gina Park")
                .putExtra(GoogleSignIn.EXTRA_ID_TOKEN, "google-id-token"));
        // An account the server does not know leads to a role prompt before home. The test then
        // checks that the server created the user with the last name taken from the display name.
        find("Select your role");
        click("Parent");
        waitForHome();
        assertEquals("gina@mail.example", prefs().getProfileData().getUserName());
        assertEquals(2, prefs().getCurrentRoleId(1));
        assertEquals("Park", server.api().user("gina@mail.example").get("lastName").getAsString());
    }

    @Test
    public void cancelledGoogleSignInSignsNobodyIn() throws Exception {
        openLogin();
        Intent request = googleSignInIntent();
        // idle lets any work posted by the cancel run before the screen and the stored auth data
        // are checked.
        shadowOf(activity()).receiveResult(request, Activity.RESULT_CANCELED, new Intent());
        idle();
        assertTrue(activity() instanceof LoginActivity_);
        assertNull(prefs().getAuthData());
        // The next attempt starts a new sign-in.
        googleSignInIntent();
    }

    @Test
    public void cleverRedirectSignsIn() throws Exception {
        openLogin();
        click(activity().findViewById(R.id.loginLoginWithCleverButton));
        WebView web = activity().findViewById(R.id.loginCleverWebView);
        // The page is loaded after the click, hence the wait. The check pins the response type,
        // the encoded redirect and the client id as the leading part of the URL.
        waitUntil("the Clever page", () -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://clever.com/oauth/authorize?response_type=code"
                + "&redirect_uri=https%3A%2F%2Fadmin.portal.example%2FAppLogin%2FCleverLogin&client_id=clever-client-1"));
        // Calling the WebViewClient directly plays the redirect back with a code. It must return
        // true, meaning the app takes over the redirect, and that code then signs in as the parent
        // account.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
                "https://admin.portal.example/AppLogin/CleverLogin?code=clever-code-parent&state=x"));
        waitForHome();
        assertEquals("parent@pinecrest.example", prefs().getProfileData().getUserName());
    }

    /**
     * The first and last names are fixed, so only the email and the two password fields vary
     * between tests.
     */
    private void fillRegistration(String email, String password, String confirm) {
        type(R.id.registerEmail, email);
        type(R.id.registerPassword, password);
        type(R.id.registerConfirmPassword, confirm);
        type(R.id.registerFirstName, "Robin");
        type(R.id.registerLastName, "Hill");
    }

    @Test
    public void registrationCreatesTheUserAndSignsIn() throws Exception {
        openLogin();
        click("Register");
        click("Select your role");
        click("Student");
        fillRegistration("robin@mail.example", "Robin123", "Robin123");
        click(activity().findViewById(R.id.registerRegisterButton));
        waitForHome();
        assertEquals("robin@mail.example", prefs().getProfileData().getUserName());
        assertEquals(1, prefs().getCurrentRoleId(1));
        // The server keeps the password as sent, which proves the form submitted it. Choosing
        // Student gives role id 1.
        assertEquals("Robin123", server.api().user("robin@mail.example").get("password").getAsString());
    }

    @Test
    public void registrationRefusesMismatchedPasswordsAndAKnownEmail() throws Exception {
        openLogin();
        click("Register");
        click("Select your role");
        click("Parent");
        fillRegistration("parent@pinecrest.example", "Parent456", "Parent457");
        click(activity().findViewById(R.id.registerRegisterButton));
        // The mismatch is caught on the device as an error on the confirm field. Only after that
        // field is corrected does the request reach the server, which then refuses the known email
        // with nothing stored.
        assertEquals("Confirm Password doesn't match",
                String.valueOf(((EditText) activity().findViewById(R.id.registerConfirmPassword)).getError()));
        type(R.id.registerConfirmPassword, "Parent456");
        click(activity().findViewById(R.id.registerRegisterButton));
        find("An account with this e-mail address already exists.");
        assertNull(prefs().getAuthData());
    }

    @Test
    public void forcedPasswordChangeSetsTheNewPassword() throws Exception {
        openLogin();
        signIn("newuser@pinecrest.example", "Welcome1");
        // This account must change its password on first sign-in, so the prompt appears instead of
        // home.
        find("Please choose a new password.");
        type(R.id.changePasswordPassword, "Welcome2");
        type(R.id.changePasswordConfirmPassword, "Welcome2");
        click("Change Password");
        waitForHome();
        // The service is called directly after the change to show that the server now accepts the
        // new password and rejects the old one for school 1.
        assertTrue(LoginService_.getInstance_(app()).login("newuser@pinecrest.example", "Welcome2", 1).isSuccess());
        assertFalse(LoginService_.getInstance_(app()).login("newuser@pinecrest.example", "Welcome1", 1).isSuccess());
    }

    @Test
    public void expiredTokenIsRefreshed() throws Exception {
        openLogin();
        signIn("parent@pinecrest.example", "Parent123");
        waitForHome();
        // The current token is kept so the test can show that a different one replaced it.
        String expired = prefs().getAuthData().getAccess_token();
        // With tokens expired, opening My profile makes a call that fails on the token. The
        // profile must still show in MainActivity_ with a new token, so the refresh ran without
        // sending the user out.
        server.api().expireTokens();
        openMenu("My profile");
        find("parent@pinecrest.example");
        assertTrue(activity() instanceof MainActivity_);
        assertNotEquals(expired, prefs().getAuthData().getAccess_token());
    }

    @Test
    public void revokedSessionSignsOutToTheSignInScreen() throws Exception {
        openLogin();
        signIn("parent@pinecrest.example", "Parent123");
        waitForHome();
        server.api().expireTokens();
        // Once refresh tokens are revoked as well, the refresh cannot succeed. The app must then
        // drop the auth data, clear school 1's completed flag and return to LoginActivity_.
        server.api().revokeRefreshTokens();
        openMenu("My profile");
        waitFor(LoginActivity_.class);
        find("Log In");
        assertNull(prefs().getAuthData());
        assertFalse(prefs().isLoginCompleted(1));
    }
}
