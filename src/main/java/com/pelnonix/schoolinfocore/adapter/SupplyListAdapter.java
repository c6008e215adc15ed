/*
 * Fetches the supply lists through the REST client inherited from AsyncAdapter, during the
 * adapter's background load.
 */
package com.pelnonix.schoolinfocore.adapter;

import com.pelnonix.schoolinfocore.model.dto.SupplyList;
import com.pelnonix.schoolinfocore.service.RestException;

import java.util.List;

import org.androidannotations.annotations.EBean;

/**
 * The current organization's supply lists, loaded from the server.
 */
@EBean
public class SupplyListAdapter extends AsyncAdapter<SupplyList> {
    @Override
    protected List<SupplyList> beginLoadInternal() {
        try {
            // The organization id is read on each load, so switching organization and loading
            // again fetches the new one's lists.
            return restClient.instance().getSupplyLists(organizationManager.getCurrentOrgId());
        } catch (RestException e) {
            // A failed request shows an empty list.
            e.printStackTrace();
            return null;
        }
    }
}
