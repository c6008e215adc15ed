// Stand-in for JW Player's JWPlayerView (a video player that plays only with a licence key, and
// none is made): it records its setup and answers play with an error event.
package com.longtailvideo.jwplayer;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.longtailvideo.jwplayer.configuration.PlayerConfig;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

import java.util.ArrayList;
import java.util.List;

/**
 * Events come on the main thread, as the real player's do. Setup with autostart plays at once.
 */
public class JWPlayerView extends FrameLayout {

    private static final String LICENSE_ERROR = "Invalid license key: no JW Player license key is set";

    private final List<VideoPlayerEvents.OnFullscreenListener> fullscreenListeners = new ArrayList<>();
    private final List<VideoPlayerEvents.OnErrorListenerV2> errorListeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    private PlayerConfig config;
    private PlayerState state = PlayerState.IDLE;
    private boolean fullscreen;

    public JWPlayerView(Context context) {
        this(context, null);
    }

    public JWPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    /** Nothing plays, so play, pause and complete events never come. */
    public void addOnPlayListener(VideoPlayerEvents.OnPlayListener listener) {
    }

    public void addOnPauseListener(VideoPlayerEvents.OnPauseListener listener) {
    }

    public void addOnCompleteListener(VideoPlayerEvents.OnCompleteListener listener) {
    }

    public void addOnFullscreenListener(VideoPlayerEvents.OnFullscreenListener listener) {
        fullscreenListeners.add(listener);
    }

    public void addOnErrorListener(VideoPlayerEvents.OnErrorListenerV2 listener) {
        errorListeners.add(listener);
    }

    public void setup(PlayerConfig config) {
        this.config = config;
        state = PlayerState.IDLE;
        if (config.getAutostart()) {
            play();
        }
    }

    public PlayerConfig getConfig() {
        return config;
    }

    public PlayerState getState() {
        return state;
    }

    /** Without a licence key nothing plays: the answer is an error event. */
    public void play() {
        state = PlayerState.ERROR;
        final ErrorEvent event = new ErrorEvent(LICENSE_ERROR);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (VideoPlayerEvents.OnErrorListenerV2 listener : new ArrayList<>(errorListeners)) {
                    listener.onError(event);
                }
            }
        });
    }

    public void stop() {
        state = PlayerState.IDLE;
    }

    /**
     * Ignored here; the real player jumps to the given position in seconds.
     */
    public void seek(double position) {
    }

    public boolean getFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(final boolean fullscreen, boolean allowRotation) {
        // allowRotation is ignored here; in the real player it lets fullscreen turn the screen to
        // landscape.
        if (this.fullscreen == fullscreen) {
            return;
        }
        this.fullscreen = fullscreen;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (VideoPlayerEvents.OnFullscreenListener listener : new ArrayList<>(fullscreenListeners)) {
                    listener.onFullscreen(fullscreen);
                }
            }
        });
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
