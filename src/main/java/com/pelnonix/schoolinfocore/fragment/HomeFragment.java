/*
 * Builds the organization's home screen in one of two forms, chosen by the app theme: a paged news
 * list with pull-to-refresh, or a grid menu shown as either a vertical grid or a horizontal pager.
 * Both forms can also show a slide header, a banner with today's daily message, and a bottom bar
 * that holds either a sponsor banner or configured action buttons. Setup starts in
 * afterViewsHomeFragment, and background methods hand their results to @UiThread methods so that
 * views change on the main thread. Bus events, subscribed between onResume and onPause, bring
 * content updates. On first run a chain of help overlays leads into the role selector dialog.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.PortalAppOrganizationsActivity_;
import com.pelnonix.schoolinfocore.adapter.MenuPagerAdapter;
import com.pelnonix.schoolinfocore.adapter.NewsItemAdapter;
import com.pelnonix.schoolinfocore.adapter.VerticalGridMenuAdapter;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ILoadMoreListener;
import com.pelnonix.schoolinfocore.adapter.recyclerview.listener.ISiaCellClickListener;
import com.pelnonix.schoolinfocore.animation.AnimationHelper;
import com.pelnonix.schoolinfocore.animation.ZoomOutPageTransformer;
import com.pelnonix.schoolinfocore.event.AppIconChangedEvent;
import com.pelnonix.schoolinfocore.event.ContentRefreshCompletedEvent;
import com.pelnonix.schoolinfocore.event.ContentUpToDateEvent;
import com.pelnonix.schoolinfocore.event.FadeInMainBackgroundOpacityEvent;
import com.pelnonix.schoolinfocore.event.NavigationDrawerOpenedEvent;
import com.pelnonix.schoolinfocore.event.NewsNotificationReceivedEvent;
import com.pelnonix.schoolinfocore.event.NewsfeedSlidesChangedEvent;
import com.pelnonix.schoolinfocore.event.NoHomeHeaderAvailableEvent;
import com.pelnonix.schoolinfocore.event.content.AbDaysChangedEvent;
import com.pelnonix.schoolinfocore.event.content.NewsChangedEvent;
import com.pelnonix.schoolinfocore.gesture.SwipeGestureListener;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.ISiaCellModel;
import com.pelnonix.schoolinfocore.model.dto.reachmedia.RMAnnouncement;
import com.pelnonix.schoolinfocore.model.dto.v2.AbDayDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.AppRole;
import com.pelnonix.schoolinfocore.model.dto.v2.AppSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.AppUserProfileModel;
import com.pelnonix.schoolinfocore.model.dto.v2.BottomBarItem;
import com.pelnonix.schoolinfocore.model.dto.v2.ConnectedOrganizationModel;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsDataNodePage;
import com.pelnonix.schoolinfocore.model.dto.v2.NewsfeedSlideDataNode;
import com.pelnonix.schoolinfocore.model.dto.v2.ReachSettings;
import com.pelnonix.schoolinfocore.model.dto.v2.UserProfileModel;
import com.pelnonix.schoolinfocore.model.local.AppSystemFunction;
import com.pelnonix.schoolinfocore.model.local.DrawerItem;
import com.pelnonix.schoolinfocore.model.local.GetContentOnlineResult;
import com.pelnonix.schoolinfocore.model.local.RoleUpdateResult;
import com.pelnonix.schoolinfocore.model.local.Slide;
import com.pelnonix.schoolinfocore.service.AppIconService;
import com.pelnonix.schoolinfocore.service.AppReloadService;
import com.pelnonix.schoolinfocore.service.AppSettingsService;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.NetworkUnreachableException;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.ReachService;
import com.pelnonix.schoolinfocore.service.ReachUrlService;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.service.RoleService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.service.UserProfileService;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;
import com.pelnonix.schoolinfocore.view.AppIconChangedDialogContentView;
import com.pelnonix.schoolinfocore.view.AppIconChangedDialogContentView_;
import com.pelnonix.schoolinfocore.view.HelpOverlayDialog;
import com.pelnonix.schoolinfocore.view.NewsfeedSliderHeader;
import com.pelnonix.schoolinfocore.view.RandomSponsorBannerView;
import com.pelnonix.schoolinfocore.view.RoleSelectedRunnable;
import com.pelnonix.schoolinfocore.view.RoleSelectorDialogFactory;
import com.pelnonix.schoolinfocore.view.SiaCell;
import com.pelnonix.schoolinfocore.view.SwipeableRelativeLayout;
import com.pelnonix.schoolinfocore.web.UrlCacheService;
import com.pelnonix.schoolinfocore.widget.SiaGridView;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.joda.time.DateTime;

/**
 * The newsfeed/home screen for a school/organization.
 */
@EFragment(R.layout.fragment_home)
public class HomeFragment extends ContentFragmentBase {

    /**
     * Root layout that detects swipes. Grid mode turns swiping off, and in list mode its gesture
     * listener drives the header collapse animation.
     */
    @ViewById(R.id.homeFragmentContainer)
    protected SwipeableRelativeLayout homeContainer;
    /**
     * Holds the content below the header. The header animation moves this view and adjusts its
     * bottom margin while it runs.
     */
    @ViewById(R.id.homeContentContainer)
    protected LinearLayout contentContainer;
    /**
     * The vertical grid, the horizontal pager and the pager's indicator are the two grid menu
     * forms, and setup hides whichever form is not used.
     */
    @ViewById(R.id.menuVerticalGrid)
    protected SiaGridView menuVerticalGrid;
    @ViewById(R.id.menuPager)
    protected ViewPager menuPager;
    @ViewById(R.id.menuPagerIndicator)
    protected CircleIndicator menuPagerIndicator;
    /**
     * RecyclerView that newsItemAdapter attaches to in list mode. It also triggers load-more at
     * the end of the list.
     */
    @ViewById(R.id.homeNewsList)
    protected RecyclerView newsListView;
    /**
     * Made visible only in list mode. The spinner stops either in onContentRefreshCompleted or,
     * when there is no network, right away.
     */
    @ViewById(R.id.homeRefreshLayout)
    protected SwipeRefreshLayout newsRefreshLayout;
    /**
     * Header that shows the slides. Its alpha is 0 after a collapse animation and 1 after an
     * expand animation.
     */
    @ViewById(R.id.newsFeedSliderHeader)
    protected NewsfeedSliderHeader sliderHeader;
    /**
     * Daily message banner. setupAbDay shows it only when an entry matches today's date and hides
     * it otherwise.
     */
    @ViewById(R.id.abDayText)
    protected TextView abDayText;
    @ViewById(R.id.homeSponsorBanner)
    protected RandomSponsorBannerView sponsorBanner;
    /**
     * Bottom bar container whose buttons are rebuilt from the app settings whenever the sponsor
     * banner is not shown.
     */
    @ViewById(R.id.newsFeedBottomBar)
    protected LinearLayout newsFeedBottomBar;
    @ViewById(R.id.homeBottomContainer)
    protected LinearLayout bottomContainer;

    @Bean
    protected NewsItemAdapter newsItemAdapter;
    @Bean
    protected ContentManager contentManager;
    @Bean
    protected RestService restService;
    @Bean
    protected DeploymentConfiguration deploymentConfiguration;
    @Bean
    protected OrganizationManager organizationManager;
    @Bean
    protected RoleService roleService;
    @Bean
    protected RoleSelectorDialogFactory roleSelectorDialogFactory;
    @Bean
    protected UserProfileService userProfileService;
    @Bean
    protected Toaster toaster;
    @Bean
    protected PreferencesManager preferencesManager;
    @Bean
    protected VerticalGridMenuAdapter verticalGridMenuAdapter;
    @Bean
    protected AppThemeService appThemeService;
    @Bean
    protected ReachService reachService;
    @Bean
    protected ReachUrlService reachUrlService;
    @Bean
    protected NetworkCheckerService networkCheckerService;
    @Bean
    protected AppReloadService appReloadService;
    @Bean
    protected UrlCacheService urlCacheService;
    @Bean
    protected AppSettingsService appSettingsService;
    @Bean
    protected AppIconService appIconService;

    /**
     * Optional news item to open when the screen starts. -1 opens the supply lists instead. The
     * field is set to null once the item has been opened, either in the grid path or when
     * findAndShowNewsItem finds a match, so the item is not opened twice.
     */
    @FragmentArg
    protected Integer newsId;

    // system dialogs
    private HelpOverlayDialog helpOverlayDialog = null;
    /**
     * Built once on first use and then only shown again, so only one role selector instance exists
     * per fragment.
     */
    private MaterialDialog roleSelectorDialog = null;
    /**
     * Built lazily the same way as roleSelectorDialog. Later icon-change events only show the
     * existing dialog again.
     */
    private MaterialDialog appIconChangedDialog = null;

    // header animation
    private boolean isHeaderAnimating = false;
    /**
     * Set in afterViewsHomeFragment from the header's alpha, and after that changed only in the
     * end callbacks of animateHeader.
     */
    private boolean isHeaderCollapsed = false;
    /**
     * Measured header height in pixels, taken after layout in setupHeader. It is the distance both
     * header animations travel.
     */
    private int headerHeight;
    /**
     * True when there are slides or a header image is configured. NoHomeHeaderAvailableEvent can
     * set it to false, which turns animateHeader into a no-op.
     */
    private boolean hasHeader;
    /**
     * Replaced by fetchReachData on a background thread, by setupSliderHeader, and by slide-change
     * events. setupHeader reads it on the UI thread.
     */
    private List<Slide> slides;

    // pagination
    private int nextPage = 2;

    // activity
    private Activity activity;

    @AfterInject
    protected void afterInjectHomeFragment() {
        checkRole();
        // Starts caching the app URLs, then enables the main activity's menu for this screen.
        urlCacheService.cacheAppUrls();
        mainActivity.enableMenu();
    }

    /**
     * Reads the daily-message entries off the UI thread. setupAbDay then moves back to the UI
     * thread to apply them.
     */
    @Background
    protected void loadAbDayText() {
        setupAbDay(contentManager.getAbDays(false));
    }

    @Subscribe
    public void onAbDaysChanged(AbDaysChangedEvent event) {
        setupAbDay(event.getItems());
    }

    /**
     * The event is sticky, so one posted before Bus.register in onResume still arrives when the
     * fragment registers. Removing it at once keeps the dialog from appearing again on every
     * resume. If the service reports no icon resource, nothing is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onAppIconChanged(AppIconChangedEvent event) {
        Bus.removeStickyEvent(AppIconChangedEvent.class);
        Integer iconResourceId = appIconService.getCurrentAppIconResourceId();
        if (iconResourceId == null) {
            return;
        }
        if (appIconChangedDialog == null) {
            AppIconChangedDialogContentView iconContentView = AppIconChangedDialogContentView_.build(mainActivity);
            iconContentView.bind(iconResourceId);
            appIconChangedDialog = new MaterialDialog.Builder(mainActivity)
                    .cancelable(true)
                    .customView(iconContentView, false)
                    .positiveText(R.string.Ok)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Dismisses through the field rather than the callback's dialog
                            // argument. Both refer to the same instance built above.
                            appIconChangedDialog.dismiss();
                        }
                    })
                    .build();
            appIconChangedDialog.show();
        } else if (!appIconChangedDialog.isShowing()) {
            appIconChangedDialog.show();
        }
    }

    // shows the daily message for today, if any
    @UiThread
    protected void setupAbDay(List<AbDayDataNode> items) {
        // If the list is missing or the view is not bound yet, the method returns and leaves the
        // banner's visibility unchanged.
        if (items == null || abDayText == null) {
            return;
        }

        DateTime today = DateTime.now();
        // Compares only year, month and day, so an entry dated at any time during the current
        // calendar day matches. The first matching entry wins and the loop stops there.
        for (AbDayDataNode abDay : items) {
            DateTime abDayDate = abDay.getDate();
            if (abDayDate != null && abDayDate.getYear() == today.getYear()
                    && abDayDate.getMonthOfYear() == today.getMonthOfYear()
                    && abDayDate.getDayOfMonth() == today.getDayOfMonth()) {
                AppTheme theme = organizationManager.getAppTheme();
                // The banner's text and background colours come from the current app theme rather
                // than from the entry.
                abDayText.setTextColor(theme.getDailyMessageTextColor());
                abDayText.setBackgroundColor(theme.getDailyMessageBackgroundColor());
                abDayText.setText(abDay.getMessage());
                abDayText.setVisibility(View.VISIBLE);
                // The selected state is what lets a TextView with marquee ellipsizing start
                // scrolling, if the layout uses that.
                abDayText.setSelected(true);
                return;
            }
        }
        // Reached when no entry is dated today, including when the list is empty.
        abDayText.setVisibility(View.GONE);
    }

    // loads slides from reach
    @Background
    protected void fetchReachData() {
        // The network call blocks here on the background thread. setupHeader is @UiThread, so
        // binding the header happens on the main thread afterwards.
        slides = getSlidesFromAnnouncements(reachService.getAnnouncements());
        setupHeader();
    }

    // expects refreshed slides, will NOT fetch data
    private List<Slide> getSlides(List<NewsfeedSlideDataNode> items) {
        // Never returns null: a null input gives an empty list, and setupHeader then treats it as
        // having no slides.
        List<Slide> slideItems = new ArrayList<>();
        if (items == null) {
            return slideItems;
        }

        slideItems = new ArrayList<>();
        for (NewsfeedSlideDataNode item : items) {
            slideItems.add(new Slide(item));
        }

        return slideItems;
    }

    // creates slides list based on announcements
    private List<Slide> getSlidesFromAnnouncements(List<RMAnnouncement> announcements) {
        List<Slide> slideItems = new ArrayList<>();
        if (announcements == null) {
            return slideItems;
        }

        slideItems = new ArrayList<>();
        for (RMAnnouncement item : announcements) {
            // Each announcement becomes a slide built together with the organization's current
            // Reach settings. The settings are read again for every item.
            slideItems.add(new Slide(item, organizationManager.getAppSettings().getReachSettings()));
        }

        return slideItems;
    }

    // check changed role
    @Background
    protected void checkRole() {
        // A stored role of -1 means no role is saved for the current organization. In that case,
        // with login turned off, or without network, there is nothing to compare.
        int roleId = preferencesManager.getCurrentRoleId(organizationManager.getCurrentOrgId());
        if (deploymentConfiguration.getLoginType() == DeploymentConfiguration.LoginType.NONE
                || !networkCheckerService.hasNetwork() || roleId == -1) {
            return;
        }

        UserProfileModel userProfile = userProfileService.getUserProfile();
        // If the profile or its organization list is missing, the check stops without changing
        // anything.
        if (userProfile == null || userProfile.getConnectedOrganizations() == null) {
            return;
        }

        // Only the entry for the current organization matters. Entries for other organizations are
        // skipped.
        for (ConnectedOrganizationModel org : userProfile.getConnectedOrganizations()) {
            if (org.getOrgId() != organizationManager.getCurrentOrgId()) {
                continue;
            }

            // check if something has changed
            if (org.getRoleId() == roleId) {
                // A matching role leaves everything as it is. The loop keeps scanning, so a later
                // entry for the same organization is still checked.
                continue;
            } else {
                // role changed, update stored role and restart
                preferencesManager.setCurrentRoleId(organizationManager.getCurrentOrgId(), org.getRoleId());
                // restart app
                appReloadService.reloadApp(mainActivity);
                // The reload is started before the loop exits. For example, a stored role of 3 and
                // a server role of 5 saves 5 and then restarts the app.
                break;
            }
        }
    }

    @AfterViews
    protected void afterViewsHomeFragment() {
        // If the fragment is paused or any bound view is missing, setup stops here and the whole
        // screen stays unconfigured.
        if (paused || homeContainer == null || contentContainer == null || menuPager == null || menuPagerIndicator == null
                || menuVerticalGrid == null || newsListView == null || newsRefreshLayout == null
                || sliderHeader == null || abDayText == null || newsFeedBottomBar == null || bottomContainer == null
                || sponsorBanner == null) {
            return;
        }

        // show overlay dialog, if help not learned
        if (!preferencesManager.isHelpOverlayLearned()) {
            showHelpOverlay();
        } else if (!preferencesManager.isMySchoolsHelpLearned() && shouldShowMySchoolsOverlay()) {
            // show help overlay for my schools
            // post delayed to ensure drawer can be opened
            homeContainer.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // open drawer and send event for learning it
                    mainActivity.getNavigationDrawerFragment().openDrawer();
                }
            }, 1000);
        } else {
            // show role selector, if needed
            showRoleSelectorDialogIfNeeded();
        }

        // -1 opens the supply lists and setup continues. In grid mode the news item opens in
        // NewsFragment and this method returns early, skipping the rest of the setup. In list mode
        // the item is looked up in the background.
        if (newsId != null) {
            if (newsId == -1) {
                // show supply lists
                String title = mainActivity.getString(R.string.Supply_Lists);
                SupplyListsFragment fragment = SupplyListsFragment_.builder().title(title).build();
                mainActivity.openFragment(fragment);
            } else if (organizationManager.getAppTheme().isUseGridMenu()) {
                // open news item in the newsfeed fragment
                String title = organizationManager.getTitleForAppFunction(AppSystemFunction.Newsfeed);
                // If the theme has no custom title for the newsfeed function, the generic News
                // string is used.
                if (StringUtils.isNullOrEmpty(title)) {
                    title = getString(R.string.News);
                }
                // launch Newsfeed fragment with news Id set
                NewsFragment fragment = NewsFragment_.builder().title(title).newsId(newsId).build();
                mainActivity.openFragment(fragment);
                newsId = null;
                return;
            } else {
                findAndShowNewsItem();
            }
        }

        // Fades in the main background opacity once the early-return cases have passed.
        Bus.post(new FadeInMainBackgroundOpacityEvent());

        AppTheme appTheme = organizationManager.getAppTheme();
        // The theme decides the form: grid mode skips the news list entirely, and list mode never
        // shows a menu.
        if (appTheme.isUseGridMenu()) {
            setupGridMenu(appTheme);
        } else {
            setupNewsList();
        }

        // With Reach enabled the slides arrive later, and fetchReachData calls setupHeader itself.
        // Otherwise slides are filled right away and setupHeader runs from
        // setupHeaderAndBottomBar.
        setupSliderHeader();
        // An alpha of 0 is what the collapse animation leaves, so a header that is already faded
        // out counts as collapsed.
        isHeaderCollapsed = sliderHeader.getAlpha() == 0;

        // set correct toolbar title
        setToolBarTitle(organizationManager.getHomeTitle(mainActivity));

        // An organization id of 0 is treated as settings not yet loaded. The settings are then
        // downloaded before the header and bottom bar are set up.
        if (organizationManager.getAppSettings() == null
                || organizationManager.getAppSettings().getOrgId() == 0) {
            downloadAppOptions();
        } else {
            setupHeaderAndBottomBar();
        }
    }

    private void setupSliderHeader() {
        // Null checks on both the manager and its settings mean a missing configuration falls
        // through to the content manager's slides.
        AppSettings settings = organizationManager != null ? organizationManager.getAppSettings() : null;
        ReachSettings reachSettings = settings != null ? settings.getReachSettings() : null;
        if (reachSettings != null && reachSettings.isEnabled()) {
            fetchReachData();
        } else {
            // Reads the slides here but does not bind them. Binding happens later in setupHeader.
            List<NewsfeedSlideDataNode> slideDataNodes = contentManager.getNewsfeedSlides(false);
            slides = getSlides(slideDataNodes);
        }
    }

    private void setupNewsList() {
        newsRefreshLayout.setVisibility(View.VISIBLE);
        appThemeService.setRefreshLayoutTheme(newsRefreshLayout);
        newsRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With network, the adapter looks for new content and onContentRefreshCompleted
                // stops the spinner later. Without network, the spinner is stopped here and a
                // snackbar explains why.
                if (networkCheckerService.hasNetwork()) {
                    newsItemAdapter.checkForNewContent();
                } else {
                    newsRefreshLayout.setRefreshing(false);
                    Snackbar.make(newsRefreshLayout, R.string.no_network_error_message, Snackbar.LENGTH_LONG).show();
                }
            }
        });

        newsItemAdapter.setSiaCellClickListener(new ISiaCellClickListener() {
            @Override
            public void onClick(ISiaCellModel item, SiaCell siaCell) {
                // The cast assumes every cell this adapter reports is a NewsDataNode.
                NewsDataNode newsItem = (NewsDataNode) item;
                // A node id of 0 marks the entry that opens the alerts screen instead of a news
                // item.
                if (newsItem.getNodeId() == 0) {
                    // open alerts
                    String title = siaCell.getContext().getString(R.string.My_Alerts);
                    MyAlertsTabsFragment fragment = MyAlertsTabsFragment_.builder().title(title).build();
                    mainActivity.openFragment(fragment);
                } else if (!StringUtils.isNullOrEmpty(newsItem.getLink())) {
                    // open url
                    try {
                        Utils.openUrlInExternalApp(mainActivity, newsItem.getLink());
                    } catch (Exception e) {
                        // something failed, open news item details
                        openNewsItemDetails(newsItem);
                    }
                } else {
                    // show news item details
                    openNewsItemDetails(newsItem);
                }
            }
        });

        // enable load more, when has internet
        if (!networkCheckerService.hasNetwork()) {
            newsItemAdapter.disableLoadMore();
        } else {
            newsItemAdapter.enableLoadMore(newsListView, new ILoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // reach end of list
                    loadNextNewsPage();
                }
            });
        }

        // Called after the listeners and load-more settings are in place, so the adapter starts
        // with them.
        newsItemAdapter.initAdapter(newsListView);
    }

    private void setupGridMenu(AppTheme appTheme) {
        // Turning off swipes on the root layout keeps header-collapse gestures out of the menu.
        homeContainer.setDisableSwipe(true);
        // show grid menu
        if (appTheme.isUseVerticalGridMenu()) {
            setupVerticalGridMenu(appTheme);
        } else {
            // horizontal
            setupHorizontalGridMenu(appTheme);
        }
    }

    private void setupVerticalGridMenu(AppTheme appTheme) {
        menuVerticalGrid.setAdapter(verticalGridMenuAdapter);
        verticalGridMenuAdapter.setup(organizationManager.getAppSettings());

        // Converts the theme spacing from dp to px and uses it for cell gaps and padding. The
        // right padding is one dp less: at a scale of 2, 8 dp gives 16 px on three sides and 14 px
        // on the right.
        int spacing = DisplayUtils.dpToPx(appTheme.getGridMenuSpacing(), mainActivity);
        menuVerticalGrid.setVerticalSpacing(spacing);
        menuVerticalGrid.setHorizontalSpacing(spacing);
        menuVerticalGrid.setNumColumns(appTheme.getGridMenuColumns());
        menuVerticalGrid.setPadding(spacing, spacing, spacing - DisplayUtils.dpToPx(1, mainActivity), spacing);
        menuVerticalGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // user selected item
                DrawerItem item = verticalGridMenuAdapter.getItem(position);
                mainActivity.onNavigationDrawerItemSelected(item.getAppFunction(), item.getUrl(),
                        item.getLabel(), item.isOpenInBrowser(), item.getItemId());
            }
        });
        menuVerticalGrid.setVisibility(View.VISIBLE);

        // hide horizontal menu
        menuPager.setVisibility(View.GONE);
        menuPagerIndicator.setVisibility(View.GONE);
    }

    private void setupHorizontalGridMenu(AppTheme appTheme) {
        // show horizontal menu
        MenuPagerAdapter menuPagerAdapter = new MenuPagerAdapter(getChildFragmentManager(), organizationManager.getAppSettings(), mainActivity);
        // Setting the offscreen limit to the page count keeps every menu page alive, so switching
        // pages never rebuilds them.
        menuPager.setOffscreenPageLimit(menuPagerAdapter.getCount());
        menuPager.setAdapter(menuPagerAdapter);
        menuPager.setPageTransformer(true, new ZoomOutPageTransformer());
        //load current page
        menuPager.setCurrentItem(preferencesManager.getCurrentHomeGridPage());
        menuPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int state) {
            }

            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            public void onPageSelected(int position) {
                preferencesManager.setCurrentHomeGridPage(position);
            }
        });

        menuPagerIndicator.setViewPager(menuPager);
        menuPager.setVisibility(View.VISIBLE);
        menuPagerIndicator.setVisibility(View.VISIBLE);

        // hide vertical menu
        menuVerticalGrid.setVisibility(View.GONE);

        // set color
        for (int i = 0; i < menuPagerIndicator.getChildCount(); i++) {
            View v = menuPagerIndicator.getChildAt(i);
            if (v.getBackground() != null) {
                v.getBackground().setColorFilter(appTheme.getGridMenuIndicatorColor(), PorterDuff.Mode.SRC_ATOP);
            }
        }
        // A negative top margin equal to the grid spacing pulls the indicator up by that spacing.
        // For example, a spacing of 8 dp gives a margin of -8 dp converted to px.
        if (appTheme.getGridMenuSpacing() > 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) menuPagerIndicator.getLayoutParams();
            lp.topMargin = -DisplayUtils.dpToPx(appTheme.getGridMenuSpacing(), mainActivity);
        }
    }

    @Background
    protected void loadNextNewsPage() {
        // -1 marks the end of the list, so once reached, further load-more calls do nothing. Page
        // 1 comes from the adapter's own load, which is why paging starts at 2.
        if (nextPage == -1) {
            return;
        }

        // For example, if pages 2 and 3 have items and page 4 comes back empty, nextPage goes 2,
        // 3, 4 and ends at -1. Any exception leaves nextPage unchanged, so the next load-more asks
        // for the same page again.
        try {
            NewsDataNodePage page = restService.instance().getNewsPage(organizationManager.getCurrentOrgId(), nextPage);
            if (page.getItems() != null && page.getItems().size() > 0) {
                loadPageInAdapter(page);
            } else {
                // we are at the end of list!
                disableLoadMore();
                // Set on the background thread right after the UI-thread call to disable load-more
                // has been queued.
                nextPage = -1;
            }
        } catch (NetworkUnreachableException e) {
            // ignore
            e.printStackTrace();
        } catch (Exception e) {
            // just output message
            e.printStackTrace();
        }
    }

    @UiThread
    protected void loadPageInAdapter(NewsDataNodePage page) {
        if (newsItemAdapter != null) {
            // The adapter takes the new items as the completion of its pending load-more.
            newsItemAdapter.loadCompleted(page.getItems());
        }
        // The page counter advances here on the UI thread, after the items are handed over, and
        // even if the adapter is null.
        nextPage++;
    }

    @UiThread
    protected void disableLoadMore() {
        if (newsItemAdapter != null) {
            newsItemAdapter.disableLoadMore();
        }
    }

    @UiThread
    protected void setupHeader() {
        // Reached from background results and bus events. It returns quietly when the view is not
        // bound.
        if (sliderHeader == null) {
            return;
        }

        // setup slider
        hasHeader = slides != null && slides.size() > 0 ||
                !StringUtils.isNullOrEmpty(organizationManager.getAppSettings().getImages().getNewsfeedHeader());
        if (hasHeader) {
            sliderHeader.setVisibility(View.VISIBLE);
            sliderHeader.bind(slides);
            // Posting waits until after the next layout pass, so getMeasuredHeight returns the
            // laid-out height instead of 0. The null check covers a view unbound in the meantime.
            sliderHeader.post(new Runnable() {
                @Override
                public void run() {
                    if (sliderHeader == null) {
                        return;
                    }
                    headerHeight = sliderHeader.getMeasuredHeight();
                    setupHeaderAnimation(sliderHeader);
                }
            });
        } else {
            // The header is removed from layout, but the swipe listener set by an earlier call is
            // left in place.
            sliderHeader.setVisibility(View.GONE);
        }
    }

    // sets up swipe events for title collapsing
    private void setupHeaderAnimation(View headerView) {
        AppTheme appTheme = organizationManager.getAppTheme();
        // Collapsing works only when the theme allows it and only in list mode. Grid mode also
        // turns off swipes in setupGridMenu.
        if (!appTheme.isCollapseHeader() || appTheme.isUseGridMenu()) {
            return;
        }

        // The title is captured once here and reused for both directions. Hiding appends the
        // organization name to it.
        final String title = organizationManager.getHomeTitle(mainActivity);
        homeContainer.getSwipeGestureListener().setTransparent(true);
        homeContainer.setSwipeListener(new SwipeGestureListener.ISwipeListener() {
            public void onSwipeLeft() {
            }

            public void onSwipeRight() {
            }

            // Swiping up passes true and swiping down passes false. animateHeader decides from
            // this flag together with isHeaderCollapsed.
            public void onSwipeUp() {
                animateHeader(headerView, title, true);
            }

            public void onSwipeDown() {
                animateHeader(headerView, title, false);
            }
        });
    }

    private void animateHeader(View headerView, String title, boolean collapse) {
        // isHeaderAnimating blocks any new swipe until the current 400 ms move has finished. A
        // screen without a header never animates.
        if (isHeaderAnimating || !hasHeader) {
            return;
        }
        // A true flag with a collapsed header moves the content and header back down by
        // headerHeight and fades the header in. A false flag with an expanded header does the
        // reverse. The other two combinations do nothing.
        if (collapse && isHeaderCollapsed) {
            // show
            isHeaderAnimating = true;
            mainActivity.setTitle(title);
            // The content container and the header travel the same distance for the same 400 ms,
            // so they stay aligned. Only the header's callback updates the state flags.
            AnimationHelper.move(contentContainer, 0, headerHeight, false, null, 400);
            AnimationHelper.move(headerView, 0, headerHeight, true, new Runnable() {

                @Override
                public void run() {
                    isHeaderAnimating = false;
                    isHeaderCollapsed = false;
                }
            }, 400);
            headerView.animate().setInterpolator(new AccelerateInterpolator()).alpha(1.0f).setDuration(400);
        } else if (!collapse && !isHeaderCollapsed) {
            // hide
            isHeaderAnimating = true;
            mainActivity.setTitle(title + " - " + organizationManager.getAppSettings().getOrganizationName());
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
            // The bottom margin is lowered by headerHeight for the duration of the move. For a 300
            // px header, a margin of 0 becomes -300, and the end callback adds the 300 back.
            lp.bottomMargin -= headerHeight;
            contentContainer.setLayoutParams(lp);
            contentContainer.requestLayout();
            AnimationHelper.move(contentContainer, 0, -headerHeight, false, null, 400);
            AnimationHelper.move(headerView, 0, -headerHeight, true, new Runnable() {

                @Override
                public void run() {
                    // If the view was unbound before the animation ended, the flags stay as they
                    // are and the margin is not restored.
                    if (contentContainer == null) {
                        return;
                    }
                    isHeaderAnimating = false;
                    isHeaderCollapsed = true;
                    // record new bottom margin position
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentContainer.getLayoutParams();
                    lp.bottomMargin += headerHeight;
                    contentContainer.setLayoutParams(lp);
                    contentContainer.requestLayout();
                }
            }, 400);
            headerView.animate().setInterpolator(new DecelerateInterpolator()).alpha(0.0f).setDuration(400);
        }
    }

    @Background
    protected void downloadAppOptions() {
        // we need the app options!
        try {
            // Runs on a background thread. The settings are stored before setupHeaderAndBottomBar
            // runs, because that method reads them from the manager.
            AppSettings settings = appSettingsService.getAppSettings();
            organizationManager.setAppSettings(settings);
            setupHeaderAndBottomBar();
        } catch (Exception e) {
            // app configuration failed, show the org selector
            e.printStackTrace();
            // Any failure while loading or storing the configuration sends the user to the
            // organization selector.
            startOrganizationSelectorActivity();
        }
    }

    private void showHelpOverlay() {
        if (paused) {
            return;
        }

        // Dismisses any earlier overlay first, because the field holds only one dialog at a time.
        if (helpOverlayDialog != null) {
            helpOverlayDialog.dismiss();
        }

        helpOverlayDialog = new HelpOverlayDialog(mainActivity);
        // make whole dialog transparent
        Window window = helpOverlayDialog.getWindow();
        if (window != null) {
            // A transparent window background means only the overlay layout is drawn on top of the
            // screen.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        helpOverlayDialog.setContentView(R.layout.menu_help_overlay);
        helpOverlayDialog.setCanceledOnTouchOutside(true);
        // Tapping the overlay marks it learned and moves on to the next step of the chain, the My
        // Schools check.
        helpOverlayDialog.findViewById(R.id.menu_help_overlay_master_view).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        helpOverlayDialog.dismiss();
                        preferencesManager.setHelpOverlayLearned(true);
                        // after first overlay was shown, we need to handle the my schools overlay, if it was not shown before
                        showMySchoolsOverlayIfNeeded();
                    }
                });
        helpOverlayDialog.show();
    }

    // checks, if the my schools helper overlay applies to this app
    private boolean shouldShowMySchoolsOverlay() {
        // Multi-site apps always qualify. Portal apps qualify only when a district app is stored.
        return deploymentConfiguration.getAppType() == DeploymentConfiguration.AppType.MULTI_SITE ||
                ((deploymentConfiguration.getAppType() == DeploymentConfiguration.AppType.PORTAL
                        && preferencesManager.getCurrentDistrictApp() != null));
    }

    private void showMySchoolsOverlayIfNeeded() {
        if (paused) {
            return;
        }

        if (shouldShowMySchoolsOverlay()) {
            // open drawer, the overlay is shown in onNavigationDrawerOpened
            mainActivity.getNavigationDrawerFragment().openDrawer();
        } else {
            // show role selector dialog, if needed
            showRoleSelectorDialogIfNeeded();
        }
    }

    /**
     * Shown at most once, because it returns as soon as the My Schools help is marked learned. It
     * is reached from onNavigationDrawerOpened after the drawer opens.
     */
    private void showMySchoolsOverlay() {
        if (preferencesManager.isMySchoolsHelpLearned()) {
            return;
        }
        if (helpOverlayDialog != null) {
            helpOverlayDialog.dismiss();
        }

        helpOverlayDialog = new HelpOverlayDialog(mainActivity);
        // make whole dialog transparent
        Window window = helpOverlayDialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        helpOverlayDialog.setContentView(R.layout.my_schools_overlay);
        helpOverlayDialog.setCanceledOnTouchOutside(true);
        // scale to match drawer menu item size
        View markerView = helpOverlayDialog.findViewById(R.id.mySchoolsOverlayMarker);
        // layout for animation
        View layoutView = helpOverlayDialog.findViewById(R.id.mySchoolsOverlayContainer);
        // text container
        View textContainer = helpOverlayDialog.findViewById(R.id.mySchoolsOverlayTextContainer);
        // title view
        TextView titleView = (TextView) helpOverlayDialog.findViewById(R.id.mySchoolsOverlayTitle);
        // content view
        TextView contentView = (TextView) helpOverlayDialog.findViewById(R.id.mySchoolsOverlayContent);

        // set terminologies for texts
        String title = organizationManager.getMySchoolsTitle();
        String organizations = organizationManager.getOrganizationTerminologyPlural();

        // apply to text
        titleView.setText(title);
        // The format string receives the My Schools title first and then the plural organization
        // term twice.
        contentView.setText(String.format(getString(R.string.my_schools_overlay_text), title, organizations, organizations));

        // now find the view of the menu item at position 1
        View firstMenuItemView = mainActivity.getNavigationDrawerFragment().getMenuItemViewAtPosition(1);
        Rect bounds = new Rect();
        firstMenuItemView.getGlobalVisibleRect(bounds);

        markerView.getLayoutParams().width = bounds.width();
        markerView.getLayoutParams().height = bounds.height();
        markerView.setX(bounds.left);
        // check for statusbar height
        int statusBarHeight = DisplayUtils.getStatusbarHeight(mainActivity);
        // Subtracts the status bar height so screen coordinates line up with the dialog's. For
        // example, a bound top of 300 px with a 50 px status bar places the marker at 250.
        markerView.setY(bounds.top - statusBarHeight);

        // place text also correct
        textContainer.setY(markerView.getY() + DisplayUtils.dpToPx(20, mainActivity));

        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both learned flags are set so neither overlay appears again. The drawer closes
                // before the role selector check runs.
                preferencesManager.setMySchoolsHelpLearned(true);
                // just to avoid confusions, set general help_overlay_learned
                preferencesManager.setHelpOverlayLearned(true);
                // close drawer and go on
                mainActivity.getNavigationDrawerFragment().closeDrawer();
                helpOverlayDialog.dismiss();

                // check for role selector dialog being shown
                showRoleSelectorDialogIfNeeded();
            }
        });

        helpOverlayDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNavigationDrawerOpened(NavigationDrawerOpenedEvent event) {
        // show my schools overlay if needed
        if (!preferencesManager.isMySchoolsHelpLearned() && shouldShowMySchoolsOverlay()) {
            showMySchoolsOverlay();
        }
    }

    @Background
    protected void showRoleSelectorDialogIfNeeded() {
        if (paused) {
            return;
        }

        // Runs off the UI thread because it loads the user profile. Nothing is shown when login is
        // off, the device is offline, or there is no profile.
        if (deploymentConfiguration.getLoginType() == DeploymentConfiguration.LoginType.NONE
                || !networkCheckerService.hasNetwork()) {
            return;
        }
        UserProfileModel userProfile = userProfileService.getUserProfile();
        if (userProfile == null) {
            return;
        }

        AppUserProfileModel appUserProfile = userProfile.getAppProfile();
        // Users whose profile forbids changes, or apps whose settings have not loaded, never get
        // the selector.
        if (appUserProfile == null || appUserProfile.isForbidChanges() || organizationManager.getAppSettings() == null) {
            return;
        }

        AppSettings settings = organizationManager.getAppSettings();
        // If the app offers no self-registration roles, there is nothing to choose, so the dialog
        // is skipped.
        if (settings.getAuthOptions().getSelfRegistrationRoles().size() == 0) {
            return;
        }

        // The selector opens when the profile has no connected organizations, or when none of them
        // has the current organization's id. For example, connections to organizations 4 and 7
        // while 9 is current open the dialog.
        if (userProfile.getConnectedOrganizations() == null || userProfile.getConnectedOrganizations().size() == 0) {
            // never shown role selector, show it now
            // forbidden users never see this dialog!
            showRoleSelectorDialog();
        } else {
            // check, if connected=valid
            for (ConnectedOrganizationModel organization : userProfile.getConnectedOrganizations()) {
                if (organization.getOrgId() == organizationManager.getCurrentOrgId()) {
                    // entry found, everything good
                    return;
                }
            }
            // no valid connectedOrganization detected
            showRoleSelectorDialog();
        }
    }

    @UiThread
    protected void showRoleSelectorDialog() {
        if (paused) {
            return;
        }

        // The factory builds and shows the dialog on first use. Later calls only show it again if
        // it is not on screen.
        if (roleSelectorDialog == null) {
            roleSelectorDialog = roleSelectorDialogFactory.showRoleSelectorDialog(mainActivity,
                    organizationManager.getCurrentOrgId(), new RoleSelectedRunnable() {
                        @Override
                        public void run() {
                            // roles are ok, store them
                            onRoleSelected(getAppRole());
                            roleSelectorDialog.dismiss();
                        }
                    });
        } else if (!roleSelectorDialog.isShowing()) {
            roleSelectorDialog.show();
        }
    }

    @Background
    protected void onRoleSelected(AppRole role) {
        // Runs on a background thread. A failed update shows the service's error message and opens
        // the selector again so the user can retry.
        RoleUpdateResult updateResult = roleService.updateRole(role, organizationManager.getCurrentOrgId());
        if (!updateResult.isSuccess()) {
            // something failed, show error and try again
            toaster.showToast(updateResult.getErrorMessage());
            showRoleSelectorDialog();
        }
    }

    private void startOrganizationSelectorActivity() {
        // Uses the activity captured in onAttach. With CLEAR_TOP, an existing selector instance in
        // the task has the activities above it closed.
        Intent i = new Intent(activity, PortalAppOrganizationsActivity_.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stores the host as an Activity for intents and for building the bottom bar buttons. A
        // host that is not an Activity fails this cast.
        activity = (Activity) context;
    }

    @Override
    public void onResume() {
        super.onResume();

        ActionBar actionBar = mainActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
        // Registering here delivers any pending sticky AppIconChangedEvent. In list mode the news
        // items are reloaded on every resume.
        Bus.register(this);
        setToolBarTitle(title);
        if (newsItemAdapter != null && organizationManager != null && !organizationManager.getAppTheme().isUseGridMenu()) {
            newsItemAdapter.loadItems();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // While the fragment is paused, non-sticky events such as content changes are missed.
        Bus.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets the adapter release its own resources when the fragment is destroyed.
        if (newsItemAdapter != null) {
            newsItemAdapter.onDestroy();
        }
    }

    /**
     * EventBus subscriber.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentRefreshCompleted(ContentRefreshCompletedEvent event) {
        // Only refreshes of news content stop this screen's spinner. Completions for other content
        // classes are ignored.
        if (newsRefreshLayout == null || event.getContentClass() != NewsDataNode.class) {
            return;
        }

        newsRefreshLayout.setRefreshing(false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContentUpToDate(ContentUpToDateEvent event) {
        // Reports an up-to-date result only for news, the content this list shows.
        if (newsRefreshLayout == null || event.getContentClass() != NewsDataNode.class) {
            return;
        }

        Snackbar.make(newsRefreshLayout, R.string.content_up_to_date_message, Snackbar.LENGTH_SHORT).show();
    }

    @Subscribe
    public void onNoHomeHeaderAvailable(NoHomeHeaderAvailableEvent event) {
        // Clearing the flag only turns off the collapse animation. It does not hide the header
        // view.
        hasHeader = false;
    }

    @Subscribe
    public void onNewsfeedSlidesChanged(NewsfeedSlidesChangedEvent event) {
        // No thread mode is set, but setupHeader is @UiThread, so the header is rebuilt on the
        // main thread from the new slides.
        slides = getSlides(event.getItems());
        setupHeader();
    }

    @Subscribe
    public void onNewsNotificationReceived(NewsNotificationReceivedEvent event) {
        if (newsItemAdapter != null) {
            newsItemAdapter.loadItems();
        }
    }

    @Subscribe
    public void onNewsChanged(NewsChangedEvent event) {
        // Replacing the first page resets paging to 2, so the next load-more continues right after
        // the fresh page.
        newsItemAdapter.refreshFirstPage(event.getItems());
        nextPage = 2;
    }

    @UiThread
    protected void setupHeaderAndBottomBar() {
        // The header and bottom bar are set up first, then the daily message is loaded in the
        // background.
        setupHeader();
        setupBottomBar();
        // load ab day
        loadAbDayText();
    }

    private void setupBottomBar() {
        // The theme chooses the sponsor banner or the buttons. Buttons are built only when the
        // sponsor is not shown.
        if (organizationManager.getAppTheme().isShowSponsorOnHome()) {
            // show sponsor
            if (sponsorBanner != null) {
                sponsorBanner.setHidden(false);
            }
        } else {
            if (sponsorBanner != null) {
                sponsorBanner.hide();
                sponsorBanner.setHidden(true);
            }
            setupBottomBarButtons();
        }
    }

    private void setupBottomBarButtons() {
        if (newsFeedBottomBar == null) {
            return;
        }
        List<BottomBarItem> bottomItemData = organizationManager.getAppSettings().getBottomBarItems();
        // A missing or empty item list hides the whole bar.
        if (bottomItemData == null || bottomItemData.size() == 0) {
            newsFeedBottomBar.setVisibility(View.GONE);
            return;
        }
        // clear container
        newsFeedBottomBar.removeAllViews();
        newsFeedBottomBar.setBackgroundColor(organizationManager.getAppTheme().getBottomBarColor());

        int color = organizationManager.getAppTheme().getBottomBarTintColor();
        // Each button is 50 dp square, with 10 dp side margins and 5 dp inner padding, all
        // converted to px.
        int margins = DisplayUtils.dpToPx(10, mainActivity);
        final int iconPadding = DisplayUtils.dpToPx(5, mainActivity);

        int iconSize = DisplayUtils.dpToPx(50, mainActivity);
        for (final BottomBarItem data : bottomItemData) {
            // Items that fail their own validity check get no button.
            if (!data.isValid()) {
                // ignore
                continue;
            }
            // The type is lower-cased, so for example "Web" and "web" both match the cases below.
            final String itemType = data.getItemType().toLowerCase();
            // special accessibility handling
            int contentDescriptionApproach = -1;

            ImageButton imageButton = new ImageButton(activity, null, R.style.BottomBarButton);

            // Local icons and icon names starting with nav_ or bb_ are looked up as drawable
            // resources by name. getIdentifier returns 0 when no such resource exists. Any other
            // icon is treated as a file resource and downloaded.
            if (data.isLocalIcon() || data.getIcon().startsWith("nav_") || data.getIcon().startsWith("bb_")) {
                imageButton.setImageResource(activity.getResources().getIdentifier(data.getIcon(), "drawable", activity.getPackageName()));
            } else {
                // download and apply
                String iconUrl = UrlUtils.getFileResourceUrl(data.getIcon());
                SiaGlide.load(mainActivity, imageButton, iconUrl);
            }

            imageButton.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            imageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // SRC_IN replaces the icon's colours with the bar's tint colour while keeping its
            // shape.
            imageButton.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            imageButton.setFocusable(true);
            imageButton.setFocusableInTouchMode(false);
            imageButton.setBackgroundResource(R.drawable.button_selector);

            // handling for content description
            switch (itemType) {
                case "web":
                    contentDescriptionApproach = 0;
                    break;
                case "system":
                    contentDescriptionApproach = 1;
                    break;
                case "openresource":
                    contentDescriptionApproach = 2;
                    break;
                case "call":
                    contentDescriptionApproach = 3;
                    break;
                case "menu":
                    contentDescriptionApproach = 4;
                    break;
                case "email":
                    contentDescriptionApproach = 5;
                    break;
                default:
                    break;
            }

            String contentDescription = "";
            switch (contentDescriptionApproach) {
                case 0:
                case 1:
                case 2:
                    contentDescription = data.getTitle();
                    break;
                case 3:
                    contentDescription = "Call";
                    break;
                case 4:
                    contentDescription = "Toggle menu";
                    break;
                case 5:
                    contentDescription = "Send e-mail";
                    break;
                default:
                    break;
            }

            imageButton.setContentDescription(contentDescription);

            imageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dispatches on the same lower-cased type used above.
                    switch (itemType) {
                        case "web":
                            WebFragment.openUrl(mainActivity, data.getTitle(),
                                    reachUrlService.createReachUrl(data.getData()));
                            break;
                        case "openresource":
                            // open in internal webview
                            mainActivity.onNavigationDrawerItemSelected(AppSystemFunction.OpenResource, data.getData(), data.getTitle(), false, 0);
                            break;
                        case "system":
                            // open internal fragment
                            AppSystemFunction appSystemFunction = AppSystemFunction.valueOf(data.getData());
                            int itemId = data.getItemId() != null ? data.getItemId() : 0;
                            mainActivity.onNavigationDrawerItemSelected(appSystemFunction, null, data.getTitle(), false, itemId);
                            break;
                        case "call":
                            // open telephone app
                            Utils.callNumber(mainActivity, data.getData());
                            break;
                        case "email":
                            // create new e-mail
                            Utils.sendMail(mainActivity, data.getData());
                            break;
                        case "menu":
                            mainActivity.getNavigationDrawerFragment().toggleDrawer();
                            break;
                        default:
                            break;
                    }
                }
            });
            // The layout params exist only after the button is added to the bar, so sizing and
            // margins are set after addView.
            newsFeedBottomBar.addView(imageButton);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageButton.getLayoutParams();
            params.width = iconSize;
            params.height = iconSize;
            params.setMargins(margins, 0, margins, 0);
        }
        newsFeedBottomBar.setVisibility(View.VISIBLE);
    }

    @Background
    protected void findAndShowNewsItem() {
        // Another path may already have opened the item and cleared newsId.
        if (newsId == null) {
            return;
        }

        // A progress indicator is broadcast before loading, and it is hidden again when the result
        // is null or holds no matching item.
        ProgressIntentReceiver.broadcastProgressShowIntent(mainActivity);
        // The fetch blocks on the background thread. Its items also refresh the list's first page.
        GetContentOnlineResult<NewsDataNode> result = contentManager.getNewsOnline();
        if (result.getItems() != null) {
            newsItemAdapter.refreshFirstPage(result.getItems());
            // open the matching news item, if any
            for (NewsDataNode item : result.getItems()) {
                // Stops at the first item whose id matches and clears newsId. No hide intent is
                // sent here after a match opens the details.
                if (item.getNodeId() == newsId) {
                    openNewsItemDetails(item);
                    newsId = null;
                    break;
                }
            }
            if (newsId != null) {
                ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
            }
        } else {
            ProgressIntentReceiver.broadcastProgressHideIntent(mainActivity);
        }
    }

    /**
     * A null item opens nothing.
     */
    private void openNewsItemDetails(NewsDataNode newsItem) {
        if (newsItem == null) {
            return;
        }

        // The id goes in as a fragment argument, and the loaded item object is also handed over
        // directly.
        NewsItemDetailsFragment fragment = NewsItemDetailsFragment_.builder().newsItemsId(newsItem.getNodeId()).build();
        fragment.setNewsItem(newsItem);
        mainActivity.openFragment(fragment, true, HomeFragment_.class.getSimpleName());
    }
}
