/*
 * Builds an AddOrEditMyAssignmentClassFragment subclass that reads the title argument, supplies
 * the services, opens the ORMLite helper and DAO, and binds the form views. onCreate makes this
 * fragment's notifier current while init_ runs, and onViewCreated later fires it so onViewChanged
 * can look up the views, attach the teacher button's click handler and call the base and screen
 * after-views hooks in that order. getTeachers is sent to a background executor, getTeachersDone
 * to the main thread, and the done menu item is routed to the save action. The helper taken in
 * init_ is released in onDestroy, and FragmentBuilder_ sets the title argument.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TimePicker;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.db.SiaOrmLiteHelper;
import com.pelnonix.schoolinfocore.infrastructure.FilteredItemSelectorDialogFactory_;
import com.pelnonix.schoolinfocore.model.local.MyClass;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import java.sql.SQLException;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AddOrEditMyAssignmentClassFragment_
  extends AddOrEditMyAssignmentClassFragment
  implements HasViews, OnViewChangedListener
{

  /**
   * The bundle key for the title, written by the builder and read by injectFragmentArguments_.
   */
  public final static String TITLE_ARG = "title";
  private View contentView_;
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Taken from OpenHelperManager in init_ and released in onDestroy. The manager counts
   * references, so each getHelper needs a matching releaseHelper.
   */
  private SiaOrmLiteHelper siaOrmLiteHelper_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The notifier is swapped before init_ registers this fragment so that the listener lands on
    // this fragment's own notifier; the previous one is restored after the base onCreate.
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
    if (contentView_ == null) {
      return null;
    }
    // Returns null when there is no content view yet or the view has already been destroyed.
    return ((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The base class may supply the view; the form layout is inflated only if it returns null.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_add_or_edit_assignment_class, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Every view field is dropped once the view is destroyed, and onViewChanged assigns them again
    // when a new view is created.
    contentView_ = null;
    myClassesContainer = null;
    classSelectTeacher = null;
    className = null;
    classPeriod = null;
    classMondaySwitch = null;
    classTuesdaySwitch = null;
    classWednesdaySwitch = null;
    classThursdaySwitch = null;
    classFridaySwitch = null;
    classTime = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    // Arguments are read before the services and the DAO are set up.
    injectFragmentArguments_();
    organizationManager = OrganizationManager_.getInstance_(getActivity());
    itemSelectorDialogFactory = FilteredItemSelectorDialogFactory_.getInstance_(getActivity());
    appThemeService = AppThemeService_.getInstance_(getActivity());
    contentManager = ContentManager_.getInstance_(getActivity());
    siaOrmLiteHelper_ = OpenHelperManager.getHelper(getActivity(), SiaOrmLiteHelper.class);
    try {
      // If the DAO cannot be created, the failure is only logged and myClassesDao stays null.
      myClassesDao = siaOrmLiteHelper_.getDao(MyClass.class);
    } catch (SQLException e) {
      Log.e("AddOrEditMyAssignmentCl", "Could not create DAO myClassesDao", e);
    }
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
    myClassesContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.myClassesContainer));
    classSelectTeacher = ((Button) hasViews.internalFindViewById(R.id.classSelectTeacher));
    className = ((EditText) hasViews.internalFindViewById(R.id.className));
    classPeriod = ((EditText) hasViews.internalFindViewById(R.id.classPeriod));
    classMondaySwitch = ((Switch) hasViews.internalFindViewById(R.id.classMondaySwitch));
    classTuesdaySwitch = ((Switch) hasViews.internalFindViewById(R.id.classTuesdaySwitch));
    classWednesdaySwitch = ((Switch) hasViews.internalFindViewById(R.id.classWednesdaySwitch));
    classThursdaySwitch = ((Switch) hasViews.internalFindViewById(R.id.classThursdaySwitch));
    classFridaySwitch = ((Switch) hasViews.internalFindViewById(R.id.classFridaySwitch));
    classTime = ((TimePicker) hasViews.internalFindViewById(R.id.classTime));
    // The click handler is attached only if the button exists in the layout.
    if (classSelectTeacher!= null) {
      classSelectTeacher.setOnClickListener(new View.OnClickListener() {


        @Override
        public void onClick(View view) {
          AddOrEditMyAssignmentClassFragment_.this.selectTeacherClick();
        }

      }
      );
    }
    // The base class's after-views setup runs before the screen's own hook, which starts the
    // teacher load.
    afterViewsContentFragmentBase();
    afterViewsAddOrEditMyAssignmentClassFragment();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    // The title changes only when the key is present, so it otherwise keeps whatever value the
    // base class holds.
    if (args_!= null) {
      if (args_.containsKey(TITLE_ARG)) {
        title = args_.getString(TITLE_ARG);
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Only the done item is handled here, and it returns true to mark the selection as consumed;
    // every other item goes to the base class.
    if (item.getItemId() == R.id.actionClassDone) {
      actionClassDoneSelected();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void getTeachersDone() {
    // Posts the base method to the main thread, because it enables the button and sets its text.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        AddOrEditMyAssignmentClassFragment_.super.getTeachersDone();
      }

    }
    , 0L);
  }

  @Override
  protected void getTeachers() {
    // Runs the base contact fetch off the main thread, passing any throwable to the default
    // uncaught-exception handler.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


      @Override
      public void execute() {
        try {
          AddOrEditMyAssignmentClassFragment_.super.getTeachers();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }

    });
  }

  @Override
  public void onDestroy() {
    // The helper is released before the base onDestroy, which unregisters the fragment from the
    // bus.
    OpenHelperManager.releaseHelper();
    siaOrmLiteHelper_ = null;
    super.onDestroy();
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<AddOrEditMyAssignmentClassFragment_.FragmentBuilder_, AddOrEditMyAssignmentClassFragment>
  {


    @Override
    public AddOrEditMyAssignmentClassFragment build() {
      // Creates this subclass so that the wiring above applies, and attaches the builder's
      // arguments to it.
      AddOrEditMyAssignmentClassFragment_ fragment_ = new AddOrEditMyAssignmentClassFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

    /**
     * Stores the title under TITLE_ARG, where injectFragmentArguments_ reads it during onCreate.
     */
    public AddOrEditMyAssignmentClassFragment_.FragmentBuilder_ title(String title) {
      args.putString(TITLE_ARG, title);
      return this;
    }
  }
}
