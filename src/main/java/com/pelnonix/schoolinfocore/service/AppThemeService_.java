/*
 * Subclass holding the single application-wide AppThemeService and filling its injected fields.
 * getInstance_ builds it only on the first call, from the application context rather than the
 * caller's, and init_ then sets organizationManager and the root context. The current view-change
 * notifier is set to null during construction and restored afterwards.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AppThemeService_
    extends AppThemeService
{

    private Context context_;

    private AppThemeService_(Context context) {
        context_ = context;
    }

    public static AppThemeService_ getInstance_(Context context) {
        if (instance_ == null) {
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            instance_ = new AppThemeService_(context.getApplicationContext());
            instance_.init_();
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
        }
        return instance_;
    }

    private static AppThemeService_ instance_;

    private void init_() {
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }

}
