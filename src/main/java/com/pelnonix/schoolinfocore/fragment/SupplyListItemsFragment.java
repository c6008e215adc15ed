/*
 * Shows the items of one supply list as checkable rows and, when the server reports retailers for
 * that list, slides in a themed buy button that opens a purchase screen. setSupplyList must be
 * called before the fragment is created, because the after-inject step reads the list to start the
 * item adapter's load, and goes back when there is no list. When the adapter reports loading
 * finished, loadAffiliates fetches retailers off the UI thread. If there are any, showBuyButton
 * runs on the UI thread to shift the list and animate the button in. isBuyButtonShowing is set
 * only when the entry animation ends, and it keeps later load callbacks and view setup from
 * refetching or resetting the button.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.animation.Animator;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.AsyncAdapterListener;
import com.pelnonix.schoolinfocore.adapter.SupplyListItemAdapter;
import com.pelnonix.schoolinfocore.animation.AnimationHelper;
import com.pelnonix.schoolinfocore.animation.AnimatorEndListener;
import com.pelnonix.schoolinfocore.model.dto.SupplyList;
import com.pelnonix.schoolinfocore.model.dto.SupplyListAffiliate;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.RestException;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.view.SiaListView;
import com.pelnonix.schoolinfocore.view.SupplyListItemView;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_supply_lists)
public class SupplyListItemsFragment extends ContentFragmentBase implements AsyncAdapterListener, AdapterView.OnItemClickListener {

    @Bean
    protected SupplyListItemAdapter supplyListItemAdapter;

    @Bean
    protected RestService restService;
    @Bean
    protected OrganizationManager organizationManager;

    @ViewById(R.id.supplyListView)
    protected SiaListView supplyListView;
    @ViewById(R.id.buyButton)
    protected LinearLayout buyButton;
    @ViewById(R.id.buyButtonText)
    protected TextView buyButtonText;
    @ViewById(R.id.buyButtonImage)
    protected ImageView buyButtonImage;

    /**
     * Set through setSupplyList before creation; its id keys the item load, the retailer request
     * and the fragment tag used on purchase.
     */
    private SupplyList supplyList;
    /**
     * Retailers from the last successful fetch, null until then; onResume uses a non-empty list to
     * bring the button back without a new request.
     */
    private List<SupplyListAffiliate> retailers;
    private boolean isBuyButtonShowing;
    /**
     * Off-screen resting offset for the buy button; showBuyButton animates only when the button
     * sits exactly at this value, so a button that is mid-animation or already shown is left
     * alone.
     */
    private float buyButtonStartY = -300f;

    public void setSupplyList(SupplyList supplyList) {
        this.supplyList = supplyList;
    }

    /**
     * The click animation plays first, and only then is the button reset to its hidden offset and
     * BuyThisListFragment opened with the retailers and the list; the tag "buythislist" plus the
     * list id matches the one SupplyListsFragment uses for the same screen.
     */
    @Click(R.id.buyButton)
    protected void onBuyButtonClick() {
        AnimationHelper.animateClick(buyButton, new Runnable() {
            @Override
            public void run() {
                resetBuyButton();
                final BuyThisListFragment fragment = BuyThisListFragment_.builder().title(getString(R.string.buy_this_list)).build();
                fragment.setRetailers(retailers);
                fragment.setSupplyList(supplyList);
                mainActivity.openFragment(fragment, true, "buythislist" + supplyList.getId());
            }
        });
    }

    /**
     * Clearing the flag and returning to buyButtonStartY lets showBuyButton animate the button in
     * again, for example on resume after the purchase screen was opened.
     */
    @UiThread
    protected void resetBuyButton() {
        isBuyButtonShowing = false;
        buyButton.setTranslationY(buyButtonStartY);
    }

    /**
     * Runs while the fragment is being created, so supplyList must already be set; with no list
     * there is nothing to load and the fragment backs out.
     */
    @AfterInject
    protected void afterInjectSupplyListItemsFragment() {
        if (supplyList != null) {
            this.supplyListItemAdapter.setSupplyListId(supplyList.getId());
            this.supplyListItemAdapter.setListener(this);
            this.supplyListItemAdapter.beginLoad();
        } else {
            mainActivity.onBackPressed();
        }
    }

    @AfterViews
    protected void afterViewsSupplyListItemsFragment() {
        setToolBarTitle(R.string.Supply_Lists);
        this.supplyListView.setAdapter(supplyListItemAdapter);
        this.supplyListView.setOnItemClickListener(this);

        //set color of the buy button
        buyButton.setClickable(true);
        // Once the button has fully slid in, its position and theme are kept instead of being
        // pushed back off-screen.
        if (isBuyButtonShowing) {
            return;
        }
        buyButton.setTranslationY(buyButtonStartY);
        //get the app theme
        final AppTheme appTheme = organizationManager.getAppTheme();
        //set the navbar color as the background color
        buyButton.setBackgroundColor(appTheme.getNavbarColor());
        //set the buy button text color
        buyButtonText.setTextColor(appTheme.getNavbarTextColor());
        //set the tintcolor
        final Drawable drawable = DrawableCompat.wrap(ContextCompat.getDrawable(mainActivity, R.drawable.shopping_cart));
        // mutate gives this drawable its own state, so the tint does not carry over to other uses
        // of the same cart resource.
        DrawableCompat.setTint(drawable.mutate(), appTheme.getNavbarTextColor());
        buyButtonImage.setImageDrawable(drawable);
    }

    /**
     * Runs whatever the success flag says, so retailers are requested even after a failed item
     * load; it is skipped once the button is already showing.
     */
    @Override
    public void loadingFinished(boolean success, List<String> messages) {
        if (isBuyButtonShowing) {
            return;
        }
        loadAffiliates();
    }

    @Override
    public void onResume() {
        super.onResume();
        // showBuyButton itself returns early while the fragment counts as paused.
        if (retailers != null && retailers.size() > 0) {
            showBuyButton();
        }
    }

    @Override
    public void loadingStarted() {

    }

    /**
     * Runs on a background thread; a RestException is only logged, which leaves retailers as they
     * were and the button hidden.
     */
    @Background
    protected void loadAffiliates() {
        try {
            retailers = this.restService.instance().getSupplyListAffiliates(organizationManager.getCurrentOrgId(), supplyList.getId());
            if (retailers.size() > 0) {
                showBuyButton();
            }
        } catch (RestException e) {
            e.printStackTrace();
        }
    }

    /**
     * Worked path: the button starts at -300, decelerates down to 100 over 400 ms, then
     * accelerates back up to 0, giving a small overshoot before it settles; only the end of the
     * second leg sets isBuyButtonShowing.
     */
    @UiThread
    protected void showBuyButton() {
        if (paused) {
            return;
        }

        // The list is shifted only while it is still at Y 0, so repeated calls do not push it
        // further down.
        if (supplyListView != null && supplyListView.getY() == 0) {
            AnimationHelper.move(supplyListView, 0, 190, true, null, 400);
        }

        if (buyButton != null && buyButton.getTranslationY() == buyButtonStartY) {
            buyButton.animate().translationY(100f).setDuration(400).setInterpolator(new DecelerateInterpolator()).setListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The view can be torn down during the first leg, which leaves buyButton null
                    // here.
                    if (buyButton != null) {
                        buyButton.animate().setInterpolator(new AccelerateInterpolator()).translationY(0f).setListener(new AnimatorEndListener() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                isBuyButtonShowing = true;
                            }
                        }).start();
                    }
                }
            }).start();
        }
    }

    /**
     * getView with the clicked row as the recycled view yields that row, and its check is toggled
     * directly; the adapter then rereads the checked ids and redraws so the other rows stay
     * consistent.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((SupplyListItemView) supplyListItemAdapter.getView(position, view, parent)).toggleCheck();
        if (supplyListItemAdapter != null) {
            supplyListItemAdapter.reloadCheckedIds();
            supplyListItemAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the adapter release whatever it holds once the fragment is destroyed.
        if (supplyListItemAdapter != null) {
            supplyListItemAdapter.onDestroy();
        }
    }
}
