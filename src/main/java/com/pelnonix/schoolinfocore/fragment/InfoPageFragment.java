/*
 * Shows one info page, chosen by infoPageId, as HTML in a WebView. The page list comes from the
 * content manager once the views are ready, or from an InfoPagesChangedEvent while the fragment is
 * resumed. The matching node sets up the web view client and the toolbar title, then its HTML is
 * wrapped off the UI thread and loaded back on it. The fragment listens on the bus only while
 * resumed, fades the main background out on resume and back in on destroy, and shows a progress
 * indicator until the client runs the hide task.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.FadeInMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.event.FadeOutMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.event.content.InfoPagesChangedEvent;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.v2.InfoPageDataNode;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.DataNodeUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.WebViewHelper;
import com.pelnonix.schoolinfocore.web.SiaWebViewClient;
import com.pelnonix.schoolinfocore.web.WebService;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

@EFragment(R.layout.fragment_info_page)
public class InfoPageFragment
        extends ContentFragmentBase {

    /**
     * Set from the fragment arguments before the views are bound; it is matched against the ids of
     * the page nodes.
     */
    @FragmentArg
    public int infoPageId;
    @Bean
    protected Toaster toaster;
    @Bean
    protected ContentManager contentManager;
    @Bean
    protected WebService webService;
    @Bean
    protected OrganizationManager organizationManager;
    @ViewById(R.id.infoPageWebView)
    protected WebView infoPageWebView;
    @Bean
    protected NetworkCheckerService networkCheckerService;

    /**
     * Holds the page currently shown; it stays null until a list containing infoPageId is found,
     * and loadInfoPage does nothing while it is null.
     */
    private InfoPageDataNode infoPage;

    @AfterViews
    protected void infoPageFragmentAfterViews() {
        // Passing null makes setInfoPage fall back to contentManager.getInfoPages(true).
        setInfoPage(null);
    }

    @Subscribe
    public void onInfoPagesChanged(InfoPagesChangedEvent event) {
        // Null or empty lists are ignored, so the page already shown stays in place.
        if (event != null && event.getItems() != null && event.getItems().size() > 0)
            setInfoPage(event.getItems());
    }

    /* State changes */

    @Override
    public void onResume() {
        super.onResume();

        // Registering here and unregistering in onPause means events are delivered only while the
        // fragment is resumed.
        Bus.register(this);
        Bus.post(new FadeOutMainBackgroundOpacityEvent());
    }

    @Override
    public void onPause() {
        super.onPause();

        Bus.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Reverses the fade-out posted in onResume.
        Bus.post(new FadeInMainBackgroundOpacityEvent());
    }

    /* Helpers */

    private void setInfoPage(List<InfoPageDataNode> infoPageDataNodes) {
        // Cleared first, so a lookup with no list leaves null instead of an older page.
        infoPage = null;

        if (infoPageDataNodes == null)
            infoPageDataNodes = contentManager.getInfoPages(true);

        if (infoPageDataNodes == null)
            return;

        infoPage = (InfoPageDataNode) DataNodeUtils.getDataNodeById(infoPageDataNodes, infoPageId);

        // The web view client is rebuilt before loading so its link handling follows the page just
        // selected.
        initWebView();
        loadInfoPage();
    }

    private void loadInfoPage() {
        // paused comes from ContentFragmentBase; nothing is loaded while the fragment is paused.
        if (infoPage == null || paused)
            return;

        // The indicator is hidden only by hideProgressTask, which the web view client holds.
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);

        setToolBarTitle(infoPage.getName());
        createHtml(infoPage.getContentHtml());
    }

    @Background
    protected void createHtml(String htmlContent) {
        // The wrapping runs on the background thread, and the result goes to the UI-thread method
        // below.
        loadInfoPageToWebView(Utils.getHtmlWrapper(mainActivity, htmlContent));
    }

    @UiThread
    protected void loadInfoPageToWebView(String wrappedHtmlContent) {
        // Checked again because the fragment may have paused while the HTML was being wrapped.
        if (paused)
            return;

        // With a null MIME type the web view treats the data as text/html; with a null base URL,
        // relative links have no base to resolve against.
        infoPageWebView.loadDataWithBaseURL(null, wrappedHtmlContent, null, "utf-8", null);
    }

    private void initWebView() {
        WebViewHelper.setSiaDefaults(infoPageWebView);

        // Basic web view settings
        WebSettings settings = infoPageWebView.getSettings();
        settings.setAppCachePath(mainActivity.getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setJavaScriptEnabled(true);
        // Cached resources are used even when they are stale, and the network is used only when
        // nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setLoadWithOverviewMode(false);
        settings.setUseWideViewPort(false);
        // Pinch zoom works, but the on-screen zoom buttons stay hidden.
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // Setup clients
        final Runnable hideProgressTask = new Runnable() {
            @Override
            public void run() {
                ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
            }
        };

        // The links-in-browser flag is false when no page was found.
        SiaWebViewClient webViewClient =
                new SiaWebViewClient(
                        mainActivity,
                        "",
                        infoPage != null && infoPage.isOpenLinksInBrowser(),
                        hideProgressTask);

        infoPageWebView.setWebViewClient(webViewClient);
        infoPageWebView.setWebChromeClient(new WebChromeClient());
    }
}
