/*
 * Shows the organization's about page. Once the views are bound, it reads the about info from the
 * app settings held by OrganizationManager and loads its HTML into a WebView. Each bottom-bar
 * button for Facebook, Twitter, phone and email is shown only when its value is non-empty. Links
 * tapped inside the page leave the WebView: mailto links open an email intent, tel links start a
 * call, and http or https links open in an external activity after a network check. The button
 * clicks and the share menu item read the aboutInfo field, which only afterViewsAboutFragment
 * fills, using the activity captured in onAttach.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.About;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;
import com.pelnonix.schoolinfocore.view.WebViewHelper;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.OptionsMenuItem;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_about)
public class AboutFragment extends ContentFragmentBase {

    @Bean
    protected RestService restService;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    @Bean
    protected OrganizationManager organizationManager;
    /**
     * Host activity captured in onAttach and used by the button and menu handlers; the link
     * handler inside the WebView uses mainActivity instead.
     */
    private Activity activity;

    @ViewById
    protected SiaShadowLayout aboutFragmentContainer;

    @OptionsMenuItem
    protected MenuItem actionShareEmail;
    /**
     * About content taken from the app settings in afterViewsAboutFragment; it stays null when
     * those settings are missing, which is why the share action checks it first.
     */
    private About aboutInfo;

    @ViewById
    protected ImageButton aboutButtonEmail;

    @ViewById
    protected ImageButton aboutButtonFacebook;

    @ViewById
    protected ImageButton aboutButtonTwitter;

    @ViewById
    protected ImageButton aboutButtonPhone;

    @ViewById
    protected LinearLayout aboutBottomBar;

    @ViewById
    protected WebView aboutWebView;

    /**
     * Reports that this fragment has an options menu, the one inflated in onCreateOptionsMenu.
     */
    @Override
    protected boolean hasOptionsMenuInternal() {
        return true;
    }

    /**
     * Runs once the injected views exist. It stops early while paused, or when no app settings are
     * available, leaving the WebView empty and the buttons as the layout defines them, apart from
     * the phone button.
     */
    @AfterViews
    protected void afterViewsAboutFragment() {
        if (paused) return;
        // The visibility set here is replaced by the phone-number check further down whenever app
        // settings exist.
        if (!Utils.canMakePhoneCall(activity)) {
            aboutButtonPhone.setVisibility(View.GONE);
        } else {
            aboutButtonPhone.setVisibility(View.VISIBLE);
        }
        AppSettings appSettings = organizationManager.getAppSettings();
        if (appSettings == null) {
            return;
        }
        aboutInfo = appSettings.getAboutInfo();

        // Intercepts navigation inside the about page: returning true keeps the WebView from
        // loading the URL itself, while false lets it load in place.
        this.aboutWebView.setWebViewClient(new WebViewClient() {

            // Before API 24
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

                // Mail and phone links are checked before the network check, so they still work
                // offline. Mail links must use the mailto scheme; contains() matches the tel scheme
                // anywhere in the URL, not only at the start.
                if (MailTo.isMailTo(url)) {
                    // MailTo.parse splits the address, subject, body and cc out of the URL so the
                    // email intent opens prefilled.
                    MailTo mailTo = MailTo.parse(url);
                    Intent emailIntent = Utils.getEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                    startActivity(emailIntent);
                    return true;
                } else if (url.contains("tel:")) {
                    // Every tel: occurrence is removed and the rest is used as the number, so
                    // tel:5551234 becomes 5551234.
                    String phoneNumber = url.replace("tel:", "");
                    Utils.callNumber(mainActivity, phoneNumber);
                    return true;
                }

                // When offline, the link is consumed after the network checker shows its toast, so
                // nothing loads.
                if (!networkCheckerService.checkNetworkAndShowToast()) {
                    return true;
                }

                // URLs rejected by StringUtils.isValidURL are consumed without loading anything.
                if (!StringUtils.isValidURL(url)) {
                    return true;
                }


                // Only http and https links leave the app through an ACTION_VIEW intent; any other
                // scheme that passed validation returns false and loads inside the WebView.
                if (!StringUtils.isNullOrEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                    view.getContext()
                            .startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    return false;
                }
                return true;
            }

            // API 24+
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {

                // A null request is consumed so nothing loads.
                if (request == null) return true;

                // From here the steps mirror the older overload, so both API levels route links
                // the same way.
                String url = request.getUrl().toString();

                if (MailTo.isMailTo(url)) {
                    MailTo mailTo = MailTo.parse(url);
                    Intent emailIntent = Utils.getEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());
                    startActivity(emailIntent);
                    return true;
                } else if (url.contains("tel:")) {
                    String phoneNumber = url.replace("tel:", "");
                    Utils.callNumber(mainActivity, phoneNumber);
                    return true;
                }

                if (!networkCheckerService.checkNetworkAndShowToast()) {
                    return true;
                }

                if (!StringUtils.isValidURL(url)) {
                    return true;
                }


                if (!StringUtils.isNullOrEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
                    view.getContext()
                            .startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    return false;
                }
                return true;
            }
        });

        // Defaults are applied before the HTML is loaded so the content is rendered with them.
        WebViewHelper.setSiaDefaults(aboutWebView);
        WebViewHelper.loadSiaContent(this.aboutWebView, aboutInfo.getAboutHtml());

        AppTheme appTheme = organizationManager.getAppTheme();

        // Styling comes from the organization's theme: the container gets the theme, the bottom
        // bar its color, and each visible button the bar's tint color.
        appThemeService.setTheme(aboutFragmentContainer);
        aboutBottomBar.setBackgroundColor(appTheme.getBottomBarColor());

        int colorToUse = organizationManager.getAppTheme().getBottomBarTintColor();

        // SRC_IN keeps the icon's shape (its alpha) but paints it entirely in the tint color.
        if (!StringUtils.isNullOrEmpty(aboutInfo.getFacebookUrl())) {
            aboutButtonFacebook.setVisibility(View.VISIBLE);
            aboutButtonFacebook.setColorFilter(colorToUse, PorterDuff.Mode.SRC_IN);
        } else {
            aboutButtonFacebook.setVisibility(View.GONE);
        }
        if (!StringUtils.isNullOrEmpty(aboutInfo.getTwitterUrl())) {
            aboutButtonTwitter.setVisibility(View.VISIBLE);
            aboutButtonTwitter.setColorFilter(colorToUse, PorterDuff.Mode.SRC_IN);
        } else {
            aboutButtonTwitter.setVisibility(View.GONE);
        }
        if (!StringUtils.isNullOrEmpty(aboutInfo.getPhoneNumber())) {
            aboutButtonPhone.setVisibility(View.VISIBLE);
            aboutButtonPhone.setColorFilter(colorToUse, PorterDuff.Mode.SRC_IN);
        } else {
            aboutButtonPhone.setVisibility(View.GONE);
        }
        if (!StringUtils.isNullOrEmpty(aboutInfo.getInfoEmail())) {
            aboutButtonEmail.setVisibility(View.VISIBLE);
            aboutButtonEmail.setColorFilter(colorToUse, PorterDuff.Mode.SRC_IN);
        } else {
            aboutButtonEmail.setVisibility(View.GONE);
        }
    }

    @Click(R.id.aboutButtonPhone)
    protected void aboutButtonPhoneClick() {
        // The button is visible only when a phone number was present, and aboutInfo is set only
        // after afterViewsAboutFragment found app settings.
        Utils.callNumber(activity, aboutInfo.getPhoneNumber());
    }

    @Click(R.id.aboutButtonEmail)
    protected void aboutButtonEmailClick() {
        Utils.sendMail(activity, aboutInfo.getInfoEmail());
    }

    @Click(R.id.aboutButtonFacebook)
    protected void aboutButtonFacebookClick() {
        // Opens the Facebook URL outside the app; the button is hidden when that URL is empty.
        Utils.openUrlInBrowser(activity, aboutInfo.getFacebookUrl());
    }

    @Click(R.id.aboutButtonTwitter)
    protected void aboutButtonTwitterClick() {
        Utils.openUrlInBrowser(activity, aboutInfo.getTwitterUrl());
    }

    @OptionsItem
    protected void actionShareEmailSelected() {
        if (aboutInfo == null) return;
        // Passes a null recipient, so the mail is prefilled with only the share subject and body.
        Utils.sendMail(activity, null, aboutInfo.getShareSubject(), aboutInfo.getShareBody());
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires an Activity host; any other context throws ClassCastException.
        this.activity = (Activity) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates the share menu, keeps a handle to its item and lets the theme service style the
        // toolbar icons before the base class runs its own menu handling.
        inflater.inflate(R.menu.about_the_developer, menu);
        actionShareEmail = menu.findItem(R.id.actionShareEmail);
        appThemeService.setToolbarMenuIcons(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
