/*
 * Pre-downloads resource images into Glide's disk cache. Lists of names are first checked against
 * every name seen before, so each is queued once. Each remaining name becomes a file URL with a
 * width query parameter and goes to Glide as a download-only request. Filtering runs on a
 * background thread and each request starts on the UI thread. Resources taken from an
 * organization's cached content skip the duplicate check.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.glide.GlideUrlWithQueryParameter;
import com.pelnonix.schoolinfocore.util.SiaGlide;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;

@EBean(scope = EBean.Scope.Singleton)
public class ResourceCacheService {

    @Bean
    protected ContentManager contentManager;

    @RootContext
    protected Context context;

    /**
     * Holds every name that has passed through filterResources. Names are added when first seen
     * and never removed, so cacheResources queues a name at most once for the life of this
     * instance, even if its download fails.
     */
    private final Set<String> allResourceSet = Collections.synchronizedSet(new HashSet<String>());

    /**
     * Passes a null width, which cacheResource replaces with the default size.
     */
    public void cacheResources(List<String> resources, Priority priority) {
        cacheResources(resources, priority, null);
    }

    @Background
    public void cacheResources(List<String> resources, Priority priority, Integer width) {
        if (resources == null)
            return;

        resources = filterResources(resources);
        for (String resource : resources) {
            cacheResource(resource, priority, width);
        }
    }

    @Background
    public void cacheResourcesFromContentCache(int orgId) {
        // These names are neither checked against nor recorded in allResourceSet, so repeated
        // calls queue the same downloads again.
        Set<String> resources = contentManager.getAllResourcesFromCachedContent(orgId);
        for (String resource : resources) {
            cacheResource(resource, Priority.LOW, SiaGlide.DEFAULT_IMAGE_SIZE);
        }
    }

    @UiThread
    protected void cacheResource(String resource, Priority priority, Integer width) {
        if (StringUtils.isNullOrEmpty(resource)) {
            return;
        }

        // Resources that start with nav_ or bb_ are never downloaded.
        if (resource.startsWith("nav_") ||
                resource.startsWith("bb_")) {
            return;
        }

        String url = UrlUtils.getFileResourceUrl(resource);
        if (width == null) {
            width = SiaGlide.DEFAULT_IMAGE_SIZE;
        }

        GlideUrlWithQueryParameter glideUrl = new GlideUrlWithQueryParameter(url, "width", String.valueOf(width));

        // downloadOnly stores the file on disk without decoding it for display; the callbacks only
        // log the outcome, so a failed download is not retried.
        GlideApp.with(context.getApplicationContext())
                .downloadOnly()
                .load(glideUrl)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .priority(priority)
                .skipMemoryCache(false)
                .into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(@NonNull File resource, @Nullable Transition<? super File> transition) {
                        Log.d("GLIDE", "File cached: " + resource.getName());
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        Log.d("GLIDE", "File cache failed");
                    }
                });
    }

    private List<String> filterResources(List<String> resources) {
        List<String> filteredResources = new ArrayList<>();

        // Holding the set's lock for the whole loop makes check-and-add one step, so two
        // concurrent calls cannot both keep the same name; repeats within one list are dropped
        // after the first. Example: seen {a} and input [a, b, b] gives [b].
        synchronized (allResourceSet) {
            for (String resource : resources) {
                if (!allResourceSet.contains(resource)) {
                    filteredResources.add(resource);
                    allResourceSet.add(resource);
                }
            }
        }

        return filteredResources;
    }
}
