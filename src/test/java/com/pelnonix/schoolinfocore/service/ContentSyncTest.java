/*
 * Runs the app against the test server across launches and restarts to check the content cache. An
 * entry stays when the revision is unchanged and is replaced once the server's content changes,
 * every type but VIDEO_TOUR gets cached, and the links of the quick links are stored for offline
 * use. rename edits organization 1's content on the server and keeps the first original of each
 * type in changed, which restoreContent sends back after every test. cache and hash read the
 * entries as the app stored them.
 */
package com.pelnonix.schoolinfocore.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.pelnonix.schoolinfocore.AppTest;
import com.pelnonix.schoolinfocore.db.ContentRepository_;
import com.pelnonix.schoolinfocore.fragment.HomeFragment;
import com.pelnonix.schoolinfocore.model.local.ContentCache;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;
import com.pelnonix.schoolinfocore.model.local.UrlCache;

import org.junit.After;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/**
 * The content cache with its revision hashes, the content checker and the web link cache.
 */
public class ContentSyncTest extends AppTest {

    /**
     * Keyed by content type; putIfAbsent means a second rename of the same type still keeps the
     * original from before the first rename.
     */
    private final Map<String, JsonElement> changed = new HashMap<>();

    /** Renames an item of one content type on the server; the original comes back after the test. */
    private void rename(String type, int index, String property, String name) {
        JsonArray items = organization(1).getAsJsonObject("content").getAsJsonArray(type);
        changed.putIfAbsent(type, items.deepCopy());
        // The edit goes on a fresh copy so the saved original is left as it was; the whole edited
        // list is then sent to the server.
        items = items.deepCopy();
        items.get(index).getAsJsonObject().addProperty(property, name);
        server.api().setContent(1, type, items);
    }

    @After
    public void restoreContent() {
        changed.forEach((type, items) -> server.api().setContent(1, type, items));
    }

    private ContentCache cache(ContentCacheType type) {
        return ContentRepository_.getInstance_(app()).getContentCache(type);
    }

    private String hash(ContentCacheType type) {
        // Reads revision.revisionHash from the stored JSON; called before the entry exists, cache
        // returns null and this throws a NullPointerException.
        return new JsonParser().parse(cache(type).getJson()).getAsJsonObject()
                .getAsJsonObject("revision").get("revisionHash").getAsString();
    }

    /** The user leaves the app and opens it again from the launcher. */
    private HomeFragment restart() {
        // Goes from the newest activity down, removing each one, so the list is empty before Home
        // launches again.
        for (int i = activities.size() - 1; i >= 0; i--) {
            activities.remove(i).pause().stop().destroy();
        }
        return launchHome();
    }

    @Test
    public void restartShowsTheCacheAndReplacesItOnlyWhenTheRevisionChanged() {
        launchHome();
        waitUntil("the cached news", () -> cache(ContentCacheType.NEWS) != null);
        String json = cache(ContentCacheType.NEWS).getJson();
        String hash = hash(ContentCacheType.NEWS);
        assertFalse(hash.isEmpty());

        // unchanged: the server answers the cached hash with 304 and the cache stays
        restart();
        find("Welcome back");
        assertEquals(json, cache(ContentCacheType.NEWS).getJson());

        rename("News", 0, "title", "Welcome back, families");
        restart();
        find("Welcome back, families");
        assertNotEquals(hash, hash(ContentCacheType.NEWS));
        assertTrue(cache(ContentCacheType.NEWS).getJson().contains("Welcome back, families"));
    }

    @Test
    public void contentCheckerCachesAndRefreshesEveryType() {
        launchHome();
        for (ContentCacheType type : ContentCacheType.values()) {
            // Every type but VIDEO_TOUR must be cached before the renames, so the checks after the
            // restart see a replacement and not a first fill.
            if (type != ContentCacheType.VIDEO_TOUR) {
                waitUntil("the cached " + type, () -> cache(type) != null);
            }
        }
        rename("Documents", 0, "name", "Handbook 2027");
        rename("Contacts", 0, "name", "Office");
        rename("AbDays", 1, "message", "Today is a C day");
        restart();
        // a replaced cache entry is briefly absent
        waitUntil("the changed types", () -> cache(ContentCacheType.DOCUMENTS) != null && cache(ContentCacheType.DOCUMENTS).getJson().contains("Handbook 2027")
                && cache(ContentCacheType.CONTACTS) != null && cache(ContentCacheType.CONTACTS).getJson().contains("Office"));
        // The AbDays change is checked on screen rather than in its cache entry.
        find("Today is a C day");
    }

    @Test
    public void webLinksOfTheMenuAndQuickLinksAreCachedForOfflineUse() {
        launchHome();
        // Home caches the links of the quick links it has cached: on the first start they may still be on their way.
        waitUntil("the cached quick links", () -> cache(ContentCacheType.QUICK_LINKS) != null);
        // After the restart, Home starts with the quick links already cached, which it needs in
        // order to cache their links.
        restart();
        PreferencesManager prefs = prefs();
        String athletics = server.baseUrl() + "/Pages/athletics";
        String lunch = server.baseUrl() + "/Pages/lunch";
        waitUntil("the cached links", () -> prefs.getUrlCache(athletics) != null && prefs.getUrlCache(lunch) != null);
        UrlCache link = prefs.getUrlCache(athletics);
        assertEquals(athletics, link.getResolvedUrl());
        assertFalse(link.isPdf());
    }
}
