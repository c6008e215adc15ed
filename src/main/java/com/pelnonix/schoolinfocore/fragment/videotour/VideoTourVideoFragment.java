package com.pelnonix.schoolinfocore.fragment.videotour;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;
import com.pelnonix.schoolinfocore.R;
import com.pelnonix.schoolinfocore.model.dto.v2.VideoTourDataNode;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.video.KeepScreenOnHandler;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.InstanceState;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Plays the tour video for parentNode once, then replaces itself with the list fragment for the
 * same node. setParentNode must be called before the fragment resumes, since onResume reads the
 * node without a null check.
 */
@EFragment(R.layout.fragment_video_tour_video)
public class VideoTourVideoFragment extends VideoTourFragmentBase {

    @InstanceState
    protected VideoTourDataNode parentNode;
    private boolean jwPlayerError;
    private boolean videoPlaying;
    private boolean videoCompleted;

    @ViewById(R.id.videoTourListVideoView)
    protected FrameLayout videoView;

    @ViewById(R.id.videoTourListVideoControls)
    protected RelativeLayout videoControls;

    @ViewById(R.id.videoTourListSkipVideoButton)
    protected Button skipVideoButton;

    @ViewById(R.id.videoTourListFullscreenButton)
    protected ImageButton fullscreenButton;

    @ViewById(R.id.videoTourListVideoPlayer)
    protected JWPlayerView videoPlayer;

    public VideoTourDataNode getParentNode() {
        return parentNode;
    }

    public void setParentNode(VideoTourDataNode parentNode) {
        this.parentNode = parentNode;
    }

    public JWPlayerView getVideoPlayer() {
        return videoPlayer;
    }

    @Click(R.id.videoTourListFullscreenButton)
    protected void onFullscreenClick() {
        if (!videoPlayer.getFullscreen()) {
            videoPlayer.setFullscreen(true, true);
        }
    }

    @Click(R.id.videoTourListSkipVideoButton)
    protected void onSkipVideoClick() {
        // The play listener that normally hides the progress indicator may never fire if the user
        // skips early, so it is hidden here before leaving.
        videoTourActivity.hideProgress();
        videoPlayer.stop();
        onVideoComplete();
    }

    @AfterViews
    protected void afterViewsVideoTourVideoFragment() {
        // Stays visible until the first play event, whose listener hides it.
        videoTourActivity.showProgress();

        skipVideoButton.setBackgroundColor(Color.TRANSPARENT);
        skipVideoButton.setTextColor(Color.WHITE);

        Drawable fullscreenDrawable = ContextCompat.getDrawable(videoTourActivity, R.drawable.fullscreen_icon);
        fullscreenDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
        fullscreenButton.setImageDrawable(fullscreenDrawable);
        fullscreenButton.setBackgroundColor(Color.TRANSPARENT);

        initJwPlayer();
    }

    private void initJwPlayer() {
        // Once the video has finished, a newly created view must not set the player up again.
        if (videoCompleted) return;

        videoPlayer.addOnPlayListener(new VideoPlayerEvents.OnPlayListener() {
            @Override
            public void onPlay(PlayerState oldState) {
                videoTourActivity.hideProgress();
                videoCompleted = false;
                videoPlaying = true;
            }
        });
        videoPlayer.addOnPauseListener(new VideoPlayerEvents.OnPauseListener() {
            @Override
            public void onPause(PlayerState oldState) {
                videoPlaying = false;
            }
        });
        videoPlayer.addOnCompleteListener(new VideoPlayerEvents.OnCompleteListener() {
            @Override
            public void onComplete() {
                onVideoComplete();
            }
        });
        videoPlayer.addOnErrorListener(new VideoPlayerEvents.OnErrorListenerV2() {
            @Override
            public void onError(ErrorEvent errorEvent) {
                // Only this exact message reruns setup. Any other error is recorded in
                // jwPlayerError and drops out of fullscreen.
                if (!StringUtils.isNullOrEmpty(errorEvent.getMessage()) && errorEvent.getMessage().equals("Cannot read property 'file' of undefined")) {
                    initJwPlayer();
                    return;
                }

                jwPlayerError = true;
                if (videoPlayer == null) return;
                if (videoPlayer.getFullscreen()) videoPlayer.setFullscreen(false, false);
            }
        });

        PlayerConfig config = new PlayerConfig.Builder()
                .file(getVideoUri(parentNode))
                .mute(false)
                .controls(false)
                .autostart(true)
                .build();

        videoPlayer.setup(config);

        new KeepScreenOnHandler(videoPlayer, videoTourActivity.getWindow());
    }

    @UiThread
    protected void onVideoComplete() {
        // Set before the paused check, so a completion that arrives while paused still stops
        // onResume from replaying the video.
        videoCompleted = true;

        // Do nothing while paused
        if (paused) return;

        if (videoPlayer.getFullscreen()) {
            videoPlayer.setFullscreen(false, false);
            // Fullscreen is left first. The list is opened 200 ms later on the main looper rather
            // than in the same step.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    openListFragment();
                }
            }, 200);
        } else {
            openListFragment();
        }
    }

    private void openListFragment() {
        VideoTourListFragment fragment = VideoTourListFragment_.builder().build();
        fragment.setParentNode(this.parentNode);
        videoTourActivity.openFragment(fragment, true, VideoTourVideoFragment.class.getSimpleName());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // If the player view has already been released then return
        if (videoPlayer == null) return;

        // Landscape enters fullscreen and any other orientation leaves it.
        boolean landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        videoPlayer.setFullscreen(landscape, true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Falls back to the node name when the header title is null or empty.
        String fragmentTitle = StringUtils.isNullOrEmpty(parentNode.getHeaderTitle())
                ? parentNode.getName()
                : parentNode.getHeaderTitle();
        videoTourActivity.setTitle(fragmentTitle);

        if (videoPlayer != null) {
            videoPlayer.onResume();
            // Playback restarts on resume only for a video that has not finished.
            if (!videoCompleted) videoPlayer.play();
        }

        // Portrait is requested here and again in onPause, so the activity returns to portrait
        // whether the fragment is shown or left.
        videoTourActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (videoPlayer != null) {
            videoPlayer.onPause();
            videoPlayer.stop();
        }

        videoTourActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (videoPlayer != null) videoPlayer.onDestroy();
    }
}
