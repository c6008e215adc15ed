/*
 * Wires HomeFragment into the fragment lifecycle. During onCreate it reads the title and newsId
 * arguments, takes every service and adapter instance from the hosting activity, and then runs the
 * after-inject hook. Once the view exists it binds each child view by id and runs the base
 * after-views hook before the home one. Overridden hooks are rerouted: the view-related ones are
 * posted to the UI thread, and the loading and role ones run on a background executor.
 * FragmentBuilder_ packs the arguments that onCreate later reads.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.adapter.NewsItemAdapter_;
import com.pelnonix.schoolinfocore.adapter.VerticalGridMenuAdapter_;
import com.pelnonix.schoolinfocore.model.dto.v2.AbDayDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNodePage;
import com.pelnonix.schoolinfocore.service.AppIconService_;
import com.pelnonix.schoolinfocore.service.AppReloadService_;
import com.pelnonix.schoolinfocore.service.AppSettingsService_;
import com.pelnonix.schoolinfocore.service.AppThemeService_;
import com.pelnonix.schoolinfocore.service.ContentManager_;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration_;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.ReachService_;
import com.pelnonix.schoolinfocore.service.ReachUrlService_;
import com.pelnonix.schoolinfocore.service.RestService_;
import com.pelnonix.schoolinfocore.service.RoleService_;
import com.pelnonix.schoolinfocore.service.Toaster_;
import com.pelnonix.schoolinfocore.service.UserProfileService_;
import com.pelnonix.schoolinfocore.view.NewsfeedSliderHeader;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;
import com.pelnonix.schoolinfocore.view.RoleSelectorDialogFactory_;
import com.pelnonix.schoolinfocore.view.SwipeableRelativeLayout;
import com.pelnonix.schoolinfocore.web.UrlCacheService_;
import com.pelnonix.schoolinfocore.widget.SiaGridView;

import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class HomeFragment_
    extends HomeFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * These are argument keys; the builder and injectFragmentArguments_ use the same literals, so
     * renaming a key means changing all three places.
     */
    public final static String NEWS_ID_ARG = "newsId";
    public final static String TITLE_ARG = "title";
    /**
     * Holds the root view returned by onCreateView; it is null before that call and after
     * onDestroyView, and internalFindViewById then returns null.
     */
    private View contentView_;
    /**
     * This notifier belongs to this instance and is the current notifier only while onCreate runs,
     * so the registration in init_ lands here and fires from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the notifier must be current while init_ registers this fragment as a
        // listener, and the previous one is restored afterward so that fragments created later
        // register with their own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the arguments and service fields are already set when the
        // base class's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Without a root view there is nothing to search, so callers get null instead of an
        // exception.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the base class wins; otherwise the home layout is inflated without
        // attaching, because the fragment manager adds it to the container.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_home, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Every view reference is dropped, so a fragment that outlives its view does not keep the
        // old hierarchy alive; any later code, such as tasks already posted to the UI thread, sees
        // these fields as null.
        super.onDestroyView();
        contentView_ = null;
        homeContainer = null;
        contentContainer = null;
        menuPager = null;
        menuPagerIndicator = null;
        menuVerticalGrid = null;
        newsRefreshLayout = null;
        newsListView = null;
        sliderHeader = null;
        abDayText = null;
        newsFeedBottomBar = null;
        bottomContainer = null;
        sponsorBanner = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Registers with whichever notifier is current, which onCreate has just set to
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
        // Each instance is obtained through getActivity(), so the fragment must already be
        // attached; during onCreate it is.
        restService = RestService_.getInstance_(getActivity());
        appThemeService = AppThemeService_.getInstance_(getActivity());
        appIconService = AppIconService_.getInstance_(getActivity());
        toaster = Toaster_.getInstance_(getActivity());
        urlCacheService = UrlCacheService_.getInstance_(getActivity());
        newsItemAdapter = NewsItemAdapter_.getInstance_(getActivity());
        roleService = RoleService_.getInstance_(getActivity());
        roleSelectorDialogFactory = RoleSelectorDialogFactory_.getInstance_(getActivity());
        organizationManager = OrganizationManager_.getInstance_(getActivity());
        reachUrlService = ReachUrlService_.getInstance_(getActivity());
        deploymentConfiguration = DeploymentConfiguration_.getInstance_(getActivity());
        appSettingsService = AppSettingsService_.getInstance_(getActivity());
        preferencesManager = PreferencesManager_.getInstance_(getActivity());
        networkCheckerService = NetworkCheckerService_.getInstance_(getActivity());
        userProfileService = UserProfileService_.getInstance_(getActivity());
        appReloadService = AppReloadService_.getInstance_(getActivity());
        contentManager = ContentManager_.getInstance_(getActivity());
        reachService = ReachService_.getInstance_(getActivity());
        verticalGridMenuAdapter = VerticalGridMenuAdapter_.getInstance_(getActivity());
        // Called last, so the hook can rely on the arguments and every field above being set.
        afterInjectHomeFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on this fragment after the base class has handled the new view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the layout lacks the id; the cast still succeeds and the
        // field is left null.
        homeContainer = ((SwipeableRelativeLayout) hasViews.internalFindViewById(R.id.homeFragmentContainer));
        contentContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.homeContentContainer));
        menuPager = ((ViewPager) hasViews.internalFindViewById(R.id.menuPager));
        menuPagerIndicator = ((CircleIndicator) hasViews.internalFindViewById(R.id.menuPagerIndicator));
        menuVerticalGrid = ((SiaGridView) hasViews.internalFindViewById(R.id.menuVerticalGrid));
        newsRefreshLayout = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.homeRefreshLayout));
        newsListView = ((RecyclerView) hasViews.internalFindViewById(R.id.homeNewsList));
        sliderHeader = ((NewsfeedSliderHeader) hasViews.internalFindViewById(R.id.newsFeedSliderHeader));
        abDayText = ((TextView) hasViews.internalFindViewById(R.id.abDayText));
        newsFeedBottomBar = ((LinearLayout) hasViews.internalFindViewById(R.id.newsFeedBottomBar));
        bottomContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.homeBottomContainer));
        sponsorBanner = ((RandomSponsorBannerView) hasViews.internalFindViewById(R.id.homeSponsorBanner));
        // The base-class setup runs first so the home hook can build on it.
        afterViewsContentFragmentBase();
        afterViewsHomeFragment();
    }

    private void injectFragmentArguments_() {
        Bundle args = getArguments();
        // Without arguments, title and newsId keep the values they already had.
        if (args!= null) {
            if (args.containsKey("title")) {
                title = args.getString("title");
            }
            if (args.containsKey("newsId")) {
                // newsId is stored as a Serializable Integer, so the value read back can be null
                // if the builder was given null.
                newsId = ((Integer) args.getSerializable("newsId"));
            }
        }
    }

    /**
     * Each UI method below returns at once and runs the inherited body later on the UI thread, so
     * it can be called from background code, but its effects are not visible to the caller right
     * away.
     */
    @Override
    protected void setupAbDay(final List<AbDayDataNode> abDays) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HomeFragment_.super.setupAbDay(abDays);
            }
        }, 0L);
    }

    /**
     * nextPage is captured as a final value so the posted task works on the same page object the
     * caller passed.
     */
    @Override
    protected void loadPageInAdapter(final NewsDataNodePage nextPage) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HomeFragment_.super.loadPageInAdapter(nextPage);
            }
        }, 0L);
    }

    @Override
    protected void disableLoadMore() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HomeFragment_.super.disableLoadMore();
            }
        }, 0L);
    }

    @Override
    protected void setupHeader() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HomeFragment_.super.setupHeader();
            }
        }, 0L);
    }

    @Override
    protected void showRoleSelectorDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HomeFragment_.super.showRoleSelectorDialog();
            }
        }, 0L);
    }

    @Override
    protected void setupHeaderAndBottomBar() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                HomeFragment_.super.setupHeaderAndBottomBar();
            }
        }, 0L);
    }

    /**
     * Each background method below queues the inherited body on the background executor and
     * returns at once; any Throwable is handed to the default uncaught-exception handler rather
     * than being lost inside the executor.
     */
    @Override
    protected void loadAbDayText() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    HomeFragment_.super.loadAbDayText();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    protected void fetchReachData() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    HomeFragment_.super.fetchReachData();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    protected void checkRole() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    HomeFragment_.super.checkRole();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    protected void loadNextNewsPage() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    HomeFragment_.super.loadNextNewsPage();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    protected void downloadAppOptions() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    HomeFragment_.super.downloadAppOptions();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    protected void showRoleSelectorDialogIfNeeded() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    HomeFragment_.super.showRoleSelectorDialogIfNeeded();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * appRole is captured as a final value for the task, and the inherited handler then runs off
     * the UI thread.
     */
    @Override
    protected void onRoleSelected(final AppRole appRole) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    HomeFragment_.super.onRoleSelected(appRole);
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    @Override
    protected void findAndShowNewsItem() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    HomeFragment_.super.findAndShowNewsItem();
                } catch (Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }
        });
    }

    /**
     * Builds a HomeFragment_ rather than a plain HomeFragment so the wiring above runs; for
     * example, builder().title("News").newsId(5).build() stores both values, and
     * injectFragmentArguments_ copies them into title and newsId during onCreate.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, HomeFragment>
    {


        @Override
        public HomeFragment build() {
            HomeFragment_ fragment_ = new HomeFragment_();
            // The arguments must be set before the fragment is attached, so build sets them right
            // after construction.
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ title(String title) {
            args.putString("title", title);
            return this;
        }

        /**
         * Stored as a Serializable so that a null Integer can be passed through unchanged.
         */
        public FragmentBuilder_ newsId(Integer newsId) {
            args.putSerializable("newsId", newsId);
            return this;
        }

    }

}
