/*
 * Concrete subclass of ChangePasswordDialog that does the wiring its annotations describe. At
 * construction it looks up the three service instances. On first inflation it inflates
 * dialog_change_password, binds each view field by id, attaches the click listeners and then runs
 * the after-views theming. It also sends changePassword to a background executor and
 * enableChangePasswordButton to the UI thread. build creates and inflates an instance in one step;
 * the constructor alone leaves the view fields null until onFinishInflate runs.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.RestService_;
import com.pelnonix.schoolinfocore.service.Toaster_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChangePasswordDialog_
    extends ChangePasswordDialog
    implements HasViews, OnViewChangedListener
{

    /**
     * Set on first inflation, so a later onFinishInflate call does not add a second copy of the
     * layout.
     */
    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ChangePasswordDialog_(Context context) {
        super(context);
        init_();
    }

    public static ChangePasswordDialog build(Context context) {
        ChangePasswordDialog_ instance = new ChangePasswordDialog_(context);
        instance.onFinishInflate();
        return instance;
    }

    @Override
    public void onFinishInflate() {
        // Inflation adds the layout's views as children of this view. The notifier then calls
        // onViewChanged to bind the fields and listeners.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            inflate(getContext(), R.layout.dialog_change_password, this);
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void init_() {
        // Swaps in this instance's notifier so the register call attaches this view to it, then
        // restores the notifier that was current before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restService = RestService_.getInstance_(getContext());
        appThemeService = AppThemeService_.getInstance_(getContext());
        toaster = Toaster_.getInstance_(getContext());
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        container = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.changePasswordContainer));
        oldPassword = ((EditText) hasViews.internalFindViewById(R.id.changePasswordOldPassword));
        newPassword = ((EditText) hasViews.internalFindViewById(R.id.changePasswordNewPassword));
        confirmPassword = ((EditText) hasViews.internalFindViewById(R.id.changePasswordConfirmPassword));
        changePasswordButton = ((Button) hasViews.internalFindViewById(R.id.changePasswordChangePasswordButton));
        cancelButton = ((Button) hasViews.internalFindViewById(R.id.changePasswordCancelButton));
        {
            // Listeners are attached only when the button exists in the layout, so a missing id
            // leaves the field null without throwing.
            if (changePasswordButton!= null) {
                changePasswordButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onChangePasswordClick();
                    }

                }
                );
            }
        }
        {
            if (cancelButton!= null) {
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onCancelButtonClick();
                    }

                }
                );
            }
        }
        // Runs last so the theme is applied to a container that has just been bound.
        afterViewsChangePasswordDialog();
    }

    @Override
    protected void enableChangePasswordButton() {
        // Posts the call to the main thread with no delay, so the super method touches the button
        // on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ChangePasswordDialog_.super.enableChangePasswordButton();
            }
        }
        , 0L);
    }

    @Override
    protected void changePassword() {
        // Queues the real changePassword on the background executor and returns at once, so the
        // click handler does not block.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    ChangePasswordDialog_.super.changePassword();
                } catch (Throwable e) {
                    // Any throwable from the task is handed to the default uncaught-exception
                    // handler instead of being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

}
