/*
 * Shows a rotating header of slides, each an image with an optional scrolling caption, that
 * advances on a main-thread timer and on arrow clicks or horizontal swipes. bind() stores and
 * sorts the slide list, sets up the theme and gestures on its first call only, and then start()
 * shows the first slide or, for an empty list, a default header image. refresh() fades the view
 * out, loads the slide bitmap from preloaded assets or the network, fades back in, slides the
 * caption up and schedules updateRunnable for the next slide. The timer, the arrows, swipes and
 * the attach/detach hooks all share currentPosition, current, timerHandler and updateRunnable, and
 * the detach hook pauses the timer.
 */
package com.pelnonix.schoolinfocore.view;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.GestureDetectorCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.animation.AnimatorEndListener;
import com.pelnonix.schoolinfocore.event.NoHomeHeaderAvailableEvent;
import com.pelnonix.schoolinfocore.glide.GlideApp;
import com.pelnonix.schoolinfocore.glide.GlideRequest;
import com.pelnonix.schoolinfocore.glide.GlideUrlWithQueryParameter;
import com.pelnonix.schoolinfocore.model.dto.v2.AppTheme;
import com.pelnonix.schoolinfocore.model.local.Slide;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.service.NetworkCheckerService;
import com.pelnonix.schoolinfocore.service.OrganizationManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.PreloadedContentService;
import com.pelnonix.schoolinfocore.service.Toaster;
import com.pelnonix.schoolinfocore.util.DisplayUtils;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.web.WebService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.newsfeed_slider_header)
public class NewsfeedSliderHeader extends FrameLayout {

    /**
     * Milliseconds for the caption to slide up into place.
     */
    private final static int TEXT_DURATION = 300;
    /**
     * Milliseconds for each fade half and for the caption slide-out; getDuration subtracts two of
     * these from a slide's display time.
     */
    private final static int SWAP_DURATION = 300;


    /**
     * Bean fields are filled in by the subclass's init_ during construction, before any method
     * here runs.
     */
    @Bean protected WebService webService;
    @Bean protected OrganizationManager organizationManager;
    @Bean protected PreferencesManager preferencesManager;
    @Bean protected NetworkCheckerService networkCheckerService;
    @Bean protected Toaster toaster;

    /**
     * View fields stay null until the layout is inflated and onViewChanged assigns them, so bind()
     * must not run before then.
     */
    @ViewById(R.id.sliderImage) protected ImageView sliderImage;
    @ViewById(R.id.sliderText) protected ScrollTextView sliderText;
    @ViewById(R.id.sliderTextContainer) protected LinearLayout sliderTextContainer;
    @ViewById(R.id.sliderLoadingSpinner) protected ProgressBar loadingSpinner;
    @ViewById(R.id.headerLeftArrow) protected ImageButton leftArrow;
    @ViewById(R.id.headerRightArrow) protected ImageButton rightArrow;

    private Context context;
    /**
     * Guards the one-time setup in bind(); later bind() calls only cancel the pending tick and
     * restart.
     */
    private boolean initialized = false;
    private Runnable updateRunnable;
    /**
     * Index into slides of the slide shown or being loaded; the timer, arrows and swipes all step
     * it with wrap-around.
     */
    private int currentPosition = 0;
    private List<Slide> slides = new ArrayList<>();
    private Slide current;
    private GestureDetectorCompat sliderGestureDetector;
    private Handler timerHandler;
    /**
     * Set when a tick was cancelled or could not be posted because the view was detached;
     * onAttachedToWindow uses it to resume the timer.
     */
    private boolean tickPaused = false;


    public NewsfeedSliderHeader(Context context) {
        super(context);
        init(context);
    }

    public NewsfeedSliderHeader(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NewsfeedSliderHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Only stores the context and creates the gesture detector, because injected views are not
     * available yet at construction.
     */
    private void init(Context context) {
        this.context = context;
        this.sliderGestureDetector = new GestureDetectorCompat(context, new SliderGestureListener());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes only a timer that was paused and only with more than one slide, posting the full
        // duration of the current slide rather than the time that was left.
        if (tickPaused && timerHandler != null && updateRunnable != null && current != null && slides.size() > 1) {
            tickPaused = false;
            timerHandler.removeCallbacks(updateRunnable);
            timerHandler.postDelayed(updateRunnable, getDuration(current));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending tick so slides do not keep changing while detached, and records the
        // pause for onAttachedToWindow.
        if (timerHandler != null && updateRunnable != null) {
            timerHandler.removeCallbacks(updateRunnable);
            tickPaused = true;
        }
        super.onDetachedFromWindow();
    }

    @Click(R.id.headerLeftArrowHolder)
    protected void onLeftArrowClick() {
        showPrev();
    }

    @Click(R.id.headerRightArrowHolder)
    protected void onRightArrowClick() {
        showNext();
    }

    /**
     * A null list becomes an empty one; a non-null list is kept by reference and sorted in place,
     * so the caller's list is reordered too.
     */
    public void bind(final List<Slide> slides) {
        if (slides == null) {
            this.slides = new ArrayList<>();
        } else {
            this.slides = slides;
        }

        sortSlides(this.slides);

        // Rebinding cancels the pending tick before restarting, so two timers never run at once;
        // theme and touch setup are not repeated.
        if (initialized) {
            if (timerHandler != null && updateRunnable != null) {
                timerHandler.removeCallbacks(updateRunnable);
            }
            start();
            return;
        }

        initialized = true;

        setupTheme();
        setImageGestures();

        // Handler on the main looper, so ticks run on the UI thread where the views are changed.
        if(timerHandler == null) {
            this.timerHandler = new Handler(Looper.getMainLooper());
        }

        if(updateRunnable == null) {
            this.updateRunnable = new Runnable() {
                @Override
                public void run() {
                    // Wraps around: with 3 slides, position 2 goes to 0 and position 1 goes to 2.
                    if (currentPosition < NewsfeedSliderHeader.this.slides.size() - 1) {
                        currentPosition++;
                    } else {
                        currentPosition = 0;
                    }

                    // Guards an empty list: with 0 slides the wrap gives position 0, 0 > 0 is
                    // false, and nothing is refreshed.
                    if (NewsfeedSliderHeader.this.slides.size() > currentPosition) {
                        current = NewsfeedSliderHeader.this.slides.get(currentPosition);
                        refresh(current);
                    }
                }
            };
        }

        start();
    }

    /**
     * Shows slides.get(0) but leaves currentPosition as it was, so the next tick steps from the
     * old index.
     */
    private void start() {
        if (slides.size() > 0) {
            current = slides.get(0);
            refresh(current);
        } else {
            // With no slides, the organization's default header image is shown instead.
            setDefaultHeader();
        }
    }


    /**
     * Colours come from the organization theme; the spinner is tinted with the content background
     * colour and the image height is set from DisplayUtils.
     */
    private void setupTheme() {
        AppTheme appTheme = organizationManager.getAppTheme();
        setBackgroundColor(appTheme.getNavbarColor());

        int textColor = appTheme.getTextColor();
        int contentBgColor = appTheme.getContentBackgroundColor();

        sliderText.setTextColor(textColor);
        sliderTextContainer.setBackgroundColor(contentBgColor);

        Drawable progressDrawable = loadingSpinner.getIndeterminateDrawable();

        // Falls back to the progress drawable when the spinner has no indeterminate drawable; if
        // both are null no tint is applied.
        if (progressDrawable == null) {
            progressDrawable = loadingSpinner.getProgressDrawable();
        }

        if (progressDrawable != null) {
            progressDrawable.setColorFilter(contentBgColor,
                    android.graphics.PorterDuff.Mode.SRC_IN);
        }

        // Sets the height on the existing layout params in place; it takes effect on the next
        // layout pass.
        sliderImage.getLayoutParams().height = DisplayUtils.getHeaderImageHeight();

        int arrowColor = appTheme.getHeaderSliderArrowColor();
        leftArrow.getBackground().setColorFilter(arrowColor, PorterDuff.Mode.SRC_IN);
        rightArrow.getBackground().setColorFilter(arrowColor, PorterDuff.Mode.SRC_IN);
    }


    /**
     * Loads the organization's default header image straight into sliderImage; the listener then
     * switches to the first slide if slides exist by the time the load ends.
     */
    private void setDefaultHeader() {
        String url = UrlUtils.getFileResourceUrl(organizationManager.getAppSettings().getImages().getNewsfeedHeader());

        GlideApp.with(context).load(url)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .skipMemoryCache(false)
                .priority(Priority.IMMEDIATE)
                .fitCenter()
                .dontAnimate()
                .dontTransform()
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // On failure, shows the first slide if one exists; otherwise it posts
                        // NoHomeHeaderAvailableEvent and hides the whole header.
                        currentPosition = 0;

                        if (slides.size() > currentPosition) {
                            current = slides.get(currentPosition);
                            refresh(current);
                        } else {
                            Bus.post(new NoHomeHeaderAvailableEvent());
                            setVisibility(GONE);
                        }

                        // Returning false leaves Glide to carry on with its normal handling of the
                        // target after this listener.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // On success, the first slide (if any) replaces the default image through
                        // refresh(), and the spinner is hidden.
                        currentPosition = 0;

                        if (slides.size() > currentPosition) {
                            current = slides.get(currentPosition);
                            refresh(current);
                        }

                        loadingSpinner.setVisibility(GONE);

                        return false;
                    }
                }).into(sliderImage);

    }


    /**
     * Needs setup done and at least two slides; the pending tick is cancelled here and refresh()
     * posts a new one. Example with 4 slides: position 0 steps back to 3.
     */
    private synchronized void showPrev() {
        if (slides != null
                && timerHandler != null
                && updateRunnable != null
                && slides.size() >= 2) {
            timerHandler.removeCallbacks(updateRunnable);
            currentPosition = currentPosition - 1;
            if (currentPosition < 0) {
                currentPosition = slides.size() - 1;
            }
            current = slides.get(currentPosition);
            refresh(current);
        }
    }

    /**
     * Same rules as showPrev; with 4 slides, position 3 steps forward to 0.
     */
    private synchronized void showNext() {
        if (slides != null
                && timerHandler != null
                && updateRunnable != null
                && slides.size() >= 2) {
            timerHandler.removeCallbacks(updateRunnable);
            currentPosition = currentPosition + 1;
            if (currentPosition >= slides.size()) {
                currentPosition = 0;
            }
            current = slides.get(currentPosition);
            refresh(current);
        }
    }

    /**
     * All touches on the image go to the gesture detector, which turns them into taps (open link)
     * or flings (change slide).
     */
    private void setImageGestures() {
        sliderImage.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return sliderGestureDetector.onTouchEvent(event);
            }
        });
    }

    /**
     * Does nothing without a current slide, without a link URL, or without network.
     */
    private void onCurrentSlideClick() {
        if (current == null
                || StringUtils.isNullOrEmpty(current.getLinkUrl())
                || !networkCheckerService.hasNetwork()) {
            return;
        }

        // A slide flag or the organization-wide setting sends the link to an external app through
        // ACTION_VIEW; otherwise it opens in the app's web view.
        if (current.isOpenExternally() || organizationManager.getAppSettings().isOpenAllLinksInBrowser()) {
            // -- open in external browser -------------------------------------------------------
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(StringUtils.urlify(current.getLinkUrl())));
                context.startActivity(i);
            } catch (Exception e) {
                toaster.showToast(R.string.no_app_for_action);
            }
        } else {
            // -- open in app, embedded web view -------------------------------------------------
            webService.openUrlInApp(current.getLinkUrl());
        }
    }


    /**
     * Converts the slide's seconds to milliseconds and subtracts the two fades; for example 5 s
     * gives 5000 - 600 = 4400 ms. A delay below zero is treated as zero by Handler.postDelayed.
     */
    private int getDuration(Slide slide) {
        return (slide.getDuration() * 1000 - SWAP_DURATION * 2) ;
    }
    
    
    /**
     * Hides the arrows for the whole swap and slides a visible caption down by 100 px before the
     * new image arrives.
     */
    private synchronized void refresh(final Slide slide) {
        leftArrow.setVisibility(GONE);
        rightArrow.setVisibility(GONE);

        if (sliderTextContainer.getVisibility() == VISIBLE) {
            sliderTextContainer.animate()
                    .setDuration(SWAP_DURATION)
                    .yBy(100)
                    .setListener(new AnimatorEndListener() {
                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Once the caption is out of view, scrolling stops and the text is
                            // made transparent until the next slide shows its caption.
                            sliderText.stopScroll();
                            sliderText.setAlpha(0);
                            sliderText.animate().setListener(null);
                        }
                    });
        }

        GlideRequest<Bitmap> glideBuilder;
        // Uses the bundled asset when the slide's file id is in the preloaded set; otherwise it
        // fetches the URL with a width query parameter equal to the screen width.
        if (preferencesManager.getPreloadedImageIds().contains(slide.getFileId())) {
            glideBuilder = GlideApp.with(context.getApplicationContext())
                    .asBitmap()
                    .load(PreloadedContentService.getPreloadedImageAssetUri(slide.getFileId()));
        } else {
            String imageUrl = UrlUtils.getFileResourceUrl(slide.getImageUrl());
            GlideUrlWithQueryParameter glideUrl = new GlideUrlWithQueryParameter(imageUrl, "width", String.valueOf(DisplayUtils.getScreenWidth()));
            glideBuilder = GlideApp.with(context.getApplicationContext())
                    .asBitmap()
                    .load(glideUrl);
        }

        // Loads into a SimpleTarget so the bitmap arrives in a callback, letting the cross-fade be
        // done by hand rather than by Glide.
        glideBuilder
        .dontAnimate()
        .fitCenter()
        .priority(Priority.IMMEDIATE)
        .skipMemoryCache(false)
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
        .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull final Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        // Fades the whole header to transparent, swaps the bitmap while it is
                        // invisible, then fades it back in.
                        animate()
                                .setDuration(SWAP_DURATION)
                                .alpha(0.0f)
                                .setInterpolator(new AccelerateInterpolator())
                                .setListener(new AnimatorEndListener() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        loadingSpinner.setVisibility(GONE);

                                        // Arrows come back only when there is more than one slide
                                        // to move between.
                                        if (slides.size() > 1) {
                                            leftArrow.setVisibility(VISIBLE);
                                            rightArrow.setVisibility(VISIBLE);
                                        }

                                        sliderImage.setImageBitmap(resource);
                                        sliderImage.clearFocus();

                                        animate()
                                                .setDuration(SWAP_DURATION)
                                                .alpha(1f)
                                                .setInterpolator(new DecelerateInterpolator())
                                                .setListener(new AnimatorEndListener() {
                                                    @Override
                                                    public void onAnimationEnd(Animator animation) {
                                                        // The caption is placed 100 px below its resting
                                                        // spot and slid up by 100 so it ends at offset 0;
                                                        // scrolling starts once it has arrived. An empty
                                                        // text skips the caption.
                                                        if (!StringUtils.isNullOrEmpty(slide.getText())) {
                                                            sliderTextContainer.setTranslationY(100);
                                                            sliderTextContainer.setVisibility(VISIBLE);
                                                            sliderText.setText(slide.getText());
                                                            sliderTextContainer.animate()
                                                                    .setDuration(TEXT_DURATION)
                                                                    .yBy(-100)
                                                                    .setListener(new AnimatorEndListener() {
                                                                        @Override
                                                                        public void onAnimationEnd(Animator animation) {
                                                                            sliderText.startScroll();
                                                                            sliderTextContainer.animate().setListener(null);
                                                                        }
                                                                    });
                                                        }

                                                        // The view's property animator keeps its listener
                                                        // across animations, so it is cleared to stop this
                                                        // end callback from firing on later animate() calls.
                                                        animate().setListener(null);

                                                        // Removes any tick already posted (for example by a
                                                        // quick arrow press during loading) before posting
                                                        // one, so only one tick is ever pending.
                                                        timerHandler.removeCallbacks(updateRunnable);
                                                        if (slides.size() > 1) {
                                                            // If the view was detached during loading, the tick
                                                            // is not posted and is marked paused, so
                                                            // onAttachedToWindow restarts it.
                                                            if (ViewCompat.isAttachedToWindow(NewsfeedSliderHeader.this)) {
                                                                timerHandler.postDelayed(updateRunnable, getDuration(current));
                                                            } else {
                                                                tickPaused = true;
                                                            }
                                                        }
                                                    }
                                                })
                                                .start();

                                    }
                                })
                                .start();
                    }
                });

    }

    /**
     * Sorts in place by ascending sortRank; Collections.sort is stable, so slides with equal ranks
     * keep their given order.
     */
    private void sortSlides(List<Slide> slides) {
        Collections.sort(slides, new Comparator<Slide>() {
            @Override
            public int compare(Slide object1, Slide object2) {
                int rank1 = object1.getSortRank();
                int rank2 = object2.getSortRank();

                if (rank1 < rank2) {
                    return -1;
                } else if (rank1 == rank2) {
                    return 0;
                } else {
                    return 1;
                }
            }
        });
    }



    /**
     * Gesture Listener for the slider.
     */
    private class SliderGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Fling limits in pixels (distances) and pixels per second (velocity).
         */
        private static final int SWIPE_MIN_DISTANCE = 120;
        private static final int SWIPE_THRESHOLD_VELOCITY = 200;
        private static final int SWIPE_MAX_OFF_PATH = 250;

        @Override
        public boolean onDown(MotionEvent event) {
            // Returning true from onDown is what lets the detector go on to report taps and flings
            // for this gesture.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            // Fires only once the tap cannot be the start of a double tap, then opens the current
            // slide's link.
            onCurrentSlideClick();
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

            try {
                // Rejects flings that travel more than 250 px vertically. Example: start x 400,
                // end x 200 gives 200 > 120, so with enough speed it goes to the next slide.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
                    return false;
                }
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    showNext();
                }
                else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    showPrev();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns false even after changing the slide, so the event is reported as not
            // consumed.
            return false;
        }
    }





}
