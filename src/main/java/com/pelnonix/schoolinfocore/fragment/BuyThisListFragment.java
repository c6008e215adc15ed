/*
 * Lets the user pick a retailer for a supply list and opens that retailer's order URL. Callers set
 * the retailers and the supply list before the fragment is created: the retailers go to the
 * adapter right after injection, and the list name fills the header once views exist. Depending on
 * an app setting, a tap either asks for confirmation and opens the system browser, or opens the
 * URL in an in-app web fragment. Both paths send a tracking request on a background thread.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.RetailerAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.IClickListener;
import com.pelnonix.schoolinfocore.model.dto.SupplyList;
import com.pelnonix.schoolinfocore.model.dto.SupplyListAffiliate;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.util.Utils;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_buy_this_list)
public class BuyThisListFragment  extends ContentFragmentBase {

    @Bean
    protected RestService restService;

    @ViewById(R.id.buyThisListHeader)
    protected TextView header;

    @ViewById(R.id.buyThisListRetailerList)
    protected RecyclerView retailersView;

    @Bean
    protected RetailerAdapter retailerAdapter;

    @Bean
    protected OrganizationManager organizationManager;

    /**
     * Must be set before onCreate; a null or empty list leaves the adapter unloaded.
     */
    private List<SupplyListAffiliate> retailers;
    /**
     * Must be set before the views are bound, because the header and the click handler read its
     * name and id.
     */
    private SupplyList supplyList;

    public void setRetailers(List<SupplyListAffiliate> retailers) {
        this.retailers = retailers;
    }

    public void setSupplyList(SupplyList supplyList) {
        this.supplyList = supplyList;
    }

    @AfterInject
    protected void afterInjectBuyThisListFragment() {
        if(retailers != null && retailers.size()>0){
            retailerAdapter.loadRetailers(retailers);
        }
    }

    @AfterViews
    protected void afterViewsBuyThisListFragment() {
        // The supply list name is substituted into the localized prompt.
        header.setText(String.format(getString(R.string.select_a_retailer_to_order_the_list), supplyList.getName()));

        retailerAdapter.setClickListener(new IClickListener<SupplyListAffiliate>() {
            @Override
            public void onClick(final SupplyListAffiliate model) {
                // The setting is read at click time, so a change takes effect on the next tap.
                if(organizationManager.getAppSettings().isOpenSupplyListBuyListInBrowser()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(R.string.Leave_App);
                    builder.setMessage(R.string.Opening_External_Browser);

                    builder.setPositiveButton(R.string.Open, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Tracking is sent only when the user confirms; cancelling records
                            // nothing.
                            trackSupplyListBuyButton(supplyList.getId());
                            Utils.openUrlInBrowser(mainActivity, model.getUrl());
                        }
                    });

                    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    builder.show();
                } else {
                    // Without the setting, the URL opens in-app, titled with the supply list name.
                    trackSupplyListBuyButton(supplyList.getId());
                    WebFragment.openUrl(mainActivity, supplyList.getName(), model.getUrl());
                }
            }
        });

        retailerAdapter.initAdapter(retailersView);
    }

    /**
     * Runs off the UI thread through the subclass override. Any exception from the request is
     * swallowed, so a failed tracking call never interrupts the purchase flow.
     */
    @Background
    protected void trackSupplyListBuyButton(int supplyListId) {
        try {
            restService.instance().trackBuySupplyList(organizationManager.getCurrentOrgId(), supplyListId);
        } catch (Exception ex) {
            //Tracking failures are ignored
        }
    }

}
