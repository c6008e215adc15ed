/*
 * Keeps a single TokenAuthenticator for the process, created on first use with the application
 * Context and given its refresh token service then. Later getInstance_ calls return that same
 * object whatever Context they pass, and the view-change notifier is swapped out only while it is
 * built.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class TokenAuthenticator_
    extends TokenAuthenticator
{

    private static TokenAuthenticator_ instance_;
    private Context context_;

    private TokenAuthenticator_(Context context) {
        context_ = context;
    }

    public static TokenAuthenticator_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new TokenAuthenticator_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        refreshTokenService = RefreshTokenService_.getInstance_(context_);
    }

}
