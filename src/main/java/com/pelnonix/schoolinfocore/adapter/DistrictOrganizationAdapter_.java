/*
 * Subclass of DistrictOrganizationAdapter that resolves its REST and Firebase token services and
 * its context from the Context given to getInstance_ or rebind. notifyList and refresh are posted
 * to the UI thread, and loadBadgeCounters runs as a background task. As a result refresh can be
 * called from any thread, and the badge fetch stays off the UI thread.
 */
package com.pelnonix.schoolinfocore.adapter;

import android.content.Context;

import com.pelnonix.schoolinfocore.model.local.DistrictOrganizationModel;
import com.pelnonix.schoolinfocore.service.FirebaseTokenService_;
import com.pelnonix.schoolinfocore.service.RestService_;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;

public final class DistrictOrganizationAdapter_
        extends DistrictOrganizationAdapter {
    private Context context_;

    private DistrictOrganizationAdapter_(Context context) {
        context_ = context;
        init_();
    }

    public static DistrictOrganizationAdapter_ getInstance_(Context context) {
        return new DistrictOrganizationAdapter_(context);
    }

    private void init_() {
        restService = RestService_.getInstance_(context_);
        firebaseTokenService = FirebaseTokenService_.getInstance_(context_);
        context = context_;
    }

    public void rebind(Context context) {
        context_ = context;
        init_();
    }

    /**
     * Lets the background badge load trigger a redraw, because the superclass notifyDataSetChanged
     * then runs on the UI thread.
     */
    protected void notifyList() {
        UiThreadExecutor.runTask("", new Runnable() {
                    public void run() {
                        DistrictOrganizationAdapter_.super.notifyList();
                    }
                }
                , 0L);
    }

    /**
     * When reloadBadgeCounters is true, the superclass refresh calls loadBadgeCounters, which this
     * class sends to a background task. The chain therefore goes from the UI thread to a worker
     * and back to the UI thread through notifyList.
     */
    public void refresh(final List<DistrictOrganizationModel> districtOrganizations, final boolean reloadBadgeCounters) {
        UiThreadExecutor.runTask("", new Runnable() {
                    public void run() {
                        DistrictOrganizationAdapter_.super.refresh(districtOrganizations, reloadBadgeCounters);
                    }
                }
                , 0L);
    }

    /**
     * Wraps the superclass fetch in a background task, and any Throwable goes to the default
     * uncaught-exception handler.
     */
    protected void loadBadgeCounters() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    DistrictOrganizationAdapter_.super.loadBadgeCounters();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }
}
