/*
 * Opens each content screen from the side menu and checks what it loads, lists, hands to other
 * apps or records at the server. Screens fill in asynchronously, so most checks wait on a
 * condition instead of asserting at once; loadedUrl and markedDays read a WebView's last URL and
 * the coloured days of the month grid through Robolectric shadows. Tests that edit organisation
 * 1's content copy its JSON first, and those whose change would disturb later tests put it back in
 * a finally block. Intents handed to other apps are read through waitForOtherIntent and
 * otherIntents, and shadows of the package manager, content resolver and connectivity manager
 * supply the device's side.
 */
package com.pelnonix.schoolinfocore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProviderResult;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.AppTest;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.ImageSliderActivity_;
import com.pelnonix.schoolinfocore.model.dto.v2.CalendarDataNode;
import com.pelnonix.schoolinfocore.service.ContentCheckerService_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;
import com.roomorama.caldroid.CaldroidFragment;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * The content screens, each opened from the side menu against the stand-in server.
 */
public class ContentScreensTest extends AppTest {

    private String loadedUrl(WebFragment web) {
        // Waiting for the first load keeps the assertion from seeing null while the fragment is
        // still fetching.
        waitUntil("the page", () -> shadowOf(web.webView).getLastLoadedUrl() != null);
        return shadowOf(web.webView).getLastLoadedUrl();
    }

    /** The days of this month that the events screen's month grid marks. */
    private Set<Integer> markedDays(EventsFragment events) {
        // The month grid is a Caldroid fragment nested inside the events screen, so it is found
        // through the child fragment manager.
        CaldroidFragment month = (CaldroidFragment) events.getChildFragmentManager().findFragmentById(R.id.caldroidFragment);
        Set<Integer> marked = new HashSet<>();
        // Calendar.MONTH counts from 0 and the grid's dates count from 1, hence the plus one: in
        // March Calendar gives 2, and only dates whose month is 3 are kept.
        int thisMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
        // A day counts as marked when the grid gave it its own text colour, so the keys of that
        // map are the marked days.
        month.getTextColorForDateTimeMap().keySet().stream().filter(day -> day.getMonth() == thisMonth)
                .forEach(day -> marked.add(day.getDay()));
        return marked;
    }

    @Test
    @Config(qualifiers = "h1000dp") // room for the concert below the days that hold two events
    public void calendarMarksEventDaysListsEventsAndSubscribesToAnEvent() {
        openFromMenu("Calendars");
        CalendarsFragment calendars = waitForFragment(CalendarsFragment.class);
        find("School calendar");
        // The first entry of the calendar list is All Events, placed ahead of the real calendars.
        assertEquals("All Events", ((CalendarDataNode) calendars.calendarAdapter.getFilteredItems().get(0)).getName());
        click("All Events");
        EventsFragment all = waitForFragment(EventsFragment.class);
        find("Winter concert");
        // every calendar's events: the swim meet (Athletics) on the 18th, the conferences and the
        // break (School calendar) on the 20th and the 23rd
        waitUntil("the marked days", () -> markedDays(all).containsAll(Arrays.asList(18, 20, 23)));
        // Going back returns to the calendar list, so the next tap opens a single calendar.
        back();

        click("School calendar");
        EventsFragment events = waitForFragment(EventsFragment.class);
        find("Winter concert");
        Set<Integer> marked = markedDays(events);
        // the conferences on the 20th, the break on the 23rd, the concert if it falls in this month
        assertTrue(marked.toString(), marked.contains(20) && marked.contains(23) && marked.size() <= 3);

        click("Winter concert");
        waitForFragment(EventDetailsFragment.class);
        find("@Auditorium");
        TextView date = activity().findViewById(R.id.eventDetailsDate);
        // Only the end of the date line is checked, since the date in front of the time range
        // depends on when the test runs.
        assertTrue(date.getText().toString(), date.getText().toString().endsWith(" 6:00 PM - 8:00 PM"));
        click("Subscribe");
        // Subscribing hands the event's iCal file to a calendar app through the app's own file
        // provider, as the type and content URI checks show.
        Intent ical = waitForOtherIntent();
        assertEquals(Intent.ACTION_VIEW, ical.getAction());
        assertTrue(ical.getType(), ical.getType().startsWith("text/calendar"));
        assertTrue(ical.getData().toString().startsWith("content://com.sia.pinecrest.provider/"));
    }

    @Test
    public void subscribingToAnEventWhoseCalendarFileIsGoneSaysSo() {
        // A deep copy keeps the original array apart from the edited one, so the finally block can
        // restore it exactly.
        JsonArray calendars = organization(1).getAsJsonObject("content").getAsJsonArray("Events").deepCopy();
        JsonArray changed = calendars.deepCopy();
        // The first event of the first calendar is pointed at an iCal file the server cannot
        // serve.
        changed.get(0).getAsJsonObject().getAsJsonArray("events").get(0).getAsJsonObject()
                .addProperty("iCalUrl", "{base}/Calendar/EventICal/1199");
        server.api().setContent(1, "Events", changed);
        try {
            openFromMenu("Calendars");
            click("School calendar");
            click("Winter concert");
            waitForFragment(EventDetailsFragment.class);
            click("Subscribe");
            waitUntil("the message", () -> "Something went wrong. Please try again.".equals(ShadowToast.getTextOfLatestToast()));
            // After the failure the progress indicator must be hidden, and no intent may go out to
            // another app.
            assertFalse(activity().findViewById(R.id.mainActivityProgress).isShown());
            assertTrue(otherIntents.isEmpty());
        } finally {
            server.api().setContent(1, "Events", calendars);
        }
    }

    @Test
    public void contactFilterMatchingNothingShowsAnEmptyList() {
        JsonArray contacts = organization(1).getAsJsonObject("content").getAsJsonArray("Contacts").deepCopy();
        // Six leaf entries, ids 421 to 426, are added as people rather than categories, named
        // Coach 1 to Coach 6.
        for (int i = 1; i <= 6; i++) {
            JsonObject coach = new JsonObject();
            coach.addProperty("nodeId", 420 + i);
            coach.addProperty("isLeaf", true);
            coach.addProperty("name", "Coach " + i);
            contacts.add(coach);
        }
        server.api().setContent(1, "Contacts", contacts);
        openFromMenu("Staff directory");
        waitForFragment(ContactsFragment.class);
        find("Coach 1");
        type(R.id.genericListViewFilter, "Coach 2");
        // The filter text does not match Coach 1, so that row has to disappear while Coach 2
        // stays.
        waitUntil("the filtered list", () -> !shows("Coach 1") && shows("Coach 2"));
        type(R.id.genericListViewFilter, "Nobody by this name");
        find("No results");
        // A filter that matches nothing hides the categories too, leaving only the empty-list
        // message.
        assertFalse(shows("Teachers"));
    }

    @Test
    public void contactCategorySwitchSubscribesAndSaveInsertsThePhoneContact() {
        openFromMenu("Staff directory");
        click("Teachers");
        click("David Chen");
        ContactDetailsFragment details = waitForFragment(ContactDetailsFragment.class);
        find("Math teacher");
        TabHost tabs = details.getView().findViewById(android.R.id.tabhost);
        // The alerts tab is added after the contact's details load, so its spec is awaited before
        // switching.
        waitUntil("the alerts tab", () -> shadowOf(tabs).getSpecByTag("AlertsTab") != null);
        tabs.setCurrentTabByTag("AlertsTab");
        // Robolectric's TabHost records the switch but leaves the content views as they were.
        details.getView().findViewById(R.id.contactDetailsMainTab).setVisibility(View.GONE);
        details.getView().findViewById(R.id.contactDetailsAlertsTab).setVisibility(View.VISIBLE);
        find("Math club");
        // This token is the device id the category switch subscribes with at the server.
        String device = FirebaseTokenService_.getInstance_(app()).getToken();
        click(activity().findViewById(R.id.newsfeedCategoryToggle));
        // Category 11 is the contact's category that the toggle subscribes to; a second tap must
        // undo it.
        waitUntil("the subscription", () -> server.api().subscribed(1, device, 11));
        click(activity().findViewById(R.id.newsfeedCategoryToggle));
        waitUntil("the unsubscription", () -> !server.api().subscribed(1, device, 11));

        click("Save contact");
        // Saving a contact needs the contacts permission, whose request must be pending here and
        // is granted.
        assertTrue(answerPermissions(true));
        waitUntil("the contact saved", () -> !shadowOf(app().getContentResolver())
                .getContentProviderOperations(ContactsContract.AUTHORITY).isEmpty());
        // Operation 1 refers back to the raw contact inserted by operation 0, so a made-up result
        // carrying a raw contact URI is supplied to resolve that back reference before the display
        // name is read.
        ContentProviderResult[] rawContact = {new ContentProviderResult(Uri.parse("content://contacts/raw_contacts/1"))};
        assertEquals("David Chen", shadowOf(app().getContentResolver()).getContentProviderOperations(ContactsContract.AUTHORITY)
                .get(1).resolveValueBackReferences(rawContact, 1).getAsString(StructuredName.DISPLAY_NAME));
    }

    @Test
    public void documentDownloadsOnceThenOpensFromTheCache() {
        openFromMenu("Documents");
        click("School year calendar");
        Intent open = waitForOtherIntent();
        assertEquals("application/pdf", open.getType());
        // The first tap downloads the PDF into the cache and opens it through the app's file
        // provider.
        assertEquals("content://com.sia.pinecrest.provider/cache/SchoolYearCalendar.pdf", open.getData().toString());
        // Offline, the second tap can only be served from the cache.
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        click("School year calendar");
        // With no network, the second tap must give the same URI as the first.
        assertEquals(open.getData(), waitForOtherIntent().getData());
    }

    @Test
    public void formOpensAsWebPageWithTheLanguage() {
        openFromMenu("Forms");
        click("Attendance");
        click("Absence report");
        // The form URL carries the app's language as the gTran parameter.
        assertEquals(server.baseUrl() + "/Forms/Form/2?gTran=en", loadedUrl(waitForFragment(WebFragment.class)));
    }

    @Test
    public void pictureOpensTheSliderWhichSwipesThroughTheAlbum() {
        openFromMenu("Pictures");
        click("Homecoming");
        click("Dance");
        waitFor(ImageSliderActivity_.class);
        find("1 / 2");
        ViewPager pager = activity().findViewById(R.id.imageSliderViewPager);
        // The swipe goes down at x 300, moves left through 250, 200, 150, 100 and 50 at 50 to 250
        // ms after the press, and lifts at 50 after 300 ms, a 250-pixel leftward fling that moves
        // the pager to the next picture.
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
        for (int x = 250; x >= 50; x -= 50) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300 - x, MotionEvent.ACTION_MOVE, x, 300, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 50, 300, 0));
        find("2 / 2");
    }

    @Test
    public void quickLinkOpensInAppOrOutsideAfterLeaveAppConfirmation() {
        openFromMenu("Quick links");
        click("Lunch account");
        assertEquals(server.baseUrl() + "/Pages/lunch", loadedUrl(waitForFragment(WebFragment.class)));
        back();
        click("District website");
        // An outside link first asks for confirmation, and no intent leaves the app until Open is
        // tapped.
        find("Leave App");
        assertTrue(otherIntents.isEmpty());
        click("Open");
        assertEquals(server.baseUrl() + "/Pages/district", waitForOtherIntent().getDataString());
    }

    @Test
    public void appLaunchesWhenInstalledElseItsStorePageElseItsOtherUrl() {
        // Registering an activity with a MAIN and LAUNCHER filter makes this package look
        // installed and launchable.
        ComponentName lunchPay = new ComponentName("example.lunchpay", "example.lunchpay.Main");
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        packages.addActivityIfNotPresent(lunchPay);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(lunchPay, launcher);

        openFromMenu("Apps");
        click("Lunch pay");
        // An installed app is launched directly by its component.
        assertEquals(lunchPay, waitForOtherIntent().getComponent());
        click("Learning");
        click("Reading buddy");
        // An app that is not installed sends the user to its store page.
        assertEquals("market://details?id=example.reading", waitForOtherIntent().getDataString());
        click("Library catalog");
        // A link with no app behind it opens its web address inside the app.
        assertEquals(server.baseUrl() + "/Pages/library", loadedUrl(waitForFragment(WebFragment.class)));
    }

    @Test
    public void appsScreenShowsTheLinksTheContentCheckBrings() {
        openFromMenu("Apps");
        find("Lunch pay");
        // A leaf entry, id 804, is added to a copy of the app links and set as the server's
        // content while the screen is still showing the old list.
        JsonArray apps = organization(1).getAsJsonObject("content").getAsJsonArray("AppStoreLinks").deepCopy();
        JsonObject busTracker = new JsonObject();
        busTracker.addProperty("nodeId", 804);
        busTracker.addProperty("isLeaf", true);
        busTracker.addProperty("name", "Bus tracker");
        apps.add(busTracker);
        server.api().setContent(1, "AppStoreLinks", apps);
        // the check the app runs as it starts, here while the screen is open
        ContentCheckerService_.getInstance_(activity()).checkContents();
        find("Bus tracker");
    }

    @Test
    public void infoPageFromTheMenuShowsItsHtml() {
        openFromMenu("Bell schedule");
        InfoPageFragment page = waitForFragment(InfoPageFragment.class);
        waitUntil("the page", () -> shadowOf(page.infoPageWebView).getLastLoadDataWithBaseURL() != null);
        // The info page is rendered from HTML through loadDataWithBaseURL rather than from a URL,
        // so its data is searched for one of the schedule's lines.
        assertTrue(shadowOf(page.infoPageWebView).getLastLoadDataWithBaseURL().data.contains("<p>1st period 8:00-8:50</p>"));
    }

    @Test
    public void sponsorOpensItsPageAndCountsAHit() {
        // The hit count is read before the tap, so the test only needs it to go up by one.
        int hits = server.api().sponsorHits(1, 1101);
        openFromMenu("Sponsors");
        click("Springfield Bank");
        assertEquals(server.baseUrl() + "/Pages/sponsor-bank", loadedUrl(waitForFragment(WebFragment.class)));
        waitUntil("the hit", () -> server.api().sponsorHits(1, 1101) == hits + 1);
    }

    @Test
    public void listScreenShowsTheRandomSponsorBannerWhichCountsAHit() {
        openFromMenu("Documents");
        RandomSponsorBannerView banner = activity().findViewById(R.id.randomSponsorBannerView);
        // The banner picks a random sponsor, so the sponsor's id is read from the view once it
        // shows, and only then are its hits counted.
        waitUntil("the sponsor banner", banner::isShown);
        int sponsor = banner.getSponsor().getNodeId();
        int hits = server.api().sponsorHits(1, sponsor);
        click(banner.findViewById(R.id.randomSponsorBannerContainer));
        // A tap on the banner must add exactly one hit for that sponsor at the server.
        waitUntil("the hit", () -> server.api().sponsorHits(1, sponsor) == hits + 1);
    }
}
