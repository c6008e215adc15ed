/*
 * Wires the contact-subscription fragment into its lifecycle: on create it fills the adapter and
 * services and reads the title argument, and once the view exists it finds the list, filter and
 * shadow views. It also makes edits in the filter field call onFilterChanged, then runs the
 * parent's after-views hooks. The overrides of subscribe and subscribeDone move the request onto a
 * background executor and its result back onto the UI thread. The parent's subscribe calls
 * subscribeDone virtually, so every result passes through the UI-thread override here. Instances
 * are built through FragmentBuilder_ so the title argument reaches the fragment.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ContactSubscriptionAdapter_;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;
import com.pelnonix.schoolinfocore.widget.ClearableEditText;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyContactAlertsFragment_
  extends MyContactAlertsFragment
  implements HasViews, OnViewChangedListener
{

  public final static String TITLE_ARG = "title";
  /**
   * Receives the view-lookup listener registered in onCreate and fires it from onViewCreated.
   */
  private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
  /**
   * Null before onCreateView and after onDestroyView, when internalFindViewById therefore returns
   * null.
   */
  private View contentView_;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // The instance notifier is swapped in so init_ registers this fragment's view lookup on it,
    // and the previous notifier is put back after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
    // Services must exist before the parent's onCreate and before any view hook uses them.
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
      // Uses the contact-subscription layout when the parent supplies no view; the fragment
      // manager attaches it, hence attachToRoot false.
      contentView_ = inflater.inflate(R.layout.fragment_contact_subscriptions, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // Clears the view fields so none of them outlives the destroyed view; they are looked up again
    // for the next view.
    contactSubscriptionListView = null;
    contactSubscriptionFilterShadow = null;
    contactSubscriptionFilter = null;
  }

  private void init_(Bundle savedInstanceState) {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    injectFragmentArguments_();
    // Only the services and the adapter are injected here; the bus registration itself is made in
    // the parent's constructor.
    contactSubscriptionAdapter = ContactSubscriptionAdapter_.getInstance_(getActivity());
    organizationManager = OrganizationManager_.getInstance_(getActivity());
    firebaseTokenService = FirebaseTokenService_.getInstance_(getActivity());
    restService = RestService_.getInstance_(getActivity());
    appThemeService = AppThemeService_.getInstance_(getActivity());
    preferencesManager = PreferencesManager_.getInstance_(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Runs after the parent's onViewCreated so the lookups see the completed view tree.
    onViewChangedNotifier_.notifyViewChanged(this);
  }

  public static FragmentBuilder_ builder() {
    return new FragmentBuilder_();
  }

  @Override
  public void onViewChanged(HasViews hasViews) {
    contactSubscriptionListView = ((ListView) hasViews.internalFindViewById(R.id.contactSubscriptionListView));
    contactSubscriptionFilterShadow = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.contactSubscriptionFilterShadow));
    contactSubscriptionFilter = ((ClearableEditText) hasViews.internalFindViewById(R.id.contactSubscriptionFilter));
    {
      View view = hasViews.internalFindViewById(R.id.contactSubscriptionFilter);
      if (view!= null) {
        TextView view_ = ((TextView) view);
        if (view_!= null) {
          // The watcher is attached to each newly created filter view, so a recreated view gets
          // its own single listener rather than a second one on an old view.
          view_.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
              // Only onTextChanged forwards text; the other two callbacks do nothing.
              onFilterChanged(charSequence);
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

          }
          );
        }
      }
    }
    // The base hook runs before the fragment's own hook, which sets the adapter and theme.
    afterViewsContentFragmentBase();
    afterViewsMyContactAlertsFragment();
  }

  private void injectFragmentArguments_() {
    Bundle args_ = getArguments();
    if (args_!= null) {
      // Title is only set when the key is present; otherwise its current value stays.
      if (args_.containsKey(TITLE_ARG)) {
        title = args_.getString(TITLE_ARG);
      }
    }
  }

  @Override
  protected void subscribeDone(final ApiOperationResult result) {
    // Posts the parent's result handling to the UI thread with zero delay, since it is reached
    // from the background subscribe call.
    UiThreadExecutor.runTask("", new Runnable() {


      @Override
      public void run() {
        MyContactAlertsFragment_.super.subscribeDone(result);
      }
    }, 0);

  }

  @Override
  protected void subscribe(final int categoryId, final boolean subscribe) {
    // Runs the parent's network call on the background executor so the UI thread is not blocked;
    // the task id and serial are empty strings and the delay is zero.
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


      @Override
      public void execute() {
        try {
          MyContactAlertsFragment_.super.subscribe(categoryId, subscribe);
        } catch (Throwable e) {
          // Anything thrown on the worker thread is passed to the default uncaught-exception
          // handler instead of being lost with the task.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),e);
        }
      }
    }
    );
  }

  public static class FragmentBuilder_
      extends FragmentBuilder<FragmentBuilder_, MyContactAlertsFragment> {


    @Override
    public MyContactAlertsFragment build() {
      MyContactAlertsFragment_ fragment_ = new MyContactAlertsFragment_();
      // The title set through title() travels as an argument and is read back by
      // injectFragmentArguments_ in onCreate.
      fragment_.setArguments(args);
      return fragment_;
    }

    public FragmentBuilder_ title(String title) {
      args.putString(TITLE_ARG, title);
      return this;
    }

  }

}
