/*
 * Opens a URL inside the app. After a network check, it resolves the URL through UrlCacheService
 * while a progress indicator is broadcast. PDF content is posted as a PDF viewer fragment. Other
 * content launches a Custom Tab in the app's colours, falling back to a WebFragment event when no
 * Custom Tabs package exists or the launch throws. The three-argument openUrlInApp does the work,
 * and the other two overloads pass a null title. It runs in the background because resolution may
 * block on the network.
 */
package com.pelnonix.schoolinfocore.web;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.customtabs.CustomTabsIntent;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.OpenFragmentEvent;
import com.pelnonix.schoolinfocore.fragment.PDFViewerFragment;
import com.pelnonix.schoolinfocore.fragment.PDFViewerFragment_;
import com.pelnonix.schoolinfocore.fragment.WebFragment;
import com.pelnonix.schoolinfocore.fragment.WebFragment_;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.local.UrlCache;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class WebService {

    /**
     * Used for the progress broadcasts, the Custom Tabs package lookup, the animations and
     * launching the tab.
     */
    @RootContext
    protected Context context;

    @Bean protected NetworkCheckerService networkCheckerService;
    @Bean protected OrganizationManager organizationManager;
    @Bean protected UrlCacheService urlCacheService;

    public void openUrlInApp(String originalUrl) {
        openUrlInApp(originalUrl, null, false);
    }

    public void openUrlInApp(String originalUrl, boolean addToBackStack) {
        openUrlInApp(originalUrl, null, addToBackStack);
    }

    @Background
    public void openUrlInApp(String originalUrl, String title, boolean addToBackStack) {
        // Returns with nothing opened when the URL is empty or the network is down; in the offline
        // case, the checker shows a toast.
        if (StringUtils.isNullOrEmpty(originalUrl) || !networkCheckerService.checkNetworkAndShowToast()) {
            return;
        }

        originalUrl = StringUtils.addHttp(originalUrl);
        UrlCache urlCache = getUrlCache(originalUrl);
        // Null means resolution failed or the device was offline when it was attempted, so nothing
        // is opened.
        if (urlCache == null) {
            return;
        }

        // Cached URL is PDF, open in PDF viewer
        if (urlCache.isPdf()) {
            // The PDF viewer gets the resolved URL, so it starts from the final address after
            // redirects.
            PDFViewerFragment pdfViewerFragment = PDFViewerFragment_.builder().pdfUrl(urlCache.getResolvedUrl()).title(title).build();
            Bus.post(new OpenFragmentEvent(pdfViewerFragment, addToBackStack));
        } else {
            // Otherwise open in a custom tab, or in a new WebFragment when no custom tabs package is available

            String packageName = CustomTabsHelper.getPackageNameToUse(context);
            if (packageName != null) {
                CustomTabsIntent.Builder customTabsIntentBuilder = new CustomTabsIntent.Builder();
                // The toolbar uses the theme's navbar colour, and the secondary toolbar uses its
                // navbar text colour.
                customTabsIntentBuilder.setToolbarColor(organizationManager.getAppTheme().getNavbarColor());
                customTabsIntentBuilder.setSecondaryToolbarColor(organizationManager.getAppTheme().getNavbarTextColor());
                customTabsIntentBuilder.setStartAnimations(context, R.anim.slide_in_right, R.anim.slide_out_left);
                customTabsIntentBuilder.setExitAnimations(context, R.anim.slide_in_left, R.anim.slide_out_right);
                customTabsIntentBuilder.setShowTitle(true);
                customTabsIntentBuilder.enableUrlBarHiding();

                CustomTabsIntent customTabsIntent = customTabsIntentBuilder.build();
                customTabsIntent.intent.setPackage(packageName); // force the custom tabs package

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                    customTabsIntent.intent.putExtra(Intent.EXTRA_REFERRER, Uri.parse(Intent.URI_ANDROID_APP_SCHEME + "//" + context.getPackageName()));
                }

                try {
                    // The Custom Tab opens the resolved URL, while both WebFragment fallbacks
                    // receive the original URL.
                    customTabsIntent.launchUrl(context, Uri.parse(urlCache.getResolvedUrl()));
                } catch (Exception e) {
                    // Launching the custom tab can throw; fall back to the WebFragment
                    openWebFragment(originalUrl, title, addToBackStack);
                }
            } else {
                openWebFragment(originalUrl, title, addToBackStack);
            }
        }
    }

    private void openWebFragment(String url, String title, boolean addToBackStack) {
        WebFragment webFragment = WebFragment_.builder().build();
        webFragment.setUrl(url);
        webFragment.setTitle(title);
        Bus.post(new OpenFragmentEvent(webFragment, addToBackStack));
    }

    private UrlCache getUrlCache(String originalUrl) {
        if (StringUtils.isNullOrEmpty(originalUrl)) {
            return null;
        }

        // Show loading indicator
        ProgressIntentReceiver.broadcastProgressShowIntent(context);

        // Blocks, possibly for two network requests when the URL is not cached, between the show
        // and hide broadcasts.
        UrlCache urlCache = urlCacheService.getUrlCache(originalUrl);

        // Hide loading indicator
        ProgressIntentReceiver.broadcastProgressHideIntent(context);

        return urlCache;
    }
}
