/*
 * Fetches the district setup for a site through the REST client and keeps the last valid result in
 * memory, so callers still get a usable model when a later fetch fails. The getters and the
 * background refresh accept a response only when both it and its district model are non-null.
 * refresh also copies the district app and the organization-selector title, menu title and icon
 * into preferences. The site id comes from the deployment configuration unless the caller passes
 * one.
 */
package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * District services.
 */

@EBean(scope = EBean.Scope.Singleton)
public class DistrictService {
    @Bean
    protected RestService restService;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Bean
    protected PreferencesManager preferencesManager;

    /**
     * Last response that had a non-null district model; it stays null until the first such fetch
     * succeeds, so both getters can return null.
     */
    private DistrictSetupModel districtSetupModel;

    public DistrictSetupModel getLatestDistrictSetupModel() {
        return getLatestDistrictSetupModel(deploymentConfiguration.getSiteId());
    }

    /**
     * Any exception, or a response with no district model, falls back to the cached model instead
     * of throwing. For example, a network failure after one good fetch returns that earlier model.
     */
    public DistrictSetupModel getLatestDistrictSetupModel(int siteId) {
        try {
            DistrictSetupModel latest = restService.instance().getDistrictSetupModel(siteId);
            if (latest != null && latest.getDistrictModel() != null) {
                districtSetupModel = latest;
                return latest;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return districtSetupModel;
    }

    /**
     * Unlike the getters, this writes through to preferences, so the persisted selector settings
     * change only when a complete model arrives. Errors are printed and otherwise dropped.
     */
    @Background
    public void refresh() {
        try {
            DistrictSetupModel latest = restService.instance().getDistrictSetupModel(deploymentConfiguration.getSiteId());
            if (latest != null && latest.getDistrictModel() != null) {
                districtSetupModel = latest;
                preferencesManager.setCurrentDistrictApp(districtSetupModel.getDistrictModel());
                preferencesManager.setOrganizationSelectorTitle(districtSetupModel.getDistrictModel().getOrgSelectorTitle());
                preferencesManager.setOrganizationSelectorMenuTitle(districtSetupModel.getDistrictModel().getOrgSelectorItemTitle());
                preferencesManager.setOrganizationSelectorMenuIcon(districtSetupModel.getDistrictModel().getOrgSelectorItemIcon());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
