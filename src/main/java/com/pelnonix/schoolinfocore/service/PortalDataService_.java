/*
 * Creates a new PortalDataService on each call, with its RestService set to the process-wide
 * singleton before the instance is returned.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

public final class PortalDataService_
    extends PortalDataService
{

    private Context context_;

    private PortalDataService_(Context context) {
        context_ = context;
        init_();
    }

    public static PortalDataService_ getInstance_(Context context) {
        return new PortalDataService_(context);
    }

    private void init_() {
        restService = RestService_.getInstance_(context_);
    }

}
