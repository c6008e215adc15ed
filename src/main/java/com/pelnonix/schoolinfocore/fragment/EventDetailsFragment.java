/*
 * Shows one event's details: name, date interval, an optional location line with a map button, and
 * an optional HTML description in a WebView. The event has to be handed in through setEvent before
 * the views are bound, because the views are filled only once, from the after-views hook, after
 * the header theme is applied. The toolbar menu offers sharing, plus subscribing when the event
 * has an iCal URL. Resume and destroy post bus events that fade the main background out and back
 * in.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.FadeInMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.event.FadeOutMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.infrastructure.FileService;
import com.pelnonix.schoolinfocore.infrastructure.ShareDialogFactory;
import com.pelnonix.schoolinfocore.model.dto.v2.EventDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.LocationDataNode;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;
import com.pelnonix.schoolinfocore.view.WebViewHelper;
import com.pelnonix.schoolinfocore.web.SiaWebViewClient;
import com.pelnonix.schoolinfocore.web.WebService;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_event_details)
public class EventDetailsFragment extends ContentFragmentBase {

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected ShareDialogFactory shareDialogFactory;

    @ViewById(R.id.eventDetailsName)
    protected TextView eventDetailsName;

    @ViewById(R.id.eventDetailsDate)
    protected TextView eventDetailsDate;

    @ViewById(R.id.eventDetailsLocationContainer)
    protected LinearLayout eventDetailsLocationContainer;

    @ViewById(R.id.eventDetailsLocation)
    protected TextView eventDetailsLocation;

    @ViewById(R.id.eventDetailsMapButton)
    protected ImageButton eventDetailsMapButton;

    @ViewById(R.id.eventDetailsBody)
    protected WebView eventWebView;

    @ViewById(R.id.eventDetailsHeaderContainer)
    protected SiaShadowLayout eventDetailsHeaderContainer;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    @Bean
    protected FileService fileService;

    @Bean
    protected WebService webService;

    /**
     * Set only through setEvent; while it is null nothing is rendered and no menu is inflated.
     */
    private EventDataNode event;

    /**
     * Only stores the reference and does not refresh the views, so a call made after the views
     * were set up is not shown until they are set up again.
     */
    public void setEvent(EventDataNode event) {
        this.event = event;
    }

    @AfterViews
    protected void afterViewsEventDetailsFragment() {

        // While paused is set, neither the theme nor the content is applied.
        if (paused) {
            return;
        }

        appThemeService.setTheme(eventDetailsHeaderContainer);

        setupEventDetailsView();
    }

    private void setupEventDetailsView() {
        if (event == null || paused) {
            return;
        }

        setToolBarTitle(event.getName());

        eventDetailsName.setText(event.getName());

        eventDetailsDate.setText(event.getIntervalStr());

        // The location row needs a non-empty location, and the map button also needs both
        // coordinates.
        if (!StringUtils.isNullOrEmpty(event.getLocation())) {
            eventDetailsLocationContainer.setVisibility(View.VISIBLE);
            eventDetailsLocation.setText(String.format("@%s", event.getLocation()));
            // A coordinate that is null or exactly zero hides the button, e.g. lat 48.2 with lon
            // 0.0 gives GONE even though that is a real point.
            if (event.getLocationLat() != null && event.getLocationLat() != 0 && event.getLocationLon() != null && event.getLocationLon() != 0) {
                eventDetailsMapButton.setVisibility(View.VISIBLE);
            } else {
                eventDetailsMapButton.setVisibility(View.GONE);
            }
        } else {
            eventDetailsLocationContainer.setVisibility(View.GONE);
        }

        // Null, empty or whitespace-only HTML hides the WebView, so no client is set up and
        // nothing is loaded.
        if (StringUtils.isNullOrWhiteSpace(event.getDescriptionHtml())) {
            eventWebView.setVisibility(View.GONE);
        } else {
            eventWebView.setVisibility(View.VISIBLE);
            WebViewHelper.setSiaDefaults(eventWebView);
            // The event's isOpenLinksInBrowser flag is passed on to the client.
            eventWebView.setWebViewClient(new SiaWebViewClient(mainActivity, "", event.isOpenLinksInBrowser()));
            eventWebView.setWebChromeClient(new WebChromeClient());
            String detailsDescription = event.getDescriptionHtml();
            WebViewHelper.loadSiaContentWithWrapper(mainActivity, eventWebView, detailsDescription);
        }
    }

    @Click(R.id.eventDetailsMapButton)
    protected void mapButtonClick() {

        // Copies the event's name and coordinates into a LocationDataNode, and the map fragment
        // shows it in single-location mode. This relies on the button being visible only when
        // coordinates exist; event is not null-checked here.
        LocationDataNode location = new LocationDataNode();
        location.setName(event.getLocation());
        location.setLatitude(event.getLocationLat());
        location.setLongitude(event.getLocationLon());

        MapFragment mapFragment = MapFragment_.builder().build();
        mapFragment.setMapMode(MapFragment.MapMode.SINGLE_LOCATION);
        mapFragment.setPrimaryLocation(location);
        // Opened under the "Event_Location_Map" tag with true as the second argument.
        mainActivity.openFragment(mapFragment, true, "Event_Location_Map");

    }

    @Override
    public void onResume() {
        super.onResume();

        // Posted on every resume, while the matching fade-in is posted only once, from onDestroy.
        Bus.post(new FadeOutMainBackgroundOpacityEvent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        Bus.post(new FadeInMainBackgroundOpacityEvent());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Without an event no items are added, so share and subscribe cannot be chosen.
        if (event == null) {
            return;
        }

        // Picks the menu resource: event_details when there is no iCal URL, otherwise
        // event_details_subscribe.
        if (StringUtils.isNullOrEmpty(event.getICalUrl())) {
            inflater.inflate(R.menu.event_details, menu);
        } else {
            inflater.inflate(R.menu.event_details_subscribe, menu);
        }
        appThemeService.setToolbarMenuIcons(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    protected boolean hasOptionsMenuInternal() {
        // Always true, so this fragment always asks for an options menu.
        return true;
    }

    @OptionsItem(R.id.actionShareEvent)
    protected void actionShareEventSelected() {
        if (event == null) {
            return;
        }

        shareDialogFactory.showShareDialogFor(event);
    }

    @OptionsItem(R.id.actionSubscribeEvent)
    protected void subscribeEvent() {
        // Checked again here so the download never starts with a missing URL.
        if (event == null ||
                StringUtils.isNullOrEmpty(event.getICalUrl())) {
            return;
        }

        fileService.downloadAndOpenGeneralFile(event.getICalUrl(), false);
    }
}
