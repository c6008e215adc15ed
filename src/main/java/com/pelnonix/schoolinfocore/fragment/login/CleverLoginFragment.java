/*
 * Signs a user in through Clever's OAuth flow inside a WebView. Once views are bound, and only if
 * the login activity's auth options allow Clever, it clears cookies and loads the authorize page.
 * That page's address is built from the encoded redirect address and the client and district ids.
 * A WebViewClient stops any navigation that starts with the redirect address and carries a code.
 * It then sends that code on a background thread to the REST service, together with the
 * organization id, site id and push token. Success passes the auth data to the login activity;
 * failure reloads the login page and shows a generic message.
 */
package com.pelnonix.schoolinfocore.fragment.login;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.GenericApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.v2.CleverLoginParams;
import com.pelnonix.schoolinfocore.model.local.AuthData;
import com.pelnonix.schoolinfocore.model.local.AuthSource;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_clever_login)
public class CleverLoginFragment extends LoginFragmentBase {

    @ViewById(R.id.loginCleverWebView)
    protected WebView webView;

    @Bean
    protected RestService restService;
    @Bean
    protected FirebaseTokenService firebaseTokenService;
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;
    @Bean
    protected OrganizationManager organizationManager;

    /**
     * Set before each fresh load of the login page and cleared when that page finishes loading, at
     * which point the WebView history is wiped.
     */
    private boolean clearHistory;
    /**
     * Cached once after injection for the prefix checks in the WebViewClient.
     */
    private String redirectUrl;

    @AfterInject
    protected void afterInjectCleverLoginFragment() {
        redirectUrl = getRedirectUrl();
    }

    @AfterViews
    protected void cleverLoginFragmentAfterViews() {
        // When Clever login is not allowed, the WebView is left unconfigured and nothing is
        // loaded.
        if (!loginActivity.getAuthOptions().canUseCleverLogin())
            return;

        initWebView();
        goToCleverLogin();
    }


    @UiThread
    protected void goToCleverLogin() {
        if (paused)
            return;
        // Cookies are wiped first so that a Clever session from an earlier attempt is not carried
        // into this load.
        clearCookies();
        clearHistory = true;
        webView.loadUrl(getCleverLoginUrl());
    }


    @SuppressWarnings("deprecation")
    private void clearCookies() {
        // API level 22 and up use removeAllCookies and flush. Older levels go through
        // CookieSyncManager: they start a sync, remove all cookies and session cookies, then stop
        // and sync so that the removal is written out.
        if (Build.VERSION.SDK_INT >= 22) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(loginActivity);
            cookieSyncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        }
    }

    private void initWebView() {
        if (paused)
            return;
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Both overloads share this check. Only a redirect that contains a code is
                // consumed, and any other navigation, including a redirect without a code, loads
                // normally.
                if (url != null && url.startsWith(redirectUrl)) {
                    String code = getCleverCodeFromUrl(url);
                    if (code != null) {
                        login(code);
                        return true;
                    }
                }
                return false;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A null request is reported as handled, so nothing is loaded for it.
                if (request == null)
                    return true;

                String url = request.getUrl().toString();
                if (url != null && url.startsWith(redirectUrl)) {
                    String code = getCleverCodeFromUrl(url);
                    if (code != null) {
                        login(code);
                        return true;
                    }
                }
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // History is cleared only after the new page finishes loading, so goBack cannot
                // step back to pages from before the reload.
                if (clearHistory) {
                    clearHistory = false;
                    if (webView != null)
                        webView.clearHistory();
                }
                super.onPageFinished(view, url);
            }
        });
    }

    @Background
    protected void login(String cleverCode) {
        loginActivity.showProgress();
        GenericApiOperationResult<AuthData> result = null;
        // OAuth expects the redirect address sent with the code to match the one in the authorize
        // request, and both come from getRedirectUrl.
        CleverLoginParams loginParams = new CleverLoginParams(
                organizationManager.getCurrentOrgId(),
                deploymentConfiguration.getSiteId(),
                firebaseTokenService.getToken(),
                cleverCode,
                getRedirectUrl()
        );
        try {
            result = restService.instance().cleverLogin(loginParams);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (result != null && result.isSuccess())
            loginActivity.onLoginSucceeded(result.getResult(), AuthSource.Clever);
        else {
            // On failure, the login page is reloaded with cookies cleared before the message
            // appears. Progress is hidden here, while the success branch leaves it to the login
            // activity.
            goToCleverLogin();
            showMessage(getString(R.string.something_went_wrong_try_again));
            loginActivity.hideProgress();
        }
    }

    private String getCleverLoginUrl() {
        String urlEncodedRedirectUrl = "";
        try {
            urlEncodedRedirectUrl = URLEncoder.encode(getRedirectUrl(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return String.format("https://clever.com/oauth/authorize?response_type=code&redirect_uri=%s&client_id=%s&district_id=%s",
                urlEncodedRedirectUrl,
                loginActivity.getAuthOptions().getCleverClientId(),
                loginActivity.getAuthOptions().getCleverDistrictId());
    }

    private String getCleverCodeFromUrl(String url) {
        if (StringUtils.isNullOrEmpty(url))
            return null;

        // Example: for a URL ending in code=abc&state=x, the text after code= is abc&state=x, the
        // first & sits at index 3, and abc is returned. When there is no &, the whole remainder is
        // returned.
        String keyName = "code=";
        int index = url.indexOf(keyName);

        if (index < 0)
            return null;

        url = url.substring(index + keyName.length());
        index = url.indexOf("&");
        if (index > 0)
            url = url.substring(0, index);
        return url;
    }

    /**
     * Returns true when the WebView handled the back press by going to its previous page, and
     * false when there is no earlier page.
     */
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    private String getRedirectUrl() {
        return "https://admin.portal.example/AppLogin/CleverLogin";
    }
}
