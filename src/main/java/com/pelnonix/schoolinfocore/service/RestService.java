/*
 * Builds the single Retrofit client every service uses for the school server. setupInstance must
 * run before any call, because instance() returns whatever was built last. Each request passes
 * through a shared interceptor that adds the current access token and language. 401 answers go to
 * the token authenticator.
 */
package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.serialization.GsonProvider;
import com.pelnonix.schoolinfocore.util.StringUtils;

import okhttp3.OkHttpClient;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.converter.GsonConverter;

/**
 * Holds the REST client for the current base URL. Every request carries the user's Bearer token
 * and the chosen language (query parameter gTran); a 401 is answered by TokenAuthenticator.
 */
@EBean(scope = EBean.Scope.Singleton)
public class RestService {

    /**
     * Public and static, so code without this bean can read the current base URL. It is
     * overwritten on every setupInstance call.
     */
    public static String CURRENT_BASE_URL;

    @Bean
    protected RestErrorHandler restErrorHandler;

    @Bean
    protected TokenProvider tokenProvider;

    @Bean
    protected PreferencesManager preferencesManager;

    @Bean
    protected TokenAuthenticator tokenAuthenticator;

    /**
     * Replaced as a whole on each setupInstance call; callers holding an older instance keep using
     * the old base URL.
     */
    private RestInterface restInterface;

    /**
     * Points every later call, and UrlUtils, at this base URL.
     */
    public synchronized void setupInstance(String baseUrl) {
        CURRENT_BASE_URL = baseUrl;

        // OkHttp hands 401 answers to the authenticator so it can supply a retried request.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .authenticator(tokenAuthenticator)
                .build();

        // The converter uses the shared Gson, and every failure passes through restErrorHandler
        // before it reaches the caller.
        RestAdapter restAdapter = new RestAdapter.Builder()
                .setEndpoint(baseUrl)
                .setClient(new OkHttp3Client(httpClient))
                .setConverter(new GsonConverter(GsonProvider.getGson()))
                .setErrorHandler(restErrorHandler)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // Read on every request instead of once at setup, so a token saved after a
                        // refresh is used on the next call without rebuilding the client.
                        String accessToken = tokenProvider.getAccessToken();
                        if (!StringUtils.isNullOrEmpty(accessToken)) {
                            request.addHeader("Authorization", "Bearer " + accessToken);
                        }
                        // A missing or empty language leaves out gTran entirely.
                        String language = preferencesManager.getSelectedLanguageGTranCode();
                        if (!StringUtils.isNullOrEmpty(language)) {
                            request.addQueryParam("gTran", language);
                        }
                    }
                })
                .build();

        restInterface = restAdapter.create(RestInterface.class);
    }

    /**
     * Null until setupInstance has been called.
     */
    public RestInterface instance() {
        return restInterface;
    }
}
