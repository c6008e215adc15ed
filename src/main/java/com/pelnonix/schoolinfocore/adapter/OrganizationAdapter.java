/*
 * Fetches the organizations of stateId through the REST client inherited from AsyncAdapter, during
 * the adapter's background load.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.model.dto.Organization;
import com.pelnonix.schoolinfocore.service.RestException;

import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * The organizations of one state in the older organization selector. Set the state before
 * beginLoad.
 */
@EBean
public class OrganizationAdapter extends AsyncAdapter<Organization> {
    /**
     * Stays 0 until setStateId is called; the value is read when the load runs, so a later change
     * needs another beginLoad.
     */
    private int stateId;

    public void setStateId(int stateId) {
        this.stateId = stateId;
    }

    @Override
    protected List<Organization> beginLoadInternal() {
        try {
            return restClient.instance().getOrganizations(stateId);
        } catch (RestException e) {
            // A failed request shows an empty list.
            e.printStackTrace();
            return null;
        }
    }
}
