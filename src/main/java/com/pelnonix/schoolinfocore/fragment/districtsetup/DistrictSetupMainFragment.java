/*
 * Shows the district welcome screen of the setup flow and sends the user either into organization
 * selection or straight into the app with the district's primary organization. Once the views are
 * bound, afterViewsDistrictSetupMainFragment themes the header, the title and the two buttons from
 * the hosting activity's AppTheme and DistrictSetupModel, and decides whether the skip button is
 * shown. Each click handler runs its action only after AnimationHelper's click animation, and the
 * action itself is handed to districtSetupActivity. getPrimaryOrg drives both the skip button's
 * visibility and the skip action, so the skip action can only be reached when a primary
 * organization exists.
 */
package com.pelnonix.schoolinfocore.fragment.districtsetup;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.animation.AnimationHelper;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.dto.v2.PortalAppModel;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_district_setup_main)
public class DistrictSetupMainFragment extends DistrictSetupFragmentBase {

    @ViewById(R.id.districtHeaderImage)
    protected ImageView headerImage;
    @ViewById(R.id.districtWelcomeTitle)
    protected TextView welcomeTitle;
    @ViewById(R.id.districtSetupNowContainer)
    protected LinearLayout setupNowContainer;
    @ViewById(R.id.districtSetupNowText)
    protected TextView setupNowText;
    @ViewById(R.id.districtSetupNowInfoText)
    protected TextView setupNowInfoText;
    @ViewById(R.id.districtSkipSetupContainer)
    protected LinearLayout skipSetupContainer;
    @ViewById(R.id.districtSkipSetupText)
    protected TextView skipSetupText;
    @ViewById(R.id.districtSkipSetupInfoText)
    protected TextView skipSetupInfoText;

    @Bean
    protected PreferencesManager preferencesManager;

    @Click(R.id.districtSetupNowContainer)
    protected void onSetupNowClick() {
        // With location-based search enabled, the activity is asked for a location. Otherwise the
        // organization selector opens directly. It is built through the underscore subclass's
        // builder because that subclass is the one that binds its views.
        AnimationHelper.animateClick(setupNowContainer, new Runnable() {
            @Override
            public void run() {
                if (districtSetupActivity.getDistrictSetupModel().isEnableLocationBasedSearch()) {
                    districtSetupActivity.requestLocation();
                } else {
                    DistrictSetupOrganizationSelectorFragment f = DistrictSetupOrganizationSelectorFragment_.builder().build();
                    districtSetupActivity.openFragment(f);
                }
            }
        });
    }

    @Click(R.id.districtSkipSetupContainer)
    protected void onSkipSetupClick() {
        AnimationHelper.animateClick(skipSetupContainer, new Runnable() {
            @Override
            public void run() {
                // Skip starts the app with a one-element list holding only the primary
                // organization. This relies on the container being hidden when getPrimaryOrg
                // returns null; otherwise the list would hold null.
                List<PortalAppModel> selectedOrgs = new ArrayList<>();
                selectedOrgs.add(getPrimaryOrg());
                districtSetupActivity.selectOrganizationsAndStart(selectedOrgs);
            }
        });
    }

    @AfterViews
    protected void afterViewsDistrictSetupMainFragment() {
        final AppTheme appTheme = districtSetupActivity.getAppTheme();
        final DistrictSetupModel districtSetupModel = districtSetupActivity.getDistrictSetupModel();

        // The header height is fixed before the image loads, so the image fills a header of the
        // standard height and is requested at full screen width.
        headerImage.getLayoutParams().height = DisplayUtils.getHeaderImageHeight();
        SiaGlide.load(districtSetupActivity, headerImage,
                UrlUtils.getFileResourceUrl(districtSetupModel.getDistrictModel().getHeaderId()),
                DisplayUtils.getScreenWidth());

        welcomeTitle.setTextColor(appTheme.getNavbarTextColor());
        // The welcome_to_app string is a format pattern that receives the district name.
        welcomeTitle.setText(String.format(getString(R.string.welcome_to_app), districtSetupModel.getDistrictModel().getName()));

        setupNowContainer.setClickable(true);
        setupButtonBackground(setupNowContainer);
        setupNowText.setTextColor(appTheme.getNavbarTextColor());
        // The subtitle is replaced only when the district supplies one; otherwise the layout's
        // default text stays.
        if (!StringUtils.isNullOrEmpty(districtSetupModel.getDistrictModel().getSetupNowSubtitle())) {
            setupNowInfoText.setText(districtSetupModel.getDistrictModel().getSetupNowSubtitle());
        }
        setupNowInfoText.setTextColor(appTheme.getNavbarTextColor());

        // Skip is hidden when no organization is flagged primary, or when location search is on,
        // even if a primary organization exists. In both cases the setup button's label changes to
        // lets_get_started, because it becomes the only choice.
        if (getPrimaryOrg() == null || districtSetupActivity.getDistrictSetupModel().isEnableLocationBasedSearch()) {
            skipSetupContainer.setVisibility(View.GONE);
            setupNowText.setText(R.string.lets_get_started);
        } else {
            skipSetupContainer.setClickable(true);
            setupButtonBackground(skipSetupContainer);
            skipSetupText.setTextColor(appTheme.getNavbarTextColor());
            if (!StringUtils.isNullOrEmpty(districtSetupModel.getDistrictModel().getSkipSetupSubtitle())) {
                skipSetupInfoText.setText(districtSetupModel.getDistrictModel().getSkipSetupSubtitle());
            }
            skipSetupInfoText.setTextColor(appTheme.getNavbarTextColor());
        }
    }

    /**
     * Loads the shared button drawable and tints it with the navbar colour. SRC_IN keeps the
     * drawable's shape (its alpha) but replaces its colours.
     */
    private void setupButtonBackground(LinearLayout linearLayout) {
        Drawable d = ContextCompat.getDrawable(linearLayout.getContext(), R.drawable.login_primary_button_background);
        d.setColorFilter(districtSetupActivity.getAppTheme().getNavbarColor(), PorterDuff.Mode.SRC_IN);
        linearLayout.setBackground(d);
    }

    /**
     * Returns the first organization flagged as primary, in list order. Returns null when none is
     * flagged or the list is empty.
     */
    private PortalAppModel getPrimaryOrg() {
        List<PortalAppModel> orgs = districtSetupActivity.getDistrictSetupModel().getDistrictModel().getOrganizations();
        for (PortalAppModel app : orgs) {
            if (app.isPrimarySite()) {
                return app;
            }
        }
        return null;
    }
}
