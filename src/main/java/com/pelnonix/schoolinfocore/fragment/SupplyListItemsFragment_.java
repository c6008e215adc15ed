/*
 * Concrete SupplyListItemsFragment that carries out the bean lookup, view binding, click wiring
 * and thread hops its parent declares through annotations. Creation runs init_ before
 * super.onCreate: it fetches the adapter, REST and organization beans and then calls the
 * after-inject hook, while a temporarily swapped notifier registers this fragment for view events.
 * After the view exists, onViewChanged binds the four views and runs the base view setup, then the
 * item fragment's. resetBuyButton and showBuyButton are posted to the UI thread and loadAffiliates
 * to a background executor. The builder creates instances that carry an optional title argument.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.SupplyListItemAdapter_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.RestService_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class SupplyListItemsFragment_ extends SupplyListItemsFragment
        implements HasViews, OnViewChangedListener {

    public static final String TITLE_ARG = "title";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this fragment's notifier during init_ makes the listener registration land
        // here; the previous notifier is restored afterward.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view is created or after it is destroyed, so any fields bound at
        // those times come out null.
        return (contentView_ == null ? null : (T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Falls back to inflating the supply-list layout when the parent supplies no view.
            contentView_ = inflater.inflate(R.layout.fragment_supply_lists, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Dropping the view references lets callbacks that null-check buyButton or supplyListView
        // skip their work after teardown.
        supplyListView = null;
        buyButton = null;
        buyButtonText = null;
        buyButtonImage = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // The beans must be in place before afterInjectSupplyListItemsFragment, which uses the
        // adapter at once.
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        supplyListItemAdapter = SupplyListItemAdapter_.getInstance_(getActivity());
        restService = RestService_.getInstance_(getActivity());
        afterInjectSupplyListItemsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        supplyListView = hasViews.internalFindViewById(R.id.supplyListView);
        buyButton = hasViews.internalFindViewById(R.id.buyButton);
        buyButtonText = hasViews.internalFindViewById(R.id.buyButtonText);
        buyButtonImage = hasViews.internalFindViewById(R.id.buyButtonImage);
        if (buyButton != null) {
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBuyButtonClick();
                }
            });
        }
        // Base view setup runs first, then the item fragment's, which relies on the views bound
        // just above.
        afterViewsContentFragmentBase();
        afterViewsSupplyListItemsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void resetBuyButton() {
        // Posted with zero delay, so the reset runs on the UI thread after the current work
        // instead of synchronously.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SupplyListItemsFragment_.super.resetBuyButton();
            }
        }, 0L);
    }

    @Override
    protected void showBuyButton() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                SupplyListItemsFragment_.super.showBuyButton();
            }
        }, 0L);
    }

    @Override
    protected void loadAffiliates() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    SupplyListItemsFragment_.super.loadAffiliates();
                } catch (Throwable e) {
                    // Any Throwable from the fetch goes to the default uncaught-exception handler
                    // instead of being lost on the worker thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * Collects arguments in a bundle; injectFragmentArguments_ reads the title back into the title
     * field during creation.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, SupplyListItemsFragment> {

        public SupplyListItemsFragment build() {
            SupplyListItemsFragment_ fragment_ = new SupplyListItemsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
