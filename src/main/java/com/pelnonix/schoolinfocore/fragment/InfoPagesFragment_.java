/*
 * Subclass that wires up InfoPagesFragment's annotations. In onCreate it reads the title argument,
 * fetches the singleton services and the adapter, then calls afterInjectInfoPagesFragment. After
 * onViewCreated, onViewChanged looks up the list layout's views and runs the three after-views
 * hooks, base classes first. A static builder creates instances with the title stored in the
 * arguments bundle. Four UI methods of the base classes are overridden to post their work to the
 * main thread, so they can be called from any thread.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.InfoPageAdapter_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class InfoPagesFragment_ extends InfoPagesFragment
    implements HasViews, OnViewChangedListener {

  public final static String TITLE_ARG = "title";

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped so that registerOnViewChangedListener in init_ attaches this
    // fragment to its own notifier; the previous notifier is put back afterwards so other
    // fragments being created are unaffected.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Yields null before onCreateView and after onDestroyView, so any lookup made then returns no
    // view.
    return (contentView_ == null)?null:((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // If the superclass supplies no view, the generic list layout is inflated here instead.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Every bound view field is cleared so the fragment keeps no detached views; onViewChanged
    // fills them again when a new view is created.
    contentView_  = null;
    filterText = null;
    filterContainer = null;
    emptyMessageHolder = null;
    emptyMessage = null;
    recyclerView = null;
    refreshLayout = null;
    randomSponsorBannerView = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    organizationManager = OrganizationManager_.getInstance_(getActivity());
    appThemeService = AppThemeService_.getInstance_(getActivity());
    networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
    infoPageAdapter = InfoPageAdapter_.getInstance_(getActivity());
    // Runs last, after infoPageAdapter has been assigned, because it calls setParentNode and
    // loadItems on that adapter.
    afterInjectInfoPagesFragment();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fires onViewChanged through the notifier that init_ registered, which binds the views and
    // runs the after-views hooks.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static InfoPagesFragment_.FragmentBuilder_ builder() {
    return new InfoPagesFragment_.FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    filterText = ((SearchView) hasViews.internalFindViewById(R.id.genericListViewFilter));
    filterContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.genericListViewFilterContainer));
    emptyMessageHolder = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.emptyMessageHolder));
    emptyMessage = ((TextView) hasViews.internalFindViewById(R.id.emptyMessage));
    recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.genericRecyclerView));
    refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.genericListRefreshLayout));
    randomSponsorBannerView = ((RandomSponsorBannerView) hasViews.internalFindViewById(R.id.randomSponsorBannerView));
    // Hooks run from base to subclass, so afterViewsInfoPagesFragment can rely on recyclerView and
    // on whatever setup the base classes have done.
    afterViewsContentFragmentBase();
    afterViewsOfflineFragmentBase();
    afterViewsInfoPagesFragment();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    if (args_ != null) {
      if (args_.containsKey(InfoPagesFragment_.TITLE_ARG)) {
        // Only the title comes from the bundle; parentInfoPage and fragmentTitle arrive through
        // setters.
        title = args_.getString("title");
      }
    }
  }

  public static class FragmentBuilder_ extends FragmentBuilder<InfoPagesFragment_.FragmentBuilder_, InfoPagesFragment> {

    @Override
    public InfoPagesFragment build() {
      InfoPagesFragment_ fragment_ = new InfoPagesFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

    public InfoPagesFragment_.FragmentBuilder_ title(String title) {
      args.putString("title", title);
      return this;
    }

  }

  @Override
  protected void setSponsorVisibility(final boolean show) {
    // Posts the call to the main thread with zero delay, so view changes run on the UI thread
    // whichever thread calls this; the three overrides below follow the same pattern.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        InfoPagesFragment_.super.setSponsorVisibility(show);
      }
    }, 0);

  }

  @Override
  protected void refreshAdapterFilter(final CharSequence filterText) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        InfoPagesFragment_.super.refreshAdapterFilter(filterText);
      }
    }, 0);

  }

  @Override
  protected void showEmptyMessage(final String message) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        InfoPagesFragment_.super.showEmptyMessage(message);
      }
    }, 0);

  }

  @Override
  protected void hideEmptyMessage() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        InfoPagesFragment_.super.hideEmptyMessage();
      }
    }, 0);

  }

}
