/*
 * Lets the user find their school or district by name among the apps held by the hosting portal
 * activity. Each text change in the search view runs searchApps on a background thread, which
 * filters the app list and picks one of four states: all hidden, result list, single-organisation
 * card or help panel. Main-thread methods apply each state by showing one container and hiding the
 * others. The selected app is shared between list clicks, the card and the yes/no buttons;
 * answering no flags the app and re-runs the search so it appears in a list instead. The
 * nearby-schools button is shown only when location can be used.
 */
package com.pelnonix.schoolinfocore.fragment.portal;

import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.PortalAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.LocationHelper;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.recyclerview.SimpleDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_portal_search)
public class PortalSearchFragment extends PortalFragmentBase {
    @ViewById(R.id.portalSearchView)                                protected SearchView searchView;
    @ViewById(R.id.portalListView)                                  protected RecyclerView portalListView;

    @ViewById(R.id.singleOrganizationContainerScrollView)           protected ScrollView organizationContainerScrollView;
    @ViewById(R.id.organizationHeaderImage)                         protected ImageView headerImage;
    @ViewById(R.id.organizationLogo)                                protected ImageView logoImage;
    @ViewById(R.id.organizationName)                                protected AutofitTextView organizationName;
    @ViewById(R.id.organizationAddress)                             protected AutofitTextView organizationAddress;
    @ViewById(R.id.organizationCountry)                             protected AutofitTextView organizationCountry;
    @ViewById(R.id.portalHelpView)                                  protected LinearLayout helpView;

    @ViewById(R.id.isThisYourOrganizationText)                      protected TextView isThisYourOrganizationText;
    @ViewById(R.id.portalSearchYesButton)                           protected Button yesButton;
    @ViewById(R.id.portalSearchNoButton)                            protected Button noButton;

    @ViewById(R.id.searchNearbySchoolsButton)                       protected Button searchNearbySchoolsButton;

    /**
     * App last offered or picked; set by showSingleOrganization and by list taps, read by the yes
     * button and flagged by the no button.
     */
    private PortalAppModel selectedApp;

    @Bean                                                           protected PortalAdapter portalAdapter;
    @Bean protected AppThemeService appThemeService;

    @Click(R.id.searchNearbySchoolsButton)
    protected void onSearchNearbySchoolsClick() {
        portalAppActivity.showNearbySchoolsFragment();
    }

    @Click(R.id.portalSearchYesButton)
    protected void onYesClick() {
          // Hands the activity whichever app was stored last, by the card or by a list tap.
          portalAppActivity.onAppSelected(selectedApp);
    }

    @Click(R.id.portalSearchNoButton)
    protected void onNoClick() {
        if(selectedApp != null){
            // A flagged app is treated by searchApps as a list entry rather than a single match
            // from then on.
            selectedApp.setNotMySchool(true);
        }
        String query = searchView.getQuery().toString();
        if (query.length() > 0) {
            // Dropping the last character and submitting changes the query, which fires
            // onQueryTextChange and a new search. For example, "maple" becomes "mapl", and if only
            // the flagged app matches, it now shows in the list. An empty query is left unchanged.
            query = query.substring(0, query.length() -1);
            searchView.setQuery(query, true);
            searchView.requestFocusFromTouch();
        }
    }

    @Click(R.id.searchByNameButton)
    protected void onTryAgainClick() {
        // Clearing the query re-runs the search with an empty string, which hides all result
        // panels.
        searchView.setQuery("", true);
        searchView.requestFocusFromTouch();
    }

    @Click(R.id.portalHelpButton)
    protected void onHelpUsClick() {
        // Opens the external schools screen with the current query passed on as its filter text.
        portalAppActivity.openFragment(PortalExternalSchoolsFragment_.builder().filterText(searchView.getQuery().toString()).build(), true);
    }

    @AfterViews
    protected void afterViewsPortalSearchFragment() {
        setupSearchNearbyButton();
        appThemeService.setThemeForSearchView(searchView);
        //size the header image height
        headerImage.getLayoutParams().height = DisplayUtils.getHeaderImageHeight();

        // List taps skip the yes/no card: the app is stored in selectedApp and handed to the
        // activity at once.
        portalAdapter.setClickListener(new IClickListener<PortalAppModel>() {
            @Override
            public void onClick(PortalAppModel portalAppModel) {
                selectedApp = portalAppModel;
                portalAppActivity.onAppSelected(selectedApp);
            }
        });
        portalAdapter.setDistanceMode(false);

        portalListView.addItemDecoration(
                new SimpleDividerItemDecoration(portalAppActivity,
                        ContextCompat.getColor(portalAppActivity, R.color.portal_background)));
        portalAdapter.initAdapter(portalListView);

        // Expanding, focusing and de-iconifying the search view opens it ready for typing. The
        // focus listener shows the keyboard when the field gains focus and hides it when it loses
        // focus.
        searchView.setActivated(true);
        searchView.onActionViewExpanded();
        searchView.setFocusable(true);
        searchView.setIconified(false);
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Utils.showKeyboard(portalAppActivity, v.findFocus());
                } else {
                    Utils.hideKeyboard(portalAppActivity);
                }
            }
        });
        // Both callbacks return false, so the search view keeps its default handling; submit adds
        // nothing because every keystroke already searches.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                searchApps(s);
                return false;
            }
        });
    }

    @UiThread
    public void setupSearchNearbyButton(){
        // The button is null before views are bound, and the call then does nothing.
        if (searchNearbySchoolsButton == null) {
            return;
        }
        // The button is hidden unless at least one of fine or coarse location permission is
        // granted and at least one of the GPS or network providers is enabled. For example, coarse
        // permission with only the network provider on still shows it.
        if ((ActivityCompat.checkSelfPermission(portalAppActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(portalAppActivity, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
                || (!LocationHelper.isGpsProviderEnabled(portalAppActivity)
                && !LocationHelper.isNetworkProviderEnabled(portalAppActivity))) {
            searchNearbySchoolsButton.setVisibility(View.GONE);
        } else {
            searchNearbySchoolsButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs off the main thread; every view change goes through the UI-thread methods below.
     */
    @Background
    protected void searchApps(String query) {
        if (StringUtils.isNullOrEmpty(query)) {
            hideAll();
            return;
        }
        
        List<PortalAppModel> filteredList = new ArrayList<>();
        // The full app list is scanned on every keystroke, keeping apps whose matchesFilter
        // accepts the query.
        for (PortalAppModel app : portalAppActivity.getRootModel().getApps()) {
            if (app.matchesFilter(query)) {
                filteredList.add(app);
            }
        }
        
        // Exactly one match decides the outcome at any query length: a flagged app is listed, and
        // any other is shown as the card with the yes/no buttons.
        if (filteredList.size() == 1) {
            PortalAppModel onlyItem = filteredList.get(0);
            if (onlyItem.isNotMySchool()) {
                showList(filteredList);
                return;
            } else {
                showSingleOrganization(onlyItem);
                return;
            }
        } else if (query.length() > 4) {
            // Reached with zero or several matches and a query of five or more characters. For
            // example, "oakwo" with three matches shows the list, and with none shows the help
            // panel.
            if (filteredList.size() > 0) {
                showList(filteredList);
                portalAdapter.refreshItems(filteredList);
            } else {
                showHelpView();
            }
            return;
        }
        // Shorter queries with zero or several matches show nothing; for example, "oak" with three
        // matches hides every panel.
        hideAll();
    }

    @UiThread
    protected void hideAll() {
        // These views are null before they are bound, and the method then returns without changing
        // anything.
        if (portalListView == null || organizationContainerScrollView == null || helpView == null) {
            return;
        }
        portalListView.setVisibility(View.GONE);
        organizationContainerScrollView.setVisibility(View.GONE);
        helpView.setVisibility(View.GONE);
    }
        
    @UiThread
    protected void showList(List<PortalAppModel> filteredList) {
        if (portalListView == null || organizationContainerScrollView == null || helpView == null) {
            return;
        }
        portalAdapter.refreshItems(filteredList);
        organizationContainerScrollView.setVisibility(View.GONE);
        helpView.setVisibility(View.GONE);
        portalListView.setVisibility(View.VISIBLE);
    }
        
    @UiThread
    protected void showSingleOrganization(PortalAppModel selectedApp) {
        if (portalListView == null || organizationContainerScrollView == null || helpView == null) {
            return;
        }
        // Stored so the yes button selects this app; the parameter shadows the field of the same
        // name.
        this.selectedApp = selectedApp;
        searchView.clearFocus();
        String logoUrl;
        String headerImageUrl;
        // The country is compared case-insensitively with Canada to choose which of two base
        // addresses is used to build the logo and header image URLs.
        if (selectedApp.getCountry() != null && selectedApp.getCountry().toLowerCase().equals("canada")) {
            logoUrl = UrlUtils.getFileResourceUrl("https://portal-one.example", selectedApp.getLogoId());
            headerImageUrl = UrlUtils.getFileResourceUrl("https://portal-one.example", selectedApp.getHeaderId());
        }
        else {
            logoUrl = UrlUtils.getFileResourceUrl("https://portal-two.example", selectedApp.getLogoId());
            headerImageUrl = UrlUtils.getFileResourceUrl("https://portal-two.example", selectedApp.getHeaderId());
        }
        // The header image is loaded at screen width, the logo without a size.
        SiaGlide.load(portalAppActivity, headerImage, headerImageUrl, DisplayUtils.getScreenWidth());
        SiaGlide.load(portalAppActivity, logoImage, logoUrl);

        organizationName.setText(selectedApp.getName());
        if (!StringUtils.isNullOrEmpty(selectedApp.getAddress()))
            organizationAddress.setText(selectedApp.getAddress());
        else
            organizationAddress.setText("");
        // Location line is "City, State" when both are present, otherwise whichever one exists,
        // otherwise empty; for example, city "Oakville" with no state gives "Oakville".
        if (!StringUtils.isNullOrEmpty(selectedApp.getCity()) && !StringUtils.isNullOrEmpty(selectedApp.getState())) {
            organizationCountry.setText(String.format("%s, %s", selectedApp.getCity(), selectedApp.getState()));
        } else if (!StringUtils.isNullOrEmpty(selectedApp.getCity())) {
            organizationCountry.setText(selectedApp.getCity());
        } else if (!StringUtils.isNullOrEmpty(selectedApp.getState())) {
            organizationCountry.setText(selectedApp.getState());
        } else {
            organizationCountry.setText("");
        }
        //set the "is this your ..." text
        isThisYourOrganizationText.setText(String.format(getString(R.string.is_this_your), selectedApp.getDistrictTerminology()));
        
        // Only the card stays visible; the list and help panel are hidden.
        portalListView.setVisibility(View.GONE);
        helpView.setVisibility(View.GONE);
        organizationContainerScrollView.setVisibility(View.VISIBLE);
    }
    
    @UiThread
    protected void showHelpView() {
        if (portalListView == null || organizationContainerScrollView == null || helpView == null) {
            return;
        }
        portalListView.setVisibility(View.GONE);
        organizationContainerScrollView.setVisibility(View.GONE);
        helpView.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title is applied again each time the user returns to this
        // screen.
        portalAppActivity.setToolbarTitle(getString(R.string.enter_school_or_district_name));
    }
}
