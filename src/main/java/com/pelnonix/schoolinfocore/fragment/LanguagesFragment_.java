/*
 * Subclass that wires up LanguagesFragment. In onCreate it reads the title argument and fetches
 * seven singleton beans. After onViewCreated, onViewChanged binds the refresh layout and recycler
 * view, then runs the content-base hook followed by the languages hook. goBack and
 * onChangeLanguageDone are re-posted to the main thread, and changeLanguage is handed to the
 * background executor, with any throwable passed to the default uncaught-exception handler. A
 * static builder stores an optional title in the arguments bundle.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.LanguagesAdapter_;
import com.pelnonix.schoolinfocore.db.ContentRepository_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.StartupService_;
import com.pelnonix.schoolinfocore.service.Toaster_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class LanguagesFragment_ extends LanguagesFragment
    implements HasViews, OnViewChangedListener {

  public final static String TITLE_ARG = "title";

  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Same notifier swap as in the other fragments: listeners registered during init_ go to this
    // fragment's notifier, and the previous notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    init_(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public <T extends View> T internalFindViewById(int id) {
    // Null before the view exists and after onDestroyView, so lookups at those times return null.
    return (contentView_ == null)?null:((T) contentView_.findViewById(id));
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_  = null;
    // Clears the two view fields that onViewChanged binds, so no detached views are kept once the
    // view is gone.
    refreshLayout = null;
    recyclerView = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    toaster = Toaster_.getInstance_(getActivity());
    languagesAdapter = LanguagesAdapter_.getInstance_(getActivity());
    preferencesManager = PreferencesManager_.getInstance_(getActivity());
    contentRepository = ContentRepository_.getInstance_(getActivity());
    networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
    organizationManager = OrganizationManager_.getInstance_(getActivity());
    // No after-inject call follows, because LanguagesFragment declares no after-inject method; all
    // of its setup waits for the views.
    startupService = StartupService_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static LanguagesFragment_.FragmentBuilder_ builder() {
    return new LanguagesFragment_.FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    refreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.genericListRefreshLayout));
    recyclerView = ((RecyclerView) hasViews.internalFindViewById(R.id.genericRecyclerView));
    // The base hook runs first; afterViewsLanguagesFragment then uses refreshLayout and
    // recyclerView, which are bound just above.
    afterViewsContentFragmentBase();
    afterViewsLanguagesFragment();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    if (args_ != null) {
      if (args_.containsKey(LanguagesFragment_.TITLE_ARG)) {
        title = args_.getString("title");
      }
    }
  }

  public static class FragmentBuilder_ extends FragmentBuilder<LanguagesFragment_.FragmentBuilder_, LanguagesFragment> {

    @Override
    public LanguagesFragment build() {
      LanguagesFragment_ fragment_ = new LanguagesFragment_();
      fragment_.setArguments(args);
      return fragment_;
    }

    public LanguagesFragment_.FragmentBuilder_ title(String title) {
      args.putString("title", title);
      return this;
    }

  }

  @Override
  protected void onChangeLanguageDone() {
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        LanguagesFragment_.super.onChangeLanguageDone();
      }
    }, 0);
  }

  @Override
  protected void goBack() {
    // changeLanguage calls goBack from its background thread, so onBackPressed is posted to the
    // main thread here.
    UiThreadExecutor.runTask("", new Runnable() {
      @Override
      public void run() {
        LanguagesFragment_.super.goBack();
      }
    }, 0);
  }

  @Override
  protected void changeLanguage(final String newCode) {
    // Runs the real changeLanguage on a pool thread with zero delay; the empty id and serial mean
    // the task is neither tracked for cancellation nor queued behind other serial tasks.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          LanguagesFragment_.super.changeLanguage(newCode);
        } catch (Throwable e) {
          // Any throwable from the language change is passed to the default uncaught-exception
          // handler rather than being lost on the worker thread.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

}
