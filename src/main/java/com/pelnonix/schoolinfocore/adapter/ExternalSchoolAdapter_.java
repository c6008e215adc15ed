/*
 * Supplies the root context to ExternalSchoolAdapter and runs its refreshItems on the main thread.
 * getInstance_ builds an instance and rebind swaps the context; both go through init_, which
 * copies context_ into the inherited context field.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.local.ExternalSchool;

import java.util.Set;

import org.androidannotations.api.UiThreadExecutor;

public final class ExternalSchoolAdapter_
    extends ExternalSchoolAdapter
{

    private Context context_;

    private ExternalSchoolAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static ExternalSchoolAdapter_ getInstance_(Context context) {
        return new ExternalSchoolAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void refreshItems(final Set<ExternalSchool> schools) {
        // Posted with no delay, so the parent's list and visibility changes happen after this
        // method returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ExternalSchoolAdapter_.super.refreshItems(schools);
            }
        }, 0L);
    }

}
