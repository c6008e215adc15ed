/*
 * Intercepts every navigation in a WebView and routes it by URL. Mail links become an email intent
 * and tel links go to the dialer. A valid URL, when the network is up, goes either to an external
 * app after a confirmation dialog or back into the app through WebService. The request-based
 * override from API 24 unwraps the URL and defers to the string override, so both entry points
 * share one routing path. An optional callback runs after each page finishes loading.
 */
package com.pelnonix.schoolinfocore.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.MailTo;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;

@SuppressWarnings("unused")
public class SiaWebViewClient extends WebViewClient {
    /**
     * Used both to start intents and as the context for the confirmation dialog.
     */
    private Activity activity;
    private final String title;
    /**
     * When true, links leave the app only after the user confirms. When false, they are reopened
     * in the app with the same title.
     */
    private final boolean openLinksInBrowser;
    /**
     * May be null, in which case onPageFinished only runs the base behaviour.
     */
    private final Runnable onPageFinished;
    private NetworkCheckerService networkCheckerService;

    /**
     * Defaults to in-app opening with no page-finished callback.
     */
    public SiaWebViewClient(Activity activity, String title) {
        this(activity, title, false);
    }

    public SiaWebViewClient(Activity activity, String title, boolean openLinksInBrowser) {
        this(activity, title, openLinksInBrowser, null);
    }

    public SiaWebViewClient(Activity activity, String title, boolean openLinksInBrowser, Runnable onPageFinished) {
        this.activity = activity;
        this.title = title;
        this.openLinksInBrowser = openLinksInBrowser;
        // The network checker is fetched once here, and every later link uses the same instance.
        this.networkCheckerService = NetworkCheckerService_.getInstance_(activity);
        this.onPageFinished = onPageFinished;
    }

    /**
     * Every path returns true, so the WebView never navigates by itself. Checks run in order, so a
     * URL starting with "mailto:" is always treated as mail before the tel check, and contains()
     * matches "tel:" anywhere in the string.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        if (url == null) {
            return true;
        } else if (MailTo.isMailTo(url)) {
            MailTo mailTo = MailTo.parse(url);
            Intent intent = Utils.getEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
            this.activity.startActivity(intent);
            return true;
        } else if (url.contains("tel:")) {
            // Every "tel:" occurrence is removed and any text before it is kept. For example,
            // "tel:555-1234" becomes "555-1234".
            String phoneNumber = url.replace("tel:", "");
            Utils.callNumber(activity, phoneNumber);
            return true;
        } else if (!StringUtils.isValidURL(url)) {
            return true;
        } else if (!this.networkCheckerService.checkNetworkAndShowToast()) {
            return true;
        } else if (this.openLinksInBrowser) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
            alertDialog.setTitle(R.string.Leave_App);
            alertDialog.setMessage(R.string.Opening_External_Browser);
            // The url parameter is final so that this listener can capture it and open it later,
            // when the button is tapped.
            alertDialog.setPositiveButton(R.string.Open, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.openUrlInExternalApp(activity, url);
                }
            });
            alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        } else {
            // A new WebService_ runs openUrlInApp on a background executor, so this returns at
            // once and the page is opened asynchronously as a back-stack entry.
            WebService_.getInstance_(activity).openUrlInApp(url, title, true);
        }

        return true;
    }

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
        // A null request is reported as handled, so nothing loads.
        if (request == null) {
            return true;
        } else {
            String url = request.getUrl().toString();
            return shouldOverrideUrlLoading(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

        // Runs after the base class so the callback sees the finished page.
        if (onPageFinished != null) {
            onPageFinished.run();
        }
    }
}
