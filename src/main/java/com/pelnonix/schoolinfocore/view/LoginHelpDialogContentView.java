/*
 * Shows login help HTML inside a dialog with dismiss and log out buttons. The caller passes the
 * MaterialDialog to load, which keeps it for both click handlers. load also wraps the content with
 * a CSS rule that colours links, loads it into the WebView, and installs a client that turns
 * mailto links into an email intent and tel links into a call. Buttons are themed once the views
 * are bound; the views and the three services come from the LoginHelpDialogContentView_ subclass.
 */
package com.pelnonix.schoolinfocore.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.LogoutService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.Utils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.login_help_dialog_content)
public class LoginHelpDialogContentView extends LinearLayout {

    @ViewById(R.id.loginHelpWebView)
    protected WebView webView;

    @ViewById(R.id.loginHelpDismissButton)
    protected Button dismissButton;

    @ViewById(R.id.loginHelpLogOutButton)
    protected Button logOutButton;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected LogoutService logoutService;

    /**
     * Set by load and null until then, which is why both click handlers check it.
     */
    private MaterialDialog dialog;


    public LoginHelpDialogContentView(Context context) {
        super(context);
    }

    @Click(R.id.loginHelpDismissButton)
    protected void onDismissClick() {

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Click(R.id.loginHelpLogOutButton)
    protected void onLogOutClick() {
        // Logout runs before the dismiss, and it runs even when no dialog has been given.
        logoutService.logout();

        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @AfterViews
    protected void afterViewsLoginHelpDialogContentView() {
        appThemeService.setLoginDialogButtonTheme(dismissButton);
        appThemeService.setLoginDialogButtonTheme(logOutButton);
    }

    public void load(final Activity activity, MaterialDialog dialog, String content, int linkColor) {
        this.dialog = dialog;

        // The second argument is a CSS rule built from linkColor in hex form, so every link in the
        // help text takes the requested colour.
        String htmlContent = Utils.getHtmlWrapperForLoginHelp(content, "a { color: " + Utils.convertColorToHexString(linkColor) + " }");

        WebViewHelper.setSiaDefaults(webView);
        WebViewHelper.loadSiaContent(webView, htmlContent);

        // Set after setSiaDefaults, so the on-screen zoom controls stay hidden whatever those
        // defaults choose.
        webView.getSettings().setDisplayZoomControls(false);


        // Both overloads return true on every path, so the WebView never navigates away from the
        // help content; only mailto and tel links start something, and they do so in the activity
        // passed to load.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // A null URL is consumed and ignored.
                if (url == null) {
                    return true;
                }

                // Mailto is tested first and must be the URL's scheme. Tel uses contains rather
                // than a prefix check, so its scheme text may appear anywhere in the URL.
                if (MailTo.isMailTo(url)) {
                    MailTo mailTo = MailTo.parse(url);
                    Intent emailIntent = Utils.getEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                    activity.startActivity(emailIntent);
                    return true;
                } else if (url.contains("tel:")) {
                    // Every occurrence of tel: is removed; for example tel:5551234 yields 5551234.
                    String phoneNumber = url.replace("tel:", "");
                    Utils.callNumber(activity, phoneNumber);
                    return true;
                }

                return true;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request == null) {
                    return true;
                }

                // getUrl returns a Uri, and converting it to a string lets the same mailto and tel
                // tests as above apply.
                String url = request.getUrl().toString();

                if (url == null) {
                    return true;
                }

                if (MailTo.isMailTo(url)) {
                    MailTo mailTo = MailTo.parse(url);
                    Intent emailIntent = Utils.getEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                    activity.startActivity(emailIntent);
                    return true;
                } else if (url.contains("tel:")) {
                    String phoneNumber = url.replace("tel:", "");
                    Utils.callNumber(activity, phoneNumber);
                    return true;
                }

                return true;
            }
        });
    }
}
