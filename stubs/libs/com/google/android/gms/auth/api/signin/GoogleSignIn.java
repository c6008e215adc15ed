// Stand-in for Google sign-in (a sign-in service): whoever starts the sign-in intent for a result
// answers it with the account in the result intent's extras.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

/**
 * Result extras: {@link #EXTRA_ID} (required, else the sign-in counts as cancelled, status 12501),
 * {@link #EXTRA_EMAIL}, {@link #EXTRA_DISPLAY_NAME}, {@link #EXTRA_ID_TOKEN},
 * {@link #EXTRA_SERVER_AUTH_CODE}; or {@link #EXTRA_STATUS_CODE} (int) for a failed sign-in.
 */
public final class GoogleSignIn {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_SERVER_AUTH_CODE = "serverAuthCode";
    public static final String EXTRA_STATUS_CODE = "statusCode";

    /** The status of a cancelled or empty result, as the real SDK reports it. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        // The options are ignored: unlike the real client, what is requested has no effect on the
        // account that comes back.
        return new GoogleSignInClient(context);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.hasExtra(EXTRA_STATUS_CODE)) {
            return new Task<>(null, new ApiException(data.getIntExtra(EXTRA_STATUS_CODE, 0)));
        }
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        return new Task<>(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_DISPLAY_NAME), data.getStringExtra(EXTRA_ID_TOKEN),
                data.getStringExtra(EXTRA_SERVER_AUTH_CODE)), null);
    }
}
