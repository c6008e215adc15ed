/*
 * Shows the current organization's contact subscriptions in a filterable list and keeps them in
 * step with bus events. The fragment joins the event bus when constructed and leaves it in
 * onDestroy. When a subscription changes, the adapter is updated at once, a REST subscribe call is
 * sent off the UI thread, and the local newsfeed preference for the current organization is
 * switched. The REST outcome comes back through subscribeDone, which only reports failures.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.widget.ListView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ContactSubscriptionAdapter;
import com.pelnonix.schoolinfocore.event.ContactSubscriptionChangedEvent;
import com.pelnonix.schoolinfocore.event.MyAlertSettingsLoadedEvent;
import com.pelnonix.schoolinfocore.event.MyAlertsStateChangedEvent;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.model.dto.Subscription;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestException;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;
import com.pelnonix.schoolinfocore.widget.ClearableEditText;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

@EFragment(R.layout.fragment_contact_subscriptions)
public class MyContactAlertsFragment extends ContentFragmentBase {

	@Bean
	protected ContactSubscriptionAdapter contactSubscriptionAdapter;

	@Bean
	protected PreferencesManager preferencesManager;

	@Bean
	protected OrganizationManager organizationManager;

	@Bean
	protected FirebaseTokenService firebaseTokenService;

	@Bean
	protected RestService restService;

	@ViewById(R.id.contactSubscriptionFilter)
	protected ClearableEditText contactSubscriptionFilter;

	@ViewById(R.id.contactSubscriptionListView)
	protected ListView contactSubscriptionListView;

	@ViewById(R.id.contactSubscriptionFilterShadow)
	protected SiaShadowLayout contactSubscriptionFilterShadow;

	@Bean
	protected AppThemeService appThemeService;

	/**
	 * Registration happens at construction, before services and views are set in onCreate, so
	 * events can arrive while those fields are still null.
	 */
	public MyContactAlertsFragment() {
		Bus.register(this);
	}

	@TextChange(R.id.contactSubscriptionFilter)
	protected void onFilterChanged(CharSequence text) {
		// The adapter's Filter does the matching; android.widget.Filter runs the filtering
		// asynchronously and publishes the result to the list later.
		contactSubscriptionAdapter.getFilter().filter(text);
	}

	@AfterViews
	protected void afterViewsMyContactAlertsFragment() {
		contactSubscriptionListView.setAdapter(contactSubscriptionAdapter);
		appThemeService.setTheme(contactSubscriptionFilterShadow);
	}

	@Subscribe
	public void onSubscriptionChanged(ContactSubscriptionChangedEvent event) {
        // The adapter is updated before the request is sent, so the list reflects the choice
        // immediately whatever the server answers.
        contactSubscriptionAdapter.subscriptionChanged(event.getCategoryId(), event.isSubscribed());
        // For example, category 5 switched on marks 5 as subscribed in the adapter, sends
        // subscribe=true for 5 to the current organization, and enables category 5 in the
        // preferences.
        subscribe(event.getCategoryId(), event.isSubscribed());
        // The preference is changed right away and is not rolled back if the REST call later
        // fails.
        if (event.isSubscribed()) {
            preferencesManager.enableNewsfeedCategory(organizationManager.getCurrentOrgId(), event.getCategoryId());
        } else {
            preferencesManager.disableNewsfeedCategory(organizationManager.getCurrentOrgId(), event.getCategoryId());
        }
    }

	@Subscribe
	public void onMyAlertSettingsLoaded(MyAlertSettingsLoadedEvent event) {
		MyAlerts alertSettings = event.getAlertSettings();
		contactSubscriptionAdapter.setMyAlerts(alertSettings);
	}

	@Subscribe
	public void onMyAlertsStateChanged(MyAlertsStateChangedEvent event) {
		// Guards against events delivered before the adapter has been injected, which can happen
		// because the bus registration is made in the constructor.
		if (contactSubscriptionAdapter == null) {
			return;
		}
		// Only a switch to disabled reaches the adapter, which then receives false; an enabled
		// event leaves the list as it is.
		if (!event.isEnabled()) {
			contactSubscriptionAdapter.setAllEnabled(event.isEnabled());
		}
	}

	@Background
	protected void subscribe(int categoryId, boolean subscribe) {
		// Stays null when the call throws, which subscribeDone treats as nothing more to do.
		ApiOperationResult result = null;
		Subscription subscription = new Subscription();
		subscription.setCategoryId(categoryId);
		// The device is identified to the server by the token from FirebaseTokenService.
		subscription.setDeviceId(firebaseTokenService.getToken());
		subscription.setSubscribe(subscribe);
		try {
			// The progress indicator is shown before the network call; the finally block below
			// always hides it again.
			ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);
			result = restService.instance().subscribe(
					organizationManager.getCurrentOrgId(), subscription);
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showMessage(mainActivity, mainActivity.getString(R.string.something_went_wrong_try_again));
		}catch (RestException e) {
			Utils.showMessage(mainActivity, e.getMessage());
		}
		finally {
			// The progress indicator is hidden even when the call throws. In that case result
			// stays null, and subscribeDone returns; the catch above has shown the message.
			ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
		}

		// Called whatever the outcome, so the UI-thread step always runs after the request.
		subscribeDone(result);
	}

	@UiThread
	protected void subscribeDone(ApiOperationResult result) {
		// Hides progress again on the UI thread after the background step's finally block has
		// already hidden it.
		ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
		if (result == null) {
			return;
		}

		// A successful result needs no further action; only a failed one shows the server's
		// message.
		if (!result.isSuccess()) {
			Utils.showMessage(mainActivity, result.getMessage());
			return;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistered after the parent's onDestroy, ending the bus subscription made in the
		// constructor.
		Bus.unregister(this);
	}

}
