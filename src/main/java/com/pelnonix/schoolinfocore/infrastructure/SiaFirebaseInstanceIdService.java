/*
 * Handles a Firebase token refresh by fetching a token for a fixed sender and scope. It keeps the
 * previous current token as the old one, stores the new token, then asks SubscriptionService to
 * update all subscriptions.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.pelnonix.schoolinfocore.service.PreferencesManager;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;

import java.io.IOException;

public class SiaFirebaseInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        String sender = "YOUR_FCM_SENDER_ID";
        String scope = "FCM";
        String newToken = null;
        try {
            // On IOException the token stays null, and nothing is stored or updated.
            newToken = FirebaseInstanceId.getInstance().getToken(sender, scope);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (newToken != null) {
            // Save the token and update it in all subscriptions
            PreferencesManager prefs = PreferencesManager_.getInstance_(getApplicationContext());
            // The old token must be copied before the current one is overwritten, or it would be
            // lost.
            prefs.setOldFirebaseToken(prefs.getCurrentFirebaseToken());
            prefs.setCurrentFirebaseToken(newToken);
            SubscriptionService_.getInstance_(getApplicationContext()).updateAllSubscriptions();
        }
    }

}
