/*
 * Fetches the country list through the REST client inherited from AsyncAdapter, whose background
 * load calls beginLoadInternal.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.model.dto.Country;
import com.pelnonix.schoolinfocore.service.RestException;

import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * The countries of the older organization selector.
 */
@EBean
public class CountryAdapter extends AsyncAdapter<Country> {
    @Override
    protected List<Country> beginLoadInternal() {
        try {
            // The call blocks until the server answers, which is why it runs inside the background
            // load.
            return restClient.instance().getCountries();
        } catch (RestException e) {
            // A failed request shows an empty list.
            e.printStackTrace();
            return null;
        }
    }
}
