/*
 * A sponsor banner driven by a chain of thread hops managed by AndroidAnnotations. afterViews
 * starts loadRandomSponsor in the background. loadRandomSponsorDone on the UI thread starts a
 * Glide bitmap load. calculateBackgroundColor runs in the background again.
 * onBackgroundColorCalculated sets the colour and image on the UI thread and calls show. The
 * sponsor field is written on a background thread and read on the UI thread, and every step after
 * the pick checks it for null. setHidden and hide only affect visibility.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.activity.MainActivity;
import com.pelnonix.schoolinfocore.fragment.WebFragment;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.model.dto.Sponsor;
import com.pelnonix.schoolinfocore.model.dto.v2.SponsorDataNode;
import com.pelnonix.schoolinfocore.service.ContentManager;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.RestService;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Banner with one sponsor picked at random from the organization's sponsors, on a background of the
 * image's edge colour. A tap opens the sponsor's link and counts a hit. A hidden banner stays gone.
 */
@EViewGroup(R.layout.random_sponsor_banner)
public class RandomSponsorBannerView extends LinearLayout {
    @ViewById
    protected LinearLayout randomSponsorBannerContainer;

    @ViewById
    protected ImageView randomSponsorBannerImage;

    @Bean
    protected RestService restService;

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected ContentManager contentManager;

    @Bean
    protected NetworkCheckerService networkCheckerService;

    /**
     * One Random per view, reused for each pick.
     */
    private final Random random = new Random();
    /**
     * Written by loadRandomSponsor. It stays null when no candidate exists, which makes show and
     * openSponsor do nothing.
     */
    private Sponsor sponsor;
    private boolean hidden;

    public RandomSponsorBannerView(Context context) {
        super(context);
    }

    public RandomSponsorBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Null until a sponsor with an image has been picked.
     */
    public Sponsor getSponsor() {
        return sponsor;
    }

    /**
     * Takes effect at the next show call. A banner that is already visible stays visible until
     * hide is called.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    @AfterViews
    protected void afterViews() {
        // Gone until a sponsor's image has loaded.
        setVisibility(GONE);
        // The tap target is the inner container, and openSponsor ignores taps made before a
        // sponsor is picked.
        randomSponsorBannerContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openSponsor();
            }
        });
        // Runs on a background thread, so afterViews returns without waiting for the sponsor list.
        loadRandomSponsor();
    }

    @UiThread
    public void hide() {
        setVisibility(GONE);
    }

    @UiThread
    public void show() {
        // Both the hidden flag and a picked sponsor are needed before the banner becomes visible.
        if (!hidden && sponsor != null) {
            setVisibility(VISIBLE);
        }
    }

    @Background
    protected void loadRandomSponsor() {
        // A null result is handled below as no sponsors.
        List<SponsorDataNode> sponsors = contentManager.getSponsors(false);
        List<SponsorDataNode> candidates = new ArrayList<>();
        if (sponsors != null) {
            for (SponsorDataNode candidate : sponsors) {
                // Empty nodes and nodes without an image are skipped, so every candidate has an
                // image to load.
                if (!candidate.isEmpty() && !StringUtils.isNullOrEmpty(candidate.getImage())) {
                    candidates.add(candidate);
                }
            }
        }
        // nextInt(size) gives 0 to size minus 1 with equal odds. For example, three candidates
        // give index 0, 1 or 2. With no candidates, nextInt is not called and sponsor becomes
        // null.
        sponsor = candidates.isEmpty() ? null : candidates.get(random.nextInt(candidates.size()));
        loadRandomSponsorDone();
    }

    @UiThread
    protected void loadRandomSponsorDone() {
        // No sponsor, so the banner stays gone.
        if (sponsor == null) {
            hide();
            return;
        }

        // The stored image value is turned into a URL by UrlUtils. The SimpleTarget handles only
        // success, so if the load fails the banner stays gone.
        GlideApp.with(getContext())
                .asBitmap()
                .load(UrlUtils.getFileResourceUrl(sponsor.getImage()))
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Passes the bitmap to a background method, so the pixel reads stay off
                        // the main thread.
                        calculateBackgroundColor(resource);
                    }
                });
    }

    /**
     * The average of the four corner pixels, so a logo on a plain ground blends into the banner.
     */
    @Background
    protected void calculateBackgroundColor(Bitmap bitmap) {
        // Width and height minus one give the last column and row. A 1 by 1 bitmap reads the same
        // pixel four times.
        int right = bitmap.getWidth() - 1;
        int bottom = bitmap.getHeight() - 1;
        int[] corners = {bitmap.getPixel(0, 0), bitmap.getPixel(right, 0), bitmap.getPixel(0, bottom), bitmap.getPixel(right, bottom)};
        int red = 0;
        int green = 0;
        int blue = 0;
        // Each channel is summed over the four corners and then divided by four with integer
        // division. For example, reds of 255, 255, 0 and 0 give 510 / 4 = 127.
        for (int corner : corners) {
            red += Color.red(corner);
            green += Color.green(corner);
            blue += Color.blue(corner);
        }
        // Color.rgb makes an opaque colour, so any transparency in the corners is dropped.
        onBackgroundColorCalculated(bitmap, Color.rgb(red / corners.length, green / corners.length, blue / corners.length));
    }

    @UiThread
    protected void onBackgroundColorCalculated(Bitmap bitmap, int backgroundColor) {
        // The colour and the image are set before show, so the banner never appears without its
        // background.
        randomSponsorBannerContainer.setBackgroundColor(backgroundColor);
        randomSponsorBannerImage.setImageBitmap(bitmap);
        show();
    }

    private void openSponsor() {
        // With no sponsor, no link or no network, the tap does nothing and no hit is counted. The
        // network check shows its own toast.
        if (sponsor == null || StringUtils.isNullOrEmpty(sponsor.getUrl()) || !networkCheckerService.checkNetworkAndShowToast()) {
            return;
        }

        // Same rule as the sponsor list: the app-wide setting or the sponsor's flag sends the link
        // to the browser. Outside the main screen there is no in-app web view.
        if (organizationManager.getAppSettings().isOpenAllLinksInBrowser() || sponsor.isOpenExternally()
                || !(getContext() instanceof MainActivity)) {
            Utils.openUrlInBrowser(getContext(), sponsor.getUrl());
        } else {
            // The cast relies on the instanceof test above, which sends every other context to the
            // browser.
            WebFragment.openUrl((MainActivity) getContext(), sponsor.getName(), sponsor.getUrl());
        }

        // A hit is reported whichever way the link was opened.
        trackClick();
    }

    /**
     * Failures only reach the log.
     */
    @Background
    protected void trackClick() {
        try {
            // Runs in the background after openSponsor. openSponsor only gets this far when
            // sponsor is set.
            restService.instance().sponsorHit(organizationManager.getCurrentOrgId(), sponsor.getNodeId());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
