/*
 * Lets the user turn alerts on or off for the current organization and subscribe to single news
 * categories, keeping a local preference and the server subscription in step. The main switch
 * stores its state in PreferencesManager, posts MyAlertsStateChangedEvent when that state changes,
 * and calls subscribe; the category adapter calls back through subscriptionChanged. Each subscribe
 * runs in the background, then subscribeDone on the UI thread re-runs checkIfSubscribed, whose
 * answer sets the switch. Bus events supply the MyAlerts settings and toggle whether progress is
 * shown, and several quick taps on the switch label open a dialog showing the device token.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.NewsfeedCategorySubscriptionAdapter;
import com.pelnonix.schoolinfocore.event.MyAlertSettingsLoadedEvent;
import com.pelnonix.schoolinfocore.event.MyAlertsLoadingEnabledChangedEvent;
import com.pelnonix.schoolinfocore.event.MyAlertsStateChangedEvent;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.BoolResult;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.model.dto.Subscription;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestException;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.CheckedChange;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

@SuppressWarnings({"WeakerAccess", "unused"})
@EFragment(R.layout.fragment_my_alerts)
public class MyAlertsFragment extends ContentFragmentBase implements NewsfeedCategorySubscriptionAdapter.NewsfeedCategorySubscriptionChangedListener {

    @ViewById(R.id.myAlertsContainer)
    protected RelativeLayout myAlertsContainer;
    @ViewById(R.id.myAlertsEnableContainer)
    protected SiaShadowLayout myAlertsEnableContainer;
    @ViewById(R.id.myAlertsEnable)
    protected Switch myAlertsEnable;
    @ViewById(R.id.myAlertsEnableLabel)
    protected TextView myAlertsEnableLabel;

    @ViewById(R.id.myAlertsCategoriesContainer)
    protected SiaShadowLayout myAlertsCategoriesContainer;
    @ViewById(R.id.myAlertsCategories)
    protected ListView myAlertsCategories;

    @ViewById(R.id.myAlertsCategoryInfoText)
    protected TextView categoryInfoText;


    @Bean
    protected Toaster toaster;
    @Bean
    protected RestService restService;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected NewsfeedCategorySubscriptionAdapter categorySubscriptionAdapter;
    @Bean
    protected FirebaseTokenService firebaseTokenService;
    // Kept in a field so the dialog's button handlers can dismiss it; it is replaced each time the
    // dialog is built.
    private AlertDialog myDeviceIdDialog;
    private int tapCount;
    private MyAlerts myAlerts;
    private boolean loaded = false;
    // Last switch state handled by enableClick; a checked-change that matches it is ignored.
    private boolean mainSwitchState = false;
    // Read by the background methods checkIfSubscribed and subscribe; when it is false, no
    // progress show or hide broadcasts are sent.
    private volatile boolean canShowLoading = true;

    public MyAlertsFragment() {
        // Registering in the constructor lets settings events arrive before the views exist;
        // onDestroy unregisters.
        Bus.register(this);
    }

    @CheckedChange(R.id.myAlertsEnable)
    protected void enableClick() {
        // isShown() skips changes while the switch is not visible on screen, and the comparison
        // skips a callback for a state already handled.
        if (myAlertsEnable.isShown() && mainSwitchState != myAlertsEnable.isChecked()) {
            mainSwitchState = myAlertsEnable.isChecked();
            setCategoryInfoText(mainSwitchState);
            // The preference is written and the event is posted only when the stored value
            // differs, but subscribe runs either way so the server follows the switch.
            if (preferencesManager.isMyAlertsEnabled(organizationManager.getCurrentOrgId()) != mainSwitchState) {
                preferencesManager.setMyAlertEnabled(organizationManager.getCurrentOrgId(), mainSwitchState);
                Bus.post(new MyAlertsStateChangedEvent(mainSwitchState));
            }
            // With a null category no category id is set on the Subscription, so the request is
            // for the main switch.
            subscribe(mainSwitchState, null);
        }
    }

    @AfterInject
    protected  void afterInjectMyAlertsFragment() {
        categorySubscriptionAdapter.setSubscriptionChangedListener(this);
        // myAlerts may still be null here; onMyAlertSettingsLoaded passes the settings on once the
        // event arrives.
        categorySubscriptionAdapter.setMyAlerts(myAlerts);
    }

    private void resetTapCount() {
        tapCount = 0;
    }

    @Subscribe
    public void onMyAlertSettingsLoaded(MyAlertSettingsLoadedEvent event) {
        myAlerts = event.getAlertSettings();
        categorySubscriptionAdapter.setMyAlerts(myAlerts);
    }

    @UiThread
    protected void setCategoryInfoText(boolean checkState){
        // Returns silently when the text view is not bound, since this call is posted to the UI
        // thread and may run without a view.
        if(categoryInfoText == null) return;
        if (checkState) {
            categoryInfoText.setText(R.string.news_category_info_text_alerts_on);
        } else {
            categoryInfoText.setText(R.string.news_category_info_text_alerts_off);
        }
    }

    @AfterViews
    protected void afterViewsMyAlertsFragment() {
        // The switch starts from the stored preference; the server's answer from checkIfSubscribed
        // may change it later.
        final boolean myAlertsEnabled = preferencesManager.isMyAlertsEnabled(organizationManager.getCurrentOrgId());
        myAlertsEnable.setChecked(myAlertsEnabled);
        setCategoryInfoText(myAlertsEnabled);
        myAlertsCategories.setAdapter(categorySubscriptionAdapter);

        // Check the subscription state only once per fragment instance
        if(!loaded) {
            loaded = true;
            checkIfSubscribed();
        }
        // Repeated quick taps on the label open a dialog showing the device token
        myAlertsEnableLabel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The first tap posts a reset that fires 2 s later whatever follows. With taps
                // from 0.0 to 1.5 s, taps one to five raise the count to 5 and the sixth opens the
                // dialog.
                if (tapCount > 4) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity);
                    builder.setTitle("Your device id");
                    // The token is read from FirebaseTokenService when the dialog is built.
                    builder.setMessage(firebaseTokenService.getToken());
                    builder.setCancelable(false);

                    builder.setNegativeButton(getString(R.string.Ok),  new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            myDeviceIdDialog.dismiss();
                        }
                    });
                    builder.setNeutralButton("Copy", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ClipboardManager clipboard = (ClipboardManager) mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                            ClipData clip = ClipData.newPlainText("label", firebaseTokenService.getToken());
                            clipboard.setPrimaryClip(clip);
                            toaster.showToast("Your device ID has been copied to the clipboard.");
                            myDeviceIdDialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("Email", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The subject joins organization name and id, e.g. name School and id
                            // 12 give "My Device ID - School (#12)".
                            Utils.sendMail(mainActivity,
                                    organizationManager.getAppSettings().getAboutInfo().getInfoEmail(),
                                    String.format("My Device ID - %s (#%d)",
                                            organizationManager.getAppSettings().getOrganizationName(),
                                            organizationManager.getCurrentOrgId()),
                                    firebaseTokenService.getToken());
                            myDeviceIdDialog.dismiss();
                        }
                    });
                    myDeviceIdDialog = builder.create();
                    myDeviceIdDialog.show();
                    // The count starts over after the dialog opens, so the full run of quick taps
                    // is needed again.
                    tapCount = 0;
                } else {
                    tapCount++;
                    // new Handler() binds to the current looper; click handlers run on the main
                    // thread, so the reset runs there too.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            resetTapCount();
                        }
                    }, 2000);
                }
            }
        });
        // Both shadow containers take the current theme once the views are bound.
        appThemeService.setTheme(myAlertsEnableContainer);
        appThemeService.setTheme(myAlertsCategoriesContainer);
    }

    @Background
    protected void checkIfSubscribed() {
        if(canShowLoading)
            ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);
        // When subscribed, checkIfSubscribedDone hides the progress on the UI thread
        boolean hideProgress = true;
        try {
            // A blocking network call, which is allowed here because @Background runs it off the
            // UI thread.
            BoolResult res = restService.instance().isSubscribed(organizationManager.getCurrentOrgId(), firebaseTokenService.getToken());
            checkIfSubscribedDone(res.isResult());
            hideProgress = !res.isResult();
        } catch (RestException e) {
            // A RestException message is shown to the user and other exceptions are only logged;
            // in both cases hideProgress stays true, so the finally block hides the progress.
            Utils.showMessage(mainActivity, e.getMessage());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if(hideProgress && canShowLoading)
                ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
        }
    }


    @UiThread
    protected void checkIfSubscribedDone(boolean isSub) {
        if(canShowLoading)
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
        // paused comes from the base class; while it is set, the switch is left untouched.
        if(paused)
            return;
        // setChecked runs only on a mismatch. The change fires enableClick, which may save the
        // preference and send another subscribe for the new state.
        if(myAlertsEnable != null && myAlertsEnable.isChecked() != isSub) {
            myAlertsEnable.setChecked(isSub);
        }

    }

    @Background
    protected void subscribe(boolean subscribe, Integer categoryId) {
        ApiOperationResult result = null;
        // Each call builds a fresh Subscription with the current device token; the subscribe flag
        // says whether to join or leave.
        Subscription subscription = new Subscription();
        subscription.setDeviceId(firebaseTokenService.getToken());
        subscription.setSubscribe(subscribe);
        if(categoryId != null) {
            subscription.setCategoryId(categoryId);
        }

        // On success the progress stays until the following subscription check finishes
        boolean hideProgress = true;
        try {
            if(canShowLoading)
                ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);
            result = restService.instance().subscribe(organizationManager.getCurrentOrgId(), subscription);
            // If an exception is thrown, result stays null and subscribeDone says the change failed.
            hideProgress = !result.isSuccess();
        } catch (RestException e) {
            e.printStackTrace();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if(hideProgress && canShowLoading)
                ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
        }
        // Called after the finally block on every path, with null when the request threw.
        subscribeDone(result);
    }


    @UiThread
    protected void subscribeDone(ApiOperationResult result) {
        // While paused, only the progress left open by a successful request is hidden, because the
        // follow-up checkIfSubscribed that would hide it is skipped.
        if(paused) {
            if(result != null && result.isSuccess() && canShowLoading)
                ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
            return;
        }
        if(result == null) {
            toaster.showToast(R.string.something_went_wrong_try_again);
            return;
        }
        if(result.isSuccess()) {
            // A fresh check makes the switch reflect what the server now reports, and this check
            // also hides the progress that subscribe left open.
            checkIfSubscribed();
        }
        else {
            toaster.showToast("Subscription error: " + result.getMessage());
        }
    }

    @Override
    public void subscriptionChanged(int categoryId, boolean subscribed) {
        // Category toggles from the adapter use the same background call, with the category id
        // set.
        subscribe(subscribed, categoryId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in the constructor, so a destroyed fragment stops receiving
        // events.
        Bus.unregister(this);
    }

    @Subscribe
    public void onMyAlertsLoadingEnabledChanged(MyAlertsLoadingEnabledChangedEvent event) {
        // Controls all the progress broadcasts in this fragment from the next check on.
        this.canShowLoading = event.isEnabled();
    }

}
