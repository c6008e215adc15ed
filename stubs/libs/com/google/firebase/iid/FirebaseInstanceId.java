// Stand-in for the Firebase Instance ID SDK: one device token per install, made once and kept in
// SharedPreferences; no push server is reached.
package com.google.firebase.iid;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Gives this install its token. Making a new one (the first call, or the first after
 * deleteInstanceId) sends com.google.firebase.INSTANCE_ID_EVENT to the app's
 * FirebaseInstanceIdService, as the real SDK does.
 */
public class FirebaseInstanceId {

    private static final String TOKEN_REFRESH_ACTION = "com.google.firebase.INSTANCE_ID_EVENT";

    private static final String PREFS = "com.google.firebase.iid.FirebaseInstanceId";
    private static final String KEY_TOKEN = "token";

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        Context context = ActivityThread.currentApplication();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null) {
            // Made at once and offline here; the real getToken() can return null while the token
            // is still being fetched.
            token = UUID.randomUUID().toString().replace("-", "") + ":APA91b" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_TOKEN, token).commit();
            context.startService(new Intent(TOKEN_REFRESH_ACTION).setPackage(context.getPackageName()));
        }
        return token;
    }

    /** Every sender and scope gets the install's one token. */
    public String getToken(String authorizedEntity, String scope) throws IOException {
        return getToken();
    }

    public synchronized void deleteInstanceId() throws IOException {
        ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().remove(KEY_TOKEN).commit();
    }
}
