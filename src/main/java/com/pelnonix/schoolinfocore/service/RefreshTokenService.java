/*
 * Exchanges the stored refresh token for new auth data at the token endpoint of the current
 * organization, and saves the result. The class is a singleton and the method is synchronized, so
 * refresh requests from different threads run one after another.
 */
package com.pelnonix.schoolinfocore.service;

import com.google.gson.Gson;
import com.pelnonix.schoolinfocore.model.local.AuthData;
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
 * Renews the access token with the stored refresh token at the token endpoint.
 */
@EBean(scope = EBean.Scope.Singleton)
public class RefreshTokenService {

    @Bean
    protected OrganizationManager organizationManager;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected TokenProvider tokenProvider;

    /**
     * Stores the new auth data and returns its access token, or null when there is no refresh
     * token or the server refuses it.
     */
    public synchronized String refreshToken() {
        // Without a refresh token no request is sent and null is returned, so the caller cannot
        // retry with a new access token.
        String refreshToken = tokenProvider.getRefreshToken();
        if (StringUtils.isNullOrEmpty(refreshToken)) {
            return null;
        }

        // Sent form-encoded with the refresh_token grant type and the app's client id.
        FormBody body = new FormBody.Builder()
                .add("grant_type", "refresh_token")
                .add("refresh_token", refreshToken)
                .add("client_id", "schoolinfoapp")
                .add("client_secret", "YOUR_CLIENT_SECRET")
                .build();

        // The token path is resolved to an absolute URL, and the current organization id goes in
        // the X-OrgId header.
        Request request = new Request.Builder()
                .url(UrlUtils.getAbsoluteUrl("api/token"))
                .header("X-OrgId", String.valueOf(organizationManager.getCurrentOrgId()))
                .post(body)
                .build();

        // A plain client is used, without the authenticator or the interceptor that RestService
        // installs. No Bearer header is sent, and a 401 here is not fed back into another refresh.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            if (response.isSuccessful()) {
                // Parsed with a default Gson, so JSON names must match AuthData's field names,
                // such as access_token.
                AuthData data = new Gson().fromJson(response.body().string(), AuthData.class);
                // A reply without an access token is treated like a failure: the old auth data
                // stays stored and null is returned.
                if (data != null && !StringUtils.isNullOrEmpty(data.getAccess_token())) {
                    preferencesManager.setAuthData(data);
                    return data.getAccess_token();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }
}
