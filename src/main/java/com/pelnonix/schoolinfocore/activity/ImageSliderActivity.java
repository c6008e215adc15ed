/*
 * Shows the album pictures one per page, starting at a clamped startIndex, with a position counter
 * that refreshes as pages change. After the views are bound, it makes sure the list exists and
 * attaches an adapter that builds each page's image view on demand. It then listens for page
 * changes, jumps to the start page and sets the counter once directly.
 */
package com.pelnonix.schoolinfocore.activity;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.util.GlideImageLoader;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.veinhorn.scrollgalleryview.loader.MediaLoader;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * Full-screen slider over the pictures of an album, opened at startIndex. Each page loads its
 * picture through GlideImageLoader; the counter shows the position.
 */
@EActivity(R.layout.activity_image_slider)
public class ImageSliderActivity extends Activity {

    /**
     * Filled from the intent. If it is null after that, afterViews replaces it with an empty list.
     */
    @Extra
    protected ArrayList<String> pictureUrls;

    /**
     * Stays 0 when not supplied, so the first picture is shown.
     */
    @Extra
    protected int startIndex;

    @ViewById(R.id.imageSliderViewPager)
    protected ViewPager viewPager;

    @ViewById(R.id.imageSliderCounter)
    protected TextView counter;

    @AfterViews
    protected void afterViewsImageSliderActivity() {
        // Replacing a missing list means getCount and showCounter need no null checks.
        if (pictureUrls == null) {
            pictureUrls = new ArrayList<>();
        }

        viewPager.setAdapter(new PicturePagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showCounter(position);
            }
        });

        // Clamps into 0..size-1. For example, startIndex 7 with 3 pictures gives min(7,2)=2, and
        // -4 gives 0. With an empty list, min gives -1 and max lifts it to 0.
        int position = Math.max(0, Math.min(startIndex, pictureUrls.size() - 1));
        viewPager.setCurrentItem(position, false);
        // Called directly because the listener only covers later page changes, and the first page
        // may not report one.
        showCounter(position);
    }

    private void showCounter(int position) {
        // A single picture needs no counter.
        if (pictureUrls.size() < 2) {
            counter.setVisibility(View.GONE);
            return;
        }
        // Position is zero-based, so index 2 of 5 pictures shows "3 / 5".
        counter.setText(String.format("%d / %d", position + 1, pictureUrls.size()));
    }

    /**
     * One ImageView per picture, created when the pager needs the page.
     */
    private class PicturePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pictureUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the ImageView itself as the page key, so identity is the
            // match.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImageSliderActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // Each stored entry passes through UrlUtils.getFileResourceUrl before GlideImageLoader
            // receives it.
            MediaLoader loader = new GlideImageLoader(UrlUtils.getFileResourceUrl(pictureUrls.get(position)));
            loader.loadMedia(ImageSliderActivity.this, imageView, new MediaLoader.SuccessCallback() {
                @Override
                public void onSuccess() {
                }
            });
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, because that view is the page key.
            container.removeView((View) object);
        }
    }
}
