/*
 * Subclass of StudentIdCardService that fills its four collaborator fields from a Context. It runs
 * updateIdCard on a background executor, so getStudentIdCard returns while the refresh proceeds.
 * getInstance_ builds a new object on every call, and rebind replaces the Context and rewires the
 * fields.
 */
package com.pelnonix.schoolinfocore.service;

import android.content.Context;

import org.androidannotations.api.BackgroundExecutor;

public final class StudentIdCardService_
    extends StudentIdCardService
{

    private Context context_;

    private StudentIdCardService_(Context context) {
        context_ = context;
        init_();
    }

    public static StudentIdCardService_ getInstance_(Context context) {
        return new StudentIdCardService_(context);
    }

    private void init_() {
        restService = RestService_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        firebaseTokenService = FirebaseTokenService_.getInstance_(context_);
        preferencesManager = PreferencesManager_.getInstance_(context_);
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    protected void updateIdCard() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    // Throwables that escape the parent's own catch blocks go to the default
                    // uncaught exception handler.
                    StudentIdCardService_.super.updateIdCard();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }


        });
    }

}
