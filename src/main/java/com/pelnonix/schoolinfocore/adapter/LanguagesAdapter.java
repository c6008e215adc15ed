/*
 * Adapter whose items are the available languages, loaded once the injected context has been set.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.local.LanguageModel;

import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;

@EBean
public class LanguagesAdapter extends GenericAdapter<LanguageModel> {

    @SuppressWarnings("WeakerAccess")
    public List<LanguageModel> availableLanguages(Context context) {
        return LanguageModel.getAvailableLanguages(context);
    }

    /**
     * Needs the inherited context to be assigned first, because the language list is read through
     * it.
     */
    @AfterInject
    protected void afterInject() {
        setItems(availableLanguages(context));
    }

}
