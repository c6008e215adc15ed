/*
 * Keeps one RestService for the whole process. On first use it is built on the application context
 * and given its error handler, token provider, preferences and authenticator.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RestService_
    extends RestService
{

    /**
     * Created lazily on the first getInstance_ call and returned by every later one.
     */
    private static RestService_ instance_;
    private Context context_;

    private RestService_(Context context) {
        context_ = context;
    }

    public static RestService_ getInstance_(Context context) {
        if (instance_ == null) {
            // The view notifier is replaced with null during construction and restored afterwards,
            // so building the singleton is not tied to a view being set up.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new RestService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    /**
     * Every dependency comes from its own getInstance_, so PreferencesManager is the same shared
     * object other beans receive.
     */
    private void init_() {
        restErrorHandler = RestErrorHandler_.getInstance_(context_);
        tokenProvider = TokenProvider_.getInstance_(context_);
        preferencesManager = PreferencesManager_.getInstance_(context_);
        tokenAuthenticator = TokenAuthenticator_.getInstance_(context_);
    }

}
