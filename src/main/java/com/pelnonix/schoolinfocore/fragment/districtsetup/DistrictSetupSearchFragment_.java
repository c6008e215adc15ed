/*
 * Binds every view field of DistrictSetupSearchFragment once the layout exists and attaches its
 * click handlers. It then calls afterViewsDistrictSetupSearchFragment, so that setup sees bound
 * fields. It supplies the theme service and portal adapter in onCreate. It posts the @UiThread
 * methods to the UI thread through UiThreadExecutor and runs searchApps on BackgroundExecutor.
 * When the view is destroyed it nulls every view field, and that is the state the superclass's
 * null checks guard against.
 */
package com.pelnonix.schoolinfocore.fragment.districtsetup;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.PortalAdapter_;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.service.AppThemeService_;

import java.util.List;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DistrictSetupSearchFragment_
    extends DistrictSetupSearchFragment
    implements HasViews, OnViewChangedListener {

  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Makes this fragment's own notifier current while init_ runs, so the registration inside it
    // lands there, then restores the previous notifier.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Returns null before onCreateView and after onDestroyView, which leaves the matching fields
    // null if onViewChanged runs then.
    if (contentView_ == null) {
      return null;
    }
    return (T) contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    // Inflates the annotated layout only when the superclass supplied no view.
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_district_setup_search, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Nulling the fields lets late UI-thread tasks queued by searchApps find unbound views and
    // skip their work.
    contentView_ = null;
    this.searchViewContainer = null;
    this.searchView = null;
    this.searchNearbySchoolsButton = null;
    this.portalListView = null;
    this.organizationContainerScrollView = null;
    this.headerImage = null;
    this.logoImage = null;
    this.organizationName = null;
    this.organizationAddress = null;
    this.organizationCountry = null;
    this.isThisYourOrganizationText = null;
    this.yesButton = null;
    this.noButton = null;
    this.helpView = null;
  }

  private void init_(Bundle savedInstanceState) {
    // Registers on the notifier made current in onCreate, so the notification from onViewCreated
    // reaches onViewChanged.
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // The service and adapter are fetched before super.onCreate, so they exist before any view
    // callback uses them.
    appThemeService = AppThemeService_.getInstance_(getActivity());
    portalAdapter = PortalAdapter_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(android.view.View view, android.os.Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Triggers onViewChanged, which binds the views and runs the superclass setup.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    searchViewContainer = (LinearLayout) hasViews.internalFindViewById(R.id.districtSetupSearchViewContainer);
    searchView = (SearchView) hasViews.internalFindViewById(R.id.districtSetupSearchView);
    searchNearbySchoolsButton = (Button) hasViews.internalFindViewById(R.id.searchNearbySchoolsButton);
    portalListView = (RecyclerView) hasViews.internalFindViewById(R.id.districtSetupListView);
    organizationContainerScrollView = (ScrollView) hasViews.internalFindViewById(R.id.singleOrganizationContainerScrollView);
    headerImage = (ImageView) hasViews.internalFindViewById(R.id.organizationHeaderImage);
    logoImage = (ImageView) hasViews.internalFindViewById(R.id.organizationLogo);
    organizationName = (AutofitTextView) hasViews.internalFindViewById(R.id.organizationName);
    organizationAddress = (AutofitTextView) hasViews.internalFindViewById(R.id.organizationAddress);
    organizationCountry = (AutofitTextView) hasViews.internalFindViewById(R.id.organizationCountry);
    isThisYourOrganizationText = (TextView) hasViews.internalFindViewById(R.id.isThisYourOrganizationText);
    yesButton = (Button) hasViews.internalFindViewById(R.id.districtSetupSearchYesButton);
    noButton = (Button) hasViews.internalFindViewById(R.id.districtSetupSearchNoButton);
    helpView = (LinearLayout) hasViews.internalFindViewById(R.id.districtSetupHelpView);
    View view_districtSetupTryAgainButton = hasViews.internalFindViewById(R.id.districtSetupTryAgainButton);
    // Each listener is attached only when its view exists in the layout. The try-again button has
    // no field and is looked up only here.
    if (searchNearbySchoolsButton!= null) {
      searchNearbySchoolsButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          DistrictSetupSearchFragment_.this.onSearchNearbySchoolsClick();
        }
      }
      );
    }
    if (yesButton!= null) {
      yesButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          DistrictSetupSearchFragment_.this.onYesClick();
        }
      }
      );
    }
    if (noButton!= null) {
      noButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          DistrictSetupSearchFragment_.this.onNoClick();
        }
      }
      );
    }
    if (view_districtSetupTryAgainButton!= null) {
      view_districtSetupTryAgainButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          DistrictSetupSearchFragment_.this.onTryAgainClick();
        }
      }
      );
    }
    // Called last, so the setup sees every field bound and every click handler in place.
    afterViewsDistrictSetupSearchFragment();
  }

  @Override
  public void setupSearchNearbyButton() {
    // Hands the superclass body to UiThreadExecutor with zero delay, so this method may be called
    // from any thread.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        DistrictSetupSearchFragment_.super.setupSearchNearbyButton();
      }
    }
    , 0L);
  }

  @Override
  protected void hideAll() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        DistrictSetupSearchFragment_.super.hideAll();
      }
    }
    , 0L);
  }

  @Override
  protected void showList(final List<PortalAppModel> apps) {
    // The list is captured by the posted task and used when that task runs.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        DistrictSetupSearchFragment_.super.showList(apps);
      }
    }
    , 0L);
  }

  @Override
  protected void showSingleOrganization(final PortalAppModel app) {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        DistrictSetupSearchFragment_.super.showSingleOrganization(app);
      }
    }
    , 0L);
  }

  @Override
  protected void showHelpView() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        DistrictSetupSearchFragment_.super.showHelpView();
      }
    }
    , 0L);
  }

  @Override
  protected void searchApps(final String newText) {
    // Filtering runs off the UI thread, and its results reach the views only through the UI-thread
    // overrides above.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
      @Override
      public void execute() {
        try {
          DistrictSetupSearchFragment_.super.searchApps(newText);
        } catch (Throwable e) {
          // Any Throwable from the search is handed to the default uncaught-exception handler of
          // the current thread.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    }
    );
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, DistrictSetupSearchFragment> {

    @Override
    public DistrictSetupSearchFragment build() {
      DistrictSetupSearchFragment_ fragment_ = new DistrictSetupSearchFragment_();
      // Arguments gathered by the builder are attached before the fragment is returned.
      fragment_.setArguments(args);
      return fragment_;
    }
  }
}
