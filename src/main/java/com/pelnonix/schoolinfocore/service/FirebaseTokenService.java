/*
 * Supplies the Firebase messaging token, using the one stored in preferences and fetching a new
 * one from Firebase only when none is stored. The fetch runs in an AsyncTask, but the caller waits
 * for its result, so getToken blocks until Firebase answers or fails. Whatever the fetch returns,
 * including null, is written back to preferences.
 */
package com.pelnonix.schoolinfocore.service;

import android.os.AsyncTask;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.util.concurrent.ExecutionException;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Firebase token provider.
 */

@EBean(scope = EBean.Scope.Singleton)
public class FirebaseTokenService {

    public static final String FCM = "FCM";
    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    @Bean
    protected PreferencesManager preferencesManager;

    /**
     * A null or an empty stored token both trigger a fetch. A failed fetch stores null, so the
     * next call tries again.
     */
    public String getToken() {
        String firebaseToken = preferencesManager.getCurrentFirebaseToken();

        if (firebaseToken == null || firebaseToken.isEmpty()) {
            firebaseToken = getTokenFromFirebase();
            preferencesManager.setCurrentFirebaseToken(firebaseToken);
        }

        return firebaseToken;
    }

    private String getTokenFromFirebase() {
        String instanceToken = null;
        try {
            // execute starts the task and get waits for it, which makes this call synchronous. An
            // interruption or a task failure is printed and leaves the token null.
            instanceToken = new GetFCMTokenTask().execute().get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        return instanceToken;
    }

    private static class GetFCMTokenTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String token = null;

            try {
                // Requests a token for the sender id with the FCM scope; an IOException yields
                // null.
                token = FirebaseInstanceId.getInstance().getToken(GCM_SENDER_ID, FCM);
            } catch (IOException e) {
                e.printStackTrace();
            }

            return token;
        }
    }
}
