/*
 * Wires FileService's collaborators and moves its annotated methods onto the right threads.
 * getInstance_ creates a new instance on each call, and init_ fills the inherited fields with
 * instances obtained for the same context; rebind repeats this for a new context. The two download
 * methods return at once after queuing the parent logic on BackgroundExecutor, and
 * responseReceived is posted to the main thread through UiThreadExecutor.
 */
package com.pelnonix.schoolinfocore.infrastructure;

import android.content.Context;

import com.pelnonix.schoolinfocore.service.NetworkCheckerService_;
import com.pelnonix.schoolinfocore.service.PreferencesManager_;
import com.pelnonix.schoolinfocore.service.RestService_;
import com.pelnonix.schoolinfocore.service.Toaster_;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

import retrofit.client.Response;

public final class FileService_
    extends FileService
{

    private Context context_;

    private FileService_(Context context) {
        context_ = context;
        init_();
    }

    public static FileService_ getInstance_(Context context) {
        return new FileService_(context);
    }

    private void init_() {
        restClient = RestService_.getInstance_(context_);
        networkCheckerService = NetworkCheckerService_.getInstance_(context_);
        toaster = Toaster_.getInstance_(context_);
        preferencesManager = PreferencesManager_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    protected void responseReceived(final Response response, final String url) {
        // Posts the parent method to the main thread with a delay of 0 and an empty id.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FileService_ .super.responseReceived(response, url);

            }
        }
        , 0);

    }

    @Override
    public void downloadAndOpenGeneralFile(final String urlArg, final boolean rememberFile) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                // Anything the parent method throws is passed to the default uncaught-exception
                // handler rather than being dropped inside the executor.
                try {
                    FileService_ .super.downloadAndOpenGeneralFile(urlArg, rememberFile);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        }
        );

    }

    @Override
    public void downloadAndOpenSiaFile(final String urlArg) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    FileService_ .super.downloadAndOpenSiaFile(urlArg);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }

            }
        }
        );

    }

}
