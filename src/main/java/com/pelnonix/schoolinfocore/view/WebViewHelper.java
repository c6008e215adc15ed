/*
 * Static helpers that apply the shared WebView settings and load HTML strings as UTF-8.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelnonix.schoolinfocore.util.Utils;

public class WebViewHelper
{

    public static void setSiaDefaults(WebView webView)
    {
        // A transparent background lets the surrounding layout show through the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setDefaultTextEncodingName("utf-8");

        // Mixed content mode exists only from LOLLIPOP; ALWAYS_ALLOW lets a secure page load
        // non-secure resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
    }

    public static void loadSiaContent(WebView webView, String htmlContent)
    {
        // With a null base URL the page loads against about:blank, so relative links do not
        // resolve; a null MIME type defaults to text/html.
        webView.loadDataWithBaseURL(null, htmlContent, null, "utf-8", null);
    }

    /**
     * Passes the HTML through Utils.getHtmlWrapper, then loads it the same way as loadSiaContent.
     */
    public static void loadSiaContentWithWrapper(Context context, WebView webView, String htmlContent)
    {
        webView.loadDataWithBaseURL(null, Utils.getHtmlWrapper(context, htmlContent), null, "utf-8", null);
    }

    /**
     * Same as above, but extraStyling is also handed to the wrapper.
     */
    public static void loadSiaContentWithWrapper(Context context, WebView webView, String htmlContent, String extraStyling)
    {
        webView.loadDataWithBaseURL(null, Utils.getHtmlWrapper(context, htmlContent, extraStyling), null, "utf-8", null);
    }
}
