// Stand-in for Google sign-in's options: what the app asks of the sign-in. The answer comes from
// whoever answers the sign-in intent, so nothing here is kept.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions();

    private GoogleSignInOptions() {
    }

    public static final class Builder {

        public Builder(GoogleSignInOptions options) {
        }

        public Builder requestIdToken(String serverClientId) {
            return this;
        }

        public Builder requestEmail() {
            return this;
        }

        public GoogleSignInOptions build() {
            // Every builder yields the same shared instance, whatever was requested.
            return DEFAULT_SIGN_IN;
        }
    }
}
