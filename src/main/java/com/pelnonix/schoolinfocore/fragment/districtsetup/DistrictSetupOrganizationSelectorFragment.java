/*
 * Shows the organizations of the chosen district in a sticky-header list and lets the user pick
 * some before continuing. After injection the adapter receives the activity's theme; after the
 * views are bound it is given a layout manager and the setup model's organizations, and the go
 * button takes the navbar colors. Pressing go passes the adapter's current selection to the
 * activity, or shows a toast when nothing is selected.
 */
package com.pelnonix.schoolinfocore.fragment.districtsetup;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.brandongogetap.stickyheaders.StickyLayoutManager;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.DistrictSetupAdapter;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_district_organization_selector)
public class DistrictSetupOrganizationSelectorFragment extends DistrictSetupFragmentBase {

    @ViewById(R.id.districtOrgList)
    protected RecyclerView orgList;

    @ViewById(R.id.districtOrgSelectorGo)
    protected Button goButton;

    @Bean
    protected DistrictSetupAdapter districtSetupAdapter;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected Toaster toaster;

    @AfterInject
    protected void afterInjectDistrictSetupOrganizationSelectorFragment() {
        // Runs at injection time, so districtSetupActivity and its theme must already be available
        // when the fragment is created.
        districtSetupAdapter.setAppTheme(districtSetupActivity.getAppTheme());
    }

    @AfterViews
    protected void afterViewsDistrictSetupOrganizationSelectorFragment() {
        // The sticky layout manager receives the adapter as well, since it reads the header
        // positions from it.
        StickyLayoutManager layoutManager = new StickyLayoutManager(districtSetupActivity, districtSetupAdapter);

        // Both trailing arguments are null; the adapter is given only the list and its layout
        // manager.
        districtSetupAdapter.initAdapter(orgList, layoutManager, null, null);
        districtSetupAdapter.loadOrganizations(districtSetupActivity.getDistrictSetupModel());

        // intValue() unboxes the navbar text color, so a null color here throws.
        goButton.setTextColor(districtSetupActivity.getAppTheme().getNavbarTextColor().intValue());
        goButton.setBackgroundColor(districtSetupActivity.getAppTheme().getNavbarColor());
    }

    @Click(R.id.districtOrgSelectorGo)
    protected void onGoClick() {
        List<PortalAppModel> selectedOrganizations = districtSetupAdapter.getSelectedOrganizations();

        // An empty selection never reaches the activity; the user is asked to pick at least one.
        if (selectedOrganizations.size() > 0) {
            districtSetupActivity.selectOrganizationsAndStart(selectedOrganizations);
        }
        else {
            // The terminology is substituted into the select_at_least_one format string, so the
            // message names the district's own term for an organization.
            String message = String.format(getString(R.string.select_at_least_one), getOrganizationTerminology());
            toaster.showToast(message);
        }
    }

    private String getOrganizationTerminology() {
        // Reads the term from the district model inside the current setup model.
        String terminology = districtSetupActivity.getDistrictSetupModel().getDistrictModel().getOrganizationTerminology();

        // A null or empty term falls back to the school string, so the toast always has a word to
        // insert.
        if (StringUtils.isNullOrEmpty(terminology)) {
            terminology = getString(R.string.school);
        }

        return terminology;
    }
}
