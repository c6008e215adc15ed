/*
 * Concrete LoginHelpDialogContentView that inflates login_help_dialog_content into itself, binds
 * the web view and both buttons, attaches their click listeners, and injects the
 * OrganizationManager, AppThemeService and LogoutService. The constructor's init_ injects the
 * services first. onFinishInflate later inflates once and notifies, so onViewChanged runs with the
 * services already set and can end by calling afterViewsLoginHelpDialogContentView to theme the
 * buttons.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.LogoutService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LoginHelpDialogContentView_ extends LoginHelpDialogContentView
        implements HasViews, OnViewChangedListener {

    private boolean alreadyInflated_ = false;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public LoginHelpDialogContentView_(Context context) {
        super(context);
        init_();
    }

    /**
     * An instance built here already has its views, listeners and button theming in place, because
     * onFinishInflate runs before it is returned.
     */
    public static LoginHelpDialogContentView build(Context context) {
        LoginHelpDialogContentView_ instance = new LoginHelpDialogContentView_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.login_help_dialog_content, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    /**
     * Swapping in this view's notifier while registering ties onViewChanged to
     * onViewChangedNotifier_; the earlier notifier is restored at the end.
     */
    private void init_() {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        organizationManager = OrganizationManager_.getInstance_(getContext());
        appThemeService = AppThemeService_.getInstance_(getContext());
        logoutService = LogoutService_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public <T extends View> T internalFindViewById(int id) {
        return (T) findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        webView = (WebView) hasViews.internalFindViewById(R.id.loginHelpWebView);
        dismissButton = (Button) hasViews.internalFindViewById(R.id.loginHelpDismissButton);
        logOutButton = (Button) hasViews.internalFindViewById(R.id.loginHelpLogOutButton);
        {
            // Listeners are attached only to buttons the layout contains, so a missing button
            // leaves its handler uncalled rather than failing.
            if (dismissButton != null) {
                dismissButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onDismissClick();
                    }
                });
            }
            if (logOutButton != null) {
                logOutButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onLogOutClick();
                    }
                });
            }
        }
        // Called last, after every field and listener is set, because the theming needs both
        // buttons and appThemeService.
        afterViewsLoginHelpDialogContentView();
    }

}
