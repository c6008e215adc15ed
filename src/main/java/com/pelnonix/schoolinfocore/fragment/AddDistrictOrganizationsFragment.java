/*
 * Lists a district's organizations for the user to pick from inside a
 * DistrictOrganizationsActivity. When no list was handed in, a background task loads the district
 * setup and falls back to the stored current district app if that fails. It then groups the
 * organizations by class into rows and passes them to the adapter. Tapping a group row opens a new
 * instance of this fragment showing that group's organizations, while tapping a single
 * organization passes it to the selector service. The activity captured in onAttach drives the
 * progress display, the title and back navigation.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.DistrictOrganizationsActivity;
import com.pelnonix.schoolinfocore.adapter.DistrictOrganizationAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.DistrictOrganizationModel;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.DistrictOrganizationSelectorService;
import com.pelnonix.schoolinfocore.service.DistrictService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_generic_list)
public class AddDistrictOrganizationsFragment extends Fragment {

    @Bean
    protected DistrictService districtService;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected DistrictOrganizationAdapter districtOrganizationAdapter;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    @Bean
    protected DistrictOrganizationSelectorService districtOrganizationSelectorService;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected Toaster toaster;

    /**
     * Rows to show: set through setModels for a nested group, otherwise built by prepareModels
     * from the loaded district.
     */
    private List<DistrictOrganizationModel> models;

    private DistrictOrganizationsActivity activity;

    @ViewById(R.id.genericRecyclerView)
    protected RecyclerView recyclerView;

    @ViewById(R.id.genericListRefreshLayout)
    protected SwipeRefreshLayout refreshLayout;

    @ViewById(R.id.genericListMainContainer)
    protected FrameLayout mainContainer;

    @ViewById(R.id.randomSponsorBannerView)
    protected RandomSponsorBannerView randomSponsorBannerView;

    /**
     * Loaded district model; once it is non-null the retry loop ends early.
     */
    private PortalAppModel rootModel;

    /**
     * Must be called before the fragment is created, because prepareModels runs from the
     * after-inject step and loads from the network only while this is still null.
     */
    public void setModels(List<DistrictOrganizationModel> models) {
        this.models = models;
    }

    @AfterInject
    protected void afterInjectAddDistrictOrganizationsFragment(){
        prepareModels();
    }

    @Background
    protected void prepareModels(){
        // A list handed in through setModels skips loading entirely and goes straight to the
        // adapter.
        if (this.models == null) {
            activity.showProgress();

            // Up to three attempts to load the district setup
            for (int i = 0; rootModel == null && i < 3; i++) {
                DistrictSetupModel model;

                // Portal builds load the setup for the district app stored in preferences; other
                // builds call the overload that takes no id.
                if (deploymentConfiguration.getAppType() == DeploymentConfiguration.AppType.PORTAL) {
                    PortalAppModel currentDistrictApp = preferencesManager.getCurrentDistrictApp();
                    model = districtService.getLatestDistrictSetupModel(currentDistrictApp.getId());
                } else {
                    model = districtService.getLatestDistrictSetupModel();
                }

                if (model != null) {
                    rootModel = model.getDistrictModel();
                }
            }

            // If every attempt failed, the district app stored in preferences becomes the root
            // instead.
            if (rootModel == null) {
                rootModel = preferencesManager.getCurrentDistrictApp();
            }

            if (rootModel != null) {
                models = getModels(rootModel);
                activity.hideProgress();
            } else {
                // With nothing to show, the UI-thread error path leaves the screen, and the return
                // skips the adapter refresh.
                showErrorAndGoBack();
                return;
            }
        }
        districtOrganizationAdapter.refresh(models, false);
    }

    /**
     * Runs on the UI thread because it touches the progress display, a toast and navigation.
     */
    @UiThread
    protected void showErrorAndGoBack() {
        activity.hideProgress();
        toaster.showToast(R.string.something_went_wrong_try_again);
        activity.onBackPressed();
    }

    @AfterViews
    protected void afterViewsAddDistrictOrganizationsFragment(){
        mainContainer.setBackgroundColor(Color.WHITE);
        String newSiteFormat = getString(R.string.select_your);
        // The terminology is inserted into the select_your format; for instance, a format of
        // "Select your %s" with "School" would give "Select your School".
        activity.setTitle(String.format(newSiteFormat, organizationManager.getOrganizationTerminology()));

        randomSponsorBannerView.setHidden(true);
        randomSponsorBannerView.hide();

        // A title resource named by the deployment configuration wins over the preference title,
        // and the formatted title stays only when neither is set.
        if (!StringUtils.isNullOrEmpty(deploymentConfiguration.getSelectYourSiteTextResourceName())) {
            activity.setTitle(Utils.getStringResourceByName(activity, deploymentConfiguration.getSelectYourSiteTextResourceName()));
        } else if (!StringUtils.isNullOrEmpty(preferencesManager.getOrganizationSelectorTitle())) {
            activity.setTitle(preferencesManager.getOrganizationSelectorTitle());
        }

        // Pull-to-refresh is turned off for this list.
        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshing(false);

        districtOrganizationAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel model, SiaCell cell) {
                // Taps do nothing offline apart from the toast shown by the network checker.
                if (!networkCheckerService.checkNetworkAndShowToast()) {
                    return;
                }

                DistrictOrganizationModel dto = (DistrictOrganizationModel) model;
                if (dto.isGroup()) {
                    // A group opens a fresh instance seeded with its children, so that instance
                    // skips loading, and the back-stack tag carries the group id so each group
                    // gets its own tag.
                    AddDistrictOrganizationsFragment fragment = AddDistrictOrganizationsFragment_.builder().build();
                    fragment.setModels(dto.getOrganizations());
                    activity.openFragment(fragment, true, "DistrictOrganizations" + dto.getId());
                } else {
                    districtOrganizationSelectorService.openOrganization(activity, dto);
                }
            }
        });

        // The click listener is set before the adapter is attached to the RecyclerView.
        districtOrganizationAdapter.initAdapter(recyclerView);
    }

    // Groups organizations by class name; ones without a class stay ungrouped
    private List<DistrictOrganizationModel> getModels(PortalAppModel rootPortalAppModel) {

        // HashMap accepts a null class name as a key, and its iteration order is unspecified, so
        // the order of rows between groups does not follow the input order.
        Map<String, List<PortalAppModel>> groups = new HashMap<>();
        for (PortalAppModel m : rootPortalAppModel.getOrganizations()) {
            String className = m.getOrganizationClassName();
            if (groups.containsKey(className)) {
                groups.get(className).add(m);
            } else {
                ArrayList<PortalAppModel> list = new ArrayList<>();
                list.add(m);
                groups.put(className, list);
            }
        }

        List<DistrictOrganizationModel> models = new ArrayList<>();

        for (Map.Entry<String, List<PortalAppModel>> entry : groups.entrySet()) {

            // A null name and an empty name form two separate keys, and both are flattened into
            // single rows.
            if (StringUtils.isNullOrEmpty(entry.getKey())) {
                for (PortalAppModel org : entry.getValue()) {
                    models.add(new DistrictOrganizationModel(org));
                }
            } else {

                // The class name, id and logo come from the first member; for example, three
                // organizations with class "Elementary" become one parent row holding three child
                // rows.
                PortalAppModel firstModel = entry.getValue().get(0);

                DistrictOrganizationModel parentModel = new DistrictOrganizationModel();
                parentModel.setClassName(firstModel.getOrganizationClassName());
                parentModel.setClassId(firstModel.getOrganizationClassId());
                parentModel.setClassLogo(firstModel.getOrganizationClassImage());

                for (PortalAppModel organization : entry.getValue()) {
                    DistrictOrganizationModel model = new DistrictOrganizationModel(organization);
                    parentModel.getOrganizations().add(model);
                }

                models.add(parentModel);
            }
        }

        return models;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires a DistrictOrganizationsActivity host; any other context throws
        // ClassCastException.
        activity = (DistrictOrganizationsActivity) context;
    }
}
