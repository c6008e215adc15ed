// Stand-in for Google sign-in's client: it makes the sign-in intent; signing out has nothing to
// clear here.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    private final Context context;

    GoogleSignInClient(Context context) {
        this.context = context;
    }

    public Intent getSignInIntent() {
        // Unlike the real sign-in intent, this one targets the app's own package.
        return new Intent(GoogleSignIn.ACTION_SIGN_IN).setPackage(context.getPackageName());
    }

    public Task<Void> signOut() {
        return new Task<>(null, null);
    }
}
