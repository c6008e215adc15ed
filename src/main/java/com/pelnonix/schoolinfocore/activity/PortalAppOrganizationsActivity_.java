/*
 * Extends PortalAppOrganizationsActivity with the wiring it relies on. onCreate fills the service
 * and adapter fields and the title extra before the parent's onCreate runs. After that, each
 * setContentView call looks up the view fields and calls afterViewsPortalAppOrganizationsActivity.
 * showProgress, hideProgress and removeOrganizationDone are handed to the main thread, while
 * removeOrganization runs on a background executor. The nested IntentBuilder_ builds the launching
 * Intent, with an optional title extra, and starts it from a support fragment, a platform fragment
 * or a context.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.SavedOrganizationAdapter_;
import com.pelnonix.schoolinfocore.service.AppIconService_;
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService_;
import com.pelnonix.schoolinfocore.service.StartupService_;
import com.pelnonix.schoolinfocore.service.Toaster_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PortalAppOrganizationsActivity_
    extends PortalAppOrganizationsActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Extra key shared by injectExtras_ and IntentBuilder_.title, so the value the builder writes
     * is the one read back into title.
     */
    public final static String TITLE_EXTRA = "title";
    /**
     * Notifier owned by this instance; onViewChanged is registered on it during init_ and fired
     * after each setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes onViewChangedNotifier_ the current notifier so the registerOnViewChangedListener
        // call in init_ lands on it; the previous notifier is restored once the parent's onCreate
        // has returned.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection must come before super.onCreate so the parent's onCreate, and any
        // setContentView it makes, already see the services and the title.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's expected view type decides T, so a wrong type fails only
        // where the result is used.
        return ((T) findViewById(id));
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        appIconService = AppIconService_.getInstance_(this);
        appSettingsService = AppSettingsService_.getInstance_(this);
        preferencesManager = PreferencesManager_.getInstance_(this);
        organizationAdapter = SavedOrganizationAdapter_.getInstance_(this);
        organizationManager = OrganizationManager_.getInstance_(this);
        firebaseTokenService = FirebaseTokenService_.getInstance_(this);
        restService = RestService_.getInstance_(this);
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(this);
        networkCheckerService = NetworkCheckerService_.getInstance_(this);
        appThemeService = AppThemeService_.getInstance_(this);
        startupService = StartupService_.getInstance_(this);
        toaster = Toaster_.getInstance_(this);
        injectExtras_();
        // Runs after every field above and the title extra are set, so the hook can use them;
        // views are not bound yet at this point.
        afterInjectPortalAppOrganizationsActivity();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Notifying after the layout is set is what lets onViewChanged find the views; each of the
        // three overloads does the same.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PortalAppOrganizationsActivity_.IntentBuilder_ intent(Context context) {
        return new PortalAppOrganizationsActivity_.IntentBuilder_(context);
    }

    public static PortalAppOrganizationsActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new PortalAppOrganizationsActivity_.IntentBuilder_(fragment);
    }

    public static PortalAppOrganizationsActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new PortalAppOrganizationsActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup yields null if the id is not in the current layout, and the after-views hook
        // still runs.
        organizationsList = hasViews.internalFindViewById(R.id.organizationsList);
        toolbar = hasViews.internalFindViewById(R.id.orgSelectorToolbar);
        container = hasViews.internalFindViewById(R.id.organizationSelectorMainContainer);
        containerBackground = hasViews.internalFindViewById(R.id.organizationSelectorBackground);
        progressIndicator = hasViews.internalFindViewById(R.id.orgSelectorProgress);
        afterViewsPortalAppOrganizationsActivity();
    }

    private void injectExtras_() {
        // Without extras or without the title key, title keeps its previous value rather than
        // being cleared.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(TITLE_EXTRA)) {
                title = extras_.getString(TITLE_EXTRA);
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads the extras so title follows the Intent just set, not the one the activity was
        // created with.
        injectExtras_();
    }

    @Override
    public void showProgress() {
        // The parent method is handed to UiThreadExecutor for the main thread with an empty id and
        // zero delay, so callers may invoke this from a background task.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PortalAppOrganizationsActivity_.super.showProgress();
            }

        }
        , 0);
    }

    @Override
    public void hideProgress() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PortalAppOrganizationsActivity_.super.hideProgress();
            }

        }
        , 0);
    }

    @Override
    protected void removeOrganizationDone(final int id) {
        // id is captured as final so the Runnable can pass it to the parent on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PortalAppOrganizationsActivity_.super.removeOrganizationDone(id);
            }

        }
        , 0);
    }

    @Override
    protected void removeOrganization(final int id) {
        // Runs the parent's removal off the main thread and returns at once; any Throwable is
        // passed to the default uncaught exception handler instead of being dropped inside the
        // executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PortalAppOrganizationsActivity_.super.removeOrganization(id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * The constructor used decides how startForResult launches; the fragment constructors take
     * their context from fragment.getActivity().
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<PortalAppOrganizationsActivity_.IntentBuilder_>
    {

        private Fragment fragment_;
        private android.support.v4.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PortalAppOrganizationsActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PortalAppOrganizationsActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), PortalAppOrganizationsActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Preference order is support fragment, then platform fragment, then an Activity
            // context; a plain Context cannot receive a result, so it only starts the activity and
            // requestCode goes unused.
            if (fragmentSupport_!= null) {
                // This branch passes no lastOptions.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the value under TITLE_EXTRA and returns the builder for chaining.
         */
        public PortalAppOrganizationsActivity_.IntentBuilder_ title(String title) {
            return super.extra(TITLE_EXTRA, title);
        }

    }

}
