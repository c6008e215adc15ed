// Stand-in for JW Player's PlayerConfig: the setup the app asks for. Preload, mute and controls
// change nothing on a player that plays nothing.
package com.longtailvideo.jwplayer.configuration;

public class PlayerConfig {

    private final String file;
    private final boolean autostart;

    private PlayerConfig(Builder builder) {
        file = builder.file;
        autostart = builder.autostart;
    }

    public String getFile() {
        return file;
    }

    public boolean getAutostart() {
        return autostart;
    }

    public static class Builder {

        private String file;
        private boolean autostart;

        public Builder file(String file) {
            this.file = file;
            return this;
        }

        public Builder preload(boolean preload) {
            return this;
        }

        public Builder mute(boolean mute) {
            return this;
        }

        public Builder controls(boolean controls) {
            return this;
        }

        public Builder autostart(boolean autostart) {
            this.autostart = autostart;
            return this;
        }

        public PlayerConfig build() {
            return new PlayerConfig(this);
        }
    }
}
