/*
 * Builds a side menu with one OpenResource item per row of LINKS before each test, stores it as
 * org 1's app settings on the server, and then launches home. Tests click those items and check
 * which screen or outside intent follows. The open helper waits until the current fragment has the
 * expected class and then finds text on it. The last two tests let the content cache fill, change
 * one content type on the server, and then follow a link whose node was not in the cache.
 */
package com.pelnonix.schoolinfocore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.AppTest;
import com.pelnonix.schoolinfocore.activity.ImageSliderActivity_;
import com.pelnonix.schoolinfocore.db.ContentRepository;
import com.pelnonix.schoolinfocore.db.ContentRepository_;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * Side-menu items with an appres://{orgId}/{type}/{nodeId} link open the screen of the
 * content they name.
 */
public class ResourceLinksTest extends AppTest {

    private static final String[][] LINKS = {
            {"Go: lunch app", "APP/801"}, {"Go: learning apps", "APPGROUP/80"},
            {"Go: school calendar", "CALENDAR/11"}, {"Go: calendar list", "CALENDARGROUP/13"},
            {"Go: principal", "CONTACT/401"}, {"Go: teachers", "CONTACTGROUP/41"},
            {"Go: handbook", "DOCUMENT/302"}, {"Go: cafeteria", "DOCUMENTGROUP/31"},
            {"Go: volunteer form", "FORM/501"}, {"Go: attendance forms", "FORMGROUP/50"},
            {"Go: policies", "INFOPAGEGROUP/90"}, {"Go: main office", "LOCATION/1001"},
            {"Go: fields", "LOCATIONGROUP/100"}, {"Go: parade", "PICTURE/601"},
            {"Go: science fair", "PICTUREGROUP/61"}, {"Go: homework help", "QUICKLINKGROUP/70"},
            {"Go: nobody", "CONTACT/499"}, {"Go: courts", "LOCATIONGROUP/101"}};

    @Before
    public void menuOfResourceLinks() {
        JsonArray items = new JsonArray();
        for (String[] link : LINKS) {
            JsonObject item = new JsonObject();
            item.addProperty("name", link[0]);
            item.addProperty("icon", "nav_resource");
            item.addProperty("localIcon", true);
            item.addProperty("systemFunction", "OpenResource");
            item.addProperty("linkUrl", "appres://1/" + link[1]);
            items.add(item);
        }
        JsonObject section = new JsonObject();
        section.addProperty("header", "Links");
        section.add("menuItems", items);
        JsonArray sections = new JsonArray();
        sections.add(section);
        JsonObject settings = new JsonObject();
        settings.add("menuSections", sections);
        // The settings are changed before launchHome, so the very first launch builds its side
        // menu from these items.
        server.api().changeAppSettings(1, settings);
        launchHome();
    }

    /**
     * The screen name is part of the wait label, so a timeout says which link failed to open which
     * screen.
     */
    private void open(String label, Class<?> screen, String shown) {
        openMenu(label);
        waitUntil(label + " opening " + screen.getSimpleName(), () -> screen.isInstance(fragment()));
        find(shown);
    }

    @Test
    public void eachContentTypeOpensItsScreen() {
        openMenu("Go: lunch app");
        // An APP link leaves the app with a store intent instead of opening a fragment.
        assertEquals("market://details?id=example.lunchpay", waitForOtherIntent().getDataString());
        open("Go: learning apps", AppStoreLinksFragment.class, "Reading buddy");
        open("Go: school calendar", EventsFragment.class, "Winter concert");
        open("Go: calendar list", CalendarsFragment.class, "Chess club");
        open("Go: principal", ContactDetailsFragment.class, "Principal");
        open("Go: teachers", ContactsFragment.class, "Grace Okafor");
        openMenu("Go: handbook");
        // A DOCUMENT leaf is handed to an outside viewer as a content provider URI for the cached
        // file.
        assertEquals("content://com.sia.pinecrest.provider/cache/StudentHandbook.pdf", waitForOtherIntent().getDataString());
        open("Go: cafeteria", DocumentsFragment.class, "Lunch menu");
        openMenu("Go: volunteer form");
        WebFragment form = waitForFragment(WebFragment.class);
        // A FORM opens the web screen on the form's URL. The wait compares the full URL, including
        // the gTran=en language parameter.
        waitUntil("the form", () -> (server.baseUrl() + "/Forms/Form/1?gTran=en").equals(shadowOf(form.webView).getLastLoadedUrl()));
        open("Go: attendance forms", FormsFragment.class, "Absence report");
        open("Go: policies", InfoPagesFragment.class, "Dress code");
        // The map screens are checked by the menu label they show, not by any location name.
        open("Go: main office", MapFragment.class, "Go: main office");
        open("Go: fields", MapFragment.class, "Go: fields");
        open("Go: science fair", PicturesFragment.class, "Volcano");
        open("Go: homework help", QuickLinksFragment.class, "Math practice");
        openMenu("Go: parade");
        // A PICTURE link opens the image slider activity instead of a fragment.
        waitFor(ImageSliderActivity_.class);
    }

    @Test
    public void locationGroupMissingFromTheCacheOpensWhenTheNewLocationsArrive() {
        ContentRepository cache = ContentRepository_.getInstance_(app());
        // Waiting for the cached locations means the changed list reaches the app as an update and
        // not as the first load.
        waitUntil("the locations cached", () -> cache.getContentCache(ContentCacheType.LOCATIONS) != null);
        // deepCopy keeps the organization fixture unchanged for the other tests.
        JsonArray locations = organization(1).getAsJsonObject("content").getAsJsonArray("Locations").deepCopy();
        JsonObject courts = new JsonObject();
        courts.addProperty("nodeId", 101);
        courts.addProperty("isLeaf", false);
        courts.addProperty("name", "Tennis courts");
        // A copy of the first location gives the new child every field a location carries. Only
        // its id, name and primary flag are changed.
        JsonObject court = locations.get(0).getAsJsonObject().deepCopy();
        court.addProperty("nodeId", 1011);
        court.addProperty("name", "North court");
        court.addProperty("primary", false);
        courts.add("children", new JsonArray());
        courts.getAsJsonArray("children").add(court);
        locations.add(courts);
        // Group 101 now exists only in the server's new Locations list, so the link can open only
        // once that list reaches the app.
        server.api().setContent(1, "Locations", locations);
        open("Go: courts", MapFragment.class, "Go: courts");
    }

    @Test
    public void linkToANodeMissingFromTheNewContentSaysSo() {
        // The message comes with the next contacts the server sends: the cached ones stay until then.
        ContentRepository cache = ContentRepository_.getInstance_(app());
        // Same as for locations: the contacts must already be cached so that the link is followed
        // against the old cache first.
        waitUntil("the contacts cached", () -> cache.getContentCache(ContentCacheType.CONTACTS) != null);
        JsonArray contacts = organization(1).getAsJsonObject("content").getAsJsonArray("Contacts").deepCopy();
        JsonObject newcomer = new JsonObject();
        newcomer.addProperty("nodeId", 413);
        newcomer.addProperty("isLeaf", true);
        newcomer.addProperty("name", "Ana Lopez");
        contacts.add(newcomer);
        server.api().setContent(1, "Contacts", contacts);
        // Contact 413 gives the server a changed list to send. Node 499 is neither cached nor in
        // the new list, so the link ends in the toast.
        openMenu("Go: nobody");
        waitUntil("the message", () -> "Item not found.".equals(ShadowToast.getTextOfLatestToast()));
        // A missing node leaves the user on home instead of opening an empty screen.
        assertTrue(fragment() instanceof HomeFragment);
    }
}
