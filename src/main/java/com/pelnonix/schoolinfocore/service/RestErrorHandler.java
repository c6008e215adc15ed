/*
 * Converts Retrofit failures into the app's own exception types and signals expired sessions.
 * handleError first logs every available detail. It then posts RefreshTokenExpiredEvent when a
 * logged-in user hits an unexpected failure on a content URL or an HTTP 401. Last it maps the
 * cause or status: unknown host, protocol error, 304 and 500 get their own exceptions, and
 * anything else is returned unchanged.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;
import android.util.Log;

import com.pelnonix.schoolinfocore.event.RefreshTokenExpiredEvent;

import java.net.ProtocolException;
import java.net.UnknownHostException;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import retrofit.ErrorHandler;
import retrofit.RetrofitError;
import retrofit.client.Response;

@EBean
public class RestErrorHandler implements ErrorHandler {

    @RootContext
    protected Context context;

    @Bean
    protected DeploymentConfiguration deploymentConfiguration;

    @Bean
    protected PreferencesManager preferencesManager;

    @Override
    public Throwable handleError(RetrofitError error) {
        logError(error);

        // A login type other than NONE and stored auth data are both required, so anonymous
        // deployments never trigger a refresh. The UNEXPECTED kind leaves out network, conversion
        // and HTTP errors, and the URL test ignores case.
        if (deploymentConfiguration.getLoginType() != DeploymentConfiguration.LoginType.NONE &&
                preferencesManager.hasAuthData() &&
                error != null &&
                error.getUrl() != null &&
                error.getUrl().toLowerCase().contains("/content/") &&
                error.getKind() != null &&
                error.getKind() == RetrofitError.Kind.UNEXPECTED) {
            Bus.post(new RefreshTokenExpiredEvent());
        }

        // Cause checks come before status checks, so a network-level cause wins even when a
        // response is present.
        if (error != null && UnknownHostException.class.isInstance(error.getCause())) {
            return new NetworkUnreachableException();
        }

        if (error != null && ProtocolException.class.isInstance(error.getCause())) {
            return new RestException(error.getMessage());
        }

        if (error != null) {
            Response response = error.getResponse();

            if (response != null) {
                if (response.getStatus() == 304) {
                    return new NotModifiedException(error);
                } else if (response.getStatus() == 500) {
                    return new InternalServerErrorException(error);
                } else if (response.getStatus() == 401) {
                    // A 401 only posts the event and then falls through, returning the original
                    // RetrofitError. Example: a 401 with login enabled and auth data posts once
                    // and returns error; a 404 passes every branch and also returns error.
                    if (deploymentConfiguration.getLoginType() != DeploymentConfiguration.LoginType.NONE &&
                            preferencesManager.hasAuthData()) {
                        Bus.post(new RefreshTokenExpiredEvent());
                    }
                }
            }
        }

        // Even a null input yields a non-null Throwable.
        if (error == null) {
            return new RestException("Unknown Error");
        }

        return error;
    }

    private void logError(RetrofitError error) {
        StringBuilder errorMessage = new StringBuilder();

        if (error != null) {
            if (error.getUrl() != null) {
                errorMessage.append(" [URL]: ");
                errorMessage.append(error.getUrl());
            }
            if (error.getMessage() != null) {
                errorMessage.append(" [Message]: ");
                errorMessage.append(error.getMessage());
            }
            if (error.getBody() != null) {
                errorMessage.append(" [Body]: ");
                errorMessage.append(error.getBody());
            }
            if (error.getKind() != null) {
                errorMessage.append(" [Kind]: ");
                errorMessage.append(error.getKind());
            }
        }

        Response response = error != null ? error.getResponse() : null;
        if (response != null) {
            errorMessage.append(" [Status]: ");
            errorMessage.append(response.getStatus());

            if (response.getReason() != null) {
                errorMessage.append(" [Reason]: ");
                errorMessage.append(response.getReason());
            }
        }

        Log.e("RestErrorHandler", errorMessage.toString());
    }
}
