/*
 * Tests the home screen's news feed. The tests cover paging to the end, pull to refresh, filtering
 * by followed categories, the slides and today's message, and the actions of the bottom bar.
 * Changes to the news or the theme go to the shared server. The news from before the first change
 * is kept in originalNews and put back after each test. The static helpers can also be used by
 * other tests in the package.
 */
package com.pelnonix.schoolinfocore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.AppTest;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.SiaCellAdapter;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;

import org.junit.After;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The school's home screen with its news from the stand-in server.
 */
public class HomeTest extends AppTest {

    /**
     * Stays null until a test first replaces the news. After that it holds the server's news from
     * before that first replacement.
     */
    private JsonElement originalNews;

    /**
     * A null item becomes a null title, so a row still loading shows up in the list as null.
     */
    static List<String> titles(SiaCellAdapter<NewsDataNode> adapter) {
        List<String> titles = new ArrayList<>();
        for (NewsDataNode item : adapter.getFilteredItems()) {
            titles.add(item == null ? null : item.getTitle());
        }
        return titles;
    }

    /**
     * Builds a leaf news node whose stripped body and HTML body are the title plus a period. With
     * no category ids the array is empty, as for news(122, "Fire drill").
     */
    static JsonObject news(int id, String title, Integer... categoryIds) {
        JsonObject item = new JsonObject();
        item.addProperty("nodeId", id);
        item.addProperty("isLeaf", true);
        item.addProperty("title", title);
        item.addProperty("strippedBody", title + ".");
        item.addProperty("bodyHtml", "<p>" + title + ".</p>");
        JsonArray categories = new JsonArray();
        Arrays.asList(categoryIds).forEach(categories::add);
        item.add("categoryIds", categories);
        return item;
    }

    /** Replaces the school's news on the server; the original comes back after the test. */
    private void setNews(JsonElement... items) {
        // Only the first call in a test saves the news, so later calls in the same test still
        // restore the original and not an intermediate list.
        if (originalNews == null) {
            originalNews = organization(1).getAsJsonObject("content").get("News").deepCopy();
        }
        JsonArray news = new JsonArray();
        Arrays.asList(items).forEach(news::add);
        server.api().setContent(1, "News", news);
    }

    @After
    public void restoreNews() {
        if (originalNews != null) {
            server.api().setContent(1, "News", originalNews);
        }
    }

    static void pullToRefresh(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        // The layout calls its listener only after a real drag. The test therefore turns the
        // spinner on and calls the private mListener field itself, in the same order a pull would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(layout, "mListener").onRefresh();
    }

    @Test
    public void homeShowsFollowedNewsNewestFirstWithSlidesAndTodaysMessage() {
        HomeFragment home = launchHome();
        // Waits for at least five items, then checks the newest-first order of the first five.
        waitUntil("the first page", () -> titles(home.newsItemAdapter).size() >= 5);
        assertEquals(Arrays.asList("Welcome back", "Winter concert", "Basketball schedule", "PTA meeting", "Picture day"),
                titles(home.newsItemAdapter).subList(0, 5));
        assertFalse(shows("No News Items"));
        find("Today is an A day");
        assertEquals(View.VISIBLE, home.sliderHeader.getVisibility());
        waitUntil("a slide", () -> shows("Go Pine Cones!") || shows("Winter concert on Friday"));
    }

    /** Scrolls the news to its end until an empty page comes back; returns the titles shown. */
    private List<String> scrollToTheLastPage(HomeFragment home) {
        // Each poll scrolls to the last row, which asks for the next page. Polling stops once the
        // nextPage field is -1 and no loading (null) row remains.
        waitUntil("the last page", () -> {
            home.newsListView.scrollToPosition(home.newsItemAdapter.getItemCount() - 1);
            return ReflectionHelpers.<Integer>getField(home, "nextPage") == -1 && !home.newsItemAdapter.getFilteredItems().contains(null);
        });
        return titles(home.newsItemAdapter);
    }

    @Test
    public void scrollingToTheEndLoadsPagesUntilAnEmptyOne() {
        List<String> titles = scrollToTheLastPage(launchHome());
        // Traced: all pages together hold 12 items, and "Holiday break" is the oldest of them.
        assertEquals(12, titles.size());
        assertEquals("Holiday break", titles.get(11));
    }

    @Test
    public void pullToRefreshFetchesTheNewsAgain() {
        HomeFragment home = launchHome();
        // the second page, which the short first page asks for at once, is in before the pull
        waitUntil("the second page", () -> titles(home.newsItemAdapter).size() == 10);
        // Places a new item with id 120 in category 1 before the current news, so the total goes
        // from 12 to 13.
        List<JsonElement> news = new ArrayList<>(Arrays.asList(news(120, "Early dismissal today", 1)));
        organization(1).getAsJsonObject("content").getAsJsonArray("News").forEach(news::add);
        setNews(news.toArray(new JsonElement[0]));
        pullToRefresh(home.newsRefreshLayout);
        waitUntil("the new first page", () -> "Early dismissal today".equals(titles(home.newsItemAdapter).get(0)));
        waitUntil("the spinner to stop", () -> !home.newsRefreshLayout.isRefreshing());
        // paging starts again at page 2: every item shows once, the new one first
        List<String> titles = scrollToTheLastPage(home);
        assertEquals(13, titles.size());
        assertEquals("Holiday break", titles.get(12));

        // nothing new: the server answers 304 and the screen says it is up to date
        pullToRefresh(home.newsRefreshLayout);
        find(app().getString(R.string.content_up_to_date_message));
    }

    @Test
    public void newsOfUnfollowedCategoriesIsHiddenAndAnEmptyFeedLeadsToMyAlerts() {
        // Of the three items, only "Fire drill" has no category.
        setNews(news(121, "Math olympiad", 11), news(122, "Fire drill"), news(123, "Band trip", 12));
        HomeFragment home = launchHome();
        // 11 and 12 are contact categories the device does not follow; items without one reach everyone
        waitUntil("the filtered news", () -> titles(home.newsItemAdapter).equals(Arrays.asList("Fire drill")));

        // After the refresh leaves only an unfollowed item, the feed is empty. Its empty message
        // opens the My Alerts screen.
        setNews(news(121, "Math olympiad", 11));
        pullToRefresh(home.newsRefreshLayout);
        click("No News Items");
        waitForFragment(MyAlertsTabsFragment.class);
    }

    /** Lays values over the school's app theme on the server; the test puts the old ones back. */
    static void changeTheme(String name, boolean value) {
        // Sends a settings object of the form {appTheme: {name: value}} with the single value
        // given.
        JsonObject theme = new JsonObject();
        theme.addProperty(name, value);
        JsonObject settings = new JsonObject();
        settings.add("appTheme", theme);
        server.api().changeAppSettings(1, settings);
    }

    @Test
    public void bottomBarItemsDoWhatTheirTypesSay() {
        // the school shows its sponsor there unless its theme says otherwise
        changeTheme("showSponsorOnHome", false);
        try {
            useBottomBar();
        } finally {
            // Runs even when a bottom bar check fails, so later tests see the sponsor setting
            // turned back on.
            changeTheme("showSponsorOnHome", true);
        }
    }

    private void useBottomBar() {
        HomeFragment home = launchHome();
        click(bottomBarButton(home, "Call"));
        click(bottomBarButton(home, "Send e-mail"));
        // Call sends its tel: intent directly. The e-mail intent arrives wrapped in the second
        // intent's EXTRA_INTENT, as a chooser does.
        assertEquals("tel:555-0100", otherIntents.get(0).getDataString());
        Intent mail = otherIntents.get(1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("office@pinecrest.example", mail.getData().getSchemeSpecificPart());

        click(bottomBarButton(home, "Toggle menu"));
        DrawerLayout drawer = activity().findViewById(R.id.drawer_layout);
        waitUntil("the menu", () -> {
            drawer.computeScroll(); // the slide moves on as the drawer is drawn
            return drawer.isDrawerOpen(GravityCompat.START);
        });
        // Closes the drawer without animation, so it no longer covers the screen for the next
        // clicks.
        drawer.closeDrawer(GravityCompat.START, false);

        click(bottomBarButton(home, "Athletics"));
        WebFragment web = waitForFragment(WebFragment.class);
        waitUntil("the page", () -> shadowOf(web.webView).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web.webView).getLastLoadedUrl().endsWith("/Pages/athletics"));
        back();
        click(bottomBarButton(waitForFragment(HomeFragment.class), "Calendar"));
        waitForFragment(CalendarsFragment.class);
        back();
        // the handbook is a document of the school (appres://1/DOCUMENT/302), opened in a viewer
        click(bottomBarButton(waitForFragment(HomeFragment.class), "Handbook"));
        // The handbook's viewer intent is the third intent sent to another app, after the phone
        // and e-mail intents.
        waitUntil("the viewer", () -> otherIntents.size() == 3);
        assertEquals("com.sia.pinecrest.provider", otherIntents.get(2).getData().getAuthority());
    }

    private View bottomBarButton(HomeFragment home, String description) {
        // The buttons appear only once the bar is built. A button is found by its content
        // description and must be visible.
        waitUntil("the bottom bar", () -> home.newsFeedBottomBar.getChildCount() > 0);
        for (int i = 0; i < home.newsFeedBottomBar.getChildCount(); i++) {
            View button = home.newsFeedBottomBar.getChildAt(i);
            if (description.contentEquals(button.getContentDescription())) {
                assertTrue(button.isShown());
                return button;
            }
        }
        throw new AssertionError("no bottom bar button " + description);
    }
}
