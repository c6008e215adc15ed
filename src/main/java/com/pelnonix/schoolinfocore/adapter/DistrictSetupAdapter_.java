/*
 * Subclass of DistrictSetupAdapter that receives its Context through getInstance_ or rebind and
 * moves work onto the right threads. loadOrganizations is queued on a background executor and
 * updateList is handed to the UI-thread executor, so loadOrganizations returns at once and the
 * list changes later on the main thread.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.dto.v2.DistrictSetupModel;
import com.pelnonix.schoolinfocore.model.local.DistrictSetupListItem;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class DistrictSetupAdapter_
    extends DistrictSetupAdapter
{

    private Context context_;

    private DistrictSetupAdapter_(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Each call builds a new instance; nothing is cached.
     */
    public static DistrictSetupAdapter_ getInstance_(Context context) {
        return new DistrictSetupAdapter_(context);
    }

    private void init_() {
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    @Override
    protected void updateList(final List<DistrictSetupListItem> items) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                DistrictSetupAdapter_.super.updateList(items);
            }

        }
        , 0);
    }

    public void loadOrganizations(final DistrictSetupModel model) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    DistrictSetupAdapter_.super.loadOrganizations(model);
                } catch (Throwable e) {
                    // A failure in the background load is passed to the default uncaught-exception
                    // handler, not swallowed.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

}
