/*
 * Launches home before each test, then follows links through the WebViewClient that the shadow
 * WebView exposes and checks the URL loaded or the outside intent captured. waitForUrl polls the
 * shadow's last loaded URL, because pages load after the click. The share test first runs with no
 * text-sharing app installed, then registers one and picks it from the chooser.
 */
package com.pelnonix.schoolinfocore.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;

import com.pelnonix.schoolinfocore.AppTest;
import com.pelnonix.schoolinfocore.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Web links and PDFs, and sharing the app.
 */
public class WebTest extends AppTest {

    @Before
    public void home() {
        launchHome();
    }

    private void waitForUrl(WebView view, String url) {
        waitUntil(url, () -> url.equals(shadowOf(view).getLastLoadedUrl()));
    }

    @Test
    public void webScreenLoadsThePageAndFollowsItsLinks() {
        openMenu("Athletics");
        WebView view = waitForFragment(WebFragment.class).webView;
        waitForUrl(view, server.baseUrl() + "/Pages/athletics");
        WebViewClient links = shadowOf(view).getWebViewClient();

        // A true return means the client handled the link itself, loading the page into the same
        // WebView.
        assertTrue(links.shouldOverrideUrlLoading(view, server.baseUrl() + "/Pages/lunch"));
        waitForUrl(view, server.baseUrl() + "/Pages/lunch");
        links.shouldOverrideUrlLoading(view, "mailto:office@pinecrest.example");
        // A mailto link becomes an email intent with the address in EXTRA_EMAIL.
        assertArrayEquals(new String[] {"office@pinecrest.example"}, waitForOtherIntent().getStringArrayExtra(Intent.EXTRA_EMAIL));
    }

    @Test
    public void pageLinksOpenPdfsInThePdfViewAndPagesInTheWebScreen() {
        openMenu("Bell schedule");
        InfoPageFragment page = waitForFragment(InfoPageFragment.class);
        WebViewClient links = shadowOf(page.infoPageWebView).getWebViewClient();

        // A FileResource download link opens the PDF viewer instead of loading in the page.
        links.shouldOverrideUrlLoading(page.infoPageWebView, server.baseUrl() + "/FileResource/DownloadFile/doc-calendar");
        PDFViewerFragment pdf = waitForFragment(PDFViewerFragment.class);
        // One page counted means the PDF was downloaded and parsed.
        waitUntil("the PDF shown", () -> pdf.pdfView.getPageCount() == 1);
        back();
        waitForFragment(InfoPageFragment.class);
        // The client is fetched again from the fragment shown after going back.
        links = shadowOf(((InfoPageFragment) fragment()).infoPageWebView).getWebViewClient();
        links.shouldOverrideUrlLoading(page.infoPageWebView, server.baseUrl() + "/Pages/lunch");
        waitForUrl(waitForFragment(WebFragment.class).webView, server.baseUrl() + "/Pages/lunch");
    }

    @Test
    public void shareOffersTheAppsShareText() throws Exception {
        openMenu("Share this app");
        // With no app taking text/plain sends, the menu item only shows this toast.
        assertEquals("No social apps installed.", ShadowToast.getTextOfLatestToast());

        ComponentName messages = new ComponentName("example.messages", "example.messages.Share");
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        // The activity plus an ACTION_SEND text/plain filter makes the chooser list one app.
        packages.addActivityIfNotPresent(messages);
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addDataType("text/plain");
        packages.addIntentFilterForActivity(messages, send);
        openMenu("Share this app");
        find("Share our app");
        // resolver_grid is the chooser's grid of apps. Its first child is the app registered
        // above.
        GridView apps = view(R.id.resolver_grid);
        click(apps.getChildAt(0));
        Intent share = waitForOtherIntent();
        assertEquals(messages, share.getComponent());
        // The share text is the invitation line, a blank line, then the app's link on the server.
        assertEquals("Check out the Pinecrest Academy app!\n\n" + server.baseUrl() + "/Pages/get-app",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
