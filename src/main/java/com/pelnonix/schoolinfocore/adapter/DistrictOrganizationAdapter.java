/*
 * Adapter over district organizations that can add per-organization badge counts fetched from the
 * server. refresh replaces the items on the UI thread and, when asked, starts loadBadgeCounters in
 * the background. That method copies matching badge counts into the item models and calls
 * notifyList to redraw on the UI thread.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.model.dto.OrganizationSubscription;
import com.pelnonix.schoolinfocore.model.local.DistrictOrganizationModel;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.RestService;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class DistrictOrganizationAdapter extends GenericAdapter<DistrictOrganizationModel> {
    @Bean
    protected RestService restService;

    @Bean
    protected FirebaseTokenService firebaseTokenService;

    /**
     * Fetched once and then reused by later badge loads; it stays null while fetching fails.
     */
    private List<OrganizationSubscription> organizationSubscriptions;

    @UiThread
    protected void notifyList(){
        notifyDataSetChanged();
    }

    @UiThread
    public void refresh(List<DistrictOrganizationModel> districtOrganizations, boolean reloadBadgeCounters) {
        // Reuses the inherited list when one exists so its identity is kept, and a null input
        // leaves the list empty.
        if(items != null)
            items.clear();
        else
            items = new ArrayList<>();

        if(districtOrganizations != null)
            items.addAll(districtOrganizations);
        notifyDataSetChanged();

        if(reloadBadgeCounters)
            loadBadgeCounters();
    }

    @Background
    protected void loadBadgeCounters(){
        if(organizationSubscriptions == null){
            // Network call on the background thread. Any Exception is printed and leaves the cache
            // null, so the next load tries again.
            try {
                organizationSubscriptions = restService.instance()
                        .getOrganizationSubscriptions(firebaseTokenService.getToken());
            }
            catch(Exception e){
                e.printStackTrace();
            }
        }

        if(organizationSubscriptions == null)
            return;

        // Matches by id, e.g. an organization with id 7 takes the badge count of the subscription
        // whose organization id is 7. Organizations with no match keep their current count.
        for(DistrictOrganizationModel organization : items){
            for(OrganizationSubscription subscription : organizationSubscriptions)
                if(organization.getId() == subscription.getOrganizationId()){
                    organization.setBadgeCount(subscription.getBadgeCount());
                }
        }

        notifyList();
    }
}
