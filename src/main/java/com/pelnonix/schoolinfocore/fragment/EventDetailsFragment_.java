/*
 * Subclass of EventDetailsFragment that fills its injected fields and views and routes callbacks
 * into it. onCreate registers the fragment with its own view-change notifier and fetches the
 * service beans and the title argument. After the view is created, the notifier calls
 * onViewChanged, which looks up the views, attaches the map click, and then runs the base and
 * event after-view hooks. Menu selections go to share or subscribe, and the nested builder creates
 * instances carrying an argument bundle.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.infrastructure.FileService_;
import com.pelnonix.schoolinfocore.infrastructure.ShareDialogFactory_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.view.SiaShadowLayout;
import com.pelnonix.schoolinfocore.web.WebService_;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class EventDetailsFragment_ extends EventDetailsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Same key as the literal used by the builder's title method and read back in
     * injectFragmentArguments_.
     */
    public final static String TITLE_ARG = "title";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is swapped so that the registration inside init_ goes to this fragment's
        // notifier. The previous one is restored after super.onCreate, so other components keep
        // using theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    public static EventDetailsFragment_.FragmentBuilder_ builder() {
        return new EventDetailsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null when contentView_ is not set.
        eventDetailsName = ((TextView) hasViews.internalFindViewById(R.id.eventDetailsName));
        eventDetailsDate = ((TextView) hasViews.internalFindViewById(R.id.eventDetailsDate));
        eventDetailsLocationContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.eventDetailsLocationContainer));
        eventDetailsLocation = ((TextView) hasViews.internalFindViewById(R.id.eventDetailsLocation));
        eventDetailsMapButton = ((ImageButton) hasViews.internalFindViewById(R.id.eventDetailsMapButton));
        eventWebView = ((WebView) hasViews.internalFindViewById(R.id.eventDetailsBody));
        eventDetailsHeaderContainer = ((SiaShadowLayout) hasViews.internalFindViewById(R.id.eventDetailsHeaderContainer));
        // Null-checked so a layout without the map button does not throw.
        if (eventDetailsMapButton!= null) {
            eventDetailsMapButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventDetailsFragment_.this.mapButtonClick();
                }
            });
        }
        // The base hook runs first and the event hook last, and the event hook reads the views
        // assigned just above.
        afterViewsContentFragmentBase();
        afterViewsEventDetailsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the base class returns no view, the fragment's own layout is inflated. Either way the
        // view is kept for internalFindViewById.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_event_details, container, false);
        }
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged only after super.onViewCreated has run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists or after onDestroyView has cleared it.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops every view reference once the view is gone. The event field is kept, so a new view
        // is filled again from it.
        contentView_ = null;
        eventDetailsName = null;
        eventDetailsDate = null;
        eventDetailsLocationContainer = null;
        eventDetailsLocation = null;
        eventDetailsMapButton = null;
        eventWebView = null;
        eventDetailsHeaderContainer = null;
    }

    /**
     * Called from onCreate before super.onCreate, so the beans and title exist before any later
     * lifecycle step.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Each bean is fetched by getInstance_ with the hosting activity.
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        shareDialogFactory = ShareDialogFactory_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        fileService = FileService_.getInstance_(getActivity());
        webService = WebService_.getInstance_(getActivity());
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        if (args != null) {
            // title is changed only when the bundle holds the key.
            if (args.containsKey(TITLE_ARG)) {
                title = args.getString(TITLE_ARG);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for the two event actions, and any other id goes to the superclass.
        int itemId = item.getItemId();
        if (itemId == R.id.actionShareEvent) {
            actionShareEventSelected();
            return true;
        }
        if (itemId == R.id.actionSubscribeEvent) {
            subscribeEvent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<EventDetailsFragment_.FragmentBuilder_, EventDetailsFragment>
    {


        @Override
        public EventDetailsFragment build() {
            // Creates the subclass but returns it typed as the base, with the builder's argument
            // bundle attached.
            EventDetailsFragment_ fragment_ = new EventDetailsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Stores the title under the "title" key and returns the builder so calls can be chained.
         */
        public EventDetailsFragment_.FragmentBuilder_ title(String title) {
            args.putString("title", title);
            return this;
        }

    }

}
