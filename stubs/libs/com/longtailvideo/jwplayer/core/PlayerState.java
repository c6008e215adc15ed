// Stand-in for JW Player's PlayerState.
package com.longtailvideo.jwplayer.core;

public enum PlayerState {
    /**
     * The real enum also has BUFFERING, PLAYING, PAUSED and COMPLETE.
     */
    IDLE, ERROR
}
