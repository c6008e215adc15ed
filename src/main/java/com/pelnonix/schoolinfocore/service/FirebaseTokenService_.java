/*
 * Single-instance subclass of FirebaseTokenService that supplies its PreferencesManager from the
 * application-context singleton. The first getInstance_ call creates and initializes the instance
 * while the view-change notifier is cleared. Later calls return the same instance.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FirebaseTokenService_
    extends FirebaseTokenService
{

    private Context context_;
    private static FirebaseTokenService_ instance_;

    private FirebaseTokenService_(Context context) {
        context_ = context;
    }

    public static FirebaseTokenService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new FirebaseTokenService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private void init_() {
        // Has to run before getToken, which reads and writes preferences through this field.
        preferencesManager = PreferencesManager_.getInstance_(context_);
    }

}
