/*
 * Builds a StateAdapter with its REST client, organization manager and context, and runs its two
 * load stages on different threads. beginLoad runs the parent's loading on a background executor,
 * and loadFinished hands the State list to the parent on the main thread. rebind swaps in a new
 * context and fetches both services again.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.State;
import com.pelnonix.schoolinfocore.service.OrganizationManager_;
import com.pelnonix.schoolinfocore.service.RestService_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class StateAdapter_
    extends StateAdapter
{

    private Context context_;

    private StateAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static StateAdapter_ getInstance_(Context context) {
        return new StateAdapter_(context);
    }

    private void init_() {
        restClient = RestService_.getInstance_(context_);
        organizationManager = OrganizationManager_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    public void loadFinished(final List<State> items) {
        // Posted rather than called directly, so the parent's loadFinished and any view changes it
        // makes happen on the main thread even when this is called from a worker thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                StateAdapter_.super.loadFinished(items);
            }

        }
        , 0);
    }

    @Override
    public void beginLoad() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    StateAdapter_.super.beginLoad();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
