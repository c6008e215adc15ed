/*
 * Drives the map screen through the UI and checks its markers, camera target and info-window texts
 * against the location data the test server serves for organization 1. Each test first launches
 * the app and waits until the locations are cached. It then reaches a map by the menu, the list
 * tab, an event's details or a configured menu link. map() reads the fragment's private googleMap
 * field by reflection once it is set. A test that changes server content restores it in a finally
 * block, so later tests see the original data.
 */
package com.pelnonix.schoolinfocore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TabHost;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.AppTest;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity_;
import com.pelnonix.schoolinfocore.db.ContentRepository_;
import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.service.ContentManager_;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The map with the school's locations, its list tab, and the single-location map of an
 * event or a resource link.
 */
public class MapTest extends AppTest {

    /** The map stand-in of the map screen in front. */
    private GoogleMap map() {
        // The map object is a private field that stays null until the fragment's map is ready, so
        // the field is read only after the wait.
        MapFragment fragment = waitForFragment(MapFragment.class);
        waitUntil("the map", () -> ReflectionHelpers.getField(fragment, "googleMap") != null);
        return ReflectionHelpers.getField(fragment, "googleMap");
    }

    /**
     * Collects titles in the map's own order, duplicates included; callers sort or dedupe where
     * order or repeats should not matter.
     */
    private static List<String> titles(GoogleMap map) {
        List<String> titles = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            titles.add(marker.getTitle());
        }
        return titles;
    }

    /** Starts the app and lets its first content check cache the locations, which the map then shows. */
    private void launchWithLocations() {
        launchTo(MainActivity_.class);
        // Polls the repository instead of sleeping: the cache entry stays null until the first
        // content fetch stores it, and a map opened earlier would have nothing to mark.
        waitUntil("the cached locations", () -> ContentRepository_.getInstance_(app()).getContentCache(ContentCacheType.LOCATIONS) != null);
    }

    /** The marker with this title, the one showing its info window where the place is marked twice. */
    private static Marker marker(GoogleMap map, String title) {
        Marker found = null;
        for (Marker marker : map.getMarkers()) {
            // Takes the first match unless a later one with the same title has its info window
            // shown, so of two markers on one place the shown one wins; a single match is returned
            // either way.
            if (marker.getTitle().equals(title) && (found == null || marker.isInfoWindowShown())) {
                found = marker;
            }
        }
        // Failing with the title names the missing marker in the report instead of a later
        // NullPointerException.
        if (found == null) {
            throw new AssertionError("no marker " + title);
        }
        return found;
    }

    /** Waits until the camera looks at this place. */
    private void waitForCamera(GoogleMap map, double latitude, double longitude) {
        waitUntil("the camera at " + latitude + "," + longitude, () -> {
            LatLng target = map.getCameraPosition().target;
            // The 1e-6 degree tolerance absorbs floating-point rounding, so an expected 39.7817
            // still matches a target of 39.78170000001.
            return Math.abs(target.latitude - latitude) < 1e-6 && Math.abs(target.longitude - longitude) < 1e-6;
        });
    }

    /** The info window the map would draw for this marker: its texts must be shown. */
    private void assertInfoWindow(GoogleMap map, Marker marker, String... texts) {
        assertTrue(marker.isInfoWindowShown());
        // Builds the contents view through the map's adapter directly, since nothing is drawn in
        // the test; each expected text must then match at least one view inside it.
        View window = map.getInfoWindowAdapter().getInfoContents(marker);
        for (String text : texts) {
            ArrayList<View> found = new ArrayList<>();
            window.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            // The text doubles as the failure message, so a failure names the missing string.
            assertTrue(text, !found.isEmpty());
        }
    }

    @Test
    public void mapMarksEveryLocation() {
        launchWithLocations();
        openMenu("Map");
        GoogleMap map = map();
        // Waiting for exactly two markers first avoids comparing a list the map is still filling.
        waitUntil("the markers", () -> map.getMarkers().size() == 2);
        List<String> titles = titles(map);
        // Sorting makes the check independent of the order in which markers were added.
        Collections.sort(titles);
        assertEquals("[Pine Field, Pinecrest Academy]", titles.toString());
        // On opening, the camera centres on the primary location and that location's info window
        // opens by itself.
        waitForCamera(map, 39.7817, -89.6501);
        waitUntil("the primary location's info window", () -> marker(map, "Pinecrest Academy").isInfoWindowShown());
        assertInfoWindow(map, marker(map, "Pinecrest Academy"), "Pinecrest Academy", "100 Pine St", "Springfield, IL, 62701");

        // the school renames its field: the next content check brings every location anew
        JsonArray locations = organization(1).getAsJsonObject("content").getAsJsonArray("Locations");
        // The finally block puts the original array back on the server, whose content is shared by
        // the other tests.
        try {
            // deepCopy leaves the original untouched, so the finally block restores what was there
            // before; editing in place would change that too.
            JsonArray renamed = locations.deepCopy();
            renamed.get(1).getAsJsonObject().getAsJsonArray("children").get(0).getAsJsonObject().addProperty("name", "Pine Stadium");
            server.api().setContent(1, "Locations", renamed);
            // Starts a content check directly, with false as the second argument, rather than
            // waiting for the app to check; the markers must then be rebuilt from the new data.
            ContentManager_.getInstance_(app()).getContent(LocationDataNode.class, false);
            waitUntil("the renamed field", () -> titles(map).contains("Pine Stadium"));
            // Once the markers are rebuilt, the primary location's info window must open again.
            waitUntil("the primary location's info window again", () -> marker(map, "Pinecrest Academy").isInfoWindowShown());
        } finally {
            server.api().setContent(1, "Locations", locations);
        }
    }

    @Test
    public void choosingALocationInTheListShowsItOnTheMap() {
        launchWithLocations();
        openMenu("Map");
        GoogleMap map = map();
        waitUntil("the markers", () -> map.getMarkers().size() == 2);
        // What a tap on the list tab does (Robolectric's TabHost has no tab views to tap).
        TabHost tabs = activity().findViewById(android.R.id.tabhost);
        // Index 1 is the list tab; picking an entry there must switch back to tab 0, the map.
        tabs.setCurrentTab(1);
        find("Pinecrest Academy");
        click("Athletic fields");
        click("Pine Field");
        waitUntil("the map tab", () -> tabs.getCurrentTab() == 0);
        waitForCamera(map, 39.7901, -89.644);
        assertInfoWindow(map, marker(map, "Pine Field"), "Pine Field", "250 Oak Ave", "Parking behind the bleachers");
    }

    @Test
    public void eventLocationOpensTheMapOnThatPlace() {
        launchWithLocations();
        openMenu("Calendars");
        click("School calendar");
        click("Winter concert");
        // The map button has no text to click by, so it is looked up from the root view of the
        // shown location text.
        click(find("@Auditorium").getRootView().findViewById(R.id.eventDetailsMapButton));
        GoogleMap map = map();
        waitForCamera(map, 40.7128, -74.006);
        // Only the event's own place is marked on this map, none of the school's locations.
        assertEquals("[Auditorium]", titles(map).toString());
        assertInfoWindow(map, marker(map, "Auditorium"), "Auditorium");
    }

    @Test
    public void resourceLinkOpensTheMapOnThatLocation() {
        // The school adds a menu link to one location.
        JsonObject settings = organization(1).getAsJsonObject("appSettings");
        // The sections are copied so the settings object read from the organization is not edited;
        // the link goes at the end of the first section.
        JsonArray sections = settings.getAsJsonArray("menuSections").deepCopy();
        JsonObject link = new JsonObject();
        link.addProperty("name", "Game day parking");
        link.addProperty("icon", "nav_map");
        link.addProperty("localIcon", true);
        link.addProperty("systemFunction", "OpenResource");
        // The link names one location by the id at its end; the opened map must show only that
        // place.
        link.addProperty("linkUrl", "appres://1/LOCATION/1002");
        sections.get(0).getAsJsonObject().getAsJsonArray("menuItems").add(link);
        JsonObject values = new JsonObject();
        values.add("menuSections", sections);
        // The settings change before launch, so the menu the app loads already has the link.
        server.api().changeAppSettings(1, values);

        launchWithLocations();
        openMenu("Game day parking");
        GoogleMap map = map();
        waitForCamera(map, 39.7901, -89.644);
        // the one place, marked again (on the same spot) when the locations arrive after the map loaded
        assertEquals("[Pine Field]", new java.util.TreeSet<>(titles(map)).toString());
        assertInfoWindow(map, marker(map, "Pine Field"), "Pine Field", "250 Oak Ave");
    }
}
