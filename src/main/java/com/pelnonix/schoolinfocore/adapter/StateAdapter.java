/*
 * Fetches the states of countryId through the REST client inherited from AsyncAdapter, during the
 * adapter's background load.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.model.dto.State;
import com.pelnonix.schoolinfocore.service.RestException;

import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * The states of one country in the older organization selector. Set the country before
 * beginLoad.
 */
@EBean
public class StateAdapter extends AsyncAdapter<State> {
    /**
     * Stays 0 until setCountryId is called; the value is read when the load runs, so a later
     * change needs another beginLoad.
     */
    private int countryId;

    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    @Override
    protected List<State> beginLoadInternal() {
        try {
            return restClient.instance().getStates(countryId);
        } catch (RestException e) {
            // A failed request shows an empty list.
            e.printStackTrace();
            return null;
        }
    }
}
