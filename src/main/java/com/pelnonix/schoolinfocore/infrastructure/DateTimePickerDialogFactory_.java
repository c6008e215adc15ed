/*
 * Supplies the context that the parent factory relies on. getInstance_ builds a new instance on
 * each call, and rebind swaps in another context, which init_ copies into the inherited field.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.content.Context;

public final class DateTimePickerDialogFactory_
    extends DateTimePickerDialogFactory
{

    private Context context_;

    private DateTimePickerDialogFactory_(Context context) {
        context_ = context;
        init_();
    }

    public static DateTimePickerDialogFactory_ getInstance_(Context context) {
        return new DateTimePickerDialogFactory_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
