/*
 * Fetches content sets from the server for an organization, sending a revision hash and the cache
 * type's name. getContent calls block and return the JSON or null. checkContent runs in the
 * background and reports through the bus: a ResourceSetChangedEvent with the response, a
 * ResourceSetNotChangedEvent on not-modified, or nothing on other failures. A null revision hash
 * is sent as an empty string in every request.
 */
package com.pelnonix.schoolinfocore.service;

import com.google.gson.JsonObject;
import com.pelnonix.schoolinfocore.event.content.ResourceSetChangedEvent;
import com.pelnonix.schoolinfocore.event.content.ResourceSetNotChangedEvent;
import com.pelnonix.schoolinfocore.model.local.ContentCacheType;

import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

import retrofit.RetrofitError;

@EBean
public class ContentRestClient {

    protected @Bean RestService restService;
    protected @Bean OrganizationManager organizationManager;

    /**
     * Fetches APP_SETTINGS; a null orgId means the current organization. Every failure,
     * not-modified included, returns null, so callers cannot tell an unchanged set from an error.
     */
    public JsonObject getAppSettings(String revisionHash, Integer orgId) {
        if (revisionHash == null) {
            revisionHash = "";
        }

        if (orgId == null) {
            orgId = organizationManager.getCurrentOrgId();
        }

        try {
            RestInterface restInterface = this.restService.instance();
            // Without a REST interface, no request is made and null is returned.
            if (restInterface != null) {
                return restInterface.getContent(orgId, ContentCacheType.APP_SETTINGS.toString(), revisionHash);
            }
        } catch (NotModifiedException e) {
            return null;
        } catch (NetworkUnreachableException e) {
            return null;
        } catch (InternalServerErrorException e) {
            return null;
        } catch (RetrofitError re) {
            return null;
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    /**
     * Same flow as getAppSettings, but for VIDEO_TOUR.
     */
    public JsonObject getVideoTour(String revisionHash, Integer orgId) {
        if (revisionHash == null) {
            revisionHash = "";
        }

        if (orgId == null) {
            orgId = organizationManager.getCurrentOrgId();
        }

        try {
            RestInterface restInterface = this.restService.instance();
            if (restInterface != null) {
                return restInterface.getContent(orgId, ContentCacheType.VIDEO_TOUR.toString(), revisionHash);
            }
        } catch (NotModifiedException e) {
            return null;
        } catch (NetworkUnreachableException e) {
            return null;
        } catch (InternalServerErrorException e) {
            return null;
        } catch (RetrofitError re) {
            return null;
        } catch (Exception e) {
            return null;
        }

        return null;
    }

    /**
     * Runs on a background thread through the subclass override; the caller returns at once.
     */
    @Background
    public void checkContent(String revisionHash, ContentCacheType contentCacheType) {
        this.checkContentInternal(revisionHash, contentCacheType);
    }

    private void checkContentInternal(String revisionHash, ContentCacheType contentCacheType) {
        if (revisionHash == null) {
            revisionHash = "";
        }

        // The organization is read when the task runs, not when checkContent was called.
        int orgId = this.organizationManager.getCurrentOrgId();

        JsonObject response = null;

        try {
            RestInterface restInterface = this.restService.instance();
            response = restInterface.getContent(orgId, contentCacheType.toString(), revisionHash);
        } catch (NotModifiedException e) {
            // Tells listeners the cached copy is current, so they can stop waiting.
            Bus.post(new ResourceSetNotChangedEvent(contentCacheType));
        } catch (Exception e) {
            // do nothing
        }

        // Only a successful call posts the response; any other failure leaves response null, and
        // no event at all is posted.
        if (response != null) {
            Bus.post(new ResourceSetChangedEvent(response, contentCacheType));
        }
    }

    /**
     * Blocking fetch for the current organization.
     */
    public JsonObject getContent(String revisionHash, ContentCacheType contentCacheType) {
        int orgId = this.organizationManager.getCurrentOrgId();
        return getContent(orgId, revisionHash, contentCacheType);
    }

    /**
     * Blocking fetch for a given organization; unlike checkContent, not-modified and every other
     * failure both yield null.
     */
    public JsonObject getContent(int orgId,String revisionHash, ContentCacheType contentCacheType) {
        JsonObject response = null;

        try {
            if (revisionHash == null) {
                revisionHash = "";
            }

            RestInterface restInterface = this.restService.instance();

            response = restInterface.getContent(orgId, contentCacheType.toString(), revisionHash);
        } catch (NotModifiedException e) {
            // do nothing.
        } catch (Exception e) {
            // do nothing
        }
        return response;
    }
}
