package com.pelnonix.schoolinfocore.fragment.videotour;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.event.KeyboardVisibilityChangedEvent;
import com.pelnonix.schoolinfocore.infrastructure.FileUploadWebChromeClient;
import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;
import com.pelnonix.schoolinfocore.service.AppThemeService;
import com.pelnonix.schoolinfocore.service.Bus;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;
import com.pelnonix.schoolinfocore.video.KeepScreenOnHandler;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

/**
 * Fragment class for displaying the video tour for Survey type nodes
 */
@EFragment(R.layout.fragment_video_tour_survey)
public class VideoTourSurveyFragment extends VideoTourFragmentBase {
    private static final String SIA_CALLBACK = "siacallback://";
    /**
     * Child indexes inside the ViewSwitcher; they must match the order of the children in the
     * layout.
     */
    private static final int VIDEO_VIEW = 0;
    private static final int FORM_VIEW = 1;

    /**
     * Saved to the bundle under "videoTourDataNode" and restored before onCreate, so a rebuilt
     * fragment keeps the node that getFormUrl and getVideoUri read.
     */
    @InstanceState
    protected VideoTourDataNode videoTourDataNode;
    /**
     * Built on the first success callback and reused after that, so repeated callbacks never stack
     * several dialogs.
     */
    private MaterialDialog submitSuccessDialog;
    /**
     * Set true by the play listener and false by the pause listener.
     */
    private boolean videoPlaying;
    /**
     * Set on natural completion or skip and cleared again by the next play event. While it is
     * true, onResume does not restart playback and initJwPlayer does nothing.
     */
    private boolean videoCompleted;
    /**
     * Set by the error listener for every error except the one message that triggers a new player
     * setup.
     */
    private boolean jwPlayerError;
    /**
     * Kept so that activity and permission results can be forwarded to the chooser that asked for
     * them.
     */
    private FileUploadWebChromeClient webChromeClient;

    @Bean
    protected AppThemeService appThemeService;

    @ViewById(R.id.videoTourSurveyViewSwitcher)
    protected ViewSwitcher viewSwitcher;
    @ViewById(R.id.videoTourSurveyVideoPlayer)
    protected JWPlayerView videoPlayer;
    @ViewById(R.id.videoTourSurveyVideoView)
    protected FrameLayout videoView;
    @ViewById(R.id.videoTourSurveyFormView)
    protected LinearLayout formView;
    @ViewById(R.id.videoTourSurveyButtonContainer)
    protected LinearLayout formButtonContainer;
    @ViewById(R.id.videoTourSurveyWebView)
    protected WebView webView;
    @ViewById(R.id.videoTourSurveySubmitButton)
    protected Button submitButton;
    @ViewById(R.id.videoTourSurveyWatchAgainButton)
    protected Button watchAgainButton;
    @ViewById(R.id.videoTourSurveyVideoControls)
    protected RelativeLayout videoControls;
    @ViewById(R.id.videoTourSurveySkipVideoButton)
    protected Button skipVideoButton;
    @ViewById(R.id.videoTourSurveyFullscreenButton)
    protected ImageButton fullscreenButton;

    /**
     * Must be called before the views are created, because afterViews dereferences the node while
     * building the player config and the form URL.
     */
    public void setVideoTourDataNode(VideoTourDataNode videoTourDataNode) {
        this.videoTourDataNode = videoTourDataNode;
    }

    public JWPlayerView getVideoPlayer() {
        return videoPlayer;
    }

    @Click(R.id.videoTourSurveyFullscreenButton)
    protected void onFullscreenClick() {
        // Only enters fullscreen. Leaving fullscreen happens through rotation, the form switch or
        // an error.
        if (!videoPlayer.getFullscreen())
            videoPlayer.setFullscreen(true, true);
    }

    @Click(R.id.videoTourSurveySkipVideoButton)
    protected void onSkipVideoClick() {
        // Hides the progress shown at start, which may still be up if the video never began
        // playing.
        videoTourActivity.hideProgress();
        videoPlayer.stop();
        // Skipping takes the same path as a natural end, so videoCompleted is set and the form
        // appears.
        onVideoComplete();
    }

    @Click(R.id.videoTourSurveySubmitButton)
    protected void onSubmitClick() {
        // Both buttons stay disabled until the page reports success or error; only the error path
        // enables them again.
        setButtonsEnabled(false);
        webView.loadUrl("javascript:submit();");
    }

    @Click(R.id.videoTourSurveyWatchAgainButton)
    protected void onWatchAgainClick() {
        // The progress indicator stays up until the player's play event hides it. That same event
        // clears videoCompleted again.
        videoTourActivity.showProgress();
        showVideoView();
        videoPlayer.seek(0);
        videoPlayer.play();
    }


    @AfterViews
    protected void afterViewsVideoTourSurveyFragment() {
        // Progress stays visible until the player fires its first play event.
        videoTourActivity.showProgress();

        // Called before the WebView is set up, so with autostart the video begins loading first
        // while the form loads behind it.
        initJwPlayer();

        appThemeService.setLoginButtonTheme(submitButton, true);
        appThemeService.setLoginButtonTheme(watchAgainButton, true);

        skipVideoButton.setBackgroundColor(Color.TRANSPARENT);
        skipVideoButton.setTextColor(Color.WHITE);

        Drawable fullscreenIcon = ContextCompat.getDrawable(videoTourActivity, R.drawable.fullscreen_icon);
        fullscreenIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        fullscreenButton.setImageDrawable(fullscreenIcon);

        fullscreenButton.setBackgroundColor(Color.TRANSPARENT);

        viewSwitcher.setInAnimation(AnimationUtils.loadAnimation(videoTourActivity, R.anim.activity_fade_in));
        viewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(videoTourActivity, R.anim.activity_fade_out));

        // A rebuilt tour loads its settings after this view is made, then opens its start again.
        if (videoTourActivity.getAppSettings() != null)
            formView.setBackgroundColor(videoTourActivity.getAppSettings().getAppTheme().getNavbarColor());

        initWebView();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The form is portrait-only, so rotation changes nothing there. The null checks cover
        // callbacks that arrive after the views were released.
        if (videoPlayer == null || viewSwitcher == null || viewSwitcher.getDisplayedChild() == FORM_VIEW)
            return;

        // Landscape enters fullscreen and portrait leaves it, so rotating the device toggles
        // fullscreen while the video is shown.
        boolean isFullscreen = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        videoPlayer.setFullscreen(isFullscreen, true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Keyboard events are received only between onResume and onPause.
        Bus.register(this);

        if (videoPlayer != null) {
            videoPlayer.onResume();

            // Playback resumes only if the video has not yet completed and is the visible child. A
            // return to the form never restarts it.
            if (!videoCompleted && viewSwitcher != null && viewSwitcher.getDisplayedChild() == VIDEO_VIEW) {
                videoPlayer.play();
            }
        }

        videoTourActivity.setTitle(videoTourDataNode.getName());
        // Portrait is requested again on every resume. Rotation only changes fullscreen through
        // onConfigurationChanged.
        videoTourActivity.setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onPause() {
        super.onPause();

        Bus.unregister(this);

        if (videoPlayer != null) {
            videoPlayer.onPause();
            // Playback is stopped, not just paused, whenever the fragment leaves the foreground.
            videoPlayer.stop();
        }

        videoTourActivity.setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (videoPlayer != null)
            videoPlayer.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // FILE_CHOOSER_RESULT_CODE is the one routed to the web chrome client's file chooser.
        if (requestCode == FileUploadWebChromeClient.FILE_CHOOSER_RESULT_CODE && webChromeClient != null)
            webChromeClient.handleFileSelection(resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The chooser is reopened only when the first requested permission was granted. A denial
        // or an empty result array does nothing.
        if (requestCode == FileUploadWebChromeClient.READ_EXTERNAL_STORAGE_REQUEST_CODE && grantResults.length >= 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && webChromeClient != null)
            webChromeClient.openFileChooserCall();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        // JavaScript must be on, or the submit() call and the page's callback navigation would not
        // run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);

        // Both overloads return true, so the WebView never navigates by itself. Every link is only
        // checked for a callback, and any other URL is dropped.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                checkUrlLoading(url);
                return true;
            }

            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // A null request is consumed without checking.
                if (request == null)
                    return true;
                String url = request.getUrl().toString();
                checkUrlLoading(url);
                return true;
            }
        });

        // Gets this fragment, so file chooser results and permission answers come back through
        // onActivityResult and onRequestPermissionsResult.
        webChromeClient = new FileUploadWebChromeClient(this);
        webView.setWebChromeClient(webChromeClient);
        webView.loadUrl(getFormUrl());
    }

    private String getFormUrl() {
        String formUrl = UrlUtils.getAbsoluteUrl(videoTourDataNode.getFormUrl());
        // A '?' at index 0 counts as no query. For example, "/form" becomes
        // "/form?externalSubmit=true" and "/form?id=5" becomes "/form?id=5&externalSubmit=true".
        if (formUrl.indexOf('?') > 0)
            formUrl += "&externalSubmit=true";
        else
            formUrl += "?externalSubmit=true";
        return formUrl;
    }

    private void checkUrlLoading(String url) {
        if (StringUtils.isNullOrEmpty(url))
            return;
        if (url.startsWith(SIA_CALLBACK)) {
            String urlSuffix = url.replace(SIA_CALLBACK, "");
            if ("submitsuccess".equals(urlSuffix))
                onSubmitSuccess();
            else if ("submiterror".equals(urlSuffix))
                onSubmitError();
        }
    }

    @UiThread
    protected void showVideoView() {
        // While paused, the switch is skipped. onVideoComplete still records completion, so
        // onResume will not restart the video.
        if (paused)
            return;

        videoView.setVisibility(View.VISIBLE);
        videoControls.setVisibility(View.VISIBLE);
        viewSwitcher.setDisplayedChild(VIDEO_VIEW);

        formView.setVisibility(View.GONE);
        formButtonContainer.setVisibility(View.GONE);
    }

    @UiThread
    protected void showFormView() {
        if (paused)
            return;

        // The form is always shown in portrait, whatever the rotation was during the video.
        videoTourActivity.setRequestedOrientation(SCREEN_ORIENTATION_PORTRAIT);

        formView.setVisibility(View.VISIBLE);
        formButtonContainer.setVisibility(View.VISIBLE);
        viewSwitcher.setDisplayedChild(FORM_VIEW);

        videoView.setVisibility(View.GONE);
        videoControls.setVisibility(View.GONE);
    }

    @UiThread
    protected void onSubmitSuccess() {
        if (paused)
            return;

        // Hides the submitted form behind the dialog so it cannot be used again.
        webView.setVisibility(View.INVISIBLE);

        if (submitSuccessDialog == null) {
            // The theme's navbar color tints both the dialog icon and its OK button.
            int navColor = videoTourActivity.getAppSettings().getAppTheme().getNavbarColor();
            Drawable infoIcon = ContextCompat.getDrawable(videoTourActivity, R.drawable.info_icon);
            infoIcon.setColorFilter(navColor, PorterDuff.Mode.SRC_IN);

            // The dialog cannot be cancelled, so OK is the only way out. OK dismisses the dialog
            // and backs out of this screen.
            submitSuccessDialog = new MaterialDialog.Builder(videoTourActivity)
                    .title(R.string.thank_you)
                    .content(R.string.your_response_has_been_submitted)
                    .icon(infoIcon)
                    .positiveColor(navColor)
                    .positiveText(R.string.Ok)
                    .cancelable(false)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            submitSuccessDialog.dismiss();
                            videoTourActivity.onBackPressed();
                        }
                    })
                    .build();

            submitSuccessDialog.show();
        } else if (!submitSuccessDialog.isShowing()) {
            submitSuccessDialog.show();
        }
    }

    @UiThread
    protected void onSubmitError() {
        // Re-enables the buttons so the user can submit again or go back to the video.
        setButtonsEnabled(true);
    }

    @UiThread
    protected void setButtonsEnabled(boolean enabled) {
        // While paused the call is dropped, so the buttons keep whatever state they had.
        if (paused)
            return;

        submitButton.setEnabled(enabled);
        watchAgainButton.setEnabled(enabled);
    }

//  Video Tour JWPlayer
//============================================

    private void initJwPlayer() {
        // Once the video has completed, a rebuilt view does not set up the player again.
        if (videoCompleted)
            return;

        videoPlayer.addOnPlayListener(new VideoPlayerEvents.OnPlayListener() {
            @Override
            public void onPlay(PlayerState playerState) {
                // Hides the progress shown at start or by watch again, and marks the video as not
                // yet finished.
                videoTourActivity.hideProgress();
                videoCompleted = false;
                videoPlaying = true;

                if (videoPlayer == null) return;
                // If playback starts while the form is showing, for example after autostart on a
                // new setup, it is stopped at once.
                if (viewSwitcher != null && viewSwitcher.getDisplayedChild() == FORM_VIEW)
                    videoPlayer.stop();
            }
        });

        videoPlayer.addOnPauseListener(new VideoPlayerEvents.OnPauseListener() {
            @Override
            public void onPause(PlayerState playerState) {
                videoPlaying = false;
            }
        });

        videoPlayer.addOnCompleteListener(new VideoPlayerEvents.OnCompleteListener() {
            @Override
            public void onComplete() {
                onVideoComplete();
            }
        });

        videoPlayer.addOnFullscreenListener(new VideoPlayerEvents.OnFullscreenListener() {
            @Override
            public void onFullscreen(boolean b) {
                // Fullscreen is forced back off whenever it is entered while the form is showing.
                if (b &&
                        videoPlayer != null &&
                        viewSwitcher != null &&
                        viewSwitcher.getDisplayedChild() == FORM_VIEW) {
                    videoPlayer.setFullscreen(false, true);
                }
            }
        });

        videoPlayer.addOnErrorListener(new VideoPlayerEvents.OnErrorListenerV2() {
            @Override
            public void onError(ErrorEvent errorEvent) {
                // For this one message, the whole setup runs again, including the listener
                // registration and the player config.
                if (!StringUtils.isNullOrEmpty(errorEvent.getMessage()) && errorEvent.getMessage().equals("Cannot read property 'file' of undefined")) {
                    // on this error, re-init the player and continue
                    initJwPlayer();
                    return;
                }

                // Any other error leaves fullscreen so that the skip and fullscreen controls are
                // reachable again.
                jwPlayerError = true;

                if (videoPlayer == null) return;

                if (videoPlayer.getFullscreen())
                    videoPlayer.setFullscreen(false, true);
            }
        });

        // The player's own controls are off, so the overlay skip and fullscreen buttons are the
        // only controls. Autostart makes playback begin after setup, which fires onPlay.
        PlayerConfig config = new PlayerConfig.Builder()
                .file(getVideoUri(videoTourDataNode))
                .mute(false)
                .controls(false)
                .autostart(true)
                .build();

        videoPlayer.setup(config);

        new KeepScreenOnHandler(videoPlayer, videoTourActivity.getWindow());
    }

    @UiThread
    protected void onVideoComplete() {
        // Completion is recorded before the paused check, so a video that ends while paused still
        // counts as done.
        videoCompleted = true;

        if (paused)
            return;

        // leave fullscreen first, then show the form after a short delay
        if (videoPlayer.getFullscreen()) {
            // Leaves fullscreen first and waits 200 ms on the main looper before switching to the
            // form.
            videoPlayer.setFullscreen(false, true);
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showFormView();
                }
            }, 200);
        } else {
            showFormView();
        }
    }


//  Keyboard/soft input listener
//============================================
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onKeyboardVisibilityChanged(KeyboardVisibilityChangedEvent event) {
        // Only the form view reacts to the keyboard. A visible keyboard hides the button
        // container, and a hidden keyboard shows it again.
        if (formButtonContainer == null || viewSwitcher.getDisplayedChild() == VIDEO_VIEW)
            return;

        formButtonContainer.setVisibility(event.isVisible() ? View.GONE : View.VISIBLE);
    }

}
