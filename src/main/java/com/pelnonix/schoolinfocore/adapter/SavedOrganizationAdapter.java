/*
 * Shows the user's saved organizations sorted by name and keeps their badge counts in step with
 * the server. loadOrganizations runs in the background: it shows progress, reads the saved
 * organizations from preferences and drops those that belong to a saved district. It then
 * publishes the list, hides progress on the main thread through notifyList and starts
 * loadBadgeCounters. That method fetches subscriptions, saves the changed counts through
 * preferencesManager, and calls loadOrganizations again only when some count changed.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.OrganizationSubscription;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.SavedOrganization;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.UiThread;

@EBean
public class SavedOrganizationAdapter extends GenericAdapter<SavedOrganization> {
    /**
     * Filtered list that is currently shown; loadBadgeCounters updates exactly these objects.
     */
    private List<SavedOrganization> items = new ArrayList<>();
    @Bean
    protected RestService restService;
    @Bean
    protected FirebaseTokenService firebaseTokenService;
    /**
     * Cached after the first successful fetch. While it stays null, each loadBadgeCounters call
     * asks the server again.
     */
    private List<OrganizationSubscription> organizationSubscriptions;

    @Bean
    protected PreferencesManager preferencesManager;

    @UiThread
    protected void notifyList() {
        notifyDataSetChanged();

        ProgressIntentReceiver.broadcastProgressHideIntent(context);
    }

    @Background
    public void loadOrganizations() {
        ProgressIntentReceiver.broadcastProgressShowIntent(context);

        List<SavedOrganization> savedOrganizations = preferencesManager.getSavedOrganizations();

        //pull out any organizations that are part of district
        List<Integer> organizationIds = new ArrayList<>();
        for (SavedOrganization organization : savedOrganizations) {
            if (organization.getPortalAppModel() != null && organization.getPortalAppModel().isDistrict() && organization.getPortalAppModel().getOrganizations() != null) {
                for (PortalAppModel org : organization.getPortalAppModel().getOrganizations()) {
                    organizationIds.add(org.getId());
                }
            }
        }
        List<SavedOrganization> newOrganizationList = new ArrayList<>();
        for(SavedOrganization organization: savedOrganizations){
            if(!organizationIds.contains(organization.getId()))
                newOrganizationList.add(organization);
        }
        // Sorted before it is published, so rows appear in name order from the first notify.
        SortSavedOrganizations(newOrganizationList);

        items = newOrganizationList;

        setItems(items);

        notifyList();

        // Started after notifyList is queued, so the list can appear before the badge counts are
        // refreshed.
        loadBadgeCounters();
    }

    private void SortSavedOrganizations(List<SavedOrganization> newOrganizationList) {
        Collections.sort(newOrganizationList, new Comparator<SavedOrganization>() {
            @Override
            public int compare(SavedOrganization leftOrg, SavedOrganization rightOrg) {
                return leftOrg.getName().compareTo(rightOrg.getName());
            }
        });
    }

    @Background
    protected void loadBadgeCounters() {
        if(organizationSubscriptions == null){
            try {
                // A failed fetch is only printed; the field stays null and the check below returns
                // without changing anything.
                organizationSubscriptions = restService.instance().getOrganizationSubscriptions(firebaseTokenService.getToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if(organizationSubscriptions == null)
            return;

        boolean valueChanged = false;
        for(OrganizationSubscription subscription: organizationSubscriptions){
            // Every saved organization is compared with every subscription.
            for(SavedOrganization organization: items){
                if(organization.getId() == subscription.getOrganizationId()){
                    // valueChanged latches: once true it stays true, and while false it becomes
                    // true only if the stored count differs from the new one.
                    valueChanged = !valueChanged ? organization.getBadgeCount() != subscription.getBadgeCount() : valueChanged;
                    organization.setBadgeCount(subscription.getBadgeCount());
                    // Each update goes to preferencesManager, the same source loadOrganizations
                    // reads from on a reload.
                    preferencesManager.addOrUpdateOrganization(organization);
                }
                else{
                    //district badge count from the subscriptions of its organizations
                    if(organization.getPortalAppModel() != null && organization.getPortalAppModel().getOrganizations() != null && organization.getPortalAppModel().isDistrict()){
                        // Example: a district with members 11 and 12 and subscriptions 11→3 and
                        // 12→4 gets 7. The sum is recomputed for every subscription that does not
                        // match the district's own id, and gives the same total each time.
                        int badgeCount = 0;
                        for(PortalAppModel app: organization.getPortalAppModel().getOrganizations()){
                            for(OrganizationSubscription memberSubscription: organizationSubscriptions){
                                if(app.getId() == memberSubscription.getOrganizationId())
                                    badgeCount += memberSubscription.getBadgeCount();
                            }
                        }
                        valueChanged = !valueChanged ? organization.getBadgeCount() != badgeCount : valueChanged;
                        organization.setBadgeCount(badgeCount);
                        preferencesManager.addOrUpdateOrganization(organization);
                    }
                }
            }
        }

        if(valueChanged) { //reload so the list shows the new badge counts
            // On the reload the subscriptions are already cached. If the saved counts come back as
            // written, no count differs and no further reload follows.
            loadOrganizations();
        }
    }


}
