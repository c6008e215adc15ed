/*
 * Adds to PortalSearchFragment the view lookups, click wiring, bean lookups and thread dispatch
 * that its annotations ask for. During onCreate, init_ registers this fragment with a per-instance
 * notifier and fetches the theme service and portal adapter. Once onCreateView has produced the
 * layout, onViewCreated triggers onViewChanged, which finds each view, attaches click handlers and
 * then calls afterViewsPortalSearchFragment. The display methods are queued on the main thread
 * through UiThreadExecutor, and searchApps is queued on BackgroundExecutor. onDestroyView nulls
 * every view field, so those fields are valid only between onViewChanged and onDestroyView.
 */
package com.pelnonix.schoolinfocore.fragment.portal;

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

//region [ClassDef]

@SuppressWarnings("all")
public final class PortalSearchFragment_
    extends PortalSearchFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Root view of the current view tree, set in onCreateView and cleared in onDestroyView;
     * internalFindViewById searches only inside it.
     */
    private View contentView_;
    /**
     * One notifier per instance: onCreate makes it the current notifier so that init_'s static
     * registration lands on it, and onViewCreated later fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier returns the notifier that was current so it can be put back afterwards;
        // registrations made while init_ runs therefore go only to this fragment's notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the theme service and adapter are already assigned
        // when any superclass onCreate code runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends View> T internalFindViewById(int id) {
        // Yields null before onCreateView and after onDestroyView, so the lookups in onViewChanged
        // get null instead of throwing; the cast is unchecked, so a wrong view type only fails at
        // the caller's own cast.
        return ((T) contentView_ == null?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass is kept; only when it returns null is
        // fragment_portal_search inflated, unattached (false), with the container supplying layout
        // params.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_portal_search, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references lets the old view tree be collected while the fragment
        // instance lives on; the fields stay null until onViewChanged runs for a new view.
        contentView_ = null;
        searchView = null;
        searchNearbySchoolsButton = null;
        portalListView = null;
        organizationContainerScrollView = null;
        headerImage = null;
        logoImage = null;
        organizationName = null;
        organizationAddress = null;
        organizationCountry = null;
        isThisYourOrganizationText = null;
        yesButton = null;
        noButton = null;
        helpView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged on every listener registered in init_, here this fragment, once per
        // created view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() is read during onCreate, so the fragment must already be attached when
        // these lookups run.
        appThemeService = AppThemeService_.getInstance_(getActivity());
        portalAdapter = PortalAdapter_.getInstance_(getActivity());
    }

    /**
     * Fragments should be made through this builder so that the arguments bundle is set on the
     * instance.
     */
    public static PortalSearchFragment_.FragmentBuilder_ builder() {
        return new PortalSearchFragment_.FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each lookup returns null if the id is absent from the current layout; the listener
        // blocks below check for null before wiring.
        searchView = ((SearchView) hasViews.internalFindViewById(R.id.portalSearchView));
        searchNearbySchoolsButton = ((Button) hasViews.internalFindViewById(R.id.searchNearbySchoolsButton));
        portalListView = ((RecyclerView) hasViews.internalFindViewById(R.id.portalListView));
        organizationContainerScrollView = ((ScrollView) hasViews.internalFindViewById(R.id.singleOrganizationContainerScrollView));
        headerImage = ((ImageView) hasViews.internalFindViewById(R.id.organizationHeaderImage));
        logoImage = ((ImageView) hasViews.internalFindViewById(R.id.organizationLogo));
        organizationName = ((AutofitTextView) hasViews.internalFindViewById(R.id.organizationName));
        organizationAddress = ((AutofitTextView) hasViews.internalFindViewById(R.id.organizationAddress));
        organizationCountry = ((AutofitTextView) hasViews.internalFindViewById(R.id.organizationCountry));
        isThisYourOrganizationText = ((TextView) hasViews.internalFindViewById(R.id.isThisYourOrganizationText));
        yesButton = ((Button) hasViews.internalFindViewById(R.id.portalSearchYesButton));
        noButton = ((Button) hasViews.internalFindViewById(R.id.portalSearchNoButton));
        helpView = ((LinearLayout) hasViews.internalFindViewById(R.id.portalHelpView));
        // These two buttons are needed only for their click handlers, so they stay local instead
        // of being stored in fields.
        View view_portalTryAgainButton = hasViews.internalFindViewById(R.id.portalTryAgainButton);
        View view_portalHelpUsButton = hasViews.internalFindViewById(R.id.portalHelpUsButton);
        if (searchNearbySchoolsButton!= null) {
            searchNearbySchoolsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PortalSearchFragment_.this.onSearchNearbySchoolsClick();
                }
            });
        }
        if (yesButton!= null) {
            yesButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PortalSearchFragment_.this.onYesClick();
                }
            });
        }
        if (noButton!= null) {
            noButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PortalSearchFragment_.this.onNoClick();
                }
            });
        }
        if (view_portalTryAgainButton!= null) {
            view_portalTryAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PortalSearchFragment_.this.onTryAgainClick();
                }
            });
        }
        if (view_portalHelpUsButton!= null) {
            view_portalHelpUsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PortalSearchFragment_.this.onHelpUsClick();
                }
            });
        }
        // Called last, so every field above is assigned and every handler attached before the
        // after-views code runs.
        afterViewsPortalSearchFragment();
    }

    @Override
    public void setupSearchNearbyButton() {
        // With an empty name and zero delay, the superclass method is queued to the main thread
        // rather than run inside this call.
        String name = "";
        long delay = 0;
        UiThreadExecutor.runTask(name, new Runnable() {
            public void run() {
                PortalSearchFragment_.super.setupSearchNearbyButton();
            }
        }
        , delay);
    }

    @Override
    protected void hideAll() {
        // Queued to the main thread like setupSearchNearbyButton; the superclass hideAll runs
        // later, not before this method returns.
        String name = "";
        long delay = 0;
        UiThreadExecutor.runTask(name, new Runnable() {
            public void run() {
                PortalSearchFragment_.super.hideAll();
            }
        }
        , delay);
    }

    @Override
    protected void showList(final List<PortalAppModel> apps) {
        // apps is captured by reference, so changes a caller makes to the list before the queued
        // task runs are what the superclass sees.
        String name = "";
        long delay = 0;
        UiThreadExecutor.runTask(name, new Runnable() {
            public void run() {
                PortalSearchFragment_.super.showList(apps);
            }
        }
        , delay);
    }

    @Override
    protected void showSingleOrganization(final PortalAppModel app) {
        // app is captured by reference and handed unchanged to the superclass method on the main
        // thread.
        String name = "";
        long delay = 0;
        UiThreadExecutor.runTask(name, new Runnable() {
            public void run() {
                PortalSearchFragment_.super.showSingleOrganization(app);
            }
        }
        , delay);
    }

    @Override
    protected void showHelpView() {
        // Like the other display methods, this only queues the superclass showHelpView on the main
        // thread.
        String name = "";
        long delay = 0;
        UiThreadExecutor.runTask(name, new Runnable() {
            public void run() {
                PortalSearchFragment_.super.showHelpView();
            }
        }
        , delay);
    }

    @Override
    protected void searchApps(final String queryText) {
        // The superclass search runs as a BackgroundExecutor task with empty id and serial and no
        // delay, so it runs off the calling thread and this method returns at once.
        BackgroundExecutor.Task task_ = new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    PortalSearchFragment_.super.searchApps(queryText);
                } catch (Throwable e) {
                    // A Throwable thrown by the search is passed to the default uncaught exception
                    // handler, so the failure is reported instead of being lost in the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
;
        BackgroundExecutor.execute(task_);
    }

    /**
     * Collects fragment arguments in args; build creates this subclass so all wiring above
     * applies, but returns it typed as PortalSearchFragment.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<PortalSearchFragment_.FragmentBuilder_, PortalSearchFragment>
    {


        @Override
        public PortalSearchFragment build() {
            PortalSearchFragment_ fragment_ = new PortalSearchFragment_();
            // The collected arguments are attached before the fragment is handed back to be added.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
//endregion
