/*
 * Ties the window's keep-screen-on flag to the player's state. The constructor registers this
 * object for play, pause, complete and error events. onPlay sets the flag, and the other three
 * events clear it through allowScreenOff. The flag belongs to the whole window that is passed in,
 * not only to the player view.
 */
package com.pelnonix.schoolinfocore.video;

import android.view.Window;
import android.view.WindowManager;

import com.longtailvideo.jwplayer.JWPlayerView;
import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.ErrorEvent;
import com.longtailvideo.jwplayer.events.listeners.VideoPlayerEvents;

/**
 * Keeps the screen on while the player plays, and lets it turn off again when playback pauses,
 * completes or fails.
 */
public class KeepScreenOnHandler implements VideoPlayerEvents.OnPlayListener, VideoPlayerEvents.OnPauseListener,
        VideoPlayerEvents.OnCompleteListener, VideoPlayerEvents.OnErrorListenerV2 {

    /**
     * The window whose flags are changed, fixed for the handler's lifetime.
     */
    private final Window window;

    public KeepScreenOnHandler(JWPlayerView player, Window window) {
        this.window = window;
        // The listeners are registered in the constructor, so the handler is active as soon as it
        // is built.
        player.addOnPlayListener(this);
        player.addOnPauseListener(this);
        player.addOnCompleteListener(this);
        player.addOnErrorListener(this);
    }

    @Override
    public void onPlay(PlayerState oldState) {
        // Setting the flag again on repeated play events has no further effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onPause(PlayerState oldState) {
        allowScreenOff();
    }

    @Override
    public void onComplete() {
        allowScreenOff();
    }

    @Override
    public void onError(ErrorEvent errorEvent) {
        allowScreenOff();
    }

    private void allowScreenOff() {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
