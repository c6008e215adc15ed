/*
 * Extends MainActivity to fill in its dependencies, views and intent extras, and to move some
 * calls onto the UI thread or a background thread. onCreate installs this activity's notifier and
 * runs init_, which fetches the service singletons, reads the extras and calls
 * afterInjectMainActivity, before the parent's onCreate runs. Each later setContentView fires
 * onViewChanged, which binds the layout views and the drawer fragment and then calls
 * afterViewsMainActivity. setIntent reads the extras again, so a new intent updates orgId, newsId
 * and specialNotificationId. The nested IntentBuilder_ builds a starting intent whose extras use
 * the same keys.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.db.ContentRepository_;
import com.pelnonix.schoolinfocore.fragment.NavigationDrawerFragment;
import com.pelnonix.schoolinfocore.infrastructure.FileService_;
import com.pelnonix.schoolinfocore.infrastructure.ShareDialogFactory_;
import com.pelnonix.schoolinfocore.infrastructure.SubscriptionService_;
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.CanceledOrgDialogFactory_;
import com.pelnonix.schoolinfocore.service.ContentCheckerService_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.LogoutService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PasswordDialogFactory_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.ReachUrlService_;
import com.pelnonix.schoolinfocore.service.ResourceViewerService_;
import com.pelnonix.schoolinfocore.service.RestService_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.web.WebService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Keys read by injectExtras_; the builder setters below repeat these literal strings, so
     * renaming a key means changing both places.
     */
    public final static String ORG_ID_EXTRA = "orgId";
    public final static String NEWS_ID_EXTRA = "newsId";
    public final static String SPECIAL_NOTIFICATION_ID_EXTRA = "specialNotificationId";
    /**
     * Holds the listeners registered during init_ and is fired by each setContentView override.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped in before init_ so that registerOnViewChangedListener attaches
        // this activity to its own notifier. The previous one is restored after super.onCreate so
        // that objects built later do not register here.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so services and extras are already set when the
        // parent's onCreate code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Listener registration comes first, then the singletons, then the extras, so
     * afterInjectMainActivity sees every field already filled.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        webService = WebService_.getInstance_(this);
        contentCheckerService = ContentCheckerService_.getInstance_(this);
        organizationManager = OrganizationManager_.getInstance_(this);
        appSettingsService = AppSettingsService_.getInstance_(this);
        firebaseTokenService = FirebaseTokenService_.getInstance_(this);
        preferencesManager = PreferencesManager_.getInstance_(this);
        shareDialogFactory = ShareDialogFactory_.getInstance_(this);
        contentRepository = ContentRepository_.getInstance_(this);
        reachUrlService = ReachUrlService_.getInstance_(this);
        appThemeService = AppThemeService_.getInstance_(this);
        networkCheckerService = NetworkCheckerService_.getInstance_(this);
        restService = RestService_.getInstance_(this);
        fileService = FileService_.getInstance_(this);
        toaster = Toaster_.getInstance_(this);
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(this);
        logoutService = LogoutService_.getInstance_(this);
        resourceViewerService = ResourceViewerService_.getInstance_(this);
        passwordDialogFactory = PasswordDialogFactory_.getInstance_(this);
        canceledOrgDialogFactory = CanceledOrgDialogFactory_.getInstance_(this);
        subscriptionService = SubscriptionService_.getInstance_(this);
        injectExtras_();
        supportRequestWindowFeature(2);
        afterInjectMainActivity();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // The notification comes after the parent has installed the layout so that onViewChanged
        // finds views in it. Each call rebinds every view field, and the same holds for the other
        // two overloads.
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

    /**
     * Typical use is MainActivity_.intent(context).orgId(5).start(), which puts the extra that
     * injectExtras_ later reads into orgId.
     */
    public static MainActivity_.IntentBuilder_ intent(Context context) {
        return new MainActivity_.IntentBuilder_(context);
    }

    public static MainActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new MainActivity_.IntentBuilder_(fragment);
    }

    public static MainActivity_.IntentBuilder_ intent(android.support.v4.app.Fragment supportFragment) {
        return new MainActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up by id in the current content. A layout without that id leaves
        // the field null, and a view of another type throws ClassCastException.
        mainActivityProgress = ((LinearLayout) hasViews.internalFindViewById(R.id.mainActivityProgress));
        container = ((FrameLayout) hasViews.internalFindViewById(R.id.container));
        mainActivityBackground = ((ImageView) hasViews.internalFindViewById(R.id.mainActivityBackground));
        appToolbar = ((Toolbar) hasViews.internalFindViewById(R.id.appToolbar));
        toolbarContainer = ((AppBarLayout) hasViews.internalFindViewById(R.id.appToolbarContainer));
        drawerLayout = ((DrawerLayout) hasViews.internalFindViewById(R.id.drawer_layout));
        // The drawer fragment comes from the support fragment manager, not the view tree. It must
        // already be attached by now, or the field is null.
        navigationDrawerFragment = ((NavigationDrawerFragment) findSupportFragmentById(R.id.navigation_drawer));
        afterViewsMainActivity();
    }

    private android.support.v4.app.Fragment findSupportFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

    /**
     * Each field changes only when its key is present, so absent keys keep earlier values,
     * including values from a previous intent when this runs from setIntent. newsId and
     * specialNotificationId are read as serializable Integers and can end up null; a non-Integer
     * value under those keys throws ClassCastException.
     */
    private void injectExtras_() {
        // getExtras is null for an intent with no extras, and then no field changes.
        Bundle extras_ = getIntent().getExtras();
        if (extras_!= null) {
            if (extras_.containsKey(ORG_ID_EXTRA)) {
                orgId = extras_.getInt(ORG_ID_EXTRA);
            }
            if (extras_.containsKey(NEWS_ID_EXTRA)) {
                newsId = ((Integer) extras_.getSerializable(NEWS_ID_EXTRA));
            }
            if (extras_.containsKey(SPECIAL_NOTIFICATION_ID_EXTRA)) {
                specialNotificationId = ((Integer) extras_.getSerializable(SPECIAL_NOTIFICATION_ID_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        // The parent stores the intent first, so getIntent inside injectExtras_ returns the new
        // one.
        super.setIntent(newIntent);
        injectExtras_();
    }

    @Override
    public void showProgress() {
        // Posts the parent's showProgress to the UI thread with zero delay, so background code
        // such as the tasks below can call it. The caller does not wait, so the change may not be
        // visible when this returns.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                MainActivity_.super.showProgress();
            }
        }, 0);
    }

    @Override
    public void hideProgress() {
        // Same UI-thread posting as showProgress; the caller does not wait.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                MainActivity_.super.hideProgress();
            }
        }, 0);
    }

    @Override
    public void showToolbar() {
        // Same UI-thread posting as showProgress.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                MainActivity_.super.showToolbar();
            }
        }, 0);
    }

    @Override
    public void hideToolbar() {
        // Same UI-thread posting as showProgress.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                MainActivity_.super.hideToolbar();
            }
        }, 0);
    }

    @Override
    public void enableMenu() {
        // Same UI-thread posting; the menu state changes after this method returns.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                MainActivity_.super.enableMenu();
            }
        }, 0);
    }

    @Override
    public void disableMenu() {
        // Same UI-thread posting; the menu state changes after this method returns.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                MainActivity_.super.disableMenu();
            }
        }, 0);
    }

    @Override
    public void setTitle(final CharSequence title) {
        // title is final so the posted runnable can read it after this method returns.
        UiThreadExecutor.runTask("", new Runnable() {


            public void run() {
                MainActivity_.super.setTitle(title);
            }
        }, 0);
    }

    @Override
    protected void checkMyAlertsSettings() {
        // Runs the parent's check on BackgroundExecutor's threads, so it must not touch views
        // directly and the caller returns at once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    MainActivity_.super.checkMyAlertsSettings();
                } catch (Throwable e) {
                    // Any Throwable is passed to the default uncaught-exception handler so it is
                    // not swallowed inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    protected void checkAppSettings() {
        // Same background execution and error handling as checkMyAlertsSettings.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            public void execute() {
                try {
                    MainActivity_.super.checkAppSettings();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Each constructor sets at most one of the two fragment fields. startForResult uses that field
     * to choose which component starts the activity and receives the result.
     */
    public static class IntentBuilder_
        extends ActivityIntentBuilder<MainActivity_.IntentBuilder_>
    {

        private android.support.v4.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        public IntentBuilder_(Context context) {
            super(context, MainActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(android.support.v4.app.Fragment fragment) {
            super(fragment.getActivity(), MainActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // The returned PostActivityStarter wraps the context for follow-up calls made after
            // the start.
            return new PostActivityStarter(context);
        }

        /**
         * Stores the id as an int under the key that injectExtras_ reads with getInt.
         */
        public MainActivity_.IntentBuilder_ orgId(int orgId) {
            return super.extra("orgId", orgId);
        }

        /**
         * The Integer is stored as a serializable extra. Passing null still adds the key, so
         * injectExtras_ then sets newsId to null.
         */
        public MainActivity_.IntentBuilder_ newsId(Integer newsId) {
            return super.extra("newsId", newsId);
        }

        /**
         * Same as newsId: a null value still adds the key and makes specialNotificationId null on
         * the receiving side.
         */
        public MainActivity_.IntentBuilder_ specialNotificationId(Integer specialNotificationId) {
            return super.extra("specialNotificationId", specialNotificationId);
        }

    }

}
