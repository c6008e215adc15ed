/*
 * Concrete subclass created through builder(); it assigns the retailer picker's beans and views
 * and drives its hooks. In onCreate it resolves the adapter, organization manager and REST
 * service, reads the optional title argument and runs the injection hook, so retailers must be set
 * before the fragment is created. Once the view exists, onViewChanged binds the header and
 * retailer list, then runs the base and subclass view hooks. The tracking call is moved onto a
 * background executor.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.RetailerAdapter_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.RestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class BuyThisListFragment_
    extends BuyThisListFragment
    implements HasViews, OnViewChangedListener
{

    public final static String TITLE_ARG = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is active only during init_ and the base onCreate, so the
        // registration in init_ targets it; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // When the base class returns no view, the retailer layout is inflated instead.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_buy_this_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Drops the view references so a fragment kept on the back stack does not hold its
        // destroyed views.
        header = null;
        retailersView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        retailerAdapter = RetailerAdapter_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        restService = RestService_.getInstance_(getActivity());
        // Runs last, so the retailer adapter is already assigned when the retailers are loaded
        // into it.
        afterInjectBuyThisListFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static BuyThisListFragment_.FragmentBuilder_ builder() {
        return new BuyThisListFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        header = ((TextView) hasViews.internalFindViewById(R.id.buyThisListHeader));
        retailersView = ((RecyclerView) hasViews.internalFindViewById(R.id.buyThisListRetailerList));
        // The base view hook runs before the subclass hook that fills the header and binds the
        // adapter.
        afterViewsContentFragmentBase();
        afterViewsBuyThisListFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<BuyThisListFragment_.FragmentBuilder_, BuyThisListFragment>
    {


        @Override
        public BuyThisListFragment build() {
            BuyThisListFragment_ fragment_ = new BuyThisListFragment_();
            // The arguments bundle is kept when the fragment is recreated, and
            // injectFragmentArguments_ reads it back.
            fragment_.setArguments(args);
            return fragment_;
        }

        public BuyThisListFragment_.FragmentBuilder_ title(String title) {
            args.putString("title", title);
            return this;
        }

    }

    protected void trackSupplyListBuyButton(final int supplyListId) {
        // Queues the base tracking call on the background executor with zero delay. The base
        // already catches Exception, so only other throwables, such as an Error, reach the
        // thread's default uncaught exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            public void execute() {
                try {
                    BuyThisListFragment_.super.trackSupplyListBuyButton(supplyListId);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

}
