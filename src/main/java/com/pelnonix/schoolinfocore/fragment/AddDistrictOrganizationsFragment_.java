/*
 * Builds an AddDistrictOrganizationsFragment subclass that supplies its service objects, binds its
 * views and moves two base methods onto fixed threads. onCreate makes this fragment's own notifier
 * current, and init_ then registers the fragment as a view listener and fills every service field
 * before the after-inject hook and super.onCreate run. Once the view exists, onViewCreated fires
 * that notifier so onViewChanged can look up the four view fields and call the after-views hook.
 * prepareModels runs on a background executor and showErrorAndGoBack runs on the main thread.
 * FragmentBuilder_ creates instances of this subclass with the builder's arguments.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.DistrictOrganizationAdapter_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.DistrictOrganizationSelectorService_;
import com.pelnonix.schoolinfocore.service.DistrictService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddDistrictOrganizationsFragment_
  extends AddDistrictOrganizationsFragment
  implements HasViews, OnViewChangedListener
{

  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // replaceNotifier returns the notifier that was current, and init_ registers this fragment on
    // whichever notifier is current, so the swap must come first. Restoring the previous notifier
    // afterwards leaves the shared current notifier as it was.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @SuppressWarnings({
      "unchecked",
      "TypeParameterUnusedInFormals"
  })
  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Before onCreateView and after onDestroyView there is no content view, so lookups return null
    // instead of throwing.
    if (contentView_ == null) {
      return null;
    }
    return ((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The base class gets the first chance to build the view, and the generic list layout is
    // inflated only if it returns null; attachToRoot is false because the fragment manager
    // attaches the view itself.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The view references are cleared once the view is gone so the fragment does not keep the old
    // hierarchy alive; onViewChanged assigns them again when a new view is created.
    contentView_ = null;
    recyclerView = null;
    refreshLayout = null;
    randomSponsorBannerView = null;
    mainContainer = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Every service is obtained with the host activity, so this step depends on init_ being called
    // from onCreate, after the fragment is attached.
    districtOrganizationAdapter = DistrictOrganizationAdapter_.getInstance_(getActivity());
    preferencesManager = PreferencesManager_.getInstance_(getActivity());
    districtOrganizationSelectorService = DistrictOrganizationSelectorService_.getInstance_(getActivity());
    organizationManager = OrganizationManager_.getInstance_(getActivity());
    deploymentConfiguration = DeploymentConfiguration_.getInstance_(getActivity());
    networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
    toaster = Toaster_.getInstance_(getActivity());
    districtService = DistrictService_.getInstance_(getActivity());
    // The after-inject hook runs only after all service fields are set and before the base
    // onCreate.
    afterInjectAddDistrictOrganizationsFragment();
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Calls onViewChanged on every listener registered with this fragment's notifier, which
    // includes this fragment from init_.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    // An id that is absent from the inflated layout leaves its field null.
    recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.genericRecyclerView));
    refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.genericListRefreshLayout));
    randomSponsorBannerView = ((RandomSponsorBannerView) hasViews.internalFindViewById(R.id.randomSponsorBannerView));
    mainContainer = ((FrameLayout) hasViews.internalFindViewById(R.id.genericListMainContainer));
    // The after-views hook runs only after all four view fields have been assigned.
    afterViewsAddDistrictOrganizationsFragment();
  }

  @Override
  protected void showErrorAndGoBack() {
    // Queues the base implementation on the main thread so that callers running on a background
    // thread, such as prepareModels, can reach the UI through it.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        AddDistrictOrganizationsFragment_.super.showErrorAndGoBack();
      }

    }
    , 0L);
  }

  @Override
  protected void prepareModels() {
    // The base prepareModels runs off the main thread, and any throwable is passed to the default
    // uncaught-exception handler rather than being lost inside the executor.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          AddDistrictOrganizationsFragment_.super.prepareModels();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<AddDistrictOrganizationsFragment_.FragmentBuilder_, AddDistrictOrganizationsFragment>
  {


    @Override
    public AddDistrictOrganizationsFragment build() {
      // The builder creates this subclass rather than the base class, so the wiring above applies,
      // and the builder's accumulated arguments are attached before the fragment is returned.
      AddDistrictOrganizationsFragment_ fragment_ = new AddDistrictOrganizationsFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
