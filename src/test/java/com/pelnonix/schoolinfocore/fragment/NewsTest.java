/*
 * Exercises the news screens through the AppTest helpers, which click, wait for a fragment and
 * find text against the server's fixture data. Two tests turn on the grid menu with
 * HomeTest.changeTheme and turn it off in a finally block, so a failing assertion cannot leave the
 * flag on for later tests. The first test loads the newsfeed page by page until it is complete.
 * The second starts the app as a tapped news push would. The third uses the default home list to
 * open an item, share it and open its attachment.
 */
package com.pelnonix.schoolinfocore.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import com.pelnonix.schoolinfocore.AppTest;
import com.pelnonix.schoolinfocore.activity.StarterActivity_;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * The newsfeed of a grid-menu school, and a news item's details with its attachments.
 */
public class NewsTest extends AppTest {

    @Test
    public void gridMenuSchoolHasItsNewsfeedWithPaging() {
        HomeTest.changeTheme("useGridMenu", true);
        try {
            launchHome();
            click("News");
            NewsFragment news = waitForFragment(NewsFragment.class);
            // Each pass scrolls to the last row so the adapter asks for the next page. The wait
            // ends only when the private nextPage field reads -1 and the filtered items hold no
            // null, so both the paging state and the list must agree that loading is over.
            waitUntil("every page", () -> {
                news.newsListView.scrollToPosition(news.newsItemAdapter.getItemCount() - 1);
                return ReflectionHelpers.<Integer>getField(news, "nextPage") == -1 && !news.newsItemAdapter.getFilteredItems().contains(null);
            });
            List<String> titles = HomeTest.titles(news.newsItemAdapter);
            // Twelve items across all pages. Checking the first and the last title also shows that
            // the pages were joined in order.
            assertEquals(12, titles.size());
            assertEquals(Arrays.asList("Welcome back", "Holiday break"), Arrays.asList(titles.get(0), titles.get(11)));
        } finally {
            HomeTest.changeTheme("useGridMenu", false);
        }
    }

    @Test
    public void newsIdHandedToTheNewsfeedOpensThatItem() {
        HomeTest.changeTheme("useGridMenu", true);
        try {
            // a news push tapped: the launcher gets the school and the item
            Intent tap = StarterActivity_.intent(app()).notificationOrgId(1).notificationNewsId(102).get();
            activities.add(Robolectric.buildActivity(StarterActivity_.class, tap).setup());
            waitForFragment(NewsItemDetailsFragment.class);
            find("Basketball schedule");
            // Going back lands on the newsfeed, so the item was opened on top of the feed and did
            // not replace it.
            back();
            waitForFragment(NewsFragment.class);
        } finally {
            HomeTest.changeTheme("useGridMenu", false);
        }
    }

    @Test
    public void newsItemDetailsShowTheItemShareItAndOpenItsAttachment() {
        HomeFragment home = launchHome();
        // Scrolling to position 1 has the list bind the second row before its text is looked for.
        waitUntil("the second item", () -> {
            home.newsListView.scrollToPosition(1);
            return shows("Winter concert");
        });
        click("Winter concert");
        NewsItemDetailsFragment details = waitForFragment(NewsItemDetailsFragment.class);
        find("Winter concert");
        find("1 days ago");
        assertEquals(View.VISIBLE, details.imageView.getVisibility());
        // The body goes into the WebView through loadDataWithBaseURL, and the shadow keeps that
        // last call so its HTML can be checked.
        assertTrue(shadowOf(details.bodyWebView).getLastLoadDataWithBaseURL().data.contains("Winter concert: details for families"));

        // sharing offers the apps that take text and hands them the item
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.applicationInfo.packageName = "com.example.mail";
        mail.activityInfo.applicationInfo.nonLocalizedLabel = "Mail";
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        click(details.shareButton);
        click("Mail");
        // The share intent is removed instead of read so that the attachment viewer's intent is at
        // index 0 when get(0) runs further down.
        Intent share = otherIntents.remove(0);
        assertEquals("Winter concert", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Winter concert: details for families"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/FileResource/DownloadFile/doc-program"));

        click(details.attachmentsButton);
        waitForFragment(NewsItemAttachmentsFragment.class);
        click("Program.pdf");
        // The attachment is fetched before the viewer starts, so the test waits until an outside
        // intent has been captured.
        waitUntil("the viewer", () -> !otherIntents.isEmpty());
        Intent view = otherIntents.get(0);
        Uri file = view.getData();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file is offered through the app's content provider with a read grant, so the viewer
        // can open a file that lives in the app's own storage.
        assertEquals("com.sia.pinecrest.provider", file.getAuthority());
        assertEquals("application/pdf", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(file.getPath().endsWith("/Program.pdf"));
    }
}
