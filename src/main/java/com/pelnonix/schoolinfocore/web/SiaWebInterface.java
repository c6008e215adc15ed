/*
 * Exposes a login method that JavaScript in a WebView page can call through the JavaScript bridge.
 */
package com.pelnonix.schoolinfocore.web;

import android.webkit.JavascriptInterface;

@SuppressWarnings("unused")
public class SiaWebInterface {
    @JavascriptInterface
    public void login() {
    }
}
