/*
 * Shows one level of a drill-down list of countries, states and organizations, and opens the next
 * level as a new instance of itself. A caller builds the fragment, sets its type and ids, and
 * hands it to the host, which must be a DistrictOrganizationsActivity because onAttach casts to
 * it. The ids reach the adapter in afterInjectPortalOrganizationSelectorFragment, which starts the
 * load, and loadingFinished then turns on search. Picking an organization either saves it,
 * subscribes to it and starts startup, or opens its store page or shows a coming-soon toast. In
 * portal builds the REST service base URL follows the chosen country.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.widget.FrameLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.DistrictOrganizationsActivity;
import com.pelnonix.schoolinfocore.adapter.AsyncAdapterListener;
import com.pelnonix.schoolinfocore.adapter.PortalOrganizationSelectorListItemAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.infrastructure.SiaRecyclerViewFilterHandler;
import com.pelnonix.schoolinfocore.infrastructure.SubscriptionService;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.PortalOrganizationSelectorListItem;
import com.pelnonix.schoolinfocore.model.dto.PortalOrganizationSelectorListItemType;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.service.StartupService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.SiaCell;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_generic_list)
public class PortalOrganizationSelectorFragment
        extends Fragment
        implements AsyncAdapterListener {

    @ViewById
    protected SearchView genericListViewFilter;

    @ViewById
    protected SiaShadowLayout genericListViewFilterContainer;

    @ViewById(R.id.genericListMainContainer)
    protected FrameLayout container;

    @Bean
    protected PortalOrganizationSelectorListItemAdapter adapter;

    @Bean
    protected SubscriptionService subscriptionService;

    @Bean
    protected SiaRecyclerViewFilterHandler filterHandler;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected RestService restService;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected StartupService startupService;

    @Bean
    protected Toaster toaster;

    @ViewById(R.id.genericRecyclerView)
    protected RecyclerView recyclerView;

    @ViewById(R.id.genericListRefreshLayout)
    protected SwipeRefreshLayout refreshLayout;

    /**
     * Set in onAttach; setActionBarTitle and the click handling rely on it, so they work only
     * while the fragment is attached.
     */
    private DistrictOrganizationsActivity activity;

    /**
     * The level this instance lists, set by the level that opens it.
     */
    private PortalOrganizationSelectorListItemType type;

    /**
     * Set by the click handler for the state and organization levels it opens.
     */
    private Integer countryId;

    /**
     * Set only for the organization level opened from a state item.
     */
    private Integer stateId;

    /**
     * Stays false until the first load finishes, so onResume does not bind the filter before then.
     */
    private boolean searchEnabled;
    private boolean remoteFilter;

    public void setType(PortalOrganizationSelectorListItemType type) {
        this.type = type;
    }

    public PortalOrganizationSelectorListItemType getType() {
        return type;
    }

    public Integer getCountryId() {
        return countryId;
    }

    public void setCountryId(Integer countryId) {
        this.countryId = countryId;
    }

    public Integer getStateId() {
        return stateId;
    }

    public void setStateId(Integer stateId) {
        this.stateId = stateId;
    }

    protected void enableSearch(boolean remoteFilter) {
        searchEnabled = true;
        this.remoteFilter = remoteFilter;

        // The remote flag comes from loadingFinished and decides how the filter handler filters.
        filterHandler.bind(activity, adapter, genericListViewFilterContainer, genericListViewFilter, this.remoteFilter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Rebinds the filter when the user returns to this screen, but only after a load has
        // enabled search.
        if(filterHandler != null && genericListViewFilter != null && searchEnabled)
            filterHandler.bind(activity, adapter, genericListViewFilterContainer, genericListViewFilter, remoteFilter);

        // When items are already loaded, a deeper level may have switched the REST service to
        // another base URL. It is pointed back at the URL that matches this screen's countryId,
        // and a null countryId picks the main one.
        if(adapter != null && adapter.getItemCount() > 0)
        {
            if (deploymentConfiguration.getAppType() == DeploymentConfiguration.AppType.PORTAL) {
                // country 2 is served by the alternate backend
                if(countryId != null && countryId == 2)
                    restService.setupInstance("https://ca.portal.example");
                else
                    restService.setupInstance("https://main.portal.example");
            }
        }
        else
        {
            // An adapter with no items starts loading again here.
            if (adapter != null)
                adapter.beginLoad();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Lets the adapter release what it holds together with the fragment.
        if (adapter != null)
            adapter.onDestroy();
    }

    protected void setActionBarTitle(int stringResourceId) {
        // Reads the string through activity, so it is valid only after onAttach.
        setActionBarTitle(activity.getResources().getString(stringResourceId));
    }

    protected void setActionBarTitle(String title) {
        activity.setTitle(title);
    }

    @AfterInject
    protected void afterInjectPortalOrganizationSelectorFragment() {
        // Runs from onCreate, so setCountryId and setStateId must be called before the fragment is
        // added; later calls do not reach the adapter here.
        adapter.setListener(this);
        adapter.setCountryId(countryId);
        adapter.setStateId(stateId);
        adapter.beginLoad();
    }

    @AfterViews
    protected void afterViewsPortalOrganizationSelectorFragment() {
        // A deployment can name its own string resource for the title; a null or empty name falls
        // back to select_your_school.
        if (!StringUtils.isNullOrEmpty(deploymentConfiguration.getSelectYourSiteTextResourceName())) {
            setActionBarTitle(Utils.getStringResourceByName(activity, deploymentConfiguration.getSelectYourSiteTextResourceName()));
        } else {
            setActionBarTitle(R.string.select_your_school);
        }

        // Pull-to-refresh is turned off and any spinner cleared, because the adapter loads the
        // list instead.
        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshing(false);

        container.setBackgroundColor(Color.WHITE);

        adapter.setSiaCellClickListener(
                new ISiaCellClickListener() {

                    @Override
                    public void onClick(ISiaCellModel model, SiaCell cell) {
                        // Without a network the click does nothing beyond the toast shown by the
                        // check.
                        if (!networkCheckerService.checkNetworkAndShowToast())
                            return;

                        // The cast relies on the adapter supplying only
                        // PortalOrganizationSelectorListItem models.
                        PortalOrganizationSelectorListItem listItem = (PortalOrganizationSelectorListItem) model;

                        switch (listItem.getType()) {
                            case Country:
                            {
                                // In portal builds the base URL is set before the next level
                                // loads, so that level's data comes from the backend for this
                                // country: id 2 selects the alternate URL and any other id the
                                // main one.
                                if (deploymentConfiguration.getAppType() == DeploymentConfiguration.AppType.PORTAL) {
                                    if(listItem.getCountryId() == 2)
                                        restService.setupInstance("https://ca.portal.example");
                                    else
                                        restService.setupInstance("https://main.portal.example");
                                }

                                // The next level is a fresh instance; its type and ids are set
                                // before openFragment, so its afterInject hook sees them.
                                PortalOrganizationSelectorFragment fragment = PortalOrganizationSelectorFragment_
                                        .builder()
                                        .build();

                                fragment.setType(PortalOrganizationSelectorListItemType.State);
                                fragment.setCountryId(listItem.getCountryId());

                                // The tag carries the id, e.g. "Country_5" for country 5.
                                activity.openFragment(fragment, true, "Country_" + listItem.getCountryId());
                                break;
                            }

                            case State:
                            {
                                if (deploymentConfiguration.getAppType() == DeploymentConfiguration.AppType.PORTAL) {
                                    if(listItem.getCountryId() == 2)
                                        restService.setupInstance("https://ca.portal.example");
                                    else
                                        restService.setupInstance("https://main.portal.example");
                                }

                                PortalOrganizationSelectorFragment fragment = PortalOrganizationSelectorFragment_
                                        .builder()
                                        .build();

                                // Passes both ids, so the organization level loads one state of
                                // one country.
                                fragment.setType(PortalOrganizationSelectorListItemType.Organization);
                                fragment.setCountryId(listItem.getCountryId());
                                fragment.setStateId(listItem.getStateId());

                                activity.openFragment(fragment, true, "State_" + listItem.getStateId());
                                break;
                            }

                            case Organization:
                            {
                                // && binds tighter than ||, so multi-site builds always take this
                                // branch, while portal builds take it only for items marked to
                                // open in the portal app.
                                if(deploymentConfiguration.getAppType() == DeploymentConfiguration.AppType.PORTAL && listItem.isOpenInPortalApp()
                                        || deploymentConfiguration.getAppType() == DeploymentConfiguration.AppType.MULTI_SITE)
                                {
                                    // The saved record holds the id, name and icon taken from the
                                    // list item.
                                    SavedOrganization organization = new SavedOrganization();
                                    organization.setId(listItem.getOrganizationId());
                                    organization.setName(listItem.getName());
                                    organization.setIconUrl(listItem.getImageUrl());

                                    // For country 2 the record keeps the alternate base URL, and
                                    // the REST service is switched only if it is not already using
                                    // that URL.
                                    if (listItem.getCountryId() == 2) {
                                        organization.setAlternateBaseUrl("https://ca.portal.example");

                                        if (!RestService.CURRENT_BASE_URL.equals("https://ca.portal.example"))
                                            restService.setupInstance("https://ca.portal.example");
                                    }

                                    // Stores the organization and subscribes to it before startup
                                    // begins.
                                    preferencesManager.addOrUpdateOrganization(organization);

                                    subscriptionService.subscribeForOrganization(organization.getId());

                                    startMainActivity(listItem.getOrganizationId());
                                }
                                else
                                {
                                    // Organizations that do not open in this app go to their store
                                    // URL, or show a coming-soon toast when no URL is set.
                                    if(StringUtils.isNullOrEmpty(listItem.getGooglePlayUrl()))
                                        toaster.showToast(R.string.coming_soon);
                                    else
                                        Utils.openUrlInBrowser(activity, listItem.getGooglePlayUrl());
                                }

                                break;
                            }
                        }
                    }
                }
        );

        // The adapter is attached to the list only after its click listener is set.
        adapter.initAdapter(recyclerView);

        appThemeService.setThemeForSearchView(genericListViewFilter);
        appThemeService.setTheme(genericListViewFilterContainer);
    }

    @Override
    public void loadingStarted() {
    }

    @Override
    public void loadingFinished(boolean refresh, List<String> errorMessages) {
        // Remote filtering is used while either id is missing, which is the case at the country
        // and state levels; at the organization level both ids are set and filtering is local. For
        // example, countryId 5 with stateId null gives remote filtering. This call also sets
        // searchEnabled, so onResume rebinds later.
        enableSearch(countryId == null || stateId == null);
    }

    private void startMainActivity(int organizationId) {
        // Puts the host into its loading state before StartupService starts for the chosen
        // organization.
        activity.loadingMode();
        startupService.start(activity, organizationId);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host is any other kind of activity.
        this.activity = (DistrictOrganizationsActivity) context;
    }
}
