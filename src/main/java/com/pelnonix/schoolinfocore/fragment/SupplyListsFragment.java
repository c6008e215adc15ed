/*
 * Lists the organization's supply lists and opens a list's items when it is tapped. On a shopping
 * cart event it looks up retailers for that list and either opens the purchase screen or shows a
 * no-retailer dialog. The adapter load and a one-time shopping info dialog start at injection
 * time, and view setup hooks the cell click handler into the recycler view. Cart events arrive
 * only between onResume and onPause, are handled on a background thread, and hand their result to
 * handleRetailers on the UI thread. shoppingCartInProgress spans that hop, suppressing further
 * cart events and cell taps until the result has been shown.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.AsyncAdapterListener;
import com.pelnonix.schoolinfocore.adapter.SupplyListAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.event.ShoppingCartClickedEvent;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.SupplyList;
import com.pelnonix.schoolinfocore.model.dto.SupplyListAffiliate;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestException;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.view.SiaCell;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@EFragment(R.layout.fragment_generic_list)
public class SupplyListsFragment extends ContentFragmentBase implements AsyncAdapterListener {

    /**
     * Set when a cart lookup starts and cleared only at the end of handleRetailers.
     */
    private boolean shoppingCartInProgress;
    /**
     * Created on first use and reused afterwards, so repeated misses reshow one dialog instead of
     * stacking new ones.
     */
    private MaterialDialog noRetailersDialog;
    private MaterialDialog infoDialog;

    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected SupplyListAdapter supplyListAdapter;
    @Bean
    protected RestService restService;
    @Bean
    protected OrganizationManager organizationManager;

    @ViewById(R.id.genericRecyclerView)
    protected RecyclerView recyclerView;
    @ViewById(R.id.genericListRefreshLayout)
    protected SwipeRefreshLayout refreshLayout;

    @AfterInject
    protected void afterInjectSupplyListsFragment() {
        this.supplyListAdapter.setListener(this);
        this.supplyListAdapter.beginLoad();

        // The info dialog appears on each creation until its button is pressed, which records the
        // preference; it cannot be cancelled, so that button is the only way to close it.
        if (!preferencesManager.isSupplyListShoppingInfoLearned()) {
            if (infoDialog == null) {
                Drawable icon = ContextCompat.getDrawable(mainActivity, R.drawable.shopping_cart_round);
                //noinspection ConstantConditions
                icon.setColorFilter(organizationManager.getAppTheme().getNavbarColor(), PorterDuff.Mode.SRC_IN);

                infoDialog = new MaterialDialog.Builder(mainActivity)
                        .title(R.string.buy_this_list)
                        .content(R.string.shopping_cart_info)
                        .contentGravity(GravityEnum.CENTER)
                        .icon(icon)
                        .positiveText(R.string.got_it)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                preferencesManager.setSupplyListShoppingInfoLearned(true);
                                infoDialog.dismiss();
                            }
                        })
                        .cancelable(false)
                        .show();
            } else if (!infoDialog.isShowing()) {
                infoDialog.show();
            }
        }

    }

    @AfterViews
    protected void afterViewsSupplyListsFragment() {
        // Pull-to-refresh is switched off; the list loads only through the beginLoad call made at
        // injection.
        refreshLayout.setEnabled(false);
        this.supplyListAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(final ISiaCellModel siaCellModel, SiaCell siaCell) {
                // Taps are ignored while a cart lookup is running, so the purchase screen and the
                // items screen are not opened together.
                if (shoppingCartInProgress) {
                    return;
                }

                final SupplyList supplyList = (SupplyList) siaCellModel;
                // setSupplyList must come before the fragment is created, since
                // SupplyListItemsFragment reads the list in its after-inject step.
                final SupplyListItemsFragment fragment = SupplyListItemsFragment_.builder().build();
                fragment.setSupplyList(supplyList);
                mainActivity.openFragment(fragment, true, "SupplyLists_" + supplyList.getId());
            }
        });
        this.supplyListAdapter.initAdapter(recyclerView);
    }

    @Override
    public void loadingStarted() {
    }

    @Override
    public void loadingFinished(boolean success, List<String> messages) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits cart events to the time this
        // fragment is in the foreground.
        Bus.register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Bus.unregister(this);
    }

    /**
     * Runs on an EventBus background thread so the blocking REST call stays off the UI thread; a
     * RestException leaves retailers null, which handleRetailers treats the same as an empty list.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onShoppingCartClicked(ShoppingCartClickedEvent event) {
        if (shoppingCartInProgress) {
            return;
        }
        // The flag is raised before the progress broadcast, so a second event that arrives during
        // the request returns at once.
        shoppingCartInProgress = true;
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);
        List<SupplyListAffiliate> retailers = null;
        try {
            retailers = this.restService.instance().getSupplyListAffiliates(organizationManager.getCurrentOrgId(), event.getSupplyList().getId());
        } catch (RestException e) {
            e.printStackTrace();
        }
        handleRetailers(retailers, event.getSupplyList());
    }

    @UiThread
    protected void handleRetailers(List<SupplyListAffiliate> retailers, SupplyList supplyList) {
        // For example, one retailer opens BuyThisListFragment tagged "buythislist" plus the list
        // id, while null or zero retailers shows the dialog instead.
        if (retailers != null && retailers.size() > 0) {
            final BuyThisListFragment fragment = BuyThisListFragment_.builder().title(getString(R.string.buy_this_list)).build();
            fragment.setRetailers(retailers);
            fragment.setSupplyList(supplyList);
            mainActivity.openFragment(fragment, true, "buythislist" + supplyList.getId());
        } else {
            if (noRetailersDialog == null) {
                // The cart icon is tinted with the theme's navbar color, the same as in the info
                // dialog.
                Drawable icon = ContextCompat.getDrawable(mainActivity, R.drawable.shopping_cart_round);
                //noinspection ConstantConditions
                icon.setColorFilter(organizationManager.getAppTheme().getNavbarColor(), PorterDuff.Mode.SRC_IN);
                noRetailersDialog = new MaterialDialog.Builder(mainActivity)
                        .title(R.string.no_retailer_available)
                        .icon(icon)
                        .positiveText(R.string.Ok)
                        .show();
            } else if (!noRetailersDialog.isShowing()) {
                noRetailersDialog.show();
            }
        }
        // The flag is cleared and progress hidden on both branches, which ends the guard started
        // in onShoppingCartClicked.
        shoppingCartInProgress = false;
        ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
    }

}
