// Stand-in for JW Player's VideoPlayerEvents: the listener interfaces the app adds.
package com.longtailvideo.jwplayer.events.listeners;

import com.longtailvideo.jwplayer.core.PlayerState;
import com.longtailvideo.jwplayer.events.ErrorEvent;

/**
 * Only five listeners here; JW Player declares many more.
 */
public interface VideoPlayerEvents {

    interface OnPlayListener {
        void onPlay(PlayerState oldState);
    }

    interface OnPauseListener {
        void onPause(PlayerState oldState);
    }

    interface OnCompleteListener {
        void onComplete();
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }

    interface OnErrorListenerV2 {
        void onError(ErrorEvent errorEvent);
    }
}
