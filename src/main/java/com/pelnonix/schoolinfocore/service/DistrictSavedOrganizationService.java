/*
 * Makes sure an organization id has a saved entry in preferences, filling a missing one from the
 * site's organization list fetched from the server. It does nothing when the entry already exists,
 * when the list is null or empty, or when no item matches the id. Errors are printed and otherwise
 * ignored, so the caller learns nothing of the outcome.
 */
package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.model.dto.DistrictOrganizationListItem;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;

import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class DistrictSavedOrganizationService {

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected RestService restService;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Background
    public void setSavedOrganization(int orgId) {
        SavedOrganization organization = preferencesManager.getSavedOrganization(orgId);

        if (organization != null)
            return;

        try {
            // The list is requested for the site id held in DeploymentConfiguration; before that
            // configuration is set up, site id 0 is sent.
            List<DistrictOrganizationListItem> organizations = restService.instance().getDistrictOrganizations(deploymentConfiguration.getSiteId());

            if (organizations == null || organizations.size() == 0)
                return;

            boolean found = false;

            // Stops at the first item with this id and copies its name and icon URL.
            for (DistrictOrganizationListItem item : organizations) {
                if (item.getId() == orgId) {
                    organization = new SavedOrganization();
                    organization.setId(orgId);
                    organization.setIconUrl(item.getIconUrl());
                    organization.setName(item.getName());
                    found = true;
                    break;
                }
            }

            if (found)
                preferencesManager.addOrUpdateOrganization(organization);
        }
        catch (RestException ex) {
            ex.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
