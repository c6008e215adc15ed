/*
 * Hooks ContactsFragment into AndroidAnnotations. During onCreate it reads an optional title
 * argument, obtains the organization, theme, network-checker and contact-list adapter beans, and
 * fires afterInjectContactsFragment. Once the view exists, onViewChanged binds the list widgets
 * and runs the three after-views hooks from base class to subclass. Overrides of four UI methods
 * pass the parent version to the main thread, and FragmentBuilder_ creates instances with a title
 * argument attached.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ContactListItemAdapter_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactsFragment_ extends ContactsFragment implements HasViews, OnViewChangedListener
{
    public static final String TITLE_ARG = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Installing this fragment's notifier first makes the registration in init_ target
        // onViewChangedNotifier_; restoring the old notifier afterwards leaves the static slot as
        // it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Before inflation, or after onDestroyView, there is no view, so every bound widget comes
        // back null.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // Falls back to the generic list layout when the parent returns no view. It is inflated
        // without attaching because the fragment manager places it in the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these references after the view is destroyed keeps the fragment from holding a
        // dead view tree while it waits on the back stack.
        contentView_ = null;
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
        // The adapter must be assigned before afterInjectContactsFragment, which calls
        // setParentNode and loadItems on it.
        contactListItemAdapter = ContactListItemAdapter_.getInstance_(getActivity());
        afterInjectContactsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged after the parent's onViewCreated has reset paused.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ContactsFragment_.FragmentBuilder_ builder() {
        return new ContactsFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        filterText = hasViews.internalFindViewById(R.id.genericListViewFilter);
        filterContainer = hasViews.internalFindViewById(R.id.genericListViewFilterContainer);
        emptyMessageHolder = hasViews.internalFindViewById(R.id.emptyMessageHolder);
        emptyMessage = hasViews.internalFindViewById(R.id.emptyMessage);
        recyclerView = hasViews.internalFindViewById(R.id.genericRecyclerView);
        refreshLayout = hasViews.internalFindViewById(R.id.genericListRefreshLayout);
        randomSponsorBannerView = hasViews.internalFindViewById(R.id.randomSponsorBannerView);
        // afterViewsContactsFragment runs last because it passes recyclerView to the adapter, so
        // the widgets must already be bound.
        afterViewsContentFragmentBase();
        afterViewsOfflineFragmentBase();
        afterViewsContactsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Only a title is read here; the parent node and fragment title that ContactsFragment uses
        // are set through setters, not arguments.
        if (args_ != null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
        }
    }

    @Override
    protected void setSponsorVisibility(final boolean visible) {
        // Runs the parent method through UiThreadExecutor so view changes happen on the main
        // thread; refreshAdapterFilter, showEmptyMessage and hideEmptyMessage below are wrapped
        // the same way.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactsFragment_.super.setSponsorVisibility(visible);
            }
        }
        , 0);
    }

    @Override
    protected void refreshAdapterFilter(final java.lang.CharSequence filterText) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactsFragment_.super.refreshAdapterFilter(filterText);
            }
        }
        , 0);
    }

    @Override
    protected void showEmptyMessage(final java.lang.String emptyMessageText) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactsFragment_.super.showEmptyMessage(emptyMessageText);
            }
        }
        , 0);
    }

    @Override
    protected void hideEmptyMessage() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactsFragment_.super.hideEmptyMessage();
            }
        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ContactsFragment_.FragmentBuilder_, ContactsFragment>
    {


        @Override
        public ContactsFragment build() {
            ContactsFragment_ fragment_ = new ContactsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ContactsFragment_.FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

    }

}
