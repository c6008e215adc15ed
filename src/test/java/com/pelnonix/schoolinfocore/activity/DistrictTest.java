/*
 * Drives the multi-site app through district quick setup, My Schools and the country-to-school
 * picker, checking screens, organizations saved in prefs and subscriptions recorded by the test
 * server. The helpers build on each other. openQuickSetup sets meta-data and the server's setup
 * flag before launching. setUpHighAndMiddleSchool goes on to a signed-in home.
 * openMySchoolsFromSignIn reaches My Schools without signing in, and openPicker hosts the picker
 * there. The assertions rest on the server's ids: the high school is 2 and the middle school 3.
 * The picker's schools are 1 and 7.
 */
package com.pelnonix.schoolinfocore.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.AppTest;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.fragment.HomeFragment;
import com.pelnonix.schoolinfocore.fragment.PortalOrganizationSelectorFragment_;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * District quick setup and the district's My Schools, in the multi-site app of district 10
 * (OrgId 0), whose schools require the organization-level sign-in.
 */
@Config(qualifiers = "h1000dp")
public class DistrictTest extends AppTest {

    /**
     * First start of the district app: quick setup with the server's setup, which searches by
     * location; or, with listSchools, a setup without location search (the multi-select list).
     */
    private void openQuickSetup(boolean listSchools) throws Exception {
        // Changes the server's own district data, so the app reads this flag when it fetches its
        // setup.
        JsonObject setup = server.api().data().getAsJsonArray("districts").get(0).getAsJsonObject().getAsJsonObject("setup");
        setup.addProperty("enableLocationBasedSearch", !listSchools);
        // The flag is put back to true in finally, even if launching or finding the welcome fails.
        try {
            // Meta-data must be in place before launchTo starts the app.
            metaData("AppType", "multi-site");
            metaData("OrgId", 0);
            launchTo(DistrictSetupActivity_.class);
            find("Welcome to Riverbend School District");
        } finally {
            setup.addProperty("enableLocationBasedSearch", true);
        }
    }

    /** Taps the side menu's item (not a section header) with this label. */
    private void openDrawerItem(String label) {
        AdapterView<?> list = activity().findViewById(R.id.navigationFragmentListView);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            // Section headers aren't DrawerItems, so only real items can match the label.
            if (item instanceof DrawerItem && label.equals(((DrawerItem) item).getLabel())) {
                list.performItemClick(null, i, list.getItemIdAtPosition(i));
            }
        }
        // Lets the click's work run before the caller goes on.
        idle();
    }

    /** The texts of the list row showing this text. */
    private List<String> rowTexts(String text) {
        View row = find(text);
        // Climbs from the text to the RecyclerView's direct child, the whole row. The text must
        // lie inside a RecyclerView row.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        List<String> texts = new ArrayList<>();
        for (TextView view : textViews(row)) {
            texts.add(view.getText().toString());
        }
        return texts;
    }

    private List<Integer> savedIds() {
        List<Integer> ids = new ArrayList<>();
        // Keeps the order prefs returns, since tests compare exact lists such as [3, 2].
        for (SavedOrganization organization : prefs().getSavedOrganizations()) {
            ids.add(organization.getId());
        }
        return ids;
    }

    /** Quick setup of the high and middle schools, signed in as the district's parent: the app opens the high school. */
    private void setUpHighAndMiddleSchool() throws Exception {
        openQuickSetup(true);
        click("Set up now");
        // The middle school is tapped before the high school. The test below expects saved ids [3,
        // 2] and the high school, 2, as the one opened.
        click("Riverbend Middle School");
        click("Riverbend High School");
        // Go is clicked by id.
        click(activity().findViewById(R.id.districtOrgSelectorGo));
        waitFor(LoginActivity_.class);
        signIn("parent@riverbend.example", "River123");
        waitForHome();
    }

    @Test
    public void quickSetupListsSchoolsByClassAndOpensTheChoiceAfterSignIn() throws Exception {
        setUpHighAndMiddleSchool();
        find("Riverbend High School: today is an A day");
        assertEquals(Arrays.asList(3, 2), savedIds());
        assertEquals(2, (int) prefs().getLastOrganization());
        List<Integer> selected = new ArrayList<>();
        // Selected flags live on the district app's organizations, listed here in id order, 2 then
        // 3.
        for (PortalAppModel school : prefs().getCurrentDistrictApp().getOrganizations()) {
            if (school.isSelected()) {
                selected.add(school.getId());
            }
        }
        assertEquals(Arrays.asList(2, 3), selected);
        // Alerts are on for the middle school too, not only for the school that was opened.
        assertTrue(prefs().isMyAlertsEnabled(3));
    }

    @Test
    public void listHeadersAreTheClassesAndGoWantsAChoice() throws Exception {
        openQuickSetup(true);
        click("Set up now");
        find("Middle schools");
        List<String> texts = texts();
        // Each class header must come before its schools and after the previous class's schools,
        // checked by index order. The message prints all texts when it fails.
        assertTrue(texts.toString(), texts.indexOf("Elementary schools") < texts.indexOf("Riverbend Elementary School")
                && texts.indexOf("Riverbend Elementary School") < texts.indexOf("Middle schools")
                && texts.indexOf("Middle schools") < texts.indexOf("Riverbend Middle School")
                && texts.indexOf("Riverbend Middle School") < texts.indexOf("High schools"));
        // Go with nothing chosen must refuse with a toast and save nothing.
        click(activity().findViewById(R.id.districtOrgSelectorGo));
        assertEquals("Please select at least one School.", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().getSavedOrganizations().isEmpty());
    }

    @Test
    public void skipPicksThePrimarySchoolAndAsksForTheSignIn() throws Exception {
        openQuickSetup(true);
        click("Skip setup");
        waitFor(LoginActivity_.class);
        find("Riverbend High School");
        // Skipping saves only the primary school, id 2.
        assertEquals(Arrays.asList(2), savedIds());
    }

    @Test
    public void nearbySchoolsAreOfferedAndChoosingOneSubscribesAndOpensIt() throws Exception {
        openQuickSetup(false);
        click("Let's get started");
        // Polls until the location request appears and is granted.
        waitUntil("the location permission request", () -> answerPermissions(true));
        // From this position the server's schools lie 0.0, 0.9 and 1.8 mi away. They are listed
        // nearest first: elementary, high, middle.
        moveTo(45.515, -122.69);
        find("Nearby Schools");
        List<String> texts = texts();
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("0.0 mi", "0.9 mi", "1.8 mi")));
        assertTrue(texts.indexOf("Riverbend Elementary School") < texts.indexOf("Riverbend High School")
                && texts.indexOf("Riverbend High School") < texts.indexOf("Riverbend Middle School"));
        click("Riverbend Middle School");

        waitForFragment(HomeFragment.class);
        find("Riverbend Middle School: today is an A day");
        // Choosing one school saves only that school.
        assertEquals(Arrays.asList(3), savedIds());
        assertTrue(server.api().subscribed(3, prefs().getCurrentFirebaseToken(), null));
    }

    @Test
    public void searchByNameWhenTheLocationIsRefused() throws Exception {
        openQuickSetup(false);
        click("Let's get started");
        // Refusing the location leads to the search by name.
        waitUntil("the location permission request", () -> answerPermissions(false));
        find("Enter School Name");
        // Typing "middle" narrows the results to the middle school.
        type(R.id.districtSetupSearchView, "middle");
        find("Riverbend Middle School");
        ((ScrollView) activity().findViewById(R.id.singleOrganizationContainerScrollView)).scrollTo(0, 1000);
        // Confirms the school found by the search, which opens its home.
        click("Yes");

        waitForFragment(HomeFragment.class);
        find("Riverbend Middle School: today is an A day");
    }

    @Test
    public void mySchoolsShowsTheChosenSchoolsWithBadgesAndOpensOne() throws Exception {
        setUpHighAndMiddleSchool();
        // The badge count 2 for school 3 is set on the server before My Schools opens.
        server.api().addBadge(3, 2);
        openDrawerItem("My schools");
        waitFor(DistrictOrganizationsActivity_.class);
        // The badge can come after the list is shown, so its row is polled.
        waitUntil("the middle school's badge", () -> rowTexts("Riverbend Middle School").contains("2"));
        // The high school row has no badge, only its name.
        assertEquals(Arrays.asList("Riverbend High School"), rowTexts("Riverbend High School"));
        click("Riverbend Middle School");
        waitForFragment(HomeFragment.class);
        find("Riverbend Middle School: today is an A day");
    }

    @Test
    public void aSchoolTheUserHasNoAccessToShowsTheLoginHelp() throws Exception {
        setUpHighAndMiddleSchool();
        openDrawerItem("My schools");
        waitFor(DistrictOrganizationsActivity_.class);
        // The elementary school is not among the parent's schools, so opening it shows the login
        // help.
        click("Add");
        click("Elementary schools");
        click("Riverbend Elementary School");

        find("Oops!");
        WebView help = view(R.id.loginHelpWebView);
        // The help text is read from the WebView's last loadDataWithBaseURL call through its
        // Robolectric shadow.
        String content = shadowOf(help).getLastLoadDataWithBaseURL().data;
        assertTrue(content, content.contains("Your account does not have access to Riverbend Elementary School.")
                && content.contains("Ask the school office (555-0100) for your account."));
        click("Got it");
        // Dismissing the help returns to My Schools and leaves school 2 as the last one opened.
        assertTrue(activity() instanceof DistrictOrganizationsActivity_);
        assertEquals(2, (int) prefs().getLastOrganization());
    }

    @Test
    public void longPressDeselectsASchoolOnThisDeviceOnly() throws Exception {
        setUpHighAndMiddleSchool();
        openDrawerItem("My schools");
        waitFor(DistrictOrganizationsActivity_.class);
        longPress("Riverbend Middle School");
        find("Delete Riverbend Middle School?");
        click("Yes");
        // The row is gone, yet the server still holds the subscription to 3, so the deletion
        // stayed on this device.
        waitUntil("the school dropped", () -> !shows("Riverbend Middle School"));
        find("Riverbend High School");
        assertTrue(server.api().subscribed(3, prefs().getCurrentFirebaseToken(), null));
    }

    /** Skips quick setup (the primary school) and goes from its sign-in screen to My Schools, not signed in. */
    private DistrictOrganizationsActivity_ openMySchoolsFromSignIn() throws Exception {
        openQuickSetup(true);
        click("Skip setup");
        waitFor(LoginActivity_.class);
        click("My Schools");
        // waitFor returns the activity instance, which openPicker uses to host a fragment.
        DistrictOrganizationsActivity_ mySchools = waitFor(DistrictOrganizationsActivity_.class);
        find("Riverbend High School");
        return mySchools;
    }

    @Test
    public void openingASchoolWithoutSignInAsksForItThenSavesAndSubscribesIt() throws Exception {
        openMySchoolsFromSignIn();
        click("Add");
        click("Middle schools");
        click("Riverbend Middle School");

        waitFor(LoginActivity_.class);
        find("Riverbend Middle School");
        // The sign-in screen carries the chosen school in startOrgId. It would read 0 if the extra
        // were missing.
        assertEquals(3, ((LoginActivity_) activity()).getIntent().getIntExtra("startOrgId", 0));
        signIn("parent@riverbend.example", "River123");
        waitForHome();
        find("Riverbend Middle School news 1");
        assertTrue(savedIds().contains(3));
        assertTrue(server.api().subscribed(3, prefs().getCurrentFirebaseToken(), null));
    }

    /**
     * Nothing in the app opens the country, state and organization picker; it is hosted here
     * as its caller would, in the district's school list (reached from the sign-in screen).
     */
    private void openPicker() throws Exception {
        // The picker fragment is built through its generated builder and opened in the My Schools
        // activity.
        openMySchoolsFromSignIn().openFragment(PortalOrganizationSelectorFragment_.builder().build());
        find("United States");
    }

    @Test
    public void pickerDrillsDownFromCountryToStateToTheSchoolAndOpensIt() throws Exception {
        openPicker();
        // The title comes first, then the countries in the server's order.
        assertEquals(Arrays.asList("Select Your School", "United States", "Canada"), texts());
        click("United States");
        find("Illinois");
        // Choosing a country lists its states.
        assertEquals(Arrays.asList("Select Your School", "Illinois", "Oregon", "Michigan", "Vermont", "Colorado"), texts());
        click("Illinois");
        find("Pinecrest Academy");
        // Choosing a state lists its schools.
        assertEquals(Arrays.asList("Select Your School", "Pinecrest Academy", "Springfield Christian School"), texts());
        click("Pinecrest Academy");
        waitForFragment(HomeFragment.class);
        find("Today is an A day");
        // Opening Pinecrest Academy subscribes to organization 1.
        assertTrue(server.api().subscribed(1, prefs().getCurrentFirebaseToken(), null));
    }

    @Test
    public void pickerSearchesTheServerAndOpensTheChoice() throws Exception {
        openPicker();
        // Typing into the filter searches the server. The typed word shows up among the texts as
        // the field's content.
        type(R.id.genericListViewFilter, "maple");
        find("Maple Cove Secondary");
        assertEquals(Arrays.asList("Select Your School", "maple", "Maple Cove Secondary"), texts());
        click("Maple Cove Secondary");

        waitForFragment(HomeFragment.class);
        find("Maple Cove Secondary: today is an A day");
        // a Canadian school is served by the regional host from then on
        assertEquals("https://ca.portal.example", prefs().getSavedOrganization(7).getAlternateBaseUrl());
        assertTrue(server.api().subscribed(7, prefs().getCurrentFirebaseToken(), null));
    }
}
