/*
 * Supplies the wiring that the annotations on VideoTourSurveyFragment describe. onCreate restores
 * the saved node and gets the theme service. onCreateView inflates the survey layout, and
 * onViewCreated leads to onViewChanged, which finds each view by id, attaches the click handlers
 * and then runs the base afterViews method. The methods marked @UiThread are overridden to run
 * their base bodies through UiThreadExecutor. onDestroyView clears the root and every view field,
 * so base callbacks arriving after that see nulls.
 */
package com.pelnonix.schoolinfocore.fragment.videotour;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;
import com.pelnonix.schoolinfocore.service.AppThemeService_;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Instances come from builder(). A plain VideoTourSurveyFragment would have no views bound, no
 * click handlers, no injected service and no saved state.
 */
public final class VideoTourSurveyFragment_
    extends VideoTourSurveyFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered during init_ and notifies them once the view exists.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * The inflated root. It is null before onCreateView and after onDestroyView, and view lookups
     * then return null.
     */
    private View contentView_;

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Makes this fragment's notifier the current one, so the registration inside init_ lands
        // on it. The previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so the restored node and the theme service already exist
        // when the base onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // With no root, every id lookup returns null.
        return ((contentView_ == null)?null:((T) contentView_.findViewById(id)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // If the superclass supplies no view, the survey layout is inflated without attaching it
        // to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_video_tour_survey, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the root and all view fields. This is why the base lifecycle and player callbacks
        // check videoPlayer and viewSwitcher for null.
        contentView_ = null;
        viewSwitcher = null;
        videoPlayer = null;
        videoView = null;
        formView = null;
        formButtonContainer = null;
        webView = null;
        submitButton = null;
        watchAgainButton = null;
        videoControls = null;
        skipVideoButton = null;
        fullscreenButton = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        restoreSavedInstanceState_(savedInstanceState);
        // The theme service is obtained from the hosting activity.
        appThemeService = AppThemeService_.getInstance_(getActivity());
    }

    @Override
    public void onSaveInstanceState(Bundle bundle_) {
        super.onSaveInstanceState(bundle_);
        // The key must match the one read in restoreSavedInstanceState_.
        bundle_.putSerializable("videoTourDataNode", videoTourDataNode);
    }

    private void restoreSavedInstanceState_(Bundle savedInstanceState) {
        // On a fresh creation, the node set through setVideoTourDataNode is kept.
        if (savedInstanceState == null) {
            return;
        }
        videoTourDataNode = ((VideoTourDataNode) savedInstanceState.getSerializable("videoTourDataNode"));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged with this fragment as the view source.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is looked up in the root held by contentView_, and an id missing from the
        // layout leaves its field null.
        viewSwitcher = ((ViewSwitcher) hasViews.internalFindViewById(R.id.videoTourSurveyViewSwitcher));
        videoPlayer = ((JWPlayerView) hasViews.internalFindViewById(R.id.videoTourSurveyVideoPlayer));
        videoView = ((FrameLayout) hasViews.internalFindViewById(R.id.videoTourSurveyVideoView));
        formView = ((LinearLayout) hasViews.internalFindViewById(R.id.videoTourSurveyFormView));
        formButtonContainer = ((LinearLayout) hasViews.internalFindViewById(R.id.videoTourSurveyButtonContainer));
        webView = ((WebView) hasViews.internalFindViewById(R.id.videoTourSurveyWebView));
        submitButton = ((Button) hasViews.internalFindViewById(R.id.videoTourSurveySubmitButton));
        watchAgainButton = ((Button) hasViews.internalFindViewById(R.id.videoTourSurveyWatchAgainButton));
        videoControls = ((RelativeLayout) hasViews.internalFindViewById(R.id.videoTourSurveyVideoControls));
        skipVideoButton = ((Button) hasViews.internalFindViewById(R.id.videoTourSurveySkipVideoButton));
        fullscreenButton = ((ImageButton) hasViews.internalFindViewById(R.id.videoTourSurveyFullscreenButton));
        // A missing button simply gets no click handler.
        if (fullscreenButton!= null) {
            fullscreenButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onFullscreenClick();
                }

            }
            );
        }
        if (skipVideoButton!= null) {
            skipVideoButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSkipVideoClick();
                }

            }
            );
        }
        if (submitButton!= null) {
            submitButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSubmitClick();
                }

            }
            );
        }
        if (watchAgainButton!= null) {
            watchAgainButton.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onWatchAgainClick();
                }

            }
            );
        }
        // afterViews runs last, once every field is assigned and every click handler attached.
        afterViewsVideoTourSurveyFragment();
    }

    /**
     * A fragment builder for creating {@link android.app.Fragment} or {@link android.support.v4.app.Fragment} depending on which class is available.
     * 
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, VideoTourSurveyFragment>
    {


        @Override
        public VideoTourSurveyFragment build() {
            VideoTourSurveyFragment_ fragment_ = new VideoTourSurveyFragment_();
            // The builder's argument bundle becomes the fragment's arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

    @Override
    protected void showVideoView() {
        // Hands the base body to UiThreadExecutor with zero delay, so it runs on the main thread.
        // Several calls made in a row run in the order they were posted.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoTourSurveyFragment_.super.showVideoView();
            }

        }
        , 0);
    }

    @Override
    protected void showFormView() {
        // Also reached from the 200 ms delayed runnable in onVideoComplete.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoTourSurveyFragment_.super.showFormView();
            }

        }
        , 0);
    }

    @Override
    protected void onSubmitSuccess() {
        // Reached from the WebViewClient callback, so the dialog is built on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoTourSurveyFragment_.super.onSubmitSuccess();
            }

        }
        , 0);
    }

    @Override
    protected void onSubmitError() {
        // Also reached from the WebViewClient callback.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoTourSurveyFragment_.super.onSubmitError();
            }

        }
        , 0);
    }

    @Override
    protected void setButtonsEnabled(final boolean enabled) {
        // The parameter is final so the Runnable can capture it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoTourSurveyFragment_.super.setButtonsEnabled(enabled);
            }

        }
        , 0);
    }

    @Override
    protected void onVideoComplete() {
        // Called from the player's complete listener and from the skip button; either way the body
        // runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                VideoTourSurveyFragment_.super.onVideoComplete();
            }

        }
        , 0);
    }

}
