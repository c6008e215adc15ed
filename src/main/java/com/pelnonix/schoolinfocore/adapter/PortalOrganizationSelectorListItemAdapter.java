/*
 * Async list source for picking a portal organization. beginLoadInternal runs one REST query,
 * chosen from the inherited filter text and the country and state ids. Without a filter it walks
 * down a hierarchy: countries, then the states of a country, then the organizations of a state.
 * The caller therefore sets countryId and then stateId as the user drills down. With a filter, the
 * same ids narrow a search.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.model.dto.PortalOrganizationSelectorListItem;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

@EBean
public class PortalOrganizationSelectorListItemAdapter extends GenericAsyncAdapter<PortalOrganizationSelectorListItem> {
    @Bean
    RestService restService;
    /**
     * stateId is only used together with countryId; a stateId without a countryId is ignored in
     * both branches.
     */
    private Integer countryId;
    private Integer stateId;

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

    @Override
    protected List<PortalOrganizationSelectorListItem> beginLoadInternal() {
        try{
            if(!StringUtils.isNullOrEmpty(filter)){
                // Example: countryId 5, stateId 7 and filter "high" call
                // searchPortalOrganizations(5, 7, "high"). With stateId null the call becomes
                // searchPortalOrganizations(5, "high"), and with no ids it becomes
                // searchPortalOrganizations("high").
                if(stateId != null && countryId != null)
                    return restService.instance().searchPortalOrganizations(countryId, stateId, filter);
                else
                if(countryId != null)
                    return restService.instance().searchPortalOrganizations(countryId, filter);
                else
                    return restService.instance().searchPortalOrganizations(filter);
            }else {
                // Example: with no filter, countryId 5 and stateId null return getPortalStates(5),
                // the next level the user picks from.
                if (stateId != null && countryId != null)
                    return restService.instance().getPortalOrganizations(countryId, stateId);
                else if (countryId != null)
                    return restService.instance().getPortalStates(countryId);
                else
                    return restService.instance().getPortalCountries();
            }
        }catch(Exception ex){
            // Any exception from the request returns null instead of a list, so whatever consumes
            // this result must accept null.
            return null;
        }
    }
}
