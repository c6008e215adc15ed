/*
 * Called by OkHttp when a response is an authentication challenge. It returns a copy of the failed
 * request that carries a freshly obtained access token, or null, which ends the retry and hands
 * the original response back to the caller.
 */
package com.pelnonix.schoolinfocore.service;

import java.io.IOException;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Answers a 401 by renewing the access token once and repeating the request with it. When the
 * token cannot be renewed the 401 stands, and RestErrorHandler signs the user out.
 */
@EBean(scope = EBean.Scope.Singleton)
public class TokenAuthenticator implements Authenticator {

    @Bean
    protected RefreshTokenService refreshTokenService;

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        // A prior response means this request is already a retry. Returning null here stops a loop
        // of refresh attempts after a second 401.
        if (response.priorResponse() != null) {
            return null;
        }

        // The refresh runs synchronously inside the failed call and blocks it until a token or
        // null comes back.
        String accessToken = refreshTokenService.refreshToken();
        if (accessToken == null) {
            return null;
        }

        // header replaces any Authorization value the failed request carried rather than adding a
        // second one.
        return response.request().newBuilder()
                .header("Authorization", "Bearer " + accessToken)
                .build();
    }
}
