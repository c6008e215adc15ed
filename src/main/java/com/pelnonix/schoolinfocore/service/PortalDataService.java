/*
 * Fetches the portal root model through the shared REST client and turns every failure into null,
 * so callers need only a null check.
 */
package com.pelnonix.schoolinfocore.service;

import com.pelnonix.schoolinfocore.model.dto.v2.PortalRootModel;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;

/**
 * Loads the portal's list of school apps from the portal host the rest service points at.
 */
@EBean
public class PortalDataService {

    @Bean
    protected RestService restService;

    /**
     * Blocking; null when the request fails.
     */
    public PortalRootModel getPortalModel() {
        try {
            // Two kinds of failure end here as null: a RestException from the error handler, and
            // any other exception. That includes the NullPointerException raised when instance()
            // is still null because setupInstance has not run.
            return restService.instance().getPortalModel();
        } catch (Exception | RestException e) {
            e.printStackTrace();
            return null;
        }
    }
}
