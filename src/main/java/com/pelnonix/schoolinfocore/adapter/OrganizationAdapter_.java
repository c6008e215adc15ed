/*
 * Subclass of OrganizationAdapter built through getInstance_. It fills restClient and
 * organizationManager from the Context and sends two methods to fixed threads: beginLoad runs the
 * superclass load on a background executor, and loadFinished runs the superclass completion on the
 * main thread. Because the superclass calls these on the same object, a load can finish and update
 * the list without each caller switching threads.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.Organization;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.RestService_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class OrganizationAdapter_
    extends OrganizationAdapter
{

    private Context context_;

    private OrganizationAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static OrganizationAdapter_ getInstance_(Context context) {
        return new OrganizationAdapter_(context);
    }

    /**
     * Collaborators are filled before context, and all of them come from the same Context, both
     * here and after rebind.
     */
    private void init_() {
        restClient = RestService_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Handed to the main thread with no delay, so list updates in the inherited completion run on
     * the UI thread even when called from the background load.
     */
    public void loadFinished(final List<Organization> items) {
        UiThreadExecutor.runTask("", new Runnable() {


                @Override
                public void run() {
                    OrganizationAdapter_.super.loadFinished(items);
                }
            }
        , 0L);
    }

    /**
     * Queued on the background executor. Any Throwable from the load is reported to the default
     * uncaught-exception handler rather than lost.
     */
    public void beginLoad() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


                     @Override
                     public void execute() {
                        try {
                            OrganizationAdapter_.super.beginLoad();
                        } catch (Throwable e) {
                            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                        }
                     }

                 }
        );
    }

}
