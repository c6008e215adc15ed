/*
 * Shows the organizations the user has selected for the current district as a list, built from the
 * district app stored in preferences. getModels filters that stored district app down to its
 * selected organizations and feeds them to the adapter. A tap opens an organization when the
 * network is up. A long press asks for confirmation and then clears that organization's selected
 * flag, saves the district app back and rebuilds the list. The options menu opens the
 * add-organization screen and, for multi-site deployments whose icon can change, an app icon
 * dialog. The host activity reference set in onAttach is used by the view setup, the dialogs and
 * the add action, so attachment must come first.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.FrameLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.DistrictOrganizationsActivity;
import com.pelnonix.schoolinfocore.adapter.DistrictOrganizationAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellLongClickListener;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.DistrictOrganizationModel;
import com.pelnonix.schoolinfocore.service.AppIconService;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.DistrictOrganizationSelectorService;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OptionsItem;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_generic_list)
public class DistrictOrganizationsFragment extends Fragment {

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected DistrictOrganizationAdapter districtOrganizationAdapter;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected DistrictOrganizationSelectorService districtOrganizationSelectorService;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Bean
    protected AppIconService appIconService;

    @ViewById(R.id.genericRecyclerView)
    protected RecyclerView recyclerView;

    @ViewById(R.id.genericListRefreshLayout)
    protected SwipeRefreshLayout refreshLayout;

    @ViewById(R.id.randomSponsorBannerView)
    protected RandomSponsorBannerView randomSponsorBannerView;

    @ViewById(R.id.genericListMainContainer)
    protected FrameLayout mainContainer;

    /**
     * Set by the cast in onAttach, so the fragment only works inside a
     * DistrictOrganizationsActivity; any other host makes onAttach throw a ClassCastException.
     */
    private DistrictOrganizationsActivity activity;

    /**
     * Built on first use and then kept, so later menu taps reuse the same dialog instead of
     * stacking new ones.
     */
    private MaterialDialog appIconSettingsDialog;

    @AfterViews
    protected void afterViewsDistrictOrganizationsFragment() {
        this.mainContainer.setBackgroundColor(Color.WHITE);

        // The screen title comes from OrganizationManager rather than a fixed string resource.
        this.activity.setTitle(organizationManager.getMySchoolsTitle());

        // The sponsor banner is not used on this screen; both its hidden flag and its current
        // visibility are set.
        randomSponsorBannerView.setHidden(true);
        randomSponsorBannerView.hide();

        // Pull-to-refresh is turned off because the list is rebuilt from stored preferences, not
        // fetched, so there is nothing to pull.
        refreshLayout.setEnabled(false);
        refreshLayout.setRefreshing(false);

        districtOrganizationAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel siaCellModel, SiaCell siaCell) {
                // checkNetworkAndShowToast shows its own message when offline and returns false,
                // so the tap is simply dropped.
                if (!networkCheckerService.checkNetworkAndShowToast()) {
                    return;
                }
                // The cast holds because every model given to this adapter comes from getModels,
                // which only builds DistrictOrganizationModel items.
                DistrictOrganizationModel model = (DistrictOrganizationModel) siaCellModel;
                districtOrganizationSelectorService.openOrganization(activity, model);
            }
        });
        districtOrganizationAdapter.setSiaCellLongClickListener(new ISiaCellLongClickListener() {
            @Override
            public boolean onLongClick(ISiaCellModel siaCellModel, SiaCell siaCell) {
                final DistrictOrganizationModel organizationModel = (DistrictOrganizationModel) siaCellModel;
                // For an organization named "Lincoln Elementary" the title reads "Delete Lincoln
                // Elementary?"; only the positive button changes anything.
                MaterialDialog dialog = new MaterialDialog.Builder(activity)
                    .title(String.format("Delete %s?", organizationModel.getName()))
                    .positiveText(R.string.yes)
                    .negativeText("No")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // The id is captured from the long-pressed model; deselectOrganization
                            // persists the change and refreshes the list before the dialog closes.
                            deselectOrganization(organizationModel.getId());
                            dialog.dismiss();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).build();

                dialog.show();

                return false;
            }
        });

        // The adapter is filled with the current selection before it is attached to the
        // RecyclerView.
        districtOrganizationAdapter.refresh(getModels(), true);
        districtOrganizationAdapter.initAdapter(recyclerView);
    }

    @OptionsItem(R.id.action_add_organization)
    protected void onAddOrganization() {
        // The add screen is pushed through the host activity's openFragment, with its own tag.
        AddDistrictOrganizationsFragment fragment = AddDistrictOrganizationsFragment_.builder().build();
        this.activity.openFragment(fragment, true, "DistrictSchoolsFragment");
    }

    @OptionsItem(R.id.action_app_icon_settings)
    protected void onAppIconSettings() {
        showAppIconSettingsDialog();
    }

    private void showAppIconSettingsDialog() {

        // The first call builds and shows the dialog; later calls only show it again if it is not
        // already on screen, so a double tap never shows it twice.
        if (this.appIconSettingsDialog == null) {

            // cancelable(false) means the dialog can only be left through one of its two buttons,
            // so a choice is always recorded.
            this.appIconSettingsDialog = new MaterialDialog.Builder(this.activity)
                    .cancelable(false)
                    .title(R.string.enable_app_icon_changes)
                    .content(R.string.app_icon_info_text_district)
                    .negativeText(R.string.no_always_show_the_default_icon)
                    .positiveText(R.string.yes)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Choosing the negative button restores the default icon before saving
                            // the disabled flag; the positive button only clears the flag and
                            // leaves the current icon alone.
                            appIconService.resetIcon();
                            preferencesManager.setAppIconChangesDisabled(true);
                        }
                    })
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            preferencesManager.setAppIconChangesDisabled(false);
                        }
                    })
                    .build();

            this.appIconSettingsDialog.show();
        }
        else if (!this.appIconSettingsDialog.isShowing()) {
            this.appIconSettingsDialog.show();
        }
    }

    /**
     * Marks every organization in the stored district app whose id matches as unselected, so
     * duplicate ids are all cleared. The entry itself stays in the list. The district app is then
     * written back and the list rebuilt, so the deleted cell disappears.
     */
    private void deselectOrganization(int id) {
        PortalAppModel districtApp = preferencesManager.getCurrentDistrictApp();
        for (PortalAppModel portalAppModel : districtApp.getOrganizations()) {
            if (portalAppModel.getId() == id) {
                portalAppModel.setSelected(false);
            }
        }
        preferencesManager.setCurrentDistrictApp(districtApp);
        districtOrganizationAdapter.refresh(getModels(), true);
    }

    /**
     * Returns a new list with one model per selected organization, in stored order; for example,
     * five organizations with two selected give two models. With no stored district app it returns
     * an empty list.
     */
    private List<DistrictOrganizationModel> getModels() {

        List<DistrictOrganizationModel> selectedSchoolList = new ArrayList<>();
        PortalAppModel districtApp = preferencesManager.getCurrentDistrictApp();

        if (districtApp == null) {
            return selectedSchoolList;
        }

        for (PortalAppModel portalAppModel : districtApp.getOrganizations()) {
            if (portalAppModel.isSelected()) {
                selectedSchoolList.add(new DistrictOrganizationModel(portalAppModel));
            }
        }

        return selectedSchoolList;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag the framework never calls onCreateOptionsMenu for this fragment, and
        // neither menu action would appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        int menuId;

        // The icon menu, which adds the app icon settings action, is only used when both
        // conditions hold; otherwise the plain menu offers just the add action.
        if (deploymentConfiguration.getAppType() == DeploymentConfiguration.AppType.MULTI_SITE && appIconService.canChangeIcon()) {
            menuId = R.menu.district_organizations_app_icon_menu;
        }
        else {
            menuId = R.menu.district_organizations_menu;
        }

        inflater.inflate(menuId, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        this.activity = (DistrictOrganizationsActivity) activity;
    }

}
