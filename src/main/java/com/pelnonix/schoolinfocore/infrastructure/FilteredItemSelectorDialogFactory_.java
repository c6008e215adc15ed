/*
 * Creates a FilteredItemSelectorDialogFactory tied to a Context: getInstance_ builds a new
 * instance on every call, and init_ copies the stored Context into the inherited context field,
 * again whenever rebind swaps it.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.content.Context;

public final class FilteredItemSelectorDialogFactory_
    extends FilteredItemSelectorDialogFactory
{
    private Context appContext;

    private FilteredItemSelectorDialogFactory_(Context context) {
        appContext = context;
        init_();
    }

    public static FilteredItemSelectorDialogFactory_ getInstance_(Context context) {
        return new FilteredItemSelectorDialogFactory_(context);
    }

    private void init_() {
        this.context = appContext;
    }

    public void rebind(Context context) {
        appContext = context;
        init_();
    }

}
