/*
 * Creates a RoleSelectorDialogFactory whose AppSettingsService comes from AppSettingsService_ for
 * the given context. getInstance_ returns a new factory on every call, and rebind swaps the
 * context and fetches the service again.
 */
package com.pelnonix.schoolinfocore.view;

import android.content.Context;

import com.pelnonix.schoolinfocore.service.AppSettingsService_;

public final class RoleSelectorDialogFactory_ extends RoleSelectorDialogFactory {

    private Context context;

    private RoleSelectorDialogFactory_(Context context) {
        this.context = context;
        init_();
    }

    public static RoleSelectorDialogFactory_ getInstance_(Context context) {
        return new RoleSelectorDialogFactory_(context);
    }

    private void init_() {
        appSettingsService = AppSettingsService_.getInstance_(context);
    }

    public void rebind(Context context) {
        this.context = context;
        init_();
    }

}
