/*
 * Performs a password-grant token request against the server's api/token endpoint and stores the
 * returned auth data in preferences on success. Each attempt posts the same form, with the
 * organization id and the deployment's site id as headers. A 400 or 403 response ends the call
 * with the server's error, and a response carrying both tokens ends it with success. Any other
 * outcome is retried, after a one-second pause when a response arrived, for up to three attempts
 * before a generic error is returned.
 */
package com.pelnonix.schoolinfocore.service;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.pelnonix.schoolinfocore.model.local.AuthData;
import com.pelnonix.schoolinfocore.model.local.LoginError;
import com.pelnonix.schoolinfocore.util.StringUtils;
import com.pelnonix.schoolinfocore.util.UrlUtils;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Manages login communication with the server.
 */

@EBean(scope = EBean.Scope.Singleton)
public class LoginService {

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected UserProfileService userProfileService;

    /**
     * Total number of attempts, the first one included.
     */
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Synchronized, so only one login runs at a time on this instance and their writes to stored
     * auth data cannot interleave.
     */
    public synchronized LoginResult login(String username, String password, int orgId) {
        OkHttpClient httpClient = new OkHttpClient();

        FormBody loginBody = new FormBody.Builder()
                .add("grant_type", "password")
                .add("username", username)
                .add("password", password)
                .add("client_id", "schoolinfoapp")
                .add("client_secret", "YOUR_CLIENT_SECRET")
                .build();

        String url = UrlUtils.getAbsoluteUrl("api/token");

        Gson gson = new Gson();
        Response response = null;

        int retryCount = 0;

        do {
            Request request = new Request.Builder()
                    .url(url)
                    .header("X-OrgId", String.valueOf(orgId))
                    .header("X-SiteId", String.valueOf(deploymentConfiguration.getSiteId()))
                    .post(loginBody)
                    .build();

            try {
                response = httpClient.newCall(request).execute();
                String content = response.body().string();
                // The error body is parsed as LoginError; a parse failure here is not caught
                // inside login.
                if (response.code() == 400 || response.code() == 403) {
                    LoginError error = gson.fromJson(content, LoginError.class);
                    return new LoginResult(error);
                } else {
                    AuthData data = null;
                    try {
                        // A malformed body leaves data null, so the attempt counts as a failure
                        // and is retried.
                        data = gson.fromJson(content, AuthData.class);
                    } catch (JsonParseException e) {
                        e.printStackTrace();
                    }
                    if (data != null && !StringUtils.isNullOrEmpty(data.getAccess_token()) && !StringUtils.isNullOrEmpty(data.getRefresh_token())) {
                        preferencesManager.setAuthData(data);
                        return new LoginResult(data);
                    }
                }

                // Reached only when a response other than 400 or 403 lacked usable tokens. An
                // IOException skips this pause and retries straight away.
                Thread.sleep(1000);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // For example, three 500 responses in a row run attempts with retryCount 0, 1 and 2.
            // After the third, retryCount is 3, the loop exits and "Unknown error" is returned.
            retryCount++;

        } while (retryCount < MAX_RETRY_COUNT && (response == null || response.code() != 400));

        return new LoginResult("Unknown error");
    }
}
