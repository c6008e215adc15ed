/*
 * Drives the portal build of the app through its school finder, its suggest-a-school path and its
 * saved-schools list, checking each result against the server's recorded state and the saved
 * preferences. The private helpers build on one another: openFinder sets the app type, launches
 * the portal activity and answers the location prompt; answerCard scrolls the single-match card
 * down to its buttons and taps one; choosePinecrest chains both with a typed search to reach a
 * school's home screen. Tests that grant location then supply a position through moveTo, and the
 * others search by text.
 */
package com.pelnonix.schoolinfocore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ScrollView;

import com.pelnonix.schoolinfocore.AppTest;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.fragment.HomeFragment;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * The portal school finder, suggest my school, and My Schools of the portal.
 */
public class PortalTest extends AppTest {

    /** Launches the portal app (no school saved yet) and answers the location request. */
    private void openFinder(boolean grantLocation) throws Exception {
        // The app type is set before launchTo so that the launched activity already sees it.
        metaData("AppType", "portal");
        launchTo(PortalAppActivity_.class);
        // Tests that deny location must find schools by typing, while those that grant it follow
        // up with moveTo to give the finder a position.
        waitUntil("the location permission request", () -> answerPermissions(grantLocation));
    }

    /** Answers the card shown for a single match ("Is this your School?"), once it shows this school. */
    private void answerCard(String school, String answer) {
        // Waiting for the school's name first makes sure the card shows this school, and not an
        // earlier match, before its buttons are tapped.
        find(school);
        ScrollView card = activity().findViewById(R.id.singleOrganizationContainerScrollView);
        // The answer buttons sit below the school's details inside this scroll view, so it is
        // scrolled by its child's full height to bring them on screen.
        card.scrollTo(0, card.getChildAt(0).getHeight());
        click(answer);
    }

    /** Chooses Pinecrest Academy in the finder and waits for its home screen. */
    private void choosePinecrest() throws Exception {
        openFinder(false);
        type(R.id.portalSearchView, "pinecrest");
        // This title only appears when the search narrows to a single match.
        find("Is this your School?");
        answerCard("Pinecrest Academy", "Yes");
        waitForFragment(HomeFragment.class);
    }

    @Test
    public void searchFindsSchoolAndChoosingItSavesSubscribesAndOpensIt() throws Exception {
        choosePinecrest();
        find("Today is an A day");
        // Choosing the school saves it under id 1, makes it the last one opened and subscribes
        // this device's token to it; a null category stands for the whole school, as the master
        // switch in My Alerts shows.
        assertEquals("Pinecrest Academy", prefs().getSavedOrganization(1).getName());
        assertEquals(1, (int) prefs().getLastOrganization());
        assertTrue(server.api().subscribed(1, prefs().getCurrentFirebaseToken(), null));
    }

    @Test
    public void schoolsOutsideTheAppOpenTheirStoreLinkOrComeSoon() throws Exception {
        openFinder(false);
        type(R.id.portalSearchView, "Summit Ridge");
        answerCard("Summit Ridge School", "Yes");
        // A school with its own app sends the user to that app's store page, which is the newest
        // intent handed to another app.
        Intent store = otherIntents.get(otherIntents.size() - 1);
        assertEquals("https://play.google.com/store/apps/details?id=example.summitridge", store.getDataString());

        // The finder stays open after that hand-off, so the second search runs on the same screen.
        type(R.id.portalSearchView, "Springfield Christian");
        answerCard("Springfield Christian School", "Yes");
        assertEquals("Coming soon", ShadowToast.getTextOfLatestToast());
        // A school with neither its own app nor a place in this one only gets the toast, and
        // neither choice saves anything.
        assertTrue(prefs().getSavedOrganizations().isEmpty());
    }

    @Test
    public void nearbySchoolsAreListedByDistance() throws Exception {
        openFinder(true);
        // This position puts the two schools about 0.1 and 4.4 miles away.
        moveTo(39.78, -89.65);

        find("Nearby Schools");
        assertTrue(texts().toString(), texts().containsAll(Arrays.asList(
                "Pinecrest Academy", "0.1 mi", "Springfield Christian School", "4.4 mi")));
        // Comparing positions among the shown texts checks that the nearer school is listed above
        // the farther one.
        assertTrue(texts().indexOf("Pinecrest Academy") < texts().indexOf("Springfield Christian School"));
        click("Pinecrest Academy");
        waitForFragment(HomeFragment.class);
    }

    @Test
    public void nearbyListLeftBeforeItsFixFindsSchoolsWhenOpenedAgain() throws Exception {
        openFinder(true);
        // The first fix is far from every school, so the nearby list is opened and left before a
        // useful position arrives; reopening it and then moving close must still fill it in.
        moveTo(0, 0);
        // The label is read from the string resource, so the test follows the app's wording.
        click(find(app().getString(R.string.nearby_schools)));
        back();
        click(find(app().getString(R.string.nearby_schools)));
        moveTo(39.78, -89.65);
        find("0.1 mi");
    }

    @Test
    public void choosingTheDistrictOpensItsSetup() throws Exception {
        openFinder(true);
        // At this position the district is the single match, so its card shows without any search.
        moveTo(45.52, -122.67);
        answerCard("Riverbend School District", "Yes");

        waitFor(DistrictSetupActivity_.class);
        find("Welcome to Riverbend School District");
        // Saying yes to a district saves it under id 10 and makes it the current district app
        // before its setup screen opens.
        assertEquals(10, prefs().getCurrentDistrictApp().getId());
        assertNotNull(prefs().getSavedOrganization(10));
    }

    @Test
    public void suggestMySchoolFiltersByTextAndStateAndDraftsAnEmail() throws Exception {
        openFinder(false);
        // Reversed words find nothing in the portal search, and the link opens the list of schools
        // outside the app, already filtered by the same text.
        type(R.id.portalSearchView, "Hollow Oak");
        find("No results");
        click("Find it in the school list");

        find("Oak Hollow High School");
        assertFalse(shows("Cedar Ridge Elementary"));
        // Emptying the filter brings every school back, so the state choice alone narrows the list
        // next.
        type(R.id.externalSchoolSearchView, "");
        find("Cedar Ridge Elementary");
        click("TX");
        waitUntil("only Texas schools", () -> !shows("Cedar Ridge Elementary"));
        click("Riverbend Academy");

        // The suggestion goes out through a chooser, so the mail intent is the one wrapped in
        // EXTRA_INTENT of the last outgoing intent.
        Intent mail = otherIntents.get(otherIntents.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:suggestion@brightlane.example", mail.getDataString());
        assertEquals("School Mobile App by Brightlane", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Riverbend Academy in Houston, TX"));
    }

    @Test
    public void mySchoolsListsSavedSchoolsWithBadgesAndOpensThem() throws Exception {
        choosePinecrest();
        // The badge is set after the school is saved, so My Schools has to fetch it when it opens.
        server.api().addBadge(1, 3);
        openMenu("Exit");
        waitFor(PortalAppOrganizationsActivity_.class);
        waitUntil("the badge", () -> shows("3"));
        click("Pinecrest Academy");
        waitForFragment(HomeFragment.class);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void mySchoolsShowsASavedDistrictWithTheBadgesOfItsSchoolsAdded() throws Exception {
        openFinder(true);
        moveTo(45.52, -122.67);
        answerCard("Riverbend School District", "Yes");
        waitFor(DistrictSetupActivity_.class);
        click("Set up now");
        click("Riverbend Middle School");
        click("Riverbend High School");
        click(activity().findViewById(R.id.districtOrgSelectorGo));
        waitFor(LoginActivity_.class);
        signIn("parent@riverbend.example", "River123");
        waitForFragment(HomeFragment.class);
        // Badges of 2 and 3 on the two chosen schools add up to the 5 shown on the district's row.
        server.api().addBadge(2, 2);
        server.api().addBadge(3, 3);
        openMenu("Exit");
        waitFor(PortalAppOrganizationsActivity_.class);
        find("Riverbend School District");
        waitUntil("the district's badge", () -> shows("5"));
    }

    @Test
    public void deletingASavedSchoolUnsubscribesItAndPlusOpensTheFinder() throws Exception {
        choosePinecrest();
        openMenu("Exit");
        waitFor(PortalAppOrganizationsActivity_.class);
        // A long press asks whether to remove the school, and Yes confirms.
        longPress("Pinecrest Academy");
        click("Yes");

        waitUntil("the school dropped", () -> !shows("Pinecrest Academy"));
        // Removing a school also drops this device's subscription to it at the server.
        assertFalse(server.api().subscribed(1, prefs().getCurrentFirebaseToken(), null));
        assertTrue(prefs().getSavedOrganizations().isEmpty());
        click("Add");
        waitFor(PortalAppActivity_.class);
    }
}
