/*
 * Binds the nearby-schools screen's views and behaviour at runtime for
 * PortalNearbySchoolsFragment. In onCreate it injects the adapter and preferences beans and
 * registers itself for view-change notifications. onCreateView inflates the layout, and
 * onViewCreated fires the notifier. That runs onViewChanged, which looks up every view field,
 * attaches the three button click handlers and then calls the parent's after-views hook. Several
 * display methods forward the parent call to the main thread, and a nested builder creates
 * instances that carry an argument bundle.
 */
package com.pelnonix.schoolinfocore.fragment.portal;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.PortalAdapter_;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.model.local.PortalAppsByDistanceResult;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import me.grantland.widget.AutofitTextView;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PortalNearbySchoolsFragment_ extends PortalNearbySchoolsFragment implements HasViews, OnViewChangedListener {

    /**
     * Root view returned by onCreateView; internalFindViewById searches inside it, so lookups only
     * work between onCreateView and onDestroyView.
     */
    private View contentView_;
    /**
     * Per-instance notifier; it holds the listener registered in init_ and is fired from
     * onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this instance's one so that
        // registerOnViewChangedListener in init_ lands on it. The previous one is restored
        // afterwards, so the swap only spans init_ and the parent's onCreate.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null while no view exists, before onCreateView or after onDestroyView, so every
        // binding in onViewChanged is null in that state.
        return contentView_ == null? null: (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the parent wins; only when it returns null is the
        // fragment_portal_nearby_schools layout inflated, without attaching it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_portal_nearby_schools, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the root and every bound view lets them be released while the fragment instance
        // itself lives on; code that runs after this must expect null view fields.
        contentView_ = null;
        noNearbySchoolTextView = null;
        nearbySchoolListView = null;
        organizationContainerScrollView = null;
        headerImage = null;
        logoImage = null;
        organizationName = null;
        organizationAddress = null;
        organizationCountry = null;
        isThisYourOrganizationText = null;
        yesButton = null;
        noButton = null;
        searchByNameButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Beans are obtained before super.onCreate runs, so the parent's onCreate can already use
        // portalAdapter and preferencesManager.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        portalAdapter = PortalAdapter_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        // Without this the options-menu callbacks below are not invoked.
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on this fragment after the parent's onViewCreated has finished.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PortalNearbySchoolsFragment_.FragmentBuilder_ builder() {
        return new PortalNearbySchoolsFragment_.FragmentBuilder_();
    }

    /**
     * Binds each view field by id, then wires the search-by-name, yes and no buttons to the
     * parent's handlers; a button missing from the layout simply gets no listener.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        noNearbySchoolTextView = ((TextView) hasViews.internalFindViewById(R.id.noNearbySchoolMessage));
        nearbySchoolListView = ((RecyclerView) hasViews.internalFindViewById(R.id.nearbySchoolListView));
        organizationContainerScrollView = ((ScrollView) hasViews.internalFindViewById(R.id.singleOrganizationContainerScrollView));
        headerImage = ((ImageView) hasViews.internalFindViewById(R.id.organizationHeaderImage));
        logoImage = ((ImageView) hasViews.internalFindViewById(R.id.organizationLogo));
        organizationName = ((AutofitTextView) hasViews.internalFindViewById(R.id.organizationName));
        organizationAddress = ((AutofitTextView) hasViews.internalFindViewById(R.id.organizationAddress));
        organizationCountry = ((AutofitTextView) hasViews.internalFindViewById(R.id.organizationCountry));
        isThisYourOrganizationText = ((TextView) hasViews.internalFindViewById(R.id.isThisYourOrganizationText));
        yesButton = ((Button) hasViews.internalFindViewById(R.id.portalNearbyYesButton));
        noButton = ((Button) hasViews.internalFindViewById(R.id.portalNearbyNoButton));
        searchByNameButton = ((Button) hasViews.internalFindViewById(R.id.searchByNameButton));
        {
            View view = hasViews.internalFindViewById(R.id.searchByNameButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PortalNearbySchoolsFragment_.this.onSearchByNameClick();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.portalNearbyYesButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PortalNearbySchoolsFragment_.this.onYesClick();
                    }
                });
            }
        }
        {
            View view = hasViews.internalFindViewById(R.id.portalNearbyNoButton);
            if (view!= null) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        PortalNearbySchoolsFragment_.this.onNoClick();
                    }
                });
            }
        }
        // Called last, so the parent's setup code sees all view fields already assigned.
        afterViewsPortalNearbySchoolsFragment();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The nearby_schools menu is inflated before the parent's callback, so the parent can
        // still adjust its items.
        menuInflater.inflate(R.menu.nearby_schools, menu);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean _handled_ = true;
        // Only the refresh item is consumed here, reporting true; any other id returns whatever
        // the parent's handler returns.
        switch (item.getItemId()) {
            case R.id.refreshNearbySchools:
                PortalNearbySchoolsFragment_.super.refreshNearbySchoolsSelected();
                break;

            default:
                _handled_ = super.onOptionsItemSelected(item);
                break;
        }
        return _handled_;
    }

    @Override
    public void updateSchools(final PortalAppsByDistanceResult result) {
        // Each of these overrides hands the parent's implementation to UiThreadExecutor with an
        // empty id and zero delay, so background callers can use them while the views are touched
        // on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PortalNearbySchoolsFragment_.super.updateSchools(result);
            }
        }, 0L);
    }

    @Override
    protected void showList() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PortalNearbySchoolsFragment_.super.showList();
            }
        }, 0L);
    }

    @Override
    protected void hideAll() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PortalNearbySchoolsFragment_.super.hideAll();
            }
        }, 0L);
    }

    @Override
    protected void showSingleOrganization(final PortalAppModel selectedApp) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PortalNearbySchoolsFragment_.super.showSingleOrganization(selectedApp);
            }
        }, 0L);
    }

    @Override
    protected void showNoNearbySchoolMessage() {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                PortalNearbySchoolsFragment_.super.showNoNearbySchoolMessage();
            }
        }, 0L);
    }

    /**
     * Collects arguments in its inherited args bundle; build creates a new instance of this
     * subclass, attaches that bundle and returns it typed as the parent class.
     */
    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, PortalNearbySchoolsFragment> {

        @Override
        public PortalNearbySchoolsFragment build() {
            PortalNearbySchoolsFragment_ fragment_ = new PortalNearbySchoolsFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
