/*
 * Lists sponsors and, on tap, opens the sponsor's link and reports the hit to the server. The
 * click handler picks an external app when either the app-wide setting or the sponsor asks for it,
 * and uses the in-app web view otherwise. It then calls trackClick, which runs off the main
 * thread. Items load once the views are set up, and after a pause each resume reloads them.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.Intent;
import android.net.Uri;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.SponsorAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.v2.SponsorDataNode;
import com.pelnonix.schoolinfocore.service.RestException;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.view.SiaCell;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_generic_list)
public class SponsorsFragment extends OfflineFragmentBase {

    @Bean
    protected SponsorAdapter sponsorAdapter;

    @Bean
    protected RestService restService;

    /**
     * Set on the first pause and never cleared; it stops the first resume from loading again right
     * after the load in afterViewsSponsorsFragment.
     */
    private boolean needsRefreshOnResume;

    @Override
    public void onResume() {
        super.onResume();
        if (sponsorAdapter != null && needsRefreshOnResume) {
            sponsorAdapter.loadItems();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        needsRefreshOnResume = true;
    }

    @AfterViews
    protected void afterViewsSponsorsFragment() {
        sponsorAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel model, SiaCell cell) {
                final SponsorDataNode sponsor = (SponsorDataNode)model;
                // Empty cells do nothing and are not tracked.
                if (sponsor.isEmpty()) {
                    return;
                }
                if (organizationManager.getAppSettings().isOpenAllLinksInBrowser() || sponsor.isOpenExternally()) {
                    // Open the browser.
                    try {
                        // A failure to start the activity, for example when no app handles the
                        // URL, is swallowed, and the hit is still tracked below.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(sponsor.getUrl()));
                        mainActivity.startActivity(intent);
                    } catch (Exception ignore) {
                    }
                } else {
                    // The web view title is the sponsor name, with no fallback.
                    WebFragment.openUrl(mainActivity, sponsor.getName(), sponsor.getUrl());
                }

                // Reached on both routes, so every non-empty tap is reported.
                trackClick(sponsor);
            }
        });

        sponsorAdapter.initAdapter(recyclerView, new Runnable() {
            @Override
            public void run() {
                enableFilter(sponsorAdapter);
            }
        });

        // First load, made after the adapter has been attached to recyclerView.
        sponsorAdapter.loadItems();
    }

    @Background
    protected void trackClick(SponsorDataNode sponsor) {
        // Sends the current organization id with the sponsor's node id; a RestException is printed
        // and any other exception dropped, so a failed report never interrupts the user.
        try {
            restService.instance().sponsorHit(organizationManager.getCurrentOrgId(), sponsor.getNodeId());
        } catch (RestException e) {
            // Log it to console, but otherwise ignore it.
            e.printStackTrace();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(sponsorAdapter != null) {
            sponsorAdapter.onDestroy();
        }
    }
}
