/*
 * Records once which image files ship in the app's assets, then builds asset URIs that point at
 * those files.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Registers the images bundled in the app's assets (assets/preloaded/images, one file per file
 * id), so they are shown without a download. Runs once per install.
 */
@EBean
public class PreloadedContentService {

    private static final String IMAGES_ASSET_FOLDER = "preloaded/images";

    @RootContext
    protected Context context;

    @Bean
    protected PreferencesManager preferencesManager;

    public static Uri getPreloadedImageAssetUri(String fileId) {
        return Uri.parse("file:///android_asset/" + IMAGES_ASSET_FOLDER + "/" + fileId);
    }

    public void loadContent() {
        // The flag is only set at the end of this method, so every call after the first full run
        // returns here at once.
        if (preferencesManager.isPreloadCompleted()) {
            return;
        }

        HashSet<String> imageIds = new HashSet<>();
        try {
            // If listing fails, the set stays empty. That empty set is still saved and the flag is
            // still set below, so the listing is not retried on later launches.
            String[] files = context.getAssets().list(IMAGES_ASSET_FOLDER);
            if (files != null) {
                imageIds.addAll(Arrays.asList(files));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The ids are saved before the flag. If the process stops between these two calls, the
        // next run lists and saves them again.
        preferencesManager.savePreloadedImageIds(imageIds);
        preferencesManager.setPreloadCompleted(true);
    }
}
