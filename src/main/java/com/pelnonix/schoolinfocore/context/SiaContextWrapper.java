/*
 * Builds a context whose resources resolve in the chosen language. The gTran code is mapped to an
 * Android language code, and a configuration carrying that locale produces the wrapped context.
 */
package com.pelnonix.schoolinfocore.context;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;

import com.pelnonix.schoolinfocore.model.local.LanguageModel;
import com.pelnonix.schoolinfocore.util.StringUtils;

import java.util.Locale;

/**
 * A context whose resources use the language the user chose (a gTran code) instead of the
 * device's. An unknown or missing code keeps the device's language.
 */
public class SiaContextWrapper extends ContextWrapper {

    public SiaContextWrapper(Context base) {
        super(base);
    }

    public static ContextWrapper wrap(Context context, String gTranCode) {
        String languageCode = LanguageModel.getAndroidCodeByGTranCode(context, gTranCode);
        if (StringUtils.isNullOrEmpty(languageCode)) {
            return new SiaContextWrapper(context);
        }

        // Copying the current configuration keeps every other setting and leaves the original
        // context's configuration untouched; only the locale differs.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(new Locale(languageCode));
        return new SiaContextWrapper(context.createConfigurationContext(configuration));
    }
}
