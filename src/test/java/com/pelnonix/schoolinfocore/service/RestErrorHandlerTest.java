/*
 * Feeds RestErrorHandler hand-built Retrofit errors: 304 and 500 turn into their own exceptions,
 * an unknown host turns into NetworkUnreachableException, a 404 comes back as the very same error,
 * and null yields a RestException. The second test listens on the bus and checks that a 401 posts
 * RefreshTokenExpiredEvent only once auth data has been stored.
 */
package com.pelnonix.schoolinfocore.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.pelnonix.schoolinfocore.AppTest;
import com.pelnonix.schoolinfocore.event.RefreshTokenExpiredEvent;
import com.pelnonix.schoolinfocore.model.local.AuthData;
import com.pelnonix.schoolinfocore.serialization.GsonProvider;

import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.UnknownHostException;
import java.util.Collections;

import retrofit.RetrofitError;
import retrofit.client.Response;

/** How the REST client's errors reach the callers: the status codes, the lost network, the lost session. */
public class RestErrorHandlerTest extends AppTest {

    /**
     * Only labels the fabricated errors and their responses.
     */
    private static final String CONTENT_URL = "http://127.0.0.1:8765/api/content/1/News";

    private int expiredEvents;

    @Subscribe
    public void onRefreshTokenExpired(RefreshTokenExpiredEvent event) {
        // A count rather than a flag, so the test can tell one post from two.
        expiredEvents++;
    }

    private RestErrorHandler handler() {
        return RestErrorHandler_.getInstance_(RuntimeEnvironment.getApplication());
    }

    private static RetrofitError status(int status) {
        // The response has an empty reason, no headers and no body, and httpError gets no
        // converter or type, so the error carries no way to read a body.
        return RetrofitError.httpError(CONTENT_URL, new Response(CONTENT_URL, status, "", Collections.emptyList(), null), null, null);
    }

    @Test
    public void statusCodesAndNetworkErrorsMapToTheirExceptions() {
        RestErrorHandler handler = handler();
        assertTrue(handler.handleError(status(304)) instanceof NotModifiedException);
        assertTrue(handler.handleError(status(500)) instanceof InternalServerErrorException);
        assertTrue(handler.handleError(RetrofitError.networkError(CONTENT_URL, new UnknownHostException())) instanceof NetworkUnreachableException);
        RetrofitError notFound = status(404);
        assertSame(notFound, handler.handleError(notFound));
        assertTrue(handler.handleError(null) instanceof RestException);
    }

    @Test
    public void unauthorizedEndsOnlyASignedInSession() {
        RestErrorHandler handler = handler();
        // Registered only for this test and unregistered in finally, so a failed assertion does
        // not leave the test object on the bus.
        Bus.register(this);
        try {
            handler.handleError(status(401));
            assertEquals(0, expiredEvents);

            handler.preferencesManager.setAuthData(GsonProvider.getGson().fromJson("{\"access_token\":\"a\",\"refresh_token\":\"r\"}", AuthData.class));
            handler.handleError(status(401));
            assertEquals(1, expiredEvents);
        } finally {
            Bus.unregister(this);
        }
    }
}
