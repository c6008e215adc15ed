/*
 * Subclass of ContactDetailsFragment that supplies its services, title argument, view references,
 * button click handlers and thread switching. onCreate temporarily installs this fragment's
 * notifier while init_ registers the fragment, reads the title and fetches the eight services.
 * onCreateView keeps or inflates fragment_contact_details, and onViewCreated fires the notifier so
 * onViewChanged looks up seventeen views, wires five buttons to their click methods and runs the
 * after-views hooks. loadMyAlerts and subscribe run the parent's code on a background executor,
 * while loadMyAlertsFinished and subscribeDone post the parent's code to the main thread.
 * onDestroyView clears the view references, and FragmentBuilder_ creates instances that carry a
 * title argument.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ContactNewsfeedCategorySubscriptionAdapter_;
import com.pelnonix.schoolinfocore.model.dto.ApiOperationResult;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.RestService_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactDetailsFragment_ extends ContactDetailsFragment
    implements HasViews, OnViewChangedListener
{

    public final static String TITLE_ARG = "title";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in onViewChangedNotifier_ makes the registration in init_ attach to this
        // instance's notifier; the old notifier is put back after super.onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // The services must be set before the parent's onCreate runs, so init_ comes first.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no root view exists; the unchecked cast fails only where the result
        // is assigned to a field of another type.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the parent is kept, and only a null one leads to inflating
        // fragment_contact_details, not attached to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_contact_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Every reference assigned in onViewChanged is cleared so the destroyed view hierarchy is
        // not kept alive by the fragment; all are reassigned when the view is recreated.
        contentView_ = null;
        contactDetailsHeaderContainer = null;
        contactDetailsImage = null;
        contactDetailsTitle = null;
        contactDetailsName = null;
        contactDetailsOrganizationName = null;
        contactDetailsCategoriesListContainer = null;
        contactDetailsCategoriesList = null;
        contactDetailsButtonPhone = null;
        contactDetailsButtonEmail = null;
        contactDetailsButtonWeb = null;
        contactDetailsButtonFacebook = null;
        contactDetailsButtonTwitter = null;
        contactDetailsExtension = null;
        bioWrapper = null;
        bioWebView = null;
        contactDetailsContainer = null;
        contactDetailsMapTab = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with the notifier installed in onCreate, which onViewCreated later fires.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The title argument is read before the services are fetched.
        injectFragmentArguments_();
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        firebaseTokenService = FirebaseTokenService_.getInstance_(getActivity());
        restService = RestService_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        contentManager = ContentManager_.getInstance_(getActivity());
        // Unlike the sibling calendars fragment, this init_ calls no after-inject hook; setup
        // happens only in the after-views hooks.
        contactCategorySubscriptionAdapter = ContactNewsfeedCategorySubscriptionAdapter_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as the view source.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        contactDetailsHeaderContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.contactDetailsHeaderContainer));
        contactDetailsImage = ((ImageView) hasViews.internalFindViewById(R.id.contactDetailsImage));
        contactDetailsTitle = ((TextView) hasViews.internalFindViewById(R.id.contactDetailsTitle));
        contactDetailsName = ((TextView) hasViews.internalFindViewById(R.id.contactDetailsName));
        contactDetailsOrganizationName = ((TextView) hasViews.internalFindViewById(R.id.contactDetailsOrganizationName));
        contactDetailsCategoriesListContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.contactDetailsCategoriesListContainer));
        contactDetailsCategoriesList = ((ListView) hasViews.internalFindViewById(R.id.contactDetailsCategoriesList));
        contactDetailsButtonPhone = ((ImageButton) hasViews.internalFindViewById(R.id.contactDetailsButtonPhone));
        contactDetailsButtonEmail = ((ImageButton) hasViews.internalFindViewById(R.id.contactDetailsButtonEmail));
        contactDetailsButtonWeb = ((ImageButton) hasViews.internalFindViewById(R.id.contactDetailsButtonWeb));
        contactDetailsButtonFacebook = ((ImageButton) hasViews.internalFindViewById(R.id.contactDetailsButtonFacebook));
        contactDetailsButtonTwitter = ((ImageButton) hasViews.internalFindViewById(R.id.contactDetailsButtonTwitter));
        contactDetailsExtension = ((TextView) hasViews.internalFindViewById(R.id.contactDetailsExtension));
        bioWrapper = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.bioWebViewWrapper));
        bioWebView = ((WebView) hasViews.internalFindViewById(R.id.bioWebView));
        contactDetailsContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.contactDetailsContainer));
        contactDetailsMapTab = ((LinearLayout) hasViews.internalFindViewById(R.id.contactDetailsMapTab));
        // Each button is wired only if the layout contains it; a missing id leaves the field null
        // and its click method is never reached.
        if (contactDetailsButtonPhone!= null) {
            contactDetailsButtonPhone.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    // The outer instance is named explicitly because this inside the anonymous
                    // listener refers to the listener.
                    ContactDetailsFragment_.this.contactDetailsButtonPhoneClick();
                }

            });
        }
        if (contactDetailsButtonEmail!= null) {
            contactDetailsButtonEmail.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ContactDetailsFragment_.this.contactDetailsButtonEmailClick();
                }

            });
        }
        if (contactDetailsButtonWeb!= null) {
            contactDetailsButtonWeb.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ContactDetailsFragment_.this.contactDetailsButtonWebClick();
                }

            });
        }
        if (contactDetailsButtonFacebook!= null) {
            contactDetailsButtonFacebook.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ContactDetailsFragment_.this.contactDetailsButtonFacebookClick();
                }

            });
        }
        if (contactDetailsButtonTwitter!= null) {
            contactDetailsButtonTwitter.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ContactDetailsFragment_.this.contactDetailsButtonTwitterClick();
                }

            });
        }
        // Both after-views hooks run only after every view field is set and the buttons are wired,
        // in this order.
        afterViewsContentFragmentBase();
        afterViewsContactDetailsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Without the key, title keeps its existing value.
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The save-contact action is handled here and consumed by returning true; every other item
        // goes to the parent.
        if (item.getItemId() == R.id.actionSaveContact) {
            actionSaveContactSelected();
            return true;
        }
        return super.onOptionsItemSelected(item) ;
    }

    @Override
    protected void loadMyAlertsFinished() {
        // Posted to the main thread with zero delay, so the background work in loadMyAlerts can
        // report completion and any view updates happen on the UI thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContactDetailsFragment_.super.loadMyAlertsFinished();
            }

        }, 0);
    }

    @Override
    protected void subscribeDone(final ApiOperationResult result, final int categoryId, final boolean subscribed) {
        // result, categoryId and subscribed are final so the posted task can capture them; the
        // parent's subscribeDone receives them unchanged on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ContactDetailsFragment_.super.subscribeDone(result, categoryId, subscribed);
            }

        }, 0);
    }

    @Override
    protected void loadMyAlerts() {
        // The parent's loadMyAlerts runs on a background executor, so this method returns at once
        // and any result must come back through a main-thread method such as loadMyAlertsFinished.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ContactDetailsFragment_.super.loadMyAlerts();
                } catch (Throwable e) {
                    // Any throwable is handed to the thread's default uncaught-exception handler
                    // instead of being lost inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    protected void subscribe(final int categoryId, final boolean subscribed) {
        // The parent's subscribe runs off the main thread; its outcome is expected back through
        // subscribeDone, which moves to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    ContactDetailsFragment_.super.subscribe(categoryId, subscribed);
                } catch (Throwable e) {
                    // Failures are reported the same way as in loadMyAlerts.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, ContactDetailsFragment>
    {


        @Override
        public ContactDetailsFragment build() {
            // Always builds the subclass, so the wiring above is applied to the returned
            // CalendarsFragment-style instance.
            ContactDetailsFragment_ fragment_ = new ContactDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            // Uses the same TITLE_ARG key that injectFragmentArguments_ reads.
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
