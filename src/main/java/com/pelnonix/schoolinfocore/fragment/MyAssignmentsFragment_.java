/*
 * Wires the assignments fragment into its lifecycle: on create it fills the fragment's services,
 * both assignment adapters and the assignment DAO, and reads the title argument. When the view is
 * created it inflates the layout if the parent did not, looks up the list, calendar and
 * empty-state views, and then runs the parent's after-views hooks. An instance-owned notifier is
 * swapped in during onCreate so the view lookup is queued for onViewCreated rather than running at
 * once. The database helper taken in onCreate is released in onDestroy, and FragmentBuilder_ is
 * the way to build an instance with its title argument.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.MyAssignmentsAdapter_;
import com.pelnonix.schoolinfocore.db.SiaOrmLiteHelper;
import com.pelnonix.schoolinfocore.model.local.MyAssignment;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import java.sql.SQLException;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyAssignmentsFragment_
  extends MyAssignmentsFragment
  implements HasViews, OnViewChangedListener
{

  public final static String TITLE_ARG = "title";
  /**
   * Collects the view-lookup listener registered during onCreate and fires it once the view
   * exists.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Root view of the fragment; null before onCreateView and after onDestroyView, which makes
   * internalFindViewById return null in those windows.
   */
  private View contentView_;
  /**
   * Held from onCreate to onDestroy so the helper can be released exactly once for this fragment.
   */
  private SiaOrmLiteHelper siaOrmLiteHelper_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The static notifier is swapped so that registerOnViewChangedListener inside init_ lands on
    // this fragment's notifier; the previous one is restored afterwards so other components are
    // unaffected.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Runs before super.onCreate so the services and DAO are already set when the parent's
    // onCreate or later hooks use them.
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public<T extends View> T internalFindViewById(int id) {
    if (contentView_ == null) {
      return null;
    }
    return ((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      // Falls back to the fragment's own layout; attachToRoot is false because the fragment
      // manager adds the view to the container itself.
      contentView_ = inflater.inflate(R.layout.fragment_my_assignments, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // View references are dropped so nothing touches the destroyed views; onViewChanged finds them
    // again on the next onCreateView.
    contentView_ = null;
    assignmentsList = null;
    assignmentsCalendarContainer = null;
    selectedDateAssignments = null;
    assignmentsNoAssignments = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    myAssignmentsAdapter = MyAssignmentsAdapter_.getInstance_(getActivity());
    selectedDateAssignmentsAdapter = MyAssignmentsAdapter_.getInstance_(getActivity());
    preferencesManager = PreferencesManager_.getInstance_(getActivity());
    appThemeService = AppThemeService_.getInstance_(getActivity());
    organizationManager = OrganizationManager_.getInstance_(getActivity());
    // The helper obtained here must be balanced by the releaseHelper call in onDestroy.
    siaOrmLiteHelper_ = OpenHelperManager.getHelper(getActivity(),SiaOrmLiteHelper.class);
    try {
      myAssignmentsDao = siaOrmLiteHelper_.getDao(MyAssignment.class);
    } catch (SQLException e) {
      // On failure the error is only logged and myAssignmentsDao keeps its previous value, so
      // later DAO use must cope with that.
      Log.e("MyAssignmentsFragment_", "Could not create DAO myAssignmentsDao", e);
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Fires the queued view lookup only after the parent's onViewCreated, so the views are found
    // in the finished layout.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    assignmentsList = ((RecyclerView) hasViews.internalFindViewById(R.id.assignmentsList));
    assignmentsCalendarContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.assignmentsCalendarContainer));
    selectedDateAssignments = ((RecyclerView) hasViews.internalFindViewById(R.id.selectedDateAssignments));
    assignmentsNoAssignments = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.assignmentsNoAssignments));
    // The base class hook runs first, so the assignments hook can rely on whatever the base has
    // set up.
    afterViewsContentFragmentBase();
    afterViewsMyAssignmentsFragment();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    if (args_!= null) {
      // A missing key leaves title at its current value instead of clearing it.
      if (args_.containsKey(TITLE_ARG)) {
        title = args_.getString(TITLE_ARG);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final int itemId_ = item.getItemId();
    // Only the three menu ids below are consumed here (returning true); any other item goes to the
    // parent.
    if (itemId_ == R.id.actionAssignmentAdd) {
      actionAssignmentAddSelected();
      return true;
    } else {
      if (itemId_ == R.id.actionView) {
        actionViewSelected();
        return true;
      } else {
        if (itemId_ == R.id.actionClasses) {
          actionClassesSelected();
          return true;
        } else {
          return super.onOptionsItemSelected(item);
        }
      }
    }
  }

  @Override
  protected void presentSelectedDayAssignments(final int year, final int month, final int day) {
    // The parent's implementation is handed to the UI thread executor with zero delay, so callers
    // on any thread can request the day view; the year, month and day are captured as final
    // values.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        MyAssignmentsFragment_.super.presentSelectedDayAssignments(year, month, day);
      }
    }, 0);

  }

  @Override
  public void onDestroy() {
    // Released before super.onDestroy, pairing the getHelper call in init_.
    OpenHelperManager.releaseHelper();
    siaOrmLiteHelper_ = null;
    super.onDestroy();
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, MyAssignmentsFragment> {


    @Override
    public MyAssignmentsFragment build() {
      MyAssignmentsFragment_ fragment_ = new MyAssignmentsFragment_();
      // The arguments filled by title() become the fragment's arguments, which
      // injectFragmentArguments_ reads in onCreate.
      fragment_.setArguments(args);
      return fragment_;
    }

    public FragmentBuilder_ title(String title) {
      args.putString(TITLE_ARG, title);
      return this;
    }

  }

}
