/*
 * Shows one contact's details: a header with name, title, organization, image and action buttons,
 * an HTML bio in a WebView, an optional map tab and an alerts tab listing newsfeed categories the
 * user can subscribe to. The contact is either handed in through setContact or found by contactId
 * in the ContentManager tree when the views are bound; then the tabs, the header and the bio are
 * built, and the alerts are fetched on a background thread, which adds the alerts tab back on the
 * UI thread. Subscription toggles from the adapter go to a background REST call, and the result is
 * handled on the UI thread and posted on the Bus. The save-contact menu item checks contact
 * permissions, loads the image through Glide and inserts a raw contact with its data rows in one
 * batch. Lifecycle callbacks are forwarded to the MapView, and the fragment listens on the Bus
 * only between onResume and onPause.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.MapView;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ContactNewsfeedCategorySubscriptionAdapter;
import com.pelnonix.schoolinfocore.adapter.NewsfeedCategorySubscriptionAdapter;
import com.pelnonix.schoolinfocore.event.ContactSubscriptionChangedEvent;
import com.pelnonix.schoolinfocore.event.FadeInMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.event.FadeOutMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.event.OpenFragmentEvent;
import com.pelnonix.schoolinfocore.event.content.ContactsChangedEvent;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.model.dto.Subscription;
import com.pelnonix.schoolinfocore.model.dto.v2.ContactDataNode;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.RestException;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.DataNodeUtils;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.TabUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.AnimatedTabHostListener;
import com.pelnonix.schoolinfocore.view.MapInfoWindow;
import com.pelnonix.schoolinfocore.view.MapInfoWindow_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;
import com.pelnonix.schoolinfocore.view.WebViewHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment for all contact details, title, address, phone, etc.
 */
@EFragment(R.layout.fragment_contact_details)
public class ContactDetailsFragment extends ContentFragmentBase implements NewsfeedCategorySubscriptionAdapter.NewsfeedCategorySubscriptionChangedListener, GoogleMap.OnMapLoadedCallback {

    /**
     * AndroidAnnotations injects these beans before the views are bound, so they are usable from
     * afterViewsContactDetailsFragment on.
     */
    @Bean protected OrganizationManager organizationManager;
    @Bean protected ContentManager contentManager;
    @Bean protected Toaster toaster;
    @Bean protected AppThemeService appThemeService;
    @Bean protected RestService restService;
    @Bean protected NetworkCheckerService networkCheckerService;
    @Bean protected ContactNewsfeedCategorySubscriptionAdapter contactCategorySubscriptionAdapter;
    @Bean protected FirebaseTokenService firebaseTokenService;

    @ViewById(R.id.contactDetailsHeaderContainer) protected SiaShadowLayout contactDetailsHeaderContainer;
    @ViewById(R.id.contactDetailsCategoriesListContainer) protected SiaShadowLayout contactDetailsCategoriesListContainer;
    @ViewById(R.id.bioWebViewWrapper) protected SiaShadowLayout bioWrapper;
    @ViewById(R.id.contactDetailsButtonPhone) protected ImageButton contactDetailsButtonPhone;
    @ViewById(R.id.contactDetailsButtonEmail) protected ImageButton contactDetailsButtonEmail;
    @ViewById(R.id.contactDetailsButtonWeb) protected ImageButton contactDetailsButtonWeb;
    @ViewById(R.id.contactDetailsButtonFacebook) protected ImageButton contactDetailsButtonFacebook;
    @ViewById(R.id.contactDetailsButtonTwitter) protected ImageButton contactDetailsButtonTwitter;
    @ViewById(R.id.contactDetailsImage) protected ImageView contactDetailsImage;
    @ViewById(R.id.contactDetailsName) protected TextView contactDetailsName;
    @ViewById(R.id.contactDetailsExtension) protected TextView contactDetailsExtension;
    @ViewById(R.id.contactDetailsTitle) protected TextView contactDetailsTitle;
    @ViewById(R.id.contactDetailsOrganizationName) protected TextView contactDetailsOrganizationName;
    @ViewById(R.id.contactDetailsCategoriesList) protected ListView contactDetailsCategoriesList;
    @ViewById(R.id.bioWebView) protected WebView bioWebView;
    @ViewById(R.id.contactDetailsMapTab) protected LinearLayout contactDetailsMapTab;
    @ViewById(R.id.contactDetailsContainer) protected LinearLayout contactDetailsContainer;

    /**
     * True when the contact has a non-zero latitude or longitude; set in setupTabHost and read by
     * the alerts setup, the map callback and every MapView lifecycle forward.
     */
    private boolean hasMap;

    /**
     * Written by loadMyAlerts on a background thread and read by loadMyAlertsFinished on the UI
     * thread, which runs only after the write.
     */
    private MyAlerts myAlerts;
    private TabHost tabHost;
    /**
     * When still null after the views are bound, it is looked up by contactId; if it stays null,
     * nothing past that point is set up.
     */
    private ContactDataNode contact;

    /**
     * Created only when hasMap is true, so it stays null for contacts without coordinates; the
     * lifecycle methods check for that.
     */
    private MapView contactDetailsMapView;
    private GoogleMap googleMap;
    /**
     * Matched in onRequestPermissionsResult to recognise the save-contact permission request.
     */
    private static final int CONTACT_READ_PERMISSION_REQUEST_CODE = 1;
    private TabWidget tabs;
    /**
     * Kept from onCreate because the MapView is created later, when the views are bound, and its
     * onCreate needs this bundle to restore its state.
     */
    private Bundle savedInstanceState;

    /**
     * A contact set here takes precedence: afterViewsContactDetailsFragment looks up contactId
     * only while this field is null.
     */
    public void setContact(ContactDataNode contact) {
        this.contact = contact;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    protected boolean hasOptionsMenuInternal() {
        return true; // Has options menu which creates Save To Contacts button
    }

    /**
     * Runs on a background thread. If the REST call throws, the trace is printed and
     * loadMyAlertsFinished is never called, so no alerts tab is added and the categories section
     * keeps the visibility set when the views were bound.
     */
    @Background
    protected void loadMyAlerts() {
        try {
            myAlerts = restService.instance().getMyAlerts(organizationManager.getCurrentOrgId());
            loadMyAlertsFinished();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Runs on the UI thread and does nothing once the fragment is paused. Tab order matters: with
     * a map, setupTabHost already added the main and map tabs, so alerts becomes the third tab;
     * without one, the main tab is added here first so that alerts is second.
     */
    @UiThread
    protected void loadMyAlertsFinished() {
        if (paused) {
            return;
        }

        contactCategorySubscriptionAdapter.setMyAlerts(myAlerts);
        // If there are no categories or not signed in, hide the categories+alerts section
        if (contactCategorySubscriptionAdapter.getCount() > 0 && !StringUtils.isNullOrEmpty(firebaseTokenService.getToken())) {
            // The signed-in check is repeated here because this runs asynchronously, after the
            // container's visibility was first set.
            contactDetailsCategoriesListContainer.setVisibility(View.VISIBLE);

            // If there was no map, that tab was not added yet
            if (!hasMap) {
                addMainTab();
            }

            // The tab's content is the alerts layout, which already sits in the fragment layout;
            // only its indicator is created here.
            TabHost.TabSpec tabAlerts = tabHost.newTabSpec("AlertsTab");
            tabAlerts.setContent(R.id.contactDetailsAlertsTab);
            Drawable drawable = ContextCompat.getDrawable(mainActivity, R.drawable.bb_alert);
            drawable.setColorFilter(organizationManager.getAppTheme().getBottomBarTintColor(), PorterDuff.Mode.SRC_IN);
            tabAlerts.setIndicator("", drawable);
            tabHost.addTab(tabAlerts);

            // Tab colors are applied again after the new tab is added so that its indicator also
            // gets the theme colors.
            TabUtils.setTabColors(tabHost, organizationManager.getAppTheme());
            tabs.setVisibility(View.VISIBLE);
        } else {
            contactDetailsCategoriesListContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Order matters: the contact must be resolved before anything else, and setupTabHost must run
     * before loadMyAlerts, because the alerts callback uses tabHost and hasMap.
     */
    @AfterViews
    protected void afterViewsContactDetailsFragment() {
        if (paused) {
            return;
        }

        if (contact == null) {
            // Falls back to searching the cached contact tree for contactId.
            List<ContactDataNode> dataNodeContacts = contentManager.getContacts(false);
            setContactById(dataNodeContacts);
        }

        if (contact == null) {
            return;
        }

        setupTabHost();
        setupContactView();
        setupBioWebView();

        // Set up the categories + alerts section below the contact data
        contactCategorySubscriptionAdapter.setContactId(contact.getNodeId());
        contactCategorySubscriptionAdapter.setSubscriptionChangedListener(this);
        contactDetailsCategoriesList.setAdapter(contactCategorySubscriptionAdapter);
        // Started before the signed-in check below; loadMyAlertsFinished checks the token again on
        // its own before showing anything.
        loadMyAlerts();

        // Hide categories+alerts if not signed in
        if (StringUtils.isNullOrEmpty(firebaseTokenService.getToken())) {
            contactDetailsCategoriesListContainer.setVisibility(View.GONE);
        } else {
            appThemeService.setTheme(contactDetailsCategoriesListContainer);
        }

        appThemeService.setTheme(contactDetailsHeaderContainer);

        // The same theme button color tints all five action buttons, whether they end up visible
        // or not.
        int color = organizationManager.getAppTheme().getButtonColor();
        contactDetailsButtonPhone.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        contactDetailsButtonEmail.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        contactDetailsButtonWeb.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        contactDetailsButtonFacebook.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        contactDetailsButtonTwitter.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Used only when no contact was set directly; it keeps its default of 0 if never set.
     */
    private int contactId;

    public void setContactId(int contactId) {
        this.contactId = contactId;
    }

    // Lookup the contact by id in the passed list
    // This can be called recursively if the list contains groups
    private void setContactById(List<ContactDataNode> dataNodeContacts) {
        if (dataNodeContacts == null) {
            return;
        }

        for (ContactDataNode dataNode : dataNodeContacts) {
            if (dataNode.isLeaf()) {
                if (dataNode.getNodeId() == contactId) {
                    contact = dataNode;
                    return;
                }
            } else {
                setContactById(dataNode.getChildren());
            }
        }
    }

    /**
     * Reads the coordinates to decide whether there is a map. For example, latitude 0.0 and
     * longitude 12.5 gives hasMap true, while both 0.0 gives false, and then no map tab or MapView
     * is created. The tab bar is made visible here or in loadMyAlertsFinished.
     */
    private void setupTabHost() {
        if (paused) {
            return;
        }

        tabHost = contactDetailsContainer.findViewById(android.R.id.tabhost);
        // A TabHost used outside a TabActivity must have setup() called before any tab is added.
        tabHost.setup();
        tabs = tabHost.findViewById(android.R.id.tabs);
        appThemeService.setBottomBarBackground(tabs);

        hasMap = contact.getLatitude() != 0.0 || contact.getLongitude() != 0.0;

        // Only add the tab for the map if map coords are set
        if (hasMap) {
            addMainTab();

            TabHost.TabSpec tabLocation = tabHost.newTabSpec("MapTab");
            tabLocation.setContent(R.id.contactDetailsMapTab);
            Drawable drawable = ContextCompat.getDrawable(mainActivity, R.drawable.bb_globe);
            drawable.setColorFilter(organizationManager.getAppTheme().getBottomBarTintColor(), PorterDuff.Mode.SRC_IN);
            tabLocation.setIndicator("", drawable);
            tabHost.addTab(tabLocation);

            setupMapView();
            TabUtils.setTabColors(tabHost, organizationManager.getAppTheme());
            tabs.setVisibility(View.VISIBLE);
        }

        // On every tab change, the inner listener reapplies the theme colors so that the selected
        // tab's styling follows the selection.
        tabHost.setOnTabChangedListener(new AnimatedTabHostListener(tabHost, new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                TabUtils.setTabColors(tabHost, organizationManager.getAppTheme());
            }
        }));
    }

    /**
     * Called from setupTabHost when there is a map, or from loadMyAlertsFinished when there is
     * none; the hasMap checks at both callers keep the main tab from being added twice.
     */
    private void addMainTab() {
        TabHost.TabSpec tabMain = tabHost.newTabSpec("MainTab");
        tabMain.setContent(R.id.contactDetailsMainTab);
        Drawable drawable = ContextCompat.getDrawable(mainActivity, R.drawable.bb_list);
        drawable.setColorFilter(organizationManager.getAppTheme().getBottomBarTintColor(), PorterDuff.Mode.SRC_IN);
        tabMain.setIndicator("", drawable);
        tabHost.addTab(tabMain);
        TabUtils.setTabColors(tabHost, organizationManager.getAppTheme());
    }

    /**
     * The MapView is built in code and placed in the map tab. It gets onCreate with the bundle
     * kept from onCreate and is resumed right away; from then on, the fragment's lifecycle
     * overrides forward their calls while hasMap is true.
     */
    private void setupMapView() {
        if (!hasMap) {
            return;
        }

        contactDetailsMapView = new MapView(mainActivity);
        contactDetailsMapTab.addView(contactDetailsMapView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        contactDetailsMapView.onCreate(savedInstanceState);
        contactDetailsMapView.onResume();

        // Initializes the Maps API so that CameraUpdateFactory can be used later in onMapLoaded.
        MapsInitializer.initialize(mainActivity);
        contactDetailsMapView.getExtendedMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The map is stored for onMapLoaded, which adds the marker only after the map has
                // finished loading.
                ContactDetailsFragment.this.googleMap = googleMap;
                if (ContactDetailsFragment.this.googleMap != null) {
                    ContactDetailsFragment.this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);
                    ContactDetailsFragment.this.googleMap.setOnMapLoadedCallback(ContactDetailsFragment.this);
                }
            }
        });
    }

    private void setupBioWebView() {
        // getBioHtml() must not be null here, because replace is called on it before the blank
        // check; target="_blank" attributes are stripped from the HTML before it is loaded.
        String html = contact.getBioHtml().replace("target=\"_blank\"", "");

        // Hide the bio block if the contact does not have a bio
        if (StringUtils.isNullOrWhiteSpace(html)) {
            bioWrapper.setVisibility(View.GONE);
        } else {
            appThemeService.setTheme(bioWrapper);

            WebViewHelper.setSiaDefaults(bioWebView);

            bioWebView.setWebViewClient(new WebViewClient() {
                // Handle clicks on html mailto and phone urls, and open external sites in system browser
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Mailto must be the URL's scheme; tel and http match by substring anywhere in
                    // the URL, so order decides: mailto is checked before tel, and both before
                    // http. Every branch returns true, so the WebView never navigates by itself.
                    if (MailTo.isMailTo(url)) {
                        MailTo mailTo = MailTo.parse(url);
                        Intent i = Utils.getEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());

                        startActivity(i);
                        return true;
                    } else if (url.contains("tel:")) {
                        // Removes the scheme, so "tel:+15550100" becomes "+15550100".
                        String phoneNumber = url.replace("tel:", "");

                        Utils.callNumber(mainActivity, phoneNumber);
                        return true;
                    }

                    // Invalid URLs are swallowed by returning true, so the WebView neither
                    // navigates nor opens anything.
                    if (!StringUtils.isValidURL(url)) {
                        return true;
                    }

                    if (!networkCheckerService.checkNetworkAndShowToast()) {
                        return true;
                    }

                    // Only http and https links go to an external app through ACTION_VIEW; other
                    // URLs that pass isValidURL are silently dropped.
                    if (!StringUtils.isNullOrEmpty(url)) {
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }
                    return true;
                }

                // For Android > 6
                @TargetApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                    // A null request is consumed and ignored.
                    if (webResourceRequest == null) {
                        return true;
                    }

                    Uri uri = webResourceRequest.getUrl();
                    String url = uri.toString();

                    // Same handling as the string overload, using the URL taken from the request.
                    if (MailTo.isMailTo(url)) {
                        MailTo mailTo = MailTo.parse(url);
                        Intent i = Utils.getEmailIntent(mailTo.getTo(), mailTo.getSubject(), mailTo.getBody(), mailTo.getCc());

                        startActivity(i);
                        return true;
                    } else if (url.contains("tel:")) {
                        String phoneNumber = url.replace("tel:", "");

                        Utils.callNumber(mainActivity, phoneNumber);
                        return true;
                    }

                    if (!StringUtils.isValidURL(url)) {
                        return true;
                    }

                    if (!networkCheckerService.checkNetworkAndShowToast()) {
                        return true;
                    }

                    if (!StringUtils.isNullOrEmpty(url)) {
                        if (url.startsWith("http://") || url.startsWith("https://")) {
                            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        }
                    }
                    return true;
                }
            });

            WebViewHelper.loadSiaContentWithWrapper(mainActivity, bioWebView, html);
        }
    }

    /**
     * If the name is blank but the organization is set, the organization takes the name's place
     * and its own field is hidden. For example, name "" with organization "District Office" shows
     * "District Office" as both the name and the toolbar title.
     */
    private void setupContactView() {
        if (StringUtils.isNullOrWhiteSpace(contact.getName()) && !StringUtils.isNullOrWhiteSpace(contact.getOrganizationName())) {
            contactDetailsName.setText(contact.getOrganizationName());
            setToolBarTitle(contact.getOrganizationName());
            // Hide field if we used it as the contact name already
            contactDetailsOrganizationName.setVisibility(View.GONE);
        } else {
            setToolBarTitle(contact.getName());
            contactDetailsName.setText(contact.getName());
        }
        contactDetailsTitle.setText(contact.getTitle());

        // Hide organization name if organization name is empty
        if (StringUtils.isNullOrWhiteSpace(contact.getOrganizationName())) {
            contactDetailsOrganizationName.setVisibility(View.GONE);
        } else {
            contactDetailsOrganizationName.setText(contact.getOrganizationName());
        }

        // The image path is turned into a full file-resource URL before Glide loads it into the
        // header.
        SiaGlide.load(mainActivity, contactDetailsImage, UrlUtils.getFileResourceUrl(contact.getImage()));

        contactDetailsExtension.setText(contact.getPhoneExtension());

        String phone = contact.getPhoneNumber();
        String web = contact.getWebpage();
        String email = contact.getEmailAddress();
        String facebook = contact.getFacebook();
        String twitter = contact.getTwitter();

        // The phone button also stays hidden on devices that cannot place calls, even when a
        // number is present.
        if (StringUtils.isNullOrEmpty(phone) || !Utils.canMakePhoneCall(mainActivity)) {
            contactDetailsButtonPhone.setVisibility(View.GONE);
        } else {
            contactDetailsButtonPhone.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isNullOrEmpty(email)) {
            contactDetailsButtonEmail.setVisibility(View.GONE);
        } else {
            contactDetailsButtonEmail.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isNullOrEmpty(web)) {
            contactDetailsButtonWeb.setVisibility(View.GONE);
        } else {
            contactDetailsButtonWeb.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isNullOrEmpty(facebook)) {
            contactDetailsButtonFacebook.setVisibility(View.GONE);
        } else {
            contactDetailsButtonFacebook.setVisibility(View.VISIBLE);
        }

        if (StringUtils.isNullOrEmpty(twitter)) {
            contactDetailsButtonTwitter.setVisibility(View.GONE);
        } else {
            contactDetailsButtonTwitter.setVisibility(View.VISIBLE);
        }
    }

    @Click(R.id.contactDetailsButtonPhone)
    protected void contactDetailsButtonPhoneClick() {
        // The button is shown only for a non-empty number on a device that can place calls, so
        // this runs only under those conditions.
        Utils.callNumber(mainActivity, contact.getPhoneNumber());
    }

    @Click(R.id.contactDetailsButtonEmail)
    protected void contactDetailsButtonEmailClick() {
        Utils.sendMail(mainActivity, contact.getEmailAddress());
    }

    @Click(R.id.contactDetailsButtonWeb)
    protected void contactDetailsButtonWebClick() {
        // Opens the page in the app's WebFragment, with a localized title, not in an external
        // browser.
        WebFragment.openUrl(mainActivity, getString(R.string.Website), contact.getWebpage());
    }

    @Click(R.id.contactDetailsButtonFacebook)
    protected void contactDetailsButtonFacebookClick() {
        WebFragment.openUrl(mainActivity, getString(R.string.Facebook), contact.getFacebook());
    }

    @Click(R.id.contactDetailsButtonTwitter)
    protected void contactDetailsButtonTwitterClick() {
        WebFragment.openUrl(mainActivity, getString(R.string.Twitter), contact.getTwitter());
    }

    /**
     * Asks for both permissions if either one is missing; the answer arrives in
     * onRequestPermissionsResult, which starts the same save path.
     */
    @OptionsItem(R.id.actionSaveContact)
    protected void actionSaveContactSelected() {
        // READ_CONTACTS is needed because createContact first queries existing contacts for a
        // duplicate name before inserting. WRITE_CONTACTS is needed for the insert itself.
        int permissionCheck = ContextCompat.checkSelfPermission(mainActivity,
                Manifest.permission.READ_CONTACTS);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[] { Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS}, CONTACT_READ_PERMISSION_REQUEST_CODE);
        } else {
            startCreateContact(mainActivity, contact);
        }
    }

    @Override
    public void subscriptionChanged(int categoryId, boolean subscribe) {
        // Called by the subscription adapter on the UI thread; the work is handed to the
        // background method so that the REST call stays off that thread.
        subscribe(categoryId, subscribe);
    }

    /**
     * The Firebase token is sent as the device id. A RestException's message is shown to the user,
     * and any other exception is only logged; in both cases result stays null. The progress
     * indicator is hidden in finally, and subscribeDone is called whether or not the call
     * succeeded.
     */
    @Background
    protected void subscribe(int categoryId, boolean subscribe) {
        ApiOperationResult result = null;

        Subscription subscription = new Subscription();
        subscription.setCategoryId(categoryId);
        subscription.setDeviceId(firebaseTokenService.getToken());
        subscription.setSubscribe(subscribe);

        try {
            ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);

            result = restService.instance().subscribe(organizationManager.getCurrentOrgId(), subscription);

        } catch (RestException ex) {
            Utils.showMessage(mainActivity, ex.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
        }

        subscribeDone(result, categoryId, subscribe);
    }

    @UiThread
    protected void subscribeDone(ApiOperationResult result, int categoryId, boolean subscribe) {
        // Hides progress a second time from the UI thread, after the background finally block
        // already did so.
        ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);

        // A null result means the call threw, and that was handled in subscribe.
        if (result == null) {
            return;
        }

        if (!result.isSuccess()) {
            Utils.showMessage(mainActivity, result.getMessage());
        } else {
            // Only a successful change is announced on the Bus; a failed one shows the server's
            // message instead.
            Bus.post(new ContactSubscriptionChangedEvent(categoryId, subscribe));
        }
    }

    /**
     * Runs once the map has loaded. It places one marker for the contact, carrying the contact as
     * data and its node id as snippet, centers the camera on it at zoom 14 with no tilt or
     * bearing, and opens its info window.
     */
    @Override
    public void onMapLoaded() {
        if (!hasMap) {
            return;
        }

        MarkerOptions options = new MarkerOptions();
        options.position(new LatLng(contact.getLatitude(), contact.getLongitude()));
        options.title(contact.getName());
        options.data(contact);
        options.snippet(String.valueOf(contact.getNodeId()));

        Marker marker = googleMap.addMarker(options);

        // Returning null from getInfoWindow keeps the default info window frame, while
        // getInfoContents fills it with a MapInfoWindow bound to the contact.
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                MapInfoWindow markerView = MapInfoWindow_.build(mainActivity);
                markerView.bind(contact, marker);
                return markerView;
            }
        });

        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(contact.getLatitude(), contact.getLongitude()), 14f, 0, 0));
        googleMap.moveCamera(cameraUpdate);
        marker.showInfoWindow();
    }

    /**
     * Registering here and unregistering in onPause means contact-change events are received only
     * while the fragment is resumed. The background fade-out is paired with the fade-in posted in
     * onDestroy.
     */
    @Override
    public void onResume() {
        super.onResume();

        Bus.register(this);

        Bus.post(new FadeOutMainBackgroundOpacityEvent());

        if (contactDetailsMapView != null && hasMap) {
            contactDetailsMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Bus.unregister(this);

        if (contactDetailsMapView != null && hasMap) {
            contactDetailsMapView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (contactDetailsMapView != null && hasMap) {
            contactDetailsMapView.onDestroy();
        }

        Bus.post(new FadeInMainBackgroundOpacityEvent());
    }

    /**
     * The inflated menu provides the actionSaveContact item handled by actionSaveContactSelected.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contact_details, menu);

        appThemeService.setToolbarMenuIcons(menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The map's state goes into the same bundle that onCreate later keeps and passes to the
     * MapView's onCreate.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        if (contactDetailsMapView != null && hasMap) {
            contactDetailsMapView.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (contactDetailsMapView != null && hasMap) {
            contactDetailsMapView.onLowMemory();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        // The request asks for read and write permissions, so both results are checked. A denial,
        // or an empty result from a cancelled dialog, does nothing.
        if (requestCode == CONTACT_READ_PERMISSION_REQUEST_CODE && grantResults.length > 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            startCreateContact(mainActivity, contact);
        }
    }

    /**
     * Looks up the shown contact's id in the updated items. If the node is found and differs by
     * equals, a new fragment with the same title and the updated node is opened instead of
     * refreshing this one; if the node is gone or unchanged, nothing happens.
     */
    @Subscribe
    public void onContactsChangedEvent(ContactsChangedEvent event) {
        if (contact == null) {
            return;
        }

        ContactDataNode contact = (ContactDataNode) DataNodeUtils.getDataNodeById(event.getItems(), this.contact.getNodeId());
        if (contact != null && !this.contact.equals(contact)) {
            ContactDetailsFragment fragment = ContactDetailsFragment_.builder().title(title).build();
            fragment.setContact(contact);

            Bus.post(new OpenFragmentEvent(fragment));
        }
    }

    /**
     * With no image URL, the contact is saved without a photo right away. Otherwise Glide loads
     * the bitmap with the application context, and both the success and the failure callback go on
     * to createContact, the latter without a photo.
     */
    private void startCreateContact(final Context context, final ContactDataNode contact) {
        String imageUrl = contact.getImage();
        String fullImageUrl = (imageUrl == null ? "" : UrlUtils.getFileResourceUrl(imageUrl));

        if (StringUtils.isNullOrEmpty(fullImageUrl)) {
            createContact(context, contact, null);
            return;
        }

        GlideApp.with(context.getApplicationContext())
                .asBitmap()
                .load(fullImageUrl)
                .into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                createContact(context, contact, resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                createContact(context, contact, null);
            }
        });
    }

    /**
     * A null name counts as existing, so a contact without a name is never saved. Only rows from
     * the phone data table are compared, so only stored contacts that have a phone number are
     * checked. Names are trimmed and uppercased before comparing, so " Main Office " matches "MAIN
     * OFFICE".
     */
    private boolean isContactExists(Context context, String name) {
        if(name == null)
            return true;

        Uri lookupUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] projection = { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER };
        Cursor cur = context.getContentResolver().query(lookupUri,projection, null, null, null);

        if(cur!= null && cur.getCount() != 0){
            int nameIndex = cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
            String contactName;

            cur.moveToFirst();
            do {
                contactName = cur.getString(nameIndex);

                if(contactName != null && name.trim().toUpperCase().equals(contactName.trim().toUpperCase())) {
                    cur.close();
                    return true;
                }

            } while (cur.moveToNext());

            cur.close();
            return false;
        }
        return false;
    }

    /**
     * Builds one batch: a raw contact with no account, then name, optional photo, website, work
     * phone and work email rows. The website, phone and email rows are added even when their
     * values are empty. Any exception from applyBatch shows the generic error toast.
     */
    private void createContact(Context context, ContactDataNode contact, Bitmap bitmap) {
        if(isContactExists(context, contact.getName())){
            toaster.showToast(R.string.contact_already_exists);
            return;
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<>();
        // The list is still empty, so this is 0; each data row's back reference takes the id
        // produced by that first raw-contact insert.
        int rawContactInsertIndex = ops.size();

        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null )
                .build());

        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.getName())
                .build());

        // Thumbnail
        ByteArrayOutputStream os = new ByteArrayOutputStream();

        if (bitmap != null) {
            // PNG is lossless, so the quality value of 75 is ignored and the full image is stored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 75, os);

            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                    .withValue(ContactsContract.Contacts.Photo.IS_SUPER_PRIMARY, 1)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.Photo.PHOTO, os.toByteArray())
                    .build());

            try {
                os.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Website
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Website.URL, contact.getWebpage())
                .build());

        // Phone
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.getPhoneNumber())
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK)
                .build());

        // Email
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.Contacts.Data.RAW_CONTACT_ID, rawContactInsertIndex)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Email.DATA, contact.getEmailAddress())
                .withValue(ContactsContract.CommonDataKinds.Email.TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK)
                .build());

        try {
            // All operations go to the contacts provider in one applyBatch call; the saved toast
            // appears only if the call returns without throwing.
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);

            toaster.showToast(R.string.contact_saved);

        } catch (Exception e) {
            toaster.showToast(R.string.something_went_wrong_try_again);

            e.printStackTrace();
        }
    }
}
