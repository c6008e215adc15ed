/*
 * Wires ContactNewsFragment into the AndroidAnnotations lifecycle. onCreate reads the title,
 * category id and contact id from the argument bundle, looks up the four shared beans and runs the
 * after-inject hook. onCreateView supplies the generic list layout when the parent returns no
 * view, and onViewCreated makes onViewChanged bind the list widgets and run the after-views hooks.
 * Four UI-updating methods are rerouted through UiThreadExecutor so their parent versions run on
 * the main thread. The nested builder creates an instance with its arguments already attached.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.ContactNewsAdapter_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ContactNewsFragment_ extends ContactNewsFragment implements HasViews, OnViewChangedListener
{
    public static final String CATEGORY_ID_ARG = "categoryId";
    public static final String CONTACT_ID_ARG = "contactId";
    public static final String TITLE_ARG = "title";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This fragment's own notifier replaces the static one before init_ runs, so
        // registerOnViewChangedListener attaches this instance to onViewChangedNotifier_ rather
        // than to whatever notifier was current; the previous notifier is put back afterwards so
        // the static slot is left as it was.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Injection runs before super.onCreate, so arguments and beans are already in their fields
        // when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView has stored a view and after onDestroyView has cleared
        // it, so any lookup in those phases yields a null widget.
        if (contentView_ == null) {
            return null;
        }
        return (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // When the parent supplies no view, the generic list layout is inflated; attachToRoot is
        // false because the fragment manager adds the view to the container itself.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_generic_list, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the view and every bound widget lets the old view tree be collected while the
        // fragment object stays alive, for example on the back stack; onViewChanged binds fresh
        // widgets the next time a view is created.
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
        // getActivity() is usable here because onCreate follows onAttach; each bean comes from its
        // getInstance_ factory for that activity.
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        contactNewsAdapter = ContactNewsAdapter_.getInstance_(getActivity());
        // Called last so the after-inject hook sees the arguments and all four beans.
        afterInjectContactNewsFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged through the notifier this instance registered with in init_.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static ContactNewsFragment_.FragmentBuilder_ builder() {
        return new ContactNewsFragment_.FragmentBuilder_();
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
        // Hooks run from the base class down: ContentFragmentBase first (toolbar title), then
        // OfflineFragmentBase, then this fragment, and all of them only after every widget field
        // above is bound.
        afterViewsContentFragmentBase();
        afterViewsOfflineFragmentBase();
        afterViewsContactNewsFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A fragment created without the builder has no bundle. Each field is overwritten only
        // when its key exists; for example, a bundle holding only contactId 7 sets contactId and
        // leaves title and categoryId unchanged.
        if (args_ != null) {
            if (args_.containsKey(TITLE_ARG)) {
                title = args_.getString(TITLE_ARG);
            }
            if (args_.containsKey(CATEGORY_ID_ARG)) {
                categoryId = args_.getInt(CATEGORY_ID_ARG);
            }
            if (args_.containsKey(CONTACT_ID_ARG)) {
                contactId = args_.getInt(CONTACT_ID_ARG);
            }
        }
    }

    @Override
    protected void setSponsorVisibility(final boolean visible) {
        // The parent method is passed to UiThreadExecutor so a caller on a background thread does
        // not touch views directly; the three overrides below follow the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactNewsFragment_.super.setSponsorVisibility(visible);
            }
        }
        , 0);
    }

    @Override
    protected void refreshAdapterFilter(final java.lang.CharSequence filterText) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactNewsFragment_.super.refreshAdapterFilter(filterText);
            }
        }
        , 0);
    }

    @Override
    protected void showEmptyMessage(final java.lang.String emptyMessageText) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactNewsFragment_.super.showEmptyMessage(emptyMessageText);
            }
        }
        , 0);
    }

    @Override
    protected void hideEmptyMessage() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                ContactNewsFragment_.super.hideEmptyMessage();
            }
        }
        , 0);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<ContactNewsFragment_.FragmentBuilder_, ContactNewsFragment>
    {


        @Override
        public ContactNewsFragment build() {
            ContactNewsFragment_ fragment_ = new ContactNewsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public ContactNewsFragment_.FragmentBuilder_ title(String title) {
            args.putString(TITLE_ARG, title);
            return this;
        }

        public ContactNewsFragment_.FragmentBuilder_ categoryId(int categoryId) {
            args.putInt(CATEGORY_ID_ARG, categoryId);
            return this;
        }

        public ContactNewsFragment_.FragmentBuilder_ contactId(int contactId) {
            args.putInt(CONTACT_ID_ARG, contactId);
            return this;
        }

    }

}
