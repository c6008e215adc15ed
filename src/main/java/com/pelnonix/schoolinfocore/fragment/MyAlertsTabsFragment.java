/*
 * Shows the My Alerts settings as a ViewPager with tabs, fetching the alert settings for the
 * current organization in the background as soon as the fragment is injected. The result is
 * applied on the main thread: it saves the subscribed category ids to preferences, shows the
 * contacts tab and the tab strip only when contact categories exist, restyles the tabs from the
 * organization theme and posts a MyAlertSettingsLoadedEvent. A result that arrives while the
 * fragment is paused is held in pendingMyAlerts and applied in onResume. A progress indicator is
 * shown for the fetch and hidden on both the success and failure paths.
 */
package com.pelnonix.schoolinfocore.fragment;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.MyAlertSettingsLoadedEvent;
import com.pelnonix.schoolinfocore.infrastructure.ProgressIntentReceiver;
import com.pelnonix.schoolinfocore.model.dto.MyAlerts;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.DeploymentConfiguration;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_my_alerts_contacts)
public class MyAlertsTabsFragment extends ContentFragmentBase {

    @ViewById(R.id.slidingTabs)
    protected TabLayout slidingTabs;

    @ViewById(R.id.tabsViewPager)
    protected ViewPager tabsViewPager;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Bean
    protected AppThemeService appThemeService;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected RestService restService;

    /**
     * Created on the first view setup and reused when the view is rebuilt, since it outlives the
     * view.
     */
    private MyAlertsTabFragmentAdapter tabAdapter;

    /**
     * Latest result received while paused. At most one is held, and a newer one replaces it.
     */
    private MyAlerts pendingMyAlerts;

    @Override
    public void onResume() {
        super.onResume();
        // The field is cleared before applying, so the same result is applied only once.
        if (pendingMyAlerts != null) {
            MyAlerts myAlerts = pendingMyAlerts;
            pendingMyAlerts = null;
            loadMyAlertsFinished(myAlerts);
        }
    }

    @AfterInject
    protected void myAlertsTabFragmentAfterInject(){
        // The fetch starts during fragment creation, before the views exist; its result is
        // delivered through loadMyAlertsFinished.
        loadMyAlerts();
    }

    @AfterViews
    protected void myAlertsTabFragmentAfterViews() {
        if (this.tabAdapter == null) {
            this.tabAdapter = new MyAlertsTabFragmentAdapter(getChildFragmentManager());
            // The tab strip stays hidden until a result shows contact categories.
            slidingTabs.setVisibility(View.GONE);
        }
        // A limit of 2 keeps both pages alive while swiping between them.
        this.tabsViewPager.setOffscreenPageLimit(2);
        this.tabsViewPager.setAdapter(this.tabAdapter);

        // setupWithViewPager rebuilds the tabs from the adapter without custom views, so
        // setupTabsLayout must run after it.
        this.slidingTabs.setupWithViewPager(this.tabsViewPager);

        setupTabsLayout();
    }

    @Background
    protected void loadMyAlerts() {
        // The matching hide broadcast is sent from loadMyAlertsFinished, or on failure.
        ProgressIntentReceiver.broadcastProgressShowIntent(getContext());
        try {
            // Exceptions here are printed and hide progress; loadMyAlertsFinished is not called.
            loadMyAlertsFinished(restService.instance().getMyAlerts(organizationManager.getCurrentOrgId()));
        } catch (Exception e) {
            e.printStackTrace();
            ProgressIntentReceiver.broadcastProgressHideIntent(getContext());
        }
    }

    @UiThread
    protected void loadMyAlertsFinished(MyAlerts myAlerts){
        // While paused the result is kept and applied on resume.
        if(paused) {
            pendingMyAlerts = myAlerts;
            return;
        }

        // Preferences are keyed by the org id read at this moment, not the one used when the fetch
        // began.
        preferencesManager.setEnabledNewsfeedCategories(organizationManager.getCurrentOrgId(), myAlerts.getSubscribedCategoryIds());
        // Example: a null or empty contact list gives false, so the adapter reports one page and
        // the strip is hidden. One or more entries give two pages and a visible strip.
        boolean hasContactTabs = myAlerts.getContactCategories() != null && myAlerts.getContactCategories().size() != 0;

        slidingTabs.setVisibility(hasContactTabs ? View.VISIBLE : View.GONE);
        this.tabAdapter.setShowContactsTab(hasContactTabs);
        // Changing the page count makes the TabLayout rebuild its tabs, so the icons are set again
        // right after.
        this.tabAdapter.notifyDataSetChanged();
        setupTabsLayout();
        Bus.post(new MyAlertSettingsLoadedEvent(myAlerts));
        ProgressIntentReceiver.broadcastProgressHideIntent(getContext());
    }

    private void setupTabsLayout() {

        int bottomBarTintColor = organizationManager.getAppTheme().getBottomBarTintColor();
        int bottomBarColor = organizationManager.getAppTheme().getBottomBarColor();
        int iconId = 0;

        // Resolves a drawable name from the deployment configuration. getIdentifier returns 0 for
        // an unknown name, and 0 then selects the default icon below.
        if (!StringUtils.isNullOrEmpty(this.deploymentConfiguration.getMyAlertsSitesIcon())) {
            try {
                iconId = this.mainActivity.getResources().getIdentifier(this.deploymentConfiguration.getMyAlertsSitesIcon(), "drawable", this.mainActivity.getPackageName());
            } catch (Exception e) {
                iconId = 0;
            }
        }

        if (iconId == 0)
            iconId = R.drawable.nav_schools;

        Drawable siteDrawable = ContextCompat.getDrawable(getContext(), iconId);
        siteDrawable.setColorFilter(bottomBarTintColor, PorterDuff.Mode.SRC_IN);

        Drawable sponsorsDrawable = ContextCompat.getDrawable(getContext(), R.drawable.nav_sponsors);
        sponsorsDrawable.setColorFilter(bottomBarTintColor, PorterDuff.Mode.SRC_IN);

        slidingTabs.setSelectedTabIndicatorColor(bottomBarTintColor);

        slidingTabs.setBackgroundColor(bottomBarColor);

        // 4 dp converted to pixels for this display.
        slidingTabs.setSelectedTabIndicatorHeight(DisplayUtils.dpToPx(4, this.mainActivity));

        // Tab 0 gets the site icon and tab 1 the sponsors icon; any further tab keeps its default
        // look.
        for (int i = 0; i < slidingTabs.getTabCount(); i++) {
            TabLayout.Tab tab = slidingTabs.getTabAt(i);
            if (tab == null)
                continue;
            Drawable drawable = null;
            switch(i) {
                case 0:
                    drawable = siteDrawable;
                    break;
                case 1:
                    drawable = sponsorsDrawable;
                    break;
            }
            if (drawable == null)
                continue;
            drawable.setColorFilter(bottomBarTintColor, PorterDuff.Mode.SRC_IN);
            ImageView imageView = new ImageView(getContext());
            // Padding is 7 raw pixels on each side, not scaled by screen density.
            imageView.setPadding(7, 7, 7, 7);
            imageView.setImageDrawable(drawable);
            tab.setCustomView(imageView);
        }
    }

}
